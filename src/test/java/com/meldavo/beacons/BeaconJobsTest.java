/*
 * Robolectric tests of beacon handling. openEvent edits the app configuration JSON to turn beacons
 * on with a chosen SDK, marks the device as having Bluetooth LE, and opens the event by building
 * MainActivity from the intent the list started. runService hands each intent started for
 * BeaconService to one ServiceController. awaitScanning waits until LE scan callbacks appear or
 * vanish and keeps one in scanCallback, and sight feeds a built advertisement record into that
 * callback. The other SDK path is driven by calling the bootstrapper's beaconSighted directly, and
 * uploads reach an HTTPS content server on port 443 whose captures are searched.
 */
package com.meldavo.beacons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.CompoundButton;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.cyrevik.androidsdk.BeaconService;
import com.cyrevik.androidsdk.WebActivity;
import com.dalronor.sdk.action.UriMessageAction;
import com.dalronor.sdk.action.VisitWebsiteAction;
import com.dalronor.sdk.bootstrapper.DalronorApplicationBootstrapper;
import com.dalronor.sdk.model.BeaconId;
import com.dalronor.sdk.resolver.BeaconEvent;
import com.meldavo.App;
import com.meldavo.MultiEventsApplication;
import com.meldavo.R;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.main.EventsListActivity;
import com.meldavo.main.MainActivity;
import com.meldavo.menu.MenuShortcutItem;
import com.meldavo.nativenetworking.database.MessageQueries;

import contentserver.ContentServer;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class BeaconJobsTest {

    /**
     * The uuid written into every sighted record and every BeaconId; stored message ids join it
     * with major and minor, e.g. BeaconId(BEACONS, 12, 7) is stored as BEACONS + "_12_7".
     */
    private static final UUID BEACONS = UUID.fromString("f7826da6-4fa2-4e98-8024-bc5b71e0893e");
    /**
     * The text that the campaign of the sighted beacons must show, both in the banner and in the
     * notification.
     */
    private static final String CAMPAIGN_TEXT = "Welcome to hall A";

    private final ContentServer server = new ContentServer(new File("target/contentserver"));
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null while no service runs; runService creates it on the first start intent and clears it
     * again when the service stops itself.
     */
    private ServiceController<BeaconService> service;
    /**
     * Set only by awaitScanning(true), so sight can be called only after that.
     */
    private BluetoothAdapter.LeScanCallback scanCallback;

    @Before
    public void startServerAndProcess() throws Exception {
        // The HTTPS server whose captures the upload checks read.
        server.startHttps(443);
        // A new process: the beacon manager of an earlier test is gone.
        BeaconsManager.instance = null;
    }

    @After
    public void stopBeaconsAndServer() {
        // Runs after every test, also a failing one: scanning is stopped first, then the service
        // is destroyed and the server stopped.
        BeaconsManager.getInstance(app).stopBeaconsScanning(app);
        if (service != null) {
            service.destroy();
        }
        server.stop();
    }

    @Test
    public void aSightedCampaignBeaconIsNotifiedShownStoredUploadedAndOpensItsPage() throws Exception {
        Activity main = openEvent("cyrevik", false).get();
        // The service must handle its start intent before any scan callback exists to wait for.
        runService();
        awaitScanning(true);
        // A near beacon of the campaign and a far one: the near one is picked.
        sight(1, -60);
        sight(2, -90);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The banner shows for three seconds: it is looked at before waiting for the upload.
        await(() -> App.texts(main).contains(CAMPAIGN_TEXT));
        // await returns silently on timeout, so the assertion that follows it is what fails and
        // reports.
        assertTrue(App.texts(main).contains(CAMPAIGN_TEXT));
        await(() -> server.captures.toString().contains("\"n\":\"notification\""));
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(CAMPAIGN_TEXT, shadowOf(notification).getContentText());
        // The campaign's message is stored exactly once, under the id cmp-hall-a.
        assertEquals(1, MessageQueries.getInstance(app).getMessageCursor("cmp-hall-a").getCount());
        assertTrue(server.captures.toString().contains("\"n\":\"appstart\""));
        // matches needs the whole string, hence .* at both ends; [^}]* keeps minor 1 inside the
        // same entry as the notification event, so the near beacon is the one reported.
        assertTrue(server.captures.toString().matches(".*\"n\":\"notification\"[^}]*\"minor\":1.*"));

        // Sending the content intent opens the campaign page in the SDK's WebActivity.
        notification.contentIntent.send();
        App.settle(500);
        Activity page = App.next(main);
        assertTrue(page instanceof WebActivity);
        assertEquals("http://127.0.0.1:8471/web/venue.html", shadowOf((android.webkit.WebView) page.findViewById(
                com.cyrevik.androidsdk.R.id.webView)).getLastLoadedUrl());

        // The scan alarm starts the service again through BootReceiver after it ended.
        service.destroy();
        // Cleared so that runService builds a fresh service from the intent the alarm causes.
        service = null;
        awaitScanning(false);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Fires the first scheduled alarm, and then runService picks up the service start that the
        // alarm caused.
        shadowOf(alarms).fireAlarm(shadowOf(alarms).getScheduledAlarms().get(0));
        App.settle(100);
        runService();
        awaitScanning(true);
    }

    @Test
    public void aDalronorBeaconEventIsStoredAndShownAndItsNotificationClosesAndOpens() throws Exception {
        // The started flag that an earlier run left does not keep the SDK from starting.
        app.getSharedPreferences("eventPreferencesevent1", 0).edit().putBoolean("BEACONS_SERVICE_STARTED", true).commit();
        ActivityController<MainActivity> controller = openEvent("dalronor", false);
        MainActivity main = controller.get();
        // The scanning is stopped and started again; assertSame then shows the same bootstrapper
        // instance is kept rather than replaced.
        DalronorApplicationBootstrapper sdk = MultiEventsApplication.getInstance().getDalronorBootstrapper();
        BeaconsManager.getInstance(main).stopBeaconsScanning(main);
        BeaconsManager.getInstance(main).startScanning(main);
        assertSame(sdk, MultiEventsApplication.getInstance().getDalronorBootstrapper());

        // The sighting is handed straight to the bootstrapper, so no scan record is involved on
        // this path.
        sdk.beaconSighted(new BeaconEvent(new BeaconId(BEACONS, 12, 7),
                new UriMessageAction(UUID.randomUUID(), "Hall A", "Robots at hall A", "meglink://exhibitors/collection")));
        App.settle(500);
        assertTrue(App.texts(main).contains("Robots at hall A"));
        // Stored under the beacon's uuid, major 12 and minor 7 joined by underscores.
        assertEquals(1, MessageQueries.getInstance(app).getMessageCursor(BEACONS + "_12_7").getCount());
        // A website action shows its text as well.
        sdk.beaconSighted(new BeaconEvent(new BeaconId(BEACONS, 12, 9), new VisitWebsiteAction(UUID.randomUUID(),
                "Hall C", "Demo at hall C", Uri.parse("http://127.0.0.1:8471/web/venue.html"))));
        App.settle(500);
        assertTrue(App.texts(main).contains("Demo at hall C"));

        // In the background the event comes as a notification: dismiss closes it, tapping it opens the app.
        controller.pause().stop();
        // After pause and stop, the next sightings arrive as notifications instead of banners.
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first pass sends the notification's first action, the second its content intent;
        // each pass must leave no notification, so get(0) always reads the new one.
        for (int tap = 0; tap < 2; tap++) {
            sdk.beaconSighted(new BeaconEvent(new BeaconId(BEACONS, 12, 8),
                    new UriMessageAction(UUID.randomUUID(), "Hall B", "Talks at hall B", "meglink://sessions/collection")));
            App.settle(500);
            Notification notification = shadowOf(notifications).getAllNotifications().get(0);
            assertEquals("Talks at hall B", shadowOf(notification).getContentText());
            (tap == 0 ? notification.actions[0].actionIntent : notification.contentIntent).send();
            App.settle(500);
            assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        }
        // The content intent started EventsListActivity, which is built from that intent and shows
        // the message.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(EventsListActivity.class.getName(), opened.getComponent().getClassName());
        Activity list = Robolectric.buildActivity(EventsListActivity.class, opened).setup().get();
        App.settle(500);
        assertTrue(App.texts(list).contains("Talks at hall B"));
    }

    @Test
    public void theInfoScreenShowsAtTheStartAndTheSettingsSwitchStopsAndStartsScanning() throws Exception {
        Activity main = openEvent("cyrevik", true).get();
        // The info screen is started on top of the main screen because the configuration asked for
        // it.
        Activity info = App.next(main);
        assertTrue(info instanceof BeaconsStartScreenActivity);
        assertTrue(App.texts(info).contains("Beacons at the event"));
        info.findViewById(R.id.accept_activate_beacons).performClick();
        // Accepting finishes the info screen and records that it was displayed.
        assertTrue(info.isFinishing() && BeaconsManager.getInstance(app).isBeaconStartScreenDisplayed());
        App.back(info, main);
        runService();
        awaitScanning(true);

        // Compares the localization key with each menu item's title as it stands.
        tapMenuItem(main, "menu_section_general_ibeacons_settings");
        CompoundButton beaconsSwitch = main.findViewById(R.id.activateBeaconsButton);
        assertTrue(beaconsSwitch.isChecked());
        // Each switch click queues a service start, which runService hands over before scanning is
        // checked.
        beaconsSwitch.performClick();
        runService();
        awaitScanning(false);
        // Switching beacons off also turns the Bluetooth adapter off.
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        beaconsSwitch.performClick();
        runService();
        awaitScanning(true);
        // One receiver after switching off and on: the campaign shows one banner.
        sight(1, -60);
        await(() -> App.texts(main).contains(CAMPAIGN_TEXT));
        App.settle(500);
        // split with limit -1 keeps trailing empty pieces, so pieces minus one counts occurrences
        // even at the end: "a Welcome to hall A" splits into 2 pieces, one banner.
        assertEquals(App.texts(main), 1, App.texts(main).split(CAMPAIGN_TEXT, -1).length - 1);
    }

    /** Starts the app, turns beacons on in its configuration on a device with Bluetooth LE and opens the event. */
    private ActivityController<MainActivity> openEvent(String sdk, boolean infoScreen) throws Exception {
        Activity list = App.start();
        // The app configuration is read, edited and written back before the event is opened.
        File file = new File(EventsManager.getInstance().getAppConfigurationDirectory(), "android_app_config/config.json");
        JSONObject config = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        config.getJSONObject("config").put("beacons_enabled", true).put("beacons_service", sdk)
                .put("beacons_api_key", "cyr-0001").put("beacons_show_info_screen", infoScreen);
        Files.write(file.toPath(), config.toString().getBytes(StandardCharsets.UTF_8));
        // Reloaded so that the beacon settings are in effect before the event row is tapped.
        EventsManager.getInstance().loadDynamicAppConfiguration();
        // Without this feature the device is treated as lacking Bluetooth LE.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);

        App.tapRow(list, android.R.id.list, 0);
        // The events list is stopped, as Android does once the main screen covers it.
        new Instrumentation().callActivityOnStop(list);
        // setup drives the activity through creation up to resume, as a real launch would.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(list).getNextStartedActivity()).setup();
        App.settle(1000);
        return main;
    }

    /** Hands the beacon service each intent the app started it with, as Android does. */
    private void runService() {
        // Drains every queued service start; intents for other services are taken and dropped.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (BeaconService.class.getName().equals(intent.getComponent().getClassName())) {
                if (service == null) {
                    // Built once and reused for later intents while the service keeps running.
                    service = Robolectric.buildService(BeaconService.class, intent).create();
                }
                service.withIntent(intent).startCommand(0, 1);
                // A service that stopped itself during the command is destroyed and cleared, so
                // the next start builds a new one.
                if (shadowOf(service.get()).isStoppedBySelf()) {
                    service.destroy();
                    service = null;
                }
            }
        }
    }

    /** Waits until the service scans (keeping its scan callback) or has stopped scanning. */
    private void awaitScanning(boolean scanning) {
        // True once the callback set is non-empty while waiting for scanning, or empty while
        // waiting for it to stop.
        await(() -> shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty() != scanning);
        Set<BluetoothAdapter.LeScanCallback> callbacks = shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks();
        assertEquals(scanning, !callbacks.isEmpty());
        // Keeps the first callback of the set for sight.
        scanCallback = scanning ? callbacks.iterator().next() : null;
    }

    /** An iBeacon of the campaign's uuid and major 7 reaches the service's scan callback. */
    private void sight(int minor, int rssi) {
        // 9 leading bytes, then the 16 uuid bytes in ByteBuffer's big-endian order, major 7, the
        // minor and one final byte fill the 30 bytes exactly.
        byte[] record = new byte[30];
        ByteBuffer.wrap(record).put(new byte[] {2, 1, 6, 26, -1, 76, 0, 2, 21})
                .putLong(BEACONS.getMostSignificantBits()).putLong(BEACONS.getLeastSignificantBits())
                .putShort((short) 7).putShort((short) minor).put((byte) -59);
        // Every sighting comes from the same device address; only the minor and the signal
        // strength differ.
        scanCallback.onLeScan(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"), rssi, record);
    }

    private static void await(BooleanSupplier condition) {
        // At most 400 rounds of App.settle(50); the method returns without failing when the
        // condition never holds.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            App.settle(50);
        }
    }

    private static void tapMenuItem(Activity main, String title) {
        ExpandableListView menu = main.findViewById(R.id.menuList);
        ExpandableListAdapter items = menu.getExpandableListAdapter();
        for (int group = 0; group < items.getGroupCount(); group++) {
            for (int child = 0; child < items.getChildrenCount(group); child++) {
                if (title.equals(((MenuShortcutItem) items.getChild(group, child)).getTitle())) {
                    // performItemClick needs the flat position, so the packed group and child
                    // position is converted first.
                    int position = menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
                    menu.performItemClick(items.getChildView(group, child, false, null, menu), position, 0);
                    App.settle(1000);
                    return;
                }
            }
        }
        // Thrown when no child row of any group carries the title.
        throw new AssertionError("no menu item " + title);
    }
}
