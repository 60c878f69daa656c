package com.meldavo.map;

import android.content.ContentValues;
import android.content.Context;

import com.meldavo.database.generated.EntityColumns;
import com.meldavo.map.navigation.NavigationUtils;
import com.meldavo.map.navigation.PathMath;

/**
 * Weighted graph edge between two Vertex nodes, used for map navigation. The weight is the stored
 * distance.
 */
public class Edge {

    // Regular
    private String uuid;
    public Vertex source;
    public Vertex destination;
    public double distance;
    
    // During generation
    private boolean showRoute = false;
    private boolean isStartPoint = false;
    private int edgeIndex;
    

    /**
     * Only for creating temporary source and destination points
     */
    public Edge() {
        
    }
    
    public Edge(ContentValues values, Vertex source, Vertex destination) {
        uuid = values.getAsString(EntityColumns.EDGE.UUID);
        this.source = source;
        this.destination = destination;
        // Throws NullPointerException when DISTANCE is missing, because the Double is unboxed.
        distance = values.getAsDouble(EntityColumns.EDGE.DISTANCE);
    }

    /**
     * Resolves both end vertices from the node uuids stored in the values.
     */
    public Edge(Context c, ContentValues values) {
        uuid = values.getAsString(EntityColumns.EDGE.UUID);
        source = NavigationUtils.getVertexFromNodeUuid(c, values.getAsString(EntityColumns.EDGE.NODE_A));
        destination = NavigationUtils.getVertexFromNodeUuid(c, values.getAsString(EntityColumns.EDGE.NODE_B));
        distance = values.getAsDouble(EntityColumns.EDGE.DISTANCE);
    }
    
    /**
     * Create a new edge that is a point marking the beginning of a path
     * 
     * @param edge
     *            to use as a source
     * @return the point edge
     */
    public static Edge makeSourcePoint(Edge edge) {
        Edge edgeSourcePoint = makePoint(edge);
        // A point edge has the same vertex at both ends, so isPoint() returns true for it.
        edgeSourcePoint.destination = edgeSourcePoint.source = edge.getSource();

        return edgeSourcePoint;
    }
    
    /**
     * Create a new edge that is a point marking the end of a path
     * 
     * @param edge
     *            to use as a destination
     * @return the point edge
     */
    public static Edge makeDestinationPoint(Edge edge) {
        Edge edgeDestinationPoint = makePoint(edge);
        edgeDestinationPoint.destination = edgeDestinationPoint.source = edge.getDestination();

        return edgeDestinationPoint;
    }
    
    /**
     * Copies only uuid and distance; the route flags and index start at their defaults.
     */
    private static Edge makePoint(Edge edge) {
        Edge newEdgePoint = new Edge();
        newEdgePoint.uuid = edge.uuid;
        newEdgePoint.distance = edge.distance;
        
        return newEdgePoint;
    }

    public String getUuid() {
        return uuid;
    }
    
    /**
     * @return the destination
     */
    public Vertex getDestination() {
        return destination;
    }

    /**
     * @return the source
     */
    public Vertex getSource() {
        return source;
    }

    public double getWeight() {
        return distance;
    }

    public void setShowRoute(boolean showRoute) {
        this.showRoute = showRoute;
    }
    
    public boolean getShowRoute() {
        return showRoute;
    }
    
    public void setIsStartPoint(boolean isStartPoint){
        this.isStartPoint = isStartPoint;
    }
    
    public boolean isStartPoint() {
        return isStartPoint;
    }
    
    public void setEdgeIndex(int edgeIndex) {
        this.edgeIndex = edgeIndex;
    }
    
    public int getEdgeIndex() {
        return edgeIndex;
    }
    
    /**
     * Compares references, so two equal but separate vertex objects do not count as a point.
     */
    public boolean isPoint() {
        return source == destination;
    }
    
    public float calculateDistance() {
        return (float)PathMath.calculateDistance(this);
    }
    
    @Override
    public String toString() {
        return source + " " + destination;
    }
}
