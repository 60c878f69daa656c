// Stand-in for the app's in-house fork of Volley (com.android.volley.Response): a parsed result
// or an error, and the listener interfaces, which receive the request as well.
package com.android.volley;

public class Response<T> {

    public interface Listener<T> {
        void onResponse(Request<T> request, T response, Response<T> responseObject);
    }

    public interface ErrorListener {
        void onErrorResponse(Request request, VolleyError error);
    }

    public final T result;
    public final VolleyError error;

    private Response(T result, VolleyError error) {
        this.result = result;
        this.error = error;
    }

    public static <T> Response<T> success(T result) {
        return new Response<T>(result, null);
    }

    public static <T> Response<T> error(VolleyError error) {
        return new Response<T>(null, error);
    }
}
