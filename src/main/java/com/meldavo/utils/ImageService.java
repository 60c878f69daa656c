/*
 * Downloads images on a small thread pool for bound clients and hands each finished bitmap back
 * through a Handler. addImageRequest submits an ImageRequest and records its Future by url in
 * requests. run loads the bitmap on a worker thread, then delivers it only if its Future is still
 * the one mapped to that url. cancelImageRequest removes that mapping first, so a download already
 * running finishes but is not reported.
 */
package com.meldavo.utils;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.meldavo.imagesmanager.ImageServiceListener;
import com.meldavo.service.LoadImageManager;

import java.util.HashMap;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageService extends Service
{
	private ServiceBinder binder;
	private ThreadPoolExecutor threadPool;
	private LinkedBlockingLIFOQueue<Runnable> queue;
	private HashMap<String, Future<?>> requests;
	private ImageListenerHandler handler;
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		binder = new ServiceBinder();
		queue = new LinkedBlockingLIFOQueue<Runnable>();
		// One core thread and up to six in all; extra threads stop after 100 ms idle, and waiting
		// tasks sit in queue.
		threadPool = new ThreadPoolExecutor(1, 6, 100, TimeUnit.MILLISECONDS, queue);
		requests = new HashMap<String, Future<?>>();
		// Created in onCreate on the main thread, so handleMessage and each listener call run on
		// that thread.
		handler = new ImageListenerHandler();
	}

	@Override
	public IBinder onBind(Intent intent) 
	{
		return binder;
	}
	
	/**
	 * Add a request to download the image from the given url. 
	 * @param url image url
	 * @param listener listener to call when the image is ready
	 */
	public void addImageRequest(String url, ImageServiceListener listener)
	{
		try
		{
			ImageRequest request = new ImageRequest(url, listener);
			// Submitting and mapping under the lock makes run's final check wait until future is
			// set. A second request for the same url replaces the first mapping, so only the newer
			// one notifies.
			synchronized(requests)
			{
				Future<?> future = threadPool.submit(request);
				request.future = future;
				requests.put(url, future);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Cancels a request if there is no available downloaded image still. Do not
	 * call the listener for the given request.
	 * @param url image url
	 */
	public void cancelImageRequest(String url)
	{
		Future<?> future;
		synchronized(requests)
		{
			future = requests.remove(url);
		}
		if(future != null)
		{
			// Passing false lets a running download finish; with its mapping gone, run skips the
			// listener.
			future.cancel(false);
			try
			{
				// Drops cancelled tasks still waiting in the queue.
				threadPool.purge();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public class ServiceBinder extends Binder
	{
	    public ImageService getService() 
	    {
	       return ImageService.this;
	    }
	}
	
	private class ImageListenerHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg) 
		{
		    if(msg.what == 0)
			{
				if(msg.obj != null)
				{
					ImageRequest request = (ImageRequest)msg.obj;
					request.getListener().onImageDownloaded(request.getUrl(), request.getBitmap());
				}
			}
	    }
	}
	
	class ImageRequest implements Runnable
	{
		private String url;
		private ImageServiceListener listener;
		private Bitmap bitmap;
		private Future<?> future;
		
		public ImageRequest(String url, ImageServiceListener listener)
		{
			this.url = url;
			this.listener = listener;
		}
		
		public ImageServiceListener getListener()
		{
			return this.listener;
		}
		
		public Bitmap getBitmap()
		{
			return bitmap;
		}
		
		public String getUrl()
		{
			return url;
		}

		@Override
		public void run() 
		{
			try
			{
				bitmap = LoadImageManager.loadImage(ImageService.this, getUrl(), null, 0, false);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			synchronized(requests)
			{
				if(requests.get(url) == future) 
				{ 
					requests.remove(url);
					// A failed load leaves bitmap null, so the entry is removed but no message is
					// sent.
					if(bitmap != null)
					{
						handler.sendMessage(handler.obtainMessage(0, this));
					}
				}
			}
		}
	}
}
