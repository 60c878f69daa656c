/*
 * Keeps one process-wide navigation graph built from the node and edge tables in the database and
 * answers shortest-path queries, caching each result in the database. createNavigationGraph loads
 * nodes, then edges, then builds the Graph on a background executor and records success in shared
 * preferences. getShortestPath first tries the cached path and falls back to running Dijkstra on
 * the in-memory graph only when the cache has no entry. The node list, uuid map, edge list and
 * graph are shared between the background build and the callers of getShortestPath.
 */
package com.meldavo.map.navigation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.arasthel.asyncjob.AsyncJob;
import com.meldavo.MultiEventsApplication;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.map.Edge;
import com.meldavo.map.Vertex;
import com.meldavo.map.navigation.favorites.FavoritesNavigationUtils;
import com.meldavo.map.navigation.favorites.MapFavoritesNavigationManager;
import com.meldavo.widget.TimeWatch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class MapNavigationManager {

    Context                      context;
    private static MapNavigationManager instance;
    private ArrayList<Edge>             edgesList = new ArrayList<Edge>();

    private ArrayList<Vertex>           nodes     = new ArrayList<Vertex>();

    /**
     * Maps node uuid to the Vertex loaded from the database; initializeEdges resolves edge
     * endpoints through it and getShortestPath maps caller vertices onto graph vertices.
     */
    private HashMap<String, Vertex>     nodeUuidsMap = new HashMap<String, Vertex>();

    private Graph                graph;

    public MapNavigationManager(Context context) {
        this.context = context;
        // Clearing state here also stores the initialized flag as false, so a new instance reports
        // no graph until a build finishes.
        reset();
    }

    /**
     * Lazily creates the single instance with double-checked locking; the context passed on later
     * calls is ignored.
     */
    public static MapNavigationManager getInstance(Context context) {
        if (instance == null) {
            synchronized (MapNavigationManager.class) {
                if (instance == null) {
                    instance = new MapNavigationManager(context);
                }
            }
        }
        return instance;
    }

    public void resetManager() {
        // Only drops the static reference; the next getInstance builds a fresh manager whose
        // constructor clears the stored flag.
        instance = null;
    }

    public void createNavigationGraph() {

        AsyncJob.OnBackgroundJob getInitialEventsJob = new AsyncJob.OnBackgroundJob() {
            @Override
            public void doOnBackground() {
                try {
                    TimeWatch timeWatch = TimeWatch.start();

                    // The order matters: edges look up their endpoints in the uuid map filled by
                    // initializeNodes, and the Graph needs both lists.
                    initializeNodes();

                    timeWatch.printTime("======> Finish Initialize Nodes");

                    timeWatch = TimeWatch.start();

                    initializeEdges();

                    timeWatch.printTime("======> Finish Initialize Edges");

                    timeWatch = TimeWatch.start();

                    initializeGraph();

                    timeWatch.printTime("======> Finish Initialize Graph");

                    // The flag becomes true only after all three steps succeed; an exception in
                    // them, or in the favorites precalculation below, lands in the catch and
                    // stores false.
                    NavigationUtils.saveGraphInitializedInSharedPreferences(context, true);

                    //compute events favorites paths
                    MapFavoritesNavigationManager.getInstance(context).preCalculateMapFavoritesNavigationShortestPathsTask();
                } catch (Exception e) {
                    NavigationUtils.saveGraphInitializedInSharedPreferences(context, false);
                    e.printStackTrace();
                }
                // The log runs on the main thread whether or not the build succeeded.
                AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
                    @Override
                    public void doInUIThread() {
                        Log.i("NavigationGraph", "Creation: DONE");
                    }
                });
            }
        };

        AsyncJob.doInBackground(getInitialEventsJob, MultiEventsApplication.getInstance().getMapNavigationExecutorService());
    }

    /**
     * Linear scan returning the first vertex whose annotationUuid matches; annotationUuid must not
     * be null, since equals is called on it.
     */
    public Vertex getNodeForAnnotation(String annotationUuid) {
        if (nodes != null) {
            for (Vertex vertex : nodes) {
                if (annotationUuid.equals(vertex.annotationUuid)) {
                    return vertex;
                }
            }
        }
        return null;
    }

    public ShortestPath getShortestPath(Vertex start, Vertex end) {
        System.out.println("Get Shortest Path : " + start.getUuid() + " .... " + end.getUuid());
        TimeWatch timeWatcher = TimeWatch.start();
        // For equal endpoints the database lookup is skipped and this empty path of weight 0 is
        // returned, since only a null result reaches the graph path below.
        ShortestPath shortestPath = new ShortestPath(start, end, 0, new ArrayList<Edge>());
        if (!start.equals(end)) {
            // looking for the shortest path in database
            String shortestPathUuid = FavoritesNavigationUtils.getShortestPathUuidForVertexes(start, end);
            shortestPath = DatabaseUtils.getShortestPathFromDB(context, shortestPathUuid);
        }
        if(shortestPath==null){
            // Throws if called before createNavigationGraph has assigned the graph. The search runs
            // on the graph's own vertices, which may be other objects than the ones passed in.
            graph.dijkstra(nodeUuidsMap.get(start.getUuid()));
            shortestPath = graph.getShortestPath(start, nodeUuidsMap.get(end.getUuid()));
            // saving in database the shortest path
            FavoritesNavigationUtils.saveShortestPathInDB(context,shortestPath);
            // saving in database the reverted path
            if(!start.equals(end)) {
                // Reversing a copy keeps the forward path's edge list unchanged. Example: a path A
                // to C with edges [AB, BC] and weight 7 is also stored as C to A with [BC, AB] and
                // weight 7.
                ArrayList<Edge> edges = new ArrayList<Edge>(shortestPath.getEdgesList());
                Collections.reverse(edges);
                ShortestPath revertedShortestPath = new ShortestPath(end, start, shortestPath.getWeight(), edges);
                FavoritesNavigationUtils.saveShortestPathInDB(context,revertedShortestPath);
            }
        }
        timeWatcher.printMillis("============> Calculate Shortest Path ");
        return shortestPath;
    }

    private void initializeNodes() {
        nodes = new ArrayList<Vertex>();
        // Each row becomes a Vertex added to both the list and the uuid map; an empty or null
        // cursor leaves the list empty.
        Cursor cursor = DBQueriesProvider.getNodeQuery(context, null, null, null).toCursor(context);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                ContentValues nodesValues = new ContentValues();
                DatabaseUtils.copyCursorToContentValues(cursor, nodesValues);
                Vertex vertex = new Vertex(nodesValues);
                nodes.add(vertex);
                nodeUuidsMap.put(vertex.getUuid(), vertex);
            } while (cursor.moveToNext());
            cursor.close();
        }
    }

    private void initializeGraph() {
        graph = new Graph(context, edgesList, nodes);
    }

    private void initializeEdges() {
        Cursor cursor = DBQueriesProvider.getEdgesQuery(context).toCursor(context);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                ContentValues edgeValues = new ContentValues();
                DatabaseUtils.copyCursorToContentValues(cursor, edgeValues);
                String nodeAUuid = edgeValues.getAsString(EntityColumns.EDGE.NODE_A);
                String nodeBUuid = edgeValues.getAsString(EntityColumns.EDGE.NODE_B);
                Vertex nodeA = nodeUuidsMap.get(nodeAUuid);
                Vertex nodeB = nodeUuidsMap.get(nodeBUuid);
                // Edges whose endpoint uuids match no loaded node are dropped, so the Graph
                // constructor finds every endpoint in the node list.
                if (nodeA != null && nodeB != null) {
                    Edge edge = new Edge(edgeValues, nodeA, nodeB);
                    edgesList.add(edge);
                }
            } while (cursor.moveToNext());
            cursor.close();
        }
    }

    public boolean isEventGraphCreated() {
        // Both the in-memory graph and the stored flag are required, so a flag left true cannot
        // report a graph this instance never built.
        return graph != null && NavigationUtils.isEventNavigationGraphInitialized(context);
    }

    private void reset() {
        // The lists and map are cleared in place rather than replaced, and the graph is dropped so
        // isEventGraphCreated stays false until a new build.
        nodes.clear();
        edgesList.clear();
        nodeUuidsMap.clear();
        graph = null;
        NavigationUtils.saveGraphInitializedInSharedPreferences(context, false);
    }

}
