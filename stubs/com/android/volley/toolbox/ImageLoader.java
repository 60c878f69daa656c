// Stand-in for the app's in-house fork of Volley (com.android.volley.toolbox.ImageLoader): loads
// bitmaps through a RequestQueue, decodes them with BitmapFactory and keeps them in an ImageCache.
package com.android.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

public class ImageLoader {

    public interface ImageCache {
        Bitmap getBitmap(String url);

        void putBitmap(String url, Bitmap bitmap);
    }

    /**
     * An image address. nextUrls are loaded after this one (whether it loaded or not), each
     * replacing the image shown; the timeouts are in seconds; shouldCache keeps the bitmap in the
     * ImageCache.
     */
    public static class ImageUrl {
        final String url;
        final List<ImageUrl> nextUrls;
        final int connectTimeoutSeconds;
        final int readTimeoutSeconds;
        final boolean shouldCache;

        public ImageUrl(String url, boolean shouldCache) {
            this(url, null, 10, 10, shouldCache);
        }

        public ImageUrl(String url, List<ImageUrl> nextUrls, int connectTimeoutSeconds, int readTimeoutSeconds,
                boolean shouldCache) {
            this.url = url;
            this.nextUrls = nextUrls;
            this.connectTimeoutSeconds = connectTimeoutSeconds;
            this.readTimeoutSeconds = readTimeoutSeconds;
            this.shouldCache = shouldCache;
        }
    }

    /** Called on the main thread with the bitmap, or null when it could not be loaded. */
    interface ImageListener {
        void onImage(Bitmap bitmap);
    }

    private final RequestQueue requestQueue;
    private final ImageCache imageCache;

    public ImageLoader(RequestQueue requestQueue, ImageCache imageCache) {
        this.requestQueue = requestQueue;
        this.imageCache = imageCache;
    }

    Bitmap getCachedBitmap(ImageUrl imageUrl) {
        return imageCache.getBitmap(imageUrl.url);
    }

    /** Answers at once from the cache, else queues a request. */
    void get(final ImageUrl imageUrl, final ImageListener listener) {
        Bitmap cached = getCachedBitmap(imageUrl);
        if (cached != null) {
            listener.onImage(cached);
            return;
        }
        ImageRequest request = new ImageRequest(imageUrl.url, (req, bitmap, response) -> {
            if (imageUrl.shouldCache) {
                imageCache.putBitmap(imageUrl.url, bitmap);
            }
            listener.onImage(bitmap);
        }, (req, error) -> listener.onImage(null));
        request.setTimeouts(imageUrl.connectTimeoutSeconds * 1000, imageUrl.readTimeoutSeconds * 1000);
        requestQueue.add(request);
    }

    private static class ImageRequest extends Request<Bitmap> {

        ImageRequest(String url, Response.Listener<Bitmap> listener, Response.ErrorListener errorListener) {
            super(Method.GET, url, listener, errorListener);
        }

        void setTimeouts(int connectTimeoutMs, int readTimeoutMs) {
            this.connectTimeoutMs = connectTimeoutMs;
            this.readTimeoutMs = readTimeoutMs;
        }

        @Override
        protected Response<Bitmap> parseNetworkResponseUnpacked(NetworkResponse response) {
            byte[] data = response.processedData;
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            return bitmap != null ? Response.success(bitmap)
                    : Response.<Bitmap>error(new VolleyError("The answer is not an image"));
        }
    }
}
