/*
 * Robolectric tests that drive the map features of a bundled event through its screens, as a user
 * would: opening the event, tapping hall pages, searching, switching halls, following routes and
 * ordering a favourites tour. A final group builds small navigation graphs by hand to check
 * shortest paths and tour reordering directly. Each UI test starts with openEvent, which can
 * switch the event to the KM variant, and then works through helpers such as openMaps, tapPage,
 * orderTour and walkSteps. Those helpers advance the app with App.settle or poll it with waitFor.
 * Map state kept in static fields is reset after every test so that no test inherits another's
 * layers, query or tour manager.
 */
package com.meldavo.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.meldavo.App;
import com.meldavo.R;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.detailview.DetailViewWithSectionsFragment;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.favorites.FavoritesManager;
import com.meldavo.listview.ListViewFragment;
import com.meldavo.listview.MapFavoritesNavigationListViewFragment;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.map.logos.MapBoothLogosLayer;
import com.meldavo.map.navigation.Graph;
import com.meldavo.map.navigation.MapNavigationManager;
import com.meldavo.map.navigation.MapNavigationRouteView;
import com.meldavo.map.navigation.ShortestPath;
import com.meldavo.map.navigation.favorites.MapFavoritesNavigationManager;
import com.meldavo.service.DownloadMapAssetsService;
import com.meldavo.MultiEventsApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The map jobs from the program's start on the bundled event (two halls, their map PDFs in the
 * database, four booths, a navigation graph over both halls), and the routing rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {

    /**
     * Runs after every test. Without this reset, a later test could find a highlight count, query,
     * cached titles or logos layer, or tour manager singleton left over from an earlier test's
     * activity.
     */
    @After
    public void forgetSharedMapState() {
        // The map screens keep these in static fields for the life of the process.
        MapUtils.highlightMaps = 0;
        MapUtils.myQuery = null;
        ReflectionHelpers.setStaticField(MapViewFragment.class, "mapBoothTitlesLayer", null);
        ReflectionHelpers.setStaticField(MapViewFragment.class, "mapBoothLogosLayer", null);
        ReflectionHelpers.setStaticField(MapFavoritesNavigationManager.class, "instance", null);
    }

    /**
     * A tap at a point on the page opens the marker of the booth under it. After switching to the
     * second hall, the earlier hall's marker is gone. Clicking a marker opens that exhibitor's
     * detail screen.
     */
    @Test
    public void floorMapTapsABoothToItsMarkerAndDetail() {
        FragmentActivity main = openEvent(false);
        MapViewFragment map = openMaps(main);
        // The point is 25% across and 30% down Hall A's page.
        tapPage(map, 0.25f, 0.3f);
        assertTrue(App.texts(main).contains("Hall A / A10"));

        ((Spinner) main.findViewById(R.id.bottomActionBarSpinner)).setSelection(1);
        // Gives the newly selected hall's PDF time to load before the next tap lands on it.
        App.settle(3000);
        tapPage(map, 0.65f, 0.6f);
        assertTrue(App.texts(main).contains("Hall B / B12"));
        assertFalse(App.texts(main).contains("Hall A / A10"));

        // The marker's annotation layout is what opens the detail screen.
        layer(map, MapMarkerLayer.class).findViewById(R.id.annotationLayout).performClick();
        App.settle(2000);
        assertTrue(App.screen(main) instanceof DetailViewWithSectionsFragment);
        assertTrue(App.texts(main).contains("Delta Foods"));
    }

    /**
     * Search results reached from another screen switch the map to the hall of the tapped stand.
     * An exhibitor at two stands keeps each stand separate, and a stand shared by two exhibitors
     * offers a choice.
     */
    @Test
    public void searchFocusFromOtherScreensAndSharedBoothsOnTheFloorMap() {
        FragmentActivity main = openEvent(false);
        MapViewFragment map = openMaps(main);
        // Cobalt Systems stands at A20 and B05: the tapped row's stand is focused.
        ((SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.search_icon).getActionView()).setQuery("Cobalt", false);
        App.settle(2000);
        tapRow((ListView) main.findViewById(R.id.searchResultList), "B05");
        App.settle(3000);
        // Position 1 in the hall spinner is Hall B, the hall that holds B05.
        assertEquals(1, ((Spinner) main.findViewById(R.id.bottomActionBarSpinner)).getSelectedItemPosition());
        assertTrue(App.texts(main).contains("Cobalt Systems\nHall B / B05\n"));

        // Focuses an annotation by its uuid in the given location, the route other screens take
        // into the map.
        MapParentViewFragment.openMapAndFocusAnnotation(main, "annot-a20", "hall-a");
        App.settle(3000);
        // Brightline Media and Cobalt Systems share A20: its marker offers both.
        assertTrue(App.texts(main).contains("Several exhibitors\nHall A / A20\n"));
        // The fragment in mapModeContainer is looked up again, because the reference taken before
        // the focus call may no longer be the one shown.
        map = map(main);
        tapPage(map, 0.65f, 0.3f);
        layer(map, MapMarkerLayer.class).findViewById(R.id.annotationLayout).performClick();
        App.settle(1000);
        // The dialog lists one row per exhibitor sharing A20: Brightline Media and Cobalt Systems.
        assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
    }

    /**
     * Opening the map from a highlighted list draws the list's booths, the favourite booths, and
     * booth labels and logos whose detail depends on the zoom. When two labels overlap, only one
     * of them is kept visible.
     */
    @Test
    public void layersShowTitlesLogosFavouritesAndTheHighlightedList() {
        FragmentActivity main = openEvent(true);
        // The favourite is added before the map opens, so the favourites layer is built with it.
        FavoritesManager.getInstance(main).addItemToFavorites(DatabaseEntityAliases.BOOTH, "booth-2");
        FragmentLauncher.handleMeglink(main, "Highlights", "meglink://lists/list-1", 0, null);
        App.settle(2000);
        // The list screen's open-map button opens the map with this list's booths highlighted.
        App.screen(main).getView().findViewById(R.id.open_map_halls_layout).performClick();
        App.settle(3000);
        MapViewFragment map = map(main);
        assertEquals("Highlights", main.getTitle().toString());
        // Hall A: the list's booth-1 and booth-3 (Cobalt also stands at A20) are highlighted, the
        // favourite booth-2 is marked.
        assertEquals(2, ((List<?>) ReflectionHelpers.getField(layer(map, MapVenueView.class), "favoritePointsList")).size());
        assertEquals(1, ((List<?>) ReflectionHelpers.getField(layer(map, MapFavoriteView.class), "favoritePointsList")).size());
        // At the full-page zoom, logos are hidden and labels show only stand numbers.
        assertEquals(View.GONE, layer(map, MapBoothLogosLayer.class).getVisibility());
        assertEquals("A10 A20", visibleTitles(map));

        // Zooms to a small rectangle given as fractions of the page. At this scale the labels add
        // exhibitor names and the logos layer becomes visible.
        map.muPDFActivity.setCenterAndScale(new RectF(0.22f, 0.28f, 0.28f, 0.32f));
        App.settle(1000);
        assertEquals("Acme Corp A10 Several exhibitors A20", visibleTitles(map));
        MapBoothLogosLayer logos = layer(map, MapBoothLogosLayer.class);
        assertEquals(View.VISIBLE, logos.getVisibility());
        // The logos of Acme Corp (A10) and Cobalt Systems (A20).
        assertEquals(2, logos.getChildCount());

        // Of two labels that overlap, one is shown.
        map.muPDFActivity.setCenterAndScale(new RectF(0f, 0f, 1f, 1f));
        // A hand-made cursor gives both annotations the same normalized centroid, 0.5 by 0.5, so
        // their labels overlap completely.
        MatrixCursor overlapping = new MatrixCursor(new String[] {EntityColumns.UUID, EntityColumns.CENTROID_NORMALIZED});
        overlapping.addRow(new Object[] {"annot-a10", "{\"x\":0.5,\"y\":0.5}"});
        overlapping.addRow(new Object[] {"annot-a20", "{\"x\":0.5,\"y\":0.5}"});
        MapBoothTitlesLayer titles = layer(map, MapBoothTitlesLayer.class);
        // Clearing the layer first ensures that only the two overlapping labels are counted.
        titles.removeAllViews();
        titles.setupFromCursor(overlapping);
        App.settle(1000);
        // Of the two labels, the one from the later row, A20, is left visible.
        assertEquals("A20", visibleTitles(map));
    }

    /**
     * In the standard variant, the right icon of the bottom bar swaps the map in mapModeContainer
     * for a tabbed list of halls and their booths.
     */
    @Test
    public void hallsShowAsTabsWithTheirBooths() {
        FragmentActivity main = openEvent(false);
        openMaps(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottomActionRightIcon).getVisibility());
        main.findViewById(R.id.bottomActionRightIcon).performClick();
        App.settle(2000);
        // The tabs replace the map as the child fragment held in the same container.
        Fragment halls = ((MapParentViewFragment) App.screen(main)).getChildFragmentManager().findFragmentById(R.id.mapModeContainer);
        assertTrue(halls instanceof MapHallsTabsViewFragment);
        String texts = App.texts(main);
        assertTrue(texts.contains("Hall A\nHall B\n"));
        // Acme Corp's row comes before Cobalt Systems' row in the text of the tabs screen.
        assertTrue(texts.indexOf("Acme Corp") < texts.indexOf("Cobalt Systems"));
    }

    /**
     * In the KM variant, the halls button opens a list of all booths, with a spinner that filters
     * them by location.
     */
    @Test
    public void hallsShowAsAListOfBoothsInKm() {
        FragmentActivity main = openEvent(true);
        openMaps(main);
        main.findViewById(R.id.open_map_halls_layout).performClick();
        App.settle(2000);
        assertTrue(App.screen(main) instanceof ListViewFragment);
        ListView list = App.screen(main).getView().findViewById(android.R.id.list);
        row(list, "Hall B / B12");
        Spinner filter = App.screen(main).getView().findViewById(R.id.tracks_or_location_spinner);
        assertEquals("All locations", filter.getAdapter().getItem(0));
        // The filter offers the halls and filters by hall.
        filter.setSelection(2);
        App.settle(1000);
        assertEquals("Hall B", App.texts(filter).trim());
        row(list, "Hall B / B12");
        // Once the list is filtered to Hall B, no row contains Acme Corp, so row throws the
        // AssertionError that assertThrows expects.
        assertThrows(AssertionError.class, () -> row(list, "Acme Corp"));
    }

    /**
     * Opening the event starts the map prefetch service. A zero-length map file on disk is then
     * rewritten with the PDF kept in the database, and its page is drawn in that PDF's
     * proportions.
     */
    @Test
    public void mapFilesComeFromTheDatabaseAndArePrefetched() throws Exception {
        FragmentActivity main = openEvent(false);
        List<String> started = new ArrayList<>();
        // Drains the services recorded by the shadow application, one per call, until the queue
        // returns null.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            started.add(intent.getComponent().getClassName());
        }
        assertTrue(started.contains(DownloadMapAssetsService.class.getName()));

        // An empty file left by a failed download is written over from the database.
        File hallA = new File(MultiEventsApplication.getInstance().getExternalEventAssetsStoragePath(),
                "http//127.0.0.18471/maps/hall_a.pdf.pdf");
        // The file is placed under the name the app uses for Hall A's map, so opening the maps
        // finds it already present.
        hallA.getParentFile().mkdirs();
        hallA.createNewFile();
        MapViewFragment map = openMaps(main);
        // ISO-8859-1 maps each byte to one character, so the binary PDF can be searched as text
        // without decoding errors.
        String pdf = new String(Files.readAllBytes(hallA.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf, pdf.startsWith("%PDF-1.4\n") && pdf.contains("/MediaBox[0 0 1000 700]"));
        View page = ((ViewGroup) map.muPDFActivity.getPdfReaderView()).getChildAt(0);
        // A 1000 by 700 MediaBox gives a ratio of about 1.43. The page view must match this within
        // 0.02.
        assertEquals(1000f / 700f, (float) page.getWidth() / page.getHeight(), 0.02f);
    }

    /**
     * A navigation link with no origin and a destination node asks the user to pick both. The
     * route is then drawn edge by edge, and each step's instruction is collected.
     */
    @Test
    public void navigationFromAPickedOriginDrawsTheRouteStepByStep() {
        FragmentActivity main = openEvent(true);
        // "none" as the origin leaves it unset, so the origin picker must be used.
        FragmentLauncher.handleMeglink(main, null, "meglink://navigation?origin=none&destination=node-b05", 0, null);
        App.settle(3000);
        MapNavigationRouteView route = layer(map(main), MapNavigationRouteView.class);
        // Cobalt Systems stands at A20 and B05: each of its rows leads to its own stand.
        List<String> ends = new ArrayList<>();
        // i runs from 1 down to 0. The first pass taps the row after Cobalt's first match, which
        // ends at node-a20. The second taps the first match, which ends at node-b05, so the route
        // keeps B05. The picker is reopened on each pass because a tap closes it.
        for (int i = 1; i >= 0; i--) {
            ListView picker = picker(main, R.id.destinationButton);
            tapAt(picker, row(picker, "Cobalt") + i);
            ends.add(route.getEndVertex().getUuid());
        }
        assertEquals(Arrays.asList("node-a20", "node-b05"), ends);
        tapRow(picker(main, R.id.originButton), "Entrance");
        App.settle(1000);
        assertTrue(App.texts(main).contains("Entrance"));

        List<String> steps = walkSteps(main);
        // The route from the entrance to B05 has six edges, the first leaving node-entrance.
        assertEquals(6, route.getNavigationEdges().size());
        assertEquals("node-entrance", route.getNavigationEdges().get(0).getSource().getUuid());
        // Only the step at the stairs changes the hall; the walk to them stays in Hall A.
        assertTrue(steps.toString(), steps.contains("Turn slightly right") && steps.contains("Change to Hall B")
                && steps.contains("Overview of Hall B") && !steps.contains("Change to Hall A"));
        // The last step's instruction is the destination exhibitor's name.
        assertEquals("Cobalt Systems", steps.get(steps.size() - 1));
    }

    /**
     * A tour is ordered from the stand of the picked favourite. An exhibitor at two stands gets a
     * stop at each, and walking the tour changes hall where the stops require it.
     */
    @Test
    public void favouritesTourStartsAtThePickedBoothAndGoesLegByLeg() {
        FragmentActivity main = openEvent(true);
        // "Delta" is the start, and Acme, Cobalt and Delta are marked as favourites.
        View ordered = orderTour(main, "Delta", "Acme", "Cobalt", "Delta");
        ListView stops = ordered.findViewById(android.R.id.list);
        // Cobalt Systems stands at B05 and A20: a stop at each.
        assertEquals(Arrays.asList(0, 1, 2, 3), Arrays.asList(row(stops, "1. Delta Foods"), row(stops, "2. Cobalt Systems"),
                row(stops, "3. Cobalt Systems"), row(stops, "4. Acme Corp")));
        // Each stop shows its own stand: Cobalt's second one is A20.
        assertTrue(App.texts(ordered).contains("A20"));
        List<String> steps = walkTour(main, ordered);
        // Cobalt's stop comes before the change to Hall A, and that change comes before Acme's
        // stop.
        assertTrue(steps.toString(), steps.indexOf("Cobalt Systems") < steps.indexOf("Change to Hall A")
                && steps.indexOf("Change to Hall A") < steps.indexOf("Acme Corp"));
        assertEquals("Acme Corp", steps.get(steps.size() - 1));
    }

    /**
     * Two favourites at the same stand share one stop. Cobalt's other stand, B05, gives the only
     * other stop.
     */
    @Test
    public void favouritesTourStopsOnceAtAStandOfTwoFavourites() {
        FragmentActivity main = openEvent(true);
        // Brightline Media and Cobalt Systems share A20; Cobalt also stands at B05.
        View ordered = orderTour(main, "Brightline", "Brightline", "Cobalt");
        ListView stops = ordered.findViewById(android.R.id.list);
        assertEquals(Arrays.asList(0, 1), Arrays.asList(row(stops, "1. Brightline Media"), row(stops, "2. Cobalt Systems")));
        assertFalse(App.texts(ordered).contains("3. "));
        List<String> steps = walkTour(main, ordered);
        assertEquals("Cobalt Systems", steps.get(steps.size() - 1));
    }

    /**
     * Picking as the start a favourite whose stand is already held by another favourite starts the
     * tour at that stand, under the favourite that holds it.
     */
    @Test
    public void favouritesTourStartsAtThePickedStandKeptForAnotherFavourite() {
        FragmentActivity main = openEvent(true);
        // Cobalt came before Brightline, so A20 is kept as Cobalt's stop; Acme's A10 comes first.
        String stops = App.texts(orderTour(main, "Brightline", "Acme", "Cobalt", "Brightline"));
        assertTrue(stops, stops.contains("1. Cobalt Systems\nHall A / A20") && !stops.contains("Brightline"));
    }

    /**
     * Removing the favourite that held a shared stand keeps the stand as a stop for the other
     * favourite still there.
     */
    @Test
    public void favouritesTourKeepsTheStandsOfTheRemainingFavouritesAfterARemoval() {
        FragmentActivity main = openEvent(true);
        // Brightline is favoured first, standing for A20, and removed last.
        String stops = App.texts(orderTour(main, "Acme", "Brightline", "Cobalt", "Delta", "Acme", "Brightline"));
        // Four stops remain: Acme's, Delta's and both of Cobalt's, so A20 stays as Cobalt's.
        assertTrue(stops, stops.contains("4. ") && stops.contains("A20") && !stops.contains("Brightline"));
    }

    /**
     * Checks shortest paths computed after one dijkstra run from s. Two vertices lie at equal
     * distance, a path's weight is its target's distance, s to itself weighs 0, and an unreachable
     * vertex gives -1.
     */
    @Test
    public void dijkstraExpandsVerticesAtEqualDistancesAndWeighsPathsByTheTargetsDistance() {
        // a and b lie at the same distance from s, and each leads on to its own target.
        Vertex s = vertex("s"), a = vertex("a"), b = vertex("b"), t = vertex("t"), u = vertex("u"), lone = vertex("lone");
        // Distances: s to a is 2, s to b is 2, a to t is 1, b to u is 1. So t and u both lie 3
        // from s, and lone has no edges.
        Graph graph = new Graph(null, new ArrayList<>(Arrays.asList(edge("sa", s, a, 2), edge("sb", s, b, 2),
                edge("at", a, t, 1), edge("bu", b, u, 1))), new ArrayList<>(Arrays.asList(s, a, b, t, u, lone)));
        graph.dijkstra(s);
        assertEquals(3.0, graph.getShortestPath(s, t).getWeight(), 0);
        ShortestPath path = graph.getShortestPath(s, u);
        assertEquals(3.0, path.getWeight(), 0);
        // The path to u runs through b: the edge sb, then the edge bu.
        assertEquals("sb", path.getEdgesList().get(0).getUuid());
        assertEquals("bu", path.getEdgesList().get(1).getUuid());
        assertEquals(0.0, graph.getShortestPath(s, s).getWeight(), 0);
        assertEquals(-1.0, graph.getShortestPath(s, lone).getWeight(), 0);
    }

    /**
     * Uses the graph built for the bundled event: a path and its reverse are each stored with
     * edges in walking order, and a private method reorders the tour's stand list.
     */
    @Test
    public void theEventGraphKeepsPathsInOrderBothWaysAndReordersTheTour() {
        FragmentActivity main = openEvent(true);
        MapNavigationManager manager = MapNavigationManager.getInstance(main);
        Vertex entrance = vertexOfNode(main, "node-entrance");
        Vertex b05 = vertexOfNode(main, "node-b05");
        ShortestPath there = manager.getShortestPath(entrance, b05);
        assertEquals("edge-1", there.getEdgesList().get(0).getUuid());
        assertEquals(169.7, there.getWeight(), 0.01);
        // The reverse path is read from the database by a key joining the two node uuids with a
        // bar, the start node first.
        ShortestPath back = DatabaseUtils.getShortestPathFromDB(main, "node-b05|node-entrance");
        assertEquals("edge-6", back.getEdgesList().get(0).getUuid());
        // A vertex to itself, looked up again by its node uuid, weighs 0.
        assertEquals(0.0, manager.getShortestPath(b05, vertexOfNode(main, "node-b05")).getWeight(), 0);

        // A new instance is built, not the singleton, so the list starts empty.
        MapFavoritesNavigationManager tour = new MapFavoritesNavigationManager(main);
        tour.getFavoritesBoothLocationUuidList().addAll(Arrays.asList("bl-4", "bl-2", "bl-3"));
        // Each position takes the entry at the given index. [bl-4, bl-2, bl-3] with [0, 2, 1]
        // becomes [bl-4, bl-3, bl-2].
        ReflectionHelpers.callInstanceMethod(tour, "reorderBoothLocationsList",
                ClassParameter.from(ArrayList.class, new ArrayList<>(Arrays.asList(0, 2, 1))));
        assertEquals(Arrays.asList("bl-4", "bl-3", "bl-2"), tour.getFavoritesBoothLocationUuidList());
    }

    /**
     * Markers from several hot spots, a focus restored from saved state, and the layers of a map
     * shown again from the back stack.
     */
    @Test
    public void markersLayersAndFocusSurviveTheirRoundTrips() {
        FragmentActivity main = openEvent(false);
        MapViewFragment map = openMaps(main);
        // Each tapped hot spot gets its own booth's marker (the first of several is left out).
        Vector<HotSpot> hotSpots = new Vector<>();
        // Each hot spot is built from its annotation's database row, read by uuid.
        for (String annotation : new String[] {"annot-a10", "annot-a20", "annot-b05"}) {
            hotSpots.add(new HotSpot(new AnnotationWrapper(DBQueriesProvider.getAnnotationQuery(main, annotation,
                    EntityColumns.UUID, true).toContentValues(main))));
        }
        MapMarkerLayer markers = layer(map, MapMarkerLayer.class);
        markers.addAnnotationFromHotSpots(main, hotSpots);
        App.settle(500);
        // Three hot spots give two markers: A20 and B05.
        assertEquals(2, markers.getChildCount());
        assertTrue(App.texts(main).contains("Several exhibitors\nHall A / A20\n"));
        assertTrue(App.texts(main).contains("Cobalt Systems\nHall B / B05\n"));

        // A focus saved with the fragment's state comes back when the state is restored.
        map.focusingAnnotation = new AnnotationWrapper(DBQueriesProvider.getAnnotationQuery(main, "annot-a10",
                EntityColumns.UUID, true).toContentValues(main));
        map.focusingLocation = DBQueriesProvider.getLocationFirstRowQuery(main, "hall-a", EntityColumns.UUID, true).toContentValues(main);
        // Saving, clearing the focus and markers, and then restoring shows that the A10 marker is
        // rebuilt from the bundle alone.
        Bundle state = new Bundle();
        map.onSaveInstanceState(state);
        map.focusingAnnotation = null;
        markers.removeAllViews();
        map.restoreInstanceState(state);
        App.settle(1000);
        assertTrue(App.texts(main).contains("Acme Corp\nHall A / A10\n"));

        // The map shown again from the back stack still has its layers.
        markers.findViewById(R.id.annotationLayout).performClick();
        App.settle(2000);
        main.onBackPressed();
        App.settle(3000);
        map = map(main);
        // The map is looked up again after going back, because the detail screen replaced the
        // earlier one.
        assertEquals("A10 A20", visibleTitles(map));
        // This counts the logo views, not their visibility, which depends on zoom.
        assertEquals(2, layer(map, MapBoothLogosLayer.class).getChildCount());
    }

    // --- the user's steps

    private static FragmentActivity openEvent(boolean km) {
        // Starts the app on its event list. The KM switch below is made before the event is
        // opened, so its screens are built for that variant.
        Activity list = App.start();
        if (km) {
            // The bundled app is not the KM variant; navigation and the halls list belong to it.
            ReflectionHelpers.setField(EventsManager.getInstance(), "appType", "KM");
        }
        // Row 0 is the bundled event, and App.next returns the activity that this tap starts.
        App.tapRow(list, android.R.id.list, 0);
        FragmentActivity main = (FragmentActivity) App.next(list);
        if (km) {
            // The navigation graph is built in the background, and routing tests need it in place
            // first.
            waitFor(() -> MapNavigationManager.getInstance(main).isEventGraphCreated());
        }
        return main;
    }

    private static MapViewFragment openMaps(FragmentActivity main) {
        // Opens the event's maps through the same link the menu uses, then waits for the first
        // hall to load.
        FragmentLauncher.handleMeglink(main, "menu_section_your_event_maps", "meglink://maps/collection", 0, null);
        App.settle(3000);
        return map(main);
    }

    private static MapViewFragment map(FragmentActivity main) {
        // The map is the child fragment in mapModeContainer of the current screen. After the halls
        // tabs replace it, this cast would fail.
        return (MapViewFragment) App.screen(main).getChildFragmentManager().findFragmentById(R.id.mapModeContainer);
    }

    /** The last shown dialog of the given type. */
    private static <T extends Fragment> T dialog(android.support.v4.app.FragmentManager manager, Class<T> type) {
        // Every fragment is checked, and a later match replaces an earlier one. The result is the
        // last added fragment of that type that has a view, or null if none has.
        T found = null;
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) {
                found = type.cast(fragment);
            }
        }
        return found;
    }

    private static <T extends View> T layer(MapViewFragment map, Class<T> type) {
        // The map's overlays are children of the PDF reader view, next to the page. The first
        // child of the type is returned.
        ViewGroup reader = map.muPDFActivity.getPdfReaderView();
        for (int i = 0; i < reader.getChildCount(); i++) {
            if (type.isInstance(reader.getChildAt(i))) {
                return type.cast(reader.getChildAt(i));
            }
        }
        throw new AssertionError("no layer " + type.getSimpleName());
    }

    /** Taps the page at a point given as fractions of its width and height. */
    private static void tapPage(MapViewFragment map, float x, float y) {
        // Child 0 is the page. A fraction becomes a pixel inside the reader from the page's
        // offset: on a page 1000 px wide at left 0, x = 0.25 gives 250.
        ViewGroup reader = map.muPDFActivity.getPdfReaderView();
        View page = reader.getChildAt(0);
        float px = page.getLeft() + x * page.getWidth();
        float py = page.getTop() + y * page.getHeight();
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a short tap rather than a drag.
        reader.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, px, py, 0));
        reader.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, px, py, 0));
        App.settle(500);
    }

    /** The booth labels shown on the titles layer, in order. */
    private static String visibleTitles(MapViewFragment map) {
        // A label counts only if both it and its title view have alpha above 0, since hidden
        // labels are faded rather than removed. text ends each TextView with "|", which becomes a
        // space here: labels "A10|" and "A20|" give "A10 A20 ", trimmed to "A10 A20".
        StringBuilder sb = new StringBuilder();
        ViewGroup titles = layer(map, MapBoothTitlesLayer.class);
        for (int i = 0; i < titles.getChildCount(); i++) {
            View label = titles.getChildAt(i);
            if (label.getAlpha() > 0 && label.findViewById(R.id.map_booth_title).getAlpha() > 0) {
                sb.append(text(label).replace('|', ' '));
            }
        }
        return sb.toString().trim();
    }

    /** Marks the exhibitors as favourites and orders their tour from the stand of the first given. */
    private static View orderTour(FragmentActivity main, String start, String... favourites) {
        // Each name in favourites toggles that exhibitor's favourite mark, so a name given twice
        // ends up unmarked. The start name is then picked in the first picker that the favourites
        // menu item opens.
        FragmentLauncher.handleMeglink(main, "Exhibitors", "meglink://exhibitors/collection", 0, null);
        App.settle(2000);
        ListView exhibitors = main.findViewById(android.R.id.list);
        for (String booth : favourites) {
            // The row view comes from the adapter and the click goes to its favourite toggle.
            exhibitors.getAdapter().getView(row(exhibitors, booth), null, exhibitors).findViewById(R.id.favoriteLayout).performClick();
        }
        App.settle(2000);
        FragmentLauncher.handleMeglink(main, "Favorites", "meglink://favorites/collection", 0, null);
        App.settle(2000);
        // On the favourites screen, the Exhibitors category must be opened before the navigation
        // menu item applies to it.
        tapRow((ListView) App.screen(main).getView().findViewById(R.id.list), "Exhibitors");
        shadowOf(main).clickMenuItem(R.id.favorites_navigation);
        App.settle(1000);
        final MapFavoritesNavigationListViewFragment startPicker = dialog(main.getSupportFragmentManager(), MapFavoritesNavigationListViewFragment.class);
        tapRow((ListView) startPicker.getView().findViewById(android.R.id.list), start);
        // Picking the start replaces the picker with a new fragment of the same class that shows
        // the ordered stops. The wait ends once a different instance is found.
        waitFor(() -> dialog(main.getSupportFragmentManager(), MapFavoritesNavigationListViewFragment.class) != startPicker);
        return dialog(main.getSupportFragmentManager(), MapFavoritesNavigationListViewFragment.class).getView();
    }

    /** Starts the ordered tour and walks it to its end. */
    private static List<String> walkTour(FragmentActivity main, View ordered) {
        // Starting the tour computes its first route in the background. The walk waits until the
        // progress line has text.
        ordered.findViewById(R.id.favorites_navigation_layout).performClick();
        waitFor(() -> main.findViewById(R.id.step_progress) != null
                && ((TextView) main.findViewById(R.id.step_progress)).getText().length() > 0);
        return walkSteps(main);
    }

    /** Presses "next" until the route ends, collecting each step's instruction. */
    private static List<String> walkSteps(FragmentActivity main) {
        // The loop is capped at 40 presses in case the next button stays visible. Each press must
        // change the progress text, or waitFor fails with "timed out".
        List<String> steps = new ArrayList<>();
        View next = main.findViewById(R.id.navigateNextLayout);
        TextView progress = main.findViewById(R.id.step_progress);
        for (int i = 0; i < 40 && next.getVisibility() == View.VISIBLE; i++) {
            String before = progress.getText().toString();
            next.performClick();
            // Each step has its own progress line; a route is calculated in the background first.
            waitFor(() -> !progress.getText().toString().equals(before));
            steps.add(((TextView) main.findViewById(R.id.step_instruction)).getText().toString());
        }
        return steps;
    }

    /** Lets the app run until the condition holds, while its background work takes its time. */
    private static void waitFor(java.util.function.BooleanSupplier condition) {
        // Up to 200 rounds of 250 ms give the app 50 seconds of run time before the assertion
        // fails.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            App.settle(250);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Returns the index of the first row whose text contains the string. Rows are built through
     * the adapter, so rows not laid out on screen are found as well.
     */
    private static int row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View view = list.getAdapter().getView(i, null, list);
            if (view != null && text(view).contains(text)) {
                return i;
            }
        }
        // Throwing AssertionError lets assertThrows test that a row is absent.
        throw new AssertionError("no row " + text);
    }

    /** Opens the origin or destination picker of the navigation. */
    private static ListView picker(FragmentActivity main, int button) {
        main.findViewById(button).performClick();
        App.settle(1000);
        // The picker is a ListViewFragment held in the current screen's child fragment manager,
        // not in the activity's.
        return dialog(App.screen(main).getChildFragmentManager(), ListViewFragment.class).getView().findViewById(android.R.id.list);
    }

    private static void tapRow(ListView list, String text) {
        tapAt(list, row(list, text));
    }

    private static void tapAt(ListView list, int position) {
        // Clicks with a row view built by the adapter and the row's own id, as a real tap would
        // pass them.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        App.settle(1500);
    }

    /**
     * Collects the text depth first, with "|" after each TextView. Views that are neither text nor
     * groups add nothing.
     */
    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    private static Vertex vertex(String uuid) {
        // Only the uuid differs between test vertices, and it also fills the third argument. The
        // other fields are the same for all of them.
        return new Vertex(uuid, "hall", uuid, null, "0", "0", "default");
    }

    private static Edge edge(String uuid, Vertex a, Vertex b, double distance) {
        // Carries only the uuid and distance the graph needs, with the two end vertices passed
        // directly.
        ContentValues values = new ContentValues();
        values.put(EntityColumns.EDGE.UUID, uuid);
        values.put(EntityColumns.EDGE.DISTANCE, distance);
        return new Edge(values, a, b);
    }

    private static Vertex vertexOfNode(FragmentActivity main, String uuid) {
        // Resolves a node uuid of the event graph to its vertex.
        return com.meldavo.map.navigation.NavigationUtils.getVertexFromNodeUuid(main, uuid);
    }
}
