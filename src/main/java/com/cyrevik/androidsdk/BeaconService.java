/*
 * Background service that collects beacon sightings and turns a cached remote config into campaign
 * notifications and broadcasts. onStartCommand takes intents such as those built by the static
 * helpers, saves any new token, and forwards work as numbered messages to a ScanHandler running on
 * a background HandlerThread. scanBeacons walks the beacon map filled by updateBeaconList, sends
 * region enter/exit broadcasts, reports sightings and evaluates each active rule's first trigger.
 * The token, config text, last-update time and each rule's last-shown time persist in one
 * SharedPreferences file. restoreState runs in onCreate before the config check, so a stored
 * config is available for scanning.
 */
package com.cyrevik.androidsdk;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.cyrevik.androidsdk.utils.ActionBroadcaster;
import com.cyrevik.androidsdk.utils.ActionReceiver;
import com.cyrevik.androidsdk.utils.ActiveTimeChecker;
import com.cyrevik.androidsdk.utils.BeaconTracker;
import com.cyrevik.androidsdk.utils.HttpHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class BeaconService extends BeaconServiceBase {
    /**
     * Name of the single SharedPreferences file. Besides the keys below, it stores the config text
     * under the token string itself and each rule's last-shown time under the rule id.
     */
    public static final String PREF_BEACONSERVICE_DATA = "beaconservice_data";
    public static final String PREF_KEY_LAST_UPDATE = "date";
    public static final String PREF_KEY_TOKEN = "token";
    public static final String ACTION_APPSTART = "com.cyrevik.androidsdk.APPSTART";
    public static final String ACTION_SCAN = "com.cyrevik.androidsdk.SCAN";
    public static final String ACTION_HIGH_POWER_MODE = "com.cyrevik.androidsdk.HIGH_POWER_MODE";
    public static final String ACTION_LOW_POWER_MODE = "com.cyrevik.androidsdk.LOW_POWER_MODE";
    public static final String ACTION_START_RANGING = "com.cyrevik.androidsdk.START_RANGING";
    public static final String ACTION_UPDATE = "com.cyrevik.androidsdk.UPDATE";
    /**
     * Fired by a notification tap (see showNotification) and also included in the screen
     * receiver's filter.
     */
    public static final String ACTION_VIEW = "com.cyrevik.androidapp.VIEW";

    private String token;
    /**
     * Set by ACTION_APPSTART and cleared after the next scanBeacons pass with a config, so region
     * state 1 in handleCampaign broadcasts only on that first pass.
     */
    private boolean appStarted;
    /**
     * Parsed campaign config; it is null until a stored or downloaded config parses, and scan-time
     * work, the screen receiver and the alarm depend on it.
     */
    Config config;
    /**
     * Milliseconds of the last config fetch attempt; saveToken resets it to 0 in memory.
     */
    long lastUpdateTime;
    /**
     * Beacons whose last-seen time is after this value are reported with a location.
     */
    long lastLocationTime;

    /**
     * Raw map from beacon key to Beacon; updateBeaconList merges new sightings into existing
     * entries, and every scan pass reads the whole map.
     */
    private HashMap beacons = new HashMap();
    /**
     * Keeps per-key signal data; updateBeaconList feeds it RSSI and adjusted tx power and reads
     * back a zone.
     */
    private final BeaconTracker beaconStore = new BeaconTracker();
    /**
     * BLE availability scale; nfcState uses the same 0/1/2 scale from getNfcState.
     */
    public static final int BLE_STATE_UNAVAILABLE = 0, BLE_STATE_DEACTIVATED = 1, BLE_STATE_ACTIVE = 2;
    private int bleState, nfcState;

    EventReporter tracker;
    /**
     * Handler on the background scanning thread; stays null when onCreate skipped scan setup.
     */
    ScanHandler scanHandler;
    Looper looper;
    private LocationManager locationManager;
    private BroadcastReceiver screenReceiver;

    /**
     * Created in initBluetooth with this service as its owner.
     */
    BluetoothAdapter.LeScanCallback scanCallback;
    private BluetoothManager bluetoothManager;
    BluetoothAdapter bluetoothAdapter;

    /**
     * Returning null means the service can only be started, never bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        tracker = new EventReporter(this);
        bleState = getBleState();
        nfcState = getNfcState();
        // Without BLE hardware the service stops at once. With BLE present the boot receiver is
        // enabled even when Bluetooth is unavailable, but then no thread or config is set up, so
        // later start commands take the scanHandler == null branch.
        if (bleState == BLE_STATE_UNAVAILABLE) {
            stopSelf();
        } else {
            setBootReceiverEnabled(true);

            if (bleState != BLE_STATE_DEACTIVATED) {
                // Must precede the config check below, so that a stored config turns on the screen
                // receiver and the five-minute alarm.
                restoreState();

                HandlerThread thread = new HandlerThread("BeaconScanning",
                        Process.THREAD_PRIORITY_BACKGROUND);
                thread.start();
                looper = thread.getLooper();
                scanHandler = new ScanHandler(this, looper);

                if (config != null) {
                    registerScreenReceiver();
                    setScanAlarm(true);
                }
                // Checked only here; without fine location, locationManager stays null, so app
                // start reports location state 0 and sightings carry a null location.
                if (hasLocationPermission()) {
                    locationManager = (LocationManager) getSystemService(
                            Context.LOCATION_SERVICE);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        if (scanHandler != null) {
            scanHandler.sendEmptyMessage(4);
        }
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky service restarted by the system receives a null intent; it is ignored and not
        // kept sticky again.
        if (intent == null) {
            return START_NOT_STICKY;
        }
        String action = intent.getAction();
        if (action == null) {
            action = "";
        }

        // Undoes the boot receiver and alarm that onCreate or updateReceiverState turned on, then
        // stops the service.
        if (action.equals("com.cyrevik.androidsdk.TERMINATE")) {
            setBootReceiverEnabled(false);
            setScanAlarm(false);
            stopSelf();
            return START_NOT_STICKY;
        } else {
            boolean saveToken = false;
            // Only a token that differs from the cached one is saved, and saving it forces message
            // 3 below.
            if (intent.hasExtra(PREF_KEY_TOKEN)) {
                String intentToken = intent.getStringExtra(PREF_KEY_TOKEN);
                if (!intentToken.equals(token)) {
                    saveToken(intentToken);
                    saveToken = true;
                }
            }

            // The app start is reported even on devices where scanning never starts.
            if (action.equals(ACTION_APPSTART)) {
                // 0: no location service, 1: no provider enabled, 2: provider enabled
                int locationState = 0;
                if (locationManager != null) {
                    List providers = locationManager.getProviders(true);
                    locationState = providers.size() == 0 ? 1 : 2;
                }
                tracker.reportAppStart(bleState, nfcState, locationState);
                appStarted = true;
            }

            // scanHandler is null when onCreate found BLE missing or Bluetooth unusable. The
            // tracker's runCapture still runs with the current token, and the service stops
            // instead of staying sticky.
            if (scanHandler == null) {
                tracker.runCapture(this, token);
                stopSelf();
                return START_NOT_STICKY;
            }

            // Message 3 follows a new token or an explicit update. It is queued before any scan or
            // power message from the same intent, so the handler sees it first.
            if (saveToken || action.equals(ACTION_UPDATE)) {
                scanHandler.sendEmptyMessage(3);
            }

            // Uses contains rather than equals, so any action string that includes one of these
            // names matches; only the first match in this order is acted on.
            if (action.contains(ACTION_SCAN)) {
                scanHandler.sendEmptyMessage(2);
            } else if (action.contains(ACTION_HIGH_POWER_MODE)) {
                scanHandler.sendEmptyMessage(5);
            } else if (action.contains(ACTION_LOW_POWER_MODE)) {
                scanHandler.sendEmptyMessage(6);
            } else if (action.contains(ACTION_START_RANGING)) {
                // No message is posted here; the remembered beacon of each rule's first trigger
                // region is cleared on the calling thread.
                clearRangingTargets();
            }
            return START_STICKY;
        }
    }

    private int getBleState() {
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return initBluetooth() ? BLE_STATE_ACTIVE : BLE_STATE_DEACTIVATED;
        } else {
            return BLE_STATE_UNAVAILABLE;
        }
    }

    private int getNfcState() {
        PackageManager pm = getPackageManager();
        // Returns 0 without NFC hardware or below API 10, 1 when the adapter is off and 2 when it
        // is on, the same scale as the app-start location state.
        if (pm.hasSystemFeature(PackageManager.FEATURE_NFC) && Build.VERSION.SDK_INT >= 10) {
            NfcAdapter adapter = ((NfcManager) getSystemService(Context.NFC_SERVICE))
                    .getDefaultAdapter();
            return adapter.isEnabled() ? 2 : 1;
        } else {
            return 0;
        }
    }

    private void clearRangingTargets() {
        if (config != null) {
            ServiceRule[] services = config.getServices();
            for (ServiceRule rule : services) {
                if (rule.getTriggers().length == 0) {
                    continue;
                }
                // Like handleCampaign, this uses only the first trigger of each rule.
                TriggerRule trigger = rule.getTriggers()[0];
                Trigger region = trigger.getRegion();
                region.setBeacon(null);
            }
        }
    }

    /**
     * Sends region broadcasts first. When a config is loaded, it then reports sightings with
     * location and evaluates every rule whose ActiveTimeChecker window is open.
     */
    final void scanBeacons() {
        notifyRegionChanges(beacons);
        if (config != null) {
            notifyBeaconsWithLocation();

            ServiceRule[] services = config.getServices();
            for (ServiceRule rule : services) {
                if (ActiveTimeChecker.isActive(rule)) {
                    handleCampaign(rule);
                }
            }

            // Clearing the flag after the first full pass limits state-1 broadcasts in
            // handleCampaign to that pass.
            if (appStarted) {
                appStarted = false;
            }
        }
    }

    /**
     * Entry point for the host app: starts the service with the app-start action and the token,
     * which onStartCommand saves if it changed.
     */
    public static void init(Context context, String token) {
        Intent i = new Intent(context.getApplicationContext(), BeaconService.class);
        i.setAction(ACTION_APPSTART);
        i.putExtra(PREF_KEY_TOKEN, token);
        context.getApplicationContext().startService(i);
    }

    /**
     * Registering a listener also requests high-power mode, and unregisterReceiver requests
     * low-power mode, so listener registration and power mode change together.
     */
    public static void registerReceiver(Context context, ActionReceiver receiver) {
        IntentFilter filter = new IntentFilter("com.cyrevik.NOTIFICATION");
        filter.addAction("com.cyrevik.UPDATE");
        ActionBroadcaster.getInstance(context.getApplicationContext()).registerReceiver(receiver, filter);
        requestHighPowerMode(context.getApplicationContext());
    }

    public static void unregisterReceiver(Context context, ActionReceiver receiver) {
        ActionBroadcaster.getInstance(context.getApplicationContext()).unregisterReceiver(receiver);
        requestLowPowerMode(context.getApplicationContext());
    }

    public static void terminate(Context context) {
        Intent i = new Intent(context, BeaconService.class);
        i.setAction("com.cyrevik.androidsdk.TERMINATE");
        context.startService(i);
    }

    public static void update(Context context) {
        Intent i = new Intent(context.getApplicationContext(), BeaconService.class);
        i.setAction(ACTION_UPDATE);
        context.getApplicationContext().startService(i);
    }

    private static void requestLowPowerMode(Context context) {
        Intent i = new Intent(context, BeaconService.class);
        i.setAction(ACTION_LOW_POWER_MODE);
        context.startService(i);
    }

    private void setBootReceiverEnabled(boolean enabled) {
        ComponentName receiver = new ComponentName(this, BootReceiver.class);
        int state = enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED :
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        // DONT_KILL_APP keeps the running process alive while the component state changes.
        getPackageManager().setComponentEnabledSetting(receiver,
                state, PackageManager.DONT_KILL_APP);
    }

    private static void requestHighPowerMode(Context context) {
        Intent i = new Intent(context, BeaconService.class);
        i.setAction(ACTION_HIGH_POWER_MODE);
        context.startService(i);
    }

    private void setScanAlarm(boolean active) {
        AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, BootReceiver.class);
        intent.setAction(ACTION_SCAN);
        // The PendingIntent is built the same way for setting and cancelling, so cancel matches
        // the registered alarm. The first alarm fires immediately; inexact timing lets the system
        // batch the wakeups.
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        if (active) {
            // scan every five minutes
            manager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                    300000L, pi);
        } else {
            manager.cancel(pi);
        }
    }

    public void updateBeaconList(Beacon beacon) {
        String key = beacon.getKey();
        // The tracker receives the calibrated power shifted by 41, so a txPower of -59 is passed
        // as -18, and the zone it reports is set on the new sighting.
        beaconStore.updateBeacon(key, beacon.rssi, beacon.txPower + 41);
        beaconStore.getDistance(key);
        beacon.setRange(beaconStore.getZone(key));
        // An existing entry keeps its identity and takes the new sighting's fields through
        // updateFrom; otherwise the new Beacon becomes the entry for its key.
        Beacon oldBeacon = (Beacon) beacons.get(key);
        if (oldBeacon != null) {
            oldBeacon.updateFrom(beacon);
        } else {
            beacons.put(key, beacon);
        }
    }

    /**
     * Listens for screen-on and notification taps. The field also serves as the flag
     * updateReceiverState checks to know whether scanning is set up.
     */
    private void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(ACTION_VIEW);
        screenReceiver = new ScreenReceiver(this);
        registerReceiver(screenReceiver, filter);
    }

    /**
     * One timestamp is shared by the notification's tap intent and the report, so both name the
     * same event. target_url and text come from the action's data and are null when the config
     * omitted them.
     */
    private void recordAndDispatch(ServiceRule rule, ActionPayload action, Beacon beacon) {
        String timestamp = EventReporter.currentTimestamp();

        showNotification(rule.getId(), action.data.getString("target_url"),
                getAppLabel(), action.data.getString("text"), timestamp);

        if (tracker != null) {
            boolean screenOn = ((PowerManager) getSystemService(POWER_SERVICE)).isScreenOn();
            tracker.reportNotification(rule.getId(), beacon, screenOn, timestamp);
            tracker.runCapture(this, token);
        }
    }

    /**
     * The rule's shown time is saved before the actions are checked, so a trigger with no actions
     * still counts as shown. Returns whether a notification went out.
     */
    private boolean dispatchTrigger(ServiceRule rule, TriggerRule trigger, Beacon beacon) {
        boolean triggered = false;
        markCampaignShown(rule);

        ActionPayload[] actions = trigger.getActions();
        if (actions.length != 0) {
            recordAndDispatch(rule, actions[0], beacon);
            triggered = true;
        }
        return triggered;
    }

    /**
     * Sends _type 1 with the rule id plus every key of the first action's data to listeners
     * registered through registerReceiver.
     */
    private void sendCampaignNotification(ServiceRule rule, TriggerRule trigger) {
        ActionPayload[] actions = trigger.getActions();
        if (actions.length == 0) {
            return;
        }
        Intent i = new Intent("com.cyrevik.NOTIFICATION");
        i.putExtra("_type", 1);
        i.putExtra("campaignId", rule.getId());
        i.putExtras(actions[0].data);
        ActionBroadcaster.getInstance(this).sendBroadcast(i);
    }

    /**
     * Sends _type 2 carrying only the rule id, with no action data.
     */
    private void sendCampaignEvent(ServiceRule rule) {
        Intent i = new Intent("com.cyrevik.NOTIFICATION");
        i.putExtra("_type", 2);
        i.putExtra("campaignId", rule.getId());
        ActionBroadcaster.getInstance(this).sendBroadcast(i);
    }

    /**
     * Evaluates only the first trigger. Its region picks a beacon from the map, and the state code
     * returned by updateBeacon decides the outcome.
     */
    private void handleCampaign(ServiceRule rule) {
        if (rule.getTriggers().length != 0) {
            TriggerRule trigger = rule.getTriggers()[0];
            Trigger region = trigger.getRegion();
            Beacon beacon = BeaconSelector.selectBeacon(region, beacons);

            boolean showNotification = true;
            // State 2 always sends the in-app broadcast and also posts a system notification when
            // rule.isExpired() is true. State 3 sends only the event broadcast, state 1 broadcasts
            // only on the pass after app start, and other codes send nothing.
            switch (region.updateBeacon(beacon)) {
                case 2:
                    if (rule.isExpired()) {
                        dispatchTrigger(rule, trigger, beacon);
                    }
                    break;
                case 3:
                    sendCampaignEvent(rule);
                    showNotification = false;
                    break;
                case 1:
                    // only reported right after the app was started
                    if (!appStarted) {
                        showNotification = false;
                    }
                    break;
                default:
                    showNotification = false;
                    break;
            }
            if (showNotification) {
                sendCampaignNotification(rule, trigger);
            }
        }
    }

    @TargetApi(16)
    private void showNotification(String id, String target, String title, String text,
                                  String timestamp) {
        Notification.Builder builder = new Notification.Builder(this)
                .setContentTitle(title)
                .setSmallIcon(getAppIcon())
                .setDefaults(Notification.DEFAULT_VIBRATE
                        | Notification.DEFAULT_SOUND)
                .setContentText(text)
                .setAutoCancel(true);

        // Every notification uses id 0, so a new one replaces the previous one. BigTextStyle shows
        // the full text when the notification is expanded.
        Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
        bigTextStyle.bigText(text);
        builder.setStyle(bigTextStyle);

        // A tap fires a broadcast carrying url, id and trigger time instead of starting an
        // activity. Request code 0 with FLAG_CANCEL_CURRENT replaces the previous tap intent.
        Intent intent = new Intent(ACTION_VIEW);
        intent.putExtra("url", target);
        intent.putExtra("id", id);
        intent.putExtra("trigger_time", timestamp);
        builder.setContentIntent(
                PendingIntent.getBroadcast(getApplicationContext(), 0,
                        intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        NotificationManager mNotificationManager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.notify(0, builder.build());
    }

    /**
     * The config text is keyed by the token, so each token keeps its own cached config. commit
     * writes synchronously before refreshConfig passes the same text to loadConfig.
     */
    private void saveConfig(String config) {
        SharedPreferences prefs = getSharedPreferences(PREF_BEACONSERVICE_DATA, Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = prefs.edit();
        lastUpdateTime = System.currentTimeMillis();
        editor.putLong(PREF_KEY_LAST_UPDATE, lastUpdateTime);
        editor.putString(token, config);
        editor.commit();
    }

    /**
     * After a failed download only the attempt time is stored, and the cached config stays in use.
     */
    private void saveLastUpdate() {
        SharedPreferences prefs = getSharedPreferences(PREF_BEACONSERVICE_DATA, Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = prefs.edit();
        lastUpdateTime = System.currentTimeMillis();
        editor.putLong(PREF_KEY_LAST_UPDATE, lastUpdateTime);
        editor.commit();
    }

    /**
     * lastUpdateTime is reset only in memory; the stored date stays until the next save.
     */
    private void saveToken(String token2) {
        token = token2;
        lastUpdateTime = 0L;
        SharedPreferences prefs = getSharedPreferences(PREF_BEACONSERVICE_DATA, Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREF_KEY_TOKEN, token2);
        editor.commit();
    }

    /**
     * Text that Config.parse rejects (null) leaves the current config in place. Otherwise each
     * rule's expiry is seeded from its saved last-shown time, or 0 if it was never shown, before
     * the new config replaces the field.
     */
    private void loadConfig(String configText) {
        Config config2 = Config.parse(configText);
        if (config2 != null) {
            SharedPreferences prefs = getSharedPreferences(PREF_BEACONSERVICE_DATA, Context.MODE_PRIVATE);
            ServiceRule[] services = config2.getServices();
            int i = 0;
            for (int len = services.length; i < len; i++) {
                ServiceRule rule = services[i];
                rule.updateExpiry(prefs.getLong(rule.getId(), 0));
            }
            config = config2;
        }
    }

    /**
     * Reads the token, then the config stored under it. With no token or no cached text, config
     * stays null and onCreate skips the receiver and the alarm.
     */
    private void restoreState() {
        SharedPreferences prefs = getSharedPreferences(PREF_BEACONSERVICE_DATA, Context.MODE_PRIVATE);
        token = prefs.getString(PREF_KEY_TOKEN, null);
        if (token != null) {
            String conf = prefs.getString(token, null);
            if (conf != null) {
                loadConfig(conf);
            }
        }
        lastUpdateTime = prefs.getLong(PREF_KEY_LAST_UPDATE, 0);
    }

    /**
     * Updates the in-memory rule and saves the same time under the rule id, so that loadConfig
     * restores it after a restart.
     */
    private void markCampaignShown(ServiceRule rule) {
        long now = System.currentTimeMillis();
        rule.updateExpiry(now);

        SharedPreferences prefs = getSharedPreferences(PREF_BEACONSERVICE_DATA, Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(rule.getId(), now);
        editor.commit();
    }

    private Location getLastLocation() {
        return locationManager == null ? null : locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
    }

    /**
     * Reports each beacon seen after lastLocationTime with the passive provider's last fix. That
     * fix is null without a location manager or a prior fix, and reading it starts no new location
     * request.
     */
    private void notifyBeaconsWithLocation() {
        if (tracker != null) {
            Location location = getLastLocation();
            Iterator iterator = beacons.values().iterator();
            while (iterator.hasNext()) {
                Beacon beacon = (Beacon) iterator.next();
                if (beacon.getLastSeen() > lastLocationTime) {
                    tracker.reportScan(beacon, location);
                }
            }
        }
    }

    /**
     * Checks only beacons whose UUID is a key in the config's region map. A visibility change goes
     * out as a local broadcast carrying uuid, major and minor.
     */
    private void notifyRegionChanges(HashMap beacons2) {
        Iterator iterator = beacons2.values().iterator();
        while (iterator.hasNext()) {
            Beacon beacon = (Beacon) iterator.next();
            if (config.getBeaconRegions().containsKey(beacon.getUuid())) {
                // 2: beacon left the region, 1: beacon entered the region
                int state = beacon.updateVisibility();
                if (state == 2) {
                    Intent intent = new Intent("BeaconServiceRegionExit");
                    intent.putExtra("uuid", beacon.getUuid());
                    intent.putExtra("major", beacon.getMajor());
                    intent.putExtra("minor", beacon.getMinor());
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                } else if (state == 1) {
                    Intent intent2 = new Intent("BeaconServiceRegionEnter");
                    intent2.putExtra("uuid", beacon.getUuid());
                    intent2.putExtra("major", beacon.getMajor());
                    intent2.putExtra("minor", beacon.getMinor());
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent2);
                }
            }
        }
    }

    private boolean hasLocationPermission() {
        return checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Downloads the config for the current token. Success saves the text and then parses it,
     * failure only records the attempt time, and listeners get com.cyrevik.UPDATE in both cases.
     */
    final void refreshConfig() {
        tracker.runCapture(this, token);
        String url = "https://api.proximity-cloud.example/v2/configs/" + token;
        String response = HttpHelper.download(this, url);
        if (response != null) {
            saveConfig(response);
            loadConfig(response);
        } else {
            saveLastUpdate();
        }
        Intent i = new Intent("com.cyrevik.UPDATE");
        ActionBroadcaster.getInstance(this).sendBroadcast(i);
    }

    /**
     * Brings the screen receiver and the alarm in line with whether a config is loaded, using
     * screenReceiver as the flag, and returns whether a config exists.
     */
    final boolean updateReceiverState() {
        if (config != null) {
            if (screenReceiver == null) {
                registerScreenReceiver();
                setScanAlarm(true);
            }
            return true;
        } else {
            if (screenReceiver != null) {
                unregisterReceiver(screenReceiver);
                screenReceiver = null;
                setScanAlarm(false);
            }
            return false;
        }
    }

    private String getAppLabel() {
        PackageManager pm = getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(getApplicationContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException nnfe) {
            ai = null;
        }
        // Falls back to "???" when the package lookup fails.
        return (String) (ai != null ? pm.getApplicationLabel(ai) : "???");
    }

    /**
     * An empty or null target opens the app's launcher activity. A target starting with "http"
     * opens in WebActivity in a new task, which a start from a service needs, and any other URI
     * goes to ACTION_VIEW for whichever app handles its scheme.
     */
    final Intent buildLaunchIntent(String target) {
        Intent launchIntent;
        if (TextUtils.isEmpty(target)) {
            launchIntent = getPackageManager().getLaunchIntentForPackage(
                    getApplicationContext().getPackageName());
        } else {
            if (!target.startsWith("http")) {
                launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
            } else {
                launchIntent = new Intent(getApplicationContext(), WebActivity.class);
                launchIntent.putExtra("url", target);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
        return launchIntent;
    }

    /**
     * Uses the host app's icon, or this library's own status icon if the package lookup fails.
     */
    private int getAppIcon() {
        PackageManager pm = getPackageManager();
        int appIcon;
        try {
            appIcon = pm.getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA).icon;
        } catch (PackageManager.NameNotFoundException e) {
            appIcon = R.drawable.ic_stat_message;
        }
        return appIcon;
    }

    /**
     * Returns false when the manager or the adapter is unavailable, which getBleState reports as
     * deactivated. On success a new scan callback is created on each call.
     */
    private boolean initBluetooth() {
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                Log.e("BeaconService", "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            Log.e("BeaconService", "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        scanCallback = new BeaconScanCallback(this);
        return true;
    }
}
