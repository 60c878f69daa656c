/*
 * Runs networking rules against a local ContentServer that serves files under
 * target/contentserver. NetworkingJobsTest.newProcess is called and the server is started before
 * each test, and the server is stopped after each test. One test feeds a hand-built section reply
 * straight into a request's response parser and reads back the stored section and attendee. One
 * counts observer notifications while messages are stored, updated and marked read. One edits the
 * profile through the fragment's activity-result and action-item callbacks and then reloads the
 * logged attendee from the server.
 */
package com.meldavo.nativenetworking;

import static com.meldavo.NetworkingJobsTest.loggedIn;
import static com.meldavo.NetworkingJobsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.android.volley.NetworkResponse;
import com.meldavo.App;
import com.meldavo.NetworkingJobsTest;
import com.meldavo.R;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.message.MessageManager;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.nativenetworking.database.AttendeeQueries;
import com.meldavo.nativenetworking.database.AttendeeSectionQueries;
import com.meldavo.nativenetworking.database.MessageQueries;
import com.meldavo.nativenetworking.editprofile.EditProfileFragment;
import com.meldavo.nativenetworking.list.AttendeeSectionContentRequest;
import com.meldavo.nativenetworking.messaging.NetworkingMessage;
import com.meldavo.user_database.UserDatabaseHelper;

import contentserver.ContentServer;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The rules the networking jobs rest on: section replies, stored attendees, messages and the profile image. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NetworkingRulesTest {

    /**
     * JUnit builds a new instance for each test method, so each test gets its own server object.
     */
    private final ContentServer server = new ContentServer(new File("target/contentserver"));

    @Before
    public void startServer() throws Exception {
        NetworkingJobsTest.newProcess();
        // The chained call starts the server on two ports in turn.
        server.start(8471).start(8472);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A section's reply stores its "url", is taken without an ETag, and keeps a stored attendee's details. */
    @Test
    public void sectionReplies() throws Exception {
        FragmentActivity main = loggedIn("lena.vogt@example.com", "lena2030");
        // Opening the attendee's page comes before the reply is parsed. The reply below has no
        // about-company text, so the later check that it is still present shows that parsing keeps
        // the stored attendee's details instead of replacing them.
        open(main, "meglink://attendees/att-0003");
        JSONObject jonas = new JSONObject().put("uuid", "att-0003").put("first_name", "Jonas").put("last_name", "Brandt")
                .put("company", "Cobalt Systems AG");
        byte[] reply = new JSONObject().put("items", new JSONArray().put(jonas)).put("count", 1).put("url", "/exhibitors").toString().getBytes();
        AttendeeSectionContentRequest request = AttendeeSectionContentRequest.newRequest(main, "Exhibitors", "\"old\"", null, null);
        // Volley declares parseNetworkResponse as protected, so it is called by reflection. The
        // response has status 200, the JSON built above as its body and an empty header map, so it
        // carries no ETag header.
        ReflectionHelpers.callInstanceMethod(request, "parseNetworkResponse",
                ClassParameter.from(NetworkResponse.class, new NetworkResponse(200, reply, new HashMap<String, String>())));
        // The section row is looked up by its name, and its URL column must hold the reply's url
        // field, /exhibitors.
        assertEquals("/exhibitors", AttendeeSectionQueries.getInstance(main).getSection("Exhibitors").getAsString("URL"));
        Attendee stored = AttendeeQueries.getInstance(main).retrieveAttendeeWithDetails("att-0003");
        assertEquals("Cobalt Systems AG", stored.getCompany());
        assertEquals("Industrial batteries.", stored.getAboutMyCompany());
        // An ETag must still be present on the stored attendee, although the response carried
        // none.
        assertNotNull(stored.getEtag());
    }

    /** Message changes reach the conversation's observers; a conversation's meeting row reads without meeting columns. */
    @Test
    public void conversationMessages() {
        Activity main = App.openEvent();
        AtomicInteger changes = new AtomicInteger();
        // The observer is keyed by the remote participant's uuid followed by "conversation". Its
        // handler runs on the main looper, so onChange is only counted once that looper runs.
        UserDatabaseHelper.getInstance(main).registerContentObserver("att-0003conversation", new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                changes.incrementAndGet();
            }
        });
        NetworkingMessage text = message(1);
        MessageManager.getInstance(main).storeMessage(text);
        text.setSent(true);
        MessageQueries.getInstance(main).updateNetworkingMessage(text);
        MessageQueries.getInstance(main).markAllConversationsAsRead("att-0003");
        App.settle(500);
        // The three writes above (store, update as sent, mark conversation read) must add up to
        // exactly two onChange calls once the looper has had 500 ms to run.
        assertEquals(2, changes.get());

        MessageManager.getInstance(main).storeMessage(message(2));
        Cursor conversation = MessageQueries.getInstance(main).getConversationsCursor("att-0003");
        NetworkingMessage read = new NetworkingMessage();
        // Each pass overwrites read with the current row, so only the cursor's last row is
        // checked. initFromCursor must also cope with this cursor's columns.
        while (conversation.moveToNext()) {
            read.initFromCursor(conversation);
        }
        conversation.close();
        assertEquals(2, read.getType());
    }

    /**
     * Every message goes to att-0003 at the current time. Only type 2 gets a meeting uuid, so
     * message(1) has none and message(2) is tied to meeting-1.
     */
    private static NetworkingMessage message(int type) {
        NetworkingMessage message = new NetworkingMessage();
        message.setRemoteParticipantUuid("att-0003");
        message.setDateTime(new Date());
        message.setText("Hello");
        message.setType(type);
        message.setMeetingUuid(type == 2 ? "meeting-1" : null);
        return message;
    }

    /** A cancelled crop leaves the profile image as it was; the other changes are saved. */
    @Test
    public void cancelledCrop() {
        FragmentActivity main = loggedIn("lena.vogt@example.com", "lena2030");
        // The image URL is taken before editing so it can be compared after the round trip to the
        // server.
        String image = EventsManager.getInstance().getLoggedAttendee().getImageUrl();
        open(main, "meglink://networking/edit_profile");
        EditProfileFragment edit = (EditProfileFragment) App.screen(main);
        NetworkingJobsTest.findEditText(edit.getView(), "Harbour Tech").setText("Harbour Tech GmbH");
        // One request's result hands back an image content URI, and the next request's result is
        // cancelled. The fragment then has a picked image but a cancelled result when done is
        // pressed.
        edit.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        edit.onActivityResult(3, Activity.RESULT_CANCELED, null);
        edit.onActionItemClicked(null, new RoboMenuItem(R.id.done));
        App.settle(3000);
        // After the save has had time to run, the details are fetched again from the server. The
        // assertions therefore check what the server kept, not the local copy.
        NativeNetworkingManager.getInstance(main).fetchLoggedAttendeeDetailsFromServer(false);
        App.settle(2000);
        assertEquals("Harbour Tech GmbH", EventsManager.getInstance().getLoggedAttendee().getCompany());
        assertEquals(image, EventsManager.getInstance().getLoggedAttendee().getImageUrl());
    }
}
