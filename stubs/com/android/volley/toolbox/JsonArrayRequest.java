// Stand-in for the app's in-house fork of Volley (com.android.volley.toolbox.JsonArrayRequest):
// a GET whose answer is parsed as a JSON array.
package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonArrayRequest extends Request<JSONArray> {

    public JsonArrayRequest(String url, Response.Listener<JSONArray> listener,
            Response.ErrorListener errorListener) {
        super(Method.GET, url, listener, errorListener);
    }

    @Override
    protected Response<JSONArray> parseNetworkResponseUnpacked(NetworkResponse response) {
        try {
            return Response.success(new JSONArray(parseString(response)));
        } catch (JSONException e) {
            return Response.error(new VolleyError(e));
        }
    }
}
