/*
 * Holds two Node references as the two ends of an edge.
 */
package com.meldavo.map.navigation;

class DEdge {

    public Node p1 = null;
    public Node p2 = null;

    DEdge(Node node1, Node node2) {
        this.p1 = node1;
        this.p2 = node2;
    }
}
