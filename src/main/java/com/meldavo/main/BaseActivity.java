/*
 * Common base activity that sets up the app's shared managers, tracks whether this is a first
 * launch, and reacts to app-wide broadcasts while it is on screen. onCreate applies the theme and
 * hardware acceleration and compares the stored version code. It then configures
 * ApplicationManager and the EventsManager singleton before starting the push and beacon services,
 * which rely on that setup. Each resume registers five receivers, refreshes permissions and
 * attendee data, may schedule the rate-app dialog, and asks for a configuration update; each pause
 * unregisters the receivers. A configuration update reported by the FINISHED broadcast is
 * installed by extraction, loading and event preparation, and any failed step ends the activity
 * with the first-launch flag reset.
 */
package com.meldavo.main;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.WindowManager;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.meldavo.ApplicationManager;
import com.meldavo.LocalizationManager;
import com.meldavo.MultiEventsApplication;
import com.meldavo.R;
import com.meldavo.beacons.BeaconsManager;
import com.meldavo.beacons.BeaconsStartScreenActivity;
import com.meldavo.dialogs.MegDialogManager;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.NetworkStateManager;
import com.meldavo.nativenetworking.NetworkingUtils;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.nativenetworking.messaging.NNMessagingManager;
import com.meldavo.nativenetworking.messaging.conversation.ConversationFragment;
import com.meldavo.notifications.Crouton;
import com.meldavo.permissions.PermissionsManager;
import com.meldavo.push.AmazonPushNotificationService;
import com.meldavo.utils.FileUtils;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.MeglinkUtils;
import com.meldavo.utils.StylesAndThemesUtils;

import java.io.File;

public class BaseActivity extends ActionBarActivity{

    /**
     * Built on the first RATE_APP request and then reused, so repeated requests never stack
     * several copies of the prompt; onDestroy dismisses it.
     */
    private AlertDialog rateAppAlert;
    /**
     * Dialog id that displayDialog compares against; for any other id, displayDialog builds and
     * shows nothing.
     */
    private int RATE_APP = 1;
    /**
     * While true, appConfigurationUpdateCanBePerformed returns false, so resume-time update checks
     * are skipped until setAppInitializing(false) is called.
     */
    private boolean appInitializing = false;
    /**
     * Blocks configuration updates the same way while bundled events are being extracted; it is
     * set only through setAppExtractingBundledEvents.
     */
    private boolean appExtractingBundledEvents = false;
    /**
     * Set true by the STARTED broadcast and false by FINISHED or FAILED, so a second update check
     * is not requested while one is running.
     */
    private boolean appPerformingConfigurationUpdate = false;
    /**
     * Assigned in setupEventsManager during onCreate; startBeaconService,
     * extractAppConfigurationPackage and installAppConfigurationUpdate read this field, so they
     * depend on onCreate having run first.
     */
    EventsManager eventsManager;
    /**
     * Filled once by setupApplicationManager; other methods here still fetch
     * ApplicationManager.getInstance directly rather than reading this field.
     */
    ApplicationManager applicationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is set before any views are inflated, because setTheme only affects views
        // created after it.
        setApplicationTheme();
        setHardwareAccelerated();

        // The stored first-launch flag is read here, before setApplicationCodeVersion below can
        // set it for a changed version code.
        if(isApplicationLaunchedForFirstTime()){
            checkAndDeleteFilesInDocumentsFolder();
        }

        LoggingUtils.setupAirbrake(this);
        setApplicationCodeVersion();
        setupApplicationManager();
        // EventsManager has to be configured before startBeaconService, which reads the
        // eventsManager field to decide whether to show the beacon start screen.
        setupEventsManager();
        startAmazonSnsService();
        startBeaconService();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Receivers are registered on every resume and removed on every pause, so broadcasts sent
        // while this activity is in the background are not handled by it.
        registerBroadcastReceivers();

        // Permission updates are requested only once some permissions already exist for this
        // install.
        if(PermissionsManager.getInstance(this).permissionsExist()){
            PermissionsManager.getInstance(this).checkForPermissionsUpdates();
        }

        // Each resume counts toward the rate-prompt threshold, not each app launch.
        displayRateThisAppDialog();

        if(EventsManager.getInstance().isNetworkingAttendeeManagementEnabled()){
            NativeNetworkingManager.getInstance(this).fetchLoggedAttendeeDetailsFromServer(false);
        }

        NativeNetworkingManager.getInstance(this).registerDeviceToNetworking();
        // The (false, false) arguments mean that on a first launch this resume-time check is
        // skipped by performAppConfigurationUpdate.
        performAppConfigurationUpdate(false, false);
    }

    @Override
    public void onStart(){
        super.onStart();
        // Paired with onStop, so the visible flag and the analytics session opened by startFlurry
        // are closed when the activity stops.
        MultiEventsApplication.getInstance().setActivityVisible(true);
        startFlurry();
    }

    @Override
    protected void onStop() {
        super.onStop();
        MultiEventsApplication.getInstance().setActivityVisible(false);
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterBroadcastReceivers();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissing here keeps the dialog window from staying attached to a destroyed activity.
        if(rateAppAlert != null){
            rateAppAlert.dismiss();
        }

        Crouton.cancelAllCroutons();
    }

    public void setApplicationLaunchedForFirstTime(boolean firstTimeLaunch) {
        // commit writes synchronously, so the flag is already saved when a following finish or
        // restart happens.
        ApplicationManager.getAppSharedPreferences(this).edit().putBoolean("APPLICATION_LAUNCHED_FIRST_TIME", firstTimeLaunch).commit();
    }

    public boolean isApplicationLaunchedForFirstTime() {
        // Defaults to true when nothing is stored, so a fresh install counts as a first launch
        // until false is written; in this class only installAppConfigurationUpdate writes false.
        return ApplicationManager.getAppSharedPreferences(this).getBoolean("APPLICATION_LAUNCHED_FIRST_TIME", true);
    }

    public void displayDialog(int id){
        // Wrapping the context in a Holo dialog theme gives the prompt the same look whatever
        // theme setApplicationTheme chose.
        ContextThemeWrapper context = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Dialog_NoActionBar);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        if(id == RATE_APP){
            // The button roles do not match their Android names: the negative button rates the
            // app, the neutral one postpones the prompt and the positive one declines it.
            alertDialogBuilder.setTitle(String.format(LocalizationManager.getString("rate_app_prompt_title"), getResources().getString(R.string.app_name)))
                    .setMessage(LocalizationManager.getString("rate_app_prompt_message"))
                    .setCancelable(false).setNegativeButton(LocalizationManager.getString("rate_app_prompt_rate"), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            try{
                                // The opt-out is saved before the store link is opened, so the
                                // prompt stays off even when no app can handle the market URI and
                                // the exception is caught.
                                ApplicationManager.getAppSharedPreferences(BaseActivity.this).edit().putBoolean("SHOW_RATE_DIALOG", false).commit();
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                            } catch(Exception e) {
                                e.printStackTrace();
                            }
                            dialog.dismiss();
                        }
                    })
                    .setNeutralButton(LocalizationManager.getString("rate_app_prompt_later"), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Resetting the counter to 0 restarts the count, so the prompt returns
                            // after another getAppRatingNoOfUses resumes.
                            ApplicationManager.getAppSharedPreferences(BaseActivity.this).edit().putInt("APPLICATION_RATE_APP_LAUNCH_COUNTER", 0).commit();
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(LocalizationManager.getString("rate_app_prompt_cancel"), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Declining saves the same opt-out as rating, so
                            // displayRateThisAppDialog never schedules the prompt again.
                            ApplicationManager.getAppSharedPreferences(BaseActivity.this).edit().putBoolean("SHOW_RATE_DIALOG", false).commit();
                            dialog.dismiss();
                        }
                    });

            // create alert dialog
            if(rateAppAlert == null){
                // The builder is rebuilt on every call, but only the first build is kept; later
                // calls reuse that dialog.
                rateAppAlert = alertDialogBuilder.create();
            }

            // The dialog is not shown again while it is already visible or once the activity is
            // finishing, because its window needs a live activity.
            if (!rateAppAlert.isShowing() && !isFinishing()) {
                rateAppAlert.show();
            }
        }
    }

    /**
     * Runs only when beacons are enabled and scanning has not started yet, so repeated onCreate
     * calls do not start scanning twice.
     */
    public void startBeaconService(){
        BeaconsManager beaconsManager = BeaconsManager.getInstance(getApplicationContext());

        if(beaconsManager.isBeaconsEnabled()){
            if(!beaconsManager.isBeaconServiceStarted()){
                beaconsManager.startScanning(this);
                // The start screen opens only when it is configured and has not been displayed
                // before; the check happens right after scanning begins.
                if(eventsManager.isBeaconsShowInfoScreenEnabled() && !beaconsManager.isBeaconStartScreenDisplayed()){
                    startActivity(new Intent(this, BeaconsStartScreenActivity.class));
                }
            }
        }
    }

    /**
     * On failure this falls back to a download flagged as both user-requested and
     * extraction-triggered, which lets it pass the first-launch gate in
     * performAppConfigurationUpdate. If that download then fails, the FAILED receiver calls
     * forceFinish.
     */
    public boolean extractAppConfigurationPackage(){
        boolean appConfigurationPackageExtracted = eventsManager.extractAppConfigurationPackage(true);
        if(!appConfigurationPackageExtracted){
            performAppConfigurationUpdate(true, true);
            return false;
        } else {
            return true;
        }
    }

    /**
     * On a first launch without an extraction failure nothing is downloaded; otherwise the
     * download runs only when nothing is busy. Example: on a second launch, onResume passes
     * (false, false); the first-launch flag is false, so the check runs if all four busy
     * conditions are clear.
     */
    public void performAppConfigurationUpdate(boolean requestedByUser, boolean updateRequestedByExtractionFailure){
        boolean appLaunchedForTheFirstTime = isApplicationLaunchedForFirstTime();
        if((!appLaunchedForTheFirstTime || updateRequestedByExtractionFailure) && appConfigurationUpdateCanBePerformed()){
            EventsManager.getInstance().checkAndDownloadAppConfigurationUpdates(requestedByUser, updateRequestedByExtractionFailure);
        }
    }

    /**
     * Callers set these flags around their own work; while either one is true,
     * performAppConfigurationUpdate does nothing.
     */
    public void setAppInitializing(boolean appInitializing) {
        this.appInitializing = appInitializing;
    }

    public void setAppExtractingBundledEvents(boolean appExtractingBundledEvents) {
        this.appExtractingBundledEvents = appExtractingBundledEvents;
    }

    public boolean appConfigurationUpdateCanBePerformed(){
        // All four conditions must be clear: no update in progress, no initialization, no bundled
        // extraction, and no event content being downloaded or extracted.
        return !isAppPerformingConfigurationUpdate() && !isAppInitializing() && !isAppExtractingBundledEvents() && !EventsManager.getInstance().eventContentIsBeingDownloadedOrExtracted();
    }

    public boolean isAppPerformingConfigurationUpdate(){
        return appPerformingConfigurationUpdate;
    }

    public void forceFinish(){
        // Resetting the flag first means the next start is treated as a first launch: resume-time
        // update checks are skipped and the documents-folder cleanup runs again.
        setApplicationLaunchedForFirstTime(true);
        finish();
    }
    
    /**
     * Empty here and public, so an override in a subclass runs as the last step after
     * installAppConfigurationUpdate succeeds.
     */
    public void updateActivity() {
    	
    }

    private void setApplicationTheme() {
        final int applicationStyle = StylesAndThemesUtils.getApplicationStyle();
        // A result of -1 leaves the activity's current theme unchanged.
        if(applicationStyle != -1) {
            setTheme(applicationStyle);
        }
    }

    private void setHardwareAccelerated(){
        try {
            // The flag is read by reflection as a static field (hence getInt(null)); if the field
            // cannot be found or read, the exception is printed and the window flags are left
            // unchanged.
            int FLAG_HARDWARE_ACCELERATED = WindowManager.LayoutParams.class.getField("FLAG_HARDWARE_ACCELERATED").getInt(null);
            getWindow().setFlags(
                    FLAG_HARDWARE_ACCELERATED,
                    FLAG_HARDWARE_ACCELERATED
            );

            // Reached only when the flag lookup and setFlags completed without an exception.
            MultiEventsApplication.getInstance().setHardwareAccelerated(this, true);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkAndDeleteFilesInDocumentsFolder(){
        // Both conditions must hold: files exist in the documents folder and external storage is
        // writable; otherwise nothing is deleted.
        if(MultiEventsApplication.getInstance().isApplicationFilesExistsInDocumentsFolder() && MultiEventsApplication.getInstance().isExternalStorageWritable()){
            FileUtils.deleteRecursive(MultiEventsApplication.getInstance().applicationFileInDocumentsFolder());
            FileUtils.deleteRecursive(MultiEventsApplication.getInstance().applicationUserFileInDocumentsFolder());
            setApplicationLaunchedForFirstTime(true);
        }
    }

    private void setupApplicationManager(){
        // The null check makes repeated calls keep the first instance.
        if(applicationManager == null){
            applicationManager = ApplicationManager.getInstance(getApplicationContext());
        }
    }

    private void setupEventsManager(){
        // Configures the singleton with the application context rather than this activity, plus
        // the external storage folders and the tar file names in assets.
        eventsManager = EventsManager.getInstance();
        eventsManager.setContext(getApplicationContext());
        eventsManager.setAppConfigurationDirectory(new File(MultiEventsApplication.getInstance().getExternalAppConfigStoragePath()));
        eventsManager.setEventsContentDirectory(new File(MultiEventsApplication.getInstance().getExternalEventContentStoragePath()));
        eventsManager.setEventsContentBundleFilePathInAssets("android_events_content.tar");
        eventsManager.setEventsConfigurationPackageFilePathInAssets("android_app_config.tar");
    }

    private void setApplicationCodeVersion(){
        // Example: the stored value is 0 because it was never saved, and the current value is 12;
        // they differ, so 12 is saved and the app is treated as a first launch. On the next start
        // both are 12 and nothing changes. A downgrade triggers this in the same way.
        int previousCodeVersion = ApplicationManager.getAppSharedPreferences(this).getInt("APPLICATION_CODE_VERSION", 0);
        int currentCodeVersion = MultiEventsApplication.getInstance().currentVersionCode(this);
        
        if(previousCodeVersion != currentCodeVersion){
            ApplicationManager.getAppSharedPreferences(this).edit().putInt("APPLICATION_CODE_VERSION", currentCodeVersion).commit();
            setApplicationLaunchedForFirstTime(true);
        }
    }

    private void displayRateThisAppDialog() {
        boolean isAppRatingEnabled = EventsManager.getInstance().isAppRatingEnabled();
        boolean showAgainAppRatingDialog = ApplicationManager.getAppSharedPreferences(this).getBoolean("SHOW_RATE_DIALOG", true);
        
        // Nothing is counted once rating is disabled or the user has rated or declined.
        if(isAppRatingEnabled && showAgainAppRatingDialog){
            int application_launch_counter = ApplicationManager.getAppSharedPreferences(this).getInt("APPLICATION_RATE_APP_LAUNCH_COUNTER", 0);
            application_launch_counter++;
            ApplicationManager.getAppSharedPreferences(this).edit().putInt("APPLICATION_RATE_APP_LAUNCH_COUNTER", application_launch_counter).commit();

            int ratingCount = EventsManager.getInstance().getAppRatingNoOfUses();
            // Example: with getAppRatingNoOfUses of 5, resumes 1 to 4 only raise the counter, and
            // the 5th and every later resume schedules the prompt until a button is pressed.
            if(application_launch_counter >= ratingCount){
                // The Handler uses the main looper because onResume runs on the main thread. The
                // prompt appears 20000 ms later, and displayDialog's isFinishing check covers the
                // activity closing during that wait.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        displayDialog(RATE_APP);
                    }
                }, 20000);
            }
        }
    }

    private void startAmazonSnsService(){
        String snsArn = ApplicationManager.getInstance(this).getAmazonSnsArn();
        String snsTopicArn = ApplicationManager.getInstance(this).getAmazonSnsTopicArn();

        // The push service is started only when both the SNS ARN and the topic ARN are configured.
        if(!TextUtils.isEmpty(snsArn) && !TextUtils.isEmpty(snsTopicArn)) {
            startService(new Intent(this, AmazonPushNotificationService.class));
        }
    }

    private void startFlurry(){
        String flurrykey = ApplicationManager.getInstance(BaseActivity.this).getFlurryKey();
        // Analytics is skipped entirely without a key; the user id falls back to the default when
        // no FLURRY_ID is stored.
        if(!TextUtils.isEmpty(flurrykey)){
            FlurryAgent.onStartSession(this, flurrykey);
            FlurryAgent.onEvent("Activity Started " + getClass().getSimpleName());
            String flurryID = ApplicationManager.getAppSharedPreferences(this).getString("FLURRY_ID", "");
            FlurryAgent.setUserId(flurryID);
        }
    }

    private void installAppConfigurationUpdate(boolean updateRequestedAfterExtractionFailed){
        // Unlike extractAppConfigurationPackage, this passes false and does not fall back to a
        // download; each of the three steps must succeed in order, and any failure ends the
        // activity through forceFinish.
        boolean appConfigurationPackageExtracted = EventsManager.getInstance().extractAppConfigurationPackage(false);
        if(!appConfigurationPackageExtracted){
            forceFinish();
            return;
        }

        boolean dynamicAppConfigurationLoaded = eventsManager.loadDynamicAppConfiguration();
        if(!dynamicAppConfigurationLoaded){
            forceFinish();
            return;
        }

        boolean eventsPrepared = eventsManager.prepareEvents();
        if(!eventsPrepared){
            forceFinish();
            return;
        }

        // Reached only after extraction, loading and event preparation have all succeeded.
        EventsManager.getInstance().updateEventsContentStatusFlag();

        if(updateRequestedAfterExtractionFailed){
            // Clearing the first-launch flag only after a successful recovery install allows
            // resume-time update checks from then on.
            setApplicationLaunchedForFirstTime(false);
        }

        updateActivity();
    }

    private boolean isAppInitializing() {
        return appInitializing;
    }

    private boolean isAppExtractingBundledEvents() {
        return appExtractingBundledEvents;
    }

    /**
     * Handles the results of permission updates and session problems. A missing current event
     * opens the events list or the default event. An inaccessible event either logs out and
     * restarts the app, when there is no events list, or closes this activity.
     */
    private BroadcastReceiver networkingBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ( intent.getAction().equals("BROADCAST_UPDATE_PERMISSIONS_FINISHED")) {

                Event currentEvent = EventsManager.getInstance().getCurrentEvent();
                if(currentEvent == null){
                    FragmentUtils.openEventsListOrDefaultEvent(BaseActivity.this);
                } else {
                    boolean eventAccessible = true;

                    // Event access is checked against permissions only when app-level login and
                    // networking attendee management are both on; otherwise the event counts as
                    // accessible.
                    if(EventsManager.getInstance().isAppLevelLoginEnabled() && EventsManager.getInstance().isNetworkingAttendeeManagementEnabled()){
                        eventAccessible = PermissionsManager.getInstance(BaseActivity.this).isEventAccessible(currentEvent);
                    }

                    if (!eventAccessible) {

                        Toast.makeText(BaseActivity.this, LocalizationManager.getString("event_not_accessible"), Toast.LENGTH_LONG).show();

                        if(!EventsManager.getInstance().isEventsListEnabled()){
                            NetworkingUtils.logoutUser(BaseActivity.this);
                            MultiEventsApplication.getInstance().restartApplication(BaseActivity.this);
                        } else {
                            finish();
                        }
                    } else {
                        // With the event accessible, losing networking access only logs the user
                        // out and keeps the activity open.
                        boolean isNetworkingAccessible = PermissionsManager.getInstance(BaseActivity.this).isNetworkingAccessibleForEvent(currentEvent);
                        if(!isNetworkingAccessible){
                            Toast.makeText(BaseActivity.this, LocalizationManager.getString("networking_not_accessible"), Toast.LENGTH_SHORT).show();
                            NetworkingUtils.logoutUser(BaseActivity.this);
                        }
                    }
                }
            } else if (intent.getAction().equals("BROADCAST_SESSION_TOKEN_INVALID")) {
                // Both logout branches announce BROADCAST_LOGOUT_SUCCESSFUL after logging out, so
                // listeners react the same way to either cause.
                NetworkingUtils.logoutUser(BaseActivity.this);
                sendBroadcast(new Intent("BROADCAST_LOGOUT_SUCCESSFUL"));
            } else if (intent.getAction().equals("BROADCAST_ATTENDEE_NOT_ACTIVATED")) {
                NetworkingUtils.logoutUserCompletely(BaseActivity.this);
                sendBroadcast(new Intent("BROADCAST_LOGOUT_SUCCESSFUL"));
            } else if (intent.getAction().equals("BROADCAST_UPDATE_CONTENT_PERMISSIONS_FINISHED") && BaseActivity.this instanceof MainActivity) {
                FragmentUtils.handleContentPermissionsUpdate(BaseActivity.this);
            }
        }
    };

    private BroadcastReceiver androidConnectivityManagerBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Hands the platform connectivity intent to NetworkStateManager, which keeps the
            // current and previous states read by networkStateBroadcastReceiver.
            NetworkStateManager.getInstance().updateNetworkState(intent, context);
        }
    };

    private BroadcastReceiver networkStateBroadcastReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {

            NetworkStateManager.NetworkState currentNetworkState = NetworkStateManager.getInstance().getCurrentNetworkState();
            NetworkStateManager.NetworkState previousNetworkState = NetworkStateManager.getInstance().getPreviousNetworkState();

            // The code reconnects only on an Offline to Online transition; any other state change
            // is ignored.
            if(previousNetworkState == NetworkStateManager.NetworkState.Offline && currentNetworkState == NetworkStateManager.NetworkState.Online){
                boolean networkingEnabled = EventsManager.getInstance().isNetworkingAttendeeManagementEnabled();

                if(networkingEnabled){
                    NNMessagingManager.getInstance(BaseActivity.this.getApplicationContext()).connectToMessagingServerImmediate();
                }
            }
        }
    };

    private BroadcastReceiver appConfigurationUpdateBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("BROADCAST_CHECK_AND_DOWNLOAD_APP_CONFIGURATION_STARTED")) {
                // Marks an update as running so appConfigurationUpdateCanBePerformed refuses new
                // checks until FINISHED or FAILED arrives.
                appPerformingConfigurationUpdate = true;

            } else if (action.equals("BROADCAST_CHECK_AND_DOWNLOAD_APP_CONFIGURATION_FINISHED")) {
                boolean updateExists = intent.getBooleanExtra("BROADCAST_PARAM_ACTION_UPDATE_EXISTS", false);
                // The extraction-failure extra is read through getExtras, which assumes the
                // FINISHED broadcast carries extras.
                boolean updateRequestedAfterExtractionFailed = intent.getExtras().getBoolean("BROADCAST_PARAM_ACTION_TRIGGERED_BY_EXTRACTION_FAIL", false);

                if(updateExists){
                    installAppConfigurationUpdate(updateRequestedAfterExtractionFailed);
                }

                // The busy flag is cleared after installation returns, so the install itself also
                // runs with further checks blocked.
                appPerformingConfigurationUpdate = false;

            } else if (action.equals("BROADCAST_CHECK_AND_DOWNLOAD_APP_CONFIGURATION_FAILED")) {

                boolean updateRequestedByUser = intent.getExtras().getBoolean("BROADCAST_PARAM_ACTION_TRIGGERED_BY_USER", false);
                boolean updateRequestedAfterExtractionFailed = intent.getExtras().getBoolean("BROADCAST_PARAM_ACTION_TRIGGERED_BY_EXTRACTION_FAIL", false);

                if(updateRequestedByUser){
                    final Context finalContext = context;

                    // The error toast is posted to the main looper and shown only when the user
                    // asked for the update.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(finalContext, LocalizationManager.getString("app_update_error"), Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                if(updateRequestedAfterExtractionFailed){
                    // A failed download that was meant to replace a failed extraction leaves no
                    // usable configuration, so the activity ends with the first-launch flag reset.
                    forceFinish();
                }

                appPerformingConfigurationUpdate = false;
            }
        }
    };

    private BroadcastReceiver notificationsBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A new dialog manager is built for each broadcast, using the receiving context.
            final MegDialogManager megDialogManager = new MegDialogManager(context);
            if (intent.getAction().equals("MULTI_EVENT_LAUNCH_EVENTS_LIST")) {
                String meglink = intent.getStringExtra("MULTI_EVENT_LAUNCH_EVENTS_LIST_MEGLINK");
                megDialogManager.showChangeEventDialog(meglink);

            }  else if (intent.getAction().equals("SINGLE_EVENT_PUSH_NOTIFICATION_INTENT_ACTION") || intent.getAction().equals("MULTI_EVENT_PUSH_NOTIFICATION_INTENT_ACTION")) {

                String message = intent.getStringExtra("PUSH_NOTIFICATION_MESSAGE_EXTRA");
                String meglink = intent.getStringExtra("PUSH_NOTIFICATION_MEGLINK_EXTRA");

                // Push broadcasts without a message text show no dialog, even if they carry a
                // meglink.
                if(!TextUtils.isEmpty(message)){
                    megDialogManager.showPushNotificationDialog(message, meglink);
                }

            } else if (intent.getAction().equals("BROADCAST_MESSAGE_RECEIVED")) {
                String attendeeUuid = intent.getStringExtra("BROADCAST_PARAM_RESULT");
                boolean showMessageNotification = true;

                // The message popup is suppressed when the fragment on screen is a conversation
                // with the sender; UUIDs are compared ignoring case.
                BaseFragment lastFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                if (lastFragment instanceof ConversationFragment) {
                    Attendee remoteParticipant = ((ConversationFragment) lastFragment).getRemoteParticipant();
                    if(remoteParticipant != null && attendeeUuid.equalsIgnoreCase(remoteParticipant.getUuid())){
                        showMessageNotification = false;
                    }
                }

                if(showMessageNotification){
                    megDialogManager.showNetworkingMessageNotification(attendeeUuid);
                }

            } else if (intent.getAction().equals("BROADCAST_NETWORKING_MEETING_RECEIVED")) {
                String meetingUuid = intent.getStringExtra("BROADCAST_PARAM_RESULT");
                int meetingStatus = intent.getIntExtra("BROADCAST_SECOND_PARAM_RESULT", 0);
                megDialogManager.showNetworkingMeetingMessageNotification(meetingUuid, meetingStatus);

            } else if(intent.getAction().equals("sessionReminderMessageReceived")){

                String message = intent.getStringExtra(Intent.EXTRA_TEXT);
                String uuid = intent.getStringExtra("NOTIFICATION_SESSION_UUID");
                String eventIdentifier = intent.getStringExtra("NOTIFICATION_SESSION_EVENT_IDENTIFIER");
                megDialogManager.showSessionReminderNotificationDialog(message, uuid, eventIdentifier);

            } else if (intent.getAction().equals("BROADCAST_BEACON_EVENT")){

                String beaconContent = intent.getStringExtra("BROADCAST_PARAM_MESSAGE_CONTENT");
                String beaconUri = intent.getStringExtra("BROADCAST_PARAM_MESSAGE_URL");

                // Only a non-empty beacon URI is rewritten into a meglink that includes the event
                // identifier; an empty one is passed on as it is.
                if(!TextUtils.isEmpty(beaconUri)){
                    beaconUri = MeglinkUtils.constructMeglinkWithEventIdentifier(beaconUri);
                }

                megDialogManager.showBeaconNotificationDialog(beaconContent, beaconUri);
            }
        }
    };

    /**
     * The receivers registered here and by the screens on this activity listen to the app's own
     * broadcasts and the platform's; from Android 13 they are kept from other apps, as
     * SignupFragment keeps its own.
     */
    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return super.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        return super.registerReceiver(receiver, filter);
    }

    /**
     * Each action gets its own registration, and all of them go through the registerReceiver
     * override above. A single unregisterReceiver call removes every registration of that
     * receiver.
     */
    public void registerBroadcastReceivers(){
        registerReceiver(androidConnectivityManagerBroadcastReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        registerReceiver(networkStateBroadcastReceiver, new IntentFilter("BROADCAST_NETWORK_STATE_CHANGED"));
        registerReceiver(appConfigurationUpdateBroadcastReceiver, new IntentFilter("BROADCAST_CHECK_AND_DOWNLOAD_APP_CONFIGURATION_STARTED"));
        registerReceiver(appConfigurationUpdateBroadcastReceiver, new IntentFilter("BROADCAST_CHECK_AND_DOWNLOAD_APP_CONFIGURATION_FINISHED"));
        registerReceiver(appConfigurationUpdateBroadcastReceiver, new IntentFilter("BROADCAST_CHECK_AND_DOWNLOAD_APP_CONFIGURATION_FAILED"));
        registerReceiver(networkingBroadcastReceiver, new IntentFilter("BROADCAST_UPDATE_PERMISSIONS_FINISHED"));
        registerReceiver(networkingBroadcastReceiver, new IntentFilter("BROADCAST_UPDATE_CONTENT_PERMISSIONS_FINISHED"));
        registerReceiver(networkingBroadcastReceiver, new IntentFilter("BROADCAST_SESSION_TOKEN_INVALID"));
        registerReceiver(networkingBroadcastReceiver, new IntentFilter("BROADCAST_ATTENDEE_NOT_ACTIVATED"));
        registerReceiver(notificationsBroadcastReceiver, new IntentFilter("MULTI_EVENT_LAUNCH_EVENTS_LIST"));
        registerReceiver(notificationsBroadcastReceiver, new IntentFilter("MULTI_EVENT_PUSH_NOTIFICATION_INTENT_ACTION"));
        registerReceiver(notificationsBroadcastReceiver, new IntentFilter("SINGLE_EVENT_PUSH_NOTIFICATION_INTENT_ACTION"));
        registerReceiver(notificationsBroadcastReceiver, new IntentFilter("sessionReminderMessageReceived"));
        registerReceiver(notificationsBroadcastReceiver, new IntentFilter("BROADCAST_MESSAGE_RECEIVED"));
        registerReceiver(notificationsBroadcastReceiver, new IntentFilter("BROADCAST_NETWORKING_MEETING_RECEIVED"));
        registerReceiver(notificationsBroadcastReceiver, new IntentFilter("BROADCAST_BEACON_EVENT"));
    }

    public void unregisterBroadcastReceivers(){
        // All five calls share one try block, so the first exception is logged and the calls after
        // it are skipped.
        try{
            if(androidConnectivityManagerBroadcastReceiver != null){
                unregisterReceiver(androidConnectivityManagerBroadcastReceiver);
            }

            if(networkStateBroadcastReceiver != null){
                unregisterReceiver(networkStateBroadcastReceiver);
            }

            if(appConfigurationUpdateBroadcastReceiver != null){
                unregisterReceiver(appConfigurationUpdateBroadcastReceiver);
            }

            if(networkingBroadcastReceiver != null){
                unregisterReceiver(networkingBroadcastReceiver);
            }

            if(notificationsBroadcastReceiver != null){
                unregisterReceiver(notificationsBroadcastReceiver);
            }
        } catch (Exception e){
            LoggingUtils.logMessage("Error unregistering broadcast receivers", null);
        }
    }
}
