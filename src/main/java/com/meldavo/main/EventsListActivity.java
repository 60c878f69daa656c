package com.meldavo.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.meldavo.MultiEventsApplication;
import com.meldavo.R;
import com.meldavo.dialogs.MegDialogManager;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.MeglinkUtils;

/**
 * The launcher. On the first start it extracts the bundled app configuration and events; on
 * every start it loads the configuration and events, then shows the events list (or opens the
 * default event, or the login when the app requires one) and any notification that started it.
 */
public class EventsListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.events_list_activity);

        // Read before any extraction. The flag is cleared only once the bundled events step has
        // finished, so a first start cut short is repeated on the next launch.
        boolean firstStart = isApplicationLaunchedForFirstTime();
        // When the bundled configuration can't be extracted, extractAppConfigurationPackage falls
        // back to a configuration update; installing one calls updateActivity, which goes on.
        if (firstStart && !extractAppConfigurationPackage()) {
            return;
        }

        // Stays true when loading fails, because the crash dialogue then ends the activity.
        setAppInitializing(true);
        if (!eventsManager.loadDynamicAppConfiguration() || !eventsManager.prepareEvents()) {
            new MegDialogManager(this).showExtractionCrashDialogue(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    forceFinish();
                }
            });
            return;
        }
        setAppInitializing(false);

        if (firstStart) {
            extractBundledEvents();
        } else {
            eventsManager.updateEventsContentStatusFlag();
            showStartScreen();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // handleIntent reads getIntent(), so the new intent has to replace the old one first.
        setIntent(intent);
        // Until the events are loaded, the intent waits on the activity, and showStartScreen
        // handles it afterwards.
        if (eventsManager.getEvents() != null) {
            handleIntent();
        }
    }

    /**
     * Called once a configuration update is installed.
     */
    @Override
    public void updateActivity() {
        // Only when no screen is shown yet, so an installed update does not open a second start
        // screen over the current one.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            showStartScreen();
        }
    }

    /**
     * The events list is shown while the bundled events are extracted; without a list, the
     * default event is opened once they are on the device. The update check follows.
     */
    private void extractBundledEvents() {
        // Captured once, so onPostExecute opens the start screen only if it was not already opened
        // here.
        final boolean eventsListEnabled = eventsManager.isEventsListEnabled();
        if (eventsListEnabled) {
            showStartScreen();
        }
        setAppExtractingBundledEvents(true);

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return eventsManager.extractBundledEventsContentPackages();
            }

            @Override
            protected void onPostExecute(Boolean extracted) {
                setAppExtractingBundledEvents(false);
                // Cleared whether or not the extraction succeeded, so the next start does not
                // extract again.
                setApplicationLaunchedForFirstTime(false);
                if (extracted) {
                    eventsManager.updateEventsContentStatusFlag();
                }
                if (!eventsListEnabled) {
                    showStartScreen();
                }
                // The update check comes last, after the start screen is showing.
                performAppConfigurationUpdate(false, false);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * With a login required at app level, the login comes first; it moves on to the events list
     * or the default event once the attendee is logged in.
     */
    private void showStartScreen() {
        if (eventsManager.isAppLevelLoginEnabled() && eventsManager.isNetworkingAttendeeManagementEnabled()) {
            FragmentUtils.openLoginScreen(this, "meglink://attendees/collection");
        } else {
            FragmentUtils.openEventsListOrDefaultEvent(this);
        }
        // Without an events list, the main screen handles pending notifications instead.
        if (eventsManager.isEventsListEnabled()) {
            handleIntent();
        }
    }

    /**
     * A meglink of another event (sent from the main screen) opens that event; a push or beacon
     * notification that was tapped while no screen was visible is shown.
     */
    private void handleIntent() {
        Intent intent = getIntent();
        if ("MAIN_ACTIVITY_OPEN_DIFFERENT_EVENT".equals(intent.getAction())) {
            String meglink = intent.getStringExtra("MAIN_ACTIVITY_OPEN_DIFFERENT_EVENT_MEGLINK");
            // The action is cleared so the same intent does not open the event again on a later
            // call.
            intent.setAction(null);
            if (!TextUtils.isEmpty(meglink)) {
                new MegDialogManager(this).redirectToMeglink(meglink);
            }
        }
        showPendingNotifications(this);
    }

    /**
     * Shows, once, the push and beacon notifications kept on the application while no screen was
     * visible, the same way as when they arrive in the app. Without an events list they are shown
     * by the main screen.
     */
    static void showPendingNotifications(BaseActivity activity) {
        MultiEventsApplication application = MultiEventsApplication.getInstance();
        MegDialogManager megDialogManager = new MegDialogManager(activity);

        if (!TextUtils.isEmpty(application.pushNotificationMessage)) {
            megDialogManager.showPushNotificationDialog(application.pushNotificationMessage, application.pushNotificationMeglink);
        }
        // Cleared even when nothing was shown, so a stored meglink without a message is dropped as
        // well.
        application.pushNotificationMessage = null;
        application.pushNotificationMeglink = null;

        if (!TextUtils.isEmpty(application.beaconNotificationContent)) {
            String beaconUri = application.getBeaconNotificationUri();
            // The event identifier is added only to a non-empty uri; an empty one is passed on
            // unchanged.
            if (!TextUtils.isEmpty(beaconUri)) {
                beaconUri = MeglinkUtils.constructMeglinkWithEventIdentifier(beaconUri);
            }
            megDialogManager.showBeaconNotificationDialog(application.beaconNotificationContent, beaconUri);
        }
        application.setBeaconNotificationContent(null);
        application.setBeaconNotificationTitle(null);
        application.setBeaconNotificationUri(null);
    }
}
