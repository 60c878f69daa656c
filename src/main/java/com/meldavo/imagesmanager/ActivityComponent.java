/*
 * Abstract lifecycle hooks an activity forwards to a helper, plus access to its shared memory
 * cache.
 */
package com.meldavo.imagesmanager;

import android.os.Bundle;

import com.meldavo.utils.MemoryCache;

public abstract class ActivityComponent {

	abstract void onCreate(Bundle savedInstanceState);

	abstract void onDestroy();

	abstract void onPause();

	abstract void onResume();
	
	abstract MemoryCache getMemoryCache();
}
