package com.cyrevik.androidsdk.utils;

import android.os.Bundle;

/**
 * Receives intent actions by name, with an integer id telling which specific action fired;
 * REGION_ENTER and REGION_EXIT are the two id values defined here.
 */
public interface ActionReceiver {
	public static final int REGION_ENTER = 1;
	public static final int REGION_EXIT = 2;
	
	

	public static final String INTENT_SERVICE_BEACON_REGION_ENTER = "BeaconServiceRegionEnter";
	public static final String INTENT_SERVICE_BEACON_REGION_EXIT = "BeaconServiceRegionExit";
	public static final String INTENT_ACTION_NOTIFICATION = "com.cyrevik.NOTIFICATION";
	
	/**
	 * Called when an action is received.
	 * @param action of the intent
	 * @param id of the specific action
	 * @param extras of the intent
	 */
	void onAction(String action, int id, Bundle extras);
	
	public static final String INTENT_ACTION_UPDATE = "com.cyrevik.UPDATE";
}
