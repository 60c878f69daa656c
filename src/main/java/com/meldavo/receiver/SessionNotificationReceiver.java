/*
 * Turns session reminder broadcasts into stored messages, then shows each reminder in the app,
 * launches the app, or posts a notification. onReceive reads the session and event extras into
 * instance fields. openSession and showSessionNotification use those fields, so they must run
 * after onReceive within the same call. CLOSE only cancels; any other action first builds and
 * stores the reminder message, then SHOW and OPEN decide how to surface it. The notification's
 * buttons broadcast OPEN or CLOSE back here with every extra needed to rebuild the fields.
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
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.main.MainActivity;
import com.meldavo.message.Message;
import com.meldavo.message.MessageManager;
import com.meldavo.utils.Utils;

import java.util.Calendar;

public class SessionNotificationReceiver extends MegNotificationReceiver {

    String action;
    Context context;
    /**
     * Notification id used by notify, cancel and each PendingIntent; falls back to the literal
     * default when the extra is absent.
     */
    int sessionID;

    String sessionName, message, uuid, eventName, eventIdentifier, eventIcon;

    NotificationManager mNM;

    @Override
    public void onReceive(final Context context, Intent intent) {
        this.context = context;
        mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        action = intent.getAction();
        sessionID = intent.getIntExtra("NOTIFICATION_SESSION_ID", 5349);
        // The CLOSE intent carries only the id, so this branch cancels without reading extras or
        // storing anything.
        if (action.equals("com.meldavo.NOTIFICATION_CLOSE_SESSION")) {
            // just close the notification
            mNM.cancel(sessionID);
        } else {
            sessionName = intent.getStringExtra("NOTIFICATION_SESSION_NAME");
            uuid = intent.getStringExtra("NOTIFICATION_SESSION_UUID");
            eventName = intent.getStringExtra("NOTIFICATION_SESSION_EVENT_NAME");
            eventIcon = intent.getStringExtra("NOTIFICATION_SESSION_EVENT_ICON");
            eventIdentifier = intent.getStringExtra("NOTIFICATION_SESSION_EVENT_IDENTIFIER");
            // The localized template receives the session name first and the configured reminder
            // interval second.
            message = String.format(LocalizationManager.getString("session_reminder_text"), sessionName, CurrentEventConfigurationProvider.getSessionReminderInterval());
            String detailMeglink = "meglink://events/" + eventIdentifier + "/"
                    + DatabaseEntityHelper.DatabaseEntityAliases.SESSION + "/" + uuid;
            // If no event matches the identifier, the reminder is dropped.
            Event event = EventsManager.getInstance().getEventWithIdentifier(eventIdentifier);
            if (event == null) {
                return;
            }
            String title = LocalizationManager.getString("message_cell_title_session_reminder");
            // Stored for every non-CLOSE action, including OPEN taps, and linked to the event's
            // uuid rather than its identifier.
            Message osMessage = new Message(uuid, 5, Calendar.getInstance().getTimeInMillis(), title, message, detailMeglink, false, event.getUuid());
            MessageManager.getInstance(context).storeMessage(osMessage);

            if (action.equals("com.meldavo.NOTIFICATION_SESSION_SHOW")) {
                // With a screen visible, the reminder is delivered in-app at once and any
                // notification under this id is cancelled; otherwise a notification is posted.
                if (Utils.isAnyActivityVisible(context)) {
                    mNM.cancel(sessionID);
                    openSession();
                } else {
                    showSessionNotification();
                }
            } else if (action.equals("com.meldavo.NOTIFICATION_OPEN_SESSION")) {
                // cancel the notification and open the session
                mNM.cancel(sessionID);
                openSession();
            }
        }
    }

    private void openSession() {

        // With a screen visible, a sessionReminderMessageReceived broadcast carries the reminder.
        // Otherwise the fields are kept on the application object and MainActivity is started,
        // which from a receiver context needs NEW_TASK.
        if (Utils.isAnyActivityVisible(context)) {
            Intent intent = new Intent("sessionReminderMessageReceived");
            intent.putExtra(Intent.EXTRA_TEXT, message);
            intent.putExtra("NOTIFICATION_SESSION_UUID", uuid);
            intent.putExtra("NOTIFICATION_SESSION_EVENT_NAME", eventName);
            intent.putExtra("NOTIFICATION_SESSION_EVENT_ICON", eventIcon);
            intent.putExtra("NOTIFICATION_SESSION_EVENT_IDENTIFIER", eventIdentifier);
            context.sendBroadcast(intent);
        } else {
            MultiEventsApplication.getInstance().sessionReminder = message;
            MultiEventsApplication.getInstance().sessionReminderUuid = uuid;
            MultiEventsApplication.getInstance().sessionReminderEventName = eventName;
            MultiEventsApplication.getInstance().sessionReminderEventIdentifier = eventIdentifier;
            MultiEventsApplication.getInstance().sessionReminderEventIcon = eventIcon;
            Intent mainActivityIntent = new Intent(context, MainActivity.class);
            mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            context.startActivity(mainActivityIntent);
        }
    }

    /**
     * Reads the fields set in onReceive. The result intent repeats every extra because OPEN
     * re-enters onReceive, which rebuilds message and the stored reminder from them.
     */
    public void showSessionNotification() {
        Intent cancelIntent = new Intent(context, SessionNotificationReceiver.class);
        cancelIntent.setAction("com.meldavo.NOTIFICATION_CLOSE_SESSION");
        cancelIntent.putExtra("NOTIFICATION_SESSION_ID", sessionID);
        cancelIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // A time-based request code stops a new reminder from rewriting, under
        // FLAG_UPDATE_CURRENT, the extras of an older reminder's PendingIntent with the same
        // action.
        PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), cancelIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent resultIntent = new Intent(context, SessionNotificationReceiver.class);
        resultIntent.setAction("com.meldavo.NOTIFICATION_OPEN_SESSION");
        resultIntent.putExtra("NOTIFICATION_SESSION_ID", sessionID);
        resultIntent.putExtra("NOTIFICATION_SESSION_NAME", sessionName);
        resultIntent.putExtra("NOTIFICATION_SESSION_UUID", uuid);
        resultIntent.putExtra("NOTIFICATION_SESSION_EVENT_NAME", eventName);
        resultIntent.putExtra("NOTIFICATION_SESSION_EVENT_IDENTIFIER", eventIdentifier);
        resultIntent.putExtra("NOTIFICATION_SESSION_EVENT_ICON", eventIcon);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent resultPendingIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The title is the event name and the text is the formatted reminder; tapping the body and
        // pressing view share the OPEN intent.
        Notification mNotification = new NotificationCompat.Builder(context)
                .setContentTitle(eventName)
                .setContentText(message)
                .setSmallIcon(R.drawable.notification)
                .setContentIntent(resultPendingIntent)
                .addAction(R.drawable.action_cancel, LocalizationManager.getString("dismiss"), cancelPendingIntent)
                .addAction(R.drawable.action_done, LocalizationManager.getString("view"), resultPendingIntent)
                .build();

        // Set the SessionNotification behavior
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
        mNotification.defaults |= Notification.DEFAULT_SOUND;
        mNotification.defaults |= Notification.DEFAULT_VIBRATE;
        mNotification.defaults |= Notification.DEFAULT_LIGHTS;

        // Reusing sessionID means a later reminder with the same id replaces this one, and CLOSE
        // or OPEN cancel exactly this notification.
        mNM.notify(sessionID, mNotification);
    }
}
