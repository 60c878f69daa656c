/*
 * Turns the route held by a MapNavigationRouteView into drawable paths for the part of the map on
 * screen. setVars copies the view's edges, step and position for one frame. createRoute then walks
 * the edges that start in the current location, clips each to the visible rectangle through
 * PathMath, and files every continuous run of lines as visited, unvisited or highlighted. The draw
 * methods stroke each group and place turn markers. Calls must follow that order: createRoute
 * reads what setVars stored, and the draw methods read the lists createRoute built.
 */
package com.meldavo.map.navigation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.meldavo.map.Edge;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.Range;

class RouteDrawer {
    /**
     * The run still being extended; null when none is open. addPath files it and clears it.
     */
    private Path path;
    private Canvas canvas;
    private List<Path> visitedPaths;
    private List<Path> unvisitedPaths;
    private List<Path> highlightedPaths;
    private int currentStep;
    private List<Edge> edges;
    private List<Edge> stepEdges;
    private List<Node> stepNodes;
    private int currentPosition;
    private Edge currentStepEdge;
    private MapNavigationRouteView routeView;
    private String currentLocationUuid;
    private float x1, y1, x2, y2;
    private int width, height;
    /**
     * Visible area in normalized map coordinates, since PathMath compares it with the unscaled
     * edge coordinates.
     */
    private RectF currentRect;
    private PathMath pathMath;
    /**
     * Type of the last edge added to a run; a different type on the next edge splits the run.
     */
    private PATH_TYPE previousPathType;
    private PATH_TYPE pathType;

    enum PATH_TYPE {VISITED, UNVISITED, HIGHLIGHTED}

    public RouteDrawer(MapNavigationRouteView routeView) {
        this.routeView = routeView;
    }

    public void setVars(Canvas canvas, RectF currentRect) {
        this.canvas = canvas;
        this.currentRect = currentRect;
        currentPosition = routeView.getCurrentPosition();
        currentStep = routeView.getCurrentStep();
        currentStepEdge = routeView.getCurrentStepEdge();
        stepEdges = routeView.getStepEdges();
        edges = routeView.getNavigationEdges();
        if (edges != null) {
            // A position past the end of the route falls back to the first edge.
            if (currentPosition > edges.size() - 1) {
                currentPosition = 0;
            }
            Edge edge = edges.get(currentPosition);
            // Only edges starting in this location, the current edge's destination location, are
            // drawn.
            currentLocationUuid = edge.getDestination().getLocationUuid();
        }
        width = routeView.getWidth();
        height = routeView.getHeight();
    }

    public void createRoute() {
        this.visitedPaths = new ArrayList<>();
        this.unvisitedPaths = new ArrayList<>();
        this.highlightedPaths = new ArrayList<>();
        this.stepNodes = new ArrayList<>();
        this.path = null;
        pathMath = new PathMath();
        // Index -100 matches no edge, so nothing is highlighted unless a non-point step edge sets
        // the range.
        Range highlightedEdges = Range.is(-100);
        if (currentStepEdge != null && !currentStepEdge.isPoint()) {
            highlightedEdges = getRangeOfEdgesInStep();
        }
        for (int i = 0; i < edges.size(); i++) {
            Edge e = edges.get(i);
            pathType = figureOutPathType(highlightedEdges, i);
            updateCoordinates(e);
            if (!isEdgeInCurrentLocation(e)) {
                // An edge in another location closes any open run under the type of the last drawn
                // edge.
                addPath(previousPathType);
            } else {
                boolean started = path != null;
                if (started) {
                    continuePath();
                } else {
                    startNewPath();
                }
                // The last edge files the open run, which would otherwise be lost when the loop
                // ends.
                if (i == edges.size() - 1 && path != null) {
                    addPath(pathType);
                }
                addStepDot(e, i);
                previousPathType = pathType;
            }
        }
    }

    private void addStepDot(Edge e, int i) {
        // A marker goes at the edge's end point when that point is inside the view and the next
        // edge turns by more than 25 degrees; the last edge never gets one. With no non-point step
        // edge and a step other than 0, the edge at the current position is skipped.
        if (pathMath.isPointBInRect() &&
                ((currentStepEdge != null && !currentStepEdge.isPoint()) || i != currentPosition || currentStep == 0)) {
            if (i != edges.size() - 1) {
                if (PathMath.isDirectionChange(e, edges.get(i + 1))) {
                    this.stepNodes.add(new Node(x2, y2));
                }
            }
        }
    }

    public void drawVisitedPaths(Paint visitedPathPaint) {
        drawPaths(visitedPathPaint, visitedPaths);
    }

    public void drawUnvisitedPaths(Paint unvisitedPathPaint) {
        drawPaths(unvisitedPathPaint, unvisitedPaths);
    }

    public void drawHighlightedPaths(Paint highlightedPathPaint) {
        drawPaths(highlightedPathPaint, highlightedPaths);
    }

    public void drawStepNodes(Bitmap generalPoint) {
        for(Node node : stepNodes) {
            // The bitmap is centred on the node; its half sizes use integer division.
            canvas.drawBitmap(generalPoint, node.x - generalPoint.getWidth() / 2, node.y - generalPoint.getHeight() / 2, null);
        }
    }

    private PATH_TYPE figureOutPathType(Range highlightedEdges, int i) {
        PATH_TYPE type;
        // Highlight wins, then visited applies to edges up to the current position once past step
        // 1. Example: with currentPosition 4 and currentStep 2, edge 3 is visited and edge 5
        // unvisited.
        if (highlightedEdges.contains(i)) {
            type = PATH_TYPE.HIGHLIGHTED;
        } else if (i <= currentPosition && currentStep > 1) {
            type = PATH_TYPE.VISITED;
        } else {
            type = PATH_TYPE.UNVISITED;
        }
        return type;
    }

    private void continuePath() {
        boolean isAnyPointInRect = pathMath.isAnyPointInRect();
        boolean isEdgeIntersecting = pathMath.isEdgeIntersecting();
        if (isAnyPointInRect || isEdgeIntersecting) {
            // A type change files the old run under its old type and starts a new run at this
            // edge's start.
            boolean separateLinePath = pathType != previousPathType;
            if (separateLinePath) {
                addPath(previousPathType);
                path = new Path();
                path.moveTo(x1, y1);
            }
            if (pathMath.isBothPointsInRect()) {
                path.lineTo(x2, y2);
            } else {
                // The edge leaves the view, so the run ends at the clipped point and is filed;
                // multiplying by width and height turns that normalized point into pixels.
                DEdge screenEdge = pathMath.transformEdgeToScreen();
                path.lineTo(screenEdge.p2.x * width, screenEdge.p2.y * height);
                // The two types are equal unless the run was split above, so this files the run
                // under the current edge's type.
                PATH_TYPE type = separateLinePath ? pathType : previousPathType;
                addPath(type);
            }
        } else {
            // An edge that is fully off screen ends the run.
            addPath(previousPathType);
            this.path = null;
        }
    }

    private void startNewPath() {
        boolean isAnyPointInRect = pathMath.isAnyPointInRect();
        boolean isEdgeIntersecting = pathMath.isEdgeIntersecting();
        if (isAnyPointInRect || isEdgeIntersecting) {
            path = new Path();
            if (pathMath.isBothPointsInRect()) {
                path.moveTo(x1, y1);
                path.lineTo(x2, y2);
            } else {
                DEdge screenEdge = pathMath.transformEdgeToScreen();
                path.moveTo(screenEdge.p1.x * width, screenEdge.p1.y * height);
                path.lineTo(screenEdge.p2.x * width, screenEdge.p2.y * height);
                // An edge leaving the view is filed at once; one entering it stays open for the
                // next edge to continue.
                if (!pathMath.isPointBInRect()) {
                    addPath(pathType);
                    path = null;
                }
            }
        }
    }

    private void updateCoordinates(Edge e) {
        float edgeX1 = Float.parseFloat(e.getSource().getXNormalized());
        float edgeY1 = Float.parseFloat(e.getSource().getYNormalized());
        float edgeX2 = Float.parseFloat(e.getDestination().getXNormalized());
        float edgeY2 = Float.parseFloat(e.getDestination().getYNormalized());
        x1 = width * edgeX1;
        y1 = height * edgeY1;
        x2 = width * edgeX2;
        y2 = height * edgeY2;

        // PathMath gets the normalized values while x1..y2 hold pixels, so clipping happens before
        // scaling.
        pathMath.setCoordinates(currentRect, edgeX1, edgeY1, edgeX2, edgeY2);
    }

    private void addPath(PATH_TYPE pathType) {
        if (path != null) {
            switch (pathType) {
                case VISITED:
                    visitedPaths.add(path);
                    break;
                case UNVISITED:
                    unvisitedPaths.add(path);
                    break;
                case HIGHLIGHTED:
                    highlightedPaths.add(path);
                    break;
            }
            // Clearing the reference keeps the same Path from being filed twice.
            path = null;
        }
    }

    private boolean isEdgeInCurrentLocation(Edge e) {
        return e.getSource().getLocationUuid().equals(currentLocationUuid);
    }

    private void drawPaths(Paint pathPaint, List<Path> paths) {
        for(Path path : paths) {
            canvas.drawPath(path, pathPaint);
        }
    }

    private Range getRangeOfEdgesInStep() {
        // Highlights from just after the previous step's edge through the next step's edge, so
        // currentStep must be at least 1 and have a step after it. Example: indexes 3 and 7 give
        // edges 4 to 7. If the previous index is not smaller, only the next step's edge is
        // highlighted.
        int startEdge = stepEdges.get(currentStep - 1).getEdgeIndex();
        int endEdge = stepEdges.get(currentStep + 1).getEdgeIndex();
        int start = (startEdge < endEdge) ? startEdge + 1 : endEdge;
        int end = endEdge;
        Range highlightedEdges = Range.between(start, end);
        return highlightedEdges;
    }
}
