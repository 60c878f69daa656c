/*
 * Makes a tappable map region from an annotation by parsing its SVG path once, in the constructor,
 * into polygon vertices. Width and height of 1 keep those vertices normalized, so contains must be
 * given normalized coordinates. A missing or truncated path leaves points null, and contains then
 * returns false.
 */
package com.meldavo.map;

import android.graphics.PointF;

public class HotSpot {
    private PointF[] points;
    private AnnotationWrapper annotation;

    public HotSpot(AnnotationWrapper annotation) {
        this.annotation = annotation;
        points = annotation.getPathNormalized(1, 1);
    }

    public AnnotationWrapper getAnnotation() {
        return annotation;
    }

    /**
     * This method checks if a point is inside a polygon region by counting
     * the polygon edges crossed by a ray from the point (even-odd rule).
     * 
     * @param x
     *            coordinate
     * @param y
     *            coordinate
     * @return if the point is inside the polygon
     */
    public boolean contains(float x, float y) {
        if (points != null && points.length != 0) {
            int hits = 0;

            // Starting from the last vertex closes the polygon, and the loop update makes each
            // vertex the previous one for the next edge.
            float lastx = points[points.length - 1].x;
            float x1;
            float lasty = points[points.length - 1].y;
            float y1, leftx;
            double test1, test2;

            for (int i = 0; i < points.length; lastx = points[i].x, lasty = points[i++].y) {
                x1 = points[i].x;
                y1 = points[i].y;

                // Horizontal edges are skipped; they would also divide by zero in the final test.
                if (y1 == lasty) {
                    continue;
                }

                // The ray runs toward +x, so an edge lying wholly at or left of x cannot be hit.
                // leftx is the edge's smaller x.
                if (x1 < lastx) {
                    if (x >= lastx) {
                        continue;
                    }
                    leftx = x1;
                } else {
                    if (x >= x1) {
                        continue;
                    }
                    leftx = lastx;
                }

                // The half-open y range counts a vertex shared by two edges only once.
                if (y1 < lasty) {
                    if (y < y1 || y >= lasty) {
                        continue;
                    }

                    if (x < leftx) {
                        hits++;

                        continue;
                    }
                    test1 = x - x1;
                    test2 = y - y1;
                } else {
                    if (y < lasty || y >= y1) {
                        continue;
                    }
                    if (x < leftx) {
                        hits++;

                        continue;
                    }
                    test1 = x - lastx;
                    test2 = y - lasty;
                }

                // Point (1.5,1) against the edge (0,0)→(2,2) gives test1=1.5 and a bound of
                // 1/(-2)*(-2)=1. That is not a hit, since the edge's x at y=1 is 1, left of the
                // point.
                if (test1 < (test2 / (lasty - y1) * (lastx - x1))) {
                    hits++;
                }
            }

            // An odd number of crossings means the point is inside.
            return ((hits & 1) != 0);
        }
        return false;
    }

}
