/*
 * Robolectric tests that open the bundled event with App.openEvent and then reach each content
 * screen the way a link would, by passing meglink or http strings to
 * FragmentLauncher.handleMeglink through the launch helper and reading back the fragment on top. A
 * ContentServer on port 8471 is started before each test and stopped after it, and it serves the
 * feeds, pages and documents whose URLs the assertions compare against. Pushes and session
 * reminders are simulated by building their intents and calling the receivers' onReceive directly.
 * tapText finds on-screen banners by their exact text. Results are read from views, from the
 * shadows of started activities, notifications and dialogs, from the content provider and from
 * shared preferences.
 */
package com.meldavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.fragments.WebviewFragment;
import com.meldavo.main.EventsListActivity;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.message.MessageDetailViewFragment;
import com.meldavo.receiver.PushNotificationReceiver;
import com.meldavo.receiver.SessionNotificationReceiver;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.VideoView;
import com.meldavo.detailview.DetailImageViewFragment;
import com.meldavo.detailview.DetailViewWithSectionsFragment;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.favorites.FavoritesManager;
import com.meldavo.fragments.MoreTabSpinnerFragment;
import com.meldavo.fragments.SettingsFragment;
import com.meldavo.fragments.WelcomeVideoFragment;
import com.meldavo.packagemanager.PackageManager;
import com.meldavo.utils.DeviceUuidFactory;
import org.apache.commons.io.FileUtils;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.json.JSONObject;

import contentserver.ContentServer;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The jobs of issue 14 as a user reaches them from the start of the program. */
@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest {

    /**
     * JUnit builds a new test object for each test, so each test gets its own server over the
     * files under target/contentserver.
     */
    private final ContentServer server = new ContentServer(new File("target/contentserver"));

    @Before
    public void startServer() throws Exception {
        server.start(8471);
    }

    @After
    public void stopServer() {
        // Runs after every test, also a failing one, so the port is released before the next test
        // starts a server on it.
        server.stop();
    }

    @Test
    public void newsFeedIsStoredListedWithItsUnreadCountAndItsItemsOpen() {
        FragmentActivity main = App.openEvent();
        // The menu downloaded the feed of the more-tab row news_feed; both items are unread.
        assertEquals("2", menuBadge(main, "News"));
        // launch returns the top fragment after App.settle(1500); here only the texts that the
        // list shows are checked.
        launch(main, "meglink://news/collection");
        String texts = App.texts(main);
        // indexOf checks presence and order at once: with the first title at 10 and the second
        // missing, the check reads 10 >= 0 && 10 < -1 and fails, just as it fails when the second
        // title comes first.
        assertTrue(texts.indexOf("Floor plan published") >= 0 && texts.indexOf("Floor plan published") < texts.indexOf("Registration open"));

        App.tapRow(main, android.R.id.list, 0);
        // Tapping the first row loads that item's link in a WebviewFragment; webView throws a
        // ClassCastException if another screen is on top.
        assertEquals("http://127.0.0.1:8471/web/news1.html", shadowOf(webView(main)).getLastLoadedUrl());
        // Opening one item lowers the badge from 2 to 1, so opening an item is what marks it read.
        assertEquals("1", menuBadge(main, "News"));
        // An item without a link shows a page made of its description.
        launch(main, "meglink://news/collection");
        // The tap replaced the list with the web page, so the list is launched again before its
        // second row is tapped.
        App.tapRow(main, android.R.id.list, 1);
        // An item without a link is shown through loadDataWithBaseURL, so the description is
        // looked for in that call's data rather than in a loaded URL.
        assertTrue(shadowOf(webView(main)).getLastLoadDataWithBaseURL().data.contains("Registration for Demo Expo 2030 is open."));

        // No projection, selection or order is passed, so the cursor holds every column and row of
        // the enclosures table; only its first row is checked.
        Cursor enclosures = main.getContentResolver().query(DatabaseUtils.getContentUri(DatabaseEntityAliases.EVENT_NEWS_ENCLOSURES), null, null, null, null);
        assertTrue(enclosures.moveToFirst());
        // The enclosure is tied to its news item by event_news_uuid and keeps the document's URL
        // on the local server together with its size of 604.
        assertEquals("feed-news-1", enclosures.getString(enclosures.getColumnIndex("event_news_uuid")));
        assertEquals("http://127.0.0.1:8471/documents/floor_plan.pdf", enclosures.getString(enclosures.getColumnIndex("file_url")));
        assertEquals(604, enclosures.getInt(enclosures.getColumnIndex("file_size")));
    }

    @Test
    public void inboxListsTheMessagesOpensOneAndDeletesTheSelected() {
        FragmentActivity main = App.openEvent();
        launch(main, "meglink://general/inbox");
        assertEquals("Inbox", main.getTitle().toString());
        ListView messages = main.findViewById(R.id.lstVwMessages);
        // Counted before any new message arrives, because the inbox may already hold messages of
        // the event.
        int before = messages.getCount();
        // Messages arriving while the inbox is shown appear in it, newest first.
        push(main, "Hall B opens at 10:00", "meglink://general/settings");
        App.settle(100);
        remindOfSession(main, "session-2", "Product Showcase");
        App.settle(500);
        // Both arrivals are counted on the list view found before them, so the shown inbox updates
        // in place.
        assertEquals(before + 2, messages.getCount());

        // Newest first puts the reminder at row 0 and the push at row 1, so tapping row 1 opens
        // the push's message.
        App.tapRow(main, R.id.lstVwMessages, 1);
        assertTrue(App.screen(main) instanceof MessageDetailViewFragment);
        assertTrue(App.texts(main).contains("Hall B opens at 10:00"));
        // The message's link button follows the push's meglink, which leads to the settings
        // screen.
        main.findViewById(R.id.btnMessageLink).performClick();
        App.settle(1000);
        assertEquals("Settings", main.getTitle().toString());

        launch(main, "meglink://general/inbox");
        // The launch builds the inbox anew, so the list view has to be looked up again.
        messages = main.findViewById(R.id.lstVwMessages);
        // Calls the long-click listener directly with a freshly built view of row 0, the reminder,
        // which selects it for deletion.
        messages.getOnItemLongClickListener().onItemLongClick(messages, messages.getAdapter().getView(0, null, messages), 0, 0);
        App.settle(100);
        // The delete item goes through onMenuItemSelected on the options panel; true means that
        // the activity handled it.
        assertTrue(main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, shadowOf(main).getOptionsMenu().findItem(R.id.delete_messages)));
        App.settle(1000);
        // One message fewer than after the two arrivals, and the push is still listed: only the
        // selected reminder was deleted.
        assertEquals(before + 1, messages.getCount());
        assertTrue(App.texts(main).contains("Hall B opens at 10:00"));
    }

    @Test
    public void webPagesOpenTheirLinksAndSerokiSendsItsDeviceHeadersFromTheFirstPage() {
        FragmentActivity main = App.openEvent();
        launch(main, "http://127.0.0.1:8471/web/venue.html");
        WebView page = webView(main);
        // An http link is shown in a WebviewFragment that loads exactly that URL.
        assertEquals("http://127.0.0.1:8471/web/venue.html", shadowOf(page).getLastLoadedUrl());
        // A meglink inside the page goes back through the launcher.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "meglink://general/settings");
        App.settle(1000);
        // shouldOverrideUrlLoading is called directly, the way the web view calls it for a tapped
        // link.
        assertTrue(App.screen(main) instanceof SettingsFragment);

        launch(main, "meglink://general/seroki");
        // The Seroki screen's web view has the id R.id.webView, not the id the webView helper
        // looks for, so it is found here by hand.
        WebView seroki = App.screen(main).getView().findViewById(R.id.webView);
        assertEquals("http://127.0.0.1:8471/web/matchmaking.html", shadowOf(seroki).getLastLoadedUrl());
        // The device token header is checked on the first load of the page against the value
        // DeviceUuidFactory gives for this context.
        assertEquals(DeviceUuidFactory.getDeviceUuid(main), shadowOf(seroki).getLastAdditionalHttpHeaders().get("X-MEG-Device-Token"));
        // A link inside the Seroki page is loaded and remembered as the last visited one.
        shadowOf(seroki).getWebViewClient().shouldOverrideUrlLoading(seroki, "http://127.0.0.1:8471/web/about.html");
        assertEquals("http://127.0.0.1:8471/web/about.html", shadowOf(seroki).getLastLoadedUrl());
        assertEquals("http://127.0.0.1:8471/web/about.html",
                EventsManager.getEventSharedPreferences(main).getString("LAST_VISITED_SEROKI_URL", null));
        // A meglink inside the Seroki page goes through the launcher too.
        shadowOf(seroki).getWebViewClient().shouldOverrideUrlLoading(seroki, "meglink://exhibitors/booth-1");
        App.settle(1500);
        // The detail screen shows the booth whose uuid the meglink carried.
        assertEquals("booth-1", ((DetailViewWithSectionsFragment) App.screen(main)).getUuid());
    }

    @Test
    public void documentsAskForTheirPasswordAndAreDownloadedOnceAndOpened() throws Exception {
        FragmentActivity main = App.openEvent();
        File passwords = new File(PackageManager.getInstance().getSubpackageDirectory("event1", "android_passwords"), "config.json");
        // Only documents are protected, with the password expo; the event password stays off.
        FileUtils.writeStringToFile(passwords, "{\"version\": 1, \"config\": {\"event_password_enabled\": false,"
                + " \"documents_password_enabled\": true, \"documents_password_value\": \"expo\"}, \"files\": []}", "UTF-8");
        // The android_passwords configuration is updated after the file is written and before the
        // first launch that must ask for the password.
        EventsManager.getInstance().getCurrentEvent().getConfiguration("android_passwords").update();

        Fragment home = App.screen(main);
        // While the password is being asked for, the launch pushes no screen, so the home fragment
        // is still on top.
        assertEquals(home, launch(main, "meglink://documents/collection"));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.edtTxtAuthenticationDialogPassword)).setText("expo");
        // The dialog is taken from getLatestDialog, so it must be the last one shown; verifying
        // with the right password brings up the list.
        ask.findViewById(R.id.btnAuthenticationDialogVerify).performClick();
        App.settle(1500);
        assertTrue(App.texts(main).contains("Floor Plan"));

        App.tapRow(main, android.R.id.list, 0);
        App.settle(2000);
        // getNextStartedActivity removes the intent it returns, so each later call sees only
        // activities started after this one.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The viewer is handed a local file that must be non-empty, so the document was downloaded
        // before it was opened.
        assertTrue(new File(open.getData().getPath()).length() > 0);

        // A PDF link is downloaded the first time and opened from the stored file afterwards.
        FragmentLauncher.handleMeglink(main, "", "http://127.0.0.1:8471/documents/floor_plan.pdf", 0, null);
        App.settle(2000);
        File pdf = new File(shadowOf(main).getNextStartedActivity().getData().getPath());
        assertTrue(pdf.length() > 0);
        // No settle comes between this call and the check: getting the same path back at once
        // shows that the stored file is opened without a new download.
        FragmentLauncher.handleMeglink(main, "", "http://127.0.0.1:8471/documents/floor_plan.pdf", 0, null);
        assertEquals(pdf.getPath(), shadowOf(main).getNextStartedActivity().getData().getPath());
    }

    @Test
    public void moreTabItemsShowTheirContentOrStartTheirAction() {
        FragmentActivity main = App.openEvent();
        Fragment spinner = launch(main, "meglink://more_tab/collection");
        assertTrue(spinner instanceof MoreTabSpinnerFragment);
        // The first item (the feed's link) is shown inside the spinner screen, which stays on top.
        assertTrue(spinner.getChildFragmentManager().findFragmentById(R.id.frame_content) instanceof WebviewFragment);
        // Compared by identity: the child page sits in the spinner's child fragment manager, not
        // in the activity's.
        assertEquals(spinner, App.screen(main));

        // More-tab items are addressed by their ids, and each kind of item opens its own kind of
        // screen.
        assertTrue(launch(main, "meglink://more_tab_items/more-programme") instanceof DetailImageViewFragment);
        assertTrue(launch(main, "meglink://more_tab_items/more-about") instanceof DetailViewWithSectionsFragment);
        // The space in the item name is written as %20 in the meglink.
        Fragment venue = launch(main, "meglink://general/Venue%20website");
        assertEquals("http://127.0.0.1:8471/web/venue.html", shadowOf(webView(main)).getLastLoadedUrl());
        // Market and phone items start their app and push no screen.
        assertEquals(venue, launch(main, "meglink://more_tab_items/more-rate"));
        // The launch above returned the venue page unchanged, and the intent it started carries a
        // market URI.
        assertEquals("market", shadowOf(main).getNextStartedActivity().getData().getScheme());
        assertEquals(venue, launch(main, "meglink://more_tab_items/more-hotline"));
        // The phone number arrives as a tel URI, with its spaces kept as the item holds them.
        assertEquals("tel:+49 30 2222222", shadowOf(main).getNextStartedActivity().getData().toString());
        // A PDF item is downloaded and opened.
        launch(main, "meglink://more_tab_items/more-floorplan");
        App.settle(1500);
        // The opened file must be non-empty, so the download finished within the settle.
        assertTrue(new File(shadowOf(main).getNextStartedActivity().getData().getPath()).length() > 0);
    }

    @Test
    public void settingsContactWelcomeVideoAndLicenses() {
        FragmentActivity main = App.openEvent();
        // One favorite is added so that deleting the plan has something to remove: the count goes
        // from 1 to 0.
        FavoritesManager.getInstance(main).addItemToFavorites(DatabaseEntityAliases.BOOTH, "booth-1");
        launch(main, "meglink://general/settings");
        assertTrue(App.texts(main).contains("Version name: "));
        main.findViewById(R.id.updateOnWifiButton).performClick();
        // onlyWifi defaults to false in this read, so true can only come from the click.
        assertTrue(EventsManager.getEventSharedPreferences(main).getBoolean("onlyWifi", false));
        // Deleting the plan asks for confirmation first; favorites are cleared only after the
        // positive button.
        main.findViewById(R.id.deleteMyPlan).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.settle(100);
        assertEquals(0, FavoritesManager.getInstance(main).getFavoritesCount());
        Spinner language = main.findViewById(R.id.language_spinner);
        // Selecting the second language opens a confirmation dialog; once it is accepted, the
        // localized strings come from the new language.
        language.setSelection(1);
        App.settle(500);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.settle(100);
        assertEquals("Einstellungen", LocalizationManager.getString("menu_section_general_settings"));

        launch(main, "meglink://general/meg");
        main.findViewById(R.id.btnContactPageContactUs).performClick();
        assertEquals(Intent.ACTION_SEND, shadowOf(main).getNextStartedActivity().getAction());
        // The click started exactly one activity, since a second read finds nothing.
        assertNull(shadowOf(main).getNextStartedActivity());

        Fragment video = launch(main, "meglink://general/welcome_video");
        assertTrue(video instanceof WelcomeVideoFragment);
        // The welcome video is handed to the VideoView as a URI ending in welcome_video.mp4.
        assertTrue(shadowOf((VideoView) video.getView().findViewById(R.id.videoView)).getVideoURIString().endsWith("welcome_video.mp4"));

        launch(main, "meglink://general/licenses");
        assertTrue(App.texts(main).contains("Smack"));
    }

    @Test
    public void pushShowsABannerInTheAppOrANotificationOutsideAndOpensItsMessage() {
        FragmentActivity main = App.openEvent();
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);

        push(main, "Hall B opens at 10:00", "meglink://general/settings");
        App.settle(500);
        // While the activity is in front, the push raises no system notification; its text shows
        // inside the app and is tapped there.
        assertEquals(0, shadowOf(notifications).size());
        // tapText compares whole texts, so the banner must show the message exactly.
        tapText(main, "Hall B opens at 10:00");
        App.settle(1000);
        assertTrue(App.screen(main) instanceof MessageDetailViewFragment);
        assertTrue(App.texts(main).contains("Hall B opens at 10:00"));

        remindOfSession(main, "session-1", "Opening Keynote");
        App.settle(500);
        // The banner text is the localized session_reminder_text template filled with the session
        // name and the configured reminder interval, and it must match exactly.
        tapText(main, String.format(LocalizationManager.getString("session_reminder_text"), "Opening Keynote",
                CurrentEventConfigurationProvider.getSessionReminderInterval()));
        App.settle(1000);
        assertTrue(App.screen(main) instanceof DetailViewWithSectionsFragment);
        // The tap opens session-1's detail screen, whose texts hold the session name followed on
        // the next line by its date.
        assertTrue(App.texts(main).contains("Opening Keynote\n5/14/30"));

        // Outside the app the push becomes a notification, which shows the message when opened,
        // also once the user is back in the app.
        new Instrumentation().callActivityOnStop(main);
        push(main, "Doors open at 9:00", "meglink://general/settings");
        // Once the activity is stopped, the same kind of push raises exactly one notification.
        assertEquals(1, shadowOf(notifications).size());
        new Instrumentation().callActivityOnStart(main);
        // The notification's content intent is unwrapped to the intent it was built from, and that
        // intent is handed to the receiver as a tap would.
        Intent open = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        new PushNotificationReceiver().onReceive(main.getApplicationContext(), open);
        Intent restart = shadowOf(main).getNextStartedActivity();
        // The receiver answers by starting EventsListActivity, which the test then builds from
        // that intent through its full lifecycle.
        assertEquals(EventsListActivity.class.getName(), restart.getComponent().getClassName());
        Activity restarted = Robolectric.buildActivity(EventsListActivity.class, restart).setup().get();
        App.settle(1000);
        // The restarted app shows the message's banner, and tapping it opens the message detail.
        tapText(restarted, "Doors open at 9:00");
        App.settle(1000);
        assertTrue(App.screen((FragmentActivity) restarted) instanceof MessageDetailViewFragment);
    }

    @Test
    public void aSessionReminderOfAnEventNoLongerListedIsDropped() {
        FragmentActivity main = App.openEvent();
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        launch(main, "meglink://general/inbox");
        // Counted before the reminder, to show that the reminder adds nothing.
        int before = ((ListView) main.findViewById(R.id.lstVwMessages)).getCount();

        // The user is outside the app when a reminder set for an event since removed goes off.
        new Instrumentation().callActivityOnStop(main);
        // The reminder names event3 instead of the bundled event1.
        remindOfSession(main, "event3", "session-1", "Opening Keynote");
        assertEquals(0, shadowOf(notifications).size());
        new Instrumentation().callActivityOnStart(main);
        launch(main, "meglink://general/inbox");
        assertEquals(before, ((ListView) main.findViewById(R.id.lstVwMessages)).getCount());
    }

    @Test
    public void theRateAppDialogComesAfterTheConfiguredUsesAndLeadsToTheStore() throws Exception {
        FragmentActivity main = App.openEvent();
        // The app configuration file is edited in place: rating is turned on with a frequency of
        // one.
        File file = new File(MultiEventsApplication.getInstance().getExternalAppConfigStoragePath(), "android_app_config/config.json");
        JSONObject config = new JSONObject(FileUtils.readFileToString(file, "UTF-8"));
        config.getJSONObject("config").put("app_rating_enabled", true).put("app_rating_frequency", 1);
        FileUtils.writeStringToFile(file, config.toString(), "UTF-8");
        // loadDynamicAppConfiguration reads the file again, so the edit is in effect before the
        // resume below.
        EventsManager.getInstance().loadDynamicAppConfiguration();

        // The resume is expected to bring up the rating dialog, which is looked for after
        // App.settle(21000).
        new Instrumentation().callActivityOnResume(main);
        App.settle(21000);
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        // In this dialog it is the negative button that opens the store, as the market scheme of
        // the next started intent shows.
        rate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        App.settle(100);
        assertEquals("market", shadowOf(main).getNextStartedActivity().getData().getScheme());
        // The read defaults to true, so false shows that the app stored that the dialog must not
        // show again.
        assertFalse(ApplicationManager.getAppSharedPreferences(main).getBoolean("SHOW_RATE_DIALOG", true));
    }

    @Test
    public void aDocumentThatFailsToDownloadIsNotOpened() {
        FragmentActivity main = App.openEvent();
        // The download of missing.pdf fails, so no viewer is started and an error toast is shown
        // instead.
        FragmentLauncher.handleMeglink(main, "", "http://127.0.0.1:8471/documents/missing.pdf", 0, null);
        App.settle(2000);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("An error occurred", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Hands a link to the launcher with the same other arguments each time, waits through
     * App.settle(1500) and returns the fragment then on top; that is the old fragment when the
     * link pushes no screen.
     */
    private static Fragment launch(FragmentActivity main, String meglink) {
        FragmentLauncher.handleMeglink(main, "", meglink, 0, null);
        App.settle(1500);
        return App.screen(main);
    }

    private static WebView webView(FragmentActivity main) {
        // Expects a WebviewFragment on top; any other screen throws a ClassCastException.
        return ((WebviewFragment) App.screen(main)).getView().findViewById(R.id.webview);
    }

    /**
     * Walks every child row of every group in the side menu, building each row's view, and reads
     * the badge of the first row whose title matches: its text when visible, an empty string when
     * hidden, and null when no row has that title.
     */
    private static String menuBadge(FragmentActivity main, String title) {
        ExpandableListView menu = main.findViewById(R.id.menuList);
        ExpandableListAdapter adapter = menu.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View item = adapter.getChildView(g, c, false, null, menu);
                if (title.equals(((TextView) item.findViewById(android.R.id.title)).getText().toString())) {
                    TextView badge = item.findViewById(R.id.badgeText);
                    return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
                }
            }
        }
        return null;
    }

    private static void tapText(Activity activity, String text) {
        // Throws a NullPointerException when no view shows the text; the click goes to the parent
        // of the text view, the element that holds the text.
        View banner = find(activity.getWindow().getDecorView(), text);
        ((View) banner.getParent()).performClick();
    }

    /**
     * Depth-first search from v that checks each view before its children and returns the first
     * TextView whose whole text equals text, or null.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The push goes straight to the receiver with the application context instead of being
     * broadcast; default carries the message text and meglink carries its link.
     */
    private static void push(Context context, String message, String meglink) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.putExtra("default", message);
        push.putExtra("meglink", meglink);
        push.putExtra("type", "push");
        new PushNotificationReceiver().onReceive(context.getApplicationContext(), push);
    }

    /**
     * Reminds of a session of the bundled event1.
     */
    private static void remindOfSession(Context context, String uuid, String name) {
        remindOfSession(context, "event1", uuid, name);
    }

    /**
     * Builds the reminder intent from the session's uuid, name and event and calls the receiver
     * directly.
     */
    private static void remindOfSession(Context context, String event, String uuid, String name) {
        Intent reminder = new Intent("com.meldavo.NOTIFICATION_SESSION_SHOW");
        reminder.putExtra("NOTIFICATION_SESSION_UUID", uuid);
        reminder.putExtra("NOTIFICATION_SESSION_NAME", name);
        reminder.putExtra("NOTIFICATION_SESSION_EVENT_IDENTIFIER", event);
        new SessionNotificationReceiver().onReceive(context.getApplicationContext(), reminder);
    }
}
