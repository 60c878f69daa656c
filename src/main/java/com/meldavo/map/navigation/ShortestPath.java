/*
 * Holds one path between two graph vertices: its endpoints, weight and ordered edges. It is built
 * either from a computed route or from a stored row. A row carries the edges only as a
 * comma-separated uuid string: getEdgesList resolves it to Edge objects on demand, and
 * getCommaSeparatedListString rebuilds it for saving.
 */
package com.meldavo.map.navigation;

import android.content.ContentValues;
import android.content.Context;

import com.meldavo.database.generated.EntityColumns;
import com.meldavo.map.Edge;
import com.meldavo.map.Vertex;
import com.meldavo.map.navigation.favorites.FavoritesNavigationUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class ShortestPath {

    Context context;
    String uuid;
    Vertex source;
    Vertex destination;
    double weight = 0;
    ArrayList<Edge> edgesList = new ArrayList<>();
    /**
     * Filled only from a stored row; a path built in memory leaves it empty and uses edgesList
     * instead.
     */
    ArrayList<String> edgesUuidsList = new ArrayList<>();

    public ShortestPath(Context context, ContentValues contentValues) {
        this.context = context;
        this.uuid = contentValues.getAsString(EntityColumns.SHORTEST_PATH.UUID);
        this.source = NavigationUtils.getVertexFromNodeUuid(context, contentValues.getAsString(EntityColumns.SHORTEST_PATH.SOURCE));
        this.destination = NavigationUtils.getVertexFromNodeUuid(context, contentValues.getAsString(EntityColumns.SHORTEST_PATH.DESTINATION));
        this.weight = contentValues.getAsFloat(EntityColumns.SHORTEST_PATH.WEIGHT);
        this.edgesUuidsList = getEdgeUuidsArrayListFromString(contentValues.getAsString(EntityColumns.SHORTEST_PATH.EDGES));
    }

    public ShortestPath(Vertex source, Vertex destination, double weight, ArrayList<Edge> edgesList) {
        this.source = source;
        this.destination = destination;
        this.weight = weight;
        this.edgesList = edgesList;
    }

    /**
     * Derived from the endpoints, not from the uuid field: source uuid s and destination uuid d
     * give "s|d".
     */
    public String getUuid() {
        return FavoritesNavigationUtils.getShortestPathUuidForVertexes(getSource(), getDestination());
    }

    public Vertex getSource() {
        return source;
    }

    public Vertex getDestination() {
        return destination;
    }

    public double getWeight() {
        return weight;
    }

    public ArrayList<Edge> getEdgesList() {
        // Resolved edges are not cached, so each call on a row-built path looks every uuid up
        // again.
        return ((edgesList.size() == 0) && (edgesUuidsList.size() != 0)) ? getEdgesArrayListFromString(context, edgesUuidsList) : edgesList;
    }

    public String getCommaSeparatedListString() {
        StringBuilder sb = new StringBuilder();
        for (Edge edge : getEdgesList()) {
            sb.append(edge.getUuid()).append(",");
        }

        // Edges e1 and e2 build "e1,e2," and the trailing comma is dropped, giving "e1,e2"; no
        // edges give an empty string.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    private ArrayList<Edge> getEdgesArrayListFromString(Context context, ArrayList<String> edgesUuidsList) {
        ArrayList<Edge> list;
        // A null uuid list yields an empty list rather than null, and edges keep the order of
        // their uuids.
        if (edgesUuidsList != null) {
            list = new ArrayList<>();
            for (String edgeUuid : edgesUuidsList) {
                Edge edge = NavigationUtils.getEdgeFromUuid(context, edgeUuid);
                list.add(edge);
            }
        } else {
            list = new ArrayList<>();
        }
        return list;
    }

    private ArrayList<String> getEdgeUuidsArrayListFromString(String commaSeparatedString) {
        // The result is copied because Arrays.asList is fixed-size; split drops trailing empty
        // pieces, so "a,b," gives [a, b].
        ArrayList<String> items = new ArrayList<>(Arrays.asList(commaSeparatedString.split(",")));
        return items;
    }
}
