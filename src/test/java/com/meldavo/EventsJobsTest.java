/*
 * Robolectric tests that start the app with App.start and play whole user jobs on its events:
 * listing and searching, downloading content and packages, updates, passwords, images and EULA,
 * permissions and login, and broadcast relaying. Most start the local ContentServer, which serves
 * files from target/contentserver on port 8471 and, for permissions and login, on 8472; App.settle
 * lets background work finish. restartProcess clears the in-memory singletons before each test,
 * and mid-test it stands for a process restart. The server stops after each test. Private helpers
 * record broadcasts, fake a finished login, and read the menu and the image shown over the screen.
 */
package com.meldavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.meldavo.database.DatabaseUtils;
import com.meldavo.dialogs.AuthenticationDialog;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.listview.SessionsViewFragment;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.menu.MenuShortcutItem;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.packagemanager.PackageManager;
import com.meldavo.permissions.PermissionsManager;

import contentserver.ContentServer;

import java.io.File;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs of the events issue, each from the program's start, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class EventsJobsTest {

    /**
     * A new server per test instance, not listening until a test starts the ports it needs.
     */
    private final ContentServer server = new ContentServer(new File("target/contentserver"));

    /** A new process: the managers that keep their state in memory start again. */
    @Before
    public void restartProcess() throws Exception {
        // Each manager must keep its singleton in a static field named exactly instance, or
        // getDeclaredField throws; nulling it drops the state kept in memory, as a new process
        // would.
        for (Class<?> manager : new Class<?>[] {PermissionsManager.class, NativeNetworkingManager.class}) {
            Field instance = manager.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /**
     * Runs after every test, including those that never start the server.
     */
    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void eventsListShowsUpcomingAndPastTabsSearchesAndRefreshesItsConfiguration() throws Exception {
        Activity list = App.start();
        // The trailing line break requires the title to end there, which rules out the title with
        // " (updated)" that the refresh below installs.
        assertTrue(App.texts(list).contains("Autumn Summit 2030\n"));
        assertFalse(App.texts(list).contains("Spring Fair 2020"));

        list.findViewById(R.id.rdbPastEvents).performClick();
        App.settle(100);
        assertTrue(App.texts(list).contains("Spring Fair 2020"));
        assertFalse(App.texts(list).contains("Demo Expo 2030"));
        list.findViewById(R.id.rdBtnUpcomingEvents).performClick();
        App.settle(100);

        // The search view is the action view of the search item in the options menu.
        SearchView search = (SearchView) shadowOf(list).getOptionsMenu().findItem(R.id.search).getActionView();
        // The query keeps one upcoming event and drops the other.
        search.setQuery("hamburg", false);
        App.settle(100);
        assertTrue(App.texts(list).contains("Autumn Summit 2030"));
        assertFalse(App.texts(list).contains("Demo Expo 2030"));
        // Clearing the query restores the full list for the refresh checks.
        search.setQuery("", false);

        // Without the server the refresh asked for fails; with it a swipe installs its configuration.
        shadowOf(list).clickMenuItem(R.id.refresh);
        // Two seconds lets the failed request end and its toast show.
        App.settle(2000);
        assertEquals(LocalizationManager.getString("app_update_error"), ShadowToast.getTextOfLatestToast());
        // From here the server answers, and the pull gesture of swipeDown starts a refresh that
        // installs the changed configuration.
        server.start(8471);
        swipeDown(list.findViewById(R.id.swipe_container));
        App.settle(3000);
        assertTrue(App.texts(list).contains("Autumn Summit 2030 (updated)"));
    }

    @Test
    public void anEventListedWithoutContentIsDownloadedWithItsProgressAndOpens() throws Exception {
        server.start(8471);
        Activity list = App.start();
        final ListView listView = list.findViewById(android.R.id.list);
        final Event event2 = EventsManager.getInstance().getEventWithIdentifier("event2");
        final List<String> progressShown = new ArrayList<String>();
        final CountDownLatch downloadShown = new CountDownLatch(1);
        // The server holds the package response until a progress row has been seen, or at most 5
        // s, so the download cannot end before its progress shows; a timeout just lets it go on.
        server.duringPackage = () -> {
            try {
                downloadShown.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        };
        // Each progress broadcast posts a check to the main looper that reads the row tagged with
        // the event. Only while the percentage view is shown does it record status and text and
        // release the server.
        list.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        TextView percentage = listView.findViewWithTag(event2).findViewById(R.id.progressPercentange);
                        if (percentage.isShown()) {
                            progressShown.add(event2.getContentStatus() + " " + percentage.getText());
                            downloadShown.countDown();
                        }
                    }
                });
            }
        }, new IntentFilter("BROADCAST_DOWNLOAD_EVENT_CONTENT_PROGRESS_INFO"));
        // Before downloading, the row of the event without content shows a Download label.
        assertTrue(App.texts(list).contains("Download"));

        // Row 1 of the upcoming list is event2; tapping it while it has no content starts the
        // download.
        App.tapRow(list, android.R.id.list, 1);
        App.settle(3000);
        // The first record must read Downloading, a number and %, joining the status and the view
        // text.
        assertTrue(progressShown.toString(), progressShown.size() > 0 && progressShown.get(0).matches("Downloading \\d+ %"));
        assertEquals(Event.EventContentStatus.ContentOnDevice, event2.getContentStatus());
        assertFalse(App.texts(list).contains("Download"));

        // With content on the device, the same tap opens the event's main screen.
        App.tapRow(list, android.R.id.list, 1);
        Activity main = App.next(list);
        assertEquals("Autumn Summit 2030", main.getTitle().toString());
    }

    @Test
    public void theHomeScreenUpdateInstallsTheChangedPackagesOfTheEvent() throws Exception {
        server.start(8471);
        Activity main = App.next(openEvent1(App.start()));

        // The update item fetches the event's changed packages and installs them.
        shadowOf(main).clickMenuItem(R.id.updateOnWifiButton);
        App.settle(3000);
        assertEquals("Demo Expo 2030 (updated)", CurrentEventConfigurationProvider.getEventDisplayName());
        FragmentLauncher.handleMeglink((FragmentActivity) main, "", "meglink://exhibitors/collection", 0, null);
        App.settle(1000);
        assertTrue(App.texts(main).contains("Acme Corporation"));
        // After installing, no downloaded package is left waiting.
        assertFalse(DatabaseUtils.downloadedDataPackageIsWaitingToBeInstalled());
    }

    @Test
    public void anUpdateWithAFailedPackageEndsInAnErrorEvenWhenTheLastOneSucceeds() throws Exception {
        server.start(8471);
        Activity main = App.next(openEvent1(App.start()));
        // The data package, the first of the two, cannot be saved where it is downloaded to.
        new File(PackageManager.getInstance().createSubpackageUpdateDirectory("event1", "android_data"), "android_data.tar").mkdirs();
        // Registered before the click so no broadcast of the update is missed.
        List<Intent> finished = record("BROADCAST_EVENT_UPDATE_FINISHED");
        List<Intent> failed = record("BROADCAST_EVENT_UPDATE_ERROR");
        shadowOf(main).clickMenuItem(R.id.updateOnWifiButton);
        App.settle(3000);
        // The failed first package turns the whole update into one error broadcast and no finished
        // one, although the later package succeeds.
        assertEquals(0, finished.size());
        assertEquals(1, failed.size());
    }

    @Test
    public void permissionsWhoseAnswerCannotBeReadAreAskedForInFullAgain() throws Exception {
        server.start(8471).start(8472);
        // The permissions answer the server gives; it is cut down to JSON that cannot be parsed.
        File permissions = new File("target/contentserver/networks/net-0001/mypermissions.json");
        byte[] stored = Files.readAllBytes(permissions.toPath());
        Files.write(permissions.toPath(), "{\"permissions\":".getBytes());
        try {
            logInAndRefresh(App.start());
        } finally {
            Files.write(permissions.toPath(), stored);
        }
        // No ETag is kept from the unreadable answer, so the next request asks for the permissions
        // in full.
        assertNull(PermissionsManager.getInstance(RuntimeEnvironment.getApplication()).getPermissionsEtag());
    }

    @Test
    public void permissionsFromTheServerHideContentAndMenuItemsAndALinkToAnotherEventSwitchesToIt() throws Exception {
        server.start(8471).start(8472);
        Activity list = App.start();
        // Downloading event2 first lets the link below switch to it.
        App.tapRow(list, android.R.id.list, 1);
        App.settle(3000);
        logInAndRefresh(list);
        Activity main = App.next(openEvent1(list));
        pause(list);
        // Server permissions keep the exhibitors item and hide the brands item.
        assertTrue(menuItems(main).contains("mi-exhibitors"));
        assertFalse(menuItems(main).contains("mi-brands"));
        FragmentLauncher.handleMeglink((FragmentActivity) main, "", "meglink://exhibitors/collection", 0, null);
        App.settle(1000);
        // The exhibitors list is filtered as well: one exhibitor stays, another is hidden.
        assertTrue(App.texts(main).contains("Acme Corp"));
        assertFalse(App.texts(main).contains("Delta Foods"));

        FragmentLauncher.handleMeglink((FragmentActivity) main, "", "meglink://events/event2/home_screen/collection", 0, null);
        App.settle(1000);
        // A link into another event asks before switching.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Open the event event2?", shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.settle(500);
        // Confirming finishes the current event's screen and starts the events list with the link.
        assertTrue(main.isFinishing());
        // The events list, single top, is on top again and gets the link.
        new Instrumentation().callActivityOnNewIntent(list, shadowOf(main).getNextStartedActivity());
        // The list, given the link, opens event2, which becomes the current event.
        Activity event2 = App.next(list);
        assertEquals("event2", EventsManager.getInstance().getCurrentEvent().getIdentifier());
        assertTrue(App.texts(event2).contains("Autumn Summit 2030"));
    }

    @Test
    public void theEventPasswordIsAskedWhenTheEventOpensUntilItIsGiven() throws Exception {
        Activity list = App.start();
        // event1's passwords package, written straight into its storage, turns on an event
        // password and leaves documents unprotected.
        FileUtils.writeStringToFile(new File(MultiEventsApplication.getInstance().getExternalEventContentStoragePath(), "event1/android_passwords/config.json"),
                "{\"version\": 1, \"config\": {\"event_password_enabled\": true, \"event_password_value\": \"Expo\", \"documents_password_enabled\": false}}", "UTF-8");
        Activity main = App.next(openEvent1(list));
        AuthenticationDialog dialog = (AuthenticationDialog) ShadowDialog.getLatestDialog();
        // Cancelling the password finishes the event screen.
        dialog.findViewById(R.id.btnAuthenticationDialogCancel).performClick();
        assertTrue(main.isFinishing());

        main = App.next(openEvent1(list));
        dialog = (AuthenticationDialog) ShadowDialog.getLatestDialog();
        // One letter wrong: an error alert shows and the dialog stays open.
        dialog.setPassword("Expp");
        dialog.findViewById(R.id.btnAuthenticationDialogVerify).performClick();
        assertEquals("The password is not correct.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(dialog.isShowing());
        // The stored value differs only in case and is accepted, so the check ignores case.
        dialog.setPassword("expo");
        dialog.findViewById(R.id.btnAuthenticationDialogVerify).performClick();
        assertFalse(dialog.isShowing());

        // Once given, the password is not asked again; opening event1 shows no new dialog.
        int shown = ShadowDialog.getShownDialogs().size();
        App.next(openEvent1(list));
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void theDownloadedEventShowsItsLoadingAndSplashImagesForTheirDurationsAndItsEulaUntilAccepted() throws Exception {
        server.start(8471);
        Activity list = App.start();
        App.tapRow(list, android.R.id.list, 1);
        // Downloads event2, whose content has the loading and splash images and the EULA.
        App.settle(3000);

        // 3 s after it opens the loading image (4 s) shows, then the splash image (5 s), over the EULA.
        App.tapRow(list, android.R.id.list, 1);
        Activity main = App.next(list);
        // The two images are told apart by bitmap width: 160 for the loading image, 240 for the
        // splash image.
        assertEquals(160, imageOverScreen().getWidth());
        App.settle(1500);
        assertEquals(240, imageOverScreen().getWidth());
        App.settle(4000);
        assertEquals(240, imageOverScreen().getWidth());
        App.settle(1000);
        // When the images end, the EULA alert shows with a web view loading event2's eula.html.
        assertNull(imageOverScreen());
        AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
        WebView eulaView = (WebView) ((ViewGroup) eula.findViewById(android.R.id.custom)).getChildAt(0);
        assertTrue(shadowOf(eulaView).getLastLoadedUrl().endsWith("event2/android_eula_screen/eula.html"));
        // Declining the EULA finishes the event screen.
        eula.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        App.settle(100);
        assertTrue(main.isFinishing());

        // Opened again: the splash image alone, whose tap opens its link; the EULA is accepted.
        App.tapRow(list, android.R.id.list, 1);
        main = App.next(list);
        assertEquals(240, imageOverScreen().getWidth());
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0).performClick();
        App.settle(1000);
        assertNull(imageOverScreen());
        assertTrue(App.screen((FragmentActivity) main) instanceof SessionsViewFragment);
        eula = ShadowAlertDialog.getLatestAlertDialog();
        eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.settle(100);
        assertFalse(main.isFinishing());

        App.tapRow(list, android.R.id.list, 1);
        App.next(list);
        // The latest alert is still the accepted one, so no newer EULA alert was shown on the
        // third opening.
        assertEquals(eula, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void storedPermissionsAndTheirEtagServeTheEventsAfterARestartWithAppLevelLogin() throws Exception {
        server.start(8471).start(8472);
        logInAndRefresh(App.start());
        File config = new File(EventsManager.getInstance().getAppConfigurationDirectory(), "android_app_config/config.json");
        // Turns on app-level login by plain text replacement, which only works while the stored
        // file has exactly this spacing.
        FileUtils.writeStringToFile(config, FileUtils.readFileToString(config, "UTF-8").replace("\"app_level_login\": false", "\"app_level_login\": true"), "UTF-8");

        // Only the stored permissions and their ETag survive to decide the list after this
        // restart.
        restartProcess();
        // Recorded before start so a broadcast sent while starting is caught.
        List<Intent> permissionUpdates = record("BROADCAST_UPDATE_PERMISSIONS_FINISHED");
        Activity list = App.start();
        assertTrue(App.texts(list).contains("Demo Expo 2030"));
        assertTrue(App.texts(list).contains("Autumn Summit 2030"));
        // The past event is not among the permitted ones.
        assertFalse(App.texts(list).contains("Past events"));
        // The server, asked with the stored ETag, had nothing new.
        assertEquals(0, permissionUpdates.size());
    }

    @Test
    public void aLoginAskedByTheAppShowsItsTextsNotItsKeysAndThenOnlyTheEventsThatItsAnswerPermits() throws Exception {
        server.start(8471).start(8472);
        App.start();
        File config = new File(EventsManager.getInstance().getAppConfigurationDirectory(), "android_app_config/config.json");
        FileUtils.writeStringToFile(config, FileUtils.readFileToString(config, "UTF-8").replace("\"app_level_login\": false", "\"app_level_login\": true"), "UTF-8");

        restartProcess();
        FragmentActivity list = (FragmentActivity) App.start();
        String texts = App.texts(list);
        // The login screen shows localized texts; any text with label_ would be an untranslated
        // key.
        assertTrue(texts.contains("Enter your access code\nSubmit access code\n"));
        assertFalse(texts.contains("label_"));
        // The click and login helpers of NetworkingJobsTest fill in and send the login form.
        NetworkingJobsTest.click(list, R.id.btn_login_here);
        NetworkingJobsTest.login(list, "lena.vogt@example.com", "lena2030");
        assertTrue(App.texts(list).contains("Demo Expo 2030"));
        // The past event is not among the permitted ones.
        assertFalse(App.texts(list).contains("Past events"));
    }

    @Test
    public void aWhitelistReceivedInTheEventLeavesOnlyItsEntitiesAndMenuItemsOnTheOpenScreens() throws Exception {
        server.start(8471);
        Activity main = App.next(openEvent1(App.start()));
        FragmentLauncher.handleMeglink((FragmentActivity) main, "", "meglink://exhibitors/collection", 0, null);
        App.settle(1000);
        assertTrue(App.texts(main).contains("Acme Corp"));

        // A login whose answer carries permissions.
        logIn();
        // Permissions for the event whitelist one booth entity, one menu section and one menu
        // item.
        PermissionsManager.getInstance(main).parsePermissions(new JSONObject("{\"ev1-0001\": {"
                + "\"entities\": {\"booth\": {\"type\": \"whitelist\", \"ids\": [\"booth-4\"]}},"
                + "\"menu\": {\"sections\": {\"type\": \"whitelist\", \"ids\": [\"sec-event\"]}, \"items\": {\"type\": \"whitelist\", \"ids\": [\"mi-exhibitors\"]}}}}"));
        App.settle(1000);
        // The open exhibitors screen updates in place, without being reopened.
        assertTrue(App.texts(main).contains("Delta Foods"));
        assertFalse(App.texts(main).contains("Acme Corp"));
        // all_events_uuid stays although the whitelist does not name it.
        assertEquals(Arrays.asList("all_events_uuid", "mi-exhibitors"), menuItems(main));
    }

    @Test
    public void broadcastsAreRelayedOnceReachOnlyTheScreenOnTopAndNameTheEventThatFailed() throws Exception {
        server.start(8471);
        Activity list = App.start();
        // Recorded before the tap so the failure broadcast is caught.
        List<Intent> failures = record("BROADCAST_DOWNLOAD_EVENT_CONTENT_FAILED");
        list.findViewById(R.id.rdbPastEvents).performClick();
        App.settle(100);
        // Row 0 of the past tab is event0, whose download fails; the failure broadcast names it.
        App.tapRow(list, android.R.id.list, 0);
        App.settle(1000);
        assertEquals("event0", failures.get(0).getStringExtra("BROADCAST_PARAM_EVENT_IDENTIFIER"));

        list.findViewById(R.id.rdBtnUpcomingEvents).performClick();
        App.settle(100);
        Activity main = App.next(openEvent1(list));
        pause(list);
        List<Intent> relayed = record("BROADCAST_EXTRACT_PREBUNDLED_EVENTS_FINISHED");
        // One bundle-finished broadcast, with two screens alive, must be relayed as exactly one
        // prebundled-finished broadcast.
        main.sendBroadcast(new Intent("BROADCAST_EXTRACT_BUNDLE_FINISHED"));
        App.settle(100);
        assertEquals(1, relayed.size());

        int dialogs = ShadowDialog.getShownDialogs().size();
        // Only the screen on top handles the link, so exactly one more dialog shows.
        FragmentLauncher.handleMeglink((FragmentActivity) main, "", "meglink://events/event2/home_screen/collection", 0, null);
        App.settle(1000);
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aDownloadedDataPackageWithoutContentIsRolledBack() throws Exception {
        Activity main = App.next(openEvent1(App.start()));
        // A fake downloaded data package of version 2 whose listed database file holds no content.
        File update = new File(PackageManager.getInstance().getSubpackageUpdateDirectory("event1", "android_data"), "android_data");
        FileUtils.writeStringToFile(new File(update, "config.json"), "{\"version\": 2, \"config\": {}, \"files\": [\"database.sqlite\"]}", "UTF-8");
        // Opening and closing creates an SQLite file with no tables of its own.
        SQLiteDatabase.openOrCreateDatabase(new File(update, "database.sqlite"), null).close();
        // Announcing the package as ready starts its install.
        EventsManager.getInstance().sendEventPackageUpdateReadyToInstallBroadcast("event1", "android_data");
        App.settle(1000);
        // The install is rolled back: the event stays at version 1 and nothing waits to be
        // installed.
        assertEquals("1", Event.getVersion(main));
        assertFalse(DatabaseUtils.downloadedDataPackageIsWaitingToBeInstalled());
    }

    /** The uuids of the items in the event's menu. */
    private static List<String> menuItems(Activity main) {
        // Walks every group and child of the menu's expandable adapter; each child must be a
        // MenuShortcutItem.
        ExpandableListAdapter menu = ((ExpandableListView) main.findViewById(R.id.menuList)).getExpandableListAdapter();
        List<String> uuids = new ArrayList<String>();
        for (int group = 0; group < menu.getGroupCount(); group++) {
            for (int child = 0; child < menu.getChildrenCount(group); child++) {
                uuids.add(((MenuShortcutItem) menu.getChild(group, child)).getUuid());
            }
        }
        return uuids;
    }

    /** The image that shows over the screen, null when none shows. */
    private static Bitmap imageOverScreen() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        // Takes the first child of the latest dialog's content; a bitmap comes back only while
        // that dialog shows and the child is an ImageView.
        return dialog.isShowing() && view instanceof ImageView ? ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap() : null;
    }

    /**
     * Registers a receiver on the application for one action and returns the live list it fills;
     * it is never unregistered, so it collects until the test ends.
     */
    private static List<Intent> record(String action) {
        final List<Intent> intents = new ArrayList<Intent>();
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                intents.add(intent);
            }
        }, new IntentFilter(action));
        return intents;
    }

    /** The attendee logs in, then refreshes the events list, which fetches the permissions. */
    private static void logInAndRefresh(Activity list) {
        logIn();
        shadowOf(list).clickMenuItem(R.id.refresh);
        App.settle(1000);
    }

    /** What a networking login leaves: the attendee is signed up and logged in with a session. */
    private static void logIn() {
        // commit writes synchronously, so the login state is in place before the next step reads
        // it.
        ApplicationManager.getAppSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("SHARED_PREFERENCE_AUTHENTICATION_SUCCESSFULL", true).putBoolean("SHARED_PREFERENCE_SIGNUP_SUCCESSFULL", true)
                .putBoolean("SHARED_PREFERENCE_LOGIN_SUCCESSFULL", true).putString("SHARED_PREFERENCE_KEY_SESSION_TOKEN", "session-1")
                .putString("SHARED_PREF_LOGGED_ATTENDEE", "{\"uuid\": \"att-1\", \"first_name\": \"Lena\", \"last_name\": \"Vogt\"}").commit();
    }

    /** As Android pauses an activity that another one covers. */
    private static void pause(Activity activity) {
        new Instrumentation().callActivityOnPause(activity);
    }

    /**
     * Row 0 of the upcoming list is event1. Returns the list so App.next can take the activity the
     * tap started from it.
     */
    private static Activity openEvent1(Activity list) {
        App.tapRow(list, android.R.id.list, 0);
        return list;
    }

    private static void swipeDown(View view) {
        long t = SystemClock.uptimeMillis();
        // A pull from y 10 to 400 at x 50: a down, two moves and an up, all stamped with the same
        // time, each recycled after dispatch.
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            MotionEvent event = MotionEvent.obtain(t, t, step[0], 50, step[1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }
}
