package com.meldavo.service;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * The HTTP client of the app's server calls: a new client each time, 10 s connect and read
 * timeouts, the platform's certificate trust. Callers may change its params.
 */
public class HttpsNetworkManager {

    private static final int TIMEOUT_MILLIS = 10000;

    /**
     * A new client is built on every call. The same 10 s limit covers connecting and each wait for
     * data, so a long download can take longer in all.
     */
    public static HttpClient getDefaultHttpClient() {
        DefaultHttpClient client = new DefaultHttpClient();
        HttpParams params = client.getParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MILLIS);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT_MILLIS);
        return client;
    }

    /**
     * Downloads the url into the file. Throws when the server does not answer 200, leaving the file
     * untouched.
     */
    public static void copyUrlToFile(String url, File file) throws IOException {
        HttpResponse response = getDefaultHttpClient().execute(new HttpGet(url));
        HttpEntity entity = response.getEntity();
        // A missing entity counts as a failure too, so nothing is written when the answer has no
        // body.
        if (response.getStatusLine().getStatusCode() != 200 || entity == null) {
            throw new IOException("Download of " + url + " failed: " + response.getStatusLine());
        }
        InputStream input = entity.getContent();
        // The stream is closed even when the copy throws.
        try {
            org.apache.commons.io.FileUtils.copyInputStreamToFile(input, file);
        } finally {
            input.close();
        }
    }
}
