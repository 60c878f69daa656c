// Stand-in for the app's in-house fork of Volley (com.android.volley.Request): a request that
// RequestQueue performs over HttpURLConnection and hands to its listeners on the main thread.
package com.android.volley;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public abstract class Request<T> {

    public interface Method {
        int GET = 0;
        int POST = 1;
        int PUT = 2;
    }

    final int method;
    final String url;
    private final Response.Listener<T> listener;
    private final Response.ErrorListener errorListener;
    Map<String, String> headers = new HashMap<String, String>();
    protected int connectTimeoutMs = 10000;
    protected int readTimeoutMs = 10000;

    public Request(int method, String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this.method = method;
        this.url = url;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    /** Replaces the request's header map. */
    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    /** Kept for the callers; the stand-in queue keeps no response cache. */
    public void setShouldCache(boolean shouldCache) {
    }

    /** The request body, or null for none. */
    protected byte[] getBody() {
        return null;
    }

    protected String getBodyContentType() {
        return null;
    }

    /** Runs on a worker thread with the decoded body in processedData. */
    protected abstract Response<T> parseNetworkResponseUnpacked(NetworkResponse response);

    Response<T> parseNetworkResponse(NetworkResponse response) {
        return parseNetworkResponseUnpacked(unpackData(response));
    }

    /**
     * Fills processedData with the body as the server meant it: gunzipped when the response says
     * Content-Encoding gzip, else the raw data.
     */
    public static NetworkResponse unpackData(NetworkResponse response) {
        byte[] data = response.data != null ? response.data : new byte[0];
        String encoding = response.headers.get("Content-Encoding");
        if (encoding != null && encoding.trim().equalsIgnoreCase("gzip") && data.length > 0) {
            try {
                data = readFully(new GZIPInputStream(new ByteArrayInputStream(data)));
            } catch (IOException e) {
                // Not gzip after all: the raw bytes are kept.
            }
        }
        response.processedData = data;
        return response;
    }

    /** The body as text in the charset of the Content-Type header (UTF-8 when none is named). */
    protected static String parseString(NetworkResponse response) {
        String charset = "UTF-8";
        String contentType = response.headers.get("Content-Type");
        if (contentType != null) {
            for (String param : contentType.split(";")) {
                String[] pair = param.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equalsIgnoreCase("charset")) {
                    charset = pair[1].trim().replace("\"", "");
                }
            }
        }
        try {
            return new String(response.processedData, Charset.forName(charset));
        } catch (IllegalArgumentException e) {
            return new String(response.processedData, Charset.forName("UTF-8"));
        }
    }

    static byte[] readFully(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    void deliverResponse(Response<T> response) {
        if (listener != null) {
            listener.onResponse(this, response.result, response);
        }
    }

    void deliverError(VolleyError error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(this, error);
        }
    }
}
