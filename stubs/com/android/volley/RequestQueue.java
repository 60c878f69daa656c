// Stand-in for the app's in-house fork of Volley (com.android.volley.RequestQueue): worker
// threads take the queued requests, perform them over HttpURLConnection, parse the answer there
// and deliver the result or the error on the main thread.
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Unlike Volley's RequestQueue, this stub has no cache stage, retry policy or cancelling: each
 * request is performed once on a worker thread, and its result is posted to the main thread.
 */
public class RequestQueue {

    private static final String[] METHOD_NAMES = {"GET", "POST", "PUT"};

    private final BlockingQueue<Request<?>> queue = new LinkedBlockingQueue<Request<?>>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final int threadPoolSize;
    private boolean started;

    public RequestQueue(int threadPoolSize) {
        this.threadPoolSize = threadPoolSize;
    }

    /** Starts the worker threads; requests added before are kept until then. */
    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        for (int i = 0; i < threadPoolSize; i++) {
            Thread worker = new Thread(this::work, "RequestQueue-" + i);
            worker.setDaemon(true);
            worker.start();
        }
    }

    public <T> Request<T> add(Request<T> request) {
        queue.add(request);
        return request;
    }

    private void work() {
        while (true) {
            try {
                perform(queue.take());
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private <T> void perform(final Request<T> request) {
        NetworkResponse networkResponse = null;
        try {
            networkResponse = execute(request);
            if (networkResponse.statusCode < 200 || networkResponse.statusCode > 299) {
                // Volley picks ServerError, ClientError or AuthFailureError by status here; this
                // stub gives a plain VolleyError holding the response.
                postError(request, new VolleyError(networkResponse));
                return;
            }
            final Response<T> response = request.parseNetworkResponse(networkResponse);
            if (response == null) {
                postError(request, new VolleyError("No result parsed from " + request.url));
            } else if (response.error != null) {
                postError(request, response.error);
            } else {
                mainHandler.post(() -> request.deliverResponse(response));
            }
        } catch (Exception e) {
            postError(request, new VolleyError(e));
        }
    }

    private void postError(final Request<?> request, final VolleyError error) {
        mainHandler.post(() -> request.deliverError(error));
    }

    private static NetworkResponse execute(Request<?> request) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
        try {
            connection.setConnectTimeout(request.connectTimeoutMs);
            connection.setReadTimeout(request.readTimeoutMs);
            connection.setUseCaches(false);
            // Only GET, POST and PUT have names; Volley's other methods would index past this
            // array and come back as an error.
            connection.setRequestMethod(METHOD_NAMES[request.method]);
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                if (header.getValue() != null) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            byte[] body = request.getBody();
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", request.getBodyContentType());
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int statusCode = connection.getResponseCode();
            InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] data = in != null ? Request.readFully(in) : new byte[0];
            Map<String, String> headers = new HashMap<String, String>();
            for (String name : connection.getHeaderFields().keySet()) {
                if (name != null) {
                    headers.put(name, connection.getHeaderField(name));
                }
            }
            return new NetworkResponse(statusCode, data, headers);
        } finally {
            connection.disconnect();
        }
    }
}
