/*
 * Keeps the favorite booths' booth locations as one ordered tour, one entry per stand, and orders
 * it with a travelling-salesman solver over cached shortest paths. A background pre-calculation
 * builds the list from the favorites and caches the path for each ordered pair. Add and remove
 * tasks update the list and cache only the paths then missing. executeTSPTask moves the selected
 * stand first, copies the cached paths into an adjacency matrix and reorders the list by the
 * solver's positions. These steps share the list, map and matrix, and the map must hold every pair
 * before the matrix is built.
 */
package com.meldavo.map.navigation.favorites;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.arasthel.asyncjob.AsyncJob;
import com.meldavo.MultiEventsApplication;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DBQuery;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.favorites.FavoritesManager;
import com.meldavo.map.Edge;
import com.meldavo.map.Vertex;
import com.meldavo.map.navigation.MapNavigationManager;
import com.meldavo.map.navigation.NavigationUtils;
import com.meldavo.map.navigation.ShortestPath;
import com.meldavo.widget.TimeWatch;

import java.util.ArrayList;
import java.util.HashMap;

public class MapFavoritesNavigationManager {

    /**
     * One manager per process, built on the first getInstance and dropped by resetManager.
     */
    private static MapFavoritesNavigationManager instance;
    Context context;
    /**
     * Tour order, which is also the row and column order of adjacency_matrix and of the solver's
     * positions.
     */
    ArrayList<String> favoritesBoothLocationUuidList = new ArrayList<>();
    /**
     * Keyed by the two booth location uuids joined with no separator, from then to, so the path
     * from L1 to L2 is under "L1L2". A self pair holds a path of weight -1.
     */
    HashMap<String, ShortestPath> favoritesShortestPathsMap = new HashMap<>();
    /**
     * n by n for n list entries, where [i][j] is the path from entry i to entry j; it is null
     * until prepareAdjacencyMatrix runs.
     */
    ShortestPath[][] adjacency_matrix;

    public MapFavoritesNavigationManager(Context context) {
        this.context = context;
        reset();
    }

    public static MapFavoritesNavigationManager getInstance(Context context) {
        if (instance == null) {
            synchronized (MapFavoritesNavigationManager.class) {
                if (instance == null) {
                    instance = new MapFavoritesNavigationManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Clears the map on the old instance and drops that instance, so the next getInstance builds a
     * fresh one with an empty list.
     */
    public void resetManager() {
        instance = null;
        favoritesShortestPathsMap.clear();
    }

    /**
     * Leaves the path map alone, so cached paths stay usable after the list is rebuilt.
     */
    private void reset() {
        adjacency_matrix = null;
        favoritesBoothLocationUuidList.clear();
    }

    /**
     * Rebuilds the list from scratch and caches paths for every pair, on the map navigation
     * executor rather than the caller's thread.
     */
    public void preCalculateMapFavoritesNavigationShortestPathsTask() {
        AsyncJob.OnBackgroundJob job = new AsyncJob.OnBackgroundJob() {
            @Override
            public void doOnBackground() {
                TimeWatch timeWatch = TimeWatch.start();

                prepareFavoriteBoothLocationsArrayList();
                preCalculateFavoriteshortestPaths();

                timeWatch.printMillis("=======> Finish Pre Calculation of Shortest Paths");

                AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
                    @Override
                    public void doInUIThread() {
                        System.out.print("Finish Pre Calculate Map Favorites Navigation Shortest Paths Task");
                    }
                });
            }
        };
        AsyncJob.doInBackground(job, MultiEventsApplication.getInstance().getMapNavigationExecutorService());
    }

    public void calculateMapFavoritesNavigationShortestPathsTask(boolean remove, String boothUuid) {
        AsyncJob.OnBackgroundJob job = new AsyncJob.OnBackgroundJob() {
            @Override
            public void doOnBackground() {
                TimeWatch timeWatch = TimeWatch.start();

                ArrayList<String> newBoothLocations = getBoothLocationsArrayList(remove, boothUuid);
                if (!remove) {
                    // On add, every booth location of the booth is paired with all list entries,
                    // even one whose stand was already in the list and so was not added.
                    calculateFavoritesShortestPaths(newBoothLocations);
                } else {
                    // The removed booth location may have stood for a stand where another favorite
                    // stands: the list is built again from the remaining favorites, and only a
                    // booth location that now stands for such a stand needs its paths.
                    ArrayList<String> keptBoothLocations = new ArrayList<>(favoritesBoothLocationUuidList);
                    // The rebuild reads the favorites again, so only what they then hold is kept.
                    prepareFavoriteBoothLocationsArrayList();
                    ArrayList<String> standingBoothLocations = new ArrayList<>(favoritesBoothLocationUuidList);
                    // Example: kept [A, C] and rebuilt [A, B, C] leave [B], whose paths are then
                    // computed.
                    standingBoothLocations.removeAll(keptBoothLocations);
                    calculateFavoritesShortestPaths(standingBoothLocations);
                }

                timeWatch.printMillis("=======> Finish Calculation of Shortest Paths");

                AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
                    @Override
                    public void doInUIThread() {
                        System.out.print("Finish Calculate Map Favorites Navigation Shortest Paths Task");
                    }
                });
            }
        };
        AsyncJob.doInBackground(job, MultiEventsApplication.getInstance().getMapNavigationExecutorService());
    }

    /**
     * Returns false when some pair of distinct stands has no path in either direction. In that
     * case the selected stand is still moved first, but the rest of the list keeps its old order.
     * On success the list follows the solver's positions, starting from the selected stand. A
     * selected booth location whose stand is not in the list changes nothing before the matrix is
     * built.
     */
    public boolean executeTSPTask(String boothLocationUuidSelected) {
        /* re-order booth location list - put the booth location kept for the selected stand first */
        reorderSelectedBoothLocationToPositionInList(getBoothLocationKeptForStand(boothLocationUuidSelected), 0);

        /* prepare adjacency matrix based on all shortest paths */
        boolean preparationSuccess = prepareAdjacencyMatrix();
        if (preparationSuccess) {

            printMatrix();

            /* execute TSP (Travelling Salesman Problem) to determine a sequence
            of booth locations that covers all favorites and reorder the list accordingly. */
            executeTSP();
        }

        return preparationSuccess;
    }

    public ArrayList<String> getFavoritesBoothLocationUuidList() {
        return favoritesBoothLocationUuidList;
    }

    /**
     * True only for the booth entity, and only when favorites navigation is on and the event graph
     * exists.
     */
    public boolean canCalculateShortestPaths(DatabaseEntityHelper.DatabaseEntityAliases alias) {
        return CurrentEventConfigurationProvider.isFavoritesNavigationEnabled() &&
                MapNavigationManager.getInstance(context).isEventGraphCreated() &&
                alias.name().equalsIgnoreCase(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH.name());
    }

    public ArrayList<String> getFavoriteBoothUuidsList() {
        ArrayList<String> favoritesUuidList = FavoritesManager.getInstance(context).getFavoriteUuidsForEntity(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH);
        return favoritesUuidList;
    }

    /**
     * Example: with list [A, B, C] and positions [0, 2, 1], A goes to 0, then C goes to 1, giving
     * [A, C, B], and then B goes to 2. With distinct positions, the entries before i are already
     * settled when step i moves its entry.
     */
    private void reorderBoothLocationsList(ArrayList<Integer> shortestPathPositionsList) {
        ArrayList<String> newFavoritesBoothLocationUuidList = new ArrayList<>(favoritesBoothLocationUuidList);
        for (int i = 0; i < shortestPathPositionsList.size(); i++) {
            int position = shortestPathPositionsList.get(i);
            // Positions index the order the solver was given, kept in the copy.
            String boothLocationUuid = newFavoritesBoothLocationUuidList.get(position);
            reorderSelectedBoothLocationToPositionInList(boothLocationUuid, i);
        }
    }

    /**
     * A null or absent uuid is ignored; otherwise its first occurrence is taken out and put back
     * at position, shifting the entries between by one.
     */
    private void reorderSelectedBoothLocationToPositionInList(String boothLocationUuidSelected, int position) {
        if (boothLocationUuidSelected != null && favoritesBoothLocationUuidList.contains(boothLocationUuidSelected)) {
            favoritesBoothLocationUuidList.remove(boothLocationUuidSelected);
            favoritesBoothLocationUuidList.add(position, boothLocationUuidSelected);
        }
    }

    /**
     * Starts from an empty list, so the earlier order and entries are discarded. Favorites with a
     * null uuid are skipped, and the first booth location seen for a stand is the one kept.
     */
    private void prepareFavoriteBoothLocationsArrayList() {
        reset();
        ArrayList<String> favoritesBoothUuidList = getFavoriteBoothUuidsList();
        for (String boothUuid : favoritesBoothUuidList) {
            if (boothUuid != null) {
                ArrayList<String> boothLocations = getBoothLocationsListForBoothUuid(boothUuid);
                for (String boothLocation : boothLocations) {
                    addBoothLocationOncePerStand(boothLocation);
                }
            }
        }
    }

    /**
     * A stand shared by several favorite booths (a booth location each) is kept once, as the
     * matrix needs unique rows and each leg of the tour a way to walk.
     */
    private void addBoothLocationOncePerStand(String boothLocation) {
        if (getBoothLocationKeptForStand(boothLocation) == null) {
            favoritesBoothLocationUuidList.add(boothLocation);
        }
    }

    /**
     * Returns the first entry that has the same uuid or maps to an equal vertex, or null. When the
     * booth location has no vertex, only the uuid can match. Each call looks up the vertex of
     * every entry.
     */
    private String getBoothLocationKeptForStand(String boothLocation) {
        Vertex stand = NavigationUtils.getVertexFromBoothLocationUuid(context, boothLocation);
        for (String kept : favoritesBoothLocationUuidList) {
            if (kept.equals(boothLocation) || (stand != null && stand.equals(NavigationUtils.getVertexFromBoothLocationUuid(context, kept)))) {
                return kept;
            }
        }
        return null;
    }

    /**
     * On remove, each uuid is removed from the list if present; on add, each is added once per
     * stand. Either way, all of the booth's booth locations are returned.
     */
    private ArrayList<String> getBoothLocationsArrayList(boolean remove, String newBoothUuid) {
        ArrayList<String> boothLocations = getBoothLocationsListForBoothUuid(newBoothUuid);
        for (String boothLocation : boothLocations) {
            if (remove) {
                favoritesBoothLocationUuidList.remove(boothLocation);
            } else {
                addBoothLocationOncePerStand(boothLocation);
            }
        }
        return boothLocations;
    }

    /**
     * Collects the uuids of the booth's booth locations from the query rows, skipping rows without
     * one; no cursor or no rows give an empty list.
     */
    private ArrayList<String> getBoothLocationsListForBoothUuid(String boothUuid) {
        ArrayList<String> boothLocationList = new ArrayList<>();
        String[] projection = {EntityColumns._ID, EntityColumns.UUID, EntityColumns.BOOTH_NUMBER, EntityColumns.LOCATION};
        DBQuery boothLocationQuery = DBQueriesProvider.getBoothLocationQuery(context, boothUuid, EntityColumns.BOOTH, projection);
        Cursor locationCursor = boothLocationQuery.toCursor(context);
        if (locationCursor != null && locationCursor.getCount() > 0) {

            if (locationCursor.moveToFirst()) {
                do {
                    ContentValues boothLocation = new ContentValues();
                    DatabaseUtils.copyCursorToContentValues(locationCursor, boothLocation);
                    String boothLocationUuid = boothLocation.getAsString(EntityColumns.UUID);
                    if (boothLocationUuid != null) {
                        boothLocationList.add(boothLocationUuid);
                    }
                } while (locationCursor.moveToNext());
            }
            locationCursor.close();
        }
        return boothLocationList;
    }

    /**
     * Walking j from i visits each unordered pair once, diagonal included, and stores both
     * directions. For 3 entries that is 3 self pairs and 3 pairs, 9 map keys in all. Always
     * returns true.
     */
    private boolean preCalculateFavoriteshortestPaths() {
        /* traverse upper triangular matrix of all booth locations and
        calculate shortest-path between each two nodes */
        int number_of_nodes = favoritesBoothLocationUuidList.size();
        for (int i = 0; i < number_of_nodes; i++) {
            for (int j = i; j < number_of_nodes; j++) {

                String boothLocation1 = favoritesBoothLocationUuidList.get(i);
                String boothLocation2 = favoritesBoothLocationUuidList.get(j);

                if (boothLocation1.equalsIgnoreCase(boothLocation2)) {
                    addSimilarShortestPathsToMap(boothLocation1);
                } else {
                    addShortestPathsToMap(boothLocation1, boothLocation2);
                }
            }
        }

        return true;
    }

    /**
     * Pairs each given booth location with every list entry, itself included when it is in the
     * list. A pair of two new booth locations is computed twice, once from each side. Always
     * returns true.
     */
    private boolean calculateFavoritesShortestPaths(ArrayList<String> newBoothLocations) {
        /* calculate shortest-paths between each new booth location and all favorite booth locations */
        for (String boothLocation1 : newBoothLocations) {
            for (String boothLocation2 : favoritesBoothLocationUuidList) {
                if (boothLocation1.equalsIgnoreCase(boothLocation2)) {
                    addSimilarShortestPathsToMap(boothLocation1);
                } else {
                    addShortestPathsToMap(boothLocation1, boothLocation2);
                }
            }
        }
        return true;
    }

    /**
     * The weight -1 path from a stand to itself fills the matrix diagonal. -1 is also the no-path
     * mark, so prepareAdjacencyMatrix lets it pass only where i equals j.
     */
    private void addSimilarShortestPathsToMap(String boothLocation1) {
        Vertex vertex = NavigationUtils.getVertexFromBoothLocationUuid(context, boothLocation1);
        ShortestPath shortestPath = new ShortestPath(vertex, vertex, -1, new ArrayList<Edge>());
        favoritesShortestPathsMap.put(boothLocation1.concat(boothLocation1), shortestPath);
    }

    /**
     * Each direction is asked of the navigation manager separately and stored under its own key.
     */
    private void addShortestPathsToMap(String boothLocation1, String boothLocation2) {
        Vertex vertex1 = NavigationUtils.getVertexFromBoothLocationUuid(context, boothLocation1);
        Vertex vertex2 = NavigationUtils.getVertexFromBoothLocationUuid(context, boothLocation2);
        ShortestPath shortestPath1 = MapNavigationManager.getInstance(context).getShortestPath(vertex1, vertex2);
        ShortestPath shortestPath2 = MapNavigationManager.getInstance(context).getShortestPath(vertex2, vertex1);
        favoritesShortestPathsMap.put(boothLocation1.concat(boothLocation2), shortestPath1);
        favoritesShortestPathsMap.put(boothLocation2.concat(boothLocation1), shortestPath2);
    }

    /**
     * Every ordered pair of entries must already be in the path map. Returns false at the first
     * disconnected pair, leaving the matrix partly filled.
     */
    private boolean prepareAdjacencyMatrix() {
        int number_of_nodes = favoritesBoothLocationUuidList.size();
        adjacency_matrix = new ShortestPath[number_of_nodes][number_of_nodes];

        /* traverse upper triangular matrix of all booth locations and
        fill both directions of each pair from the cached shortest paths */
        for (int i = 0; i < number_of_nodes; i++) {
            for (int j = i; j < number_of_nodes; j++) {

                String boothLocation1 = favoritesBoothLocationUuidList.get(i);
                String boothLocation2 = favoritesBoothLocationUuidList.get(j);

                ShortestPath shortestPath1 = favoritesShortestPathsMap.get(boothLocation1.concat(boothLocation2));
                ShortestPath shortestPath2 = favoritesShortestPathsMap.get(boothLocation2.concat(boothLocation1));

                /* if the path between two different booth locations is disconnected
                in either direction, the whole set is disconnected */
                if ((shortestPath1.getWeight() == -1 || shortestPath2.getWeight() == -1) && i != j) {
                    return false;
                }

                adjacency_matrix[i][j] = shortestPath1;
                adjacency_matrix[j][i] = shortestPath2;
            }
        }
        return true;
    }

    /**
     * Debug output: one row per entry of integer weights, tab-separated, with null cells skipped.
     */
    private void printMatrix() {
        for (int i = 0; i < adjacency_matrix.length; i++) {
            System.out.println("\n");
            for (int j = 0; j < adjacency_matrix.length; j++) {
                ShortestPath path = adjacency_matrix[i][j];
                if (path != null) {
                    System.out.print((int) adjacency_matrix[i][j].getWeight() + "\t");
                }
            }
        }
    }

    /**
     * Position 0 is the selected stand, moved first by executeTSPTask. The returned positions
     * index the list as it stands now, before reorderBoothLocationsList moves anything.
     */
    private void executeTSP() {
        TSPCalculator tspNearestNeighbour = new TSPCalculator();

        // start from the first booth location in the list
        ArrayList<Integer> shortestPathPositionsList = tspNearestNeighbour.calculateTsp(adjacency_matrix, 0);
        System.out.println("\n" + shortestPathPositionsList);
        /* reorder booth location list based on the given positions */
        reorderBoothLocationsList(shortestPathPositionsList);
    }
}
