/*
 * Acts as the process-wide Application object. onCreate stores the object and its application
 * context in static fields, sets up Google Analytics, calls
 * MultiEventContentProvider.addContentProviderURI, writes a fresh random id to the app preferences
 * and creates the map-navigation executor. getAppContext returns null until onCreate has run. The
 * class also keeps two single-thread executors, a counter of visible activities, public fields for
 * pending push, session-reminder and beacon notification data, and the beacon bootstrapper. It
 * builds storage paths and the content provider URI from the package name.
 */
package com.meldavo;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.meldavo.beacons.DalronorBeaconsBootstrapper;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.main.EventsListActivity;
import com.meldavo.provider.MultiEventContentProvider;
import com.meldavo.utils.FragmentUtils;
import com.dalronor.sdk.bootstrapper.BackgroundDetector;
import com.dalronor.sdk.bootstrapper.DalronorApplicationBootstrapper;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MultiEventsApplication extends Application {

    private static MultiEventsApplication multiEventApplication = null;

    private static Context context;

    // the number of the app's activities that are started (on screen)
    private int visibleActivities;
    private boolean hardwareAccelerated;

    public String pushNotificationMessage;
    public String pushNotificationMeglink;

    public String sessionReminder;
    public String sessionReminderUuid;
    public String sessionReminderEventIdentifier;
    public String sessionReminderEventIcon;
    public String sessionReminderEventName;

    public String beaconNotificationTitle;
    public String beaconNotificationContent;
    public String beaconNotificationUUID;
    public String beaconNotificationUri;

    private Tracker mTracker;
    ExecutorService mainExecutorService;
    ExecutorService mapNavigationExecutorService;

    private DalronorApplicationBootstrapper dalronorBootstrapper;

    /**
     * Allow multi library and super base
     *
     * @param base Base context
     */
    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install needs the base context, so it must follow this call. Running here,
        // before onCreate, lets classes in secondary dex files load for the rest of startup.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * EventsManager and NNMessagingManager register their receivers of the app's own broadcasts
     * here; from Android 13 they are kept from other apps, as BaseActivity keeps the screens'.
     */
    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // Only the two-argument overload is overridden, so calls that pass a handler, a permission
        // or their own flags bypass this version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return super.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        return super.registerReceiver(receiver, filter);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned first so that getInstance and getAppContext return this object and its context
        // to anything called during the rest of onCreate.
        multiEventApplication = this;
        context = getApplicationContext();

        // initializeGoogleAnalytics catches its own exceptions, so a failed tracker setup does not
        // stop the remaining steps.
        initializeGoogleAnalytics();
        MultiEventContentProvider.addContentProviderURI();
        // Runs on every process start, so the stored id is replaced each launch rather than kept.
        generateFlurryUserId();

        // Created eagerly here, while the main executor is created only on first use.
        mapNavigationExecutorService = Executors.newSingleThreadExecutor();
    }

    /**
     * Callers need onCreate to have run first. Otherwise this builds a new object that the system
     * never attached, so it has no base context.
     */
    public static MultiEventsApplication getInstance() {
        if (multiEventApplication == null) {
            multiEventApplication = new MultiEventsApplication();
        }
        return multiEventApplication;
    }

    public static Context getAppContext() {
        return MultiEventsApplication.context;
    }

    /**
     * Because the executor has one thread, its tasks run one at a time in submission order.
     */
    public ExecutorService getMapNavigationExecutorService() {
        if (mapNavigationExecutorService == null || mapNavigationExecutorService.isShutdown()) {
            // Recreated lazily when missing or after being shut down.
            mapNavigationExecutorService = Executors.newSingleThreadExecutor();
        }

        return mapNavigationExecutorService;
    }

    /**
     * shutdownNow interrupts the running task and discards tasks not yet started. The next
     * getMapNavigationExecutorService call then builds a replacement.
     */
    public void shutdownNowMapNavigationExecutorService() {
        if (mapNavigationExecutorService != null && !mapNavigationExecutorService.isShutdown()) {
            mapNavigationExecutorService.shutdownNow();
        }
    }

    /**
     * Created on first use. Its tasks run one at a time in submission order.
     */
    public ExecutorService getMainExecutorService() {
        if (mainExecutorService == null) {
            mainExecutorService = Executors.newSingleThreadExecutor();
        }

        return mainExecutorService;
    }

    /**
     * Same shutdownNow behaviour as the map executor: it interrupts the running task and discards
     * the queued ones.
     */
    public void shutdownMainExecutorService() {
        if (mainExecutorService != null && !mainExecutorService.isShutdown()) {
            mainExecutorService.shutdownNow();
        }
    }

    public void generateFlurryUserId() {
        String flurryUserId = UUID.randomUUID().toString();
        // commit writes synchronously on the calling thread, which during onCreate is the main
        // thread. Its boolean result is not checked.
        ApplicationManager.getAppSharedPreferences(this).edit().putString(Constants.FLURRY_ID, flurryUserId).commit();
    }

    /**
     * Returns 0 when the package lookup throws NameNotFoundException. Otherwise it returns this
     * package's versionCode.
     */
    public int currentVersionCode(Context context) {
        int pkgVersionCode = 0;

        try {
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            pkgVersionCode = pkgInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return pkgVersionCode;
    }

    private GoogleAnalytics getGoogleAnalyticsInstance() {
        return GoogleAnalytics.getInstance(this);
    }

    /**
     * Synchronized so two threads cannot both create a tracker. When the analytics key is null or
     * empty it returns null, and the next call tries again, so callers must handle null.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            String gaKey = CurrentEventConfigurationProvider.getGoogleAnalyticsKey();
            if (!TextUtils.isEmpty(gaKey)) {
                mTracker = getGoogleAnalyticsInstance().newTracker(gaKey);
            }
        }
        return mTracker;
    }

    private void initializeGoogleAnalytics() {
        try {
            //dispatch interval of 30 minutes, defined below in seconds
            getGoogleAnalyticsInstance().setLocalDispatchPeriod(1800);

            // Without a configured key there is no tracker, and the three settings below are
            // skipped. A tracker that getDefaultTracker creates later does not receive them.
            mTracker = getDefaultTracker();
            if (mTracker != null) {
                mTracker.enableExceptionReporting(true);
                mTracker.enableAdvertisingIdCollection(false);
                mTracker.enableAutoActivityTracking(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initializeDalronorBeacons() {
        // The beacon key is read from the current event on every call, so reactivation picks up
        // the key of whichever event is current.
        String beaconsApiKey = EventsManager.getInstance().getBeaconApiKey();
        // One bootstrapper and lifecycle detector for the process; switching beacons on again only
        // activates the service, with the current event's key, and marks the app foreground.
        if (dalronorBootstrapper == null) {
            // The detector is registered only on this first pass. Registering it on later calls
            // would add another lifecycle listener.
            dalronorBootstrapper = new DalronorBeaconsBootstrapper(this);
            BackgroundDetector backgroundDetector = new BackgroundDetector(dalronorBootstrapper);
            registerActivityLifecycleCallbacks(backgroundDetector);
        }
        dalronorBootstrapper.activateService(beaconsApiKey);
        dalronorBootstrapper.hostApplicationInForeground();
    }

    /**
     * Returns null until initializeDalronorBeacons has run once.
     */
    public DalronorApplicationBootstrapper getDalronorBootstrapper() {
        return dalronorBootstrapper;
    }

    /**
     * These setters assign the same public fields that other code can also set directly.
     */
    public void setBeaconNotificationContent(String beaconNotificationContent) {
        this.beaconNotificationContent = beaconNotificationContent;
    }

    public void setBeaconNotificationTitle(String beaconNotificationTitle) {
        this.beaconNotificationTitle = beaconNotificationTitle;
    }

    public String getBeaconNotificationUri() {
        return beaconNotificationUri;
    }

    public void setBeaconNotificationUri(String beaconNotificationUri) {
        this.beaconNotificationUri = beaconNotificationUri;
    }

    public void setBeaconNotificationUUID(String beaconNotificationUUID) {
        this.beaconNotificationUUID = beaconNotificationUUID;
    }

    /** check if Application was in foreground */
    public boolean isActivityVisible() {
        // The app counts as in the foreground while at least one activity has reported itself
        // started through setActivityVisible.
        return visibleActivities > 0;
    }

    /**
     * This is a counter, not a flag, so each true call must be paired with a false call. For
     * example, true, true, false leaves 1, and the app still counts as visible. The update is not
     * synchronized.
     */
    public void setActivityVisible(boolean EventsListActivityVisible) {
        visibleActivities += EventsListActivityVisible ? 1 : -1;
    }

    /**
     * A Flag to remember if Hardware Acceleration is enabled in Application layer
     */
    public boolean isHardwareAccelerated(Context context) {
        // Reads the field on the application object, not necessarily on this instance. The cast
        // requires the context's application to be this class.
        return ((MultiEventsApplication) context.getApplicationContext()).hardwareAccelerated;
    }

    public void setHardwareAccelerated(Context context, boolean hardwareAccelerated) {
        ((MultiEventsApplication) context.getApplicationContext()).hardwareAccelerated = hardwareAccelerated;
    }

    /* Checks if external storage is available for read and write */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts as writable, so read-only mounts and removed media return
        // false.
        return state != null && Environment.MEDIA_MOUNTED.equals(state);
    }

    public boolean isApplicationFilesExistsInDocumentsFolder() {
        // Checks for a folder named after the package inside documents at the external storage
        // root, whatever isExternalStorageWritable reports.
        File file = new File(android.os.Environment.getExternalStorageDirectory().getPath() + "/documents/" + MultiEventsApplication.getInstance().getApplicationPackage());
        return file.exists();
    }

    public File applicationFileInDocumentsFolder() {
        return new File(android.os.Environment.getExternalStorageDirectory().getPath() + "/documents/" + MultiEventsApplication.getInstance().getApplicationPackage() + "/");
    }

    public File applicationUserFileInDocumentsFolder() {
        // For package p, this gives documents/p_user_data/. The suffix joins the package name
        // instead of making a subfolder.
        return new File(android.os.Environment.getExternalStorageDirectory().getPath() + "/documents/" + MultiEventsApplication.getInstance().getApplicationPackage() + "_user_data/");
    }

    public String getExternalStorageDirectory() {
        // When storage is mounted this uses the app-specific external files folder, otherwise the
        // shared documents folder. Both results end in a slash so the package name can follow
        // directly.
        return isExternalStorageWritable() ?
                context.getExternalFilesDir(null).getAbsolutePath() + "/" :
                android.os.Environment.getExternalStorageDirectory().getPath() + "/documents/";
    }

    public String getExternalStoragePath() {
        // The paths compose from here: with base B and package p, storage is Bp, content is
        // Bp/content, config is Bp/config, the log is Bp/content/log, and user data is
        // Bp_user_data/.
        return getExternalStorageDirectory() + MultiEventsApplication.getInstance().getApplicationPackage();
    }

    public String getExternalUserDataStoragePath() {
        return getExternalStoragePath() + "_user_data/";
    }

    public String getExternalEventContentStoragePath() {
        return getExternalStoragePath() + "/content";
    }

    public String getExternalAppConfigStoragePath() {
        return getExternalStoragePath() + "/config";
    }

    public String getPermissionsStoragePath() {
        return getExternalStoragePath() + "/permissions";
    }

    public String getExternalEventLogFilePath() {
        return getExternalEventContentStoragePath() + "/log";
    }

    public String getExternalEventAssetsStoragePath() {
        Event event = EventsManager.getInstance().getCurrentEvent();
        // For an event with identifier e this gives Bp/content/e/assets. With no current event it
        // falls back to Bp/content/ with a trailing slash.
        return event != null ? getExternalEventContentStoragePath() + "/" + event.getIdentifier() + "/assets" : getExternalEventContentStoragePath() + "/";
    }

    public String getApplicationPackage() {
        return getApplicationContext().getPackageName();
    }

    public String getContentProvider() {
        // The authority is the package name plus .provider.ContentProvider. getContentURI puts the
        // content scheme in front of it.
        return MultiEventsApplication.getInstance().getApplicationPackage() + ".provider.ContentProvider";
    }

    public Uri getContentURI() {
        return Uri.parse("content://" + getContentProvider());
    }

    public void restartApplication(FragmentActivity baseActivity) {
        // The fragment back stack is cleared and the calling activity finished before the new
        // start. NEW_TASK with CLEAR_TASK removes the task's other activities, so
        // EventsListActivity becomes its only activity.
        FragmentUtils.clearFragmentBackStack(baseActivity);
        baseActivity.finish();
        Intent intent = new Intent(context, EventsListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        baseActivity.startActivity(intent);
    }
}
