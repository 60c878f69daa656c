/*
 * Callback receiving a downloaded bitmap together with the URL it was requested for.
 */
package com.meldavo.imagesmanager;

import android.graphics.Bitmap;

public interface ImageServiceListener {
	void onImageDownloaded(String url, Bitmap bitmap);
}
