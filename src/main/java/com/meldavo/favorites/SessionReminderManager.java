/*
 * Schedules and cancels AlarmManager broadcasts to SessionNotificationReceiver that remind users
 * of upcoming sessions. createSessionReminders stores the session's id (its UUID's hash). It then
 * reads the session's start time from the database and sets an alarm at that time minus the
 * configured number of minutes. The id is the alarm's request code, so deleteSessionReminder can
 * rebuild the matching PendingIntent to cancel it. It also schedules a one-second close broadcast
 * for any notification already shown. The shared instance holds the application context.
 */
package com.meldavo.favorites;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.receiver.SessionNotificationReceiver;
import com.meldavo.utils.DateTimeUtils;

import java.util.Calendar;
import java.util.HashMap;

public class SessionReminderManager {
    /**
     * Maps a session UUID to its reminder id; createSessionReminders fills it and
     * createScheduledSessionReminderNotification reads it.
     */
    private HashMap<String, Integer> sessionReminderIDs = new HashMap<>();
    Context context;

    public SessionReminderManager(Context context) {
        this.context = context;
    }

    static SessionReminderManager instance;

    /**
     * Locks only while the instance is still missing and keeps the application context, not the
     * caller's context.
     */
    public static SessionReminderManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SessionReminderManager.class) {
                if (instance == null)
                    instance = new SessionReminderManager(context.getApplicationContext());
            }
        }
        return instance;
    }

    public static String getMeglinkFromUuid(String eventIdentifier, String uuid) {
        return "meglink://events/" + eventIdentifier + "/SESSION/" + uuid;
    }

    public boolean isSessionRemindersEnabled() {
        return CurrentEventConfigurationProvider.isSessionRemindersEnabled();
    }

    /*
    Each session's reminder has its own id (its uuid's hash), which is also the request code of its
    alarms, so reminders of different sessions live side by side.
     */
    public void createSessionReminders(String sessionUuid) {
        sessionReminderIDs.put(sessionUuid, sessionUuid.hashCode());
        //Set alarm the configured reminder interval before session start time
        createScheduledSessionReminderNotification(sessionUuid);
    }

    /**
     * Takes a comma-separated UUID list, cancels each session's pending reminder alarm and
     * schedules a close broadcast for its notification one second ahead.
     */
    public void deleteSessionReminder(String uuids) {
        // Splits on commas only, so "a, b" yields "a" and " b", and the second id is the hash of "
        // b".
        String[] uuidsArray = uuids.split(",");
        for (String uuid : uuidsArray) {
            int id = uuid.hashCode();
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Cancelling matches an earlier PendingIntent by component, action and request code,
            // with extras ignored, so the show alarm set for this id is removed.
            am.cancel(PendingIntent.getBroadcast(context, id, new Intent(context, SessionNotificationReceiver.class)
                    .setAction("com.meldavo.NOTIFICATION_SESSION_SHOW"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            Intent removeIntent = new Intent(context, SessionNotificationReceiver.class);
            // Ask the receiver to close the session's notification one second from now.
            removeIntent.setAction("com.meldavo.NOTIFICATION_CLOSE_SESSION");
            removeIntent.putExtra("NOTIFICATION_SESSION_ID", id);
            removeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Uses the same request code but a different action, so this close alarm does not
            // replace the show alarm for the session.
            PendingIntent mAlarmSender = PendingIntent.getBroadcast(context, id, removeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Calendar c = Calendar.getInstance();
            c.add(Calendar.SECOND, 1);

            long firstTime = c.getTimeInMillis();

            am.set(AlarmManager.RTC_WAKEUP, firstTime, mAlarmSender);
        }
    }

    public void deleteSesssionReminders() {
        // Cancels reminders for every session currently in the favourites, passed as one
        // comma-separated string.
        String uuids = FavoritesManager.getInstance(context).getFavoriteUuidsStringForEntity(DatabaseEntityHelper.DatabaseEntityAliases.SESSION);
        deleteSessionReminder(uuids);
    }

    private void createScheduledSessionReminderNotification(String sessionUuid) {

        Cursor c = DBQueriesProvider.getSessionQuery(context, null, sessionUuid, EntityColumns.UUID).toCursor(context);
        if (c != null) {
            if (c.moveToFirst()) {
                ContentValues annotationValues = new ContentValues();
                DatabaseUtils.copyCursorToContentValues(c, annotationValues);

                String startTimeString = c.getString(c.getColumnIndex(EntityColumns.SESSION.START_TIME_EPOCH));
                String sessionName = c.getString(c.getColumnIndex(EntityColumns.TITLE));

                // The start time is epoch milliseconds; sessions that have already started get no
                // alarm. The reminder time can still be past: a session starting in 5 minutes with
                // a 15-minute interval gets an alarm 10 minutes in the past.
                if (startTimeString != null && !(Long.parseLong(startTimeString) < System.currentTimeMillis())) {
                    Calendar startTime = DateTimeUtils.parseDatabaseTimeToCalendar(startTimeString);
                    // For example, a 10:00 start with a 15-minute interval gives 9:45.
                    startTime.add(Calendar.MINUTE, -CurrentEventConfigurationProvider.getSessionReminderInterval());
                    // The id is unboxed from the map, so this relies on createSessionReminders
                    // having stored it first.
                    setSessionReminderAlarm(context, startTime.getTimeInMillis(), sessionName, sessionReminderIDs.get(sessionUuid), sessionUuid);
                }
                c.close();
            }
        }
    }

    private void setSessionReminderAlarm(Context context, long millis, String sessionName, int id, String uuid) {
        // RTC_WAKEUP uses wall-clock time and wakes the device to deliver the alarm.
        int flags = AlarmManager.RTC_WAKEUP;

        Intent alarmIntent = new Intent(context, SessionNotificationReceiver.class);
        //Put in session details
        alarmIntent.putExtra("NOTIFICATION_SESSION_NAME", sessionName);
        alarmIntent.putExtra("NOTIFICATION_SESSION_ID", id);
        alarmIntent.putExtra("NOTIFICATION_SESSION_UUID", uuid);
        //And Event details
        alarmIntent.putExtra("NOTIFICATION_SESSION_EVENT_NAME", CurrentEventConfigurationProvider.getEventDisplayName());
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        // The event identifier extra is added only when a current event is set; the other event
        // extras are added in either case.
        if (currentEvent != null) {
            alarmIntent.putExtra("NOTIFICATION_SESSION_EVENT_IDENTIFIER", currentEvent.getIdentifier());
        }
        alarmIntent.putExtra("NOTIFICATION_SESSION_EVENT_ICON", CurrentEventConfigurationProvider.getEventIconFilePath());
        //Add action to intent so receiver can filter
        alarmIntent.setAction("com.meldavo.NOTIFICATION_SESSION_SHOW");

        // The session's id is the request code, so favouring the same session again replaces its
        // alarm (FLAG_UPDATE_CURRENT) while other sessions keep theirs.
        PendingIntent mAlarmSender = PendingIntent.getBroadcast(context, id, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.set(flags, millis, mAlarmSender);
    }
}
