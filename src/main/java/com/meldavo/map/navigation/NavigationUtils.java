/*
 * Static helpers for map navigation. They turn database rows into navigation graph objects
 * (vertices, edges) and booth titles. They keep a per-event flag saying whether the navigation
 * graph was built, and build the dialog list used to pick a route's origin or destination. They
 * also build or rebuild the graph and the favorite routes. Every lookup runs one query, reads only
 * the first row, closes the cursor, and returns null when the cursor is null or has no rows. Graph
 * state lives in the MapNavigationManager and MapFavoritesNavigationManager singletons, which
 * these helpers only call into.
 */
package com.meldavo.map.navigation;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.adapters.AdapterFactory;
import com.meldavo.adapters.CustomSimpleCursorAdapter;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.listview.ListQueryProvider;
import com.meldavo.listview.ListViewFragment;
import com.meldavo.listview.ListViewFragmentWithFakeActionBar;
import com.meldavo.map.Edge;
import com.meldavo.map.Vertex;
import com.meldavo.map.navigation.favorites.FavoritesNavigationUtils;
import com.meldavo.map.navigation.favorites.MapFavoritesNavigationManager;

public class NavigationUtils {

    /**
     * @return Vertex node (from Navigation graph), which is located inside booth location (from event config)
     */
    public static Vertex getVertexFromBoothLocationUuid(Context context, String boothLocationUuid)
    {
        Vertex node = null;
        Cursor cursor = DBQueriesProvider.getAnnotationForBoothLocation(boothLocationUuid).toCursor(context);
        if(cursor != null)
        {
            if(cursor.moveToFirst())
            {
                // Column 0 of the first row is taken as the annotation UUID, so the query must
                // list it first; any further rows are ignored.
                String annotUuid = cursor.getString(0);

                // The vertex comes from the graph object held by MapNavigationManager, not from a
                // database row as in getVertexFromNodeUuid.
                node = MapNavigationManager.getInstance(context).getNodeForAnnotation(annotUuid);
            }
            cursor.close();
        }
        return node;
    }

    public static Vertex getVertexFromNodeUuid(Context context, String nodeUuid)
    {
        Vertex node = null;
        // Sorting by label only decides which row wins if several nodes share the UUID; only the
        // first row is used.
        Cursor cursor = DBQueriesProvider.getNodeQuery(context, EntityColumns.NODE.UUID, nodeUuid, EntityColumns.LABEL + " ASC").toCursor(context);
        if(cursor != null)
        {
            if(cursor.moveToFirst())
            {
                ContentValues map = new ContentValues();
                DatabaseUtils.copyCursorToContentValues(cursor, map);
                // A new Vertex is built from the whole node row copied into ContentValues, so it
                // is a separate object from any vertex in MapNavigationManager's graph.
                node = new Vertex(map);
            }
            cursor.close();
        }
        return node;
    }

    public static Edge getEdgeFromUuid(Context context, String edgeuuid)
    {
        Edge edge = null;
        Cursor cursor = DBQueriesProvider.getEdgeQuery(context, edgeuuid).toCursor(context);
        if(cursor != null)
        {
            if(cursor.moveToFirst())
            {
                ContentValues map = new ContentValues();
                DatabaseUtils.copyCursorToContentValues(cursor, map);
                // Unlike Vertex, Edge is also given the context when built from its copied row.
                edge = new Edge(context, map);
            }
            cursor.close();
        }
        return edge;
    }

    public static String getExhibitorTitleFromBoothLocationUuid(Context context, String boothLocationUuid)
    {
        String boothTitle = null;
        Cursor cursor = DBQueriesProvider.getBoothTitleFromBoothLocationUuid(boothLocationUuid).toCursor(context);
        if(cursor != null)
        {
            if(cursor.moveToFirst())
            {
                // Column 0 of the first row is the title; null is returned when no booth location
                // matches.
                boothTitle = cursor.getString(0);
            }
            cursor.close();
        }
        return boothTitle;
    }

    public static void saveGraphInitializedInSharedPreferences(Context context, boolean initialized)
    {
        // Both flag methods use the same key in the event-specific preferences returned by
        // EventsManager.
        SharedPreferences prefs = EventsManager.getEventSharedPreferences(context.getApplicationContext());
        // commit() writes synchronously, so a call to isEventNavigationGraphInitialized right
        // after this sees the new value.
        prefs.edit().putBoolean("EVENT_NAVIGATION_GRAPH_INITIALIZED", initialized).commit();
    }

    public static boolean isEventNavigationGraphInitialized(Context context)
    {
        SharedPreferences prefs = EventsManager.getEventSharedPreferences(context.getApplicationContext());
        // Defaults to false, so an event that never stored the flag counts as not initialized.
        return prefs.getBoolean("EVENT_NAVIGATION_GRAPH_INITIALIZED", false);
    }


    /**
     * Builds a cancellable, title-less dialog list with a search box and two sections, entrance
     * nodes and booths, each with its own adapter and query; navViewId picks the prompt and is
     * also handed to the fragment.
     */
    @SuppressWarnings("unchecked")
    public static ListViewFragment getMapNavigationExhibitorsListFragment(FragmentActivity activity, int navViewId)
    {
        ListViewFragment listFragment = null;
        String titleText = null;

        // Any id other than the two selection views leaves the title null.
        if(navViewId == R.id.origin_selection)
        {
            titleText = LocalizationManager.getString("map_navigation_prompt_select_origin");
        }
        else if(navViewId == R.id.destination_selection)
        {
            titleText = LocalizationManager.getString("map_navigation_prompt_select_destination");
        }

        listFragment = new ListViewFragmentWithFakeActionBar(titleText, "meglink://maps/collection", navViewId);
        listFragment.setCancelable(true);
        listFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        listFragment.setShowSearchBox(true);
        listFragment.setSearchBoxHint(LocalizationManager.getString("search"));

        CustomSimpleCursorAdapter adapter = AdapterFactory.adapterForId(activity, DatabaseEntityAliases.NODE);

        ListQueryProvider queryProvider = new ListQueryProvider();
        queryProvider.entity = DatabaseEntityAliases.NODE;
        // Only nodes of type entrance are listed, and the search box filters them by label.
        queryProvider.query = EntityColumns.NODE.NODE_TYPE + "='entrance'";
        queryProvider.sortOrder = EntityColumns.LABEL + " ASC";
        queryProvider.filterColumn = EntityColumns.LABEL;
        adapter.setQueryProvider(queryProvider);


        CustomSimpleCursorAdapter adapter1 = AdapterFactory.adapterForId(activity, DatabaseEntityAliases.BOOTH);

        ListQueryProvider queryProvider1 = new ListQueryProvider();
        queryProvider1.entity = DatabaseEntityAliases.BOOTH;
        // One row per stand: each carries its own booth location.
        queryProvider1.projection = new String[] {DatabaseEntityAliases.BOOTH + ".*",
                DatabaseEntityAliases.BOOTH_LOCATION + "." + EntityColumns.UUID + " as " + FavoritesNavigationUtils.BOOTH_LOCATION_UUID_COLUMN};
        // Inner joins drop any booth that lacks a booth location, an annotation or a map location
        // row.
        queryProvider1.join = "  JOIN " + DatabaseEntityAliases.BOOTH_LOCATION + " ON " + DatabaseEntityAliases.BOOTH_LOCATION + "." + EntityColumns.BOOTH + "=" + DatabaseEntityAliases.BOOTH + "." + EntityColumns.UUID +
                "  JOIN " + DatabaseEntityAliases.LOCATION +
                " ON annot." + EntityColumns.MAP_LOCATION + "=" + EntityColumns.LOCATION + "." + EntityColumns.UUID +
                "  JOIN " + DatabaseEntityAliases.ANNOTATION + " annot ON annot." + EntityColumns.UUID + "=" + DatabaseEntityAliases.BOOTH_LOCATION + "." + EntityColumns.ANNOTATION;
        queryProvider1.sortOrder = EntityColumns.TITLE + " ASC";
        adapter1.setQueryProvider(queryProvider1);
        // Booth rows are grouped under first-letter section headers; entrance rows get no
        // sections.
        adapter1.setDisplaySection(true, EntityColumns.FIRST_LETTER);

        if(EventsManager.getInstance().isKMApp())
        {
            adapter1.setHideFirstSectionTopShadow(false);
        }

        // Each adapter is registered both as query provider and as adapter, entrances before
        // booths in both lists.
        listFragment.addListQueryProvider(adapter);
        listFragment.addAdapter(adapter);

        listFragment.addListQueryProvider(adapter1);
        listFragment.addAdapter(adapter1);

        return listFragment;
    }

    /**
     * Creates the map navigation graph if enabled in the current event configuration and not yet
     * created (or on update), and on update recalculates the map favorites navigation paths.
     */
    public static void initializeMapNavigation(Context context, boolean isUpdate)
    {
        // The graph is built when navigation is enabled and either no graph exists yet or an
        // update forces a rebuild; with navigation disabled nothing is created or reset.
        if(CurrentEventConfigurationProvider.isMapNavigationEnabled() && (!MapNavigationManager.getInstance(context).isEventGraphCreated() || isUpdate))
        {
            if(isUpdate)
            {
                // On update the manager is reset first, so the rebuild does not start from the old
                // graph's state.
                MapNavigationManager.getInstance(context).resetManager();
            }
            MapNavigationManager.getInstance(context).createNavigationGraph();
        }
        // Checked after the build step, so a graph created just above counts here.
        if(MapNavigationManager.getInstance(context).isEventGraphCreated() && CurrentEventConfigurationProvider.isFavoritesNavigationEnabled())
        {
            // Favorite paths are recalculated only on update; a first build does not trigger them
            // here.
            if(isUpdate)
            {
                // Reset comes before precalculation so the old shortest paths are dropped before
                // paths over the new graph are computed.
                MapFavoritesNavigationManager.getInstance(context).resetManager();

                MapFavoritesNavigationManager.getInstance(context).preCalculateMapFavoritesNavigationShortestPathsTask();
            }
        }
    }
}
