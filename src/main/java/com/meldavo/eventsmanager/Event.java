/*
 * Models one event from the event list and drives updates of its content packages.
 * checkForContentUpdates uses the network type and the Wi-Fi-only preference to decide whether
 * checkForAndDownloadUpdates may download or only check. That method starts a
 * CheckForContentUpdatesTask, which shares the packageUpdatesInProgress table with this object.
 * Downloaded updates are applied by backing up the current package to a _tmp directory and copying
 * the update in; helper methods delete or restore those directories afterwards. Each package name
 * maps by reflection to an EventConfiguration subclass, whose instance is cached in
 * eventConfigurations.
 */
package com.meldavo.eventsmanager;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.packagemanager.PackageManager;
import com.meldavo.utils.DateTimeUtils;
import com.meldavo.utils.FileUtils;
import com.meldavo.utils.NetworkUtils;
import com.meldavo.utils.Utils;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class Event {
    /**
     * Each name maps to a configuration class through getConfigurationClassNameByPackageName.
     * loadAllConfigurations creates one configuration per name, and a name without a matching
     * class is logged and skipped.
     */
    static String[] packageNames = {
            "android_analytics",
            "android_bottom_banner_ads",
            "android_data",
            "android_detail_screens",
            "android_eula_screen",
            "android_general",
            "android_home_screen",
            "android_i18n",
            "android_loading_screen",
            "android_maps",
            "android_menu",
            "android_passwords",
            "android_sessions_screen",
            "android_sessions_timetable_screen",
            "android_splash_screen",
            "android_table_banner_ads",
            "android_titlebar_ads",
            "android_welcome_video"
    };
    /**
     * The most recent check task; a new one is started only after this one has finished.
     */
    CheckForContentUpdatesTask checkForContentUpdatesTask;
    private String identifier;
    private String uuid;
    private String startDate;
    private String endDate;
    /**
     * Epoch milliseconds, compared with System.currentTimeMillis by isPastEvent and isUpcoming.
     */
    private long endDateMillis;
    private String listLogoImageFilename;
    private String listLandscapeImageFilename;
    private String listItemTitleText;
    private String listItemLocationText;
    /**
     * getConfiguration adds an instance here only when none of its class is present yet.
     */
    private ArrayList<EventConfiguration> eventConfigurations = new ArrayList<>();
    private String timezone;
    private EventAccessibilityStatus accessibilityStatus;
    private EventContentStatus contentStatus;
    /**
     * Passed to each CheckForContentUpdatesTask, which shares it with this event; a new check
     * starts only while it is empty.
     */
    private Hashtable<String, PackageUpdateInfo> packageUpdatesInProgress = new Hashtable<String, PackageUpdateInfo>();
    /** Set when a package update of this round fails; the last update to finish reads and clears it. */
    boolean packageUpdateFailed;
    private float contentDownloadProgress;
    private float contentExtractionProgress;
    /**
     * Zero means not yet loaded; getSelectedDay then reads it from the database.
     */
    private long selectedDay;

    public Event(String identifier, String uuid, String startDate, String endDate, long endDateMilis, String listLogoImageFilename, String listLandscapeImageFilename,
                 String listItemTitleText, String listItemLocationText, String timezone, EventAccessibilityStatus accessibilityStatus) {
        this.identifier = identifier;
        this.uuid = uuid;
        this.startDate = startDate;
        this.endDate = endDate;
        this.endDateMillis = endDateMilis;
        this.listLogoImageFilename = listLogoImageFilename;
        this.listLandscapeImageFilename = listLandscapeImageFilename;
        this.listItemTitleText = listItemTitleText;
        this.listItemLocationText = listItemLocationText;
        this.eventConfigurations = new ArrayList<>();
        this.timezone = timezone;
        this.accessibilityStatus = accessibilityStatus;
        // A new event starts with Undefined status and both progress values at zero.
        this.setContentStatus(EventContentStatus.Undefined);
        this.setContentDownloadProgress(0.0f);
        this.setContentExtractionProgress(0.0f);
    }

    public void checkForContentUpdates(Context context, boolean configurationUpdateRequestedByUser) {
        // Reads the "onlyWifi" preference, which is false when unset.
        boolean downloadWifiOnly = EventsManager.getEventSharedPreferences(context).getBoolean("onlyWifi", false);

        // Automatic with Wi-Fi only: downloads on Wi-Fi and does nothing on 3G. Automatic
        // otherwise: downloads on Wi-Fi and only checks on 3G. User-requested with Wi-Fi only:
        // downloads on Wi-Fi and only checks on 3G. User-requested otherwise: downloads on either.
        // With neither connection, nothing happens.
        if (!configurationUpdateRequestedByUser) {    // automatic update
            if (downloadWifiOnly) {
                if (NetworkUtils.isWifiConnected(context)) {
                    checkForAndDownloadUpdates(context, true, configurationUpdateRequestedByUser);     // we are connected
                } else if (NetworkUtils.is3GConnected(context)) {
                    LoggingUtils.logMessage("UPDATES LOG: The user requested update, but preferences are in only wifi and he is on 3g.", null);
                }
            } else {
                if (NetworkUtils.isWifiConnected(context)) {
                    checkForAndDownloadUpdates(context, true, configurationUpdateRequestedByUser);        // we are connected and can download content
                } else if (NetworkUtils.is3GConnected(context)) {
                    // we are connected, but not wifi
                    checkForAndDownloadUpdates(context, false, configurationUpdateRequestedByUser); // we are connected so check for update, but we cannot download
                }
            }
        } else {    // requested by user: always check for updates
            if (downloadWifiOnly) {    // we will be able to download only on wifi, check if on wifi or 3g
                if (NetworkUtils.isWifiConnected(context)) {
                    checkForAndDownloadUpdates(context, true, configurationUpdateRequestedByUser);     // we are connected
                } else if (NetworkUtils.is3GConnected(context)) {
                    checkForAndDownloadUpdates(context, false, configurationUpdateRequestedByUser);
                }
            } else {
                if (NetworkUtils.isWifiConnected(context)) {
                    checkForAndDownloadUpdates(context, true, configurationUpdateRequestedByUser);
                } else if (NetworkUtils.is3GConnected(context)) {
                    checkForAndDownloadUpdates(context, true, configurationUpdateRequestedByUser);
                }
            }
        }
    }

    public void downloadContent(Context context) {
        DownloadAndExtractEventContentTask downloadAndExtractEventContentTask = new DownloadAndExtractEventContentTask(context, this);
        // From API 11 the task goes to the shared thread pool, so it runs alongside other
        // AsyncTasks instead of waiting in the default serial queue.
        if (Build.VERSION.SDK_INT >= 11)
            downloadAndExtractEventContentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else downloadAndExtractEventContentTask.execute();
    }

    public synchronized void checkForAndDownloadUpdates(Context context, boolean downloadUpdates, boolean configurationUpdateRequestedByUser) {
        // Creates and loads a configuration for each package name before any check task is
        // started.
        loadAllConfigurations();

        // The method is synchronized, so two callers cannot both start a task. A call while a task
        // is running, or while package updates are still in progress, does nothing.
        if (checkForContentUpdatesTask != null) {
            if (checkForContentUpdatesTask.getStatus() == AsyncTask.Status.FINISHED) {
                Log.e("************", "Number of package updates in progress: " + packageUpdatesInProgress.size());

                if (packageUpdatesInProgress.size() == 0) {
                    checkForContentUpdatesTask = new CheckForContentUpdatesTask(context, downloadUpdates, packageUpdatesInProgress, this, configurationUpdateRequestedByUser);
                    checkForContentUpdatesTask.execute();
                }
            }
        } else {
            checkForContentUpdatesTask = new CheckForContentUpdatesTask(context, downloadUpdates, packageUpdatesInProgress, this, configurationUpdateRequestedByUser);
            checkForContentUpdatesTask.execute();
        }
    }

    // apply the update: back up the current package to a _tmp directory, then copy the update into the event content directory
    // and notify that the package update has been installed

    public boolean applyDownloadedUpdateForPackage(String packageName) {
        boolean result = false;

        File eventPackageDirectory = PackageManager.getInstance().getSubpackageDirectory(this.identifier, packageName);
        File eventPackageUpdateDirectory = PackageManager.getInstance().getSubpackageUpdateDirectory(this.identifier, packageName);
        File eventContentDirectory = PackageManager.getInstance().getPackageDirectory(this.identifier);

        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        // Only the presence of some current event is tested; with none, the method returns false
        // without touching any files.
        boolean eventIsCurrent = currentEvent != null;

        if (eventIsCurrent) {
            // Creates the current event's package directory if it is missing, so the backup copy
            // has a source.
            File packageFile = PackageManager.getInstance().getSubpackageDirectory(currentEvent.getIdentifier(), packageName);
            if (packageFile != null && !packageFile.exists()) {
                packageFile.mkdir();
            }

            // The backup goes next to the package directory with a _tmp suffix.
            // renameTmpToCurrentPackageFile can move it back, and deleteTmpAndUpdatePackageFiles
            // removes it.
            boolean tmpSuccess = FileUtils.copyFolder(eventPackageDirectory, new File(eventPackageDirectory + "_tmp"));

            // If the backup fails, the update is not copied and the method returns false.
            if (!tmpSuccess) {
                LoggingUtils.logMessage(String.format("APPLY LOG: Failed to copy current package to tmp for package '%s'.", packageName).concat(" (The app did not crash.)"), null);
            } else {
                // The update directory is copied into the event content directory, not into the
                // package directory itself.
                boolean currentSuccess = FileUtils.copyFolder(eventPackageUpdateDirectory, eventContentDirectory);
                if (!currentSuccess) {
                    LoggingUtils.logMessage(String.format("APPLY LOG: Failed to copy update to current for package '%s'.", packageName), null);
                } else {
                    EventConfiguration configuration = this.getConfiguration(packageName);
                    // Reloads the configuration from the copied files so its version and values
                    // reflect the update.
                    configuration.update();

                    // Broadcast that the package update has been installed
                    EventsManager.getInstance().sendEventPackageUpdateInstalledBroadcast(this.identifier, packageName);

                    // True only when both the backup and the update copy succeeded.
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Removes the _tmp backup and the downloaded update for a package. Paths come from the current
     * event's identifier, and nothing happens when there is no current event.
     */
    public void deleteTmpAndUpdatePackageFiles(String packageName) {
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if (currentEvent != null) {
            String eventIdentifier = currentEvent.getIdentifier();
            File eventPackageDirectory = PackageManager.getInstance().getSubpackageDirectory(eventIdentifier, packageName);
            File eventPackageUpdateDirectory = PackageManager.getInstance().getSubpackageUpdateDirectory(eventIdentifier, packageName);
            File eventPackageTmpDirectory = new File(eventPackageDirectory + "_tmp");

            if (eventPackageTmpDirectory.exists()) {
                FileUtils.deleteRecursive(eventPackageTmpDirectory);
            }
            if (eventPackageUpdateDirectory.exists()) {
                FileUtils.deleteRecursive(eventPackageUpdateDirectory);
            }
        }
    }

    /**
     * Removes the package's installed directory and its downloaded update, leaving any _tmp backup
     * in place.
     */
    public void deleteCurrentAndUpdatePackageFiles(String packageName) {
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if (currentEvent != null) {
            String eventIdentifier = currentEvent.getIdentifier();
            File eventPackageDirectory = PackageManager.getInstance().getSubpackageDirectory(eventIdentifier, packageName);
            File eventPackageUpdateDirectory = PackageManager.getInstance().getSubpackageUpdateDirectory(eventIdentifier, packageName);

            if (eventPackageDirectory.exists()) {
                FileUtils.deleteRecursive(eventPackageDirectory);
            }
            if (eventPackageUpdateDirectory.exists()) {
                FileUtils.deleteRecursive(eventPackageUpdateDirectory);
            }
        }
    }

    /**
     * Restores the backup made by applyDownloadedUpdateForPackage by renaming the _tmp directory
     * back to the package directory. Nothing happens when there is no current event or no backup.
     */
    public void renameTmpToCurrentPackageFile(String packageName) {
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if (currentEvent != null) {
            String eventIdentifier = currentEvent.getIdentifier();
            File eventPackageDirectory = PackageManager.getInstance().getSubpackageDirectory(eventIdentifier, packageName);
            File eventPackageTmpDirectory = new File(eventPackageDirectory + "_tmp");

            if (eventPackageTmpDirectory.exists()) {
                eventPackageTmpDirectory.renameTo(eventPackageDirectory);
            }
        }
    }

    /**
     * Returns the cached configuration whose class matches the package name, creating it on first
     * use. Returns null when the class cannot be found or created.
     */
    public EventConfiguration getConfiguration(String packageName) {
        String configurationClassName = getConfigurationClassNameByPackageName(packageName);
        Class<?> configurationClass;

        try {
            configurationClass = Class.forName(configurationClassName);
        } catch (ClassNotFoundException classEx) {
            String message = String.format("Cannot find appropriate configuration class for package with name '%s' ", packageName);
            LoggingUtils.logMessage(message, classEx);
            return null;
        }

        EventConfiguration configuration = null;

        for (EventConfiguration currentConfiguration : eventConfigurations) {
            if (currentConfiguration.getClass() == configurationClass) {
                configuration = currentConfiguration;
                break;
            }
        }

        if (configuration == null) {
            try {
                // Every configuration class needs a public constructor taking the event identifier
                // as its only argument.
                Constructor<?> constructor = configurationClass.getConstructor(String.class);
                configuration = (EventConfiguration) constructor.newInstance(this.identifier);
            } catch (Exception constructorEx) {
                String message = String.format("Cannot find appropriate constructor or cannot instantiate configuration class for package with name '%s' ", configurationClass.getSimpleName());
                LoggingUtils.logMessage(message, constructorEx);
                configuration = null;
            }

            if (configuration != null) {
                // A new configuration loads its file before it is cached. A failed construction is
                // not cached, so the next call tries again.
                configuration.update();
                eventConfigurations.add(configuration);
            }
        }

        return configuration;
    }

    public ArrayList<EventConfiguration> getEventConfigurations() {
        return eventConfigurations;
    }

    /**
     * An event counts as past once the current time reaches the end time. Because isUpcoming uses
     * <=, both methods return true at exactly the end millisecond.
     */
    public boolean isPastEvent() {
        long now = System.currentTimeMillis();
        if (now >= this.endDateMillis) {
            return true;
        }
        return false;
    }

    /**
     * Weights download as 75% and extraction as 25% of the total. For example, download 0.4 while
     * Downloading gives 0.3, and download 1.0 with extraction 0.5 while Extracting gives 0.875.
     * When download progress is zero during Extracting, extraction progress is returned
     * unweighted. Any other status gives 0.
     */
    public float getTotalProgress() {
        float result = 0.0f;
        float downloadProgressProportion = 0.75f;
        float extractionProgressProportion = 1 - downloadProgressProportion;

        if (this.contentStatus == EventContentStatus.Downloading) {
            result = this.contentDownloadProgress * downloadProgressProportion;
        } else if (this.contentStatus == EventContentStatus.Extracting) {
            if (this.contentDownloadProgress != 0) {
                result = downloadProgressProportion + (this.contentExtractionProgress * extractionProgressProportion);
            } else result = this.contentExtractionProgress;
        }

        return result;
    }

    public boolean isPackageUpdatesInProgress() {
        // An absent or empty table means no package updates are running.
        return !(this.packageUpdatesInProgress == null || this.packageUpdatesInProgress.size() == 0);
    }

    public boolean isUpcoming() {
        long now = System.currentTimeMillis();
        if (now <= getEndDateMillis()) {
            return true;
        }
        return false;
    }

    private void loadAllConfigurations() {
        for (String currentPackageName : packageNames) {
            getConfiguration(currentPackageName);
        }
    }

    /**
     * For example, "android_sessions_timetable_screen" loses "android_" and splits on "_" into
     * Sessions, Timetable and Screen. It then becomes
     * com.meldavo.eventsmanager.configurations.SessionsTimetableScreenConfiguration.
     */
    private String getConfigurationClassNameByPackageName(String packageName) {
        StringBuilder configurationClassName = new StringBuilder("com.meldavo.eventsmanager.configurations.");
        // replace removes every "android_" in the name, not only a leading one.
        String stripedPackageName = packageName.replace("android_", "");

        // StringTokenizer skips empty tokens, so doubled underscores never reach charAt on an
        // empty string.
        StringTokenizer stringTokenizer = new StringTokenizer(stripedPackageName, "_");
        while (stringTokenizer.hasMoreElements()) {
            StringBuilder nextToken = new StringBuilder(stringTokenizer.nextToken());
            nextToken.setCharAt(0, Character.toUpperCase(nextToken.charAt(0)));
            configurationClassName.append(nextToken);
        }
        configurationClassName.append("Configuration");
        return configurationClassName.toString();
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getUuid() {
        return uuid;
    }

    public long getEndDateMillis() {
        return endDateMillis;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public Bitmap getListItemImage() {
        // Images are looked up under android_app_config in the app configuration directory; a
        // missing file gives null.
        File imageFile = new File(EventsManager.getInstance().getAppConfigurationDirectory(), "android_app_config/" + listLogoImageFilename);
        if (!imageFile.exists())
            return null;
        return Utils.getDecodedBitmapFromFile(imageFile.getAbsolutePath());
    }

    public Bitmap getListLandscapeImage() {
        File imageFile = new File(EventsManager.getInstance().getAppConfigurationDirectory(), "android_app_config/" + listLandscapeImageFilename);
        if (!imageFile.exists())
            return null;
        return Utils.getDecodedBitmapFromFile(imageFile.getAbsolutePath());
    }

    public String getListItemTitleText() {
        return listItemTitleText;
    }

    public String getListItemLocationText() {
        return listItemLocationText;
    }

    public EventAccessibilityStatus getAccessibilityStatus() {
        return accessibilityStatus;
    }

    public EventContentStatus getContentStatus() {
        return contentStatus;
    }

    public void setContentExtractionProgress(float progress) {
        this.contentExtractionProgress = progress;
    }

    public void setContentStatus(EventContentStatus status) {
        this.contentStatus = status;
    }

    public void setContentDownloadProgress(float progress) {
        this.contentDownloadProgress = progress;
    }

    public float getContentDownloadProgress() {
        return this.contentDownloadProgress;
    }

    public ContentValues getSelectedEvent(Context context) {
        // Returns whatever row the event query yields for this context; this event's own fields
        // are not used.
        return DBQueriesProvider.getDBEventQuery().toContentValues(context);
    }

    public static String getVersion(Context context) {
        ContentValues contentValues = DBQueriesProvider.getDBVersionQuery().toContentValues(context);
        // Null when the version query finds nothing.
        return contentValues != null ? contentValues.getAsString(EntityColumns.VERSION) : null;
    }

    public TimeZone getTimeZone() {
        // A null or empty timezone falls back to Europe/Berlin; TimeZone.getTimeZone returns GMT
        // for an unrecognised ID.
        String timezoneId = !TextUtils.isEmpty(timezone) ? timezone : "Europe/Berlin";
        return TimeZone.getTimeZone(timezoneId);
    }

    public long getSelectedDay(Context context) {
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        // Loads only while the value is still 0, taking the current event's start time from the
        // database. Setting 0 makes the next call load it again.
        if (selectedDay == 0 && currentEvent != null) {
            ContentValues contentValues = currentEvent.getSelectedEvent(context);
            if (contentValues != null) {
                selectedDay = DateTimeUtils.parseDatabaseTimeToCalendar(contentValues.getAsString(EntityColumns.START_TIME_EPOCH)).getTimeInMillis();
            }
        }
        return selectedDay;
    }

    public void setSelectedDay(long selectedDay) {
        this.selectedDay = selectedDay;
    }

    public static EventAccessibilityStatus getAccessibilityStatusFromString(String value) {
        // Matching ignores case. "disabled" maps to ComingSoon, and any other text maps to
        // Undefined. The value must not be null.
        return value.equalsIgnoreCase("visible") ? EventAccessibilityStatus.Accessible :
                value.equalsIgnoreCase("hidden") ? EventAccessibilityStatus.Hidden :
                        value.equalsIgnoreCase("disabled") ? EventAccessibilityStatus.ComingSoon : EventAccessibilityStatus.Undefined;
    }

    public enum EventAccessibilityStatus {Undefined, Accessible, ComingSoon, Hidden}

    public enum EventContentStatus {Undefined, ContentNotOnDevice, Downloading, Extracting, ContentOnDevice}
}
