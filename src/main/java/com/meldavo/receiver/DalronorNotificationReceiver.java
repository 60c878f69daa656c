/*
 * Receives beacon broadcasts and turns each one into an in-app broadcast, an app launch or a
 * system notification. onReceive copies the intent's extras into instance fields. It then handles
 * one of three BEACONS_NOTIFICATION_ACTION_* actions, or, for any other action, reads a parcelled
 * SDK Action and posts a notification. openBeaconUri and showBeaconNotification read those fields,
 * so they only work after onReceive has set context and mNM in the same call. Each posted
 * notification carries PendingIntents that broadcast back to this receiver with the OPEN and CLOSE
 * actions.
 */
package com.meldavo.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.meldavo.LocalizationManager;
import com.meldavo.MultiEventsApplication;
import com.meldavo.R;
import com.meldavo.main.EventsListActivity;
import com.meldavo.message.Message;
import com.meldavo.message.MessageManager;
import com.meldavo.utils.Utils;
import com.dalronor.sdk.action.Action;
import com.dalronor.sdk.action.InAppAction;
import com.dalronor.sdk.action.UriMessageAction;
import com.dalronor.sdk.action.VisitWebsiteAction;

import java.util.Calendar;

import org.jivesoftware.smack.util.SHA1;

public class DalronorNotificationReceiver extends MegNotificationReceiver {

    /**
     * Set at the start of every onReceive; the helper methods read this field instead of taking a
     * context parameter.
     */
    Context context;

    /**
     * Id of the notification to cancel; the same value is sent back as BROADCAST_PARAM_BEACON_ID,
     * so CLOSE and OPEN cancel the notification that carried them.
     */
    int beaconID;
    String action;
    String beaconTitle, beaconContent, beaconUri;

    NotificationManager mNM;

    @Override
    public void onReceive(final Context context, Intent intent) {
        this.context = context;
        mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        action = intent.getAction();
        // When the extra is absent the literal default is used, and CLOSE or OPEN would then
        // cancel that id.
        beaconID = intent.getIntExtra("BROADCAST_PARAM_BEACON_ID", 12345);
        beaconTitle = intent.getStringExtra("BROADCAST_PARAM_MESSAGE_TITLE");
        beaconContent = intent.getStringExtra("BROADCAST_PARAM_MESSAGE_CONTENT");
        beaconUri = intent.getStringExtra("BROADCAST_PARAM_MESSAGE_URL");

        // SHOW does nothing when no activity is visible and showInApp is false. Otherwise
        // openBeaconUri runs, and since its first test is the negation of this one, from here it
        // always takes the broadcast branch.
        if (action.equals("BEACONS_NOTIFICATION_ACTION_SHOW")) {
            boolean showInApp = intent.getBooleanExtra("BROADCAST_PARAM_MESSAGE_SHOW_IN_APP", false);
            if (Utils.isAnyActivityVisible(context) || showInApp) {
                openBeaconUri(showInApp);
            }
        } else if (action.equals("BEACONS_NOTIFICATION_ACTION_OPEN")) {
            // cancel the notification and open the beacon uri
            mNM.cancel(beaconID);
            // Passing false makes the outcome depend only on visibility: with no activity visible
            // the app is launched, otherwise an in-app broadcast is sent.
            openBeaconUri(false);
        } else if (action.equals("BEACONS_NOTIFICATION_ACTION_CLOSE")) {
            // just close the notification
            mNM.cancel(beaconID);
        } else {
            // Any action other than the three above is treated as an SDK trigger whose parcelled
            // Action supplies the content; a null Action or a null uuid shows nothing.
            Action beaconAction = (Action) intent.getExtras().getParcelable("com.dalronor.sdk.Action");
            if (beaconAction != null && beaconAction.getUuid() != null) {
                String title, body, uri;
                // Derived from the Action uuid, so the same Action posts under the same id and
                // replaces its earlier notification instead of stacking.
                final int beaconId = beaconAction.getUuid().hashCode();
                // Each action type exposes its text through differently named getters; every case
                // fills title, body and uri, so the call below always gets all three.
                switch (beaconAction.getType()) {
                    case MESSAGE_WEBSITE:
                        title = ((VisitWebsiteAction) beaconAction).getSubject();
                        body = ((VisitWebsiteAction) beaconAction).getBody();
                        uri = ((VisitWebsiteAction) beaconAction).getUri().toString();
                        break;
                    case MESSAGE_URI:
                        title = ((UriMessageAction) beaconAction).getTitle();
                        body = ((UriMessageAction) beaconAction).getContent();
                        uri = ((UriMessageAction) beaconAction).getUri();
                        break;
                    default:
                        title = ((InAppAction) beaconAction).getSubject();
                        body = ((InAppAction) beaconAction).getBody();
                        uri = ((InAppAction) beaconAction).getUri().toString();
                        break;
                }

                showBeaconNotification(title, body, uri, beaconId);
            }
        }
    }

    private void openBeaconUri(boolean showInApp) {
        // With no screen visible and showInApp false, the content is stored on the application
        // object and on the intent before EventsListActivity starts. Otherwise a
        // BROADCAST_BEACON_EVENT broadcast carries the same four fields.
        if (!Utils.isAnyActivityVisible(context) && !showInApp) {
            MultiEventsApplication.getInstance().setBeaconNotificationContent(beaconContent);
            MultiEventsApplication.getInstance().setBeaconNotificationTitle(beaconTitle);
            MultiEventsApplication.getInstance().setBeaconNotificationUri(beaconUri);
            Intent eventsListActivity = new Intent(context, EventsListActivity.class);
            eventsListActivity.setAction("BEACON_NOTIFICATION");
            eventsListActivity.putExtra("BROADCAST_PARAM_MESSAGE_URL", beaconUri);
            // NEW_TASK is required to start an activity from a receiver's non-activity context;
            // SINGLE_TOP reuses the activity if it is already on top.
            eventsListActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            context.startActivity(eventsListActivity);
        } else {
            Intent intent = new Intent("BROADCAST_BEACON_EVENT");
            intent.putExtra("BROADCAST_PARAM_MESSAGE_URL", beaconUri);
            intent.putExtra("BROADCAST_PARAM_MESSAGE_TITLE", beaconTitle);
            intent.putExtra("BROADCAST_PARAM_BEACON_ID", beaconID);
            intent.putExtra("BROADCAST_PARAM_MESSAGE_CONTENT", beaconContent);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Records the beacon as a stored message, then posts a notification keyed by id. Its tap and
     * view action send OPEN back to this receiver, and its dismiss action sends CLOSE.
     */
    public void showBeaconNotification(String title, String desc, String url, int id) {

        // Content-derived id: identical title, body and url always produce the same uuid.
        String uuid = generateBeaconUuid(title, desc, url);

        Message message = new Message(uuid, 4, Calendar.getInstance().getTimeInMillis(), title, desc, url, false, null);
        MessageManager.getInstance(context).storeMessage(message);

        Intent cancelIntent = new Intent(context, DalronorNotificationReceiver.class);
        cancelIntent.setAction("BEACONS_NOTIFICATION_ACTION_CLOSE");
        cancelIntent.putExtra("BROADCAST_PARAM_BEACON_ID", id);
        cancelIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // PendingIntents match on intent and request code but not on extras. A time-based request
        // code keeps FLAG_UPDATE_CURRENT from rewriting the extras of an older notification's
        // intent with the same action.
        PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), cancelIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent resultIntent = new Intent(context, DalronorNotificationReceiver.class);
        resultIntent.setAction("BEACONS_NOTIFICATION_ACTION_OPEN");
        resultIntent.putExtra("BROADCAST_PARAM_BEACON_ID", id);
        // OPEN carries the stored message's detail link rather than the raw url, so tapping hands
        // that link to openBeaconUri.
        resultIntent.putExtra("BROADCAST_PARAM_MESSAGE_URL", message.getDetailViewMeglink());
        resultIntent.putExtra("BROADCAST_PARAM_MESSAGE_TITLE", title);
        resultIntent.putExtra("BROADCAST_PARAM_MESSAGE_CONTENT", desc);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent resultPendingIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Tapping the body and pressing the view button share one PendingIntent, so both trigger
        // the same OPEN handling.
        Notification mNotification = new NotificationCompat.Builder(context)
                .setContentTitle(title)
                .setContentText(desc)
                .setSmallIcon(R.drawable.notification)
                .setContentIntent(resultPendingIntent)
                .addAction(R.drawable.action_cancel, LocalizationManager.getString("dismiss"), cancelPendingIntent)
                .addAction(R.drawable.action_done, LocalizationManager.getString("view"), resultPendingIntent)
                .setPriority(Notification.PRIORITY_MAX)
                .setAutoCancel(true)
                .setShowWhen(true)
                .build();

        // Set the notification behavior
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
        // Sound, vibration and lights use the device defaults rather than custom values.
        mNotification.defaults |= Notification.DEFAULT_SOUND;
        mNotification.defaults |= Notification.DEFAULT_VIBRATE;
        mNotification.defaults |= Notification.DEFAULT_LIGHTS;

        // Posting with an id that is already showing replaces that notification.
        mNM.notify(id, mNotification);
    }

    /**
     * Nulls become empty strings before concatenation; for example, title "Hall", a null body and
     * url "u" give "Hallu", and the result is that string's SHA-1 hex digest.
     */
    private String generateBeaconUuid(String title, String body, String url) {
        String uuid =
                (title != null ? title : "")
                        + (body != null ? body : "")
                        + (url != null ? url : "");
        return SHA1.hex(uuid);
    }
}
