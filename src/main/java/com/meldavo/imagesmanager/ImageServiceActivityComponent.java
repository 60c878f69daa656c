/*
 * Connects an activity to a bound ImageService, keeps pending image downloads keyed by URL, and
 * delivers each result to an ImageView or a listener. onCreate binds the service and creates the
 * request map. The connection callback then stores the service and sends every pending URL.
 * Requests added while unbound are only stored, and are sent once the service connects or the
 * activity resumes. onPause cancels the service requests but keeps the map, so onResume sends them
 * again. A result removes its URL from the map and serves every request chained under it.
 */
package com.meldavo.imagesmanager;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.ImageView;

import com.meldavo.utils.ImageService;
import com.meldavo.utils.MemoryCache;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Set;

public class ImageServiceActivityComponent extends ActivityComponent
		implements ImageServiceListener {

	private Activity activity;
	private MemoryCache memoryCache;

	public ImageServiceActivityComponent(Activity activity,
			MemoryCache memoryCache) {
		this.activity = activity;
		this.memoryCache = memoryCache;
	}

	/**
	 * Sets and clears imageService; on connect, URLs queued while unbound are sent at once.
	 */
	private ServiceConnection imageServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			imageService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			imageService = ((ImageService.ServiceBinder) service).getService();
			restartPendingRequests();
		}
	};
	private ImageService imageService;

	/**
	 * One entry per distinct URL; later requests for the same URL are kept in that entry's
	 * similarRequest list.
	 */
	private HashMap<String, ManagedImageRequest> managedImageRequests;

	/**
	 * Must run before any addManagedImageRequest call, because the request map is only created
	 * here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (activity.getApplication().bindService(
				new Intent(activity, ImageService.class),
				imageServiceConnection, Context.BIND_AUTO_CREATE)) {
			System.out.println("Connecting");
		} else {
			System.out.println("failed connection");
		}
		managedImageRequests = new HashMap<>();
	}

	/**
	 * Unbinds only while the service is connected; pending requests stay in the map.
	 */
	@Override
	public void onDestroy() {
		if (imageService != null) {
			activity.getApplicationContext().unbindService(
					imageServiceConnection);
		}
	}

	@Override
	public void onPause() {
		cancelPendingRequests();
	}

	@Override
	public void onResume() {
		restartPendingRequests();
	}

	@Override
	public MemoryCache getMemoryCache() {
		return memoryCache;
	}

	/**
	 * Removing the entry before processing means a later request for this URL starts a new
	 * download instead of chaining onto a finished one.
	 */
	@Override
	public void onImageDownloaded(String url, Bitmap bitmap) {
		if (url != null && managedImageRequests.containsKey(url)) {
			managedImageRequests.remove(url).processImageResponse(bitmap);
		}
	}

	public void addManagedImageRequest(String url, ImageView imageView) {
		addManagedImageRequest(new ManagedImageRequest(url, imageView));
	}

	public void addManagedImageRequest(String url, ImageServiceListener listener) {
		addManagedImageRequest(new ManagedImageRequest(url, listener));
	}

	private void addManagedImageRequest(ManagedImageRequest request) {
		// A request for a URL already pending is chained onto the stored one, which stays in the
		// map, so every requester of that URL is served by the one response.
		if (managedImageRequests.containsKey(request.url)) {
			ManagedImageRequest oldRequest = managedImageRequests
					.get(request.url);
			oldRequest.addSimilarRequest(request);
			// While connected, the URL's service request is cancelled and sent again rather than
			// added a second time.
			if (imageService != null) {
				imageService.cancelImageRequest(oldRequest.url);
				imageService.addImageRequest(oldRequest.url, this);
			}
		} else {
			managedImageRequests.put(request.url, request);
			if (imageService != null) {
				imageService.addImageRequest(request.url, this);
			}
		}
	}

	/**
	 * Sends every pending URL again; called on connect and on resume, and does nothing while
	 * unbound.
	 */
	protected void restartPendingRequests() {
		if (imageService != null) {
			Set<String> keySet = managedImageRequests.keySet();
			for (String key : keySet) {
				imageService.addImageRequest(key, this);
			}
		}
	}

	/**
	 * Cancels each pending URL on the service but leaves the map intact so restartPendingRequests
	 * can send them again; any exception is printed and swallowed.
	 */
	private void cancelPendingRequests() {
		if (managedImageRequests != null) {
			try {
				Set<String> keySet = managedImageRequests.keySet();
				for (String key : keySet) {
					imageService.cancelImageRequest(key);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * One requester of a URL: either an ImageView to fill or a listener to call, chosen by type at
	 * construction.
	 */
	private static class ManagedImageRequest {
		private String url;
		private LinkedList<ManagedImageRequest> similarRequest;
		private ImageView imageView;
		private ImageServiceListener listener;

		private Type type;

		public enum Type {
			LISTENER, IMAGE_VIEW
		}

		public ManagedImageRequest(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
			type = Type.IMAGE_VIEW;
		}

		public void addSimilarRequest(ManagedImageRequest request) {
			if (similarRequest == null) {
				similarRequest = new LinkedList<>();
			}
			similarRequest.add(request);
		}

		public ManagedImageRequest(String url, ImageServiceListener listener) {
			this.url = url;
			this.listener = listener;
			type = Type.LISTENER;
		}

		/**
		 * Serves this request, then recurses into each chained request with the same bitmap;
		 * chained requests are always fresh ones with no list of their own, so the recursion goes
		 * one level deep.
		 */
		public void processImageResponse(Bitmap bitmap) {
			if (type == Type.LISTENER) {
				listener.onImageDownloaded(url, bitmap);
			} else if (type == Type.IMAGE_VIEW) {
				imageView.setImageBitmap(bitmap);
			}
			if (similarRequest != null) {
				for (ManagedImageRequest request : similarRequest) {
					request.processImageResponse(bitmap);
				}
			}
		}
	}
}
