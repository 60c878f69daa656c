// Stand-in for the app's in-house fork of Volley (com.android.volley.toolbox.JsonObjectRequest):
// sends an optional JSON object body and parses the answer as a JSON object.
package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectRequest extends Request<JSONObject> {

    private final String requestBody;

    public JsonObjectRequest(int method, String url, JSONObject jsonRequest,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        requestBody = jsonRequest != null ? jsonRequest.toString() : null;
    }

    /** GET without a body, POST with one. */
    public JsonObjectRequest(String url, JSONObject jsonRequest,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        this(jsonRequest == null ? Method.GET : Method.POST, url, jsonRequest, listener, errorListener);
    }

    @Override
    protected byte[] getBody() {
        return requestBody != null ? requestBody.getBytes(StandardCharsets.UTF_8) : null;
    }

    @Override
    protected String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    protected Response<JSONObject> parseNetworkResponseUnpacked(NetworkResponse response) {
        try {
            return Response.success(new JSONObject(parseString(response)));
        } catch (JSONException e) {
            // Volley reports this as a ParseError; this stub gives a plain VolleyError, so the
            // kind of failure cannot be told by type.
            return Response.error(new VolleyError(e));
        }
    }
}
