package com.meldavo.map.navigation;

/**
 * A point on the map; t is its position along the path edge it was found on, by which
 * intersections are ordered.
 */
class Node implements Comparable<Node> {

    public float x;
    public float y;
    public float t;

    Node(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * t stays 0 when the two-argument constructor is used.
     */
    Node(float x, float y, float t) {
        this(x, y);
        this.t = t;
    }

    @Override
    public int compareTo(Node another) {
        // Only t is compared, so nodes at different points with equal t compare as equal.
        return Float.compare(t, another.t);
    }
}
