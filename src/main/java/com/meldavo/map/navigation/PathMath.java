/*
 * Geometry for drawing navigation routes. Static helpers measure the turn angle and length of
 * graph edges from their normalized coordinates. An instance clips one segment against a rectangle
 * and is stateful: setCoordinates must be called first to store the rectangle and the segment's
 * endpoints. After that, the intersection, point-in-rectangle and clipping methods all read those
 * fields. Clipping finds where the segment crosses each of the rectangle's four sides and keeps
 * the part inside, in the same coordinate space as the input.
 */
package com.meldavo.map.navigation;

import android.graphics.RectF;

import com.meldavo.map.Edge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.Range;

public class PathMath {
    /**
     * Segment endpoints A (x1, y1) and B (x2, y2), in the same space as rect; unset until
     * setCoordinates.
     */
    private float x1, y1, x2, y2;
    private RectF rect;

    public static boolean isDirectionChange(Edge currentEdge, Edge nextEdge) {
        double angle = getAngle(currentEdge, nextEdge);
        // A turn counts as a direction change when its magnitude exceeds 25 degrees, in either
        // direction.
        return Math.abs(angle) > 25;
    }

    /**
     * Signed turn in degrees from currentEdge's heading to the heading from currentEdge's
     * destination to nextEdge's destination; nextEdge's source is never read. Coordinates are
     * parsed from strings, so a non-numeric value throws NumberFormatException.
     */
    public static double getAngle(Edge currentEdge, Edge nextEdge) {
        double x1 = Double.parseDouble(currentEdge.getSource().getXNormalized());
        double y1 = Double.parseDouble(currentEdge.getSource().getYNormalized());
        double x2 = Double.parseDouble(currentEdge.getDestination().getXNormalized());
        double y2 = Double.parseDouble(currentEdge.getDestination().getYNormalized());
        double x3 = Double.parseDouble(nextEdge.getDestination().getXNormalized());
        double y3 = Double.parseDouble(nextEdge.getDestination().getYNormalized());
        double angle1 = Math.atan2(y2 - y1, x2 - x1);
        double angle2 = Math.atan2(y3 - y2, x3 - x2);
        // The raw difference can reach nearly ±360 degrees; one wrap brings it into about
        // -180..180. Example: headings of -170 and 170 degrees differ by 340, which becomes -20.
        double angle = angle2 - angle1;
        if (angle >= Math.PI)
        {
            angle -= 2 * Math.PI;
        }
        else if (angle <= -Math.PI) {
            angle += 2 * Math.PI;
        }
        // Example: (0,0)→(1,0) then on to (1,1) gives headings 0 and π/2, so 90 degrees.
        return 180 / Math.PI * angle;
    }

    public static double calculateDistance(Edge edge) {
        double x1 = Double.parseDouble(edge.getSource().getXNormalized());
        double y1 = Double.parseDouble(edge.getSource().getYNormalized());
        double x2 = Double.parseDouble(edge.getDestination().getXNormalized());
        double y2 = Double.parseDouble(edge.getDestination().getYNormalized());
        // Straight-line length in normalized units; for example (0,0) to (3,4) gives 5.
        return Math.sqrt(Math.pow(x2-x1, 2) + Math.pow(y2-y1, 2));

    }

    public void setCoordinates(RectF rect, float x1, float y1, float x2, float y2) {
        this.rect = rect;
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    public boolean isEdgeIntersecting() {
        // True only if the segment's bounding box overlaps the rectangle on both axes and the
        // segment's line has corners on more than one side. The box test alone would accept a
        // diagonal that passes beside a corner. Range.between orders its bounds, so x1 greater
        // than x2 works.
        Range accryRange = Range.between(rect.left, rect.right);
        Range ocryRange = Range.between(rect.top, rect.bottom);
        Range ecxRange = Range.between(x1, x2);
        Range ecyRange = Range.between(y1, y2);
        boolean isOverlappedByX = accryRange.isOverlappedBy(ecxRange);
        boolean isOverlappedByY = ocryRange.isOverlappedBy(ecyRange);
        boolean res = isOverlappedByX && isOverlappedByY && !isRectCornersOnSameSideOfEdge();
        return res;
    }

    private boolean isRectCornersOnSameSideOfEdge() {
        float Ax = rect.left; float Ay = rect.top;
        float Bx = rect.right; float By = rect.top;
        float Cx = rect.right; float Cy = rect.bottom;
        float Dx = rect.left; float Dy = rect.bottom;
        List<Float> sides = new ArrayList();
        sides.add(calcSide(Ax, Ay));
        sides.add(calcSide(Bx, By));
        sides.add(calcSide(Cx, Cy));
        sides.add(calcSide(Dx, Dy));
        return identical(sides);
    }

    private float calcSide( float Ax, float Ay) {
        // Sign of the cross product of AB and A→corner: +1 or -1 for the two sides, 0 for a corner
        // exactly on the line, which then differs from the others and counts as intersecting.
        return Math.signum((x2 - x1) * (Ay - y1) - (y2 - y1) * (Ax - x1));
    }

    private boolean identical(List<Float> A) {
        // An empty list counts as all equal; the first element is compared with itself, so it
        // always matches.
        Boolean allEqual = true;
        Float old = null;
        for (Float it: A) {
            if (old == null) {
                old = it;
            }
            if (!it.equals(old))
                allEqual = false;
            old = it;
        }

        return allEqual;
    }

    public boolean isAnyPointInRect() {
        return isPointAInRect() || isPointBInRect();
    }

    public boolean isBothPointsInRect() {
        return isPointAInRect() && isPointBInRect();
    }

    public boolean isPointAInRect() {
        return isPointInRect(x1, y1);
    }

    public boolean isPointBInRect() {
        return isPointInRect(x2, y2);
    }

    private boolean isPointInRect(float x, float y) {
        // Strict comparisons: a point on the rectangle's border counts as outside, so such an edge
        // goes through clipping.
        return (x > rect.left && x < rect.right && y > rect.top && y < rect.bottom);
    }

    /**
     * The result stays in the input coordinate space despite the name; callers scale it. Each
     * rectangle side is tested for a crossing, and the hits decide the visible part.
     */
    public DEdge transformEdgeToScreen() {
        Node pointA = new Node(x1, y1);
        Node pointB = new Node(x2, y2);
        DEdge pathEdge = new DEdge(pointA, pointB);
        Node rectBottomLeft = new Node(rect.left, rect.bottom);
        Node rectTopLeft = new Node(rect.left, rect.top);
        Node rectTopRight = new Node(rect.right, rect.top);
        Node rectBottomRight = new Node(rect.right, rect.bottom);
        DEdge rectLeft = new DEdge(rectBottomLeft, rectTopLeft);
        DEdge rectTop = new DEdge(rectTopLeft, rectTopRight);
        DEdge rectRight = new DEdge(rectTopRight, rectBottomRight);
        DEdge rectBottom = new DEdge(rectBottomRight, rectBottomLeft);

        Node intersectionLeft = getIntersection(pathEdge, rectLeft);
        Node intersectionTop = getIntersection(pathEdge, rectTop);
        Node intersectionRight = getIntersection(pathEdge, rectRight);
        Node intersectionBottom = getIntersection(pathEdge, rectBottom);

        Node[] intersections = new Node[]{intersectionLeft, intersectionTop, intersectionRight, intersectionBottom};
        return constructEdge(intersections, pointA, pointB);
    }

    private DEdge constructEdge(Node[] intersections, Node pointA, Node pointB) {
        List<Node> nodes = new ArrayList<>(Arrays.asList(intersections));
        // Sides not crossed give null and are removed; the remaining hits are sorted by Node's own
        // ordering.
        nodes.removeAll(Collections.singleton(null));
        Collections.sort(nodes);
        // Two hits mean the segment passes through, so the part between them is kept. One hit
        // means an endpoint is inside: A to the hit if A is inside, otherwise the hit to B. No
        // hits return the whole segment.
        return nodes.size() == 2 ? new DEdge(nodes.get(0), nodes.get(1)) :
                nodes.size() == 1 ?
                        (isPointAInRect() ? new DEdge(pointA, nodes.get(0)) : new DEdge(nodes.get(0), pointB)) :
                        new DEdge(pointA, pointB);
    }

    private Node getIntersection(DEdge pathEdge, DEdge viewPortEdge) {
        // The infinite lines are intersected first. The point is kept only if its parameter t lies
        // in 0..1 on both segments, and t along the path is stored on the Node.
        Float x = intersectionCoordinateX(pathEdge.p1.x, pathEdge.p1.y, pathEdge.p2.x, pathEdge.p2.y, viewPortEdge.p1.x, viewPortEdge.p1.y, viewPortEdge.p2.x, viewPortEdge.p2.y);
        Float y = intersectionCoordinateY(pathEdge.p1.x, pathEdge.p1.y, pathEdge.p2.x, pathEdge.p2.y, viewPortEdge.p1.x, viewPortEdge.p1.y, viewPortEdge.p2.x, viewPortEdge.p2.y);
        Node node = null;
        if (x != null && y != null) {
            float pathT = getT(x, y, pathEdge);
            float viewPortT = getT(x, y, viewPortEdge);
            if (pathT >= 0 && pathT <= 1 && viewPortT >= 0 && viewPortT <= 1) {
                node = new Node(x, y, pathT);
            }
        }
        return node;
    }

    private float getT(float x, float y, DEdge pathEdge) {
        // t is measured along y for vertical segments, whose zero x span would make calcT divide
        // by zero, and along x otherwise.
        return (floatEquals(pathEdge.p1.x, pathEdge.p2.x) ? calcT(y, pathEdge.p1.y, pathEdge.p2.y) : calcT(x, pathEdge.p1.x, pathEdge.p2.x));
    }

    private float calcT(float x, float x1, float x2) {
        // Example: 0.25 between 0 and 1 gives t = 0.25; a t outside 0..1 lies beyond the segment.
        return (x - x1) / (x2 - x1);
    }

    private Float intersectionCoordinateX(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        // The determinant is zero for parallel or collinear lines, which then report no crossing.
        // Example: path (0,0.5)-(1,0.5) against left side (0,1)-(0,0) gives divider -1 and x = 0.
        float divider = (x1 - x2) * (y3 - y4) - (y1 - y2) * (x3 - x4);
        Float x = null;
        if (divider != 0) {
            x = ((x1 * y2 - y1 * x2) * (x3 - x4) - (x1 - x2) * (x3 * y4 - y3 * x4)) / divider;
        }
        return x;
    }

    private Float intersectionCoordinateY(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        float divider = (x1 - x2) * (y3 - y4) - (y1 - y2) * (x3 - x4);
        Float y = null;
        if (divider != 0) {
            // Uses the same determinant as for x; the example above gives y = 0.5.
            y = ((x1 * y2 - y1 * x2) * (y3 - y4) - (y1 - y2) * (x3 * y4 - y3 * x4)) / divider;
        }
        return y;
    }

    private boolean floatEquals(Float a, Float b) {
        // Tolerance of 0.0005 in the coordinates' own units.
        Float impression = 0.0005f;
        return Math.abs(a - b) < impression;
    }
}
