/*
 * Robolectric tests that drive the attendee networking features end to end. Each test opens the
 * event with App.openEvent and moves between screens with meglinks passed to
 * FragmentLauncher.handleMeglink. It types into and clicks views of the screen App.screen returns,
 * then checks the app's singletons, the texts on screen or the state the ContentServer has
 * recorded. Before each test newProcess clears the singletons and the server is started on two
 * ports; after each test it is stopped. Most steps end with App.settle so queued work finishes
 * first, and waitFor keeps settling until a condition holds.
 */
package com.meldavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.meldavo.eventsmanager.EventsManager;

import com.meldavo.main.FragmentLauncher;
import com.meldavo.main.MainActivity;
import com.meldavo.favorites.FavoritesManager;
import com.meldavo.favorites.NotesManager;
import com.meldavo.message.MessageManager;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.availability.AttendeeMeetingsAvailabilityFragment;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.nativenetworking.detail_view.AttendeeDetailViewFragment;
import com.meldavo.nativenetworking.database.AttendeeQueries;
import com.meldavo.nativenetworking.database.AttendeeSectionQueries;
import com.meldavo.nativenetworking.database.MeetingQueries;
import com.meldavo.nativenetworking.database.MessageQueries;
import com.meldavo.nativenetworking.list.AttendeesSyncManager;
import com.meldavo.nativenetworking.list.VolleyNetworkQueue;
import com.meldavo.nativenetworking.messaging.NNMessagingManager;
import com.meldavo.nativenetworking.messaging.NetworkingMessage;
import com.meldavo.nativenetworking.messaging.conversation.ConversationFragment;
import com.meldavo.permissions.PermissionsManager;
import com.meldavo.push.AmazonPushNotificationService;
import com.meldavo.user_database.UserDatabaseHelper;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.nativenetworking.editprofile.EditProfileFragment;
import com.meldavo.nativenetworking.list.AttendeesListFragment;
import com.meldavo.nativenetworking.login.SignupFragment;

import contentserver.ChatServer;
import contentserver.ContentServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The attendee networking jobs, each from the program's start against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NetworkingJobsTest {

    /**
     * One server per test instance, serving from target/contentserver;
     * logoutExplicitAndOn401And403 replaces it partway through, so stopServer stops whichever
     * instance the field holds at the end.
     */
    private ContentServer server = new ContentServer(new File("target/contentserver"));

    @Before
    public void startServer() throws Exception {
        // The singletons are cleared first, so the app that App.openEvent builds starts from empty
        // managers in every test.
        newProcess();
        // start returns the server itself, which the reassignment in logoutExplicitAndOn401And403
        // also relies on, so both ports are opened on the same instance.
        server.start(8471).start(8472);
    }

    /** A new process starts without the managers of the one before. */
    public static void newProcess() {
        // Each listed class must declare a static field named instance, or ReflectionHelpers
        // fails; a manager added to this list needs that exact field name.
        for (Class<?> type : new Class<?>[] {EventsManager.class, PermissionsManager.class, NativeNetworkingManager.class,
                NNMessagingManager.class, UserDatabaseHelper.class, AttendeeQueries.class, AttendeeSectionQueries.class,
                MessageQueries.class, MeetingQueries.class, MessageManager.class, AttendeesSyncManager.class,
                VolleyNetworkQueue.class, FavoritesManager.class, NotesManager.class}) {
            // Nulling the field drops whatever object an earlier test left in it.
            ReflectionHelpers.setStaticField(type, "instance", null);
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Asks for a new access code by email and expects the success toast, then activates an access
     * code; success means the signup screen plus a session token held by NativeNetworkingManager.
     */
    @Test
    public void accessCodeActivationAndResend() {
        FragmentActivity main = App.openEvent();
        open(main, "meglink://attendees/collection");
        click(main, R.id.btn_request_new_access_code);
        type(main, R.id.edtTxtEmail, "max.keller@example.com");
        click(main, R.id.btnResendCredentials);
        // ShadowToast gives only the newest toast's text, so this check has to come before any
        // action that shows another toast.
        assertEquals(LocalizationManager.getString("request_access_code_success"), ShadowToast.getTextOfLatestToast());
        type(main, R.id.edt_txt_access_code, "DEMO-1234");
        click(main, R.id.btn_authenticate);
        assertTrue(App.screen(main) instanceof SignupFragment);
        assertNotNull(NativeNetworkingManager.getInstance(main).getSessionToken());
    }

    /**
     * After activation, email-and-password signup leads to the profile editor; the logged attendee
     * held by EventsManager is checked by its first name.
     */
    @Test
    public void signUpByEmailAndPassword() {
        FragmentActivity main = App.openEvent();
        open(main, "meglink://attendees/collection");
        type(main, R.id.edt_txt_access_code, "DEMO-1234");
        click(main, R.id.btn_authenticate);
        type(main, R.id.edtTxtEmail, "max.keller@example.com");
        type(main, R.id.edtTxtPassword, "max2030");
        click(main, R.id.btnSignupWithEmailAndPassword);
        assertTrue(App.screen(main) instanceof EditProfileFragment);
        assertTrue(NativeNetworkingManager.getInstance(main).userIsLogged());
        assertEquals("Max", EventsManager.getInstance().getLoggedAttendee().getFirstName());
    }

    /**
     * Signs up through one external sign-in service and, after logging out, logs in through the
     * other; signInAtService walks each service's pages, and each sign-in yields a different
     * attendee, told apart by first name.
     */
    @Test
    public void signUpWithXingAndLoginWithLinkedin() throws Exception {
        // The sign-in redirects also need the server on port 80, besides the two ports opened
        // before each test.
        server.start(80);
        FragmentActivity main = App.openEvent();
        open(main, "meglink://attendees/collection");
        type(main, R.id.edt_txt_access_code, "DEMO-1234");
        click(main, R.id.btn_authenticate);
        click(main, R.id.btnSignUpWithXing);
        signInAtService(main);
        assertTrue(App.screen(main) instanceof EditProfileFragment);
        assertEquals("Max", EventsManager.getInstance().getLoggedAttendee().getFirstName());
        FragmentUtils.handleLogout(main);
        // The logout's work is settled before the login screen is opened again, so it does not
        // overlap the second sign-in.
        App.settle(1000);
        open(main, "meglink://attendees/collection");
        click(main, R.id.btn_login_here);
        click(main, R.id.btnLoginWithLinkedin);
        signInAtService(main);
        assertTrue(NativeNetworkingManager.getInstance(main).userIsLogged());
        assertEquals("Lena", EventsManager.getInstance().getLoggedAttendee().getFirstName());
    }

    /** The sign-in page in the app's web view: the service's pages send the browser back into the app. */
    static void signInAtService(FragmentActivity main) throws Exception {
        // The first visible WebView in the window holds the sign-in page, and its last loaded URL
        // is where the walk starts.
        WebView web = find(main.getWindow().getDecorView(), WebView.class);
        String url = shadowOf(web).getLastLoadedUrl();
        // Redirects are followed by hand: each URL starting with http is requested once with
        // automatic redirects off, and its Location header gives the next one. The loop ends at
        // the first URL that does not start with http; a response without Location leaves url null
        // and fails on the next check.
        while (url.startsWith("http")) {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setInstanceFollowRedirects(false);
            // getResponseCode sends the request and reads the reply; the status itself is not
            // checked, only the Location header is used.
            connection.getResponseCode();
            url = connection.getHeaderField("Location");
        }
        // The final URL goes to the web view's client as if the page had navigated there, which
        // hands the sign-in result to the app.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        App.settle(3000);
    }

    /**
     * Resends the password by email, checked by the success toast, then logs in; the attendee list
     * shows the logged attendee's own name and the side menu's entry switches to the logout label.
     */
    @Test
    public void loginAndPasswordResend() {
        FragmentActivity main = App.openEvent();
        open(main, "meglink://attendees/collection");
        click(main, R.id.btn_login_here);
        click(main, R.id.btnForgotPassword);
        type(main, R.id.edtTxtEmail, "lena.vogt@example.com");
        click(main, R.id.btnResendCredentials);
        assertEquals(LocalizationManager.getString("request_password_success"), ShadowToast.getTextOfLatestToast());
        login(main, "lena.vogt@example.com", "lena2030");
        assertTrue(App.screen(main) instanceof AttendeesListFragment);
        assertTrue(App.texts(main).contains("Lena Vogt"));
        assertEquals(LocalizationManager.getString("menu_section_networking_logout"), ((TextView) main.findViewById(R.id.sign_in_out_text)).getText());
    }

    /**
     * Three ways a session ends: the explicit logout from the side menu, a details fetch that a
     * new server instance refuses, and a login with an account that leaves the attendee neither
     * logged in nor signed up.
     */
    @Test
    public void logoutExplicitAndOn401And403() throws Exception {
        FragmentActivity main = App.openEvent();
        open(main, "meglink://attendees/collection");
        click(main, R.id.btn_login_here);
        login(main, "lena.vogt@example.com", "lena2030");
        main.findViewById(R.id.sign_in_out_text).performClick();
        // The logout asks for confirmation, and only the positive button ends the session.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.settle(1000);
        assertFalse(NativeNetworkingManager.getInstance(main).userIsLogged());
        assertEquals(LocalizationManager.getString("menu_section_networking_login"), ((TextView) main.findViewById(R.id.sign_in_out_text)).getText());

        open(main, "meglink://attendees/collection");
        click(main, R.id.btn_login_here);
        login(main, "lena.vogt@example.com", "lena2030");
        // The server is replaced by a new instance over the same directory; the details fetch on
        // the next line is then refused for the session the app holds, the 401 case of the test's
        // name.
        server.stop();
        server = new ContentServer(new File("target/contentserver")).start(8471).start(8472);
        NativeNetworkingManager.getInstance(main).fetchLoggedAttendeeDetailsFromServer(false);
        App.settle(2000);
        assertFalse(NativeNetworkingManager.getInstance(main).userIsLogged());
        // The refusal clears only the login: isUserSignedUp stays true.
        assertTrue(NativeNetworkingManager.getInstance(main).isUserSignedUp());

        open(main, "meglink://attendees/collection");
        // The fields are typed into the screen the collection meglink opens, without the login
        // button, so that screen must already show the email and password fields.
        login(main, "sofia.marin@example.com", "sofia2030");
        // This account's login ends with both flags false, the 403 case of the test's name.
        assertFalse(NativeNetworkingManager.getInstance(main).userIsLogged());
        assertFalse(NativeNetworkingManager.getInstance(main).isUserSignedUp());
    }

    /**
     * Edits the company field, adds a gallery photo and saves, refetches the details to check
     * company, title and image URL, then replaces the photo with one of another shape.
     */
    @Test
    public void profileRefreshAndEditWithPhoto() throws Exception {
        FragmentActivity main = loggedIn("lena.vogt@example.com", "lena2030");
        EditProfileFragment edit = editProfile(main);
        assertTrue(App.texts(main).contains("Harbour Tech"));
        // findEditText matches the whole text exactly, so it finds the field still holding the old
        // company name; any other text would give null here.
        findEditText(edit.getView(), "Harbour Tech").setText("Harbour Tech GmbH");
        savePhoto(edit, 64, 64);
        // The details are fetched from the server after saving, so the checks below show what the
        // server stored and not only the device's copy.
        NativeNetworkingManager.getInstance(main).fetchLoggedAttendeeDetailsFromServer(false);
        App.settle(2000);
        Attendee me = EventsManager.getInstance().getLoggedAttendee();
        assertEquals("Harbour Tech GmbH", me.getCompany());
        assertEquals("Professor", me.getTitle());
        // The image URL must end in /images/att-0002- followed by a name and .jpg; on failure the
        // assertion message is the actual URL.
        assertTrue(me.getImageUrl(), me.getImageUrl().matches(".*/images/att-0002-[^/]+\\.jpg"));
        // The profile shows the uploaded photo (the editor makes it 512 pixels wide), not the initials.
        assertEquals(512, profilePhotoWidth(main));
        // A second photo of another size (a tall one is made 512 pixels high) replaces the first at once.
        savePhoto(editProfile(main), 64, 128);
        // Worked: 64 wide by 128 high is scaled by 512 / 128 = 4, so the width is 64 × 4 = 256.
        assertEquals(256, profilePhotoWidth(main));
    }

    /**
     * The camera path of Add photo: the test writes the picture to the file the camera intent
     * names, then hands the editor a result with no data.
     */
    @Test
    public void aPhotoTakenWithTheCameraIsSavedToTheProfile() throws Exception {
        FragmentActivity main = loggedIn("lena.vogt@example.com", "lena2030");
        EditProfileFragment edit = editProfile(main);
        // Add photo -> Take photo: the camera writes the picture to the file it is given and returns no data.
        click(main, R.id.btnAddPhoto);
        // Item 0 of the Add photo dialog starts the camera activity, whose intent carries the
        // output file as MediaStore.EXTRA_OUTPUT.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Uri output = shadowOf(main).getNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The 64 by 64 JPEG is written to the output path before the result is delivered, so the
        // file is complete when the editor reads it.
        try (FileOutputStream picture = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, picture);
        }
        // The null data intent matches a camera that only wrote the file.
        edit.onActivityResult(2, Activity.RESULT_OK, null);
        edit.onActionItemClicked(null, new RoboMenuItem(R.id.done));
        App.settle(3000);
        // The 64 by 64 camera picture ends up 512 wide, the same as a gallery photo of that size.
        assertEquals(512, profilePhotoWidth(main));
    }

    /** Edit profile, as the button on the attendee's own profile opens it. */
    private static EditProfileFragment editProfile(FragmentActivity main) {
        // Opens the profile of att-0002, the attendee both callers log in.
        open(main, "meglink://attendees/att-0002");
        // Lays out the view tree first, so that views the detail creates during layout exist
        // before top_button is looked up.
        layout(main);
        main.findViewById(R.id.top_button).performClick();
        App.settle(2000);
        return (EditProfileFragment) App.screen(main);
    }

    /** Add photo -> Gallery -> crop -> Done. */
    private static void savePhoto(EditProfileFragment edit, int width, int height) {
        // The three steps of the gallery path go straight to the editor: request 1 returns a
        // gallery content URI, request 3 returns the cropped bitmap of the given size in the data
        // extra, and the done action saves.
        edit.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        edit.onActivityResult(3, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)));
        edit.onActionItemClicked(null, new RoboMenuItem(R.id.done));
        // The long settle gives the save time to finish before the profile is read back.
        App.settle(3000);
    }

    /**
     * Reopens the own profile and reads the width of the bitmap that NetworkImageView shows.
     */
    private static int profilePhotoWidth(FragmentActivity main) {
        open(main, "meglink://attendees/att-0002");
        layout(main);
        NetworkImageView photo = find(main.getWindow().getDecorView(), NetworkImageView.class);
        // The image arrives asynchronously, so the width is read only once the view's drawable has
        // become a TransitionDrawable.
        waitFor(main, () -> photo.getDrawable() instanceof TransitionDrawable);
        // Layer 1 of a TransitionDrawable is the layer faded in; here it is a
        // RoundedBitmapDrawable whose bitmap width is the photo's stored width.
        return ((RoundedBitmapDrawable) ((TransitionDrawable) photo.getDrawable()).getDrawable(1)).getBitmap().getWidth();
    }

    /**
     * Changes the stored permissions ETag so the app finds newer permissions when it returns from
     * the background, then toggles the first slot and saves. The server must then hold exactly one
     * availability entry for att-0002 at ev1-0001.
     */
    @Test
    public void meetingAvailability() throws Exception {
        FragmentActivity main = loggedIn("lena.vogt@example.com", "lena2030");
        open(main, "meglink://networking/availability");
        // The server's permissions changed since they were fetched: when the app comes back from the background
        // they refresh the screen, which stays open.
        PermissionsManager.getInstance(main).setPermissionsEtag("\"earlier\"");
        App.back(main, main);
        App.settle(2000);
        layout(main);
        // The first visible CompoundButton in the window is the slot toggled; the layout just
        // before gives the rows a chance to exist.
        CompoundButton slot = find(main.getWindow().getDecorView(), CompoundButton.class);
        slot.performClick();
        ((AttendeeMeetingsAvailabilityFragment) App.screen(main)).onActionItemClicked(null, new RoboMenuItem(R.id.done));
        App.settle(2000);
        // length() of the entry stored under att-0002/ev1-0001 counts the saved slots: one click
        // on one slot gives 1.
        assertEquals(1, server.network("net-0001").availability.get("att-0002/ev1-0001").length());
    }

    /**
     * Filters the attendee list by search text and by navigation item, then opens another
     * attendee's detail.
     */
    @Test
    public void attendeesListAndDetail() throws Exception {
        FragmentActivity main = loggedIn("lena.vogt@example.com", "lena2030");
        AttendeesListFragment list = (AttendeesListFragment) App.screen(main);
        assertTrue(App.texts(main).contains("Jonas Brandt"));
        // A query on the other attendee's last name hides the logged attendee's row.
        list.onQueryTextChange("Brandt");
        App.settle(1000);
        assertFalse(App.texts(main).contains("Lena Vogt"));
        // The query is cleared first, so the navigation filter below is checked on its own.
        list.onQueryTextChange("");
        // Navigation position 2 shows the logged attendee and hides the other one.
        list.onNavigationItemSelected(2, 0);
        App.settle(1000);
        assertTrue(App.texts(main).contains("Lena Vogt"));
        assertFalse(App.texts(main).contains("Jonas Brandt"));
        open(main, "meglink://attendees/att-0003");
        layout(main);
        // The assertion message is the screen's texts, so a failure shows what was on screen
        // instead of the description.
        assertTrue(App.texts(main), App.texts(main).contains("Industrial batteries."));
    }

    /**
     * Recreates the activity while an attendee detail is shown and expects the same fragment, with
     * its description, after the rebuild.
     */
    @Test
    public void anAttendeeDetailIsShownAgainWhenItsActivityIsRebuilt() {
        FragmentActivity main = rebuiltWith("meglink://attendees/att-0003");
        assertTrue(App.screen(main) instanceof AttendeeDetailViewFragment);
        layout(main);
        assertTrue(App.texts(main), App.texts(main).contains("Industrial batteries."));
    }

    /** Lena, logged in, opens the screen; the user turns the device and the activity is rebuilt with it. */
    private static FragmentActivity rebuiltWith(String meglink) {
        // openEventController keeps the ActivityController, which recreate needs.
        ActivityController<MainActivity> controller = App.openEventController();
        open(controller.get(), "meglink://attendees/collection");
        click(controller.get(), R.id.btn_login_here);
        login(controller.get(), "lena.vogt@example.com", "lena2030");
        open(controller.get(), meglink);
        // recreate destroys the activity and builds a new one from its saved state, as a rotation
        // does; controller.get then returns the new activity, so the one from before must not be
        // used afterwards.
        controller.recreate();
        App.settle(2000);
        return controller.get();
    }

    /**
     * att-0002 requests a meeting with att-0003; logged in as att-0003, the request is in the
     * meetings list, is accepted and then cancelled, and each change is checked in the server's
     * state.
     */
    @Test
    public void meetingRequestListAndDetail() throws Exception {
        FragmentActivity main = loggedIn("lena.vogt@example.com", "lena2030");
        open(main, "meglink://attendees/att-0003");
        ((AttendeeDetailViewFragment) App.screen(main)).onMeetingRequest(null);
        // The request is confirmed in a dialog; after the settle the reply shows a dialog titled
        // meeting_request_sent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.settle(2000);
        assertEquals(LocalizationManager.getString("meeting_request_sent"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        FragmentUtils.handleLogout(main);
        App.settle(1000);
        open(main, "meglink://attendees/collection");
        click(main, R.id.btn_login_here);
        login(main, "jonas.brandt@example.com", "jonas2030");
        // Waits until the logged attendee really is att-0003, since the login's result can arrive
        // after the click's settle.
        waitFor(main, () -> EventsManager.getInstance().getLoggedAttendee() != null
                && EventsManager.getInstance().getLoggedAttendee().getUuid().equals("att-0003"));
        open(main, "meglink://networking/meetings");
        assertTrue(App.texts(main), App.texts(main).contains("Lena Vogt"));
        // Row 0 of the meetings list is expected to be the request just sent.
        App.tapRow(main, R.id.lstVwMessages, 0);
        // Accept is visible only once the meeting detail has loaded, hence the wait before
        // clicking it.
        waitFor(main, () -> main.findViewById(R.id.btnMeetingAccept).getVisibility() == View.VISIBLE);
        click(main, R.id.btnMeetingAccept);
        // meetingState reads the server, so these waits prove that each change reached the server
        // and not only the screen.
        waitFor(main, () -> meetingState().equals("accepted"));
        click(main, R.id.btnMeetingCancel);
        waitFor(main, () -> meetingState().equals("cancelled"));
        // Signing out with the meeting open over the list: the list's late reply (401) finds it gone.
        main.findViewById(R.id.sign_in_out_text).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.settle(2000);
        // The logout must still succeed although the list's reply arrives after the meeting screen
        // is gone.
        assertFalse(NativeNetworkingManager.getInstance(main).userIsLogged());
    }

    /**
     * Reads the state of the first meeting the server holds for net-0001; the meeting request test
     * creates one. Checked exceptions are wrapped because waitFor's BooleanSupplier cannot throw
     * them. An empty map ends here too: the iterator's NoSuchElementException is caught and
     * wrapped, so the wait fails at once instead of retrying.
     */
    private String meetingState() {
        try {
            return server.network("net-0001").meetings.values().iterator().next().getString("state");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The app starts the push service at launch; the test runs it by hand, waits for the stored
     * push ARN and expects the server to list that device after login. A my-plan tap in the
     * exhibitor list must then reach the server.
     */
    @Test
    public void deviceRegistrationAndMyPlanSync() throws Exception {
        FragmentActivity main = App.openEvent();
        // Started services are taken in order until the push service's intent comes up; if it was
        // never started the queue runs out, push becomes null and the loop fails on getComponent.
        Intent push = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!push.getComponent().getClassName().equals(AmazonPushNotificationService.class.getName())) {
            push = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        // Robolectric builds the service with the captured intent and runs its creation and
        // onStartCommand with flags 0 and start ID 1.
        Robolectric.buildService(AmazonPushNotificationService.class, push).create().startCommand(0, 1);
        waitFor(main, () -> ApplicationManager.getAppSharedPreferences(main).contains("SHARED_PREFERENCES_AMAZON_PUSH_NOTIFICATION_ARN"));
        String arn = ApplicationManager.getAppSharedPreferences(main).getString("SHARED_PREFERENCES_AMAZON_PUSH_NOTIFICATION_ARN", null);
        open(main, "meglink://attendees/collection");
        click(main, R.id.btn_login_here);
        login(main, "lena.vogt@example.com", "lena2030");
        // The ARN read before login must be in the server's device list after it.
        assertTrue(server.network("net-0001").devices.contains(arn));
        open(main, "meglink://exhibitors/collection");
        ListView rows = find(main.getWindow().getDecorView(), ListView.class);
        // getView builds a fresh row 0 from the adapter, apart from the list's own children, and
        // the click on its myplanIndicator marks the first exhibitor's booth.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.myplanIndicator).performClick();
        App.settle(1000);
        // The server keeps my plan per attendee/event key and per entity; booth-1 under BOOTH
        // shows that the tap arrived.
        assertTrue(server.network("net-0001").myPlans.get("att-0002/ev1-0001").getJSONObject("BOOTH").has("booth-1"));
    }

    /**
     * A conversation with att-0003 is rebuilt after recreation and still shows the other
     * attendee's name.
     */
    @Test
    public void aConversationIsShownAgainWhenItsActivityIsRebuilt() {
        FragmentActivity main = rebuiltWith("meglink://networking/conversation?attendee_uuid=att-0003");
        assertTrue(App.screen(main) instanceof ConversationFragment);
        assertTrue(App.texts(main), App.texts(main).contains("Jonas Brandt"));
    }

    /**
     * Every app receiver registered on the application must carry RECEIVER_NOT_EXPORTED.
     */
    @Test
    public void theAppsBroadcastsReachNoReceiverOpenToOtherApps() {
        // The screens of a logged-in attendee listen for a logout, a login, messages and tab changes.
        FragmentActivity main = loggedIn("lena.vogt@example.com", "lena2030");
        open(main, "meglink://attendees/collection");
        int appReceivers = 0;
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            IntentFilter filter = receiver.getIntentFilter();
            // The platform's and the manifest's actions are named with dots, the app's own without.
            if (!filter.getAction(0).contains(".")) {
                appReceivers++;
                assertTrue(filter.getAction(0), (receiver.flags & Context.RECEIVER_NOT_EXPORTED) != 0);
            }
        }
        // More than ten receivers must be found, so the test cannot pass on an empty list.
        assertTrue(appReceivers > 10);
    }

    /**
     * A full chat run against ChatServer: sending and receiving while online, messages both ways
     * while the app is disconnected, in-app notices for a message and for a speed meeting, and a
     * message that stays pending.
     */
    @Test
    public void chat() throws Exception {
        assertTrue(ChatServer.start());
        FragmentActivity main = loggedIn("lena.vogt@example.com", "lena2030");
        NNMessagingManager messaging = NNMessagingManager.getInstance(main);
        // Waits for the app's XMPP connection to be authenticated before any message is sent.
        waitFor(main, () -> messaging.isConnectedAndAuthenticated());
        // CopyOnWriteArrayList, because Smack adds to the list from its listener thread while
        // waitFor reads it on the test thread.
        List<Message> atJonas = new CopyOnWriteArrayList<Message>();
        XMPPTCPConnection jonas = chatAs("jonas.brandt@example.com", "jonas2030", atJonas);
        open(main, "meglink://networking/conversation?attendee_uuid=att-0003");
        type(main, R.id.edtTxtMessageToBeSent, "Hello Jonas");
        click(main, R.id.btnSendMessage);
        waitFor(main, () -> atJonas.size() == 1);
        // The app tags each message with a sender_attendee extension in the EXTENSIONS namespace,
        // and its uuid must be att-0002.
        assertEquals("att-0002", ((DefaultExtensionElement) atJonas.get(0).getExtension("sender_attendee", EXTENSIONS)).getValue("uuid"));
        say(jonas, "Hi Lena");
        waitFor(main, () -> App.texts(main).contains("Hi Lena"));

        messaging.disconnect(false);
        // The wait until isConnected turns false makes sure the next message in each direction
        // happens while the app is offline.
        waitFor(main, () -> !messaging.isConnected());
        say(jonas, "While you were away");
        type(main, R.id.edtTxtMessageToBeSent, "Sent when online");
        click(main, R.id.btnSendMessage);
        // The message typed offline reaches the other side once the app is connected again, as the
        // second message it receives.
        waitFor(main, () -> atJonas.size() == 2);
        assertEquals("Sent when online", atJonas.get(1).getBody());
        Cursor away = MessageQueries.getInstance(main).getConversationsCursor("att-0003");
        // Worked count: two messages sent and two received make 4 rows for att-0003, so the
        // message that came in while away was stored as well.
        assertEquals(4, away.getCount());
        away.close();

        open(main, "meglink://attendees/collection");
        say(jonas, "See you at the booth");
        // With the collection on screen, the incoming message shows as the new_message_from text
        // filled with the sender's full name.
        waitFor(main, () -> App.texts(main).contains(String.format(LocalizationManager.getString("new_message_from"), "Jonas Brandt")));
        HttpURLConnection request = (HttpURLConnection) new URL("http://127.0.0.1:8472/v1/networks/net-0001/meetings/speed").openConnection();
        request.setRequestMethod("POST");
        // The session token is the XMPP password that chatAs configured, so this REST request acts
        // as att-0003.
        request.setRequestProperty("X-Session-Token", jonas.getConfiguration().getPassword());
        request.setDoOutput(true);
        // Creates a speed meeting from att-0003 with att-0002 at ev1-0001; the server must answer
        // 200.
        request.getOutputStream().write("{\"event_uuid\": \"ev1-0001\", \"invitee_uuid\": \"att-0002\"}".getBytes());
        assertEquals(200, request.getResponseCode());
        waitFor(main, () -> App.texts(main).contains(LocalizationManager.getString("new_meeting_notification")));
        Cursor notices = MessageQueries.getInstance(main).getInboxMessagesCursor();
        int meetingNotices = 0;
        while (notices.moveToNext()) {
            // Counts the inbox rows whose TYPE column is 2; the one speed meeting must give
            // exactly one.
            meetingNotices += notices.getInt(notices.getColumnIndex("TYPE")) == 2 ? 1 : 0;
        }
        notices.close();
        assertEquals(1, meetingNotices);

        // A message that has only a remote uuid att-9999 and a date; after sending, it must remain
        // among the pending conversations.
        NetworkingMessage lost = new NetworkingMessage();
        lost.setRemoteParticipantUuid("att-9999");
        lost.setDateTime(new Date());
        messaging.sendConversation(main, lost);
        App.settle(2000);
        Cursor pending = MessageQueries.getInstance(main).getPendingConversations();
        assertEquals(1, pending.getCount());
        pending.close();
        jonas.disconnect();
        ChatServer.stop();
    }

    /**
     * XML namespace of the app's message extensions, used both to build them in say and to read
     * them from received messages.
     */
    static final String EXTENSIONS = "http://meg-xmpp-extensions";

    /** Jonas at another device: signs in at the networking server, then at the chat server. */
    static XMPPTCPConnection chatAs(String email, String password, List<Message> received) throws Exception {
        // Logs in over REST with email and password to get the session token, which the chat
        // server then takes as the XMPP password.
        HttpURLConnection login = (HttpURLConnection) new URL("http://127.0.0.1:8472/v1/networks/net-0001/auth/email_login").openConnection();
        login.setRequestMethod("POST");
        login.setDoOutput(true);
        login.getOutputStream().write(new JSONObject().put("email", email).put("password", password).toString().getBytes());
        String token = new JSONObject(new String(login.getInputStream().readAllBytes())).getString("session_token");
        XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword("att-0003", token).setServiceName("127.0.0.1").setHost("127.0.0.1").setPort(5222)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required).build());
        // Only chat-type messages are collected; the listener runs asynchronously, so the caller's
        // list must be safe for concurrent use.
        connection.addAsyncStanzaListener(stanza -> received.add((Message) stanza), MessageTypeFilter.CHAT);
        connection.connect();
        connection.login();
        return connection;
    }

    /** A chat message from Jonas to Lena as the app sends them. */
    static void say(XMPPTCPConnection jonas, String text) throws Exception {
        Message message = new Message("att-0002@127.0.0.1", Message.Type.chat);
        message.setStanzaId(UUID.randomUUID().toString());
        message.setBody(text);
        DefaultExtensionElement info = new DefaultExtensionElement("message_info", EXTENSIONS);
        // date_sent is in whole seconds: the milliseconds divided by 1000, so 12345 ms gives 12.
        info.setValue("date_sent", String.valueOf(System.currentTimeMillis() / 1000));
        message.addExtension(info);
        // Each row holds the element name, uuid, first name and last name; the full name is the
        // two names joined by a space.
        String[][] people = {{"sender_attendee", "att-0003", "Jonas", "Brandt"}, {"recipient_attendee", "att-0002", "Lena", "Vogt"}};
        for (String[] person : people) {
            DefaultExtensionElement attendee = new DefaultExtensionElement(person[0], EXTENSIONS);
            attendee.setValue("uuid", person[1]);
            attendee.setValue("first_name", person[2]);
            attendee.setValue("last_name", person[3]);
            attendee.setValue("full_name", person[2] + " " + person[3]);
            message.addExtension(attendee);
        }
        jonas.sendStanza(message);
    }

    /**
     * Checks the condition up to 150 times with App.settle(100) between checks; the final assert
     * evaluates it once more and shows the screen's texts on failure.
     */
    static void waitFor(Activity activity, BooleanSupplier condition) {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            App.settle(100);
        }
        assertTrue(App.texts(activity), condition.getAsBoolean());
    }

    /**
     * Opens the event, reaches the login form from the attendee collection and logs in; the
     * returned activity is on whatever screen the login leads to.
     */
    public static FragmentActivity loggedIn(String email, String password) {
        FragmentActivity main = App.openEvent();
        open(main, "meglink://attendees/collection");
        click(main, R.id.btn_login_here);
        login(main, email, password);
        return main;
    }

    static void layout(Activity activity) {
        View v = activity.getWindow().getDecorView();
        // Exact 480 by 2000 pixel specs, then a layout at the same size, give every view a size
        // and let lists create their row views.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 2000);
    }

    static <T extends View> T find(View v, Class<T> type) {
        // Depth-first, parents before children; only the candidate's own visibility is checked,
        // and null means no match.
        if (type.isInstance(v) && v.getVisibility() == View.VISIBLE) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static EditText findEditText(View v, String text) {
        // Whole-text, exact match; the first EditText in depth-first order wins.
        if (v instanceof EditText && text.equals(((EditText) v).getText().toString())) {
            return (EditText) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText found = findEditText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static void login(FragmentActivity main, String email, String password) {
        // Both fields are looked up on the current screen's view, so the login form must be the
        // screen App.screen returns.
        type(main, R.id.edtTxtEmail, email);
        type(main, R.id.edtTxtPassword, password);
        click(main, R.id.btnLoginWithEmailAndPassword);
    }

    public static void open(FragmentActivity main, String meglink) {
        // The second argument is an empty string here; the settle lets the new screen attach
        // before callers use it.
        FragmentLauncher.handleMeglink(main, "", meglink, 0, null);
        App.settle(2000);
    }

    public static void type(FragmentActivity main, int id, String text) {
        ((EditText) App.screen(main).getView().findViewById(id)).setText(text);
    }

    public static void click(FragmentActivity main, int id) {
        // The id is looked up in the current screen's view only, not in the whole window, and
        // App.settle(2000) runs before returning.
        App.screen(main).getView().findViewById(id).performClick();
        App.settle(2000);
    }
}
