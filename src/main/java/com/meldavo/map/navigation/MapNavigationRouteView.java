package com.meldavo.map.navigation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.artifex.mupdf.ReaderView;
import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.map.Edge;
import com.meldavo.map.MapUtils;
import com.meldavo.map.Vertex;
import com.meldavo.utils.Utils;
import com.meldavo.widget.TimeWatch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Class with logic to draw the route paths on the map
 *
 */
public class MapNavigationRouteView extends View {

    private int width;
    private int height;
    private List<Edge> navigationEdges;
    private Paint pathPaint;
    private Paint highlightedPathPaint;
    private Paint visitedPathPaint;
    private Bitmap generalPoint;
    private Bitmap currentPoint;
    private Bitmap sourcePoint;
    private Bitmap destinationPoint;
    private Vertex startVertex;
    private Vertex endVertex;
    private ReaderView readerView;
    private int currentPosition;
    private int currentStep;
    private List<Edge> stepEdges;
    private Context context;
    private String startBoothLocationUuid;
    private String endBoothLocationUuid;
    private RouteDrawer routeDrawer;
    private ArrayList<String> favoritesNavigationBoothLocations;

    final String STRAIGHT = "straight";
    final String SLIGHT_LEFT = "slight_left";
    final String LEFT = "left";
    final String SHARP_LEFT = "sharp_left";
    final String SLIGHT_RIGHT = "slight_right";
    final String RIGHT = "right";
    final String SHARP_RIGHT = "sharp_right";

    public boolean routeNotFound = false;
    private boolean isSwitching = false;
    private int currentFavoriteNavigationPosition = 0;

    /**
     * Constructor
     *
     * @param context
     */
    public MapNavigationRouteView(Context context) {
        super(context);
        this.context = context;
        initPathPaint();
        initHighlightedPathPaint();
        initVisitedPathPaint();
        initPointBitmaps();
        routeDrawer = new RouteDrawer(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.width = w;
        this.height = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        setMapRouteEdgesList(canvas);
        if (navigationEdges != null && navigationEdges.size() > 0) {

            // Mark the current position only when the current step is a single point
            if (getCurrentStep() != 0 && getCurrentStepEdge() != null && getCurrentStepEdge().isPoint()) {
                drawIcon(canvas, getCurrentEdge(), currentPoint, true);
            }
            drawIcon(canvas, navigationEdges.get(navigationEdges.size() - 1), destinationPoint, true);
            drawIcon(canvas, navigationEdges.get((0)), sourcePoint, false);
        }
    }

    /**
     * Calculate the route and its steps, or reverse the existing route when switching
     */
    public void preCalculatePath() {
        if (startVertex != null && endVertex != null) {
            //check if the user switches destination with origin (switch the order of steps).
            if (isSwitching() && navigationEdges != null && navigationEdges.size() > 0) {
                Collections.reverse(navigationEdges);
                for (Edge edge : navigationEdges) {
                    Vertex dest = edge.getDestination();
                    edge.destination = edge.getSource();
                    edge.source = dest;
                }
            } else {
                calculatePath();
            }
            // Steps are rebuilt after either branch because their edge indices refer to positions
            // in navigationEdges, which both branches change.
            stepEdges = makeStepEdges();
        }
    }

    /**
     * If the user switches destination with origin (switch the order of steps)
     *
     * @param isSwitching
     */
    public void setIsSwitching(boolean isSwitching) {
        this.isSwitching = isSwitching;
    }

    /**
     * Clean the start and end points set it to null
     */
    public void reset() {
        removeEndAnnotation();
        removeStartAnnotation();
        setMapRouteEdgesList(null);
        endVertex = null;
        startVertex = null;
        if (navigationEdges != null) {
            navigationEdges.clear();
        }
        // While switching, the step and position are kept so the reversed route can reuse them.
        if (!isSwitching()) {
            setCurrentPosition(0);
            currentStep = 0;
        }
        invalidate();
    }

    /**
     * Setter of start point on map
     *
     * @param node
     * @param boothLocation
     */
    public void setStartNode(Vertex node, String boothLocation) {
        setCurrentPosition(0);
        currentStep = 0;
        // While switching, the current edge list is kept so preCalculatePath can reverse it
        // instead of clearing the route.
        if (!isSwitching) {
            setNavigationEdges(new ArrayList<Edge>());
        }
        setStartBoothLocation(boothLocation);
        startVertex = node;
        setStartVertex(startVertex);
    }

    /**
     * Setter of end point on map
     *
     * @param endNode
     * @param boothLocation
     */
    public void setEndNode(Vertex endNode, String boothLocation) {
        setCurrentPosition(0);
        currentStep = 0;
        if (!isSwitching) {
            setNavigationEdges(new ArrayList<Edge>());
        }
        setEndBoothLocation(boothLocation);
        endVertex = endNode;
        setEndVertex(endVertex);
    }

    /**
     * Getter for start vertex point
     *
     * @return Vertex
     */
    public Vertex getStartVertex() {
        return startVertex;
    }

    /**
     * Getter for end vertex point
     *
     * @return Vertex
     */
    public Vertex getEndVertex() {
        return endVertex;
    }

    /**
     * Setter for the start location uuid
     *
     * @param startBoothLocationUuid
     */
    public void setStartBoothLocation(String startBoothLocationUuid) {
        this.startBoothLocationUuid = startBoothLocationUuid;
    }

    /**
     * Setter for the end location uuid
     *
     * @param endBoothLocationUuid
     */
    public void setEndBoothLocation(String endBoothLocationUuid) {
        this.endBoothLocationUuid = endBoothLocationUuid;
    }

    /**
     * Getter for the start booth location
     *
     * @return String
     */
    public String getStartBoothLocation() {
        return startBoothLocationUuid;
    }

    /**
     * Getter for the end booth location
     *
     * @return String
     */
    public String getEndBoothLocation() {
        return endBoothLocationUuid;
    }

    /**
     * Move navigation to the next step point
     *
     * @return Edge
     */
    public Edge moveToNextStep() {
        // With steps 0..n-1, the step only advances up to n-1, and the same last step is returned
        // after that.
        if (currentStep < stepEdges.size() - 1) {
            currentStep++;
            Edge edge = stepEdges.get(currentStep);
            setCurrentPosition(edge.getEdgeIndex());
        }

        return stepEdges.get(currentStep);
    }

    /**
     * Move navigation to the previous step point
     *
     * @return Edge
     */
    public Edge moveToPreviousStep() {
        if (currentStep > 0) {
            currentStep--;
            Edge edge = stepEdges.get(currentStep);
            setCurrentPosition(edge.getEdgeIndex());
        }

        return stepEdges.get(currentStep);
    }

    /**
     * Move navigation to the last step point
     *
     * @return Edge
     */
    public Edge moveToLastStep() {
        // if we are not on the last step, move forward
        if (currentStep < stepEdges.size() - 1) {
            currentStep = stepEdges.size() - 1;
            Edge edge = stepEdges.get(currentStep);
            setCurrentPosition(edge.getEdgeIndex());
        } else { // otherwise, restart at the beginning
            currentStep = 0;
        }
        return stepEdges.get(currentStep);
    }

    /**
     * Checks if there is a next step
     *
     * @return if there is a next step on the navigation
     */
    public boolean hasNextStep() {
        if (isFavoritesNavigationEnabled()) {
            // Favorites mode treats the last step of this leg as a point where navigation can
            // continue into the next leg instead of ending.
            boolean reverseNavigation = getCurrentStep() == getStepEdges().size() - 1;

            int lastFavoriteNavigationPathPosition = getFavoriteNavigationBoothLocations().size() - 1;

            if (reverseNavigation) {
                // The last leg is reached when the favorite position is one before the final
                // index, so three favorites allow positions 0 and 1 to continue and position 1 to
                // stop.
                if (getCurrentStep() == getStepEdges().size() - 1 && getCurrentFavoriteNavigationPosition() == lastFavoriteNavigationPathPosition - 1) {
                    return false;
                }
                return true;

            }
        }

        // Outside favorites mode, and when favorites mode is not on its last step, a next step
        // exists only before the last step index.
        if (getCurrentStep() >= getStepEdges().size() - 1) {
            return false;
        }

        return true;
    }

    /**
     * Checks if there is a previous step
     *
     * @return if there is a previous step on the navigation
     */
    public boolean hasPreviousStep() {
        // In favorites mode, step 0 of any leg after the first can still go back to the previous
        // leg.
        return ( isFavoritesNavigationEnabled()
                && ( getCurrentStep() == 0 )
                && getCurrentFavoriteNavigationPosition() != 0 )
                || getCurrentStep() > 0;
    }

    /**
     * Check if it is enabled the favorites navigation
     *
     * @return
     */
    public boolean isFavoritesNavigationEnabled() {
        ArrayList<String> favoritesNavigationList = getFavoriteNavigationBoothLocations();
        return ( favoritesNavigationList != null && favoritesNavigationList.size() != 0 );
    }

    /**
     * Build the instruction text and icon for the current step
     *
     * @return
     */
    public NavigationStep getNavigationStep() {
        NavigationStep navigationStep = new NavigationStep();

        String stepText = null, stepIconName = null;
        // The final step always names the exhibitor at the end booth when one is found, and the
        // key then falls back to the destination text.
        if (stepEdges != null && currentStep == stepEdges.size() - 1) {
            String exhibitorName = NavigationUtils.getExhibitorTitleFromBoothLocationUuid(this.context, getEndBoothLocation());
            if (exhibitorName != null) {
                stepText = exhibitorName;
            } else {
                stepText = "map_step_destination";
            }
            stepIconName = "map_step_destination";
        } else if ((currentStep > 0) && getCurrentStepEdge() != null && getCurrentStepEdge().getShowRoute()) {
            stepText = String.format( LocalizationManager.getString("map_step_floor_overview"), MapUtils.getFloorLabel(this.context, getCurrentStepEdge().getDestination().getLocationUuid()));
            stepIconName = "map_step_overview";
        } else if (getCurrentStepEdge() != null && getCurrentStepEdge().getShowRoute()) {
            stepText = "map_step_overview";
            stepIconName = "map_step_overview";
        } else if (currentStep > 1 && getCurrentStepEdge() != null && getCurrentStepEdge().isStartPoint()) {
            stepText = "map_step_floor_origin";
            stepIconName = "map_step_origin";
        } else if (getCurrentStepEdge() != null && getCurrentStepEdge().isPoint() && getCurrentStepEdge().getDestination().nodeType.equals("stair")) {
            // The step at the stairs point changes the floor; it always has a following step in
            // makeStepEdges, the walk or overview of the next floor.
            stepText = String.format( LocalizationManager.getString("map_step_change_floor"), MapUtils.getFloorLabel(this.context, stepEdges.get(currentStep + 1).getDestination().getLocationUuid()));
            stepIconName = "map_step_change_floor";
        } else if (getCurrentStepEdge() != null && getCurrentStepEdge().isStartPoint()) {
            stepText = "map_step_origin";
            stepIconName = "map_step_origin";
        } else if (stepEdges != null && stepEdges.size() > 0 && navigationEdges != null) {
            Edge thisStep = stepEdges.get(currentStep);
            if (thisStep.isPoint()) {
                Edge current = getCurrentEdge();
                // A turn point is never built from the last edge, because the last edge ends the
                // route, so currentPosition + 1 stays in range.
                Edge next = navigationEdges.get(currentPosition + 1);
                stepText = "map_step_turn_" + getDirection(current, next);
                stepIconName = stepText;
            } else {
                stepText = "map_step_go_straight";
                stepIconName = "map_step_straight";
            }
        }

        try {
            // The icon is resolved by reflection from the key name, and an unknown name leaves the
            // step without an icon.
            Drawable d = context.getResources().getDrawable(R.drawable.class.getField(stepIconName).getInt(null));
            navigationStep.setDrawableIcon(d);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // stepText stays null when no branch matches, and it is passed on to the localization
        // lookup as it is.
        navigationStep.setStepText(LocalizationManager.getString(stepText));
        return navigationStep;
    }

    /**
     * Getter of the NavigationEdges
     *
     * @return List<Edge>
     */
    public List<Edge> getNavigationEdges() {
        return navigationEdges;
    }

    /**
     * Getter of the StepEdges
     *
     * @return List<Edge>
     */
    public List<Edge> getStepEdges() {
        return stepEdges;
    }

    /**
     * Getter of the StepEdge, according to the current step
     *
     * @return Edge
     */
    public Edge getCurrentStepEdge() {
        return stepEdges != null && stepEdges.size() > currentStep ? stepEdges.get(currentStep) : null;
    }

    /**
     * Getter current navigation edge
     *
     * @return Edge
     */
    public Edge getCurrentEdge() {
        // getCurrentEdge returns null when the position is beyond the list, and drawIcon skips a
        // null edge.
        return navigationEdges.size() > getCurrentPosition() ? navigationEdges.get(getCurrentPosition()) : null;
    }

    /**
     * Getter for the current step index
     *
     * @return int
     */
    public int getCurrentStep() {
        return currentStep;
    }

    /**
     * Getter for the current position
     *
     * @return int
     */
    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Getter current position in favorites navigation
     *
     * @return
     */
    public int getCurrentFavoriteNavigationPosition() {
        return this.currentFavoriteNavigationPosition;
    }

    /**
     * Setter current position in favorites navigation
     *
     * @param currentFavoriteNavigationPosition
     */
    public void setCurrentFavoriteNavigationPosition(int currentFavoriteNavigationPosition) {
        this.currentFavoriteNavigationPosition = currentFavoriteNavigationPosition;
    }

    /**
     * Getter all locations in navigation favorites map
     *
     * @return
     */
    public ArrayList<String> getFavoriteNavigationBoothLocations() {
        return this.favoritesNavigationBoothLocations;
    }

    /**
     * Setter all locations in navigation favorites map
     *
     * @param boothLocationUuids
     */
    public void setFavoritesNavigationBoothLocations(ArrayList<String> boothLocationUuids) {
        this.favoritesNavigationBoothLocations = boothLocationUuids;
    }

    /**
     * Setter for the reader view
     *
     * @param readerView
     */
    public void setReaderView(ReaderView readerView) {
        this.readerView = readerView;
    }

    /**
     * Draw edges points
     *
     * @param canvas
     */
    private void setMapRouteEdgesList(Canvas canvas) {
        if (canvas != null && navigationEdges != null && navigationEdges.size() > 0) {
            onlyDrawRoute(canvas);
        }
    }

    /**
     * draw only route instead of the regions
     *
     * @param canvas
     */
    private void onlyDrawRoute(Canvas canvas) {
        // Visited, unvisited and highlighted paths are drawn in that order, so later layers cover
        // earlier ones, and step nodes are drawn on top.
        routeDrawer.setVars(canvas, readerView.getCurrentFocusingRect());
        routeDrawer.createRoute();
        routeDrawer.drawVisitedPaths(visitedPathPaint);
        routeDrawer.drawUnvisitedPaths(pathPaint);
        routeDrawer.drawHighlightedPaths(highlightedPathPaint);
        routeDrawer.drawStepNodes(generalPoint);
    }


    /**
     * Setter for start vertex point
     *
     * @param startVertex
     */
    private void setStartVertex(Vertex startVertex) {
        this.startVertex = startVertex;
    }

    /**
     * Setter for end vertex point
     *
     * @param endVertex
     */
    private void setEndVertex(Vertex endVertex) {
        this.endVertex = endVertex;
    }

    /**
     * Calculate shortest path between start and end point
     */
    private void calculatePath() {
        routeNotFound = false;
        if (startVertex != null && endVertex != null) {
            TimeWatch watch = TimeWatch.start();
            MapNavigationManager mapNavigationManager = MapNavigationManager.getInstance(this.context);
            ShortestPath shortestPath = mapNavigationManager.getShortestPath(startVertex, endVertex);

            if (shortestPath != null) {
                ArrayList<Edge> edgesList = shortestPath.getEdgesList();
                // Null entries in the path are removed because every later step reads the source
                // and destination of each edge.
                edgesList.removeAll(Collections.singleton(null));
                setNavigationEdges(edgesList);
            }

            watch.printTime("Finish calculate Shortest Path");

            if ((navigationEdges == null) || (navigationEdges.size() == 0)) {
                routeNotFound = true;
            } else {
                directEdges();
            }
        }
        // postInvalidate is used because the redraw is requested from a worker thread instead of
        // the UI thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                MapNavigationRouteView.this.postInvalidate();
            }
        }).start(); // redraw
    }

    /**
     * put the edges in order
     */
    private void directEdges() {
        // Edges can come from the search in either orientation, so each edge is flipped where
        // needed to follow on from the end of the previous one.
        if (startVertex != null) {
            Vertex lastVertex = startVertex;

            for (Edge edge : navigationEdges) {
                // Vertices are compared by uuid (stairs on two floors may share coordinates), so an
                // edge that does not touch the last point on either end is left as it is.
                if (edge.getSource().equals(lastVertex)) {
                    // nothing to do, this edge is already oriented correctly
                    lastVertex = edge.getDestination();
                } else if (edge.getDestination().equals(lastVertex)) {
                    // switch the edges source and destination
                    Vertex temp = edge.getSource();
                    edge.source = edge.getDestination();
                    edge.destination = temp;

                    lastVertex = temp;
                }
            }
        }
    }

    /**
     * Create the edges steps
     *
     * @return List<Edge>
     */
    private List<Edge> makeStepEdges() {
        List<Edge> stepEdges = new ArrayList<Edge>();

        String locationUuid;
        if (navigationEdges != null && navigationEdges.size() > 0) {
            // First point in every navigation
            Edge overviewEdge = Edge.makeSourcePoint(navigationEdges.get(0));
            overviewEdge.setShowRoute(true);
            overviewEdge.setEdgeIndex(0);
            stepEdges.add(overviewEdge);
            Edge startEdge = Edge.makeSourcePoint(overviewEdge);
            startEdge.setShowRoute(false);
            startEdge.setIsStartPoint(true);
            stepEdges.add(startEdge);

            Vertex previousNode = startEdge.getSource();
            locationUuid = startEdge.getSource().getLocationUuid();

            for (int i = 0; i < navigationEdges.size(); i++) {
                Edge edge = navigationEdges.get(i);

                // A step is emitted at the last edge, at a stair, and at a direction change,
                // merging straight runs into one step.
                if (i == navigationEdges.size() - 1
                        || edge.getDestination().nodeType.equals("stair")
                        || PathMath.isDirectionChange(edge, navigationEdges.get(i + 1))) {
                    // make new edge to show correctly mean points
                    Edge stepEdge = new Edge();
                    stepEdge.source = previousNode;
                    stepEdge.destination = edge.getDestination();
                    stepEdge.setEdgeIndex(i);

                    // if the current edge is not too small, add it
                    if (stepEdge.calculateDistance() > 0.012F) {
                        stepEdges.add(stepEdge);
                    }

                    // if the location has changed, we want to show a new step
                    if (!locationUuid.equals(edge.getDestination().getLocationUuid())) {
                        Edge floorOverviewEdge = Edge.makeDestinationPoint(edge);
                        floorOverviewEdge.setShowRoute(true);
                        floorOverviewEdge.setEdgeIndex(i);
                        stepEdges.add(floorOverviewEdge);
                    }

                    Edge destinationEdge = Edge.makeDestinationPoint(edge);
                    destinationEdge.setEdgeIndex(i);

                    // no need for next stair instruction
                    if (edge.getSource().nodeType.equals("stair")
                            && edge.getDestination().nodeType.equals("stair")) {
                        destinationEdge.setIsStartPoint(true);
                    }

                    stepEdges.add(destinationEdge);

                    previousNode = edge.getDestination();
                    locationUuid = edge.getDestination().getLocationUuid();
                }
            }
        }

        return stepEdges;
    }

    /**
     * Check the direction between edge A to B
     *
     * @param e1
     * @param e2
     * @return String
     */
    private String getDirection(Edge e1, Edge e2) {
        String direction;

        // The angle is split into bands, with a signed angle where negative means left, for
        // example -30 gives slight left and 50 gives right.
        double angle = PathMath.getAngle(e1, e2);

        if (angle < -135) {
            direction = SHARP_LEFT;
        } else if (angle < -45) {
            direction = LEFT;
        } else if (angle < -25) {
            direction = SLIGHT_LEFT;
        } else if (angle <= 25) {
            direction = STRAIGHT;
        } else if (angle < 45) {
            direction = SLIGHT_RIGHT;
        } else if (angle < 135) {
            direction = RIGHT;
        } else {
            direction = SHARP_RIGHT;
        }

        return direction;
    }

    private boolean isSwitching() {
        return isSwitching;
    }

    private void setNavigationEdges(List<Edge> newEdges) {
        this.navigationEdges = newEdges;
    }

    private void setCurrentPosition(int currentPosition) {
        // Positions beyond the current list are turned into 0 so getCurrentEdge stays in range.
        if (navigationEdges != null && currentPosition < navigationEdges.size()) {
            this.currentPosition = currentPosition;
        } else {
            this.currentPosition = 0;
        }
    }

    private void removeEndAnnotation() {
        endVertex = null;
    }

    private void removeStartAnnotation() {
        startVertex = null;
    }

    private void initPathPaint() {
        pathPaint = new Paint();
        pathPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        pathPaint.setColor(-13152010);
        pathPaint.setStrokeWidth(convertUnit(context, 5));
        Path circle = new Path();
        circle.addCircle(0, 0, convertUnit(context, 3), Path.Direction.CW);
        // The stroke is drawn as 3dp circles stamped every 7dp, producing a dotted route.
        pathPaint.setPathEffect(new PathDashPathEffect(circle, convertUnit(context, 7), 0, PathDashPathEffect.Style.TRANSLATE));
    }

    private void initHighlightedPathPaint() {
        // The highlighted paint copies the dotted style of pathPaint and changes only the color.
        highlightedPathPaint = new Paint(pathPaint);
        highlightedPathPaint.setColor(-754176);
    }

    private void initVisitedPathPaint() {
        visitedPathPaint = new Paint();
        visitedPathPaint.setStyle(Paint.Style.STROKE);
        visitedPathPaint.setColor(-13152010);
        visitedPathPaint.setStrokeWidth(convertUnit(context, 3));
    }

    private void initPointBitmaps() {
        generalPoint = BitmapFactory.decodeResource(context.getResources(), R.drawable.map_general_point);
        currentPoint = BitmapFactory.decodeResource(context.getResources(), R.drawable.map_current_point);
        sourcePoint = BitmapFactory.decodeResource(context.getResources(), R.drawable.map_origin_point);
        destinationPoint = BitmapFactory.decodeResource(context.getResources(), R.drawable.map_destination_point);
    }

    private void drawIcon(Canvas canvas, Edge edge, Bitmap drawable, boolean isDestination) {
        // only show if on current floor
        if (edge != null && getCurrentStepEdge() != null && getCurrentStepEdge().getDestination().getLocationUuid().equals(edge.getDestination().getLocationUuid())) {
            Vertex destination;
            if (isDestination) {
                destination = edge.getDestination();
            } else {
                destination = edge.getSource();
            }
            // Normalized coordinates are scaled by the view size, and the bitmap is centered on
            // the point.
            float x = Float.parseFloat(destination.getXNormalized()) * width;
            float y = Float.parseFloat(destination.getYNormalized()) * height;
            canvas.drawBitmap(drawable, (x - drawable.getWidth() / 2), y - drawable.getHeight() / 2, null);
        }
    }

    /**
     * Convert dp to px.
     *
     * @param context
     * @param unit
     */
    private float convertUnit(Context context, int unit) {
        return Utils.dpToPx(unit, context);
    }

}
