/*
 * Drives the app the way a user would and checks what the screens show. Every test first opens the
 * first event through App.openEvent. Screens are then reached by meglink through launch, by menu
 * items or by tapping list rows, and each step lets the main looper run for a set time so that
 * background queries finish before anything is read. The reading helpers at the end build each
 * row, group or footer view straight from its adapter and collect its texts, so they see what the
 * list would show and not only what has been laid out.
 */
package com.meldavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldavo.adapters.CustomSimpleCursorAdapter;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.adapters.SearchAdapter;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.detailview.DetailImageViewFragment;
import com.meldavo.detailview.DetailViewActionListenerManager;
import com.meldavo.detailview.DetailViewSectionQueryFactory;
import com.meldavo.detailview.DetailViewWithSectionsFragment;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.favorites.FavoritesManager;
import com.meldavo.fragments.ContactMEGFragment;
import com.meldavo.fragments.NoteFragment;
import com.meldavo.fragments.SettingsFragment;
import com.meldavo.homescreen.HomeScreenFragment;
import com.meldavo.imagesmanager.ImageServiceActivityComponent;
import com.meldavo.imagesmanager.ImageServiceListener;
import com.meldavo.licenses.LicenseFragment;
import com.meldavo.listview.CategoriesListViewFragment;
import com.meldavo.listview.ListViewFragment;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.main.MainActivity;
import com.meldavo.menu.MenuShortcutItem;
import com.meldavo.packagemanager.PackageManager;
import com.meldavo.utils.MemoryCache;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The browsing jobs from the program's start on the bundled event: home screen, side menu, entity
 * lists, categories and detail views; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {

    @Test
    public void homeScreenShowsLogoShortcutsAndGroupedSearchThatOpensItsEntity() {
        FragmentActivity main = App.openEvent();
        HomeScreenFragment home = (HomeScreenFragment) App.screen(main);
        assertNotNull(((ImageView) home.getView().findViewById(R.id.homeScreenEventLogo)).getDrawable());
        // App.texts walks the visible views depth-first and puts one text on each line, so the
        // shortcut labels must appear in this order with nothing between them.
        assertTrue(App.texts(main).contains("Exhibitors\nSessions\nPeople\nMaps\nProducts\nFavorites"));

        // A search refined after one that found only people keeps the groups in their order.
        EditText search = home.getView().findViewById(R.id.searchLeftBox);
        ExpandableListView results = home.getView().findViewById(R.id.omniSearchList);
        // A first search whose first groups find nothing shows the group that does.
        search.setText("okafor");
        App.settle(3000);
        assertEquals(View.VISIBLE, results.getVisibility());
        // Only the group that has a match is listed; groups without matches are left out rather
        // than shown empty.
        assertEquals("People (1)|", groupTitles(results));
        // This search is only settled, not checked. It refills the adapter once more before the
        // next search, whose groups must still come out in the fixed order.
        search.setText("schmidt");
        App.settle(3000);
        search.setText("acme");
        App.settle(3000);
        assertEquals("Exhibitors (1)|Products (2)|People (1)|Documents (1)|", groupTitles(results));
        // Child 0 of group 0 is the single exhibitor match, so the detail view that opens must be
        // for booth-1.
        tapChild(results, 0, 0);
        assertEquals("booth-1", ((DetailViewWithSectionsFragment) App.screen(main)).getUuid());

        // Going back from the detail view returns to the home screen, whose options menu must show
        // the update-on-wifi and all-events items.
        main.onBackPressed();
        App.settle(1000);
        assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.updateOnWifiButton).isVisible());
        assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.all_events).isVisible());
        // The shadow's click goes through the activity's menu handling, so this checks that the
        // settings item is wired to the settings screen.
        shadowOf(main).clickMenuItem(R.id.menu_section_general_settings);
        App.settle(1000);
        assertTrue(App.screen(main) instanceof SettingsFragment);
    }

    @Test
    public void sideMenuShowsSectionsBadgesAndFooterAndOpensItsItems() {
        FragmentActivity main = App.openEvent();
        ExpandableListView menu = main.findViewById(R.id.menuList);
        // These three changes are made before the rows are read, so that the badges count them: an
        // unread news item, a favorite, and an update directory for the event's android_data
        // subpackage.
        addUnreadNews(main);
        FavoritesManager.getInstance(main).addItemToFavorites(DatabaseEntityAliases.BOOTH, "booth-1");
        PackageManager.getInstance().createSubpackageUpdateDirectory("event1", "android_data");
        String rows = menuRows(menu);
        // menuRows puts a bar before and after every child, so a contains check on bar-separated
        // names also proves that the items are adjacent and in this order.
        assertTrue(rows, rows.contains("|Exhibitors|Products|Categories|Brands|"));
        // booth-1 and the content's preselected document
        assertTrue(rows, rows.contains("|Favorites 2|News 1|") && rows.contains("|Update 1|About the event|"));

        // The header of "Your event", which can't be collapsed, leaves its items shown.
        menu.performItemClick(menu.getExpandableListAdapter().getGroupView(1, true, null, menu),
                menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1)), 0);
        // performItemClick is given a freshly built header view and the group's flat list
        // position, which is how the list routes a tap to its group-click handling.
        assertTrue(menu.isGroupExpanded(1));

        // The footer is the last position of the wrapping HeaderViewListAdapter, after all groups
        // and children. Its view is built on its own here, so its clicks are made on that view.
        View footer = ((HeaderViewListAdapter) menu.getAdapter()).getView(menu.getAdapter().getCount() - 1, null, menu);
        assertTrue(App.texts(footer).contains("Sign in\nLicenses\n(C) "));
        footer.findViewById(R.id.meg_text).performClick();
        App.settle(1000);
        assertTrue(App.screen(main) instanceof ContactMEGFragment);
        footer.findViewById(R.id.licenses).performClick();
        App.settle(1000);
        assertTrue(App.screen(main) instanceof LicenseFragment);

        // tapMenu matches the item's stored title, which for this shortcut is a resource-style
        // key. The activity title then shows the readable label.
        tapMenu(menu, "menu_section_your_event_brands");
        assertEquals("Brands", main.getTitle().toString());
        assertEquals(Arrays.asList("Acme Pro", "Cobalt Cloud"), rows(main));
    }

    @Test
    public void entityListsShowTheirRowsRecommendedSectionFiltersAndSearch() throws Exception {
        FragmentActivity main = App.openEvent();
        // A LinkedHashMap keeps the launch order, and the key is used as the assertion message, so
        // a failure names the first list whose rows differ.
        Map<String, List<String>> lists = new LinkedHashMap<>();
        lists.put("speakers/collection", Arrays.asList("Dr. Ben Okafor", "Clara Rossi", "Anna Schmidt"));
        lists.put("top_sponsors/collection", Arrays.asList("Acme Corp", "Acme Corp"));
        lists.put("tracks/collection", Arrays.asList("Main Stage", "Technology"));
        lists.put("documents/collection", Arrays.asList("Floor Plan"));
        lists.put("lists/list-1", Arrays.asList("Acme Corp", "Cobalt Systems", "Acme Corp", "Cobalt Systems"));
        for (Map.Entry<String, List<String>> list : lists.entrySet()) {
            launch(main, null, "meglink://" + list.getKey());
            assertEquals(list.getKey(), list.getValue(), rows(main));
        }

        // Exhibitors: the recommended section first, then all; the track filter keeps one track.
        ListViewFragment exhibitors = (ListViewFragment) launch(main, null, "meglink://exhibitors/collection");
        // The first two rows are the recommended section and the next four are the full list,
        // which is why names repeat. Section headers have no rowTitle and are not counted.
        assertEquals(Arrays.asList("Acme Corp", "Cobalt Systems", "Acme Corp", "Brightline Media", "Cobalt Systems", "Delta Foods"), rows(main));
        assertEquals(3, main.getActionBar().getNavigationItemCount());
        // Position 2 is the last of the three navigation entries. After choosing it, only that
        // track's exhibitors remain, again in both sections.
        exhibitors.onNavigationItemSelected(2, 0);
        App.settle(1000);
        assertEquals(Arrays.asList("Cobalt Systems", "Cobalt Systems"), rows(main));

        // Products: one location filter entry per hall, and the action-bar search.
        ListViewFragment products = (ListViewFragment) launch(main, null, "meglink://products/collection");
        assertEquals(3, main.getActionBar().getNavigationItemCount());
        products.onNavigationItemSelected(2, 0);
        App.settle(1000);
        assertEquals(Arrays.asList("Fair Lunch Box", "Venue Planner"), rows(main));
        // Position 0 clears the hall filter before the search, so the search result is not
        // narrowed by the hall chosen above.
        products.onNavigationItemSelected(0, 0);
        products.onQueryTextChange("dri");
        App.settle(1000);
        assertEquals(Arrays.asList("Acme Drill"), rows(main));

        // With the bottom banner switched on, the exhibitors list shows its image from the start.
        File banner = PackageManager.getInstance().getSubpackageDirectory("event1", "android_bottom_banner_ads");
        // The banner subpackage gets a config.json that switches it on, plus an image file, both
        // before the list is opened again.
        FileUtils.writeStringToFile(new File(banner, "config.json"), "{\"version\": 1, \"config\": {\"enabled\": true}, \"files\": []}", "UTF-8");
        try (FileOutputStream out = new FileOutputStream(new File(banner, "bottom_banner_ad.png"))) {
            // A 4 by 4 PNG is enough, because the test only checks that the view received a
            // drawable.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The configuration is updated before the launch, so the new exhibitors screen reads the
        // switched-on state.
        EventsManager.getInstance().getCurrentEvent().getConfiguration("android_bottom_banner_ads").update();
        launch(main, null, "meglink://exhibitors/collection");
        assertNotNull(((ImageView) main.findViewById(R.id.adViewBottomImage)).getDrawable());
    }

    @Test
    public void categoriesShowTheirSubCategoriesAndExhibitors() {
        FragmentActivity main = App.openEvent();
        launch(main, "menu_section_your_event_categories", "meglink://categories/collection");
        assertEquals(Arrays.asList("Food", "Services", "Tools"), rows(main));
        // The row is found by its name, so the test does not depend on where Tools sits in the
        // list.
        App.tapRow(main, android.R.id.list, rows(main).indexOf("Tools"));
        assertTrue(App.screen(main) instanceof CategoriesListViewFragment);
        assertEquals("Tools", main.getTitle().toString());
        // A category lists its sub-categories first and then its own exhibitors, all in one list.
        assertEquals(Arrays.asList("Power Tools", "Acme Corp"), rows(main));
        // Row 0 is the sub-category. Tapping it opens one more categories level under its own
        // title.
        App.tapRow(main, android.R.id.list, 0);
        assertEquals("Power Tools", main.getTitle().toString());
        assertEquals(Arrays.asList("Acme Corp"), rows(main));
    }

    @Test
    public void detailViewShowsSectionsAndRunsItsActions() {
        FragmentActivity main = App.openEvent();
        launch(main, null, "meglink://exhibitors/booth-1");
        // sections keys each group by its detail-section name in adapter order, so the key list
        // checks both which sections appear and their order.
        Map<String, String> sections = sections(main);
        assertEquals("[title, contact_details, description, locations, related_products, related_people, related_sessions, "
                + "related_documents, related_categories, brands]", sections.keySet().toString());
        // App.texts ends every text with a newline, so a two-line location row reads the hall and
        // then the stand.
        assertEquals("Hall A\nA10\n", sections.get("locations"));
        assertEquals("Anna Schmidt\nChief Executive\n", sections.get("related_people"));
        assertEquals("Acme Catalogue\n", sections.get("related_documents"));

        // Each item is clicked through the shadow, and its intent is taken off the
        // started-activity queue straight after. Every check therefore reads the intent of the
        // click just before it.
        shadowOf(main).clickMenuItem(R.id.myplanIndicator);
        assertTrue(FavoritesManager.getInstance(main).itemIsInFavorites(DatabaseEntityAliases.BOOTH, "booth-1"));
        shadowOf(main).clickMenuItem(R.id.add_to_contacts);
        assertEquals("Acme Corp", shadowOf(main).getNextStartedActivity().getStringExtra(ContactsContract.Intents.Insert.NAME));
        shadowOf(main).clickMenuItem(R.id.email);
        assertEquals("info@acme.example", shadowOf(main).getNextStartedActivity().getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        shadowOf(main).clickMenuItem(R.id.add_to_calendar);
        assertEquals("Acme Corp", shadowOf(main).getNextStartedActivity().getStringExtra("title"));
        // Share starts a chooser whose EXTRA_INTENT carries the text; sharedText unwraps it.
        shadowOf(main).clickMenuItem(R.id.share);
        assertTrue(sharedText(main).contains("Exhibitor : Acme Corp, \nA10, Hall A"));

        // The group index of locations comes from the sections map, which keeps the adapter order,
        // so the tap lands on the locations group.
        tapChild(main.findViewById(R.id.detail_view_list), new ArrayList<>(sections.keySet()).indexOf("locations"), 0);
        assertEquals("MapParentViewFragment", App.screen(main).getClass().getSimpleName());
        // Going back leaves the map and returns to the detail view, whose menu holds the note
        // item.
        main.onBackPressed();
        App.settle(1000);
        shadowOf(main).clickMenuItem(R.id.note_indicator);
        App.settle(1000);
        assertTrue(App.screen(main) instanceof NoteFragment);
    }

    // --- the rules the jobs rest on ---

    @Test
    public void speakerLinksPassTheAccessCheckAndShowNameTitleAndContact() {
        FragmentActivity main = App.openEvent();
        // getAccessQuery wraps a given selection in parentheses and appends the entity's access
        // condition. The speaker alias is checked on PERSON, and the top-sponsor alias on BOOTH,
        // where a null selection leaves only the condition.
        assertEquals("(uuid = 'x') and PERSON.access = 1", DBQueriesProvider.getAccessQuery(main, DatabaseEntityAliases.SPEAKER, "uuid = 'x'"));
        assertEquals("BOOTH.access = 1", DBQueriesProvider.getAccessQuery(main, DatabaseEntityAliases.TOP_SPONSOR, null));
        assertTrue(DatabaseUtils.isMeglinkAccessible(main, "meglink://top_sponsors/booth-1"));

        launch(main, null, "meglink://speakers/person-1");
        assertEquals("Speakers", main.getTitle().toString());
        // A speaker's detail view names its first section image_title rather than title.
        assertEquals("Anna Schmidt\nChief Executive\n", sections(main).get("image_title"));
        assertEquals("Acme Catalogue\n", sections(main).get("related_documents"));
        shadowOf(main).clickMenuItem(R.id.add_to_contacts);
        Intent contact = shadowOf(main).getNextStartedActivity();
        assertEquals("Anna Schmidt", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("Acme Corp", contact.getStringExtra(ContactsContract.Intents.Insert.COMPANY));
    }

    @Test
    public void searchGroupsKeepTheirOrderAndACategoryResultKeepsTheSearch() {
        FragmentActivity main = App.openEvent();
        // A group that has no place in the order goes last.
        List<CustomSimpleCursorAdapter> order = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // An empty column list, empty id list and null cursor are enough, because only the
            // adapters themselves are compared.
            order.add(new CustomSimpleCursorAdapter(main, 0, null, new String[0], new int[0]));
        }
        // The first two adapters form the known order. Adding 1, 2 and 0 must give 0, 1, 2:
        // adapter 1 keeps its place after adapter 0, and adapter 2, absent from the order, ends up
        // last.
        SearchAdapter groups = new SearchAdapter(new ArrayList<>(order.subList(0, 2)));
        groups.addGroup(order.get(1));
        groups.addGroup(order.get(2));
        groups.addGroup(order.get(0));
        assertEquals(order, Arrays.asList(groups.getGroupAdapter(0), groups.getGroupAdapter(1), groups.getGroupAdapter(2)));

        HomeScreenFragment home = (HomeScreenFragment) App.screen(main);
        ((EditText) home.getView().findViewById(R.id.searchLeftBox)).setText("tool");
        App.settle(3000);
        ExpandableListView results = home.getView().findViewById(R.id.omniSearchList);
        assertEquals("Exhibitors (1)|Categories (2)|", groupTitles(results));
        tapChild(results, 1, 1);
        // Opening the second category keeps the search as its siblingQuery argument. The term is
        // matched on row_top both as typed and upper-cased, with like wildcards on each side.
        assertEquals("(row_top like '%tool%' or row_top like '%TOOL%')", App.screen(main).getArguments().getString("siblingQuery"));
    }

    @Test
    public void navigationChoosesAmongAnnotatedLocationsAndKeepsTheSectionCursor() {
        FragmentActivity main = App.openEvent();
        // The locations cursor for booth-3 is built the way a detail section builds it: the
        // section query for the meglink, then the list query, then the cursor.
        Cursor locations = DBQueriesProvider.getQueryForListQueryProvider(main,
                DetailViewSectionQueryFactory.getQueryForDetailViewSection(main, "locations", "meglink://BOOTH/booth-3"), null, null).toCursor(main);
        // The navigation click is run directly on that cursor, without the detail screen.
        new DetailViewActionListenerManager(main, DatabaseEntityAliases.BOOTH, "booth-3").onNavigationClickListener(locations, "booth-3");
        // The listener must leave the cursor open, because the cursor belongs to the section that
        // passed it in.
        assertFalse(locations.isClosed());
        AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // With two annotated locations, the listener shows a chooser that lists both.
        assertEquals(2, chooser.getListView().getAdapter().getCount());
        assertEquals("Hall A / A20", App.texts(chooser.getListView().getAdapter().getView(0, null, chooser.getListView())).trim());
    }

    @Test
    public void imageSectionsUseTheirMeglinkForTheImageAndTheFullImageView() throws Exception {
        FragmentActivity main = App.openEvent();
        // A more-tab entry's image is its value, read from the images folder before any download.
        File image = new File(main.getDir("images", 0), "http//127.0.0.18471/images/about.png.png");
        image.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        launch(main, null, "meglink://more_tab_items/more-about");
        ExpandableListView list = main.findViewById(R.id.detail_view_list);
        // Building the child view from the adapter starts the image load. The short settle lets
        // that load finish from the file written above.
        ImageView shown = list.getExpandableListAdapter().getChildView(0, 0, false, null, list).findViewById(R.id.image);
        App.settle(100);
        assertNotNull(shown.getDrawable());

        launch(main, null, "meglink://products/prod-1");
        list = main.findViewById(R.id.detail_view_list);
        // Clicking the product's image opens the full-image screen. That screen carries the
        // product's meglink, with the table name PRODUCT in place of the products alias.
        list.getExpandableListAdapter().getChildView(0, 0, false, null, list).findViewById(R.id.image).performClick();
        App.settle(1000);
        assertTrue(App.screen(main) instanceof DetailImageViewFragment);
        assertEquals("meglink://PRODUCT/prod-1", ((BaseFragment) App.screen(main)).getFragmentMegLink());
    }

    @Test
    public void newsShareAndPendingImageRequests() {
        FragmentActivity main = App.openEvent();
        addUnreadNews(main);
        launch(main, null, "meglink://news/news-9");
        ExpandableListView list = main.findViewById(R.id.detail_view_list);
        // The share section's position is looked up by name, and its button is clicked in a
        // freshly built child view.
        int share = new ArrayList<>(sections(main).keySet()).indexOf("share");
        list.getExpandableListAdapter().getChildView(share, 0, false, null, list).findViewById(R.id.button).performClick();
        // The shared text is the news title, a blank line, then its description.
        assertTrue(sharedText(main).contains("Late opening\n\nHall B opens at 10:00."));

        // Two requests for one image are both served by its one download.
        ImageServiceActivityComponent component = new ImageServiceActivityComponent(main, new MemoryCache());
        component.onCreate(null);
        List<String> served = new ArrayList<>();
        component.addManagedImageRequest("http://x/a.png", listener(served, "first"));
        component.addManagedImageRequest("http://x/a.png", listener(served, "second"));
        // A single onImageDownloaded call for the URL must reach both listeners, in the order they
        // were added.
        component.onImageDownloaded("http://x/a.png", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        assertEquals(Arrays.asList("first", "second"), served);
    }

    @Test
    public void newsWithoutDescriptionStillListsTheRow() {
        FragmentActivity main = App.openEvent();
        addUnreadNews(main);
        // This news row is inserted without a description column, through the same content URI
        // that addUnreadNews uses.
        ContentValues news = new ContentValues();
        news.put("uuid", "news-10");
        news.put("title", "Shuttle times");
        news.put("pub_date", 1904950000000L);
        news.put("read", 0);
        main.getContentResolver().insert(DatabaseUtils.getContentUri(DatabaseEntityAliases.EVENT_NEWS), news);
        // The user opens the news list.
        launch(main, null, "meglink://news/collection");
        assertEquals(Arrays.asList("Late opening", "Shuttle times"), rows(main));
    }

    @Test
    public void aListKeepsItsTitleInItsFragmentAndIsRebuiltWithItsActivity() {
        // The controller is kept so that the same MainActivity can be recreated later in the test.
        ActivityController<MainActivity> controller = App.openEventController();
        // The title passed to the launch is stored on the fragment, and the fragment's getTitle
        // returns it.
        launch(controller.get(), "Tools", "meglink://PRODUCT_CATEGORY/cat-1");
        assertEquals("Tools", ((BaseFragment) App.screen(controller.get())).getTitle());
        launch(controller.get(), null, "meglink://brands/collection");
        // recreate tears the activity down and builds it again. After settling, the brands list
        // must come back with the same rows.
        controller.recreate();
        App.settle(2000);
        assertEquals(Arrays.asList("Acme Pro", "Cobalt Cloud"), rows(controller.get()));
    }

    // --- helpers ---

    static Fragment launch(FragmentActivity main, String title, String meglink) {
        // Opens the meglink from the main screen and returns whatever fragment is then in the
        // container. Callers cast it to the type they expect.
        FragmentLauncher.handleMeglink(main, title, meglink, 0, null);
        // One and a half seconds of main-looper time let the new screen's queries finish before
        // the caller reads it.
        App.settle(1500);
        return App.screen(main);
    }

    /** An unread news item, added after the menu's feed update has cleared the bundled ones. */
    static void addUnreadNews(FragmentActivity main) {
        ContentValues news = new ContentValues();
        news.put("uuid", "news-9");
        news.put("title", "Late opening");
        news.put("description", "Hall B opens at 10:00.");
        news.put("pub_date", 1904940000000L);
        news.put("read", 0);
        main.getContentResolver().insert(DatabaseUtils.getContentUri(DatabaseEntityAliases.EVENT_NEWS), news);
        // The settle gives queued work time to run before the caller reads counts or lists.
        App.settle(1000);
    }

    static String sharedText(FragmentActivity main) {
        // The chooser intent wraps the share intent in EXTRA_INTENT. Each call takes the next
        // started activity off the queue, so it must come right after the share click.
        return shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getStringExtra(Intent.EXTRA_TEXT);
    }

    static ImageServiceListener listener(List<String> served, String name) {
        // Each listener adds its name when it is called, so the list records which listeners were
        // served and in what order.
        return new ImageServiceListener() {
            @Override
            public void onImageDownloaded(String url, Bitmap bitmap) {
                served.add(name);
            }
        };
    }

    /** The row titles of the list on screen, section headers left out. */
    static List<String> rows(FragmentActivity main) {
        // Each row view is built fresh from the adapter, so rows are read even if the list has not
        // laid them out. Views without a rowTitle, such as section headers, are skipped.
        ListView list = App.screen(main).getView().findViewById(android.R.id.list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView title = list.getAdapter().getView(i, null, list).findViewById(R.id.rowTitle);
            if (title != null) {
                rows.add(title.getText().toString());
            }
        }
        return rows;
    }

    static String groupTitles(ExpandableListView list) {
        StringBuilder sb = new StringBuilder();
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            // Each group header is built as expanded and its texts are trimmed. Every title is
            // followed by a bar, so an empty adapter gives an empty string.
            sb.append(App.texts(list.getExpandableListAdapter().getGroupView(g, true, null, list)).trim()).append('|');
        }
        return sb.toString();
    }

    /** The detail view's sections by name, each with the texts of its rows. */
    static Map<String, String> sections(FragmentActivity main) {
        ExpandableListView list = main.findViewById(R.id.detail_view_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        Map<String, String> sections = new LinkedHashMap<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            StringBuilder texts = new StringBuilder();
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                // A group with no children gives an empty string for its section.
                texts.append(App.texts(adapter.getChildView(g, c, false, null, list)));
            }
            // The key comes from the group's MegCursorAdapter, so every group in the detail list
            // must be one. A repeated section name would replace the earlier entry in the map.
            sections.put(((MegCursorAdapter) adapter.getGroup(g)).getDetailSection(), texts.toString());
        }
        return sections;
    }

    static void tapChild(ExpandableListView list, int group, int child) {
        View row = list.getExpandableListAdapter().getChildView(group, child, false, null, list);
        // The packed and flat positions turn the group and child into the list index that
        // performItemClick needs.
        list.performItemClick(row, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
        App.settle(1500);
    }

    static String menuRows(ExpandableListView menu) {
        // The leading bar lets every name, including the first, be matched between two bars.
        StringBuilder sb = new StringBuilder("|");
        ExpandableListAdapter adapter = menu.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                // Newlines inside a row become spaces, so a badge count stays with its label, as
                // in Favorites 2.
                sb.append(App.texts(adapter.getChildView(g, c, false, null, menu)).trim().replace('\n', ' ')).append('|');
            }
        }
        return sb.toString();
    }

    static void tapMenu(ExpandableListView menu, String title) {
        ExpandableListAdapter adapter = menu.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                // The match is on the title stored in MenuShortcutItem, which need not be the
                // label the user sees.
                if (((MenuShortcutItem) adapter.getChild(g, c)).getTitle().equals(title)) {
                    tapChild(menu, g, c);
                    return;
                }
            }
        }
        // When no item has the title, the test fails with that title instead of silently tapping
        // nothing.
        throw new AssertionError(title);
    }
}
