/*
 * Holds two Volley request queues that are created together: "responses" for data requests, and
 * "images", which feeds an ImageLoader backed by ImageCacheManager. sendJSONRequest adds requests
 * to the data queue and ignores null ones. getImageLoader exposes the loader that runs on the
 * image queue.
 */
package com.meldavo.nativenetworking.list;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class VolleyNetworkQueue 
{
	private RequestQueue requestQueue;
	private ImageLoader.ImageCache imageCache;
    private ImageLoader imageLoader;
    
    private static VolleyNetworkQueue instance;
    
    /**
     * Built once from the application context; later calls return the same queues.
     */
    public static VolleyNetworkQueue getInstance(Context context)
    {
    	if (instance == null)
    	{
    		synchronized (VolleyNetworkQueue.class) 
    		{
        		if (instance == null)
        		{
		    		instance = new VolleyNetworkQueue(context.getApplicationContext());
	    		}
    		}
    	}
    	
    	return instance;
    }
    
    /**
     * Only the reference is dropped; the next getInstance builds and starts fresh queues.
     */
    public static void clearInstance()
    {
    	instance = null;
    }
	
	private VolleyNetworkQueue(Context context)
	{	
		// Each queue is started here, so requests can be added as soon as the constructor returns.
		requestQueue = Volley.newRequestQueue(context.getApplicationContext(), "responses", 3, false, false);
		requestQueue.start();
		
		RequestQueue requestQueue2 = Volley.newRequestQueue(context.getApplicationContext(), "images", 3, false, false);
		requestQueue2.start();
		
		imageCache = new ImageCacheManager();
		
		imageLoader = new ImageLoader(requestQueue2, imageCache);
	}
	
	public ImageLoader getImageLoader()
	{
		return imageLoader;
	}
	
	public void sendJSONRequest(Request<?> volleyJSONRequest)
	{
		if (requestQueue != null && volleyJSONRequest != null)
		{
			requestQueue.add(volleyJSONRequest);
		}
	}
}
