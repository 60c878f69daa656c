/*
 * Turns a beacon action from the Cyrevik SDK into a stored app message. When all three bundle
 * fields ("text", "target_url", "campaignId") are non-empty, it stores a message under the default
 * event. If any activity is visible, it also sends a BROADCAST_BEACON_EVENT broadcast built from
 * that message. The fields carry values from onAction into the helper methods.
 */
package com.meldavo.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.cyrevik.androidsdk.utils.ActionReceiver;
import com.meldavo.ApplicationManager;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.message.Message;
import com.meldavo.message.MessageManager;
import com.meldavo.utils.Utils;

import java.util.Calendar;

public class CyreVikNotificationReceiver implements ActionReceiver {
	
	String beaconContent;
	String beaconUri;
	String beaconUUID;
	/**
	 * Last message stored. openBeaconUri only broadcasts while this is non-null.
	 */
	Message message;
	Context context;
	
	public CyreVikNotificationReceiver(Context context) {
		this.context = context;	
	}
	
	@Override
	public void onAction (String action, int code, Bundle bundle){

		if (bundle != null){
		
			beaconContent = bundle.getString("text");
			beaconUri = bundle.getString("target_url");
			beaconUUID = bundle.getString("campaignId");
			
			if (!TextUtils.isEmpty(beaconContent) && !TextUtils.isEmpty(beaconUri) && !TextUtils.isEmpty(beaconUUID)) {
				createMegMessage(context, beaconContent, beaconUri, beaconUUID); 
				openBeaconUri();
			}	
		}
	}

	private void openBeaconUri(){
		if(message != null && Utils.isAnyActivityVisible(context)){
			//the app is running
			Intent beaconIntentEvent = new Intent("BROADCAST_BEACON_EVENT");
			// The campaign id's hashCode becomes the int beacon id.
			beaconIntentEvent.putExtra("BROADCAST_PARAM_BEACON_ID", beaconUUID.hashCode());
			beaconIntentEvent.putExtra("BROADCAST_PARAM_MESSAGE_TITLE", ApplicationManager.getApplicationName(context));
			beaconIntentEvent.putExtra("BROADCAST_PARAM_MESSAGE_CONTENT", beaconContent);
			beaconIntentEvent.putExtra("BROADCAST_PARAM_MESSAGE_URL", message.getDetailViewMeglink());
			context.sendBroadcast(beaconIntentEvent);
		}
	}
	
	/**
	 * The parameters map as text to title, target_url to image and campaignId to message id. The
	 * message is stored with type 4 and the current time.
	 */
	private void createMegMessage(Context context, String title, String image, String msgid) {
		
		if(EventsManager.getInstance().getEvents() != null){
        	Event defaultEvent = EventsManager.getInstance().getDefaultEvent();
        	if ((defaultEvent != null)) {
        		
        		Message msg = new Message (msgid, 4, Calendar.getInstance().getTimeInMillis(),
				null, title, image,false, defaultEvent.getUuid());
        		
        		MessageManager.getInstance(context).storeMessage(msg);
        		message = msg;
        	}
        }
		
	}
}
