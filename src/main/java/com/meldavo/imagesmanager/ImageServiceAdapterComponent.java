/*
 * Lets a list or grid show downloaded images per row. It records the adapter position for each
 * requested URL and forwards the request to the activity component, with itself as the listener.
 * When an image arrives it is cached, and if its row is on screen the bitmap is set into that
 * row's image view. applyCachedImage fills rows straight from the shared memory cache when it can.
 */
package com.meldavo.imagesmanager;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.meldavo.R;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.utils.CustomCursorAdapterUtils;
import com.meldavo.utils.MemoryCache;

import java.util.HashMap;

public class ImageServiceAdapterComponent implements ImageServiceListener {

	private HashMap<String, Integer> managedRequests;
	private AdapterView<?> listView;
	private ImageServiceActivityComponent activityComponent;
	private int imageViewId;
	/**
	 * Offset added when mapping an adapter position to a child index of the adapter view.
	 */
	private int topViews;
	private MemoryCache memoryCache;

	public ImageServiceAdapterComponent(
			ImageServiceActivityComponent activityComponent,
			AdapterView<?> listView, int imageViewId, int topViews) {
		this.activityComponent = activityComponent;
		managedRequests = new HashMap<>();
		this.listView = listView;
		this.imageViewId = imageViewId;
		this.topViews = topViews;
		memoryCache = activityComponent.getMemoryCache();
	}

	/**
	 * A later request for the same URL replaces the stored position, so only the latest row is
	 * updated when the image arrives.
	 */
	public void addManagedImageRequest(String url, int position) {
		managedRequests.put(url, position);
		activityComponent.addManagedImageRequest(url, this);
	}

	public void setTopViews(int topViews, AdapterView<?> listView) {
		this.listView = listView;
		this.topViews = topViews;
	}

	@Override
	public void onImageDownloaded(String url, Bitmap bitmap) {
		// Null if this URL was not requested here; then only the cache is filled.
		Integer pos = managedRequests.remove(url);
		memoryCache.put(url, new BitmapDrawable(bitmap));
		if (pos == null) {
			return;
		}
		// Example: position 12, first visible 10 and topViews 1 give child index 3, which is used
		// only if the view has at least 4 children; rows off screen are skipped.
		int start = listView.getFirstVisiblePosition();
		int loc = pos - start + topViews;
		if (loc >= 0 && loc < listView.getChildCount()) {
			View child = listView.getChildAt(loc);
			View imageView = child.findViewById(getImageViewId());
			if (imageView != null && imageView instanceof ImageView) {
				((ImageView) imageView).setImageBitmap(bitmap);
				imageView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Returns true only when the cache holds the URL and the view has the image view; otherwise
	 * both views and the alias are passed to configureListIconHiddenState.
	 */
	public boolean applyCachedImage(String url, View view, DatabaseEntityHelper.DatabaseEntityAliases alias) {
		boolean res = false;
		// The cast holds for entries added by onImageDownloaded, which stores BitmapDrawables.
		BitmapDrawable bitmap = (BitmapDrawable) memoryCache.get(url);
		ImageView imageView = (ImageView) view
				.findViewById(getImageViewId());
		View iconLayout = view.findViewById(R.id.icon_layout);
		if (bitmap != null && imageView != null) {
			imageView.setImageDrawable(bitmap);
			imageView.setVisibility(View.VISIBLE);
			if(iconLayout != null){
				iconLayout.setVisibility(View.VISIBLE);
			}
			res = true;
		} else {
			CustomCursorAdapterUtils.configureListIconHiddenState(imageView, iconLayout, alias);
		}
		return res;
	}

	public int getImageViewId() {
		return imageViewId;
	}

	public void setAdapterView(AdapterView<?> adapterView) {
		this.listView = adapterView;
	}

	public boolean isInCache(String url) {
		return memoryCache.isInCache(url);
	}
}
