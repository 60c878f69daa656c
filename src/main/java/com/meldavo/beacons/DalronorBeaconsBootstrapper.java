package com.meldavo.beacons;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.message.Message;
import com.meldavo.message.MessageManager;
import com.meldavo.receiver.DalronorNotificationReceiver;
import com.dalronor.sdk.action.InAppAction;
import com.dalronor.sdk.action.UriMessageAction;
import com.dalronor.sdk.bootstrapper.DalronorApplicationBootstrapper;
import com.dalronor.sdk.resolver.BeaconEvent;

import java.util.Calendar;
import java.util.Random;

public class DalronorBeaconsBootstrapper extends DalronorApplicationBootstrapper {

    private static final String TAG = DalronorBeaconsBootstrapper.class.getSimpleName();
    private Application application;
    //flag to identify host application state
    private boolean isInForeground = false;

    public DalronorBeaconsBootstrapper(Application application) {
        // The boolean is passed to the parent bootstrapper unchanged.
        super(application, true);
        this.application = application;
    }

    @Override
    public void presentBeaconEvent(BeaconEvent beaconEvent) {
        // Events without an action are ignored.
        if(beaconEvent.getAction()!=null){
            sendBeaconBroadcastNotification(application.getApplicationContext(), beaconEvent);
        }
    }

    /**
     * Builds a type 4 message keyed by uuid_major_minor, e.g. "...-0001_12_7", stores it, then
     * broadcasts it to DalronorNotificationReceiver.
     */
    private void sendBeaconBroadcastNotification(Context context, BeaconEvent beaconEvent) {
        //first of all we need to get the action info and create a message using it, then store this message
        //after storing the message, prepare the notification and present it in status bar
        // Title, text and link per action type, as DalronorNotificationReceiver takes them (a website action is an in-app action).
        String title, content, uri;
        if (beaconEvent.getAction() instanceof UriMessageAction) {
            UriMessageAction umAction = (UriMessageAction) beaconEvent.getAction();
            title = umAction.getTitle();
            content = umAction.getContent();
            uri = umAction.getUri();
        } else {
            InAppAction inAppAction = (InAppAction) beaconEvent.getAction();
            title = inAppAction.getSubject();
            content = inAppAction.getBody();
            uri = inAppAction.getUri().toString();
        }
        String uuid = beaconEvent.getBeaconId().getUuid().toString();
        int major = beaconEvent.getBeaconId().getMajorId();
        int minor = beaconEvent.getBeaconId().getMinorId();
        //sensor berg service will recieve the same beacon notifications over and over again
        //because of this, we will use notification_id combination of these properties
        String notificationUUID = uuid.concat("_").concat(Integer.toString(major)).concat("_").concat(Integer.toString(minor));
        // The id is random in 0..9999 for each call, so repeated sightings of the same beacon get
        // different ids; only the stored message uses the stable uuid_major_minor key.
        int notificationID = new Random().nextInt(10000);
        Log.d("Dalronor", "notificationID :" + notificationID);
        EventsManager eventsManager = EventsManager.getInstance();
        Event event = eventsManager.getEventFromMeglink(uri);
        Log.d("Dalronor", "Beacon: " + beaconEvent.getBeaconId().toTraditionalString()
                + "\nTitle: " + title
                + "\nContent: " + content
                + "\nUrl: " + uri
                + "\nUuid: " + uuid
                + "\nMajor: " + major
                + "\nMinor: " + minor + "\n"
        );
        if(uri.equals("http://nolink")) uri = null;
        // we will create a message and store it first
        Message smMessage = new Message(
                notificationUUID,
                4,
                Calendar.getInstance().getTimeInMillis(),
                title,
                content,
                uri,
                false,
                event.getUuid());
        // The message is stored before the broadcast so the receiver can rely on it already being
        // saved.
        MessageManager.getInstance(context).storeMessage(smMessage);

        // we will create and send a broadcast to notify the subscriber.
        android.content.Intent broadcast_intent = new Intent(context, DalronorNotificationReceiver.class);
        broadcast_intent.setAction("BEACONS_NOTIFICATION_ACTION_SHOW");
        broadcast_intent.putExtra("BROADCAST_PARAM_BEACON_ID", notificationID);
        broadcast_intent.putExtra("BROADCAST_PARAM_MESSAGE_URL", smMessage.getDetailViewMeglink());
        broadcast_intent.putExtra("BROADCAST_PARAM_MESSAGE_TITLE", title);
        broadcast_intent.putExtra("BROADCAST_PARAM_MESSAGE_CONTENT", content);
        broadcast_intent.putExtra("BROADCAST_PARAM_MESSAGE_SHOW_IN_APP", true);
        context.sendBroadcast(broadcast_intent);
    }

    @Override
    public void hostApplicationInBackground() {
        this.isInForeground = false;
        Log.d("Dalronor", "this.isInForeground = false");
        // Going to the background also drops this object as presentation delegate, while going to
        // the foreground only defers to the parent.
        sendEmptyMessage(2);
        super.unRegisterFromPresentationDelegation();
    }

    @Override
    public void hostApplicationInForeground() {
        this.isInForeground = true;
        Log.d("Dalronor", "this.isInForeground = true");
        super.hostApplicationInForeground();
    }
}
