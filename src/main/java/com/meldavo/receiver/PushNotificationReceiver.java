/*
 * Handles push-message intents and the close and open actions of its own notifications. A GCM
 * RECEIVE intent stores a message under the default event, then either broadcasts it to the
 * visible UI or posts a system notification. That notification's buttons send CLOSE and OPEN
 * intents back to this same receiver. CLOSE cancels the notification, while OPEN passes message
 * and meglink to the application object and restarts EventsListActivity. onReceive fills the
 * instance fields first, and every helper reads them.
 */
package com.meldavo.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.meldavo.ApplicationManager;
import com.meldavo.LocalizationManager;
import com.meldavo.MultiEventsApplication;
import com.meldavo.R;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.main.EventsListActivity;
import com.meldavo.message.Message;
import com.meldavo.message.MessageManager;
import com.meldavo.push.PushNotificationConstants;
import com.meldavo.utils.Utils;

import java.util.Calendar;
import java.util.Random;

public class PushNotificationReceiver extends MegNotificationReceiver{

    private Context context;
    private NotificationManager notificationManager;
    private String action;
    private Bundle extras;
    private String message;
    private String meglink;
	private String type;
    /**
     * Matches the id used to post the notification, so the CLOSE and OPEN intents carrying it
     * cancel that same notification.
     */
    private int notificationID; 
    
	@Override
	public void onReceive(Context context, Intent intent) {
		
		if(intent != null){
			this.context = context;
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			action = intent.getAction();
			// A GCM intent has no id extra, so it gets a random id from 0 to 999. The
			// notification's own intents then carry that id back.
			notificationID = intent.getIntExtra(PushNotificationConstants.PUSH_NOTIFICATION_ID, new Random().nextInt(1000 /*an arbitrary upper bound*/));
			extras = intent.getExtras();
			
			if (extras != null) {
				// Messages whose "from" is "google.com/iid" are dropped without action.
				if (!isGoogleInvalidationNotification()) {
					// Read for every action, because OPEN intents carry message and meglink under
					// the EXTRA keys that showPushNotification wrote.
					message = getMessageFromExtras();
					meglink = getMeglinkFromExtras();
					type = getTypeFromExtras();

					if (isCloseAction()) {
						notificationManager.cancel(notificationID);
					} else if (isReceiveAction()) {
						handleReceiveAction();
					} else if (isOpenAction()) {
						handleOpenAction();
					}
				}
			}
		}
	}

	private boolean isCloseAction() {
		return action.equals(PushNotificationConstants.PUSH_NOTIFICATION_ACTION_CLOSE) ? true : false;
	}
	
	private boolean isGoogleInvalidationNotification() {
		return extras.getString("from") != null && extras.getString("from").equals("google.com/iid") ? true : false; 
	}
	
	private boolean isReceiveAction() {
		return action.equals("com.google.android.c2dm.intent.RECEIVE") ? true : false;
	}
	
	private boolean isOpenAction() {
		return action.equals(PushNotificationConstants.PUSH_NOTIFICATION_ACTION_OPEN) ? true : false;
	}
	
	private void handleReceiveAction() {
		// A missing "type" yields "", so the message is still stored; only "xmpp_notification"
		// skips storage. A stored message replaces meglink with its detail-view meglink.
		if (!type.equals ("xmpp_notification")) {
			Message msg = createMegMessage();
			if(msg != null){
				this.meglink = msg.getDetailViewMeglink();
			}
		}
		
		if (Utils.isAnyActivityVisible(context)) {
			sendShowPushNotificationDialogBroadcast();
		} else {
			String applicationName = (String) ApplicationManager.getApplicationName(context);
			showPushNotification(applicationName);
		}
	}
	
	private void handleOpenAction() {
		notificationManager.cancel(notificationID);
		// The activity reads message and meglink from the application object, not from intent
		// extras.
		MultiEventsApplication.getInstance().pushNotificationMessage = this.message; 
		MultiEventsApplication.getInstance().pushNotificationMeglink = this.meglink; 
		Intent eventsActivityIntent = new Intent(context, EventsListActivity.class);
		eventsActivityIntent.setFlags(
				Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(eventsActivityIntent);
	}
	
	private String getMessageFromExtras() {
		// The first key present wins, checked in this order: "default", "message", then the extra
		// key used by notification intents.
		return getKeysFromBundle(new String[] {"default", "message"
				, PushNotificationConstants.PUSH_NOTIFICATION_MESSAGE_EXTRA});
	}
	
	private String getMeglinkFromExtras() {
		return getKeysFromBundle(new String[]{"meglink", PushNotificationConstants.PUSH_NOTIFICATION_MEGLINK_EXTRA});
	}

	private String getTypeFromExtras() {
		return getKeysFromBundle(new String[]{"type"});
	}
	
	private String getKeysFromBundle(String[] keys) {
		// Returns "" when none of the keys is present. The loop stops at the first present key
		// even if its value is null.
		String value = "";
		for (String key : keys) {
			if (extras.containsKey(key)) {
				value = extras.getString(key);
				break;
			}
		}
		return value;
	}
	
	private Message createMegMessage() {
		// This local shadows the field; the content and link come from this.message and
		// this.meglink. Stored as type 3, the result is null when there are no events or no
		// default event.
		Message message = null;
		
		if(EventsManager.getInstance().getEvents() != null){
        	Event defaultEvent = EventsManager.getInstance().getDefaultEvent();
        	if ((defaultEvent != null)) {
        		message = new Message (null, 3, 
						Calendar.getInstance().getTimeInMillis(), null, this.message, this.meglink, false, 
						defaultEvent.getUuid());
        		
        		MessageManager.getInstance(context).storeMessage(message);
        	}
		}
		return message;
	}
	
	private void showPushNotification(String applicationName) {
		//notification's info box
		Intent cancelIntent = new Intent(context, PushNotificationReceiver.class);
		cancelIntent.setAction(PushNotificationConstants.PUSH_NOTIFICATION_ACTION_CLOSE);
    	cancelIntent.putExtra(PushNotificationConstants.PUSH_NOTIFICATION_ID, notificationID);
		cancelIntent.setFlags(
				Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// The request code comes from the current time. Both pending intents may share it, but
		// their different actions keep them distinct, and FLAG_UPDATE_CURRENT refreshes the extras
		// of a matching one.
		PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Intent open = new Intent(context, PushNotificationReceiver.class);
    	open.setAction(PushNotificationConstants.PUSH_NOTIFICATION_ACTION_OPEN);
    	open.putExtra(PushNotificationConstants.PUSH_NOTIFICATION_ID, notificationID);
    	open.putExtra(PushNotificationConstants.PUSH_NOTIFICATION_MESSAGE_EXTRA, message);
    	open.putExtra(PushNotificationConstants.PUSH_NOTIFICATION_MEGLINK_EXTRA, meglink);
		open.setFlags(
				Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_CLEAR_TASK);
    	PendingIntent openPendingIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		
		// Tapping the body and the "view" action both fire the OPEN intent.
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
				.setContentTitle(applicationName)
				.setContentText(message)
				.setSmallIcon(R.drawable.notification)
				.setContentIntent(openPendingIntent)
				.addAction(R.drawable.action_cancel, LocalizationManager.getString("dismiss"), cancelPendingIntent)
				.addAction(R.drawable.action_done, LocalizationManager.getString("view"), openPendingIntent);
		
		Notification notification = notificationBuilder.build();
		// Auto-cancel removes the notification once it is tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		notificationManager.notify(notificationID, notification);
	}
	
	private void sendShowPushNotificationDialogBroadcast() {
		Intent intent;
		// The action string picks the single-event or the multi-event listener, based on whether
		// the events list is enabled.
		if (!EventsManager.getInstance().isEventsListEnabled()) {
			intent = new Intent("SINGLE_EVENT_PUSH_NOTIFICATION_INTENT_ACTION");
		} else {
			intent = new Intent("MULTI_EVENT_PUSH_NOTIFICATION_INTENT_ACTION");
		}
		intent.putExtra(PushNotificationConstants.PUSH_NOTIFICATION_MESSAGE_EXTRA, message);
    	intent.putExtra(PushNotificationConstants.PUSH_NOTIFICATION_MEGLINK_EXTRA, meglink);
		context.sendBroadcast(intent);
	}
}
