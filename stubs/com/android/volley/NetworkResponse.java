// Stand-in for the app's in-house fork of Volley (com.android.volley.NetworkResponse): status,
// raw body and headers of an HTTP answer; processedData holds the body after Request.unpackData.
package com.android.volley;

import java.util.Map;
import java.util.TreeMap;

public class NetworkResponse {

    public final int statusCode;
    public final byte[] data;
    /** Header names are matched without regard to case. */
    public final Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    public byte[] processedData;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers.putAll(headers);
    }
}
