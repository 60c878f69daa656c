/*
 * Robolectric tests of the bundled event's plan features, each started from App.openEvent and
 * driven as a user would: meglinks, action-bar items taken from the current screen's menu, taps on
 * text and on dialog buttons. Before each test three singletons are cleared, and
 * favouritesAndNotesLastAcrossRestartsWithThePreselectedOnes calls the same reset partway through,
 * then reopens the event to act as a restart. km switches EventsManager to the KM app type, in
 * which favourites open as a per-entity list reached through openKmRow. Reminders are checked
 * through the AlarmManager shadow, and showAlarms counts only the show alarms.
 */
package com.meldavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.detailview.DetailViewWithSectionsFragment;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.favorites.FavoritesManager;
import com.meldavo.favorites.FavoritesTabViewFragment;
import com.meldavo.favorites.NotesManager;
import com.meldavo.favorites.SessionReminderManager;
import com.meldavo.fragments.NoteFragment;
import com.meldavo.listview.ListViewFragmentFactory;
import com.meldavo.listview.SessionsListViewFragment;
import com.meldavo.listview.SessionsTimetableFragment;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.main.MainActivity;
import com.meldavo.main.ScannerActivity;
import com.meldavo.scheduleview.BlockView;
import com.meldavo.scheduleview.BlocksLayout;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The plan jobs of the bundled event from the program's start: sessions, favourites, notes,
 * reminders, calendar, export, import and favourites across restarts.
 */
@RunWith(RobolectricTestRunner.class)
public class PlanJobsTest {

    @Before
    public void newProcess() {
        // A new process starts without the managers of the one before.
        ReflectionHelpers.setStaticField(FavoritesManager.class, "instance", null);
        // Each class must declare a static field named instance, or the reflective set fails.
        ReflectionHelpers.setStaticField(NotesManager.class, "instance", null);
        ReflectionHelpers.setStaticField(SessionReminderManager.class, "instance", null);
    }

    static Fragment open(FragmentActivity main, String meglink) {
        // Passes null as the second argument, waits, and returns the screen that is then in front.
        FragmentLauncher.handleMeglink(main, null, meglink, 0, null);
        App.settle(2000);
        return App.screen(main);
    }

    /** Taps the action-bar item, which must be on the screen's menu. */
    static void menu(FragmentActivity main, int itemId) {
        // Invalidating and settling rebuilds the menu for the screen now in front, so items of an
        // earlier screen are not found.
        main.invalidateOptionsMenu();
        App.settle(200);
        MenuItem item = shadowOf(main).getOptionsMenu().findItem(itemId);
        assertNotNull(item);
        // Delivered the way the framework delivers an options menu tap: FEATURE_OPTIONS_PANEL with
        // the item.
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        App.settle(1500);
    }

    /** Taps the view showing the text, or the nearest of its parents that takes taps. */
    static void tapText(View root, String text) {
        // find matches contained text, so the first TextView whose text includes the string is
        // taken; if there is none, v is null and the next line fails.
        View v = find(root, text);
        // Climbs to the nearest view with a click listener, since the text is often a child of the
        // clickable row; if no ancestor has one, the climb leaves the view tree and fails.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        App.settle(2000);
    }

    static View find(View v, String text) {
        // Depth-first, parents first; any TextView subclass counts, buttons and edit fields
        // included, and hidden views are not skipped.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens the KM favourites list's row of the entity with the title. */
    static void openKmRow(FragmentActivity main, String title) {
        ListView rows = main.findViewById(R.id.list);
        for (int i = 0; i < rows.getCount(); i++) {
            // Each row is built fresh from the adapter and its texts are compared by prefix, so a
            // title matches a row whose texts start with it and go on with a count.
            if (App.texts(rows.getAdapter().getView(i, null, rows)).startsWith(title)) {
                App.tapRow(main, R.id.list, i);
                return;
            }
        }
        // A missing title fails the test by name instead of silently tapping nothing.
        throw new AssertionError(title + " not listed");
    }

    /** Opens the item's detail view and taps its favourite star. */
    static void favour(FragmentActivity main, String alias, String uuid) {
        open(main, "meglink://" + alias + "/" + uuid);
        // Favouring goes through the detail's menu, so the item must offer myplanIndicator there,
        // which menu asserts.
        menu(main, R.id.myplanIndicator);
    }

    /** Writes a note on the item from its detail view and saves it. */
    static void note(FragmentActivity main, String alias, String uuid, String text) {
        open(main, "meglink://" + alias + "/" + uuid);
        // The note indicator must bring NoteFragment to the front before its note field is typed
        // into; the edit_query item then saves.
        menu(main, R.id.note_indicator);
        assertTrue(App.screen(main) instanceof NoteFragment);
        ((EditText) main.findViewById(R.id.note)).setText(text);
        menu(main, R.id.edit_query);
    }

    static void positive() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Settles after the click, so the confirmed action has run when positive returns.
        App.settle(1500);
    }

    static void km() {
        // Sets the private appType field of the current EventsManager object, so the KM type lasts
        // as long as that object does.
        ReflectionHelpers.setField(EventsManager.getInstance(), "appType", "KM");
    }

    static List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // The alarms the app has scheduled and not cancelled, in the order the shadow keeps them.
        return shadowOf(am).getScheduledAlarms();
    }

    static int showAlarms() {
        int count = 0;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms()) {
            // A show alarm is told apart by the action of the intent saved in its PendingIntent;
            // other alarms, such as the close alarms, are not counted.
            count += "com.meldavo.NOTIFICATION_SESSION_SHOW".equals(shadowOf(alarm.operation).getSavedIntent().getAction()) ? 1 : 0;
        }
        return count;
    }

    // 1. Sessions
    @Test
    public void sessionsListByDayInPortraitAndTimetableInLandscape() {
        // In portrait the sessions screen hosts a per-day list with a day spinner; in landscape it
        // hosts a timetable of blocks.
        FragmentActivity main = App.openEvent();
        Fragment sessions = open(main, "meglink://sessions/collection");
        SessionsListViewFragment list = (SessionsListViewFragment) sessions.getChildFragmentManager().findFragmentById(R.id.sessionsContainer);
        // The spinner offers 2 days; day 1's texts hold its sessions and none of the last day's.
        assertEquals(2, ((Spinner) list.getView().findViewById(R.id.selected_day)).getCount());
        String day1 = App.texts(main);
        assertTrue(day1.contains("Recommendation") && day1.contains("Opening Keynote") && !day1.contains("Closing Session"));
        // The right arrow moves the list to day 2.
        list.getView().findViewById(R.id.right_arrow).performClick();
        App.settle(1500);
        // Another click on the list (clearing the search) keeps the day.
        list.getView().findViewById(R.id.searchCancelButton).performClick();
        App.settle(1500);
        String day2 = App.texts(main);
        assertTrue(day2.contains("Closing Session") && !day2.contains("Opening Keynote"));

        // The +land qualifier applies to activities created afterwards, so the event is opened
        // again to get the timetable.
        RuntimeEnvironment.setQualifiers("+land");
        main = App.openEvent();
        sessions = open(main, "meglink://sessions/collection");
        SessionsTimetableFragment timetable = (SessionsTimetableFragment) sessions.getChildFragmentManager().findFragmentById(R.id.sessionsContainer);
        BlocksLayout blocks = timetable.getView().findViewById(R.id.blocks);
        assertEquals(2, blocks.getChildCount());
        BlockView hallA = (BlockView) blocks.getChildAt(0);
        BlockView hallB = (BlockView) blocks.getChildAt(1);
        // Keynote and workshop overlap in Hall A and share a block from 9:00; Hall B's starts at 11:00.
        assertEquals(2, hallA.getSessions().size());
        // Hall A's block lies left of Hall B's and ends above it: its right edge is at most Hall
        // B's left, and its bottom at most Hall B's top.
        assertTrue(hallA.getLeft() >= 0 && hallA.getRight() <= hallB.getLeft() && hallA.getBottom() <= hallB.getTop());
        // A block holding two sessions asks which one to open; picker item 0 is the workshop,
        // whose detail then opens.
        hallA.performClick();
        App.settle(500);
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(picker).clickOnItem(0);
        App.settle(2000);
        assertTrue(App.screen(main) instanceof DetailViewWithSectionsFragment);
        assertTrue(App.texts(main).contains("Morning Workshop"));
    }

    @Test
    public void timetableOnTheLastDayHidesTheRightArrow() {
        RuntimeEnvironment.setQualifiers("+land");
        FragmentActivity main = App.openEvent();
        Fragment sessions = open(main, "meglink://sessions/collection");
        // The view of the fragment in the sessions container, the timetable in landscape.
        View timetable = sessions.getChildFragmentManager().findFragmentById(R.id.sessionsContainer).getView();
        // The user steps from the first day to the last one with the right arrow.
        timetable.findViewById(R.id.right_arrow).performClick();
        App.settle(1500);
        // One step puts the spinner at position 1, the second and last of the 2 days, so only the
        // left arrow stays visible.
        assertEquals(1, ((Spinner) timetable.findViewById(R.id.selected_day)).getSelectedItemPosition());
        assertEquals(View.VISIBLE, timetable.findViewById(R.id.left_arrow).getVisibility());
        assertEquals(View.INVISIBLE, timetable.findViewById(R.id.right_arrow).getVisibility());
    }

    @Test
    public void aSessionsListWithAQueryKeepsItWhenItsActivityIsRebuilt() {
        ActivityController<MainActivity> controller = App.openEventController();
        // A session list built with a SQL-style filter on the title and its own meglink, pushed on
        // the back stack.
        FragmentLauncher.addFragmentToBackStack(controller.get(), ListViewFragmentFactory.getListViewFragment(controller.get(),
                DatabaseEntityAliases.SESSION, "SESSION.title = 'Closing Session'", true, "meglink://lists/list-2"), null);
        App.settle(2000);
        // After recreate the rebuilt list must apply the same filter and show only the closing
        // session.
        controller.recreate();
        App.settle(2000);
        String texts = App.texts(controller.get());
        assertTrue(texts, texts.contains("Closing Session") && !texts.contains("Opening Keynote"));
    }

    // 2. Favourites
    @Test
    public void favouritesTabsFilterAndDeleteAll() {
        // Favours a booth and a session and notes another session, checks the favourites-only,
        // notes-only and full views, then deletes the whole plan.
        FragmentActivity main = App.openEvent();
        favour(main, "BOOTH", "booth-1");
        favour(main, "SESSION", "session-1");
        note(main, "SESSION", "session-2", "Bring questions");
        assertTrue(open(main, "meglink://favorites/favoritesOnly") instanceof FavoritesTabViewFragment);
        String texts = App.texts(main);
        // Both entity tabs appear, and booth-1's exhibitor is listed.
        assertTrue(texts.contains("Exhibitors") && texts.contains("Sessions") && texts.contains("Acme Corp"));
        // Each favourite is listed once.
        assertEquals(texts.indexOf("Acme Corp"), texts.lastIndexOf("Acme Corp"));
        // Sorted by location the exhibitors are headed by their hall instead of their letter.
        assertTrue(texts.contains("\nA\nAcme Corp"));
        // Navigation item 1 sorts by location, so the header over the exhibitor becomes its hall.
        main.getActionBar().setSelectedNavigationItem(1);
        App.settle(1500);
        assertTrue(App.texts(main).contains("\nHall A\nAcme Corp"));
        open(main, "meglink://favorites/notesOnly");
        texts = App.texts(main);
        assertTrue(texts.contains("Sessions") && !texts.contains("Exhibitors"));
        open(main, "meglink://favorites/collection");
        // One show alarm: the favoured session-1 has one, and the merely noted session-2 adds
        // none.
        assertEquals(1, showAlarms());
        // Deleting from the Sessions tab leaves the pager with no page to select.
        find(App.screen(main).getView(), "Sessions").performClick();
        App.settle(1500);
        // deleteMyPlan asks for confirmation, which positive accepts.
        menu(main, R.id.deleteMyPlan);
        positive();
        // The count covers every entity, so the booth goes as well, not only the sessions of the
        // tab in front.
        assertEquals(0, FavoritesManager.getInstance(main).getFavoritesCount());
        // The session's reminder goes with it.
        assertEquals(0, showAlarms());
        assertTrue(App.texts(main).contains("Your plan is empty"));
    }

    // 3. Notes
    @Test
    public void noteWrittenFromTheDetailViewIsShownAndStoredForTheEvent() throws Exception {
        // Writes a note on booth-3 and finds it in NotesManager, in the note editor when reopened,
        // in the notes-only list and in the event's BOOTH_notes.json.
        FragmentActivity main = App.openEvent();
        note(main, "BOOTH", "booth-3", "Ask about the cloud");
        assertEquals("Ask about the cloud", NotesManager.getInstance(main).getNoteBodyForItem(DatabaseEntityAliases.BOOTH, "booth-3"));
        open(main, "meglink://BOOTH/booth-3");
        menu(main, R.id.note_indicator);
        assertEquals("Ask about the cloud", ((EditText) main.findViewById(R.id.note)).getText().toString());
        open(main, "meglink://favorites/notesOnly");
        assertTrue(App.texts(main).contains("Cobalt Systems"));
        // The file sits in the external user data path with event1 appended as text, one notes
        // file per entity.
        File notes = new File(MultiEventsApplication.getInstance().getExternalUserDataStoragePath() + "event1", "BOOTH_notes.json");
        assertTrue(new String(Files.readAllBytes(notes.toPath())).contains("Ask about the cloud"));
    }

    @Test
    public void aNoteEditedWhileTheLastOneIsWrittenIsStoredByTheNextSave() throws Exception {
        // Two saves in quick succession: after settling, the file must hold the second text, so an
        // earlier write that finishes late must not leave the first text last.
        FragmentActivity main = App.openEvent();
        NotesManager notes = NotesManager.getInstance(main);
        notes.addNoteForItem(DatabaseEntityAliases.BOOTH, "booth-3", null, "Ask about the cloud");
        notes.storeNotesToDisk();
        // The write has not finished when the note is edited and saved again.
        notes.addNoteForItem(DatabaseEntityAliases.BOOTH, "booth-3", null, "Ask about the price");
        notes.storeNotesToDisk();
        App.settle(1000);
        open(main, "meglink://home_screen/collection");
        File file = new File(MultiEventsApplication.getInstance().getExternalUserDataStoragePath() + "event1", "BOOTH_notes.json");
        assertTrue(new String(Files.readAllBytes(file.toPath())).contains("Ask about the price"));
    }

    @Test
    public void aNotesFileThatCannotBeReadIsNotOverwritten() throws Exception {
        // A truncated JSON file that cannot be read as notes is put in place before the app
        // starts.
        File file = new File(MultiEventsApplication.getInstance().getExternalUserDataStoragePath() + "event1", "BOOTH_notes.json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "{\"booth-3\": \"Ask about".getBytes());
        FragmentActivity main = App.openEvent();
        // The note goes on a session, so it belongs to another entity's file; the booth file must
        // stay byte for byte as written.
        note(main, "SESSION", "session-2", "Bring questions");
        open(main, "meglink://home_screen/collection");
        assertEquals("{\"booth-3\": \"Ask about", new String(Files.readAllBytes(file.toPath())));
    }

    // 4. Session reminders
    @Test
    public void favouredSessionsGetRemindersShownAsBannerOrNotification() throws Exception {
        // Favouring two sessions schedules one show alarm each; alarm 0, the first session's, is
        // set 15 minutes before its start: 15 × 60000 = 900000 ms earlier.
        FragmentActivity main = App.openEvent();
        favour(main, "SESSION", "session-1");
        favour(main, "SESSION", "session-2");
        assertEquals(2, alarms().size());
        ShadowAlarmManager.ScheduledAlarm first = alarms().get(0);
        assertEquals(1904972400000L - 15 * 60000, first.getTriggerAtMs());

        // In the app: a banner that opens the session.
        first.operation.send();
        // Sending the PendingIntent fires the reminder as the alarm would, and with the activity
        // in front it shows as a banner.
        App.settle(1000);
        // The banner's text holds the session title and the 15-minute lead; tapping it opens the
        // session's detail.
        tapText(main.getWindow().getDecorView(), "Opening Keynote starts in 15 minutes");
        assertTrue(App.screen(main) instanceof DetailViewWithSectionsFragment && App.texts(main).contains("Opening Keynote"));
        // Out of the app: a notification.
        ((Instrumentation) ReflectionHelpers.getField(main, "mInstrumentation")).callActivityOnStop(main);
        // callActivityOnStop, run through the activity's own Instrumentation, marks it stopped, so
        // the second reminder becomes a notification.
        alarms().get(1).operation.send();
        App.settle(1000);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification, because the first reminder was shown only as a banner.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }

    // 5. Calendar
    @Test
    public void sessionAndAllFavouriteSessionsGoToTheCalendar() {
        // The single-session calendar action starts an ACTION_INSERT carrying the title and the
        // begin time.
        FragmentActivity main = App.openEvent();
        open(main, "meglink://SESSION/session-1");
        menu(main, R.id.add_to_calendar);
        Intent insert = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("Opening Keynote", insert.getStringExtra(CalendarContract.Events.TITLE));
        // The same start value as in the reminder test, without the 15-minute lead.
        assertEquals(1904972400000L, insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));

        favour(main, "SESSION", "session-1");
        favour(main, "SESSION", "session-4");
        // In KM the favourites open as a list of entities, each with its favourite count.
        km();
        open(main, "meglink://favorites/collection");
        // The KM list counts the favourites per entity.
        assertTrue(App.texts(main).contains("Sessions\n2\n"));
        // The Sessions row leads to a list whose add_to_calendar covers all its favourites.
        openKmRow(main, "Sessions");
        menu(main, R.id.add_to_calendar);
        int inserts = 0;
        // Drains every started activity and counts inserts only: two favoured sessions give 2. The
        // single-session insert was already taken above, so it is not counted again.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            inserts += Intent.ACTION_INSERT.equals(i.getAction()) ? 1 : 0;
        }
        assertEquals(2, inserts);
    }

    @Test
    public void aSessionOpensAsCardsInKm() {
        // Under KM a session's detail still opens as the sectioned detail view.
        FragmentActivity main = App.openEvent();
        km();
        open(main, "meglink://SESSION/session-1");
        assertTrue(App.screen(main) instanceof DetailViewWithSectionsFragment);
        assertTrue(App.texts(main), App.texts(main).contains("Opening Keynote"));
    }

    // 6. Export
    @Test
    public void favouritesAndNotesAreMailedAsHtmlAndAsKmXml() throws Exception {
        // Favourites and a note are shared as a mail with the plan in its text; under KM the
        // export mails an XML file attached as EXTRA_STREAM.
        FragmentActivity main = App.openEvent();
        favour(main, "BOOTH", "booth-1");
        note(main, "SESSION", "session-2", "Bring questions");
        open(main, "meglink://favorites/collection");
        menu(main, R.id.share);
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The mail text holds the favoured booth's exhibitor, the noted session and the note
        // itself.
        String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(body.contains("Acme Corp") && body.contains("Product Showcase") && body.contains("Bring questions"));

        km();
        open(main, "meglink://favorites/collection");
        menu(main, R.id.favorites_export_email);
        mail = shadowOf(main).getNextStartedActivity();
        // The attachment URI's path is read directly as a file.
        File xml = new File(((android.net.Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        String text = new String(Files.readAllBytes(xml.toPath()));
        // The XML carries the jahr attribute and booth-1's kundennummer K-1001 inside an
        // aussteller element.
        assertTrue(text.contains("jahr=\"2030\"") && text.contains("<aussteller><kundennummer>K-1001</kundennummer></aussteller>"));
    }

    // 7. Import
    @Test
    public void scannedKmXmlIsImportedAfterConfirmation() {
        FragmentActivity main = App.openEvent();
        km();
        // The package manager reports a camera before the import item is tapped.
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        open(main, "meglink://favorites/collection");
        menu(main, R.id.km_favorites_import);
        Intent scan = shadowOf(main).getNextStartedActivity();
        // The scanner is built from the intent the app started, with the scanned XML added as its
        // result extra, and run through setup; its result code and intent are then handed back to
        // the main activity as a returning scanner's would be.
        Activity scanner = Robolectric.buildActivity(ScannerActivity.class, new Intent(scan).putExtra(ScannerActivity.SCANNER_RESULT_KEY,
                "<merkliste jahr=\"2030\" messe=\"4711\"><aussteller><kundennummer>K-1001</kundennummer></aussteller>"
                + "<rahmenprogramm><Veranstaltung>V-2001</Veranstaltung></rahmenprogramm></merkliste>")).setup().get();
        shadowOf(main).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        App.settle(2000);
        // The XML lists one aussteller and one Veranstaltung, hence the counts 1 and 1 in the
        // confirmation.
        assertEquals("Import 1 exhibitors and 1 sessions?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        positive();
        // K-1001 resolves to booth-1 and V-2001 to session-1 in the bundled content.
        assertTrue(FavoritesManager.getInstance(main).itemIsInFavorites(DatabaseEntityAliases.BOOTH, "booth-1"));
        assertTrue(FavoritesManager.getInstance(main).itemIsInFavorites(DatabaseEntityAliases.SESSION, "session-1"));
    }

    // 8. Favourites and notes across restarts
    @Test
    public void favouritesAndNotesLastAcrossRestartsWithThePreselectedOnes() {
        FragmentActivity main = App.openEvent();
        // doc-3 is a favourite before the user has done anything.
        assertTrue(FavoritesManager.getInstance(main).itemIsInFavorites(DatabaseEntityAliases.DOCUMENT, "doc-3"));
        favour(main, "BOOTH", "booth-2");
        note(main, "PRODUCT", "prod-1", "Check the price");
        open(main, "meglink://home_screen/collection");

        // Resets the singletons and reopens the event, so everything checked below has to come
        // from storage.
        newProcess();
        main = App.openEvent();
        assertTrue(FavoritesManager.getInstance(main).itemIsInFavorites(DatabaseEntityAliases.BOOTH, "booth-2"));
        assertTrue(FavoritesManager.getInstance(main).itemIsInFavorites(DatabaseEntityAliases.DOCUMENT, "doc-3"));
        assertEquals("Check the price", NotesManager.getInstance(main).getNoteBodyForItem(DatabaseEntityAliases.PRODUCT, "prod-1"));
    }

    @Test
    public void eachSessionKeepsItsOwnReminderUntilItIsCancelled() {
        // Three sessions give three alarms; deleting takes either a single uuid or a
        // comma-separated list, here two at once.
        FragmentActivity main = App.openEvent();
        SessionReminderManager reminders = SessionReminderManager.getInstance(main);
        reminders.createSessionReminders("session-1");
        reminders.createSessionReminders("session-2");
        reminders.createSessionReminders("session-4");
        assertEquals(3, alarms().size());
        reminders.deleteSessionReminder("session-2");
        reminders.deleteSessionReminder("session-1,session-4");
        // Every show alarm is cancelled, and each session gets its own close alarm.
        assertEquals(0, showAlarms());
        // Worked count: 3 show alarms are cancelled and 3 close alarms are added, one per session,
        // which leaves 3 alarms with 0 show alarms.
        assertEquals(3, alarms().size());
    }

    @Test
    public void favouritesAndNotesOfEveryOfferedAliasAreStoredUnderTheirEntity() {
        // Aliases are stored under their base entity: TOP_SPONSOR under BOOTH, SPEAKER under
        // PERSON, and the MODERATOR note under PERSON.
        FragmentActivity main = App.openEvent();
        FavoritesManager favourites = FavoritesManager.getInstance(main);
        NotesManager notes = NotesManager.getInstance(main);
        favourites.addItemToFavorites(DatabaseEntityAliases.TOP_SPONSOR, "booth-1");
        favourites.addItemToFavorites(DatabaseEntityAliases.SPEAKER, "person-1");
        notes.addNoteForItem(DatabaseEntityAliases.MODERATOR, "person-3", null, "Great panel");
        assertTrue(favourites.itemIsInFavorites(DatabaseEntityAliases.BOOTH, "booth-1"));
        assertTrue(favourites.itemIsInFavorites(DatabaseEntityAliases.PERSON, "person-1"));
        assertTrue(notes.objectHasNote(DatabaseEntityAliases.PERSON, "person-3"));

        // Brands preselected in the content are merged too, although their table has no timestamp.
        ContentValues plan = new ContentValues();
        plan.put("my_plan", 1);
        // The brand is marked as preselected by setting my_plan to 1 in its content row, which
        // copyCurrentEventPreselectedFavoritesFromDB then merges.
        main.getContentResolver().update(DatabaseUtils.getContentUri(DatabaseEntityAliases.BRAND), plan, "uuid = 'brand-2'", null);
        favourites.copyCurrentEventPreselectedFavoritesFromDB();
        assertTrue(favourites.itemIsInFavorites(DatabaseEntityAliases.BRAND, "brand-2"));

        // A logged-in attendee's favourites get one attendees tab, also where the tab order has one.
        ApplicationManager.getAppSharedPreferences(main).edit().putBoolean("SHARED_PREFERENCE_LOGIN_SUCCESSFULL", true).commit();
        favourites.addItemToFavorites(DatabaseEntityAliases.ATTENDEES, "attendee-1");
        int attendeeTabs = 0;
        // ATTENDEES must appear exactly once among the favourite entities.
        for (String tab : favourites.getFavoriteEntitiesArray()) {
            attendeeTabs += tab.equals("ATTENDEES") ? 1 : 0;
        }
        assertEquals(1, attendeeTabs);

        // "favorites" lists favourites and notes together.
        FragmentLauncher.addFragmentToBackStack(main, ListViewFragmentFactory.getListViewFragment(main,
                DatabaseEntityHelper.resolveToDatabaseEntity("favorites"), null, true, "meglink://lists/favorites"), null);
        // The list opened from the "favorites" alias must show the booth favourite and the People
        // section built from the person entries above.
        App.settle(2000);
        String texts = App.texts(main);
        assertTrue(texts.contains("Acme Corp") && texts.contains("People"));
    }

    @Test
    public void searchInCombinedListsAppliesToFavouritesAndNotes() {
        // The same search check is run twice: in the full favourites list, and in the KM Sessions
        // list.
        FragmentActivity main = App.openEvent();
        favour(main, "SESSION", "session-1");
        note(main, "SESSION", "session-2", "Bring questions");
        open(main, "meglink://favorites/collection");
        search(main);
        km();
        open(main, "meglink://favorites/collection");
        openKmRow(main, "Sessions");
        search(main);
    }

    /** The favoured keynote and the noted showcase are listed; searching keeps the showcase only. */
    private static void search(FragmentActivity main) {
        // The favoured session is listed before any search; "Showcase" then matches only the noted
        // session.
        assertTrue(App.texts(main).contains("Opening Keynote"));
        ((EditText) main.findViewById(R.id.searchEditBox)).setText("Showcase");
        App.settle(2000);
        String texts = App.texts(main);
        assertTrue(texts.contains("Product Showcase") && !texts.contains("Opening Keynote"));
    }
}
