/*
 * Static helpers for favorites navigation. They build the list fragment and adapter that show
 * favorite booths, either by title or in tour order, and they save computed shortest paths as rows
 * through the content resolver. The tour order comes from the manager's booth location list. It is
 * turned into a SQL CASE expression that both sorts the rows and filters out booth locations
 * outside the tour.
 */
package com.meldavo.map.navigation.favorites;

import android.content.ContentValues;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.meldavo.R;
import com.meldavo.adapters.MapFavoriteNavigationAdapter;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.favorites.FavoritesManager;
import com.meldavo.listview.ListQueryProvider;
import com.meldavo.listview.ListViewFragment;
import com.meldavo.listview.MapFavoritesNavigationListViewFragment;
import com.meldavo.map.Vertex;
import com.meldavo.map.navigation.ShortestPath;

import java.util.ArrayList;

public class FavoritesNavigationUtils {

    /**
     * Column aliases used in the adapter's projection, so the result rows expose these names.
     */
    public static String BOOTH_LOCATION_UUID_COLUMN = "boothLocationUuid";
    public static String ANNOTATION_UUID_COLUMN = "annotationUuid";
    public static String LOCATION_UUID_COLUMN = "locationUuid";

    /**
     * context must be a FragmentActivity, since it is cast for the adapter. When
     * mapFavoritesListUpdated is false, the adapter gets no list and sorts by title; otherwise it
     * follows the manager's current tour order.
     */
    public static ListViewFragment getMapNavigationFavoritesListFragment(Context context, boolean mapFavoritesListUpdated, boolean setEnabled, boolean showPosition) {
        ArrayList<String> favoritesBoothLocationUuidList = MapFavoritesNavigationManager.getInstance(context).getFavoritesBoothLocationUuidList();
        MapFavoriteNavigationAdapter adapter = getMapNavigationFavoriteExhibitorsAdapter((FragmentActivity) context, !mapFavoritesListUpdated ? null : favoritesBoothLocationUuidList);
        adapter.setEnabled(setEnabled);
        adapter.showPosition(showPosition);
        ListViewFragment mapFavoriteBoothsListFragment = MapFavoritesNavigationListViewFragment.newInstance(null, !mapFavoritesListUpdated);
        mapFavoriteBoothsListFragment.addListQueryProvider(adapter);
        mapFavoriteBoothsListFragment.addAdapter(adapter);
        return mapFavoriteBoothsListFragment;
    }

    /**
     * A null path is ignored; otherwise its values are inserted as one row.
     */
    public static void saveShortestPathInDB(Context context, ShortestPath shortestPath) {
        if (shortestPath != null) {
            ContentValues cv = getContentValuesForShortestPathItem(shortestPath);
            insertShortestPathInDatabase(context, cv);
        }
    }

    /**
     * Direction matters: source uuid s and destination uuid d give "s|d", which differs from the
     * key for the path from d to s.
     */
    public static String getShortestPathUuidForVertexes(Vertex source, Vertex destination) {
        String sourceUuid = source.getUuid();
        String destinationUuid = destination.getUuid();
        return sourceUuid.concat("|").concat(destinationUuid);
    }

    private static MapFavoriteNavigationAdapter getMapNavigationFavoriteExhibitorsAdapter(FragmentActivity activity, ArrayList<String> favoritesBoothLocationUuidList) {
        String query = FavoritesManager.getInstance(activity).getFavoriteUuidsQueryForEntity(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH);
        ListQueryProvider boothListQuery = new ListQueryProvider();
        boothListQuery.entity = DatabaseEntityHelper.DatabaseEntityAliases.BOOTH;
        // The base query selects the favorite booths; in tour mode it is extended further down.
        boothListQuery.query = query;
        // BOOTH.* comes first: of two columns with one name the cursor reads the last, and a stop
        // shows its own location's booth number.
        boothListQuery.projection = new String[]{
                EntityColumns.BOOTH + ".*",
                DatabaseEntityHelper.DatabaseEntityAliases.BOOTH_LOCATION + "." + EntityColumns.BOOTH_LOCATION.UUID + " as " + BOOTH_LOCATION_UUID_COLUMN,
                DatabaseEntityHelper.DatabaseEntityAliases.BOOTH_LOCATION + "." + EntityColumns.BOOTH_LOCATION.BOOTH_NUMBER,
                DatabaseEntityHelper.DatabaseEntityAliases.BOOTH_LOCATION + "." + EntityColumns.BOOTH_LOCATION.LOCATION + " as " + LOCATION_UUID_COLUMN,
                "annot." + EntityColumns.UUID + " as " + ANNOTATION_UUID_COLUMN};

        // Booth locations are joined to their booth, to their annotation (aliased annot) and to
        // the location that the annotation points at through its map location; as inner joins,
        // they keep only booths with all three links.
        boothListQuery.join = "  JOIN " + DatabaseEntityHelper.DatabaseEntityAliases.BOOTH_LOCATION + " ON " + DatabaseEntityHelper.DatabaseEntityAliases.BOOTH_LOCATION + "." + EntityColumns.BOOTH + "=" + DatabaseEntityHelper.DatabaseEntityAliases.BOOTH + "." + EntityColumns.UUID +
                "  JOIN " + DatabaseEntityHelper.DatabaseEntityAliases.LOCATION + " ON annot." + EntityColumns.MAP_LOCATION + "=" + EntityColumns.LOCATION + "." + EntityColumns.UUID +
                "  JOIN " + DatabaseEntityHelper.DatabaseEntityAliases.ANNOTATION + " annot ON annot." + EntityColumns.UUID + "=" + DatabaseEntityHelper.DatabaseEntityAliases.BOOTH_LOCATION + "." + EntityColumns.ANNOTATION;

        // A null or empty list falls back to title order, and no filter is added.
        if ((favoritesBoothLocationUuidList != null) && (favoritesBoothLocationUuidList.size() > 0)) {
            // For [L1, L2] the order is " CASE boothLocationUuid  when 'L1' then 0 when 'L2' then
            // 1 END ". Its padding spaces let it join " and" and "is not null" into the filter.
            boothListQuery.sortOrder = getSortOrderForMapFavorites(favoritesBoothLocationUuidList);
            // Only the tour's stops: of two favourites on one stand, the booth location not kept is left out.
            boothListQuery.query = query + " and" + boothListQuery.sortOrder + "is not null";
        } else {
            boothListQuery.sortOrder = EntityColumns.TITLE + " ASC";
        }

        MapFavoriteNavigationAdapter boothAdapter = new MapFavoriteNavigationAdapter(activity, R.layout.map_favorite_navigation_list_item, null, new String[]{}, new int[]{});
        boothAdapter.setQueryProvider(boothListQuery);
        boothAdapter.setDisplaySection(false, null);
        boothAdapter.setHideFirstSectionTopShadow(false);
        return boothAdapter;
    }

    private static ContentValues getContentValuesForShortestPathItem(ShortestPath shortestPath) {
        ContentValues cv = new ContentValues();
        // The row uuid is recomputed from the endpoints as source|destination. The edges are
        // stored as comma-separated uuids, which the ShortestPath row constructor splits again.
        cv.put(EntityColumns.SHORTEST_PATH.UUID, shortestPath.getUuid());
        cv.put(EntityColumns.SHORTEST_PATH.SOURCE, shortestPath.getSource().getUuid());
        cv.put(EntityColumns.SHORTEST_PATH.DESTINATION, shortestPath.getDestination().getUuid());
        cv.put(EntityColumns.SHORTEST_PATH.WEIGHT, shortestPath.getWeight());
        cv.put(EntityColumns.SHORTEST_PATH.EDGES, shortestPath.getCommaSeparatedListString());
        cv.put(EntityColumns.SHORTEST_PATH.ACCESS, 1);
        return cv;
    }

    private static void insertShortestPathInDatabase(Context context, ContentValues cv) {
        context.getContentResolver().insert(DatabaseUtils.getContentUri(DatabaseEntityHelper.DatabaseEntityAliases.SHORTEST_PATH), cv);
    }

    /**
     * Maps each booth location uuid to its index in the list, so ascending order is tour order and
     * any other uuid yields NULL.
     */
    private static String getSortOrderForMapFavorites(ArrayList<String> favoritesBoothLocationUuidList) {
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append(" CASE boothLocationUuid ");
        for (int i = 0; i < favoritesBoothLocationUuidList.size(); i++) {
            String boothLocationUuid = favoritesBoothLocationUuidList.get(i);
            queryBuilder.append(" when '").append(boothLocationUuid).append("' then ").append(i);
        }
        queryBuilder.append(" END ");
        return queryBuilder.toString();
    }
}
