/*
 * Broadcast receiver that ignores every intent; PushNotificationReceiver overrides onReceive.
 */
package com.meldavo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MegNotificationReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(final Context context, Intent intent) {
		return;
	}
}
