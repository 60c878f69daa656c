/*
 * Builds an undirected weighted adjacency graph over a list of vertices and runs Dijkstra's
 * shortest-path search on it. The constructor writes each edge's distance into both endpoints'
 * neighbor maps. dijkstra fills every vertex's minDistance and previous link from one source, and
 * getShortestPath then follows those links back from a target. The search state lives on the
 * shared Vertex objects, so getShortestPath reflects whichever source dijkstra ran with last.
 */
package com.meldavo.map.navigation;

import android.content.Context;

import com.meldavo.map.Edge;
import com.meldavo.map.Vertex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.NavigableSet;
import java.util.TreeSet;

public class Graph {

    Context          context;
    private final ArrayList<Vertex>     graph;
    ArrayList<Edge>  edgesList;

    public Graph(Context context, ArrayList<Edge> edgesList, ArrayList<Vertex> vertexs) {
        this.context = context;
        graph = vertexs;
        this.edgesList = edgesList;

        // Each edge is added in both directions with the same distance; an endpoint absent from
        // the vertex list gives index -1, and get then throws.
        for (Edge edge : edgesList) {
            int sourceGraphPosition = graph.indexOf(edge.source);
            int destinationGraphPosition = graph.indexOf(edge.destination);
            double edgeDistance = edge.distance;

            Vertex vertex1 = graph.get(sourceGraphPosition);

            Vertex vertex2 = graph.get(destinationGraphPosition);

            Map<Vertex, Double> neighbor1 = vertex1.neighbors;

            Map<Vertex, Double> neighbor2 = vertex2.neighbors;

            neighbor1.put(vertex2, edgeDistance);

            neighbor2.put(vertex1, edgeDistance);

        }
    }

    public void dijkstra(Vertex source) {
        // The TreeSet orders by distance, then uuid, so each vertex keeps its own entry.
        NavigableSet<Vertex> q = new TreeSet<Vertex>();
        for (Vertex v : graph) {
            v.previous = v == source ? source : null;
            // Integer.MAX_VALUE stands for unreached; every vertex is reset so results from an
            // earlier source do not carry over.
            v.minDistance = v == source ? 0 : Integer.MAX_VALUE;
            q.add(v);
        }

        dijkstra(q);
    }

    public void dijkstra(NavigableSet<Vertex> q) {

        while (!q.isEmpty()) {
            // vertex with shortest distance (first iteration will return source)
            Vertex u = q.pollFirst();
            if (u.minDistance == Integer.MAX_VALUE) {
                break; // we can ignore u (and any other remaining vertices)
            }
            // visit each edge exiting u
            for (Map.Entry<Vertex, Double> a : u.neighbors.entrySet()) {
                Vertex neighbor = a.getKey();
                double alternateDist = u.minDistance + a.getValue();
                if (alternateDist < neighbor.minDistance) {
                    // The neighbor is removed before its distance changes and added back after,
                    // because the TreeSet locates and orders entries by that distance. Example: u
                    // at 4 with an edge of 3 to a neighbor at 10 lowers the neighbor to 7 with
                    // previous u.
                    q.remove(neighbor);
                    neighbor.minDistance = alternateDist;
                    neighbor.previous = u;
                    q.add(neighbor);
                }
            }
        }
    }

    public ShortestPath getShortestPath(Vertex source, Vertex target) {
        ArrayList<Edge> edges = new ArrayList<Edge>();
        // The weight is the target's distance from the source, or -1 when it was not reached.
        double weight = target.minDistance == Integer.MAX_VALUE ? -1 : target.minDistance;
        if (target.hasPrevious()) {
            Vertex vertex = target;
            // Walks previous links from the target toward the source, collecting edges
            // target-first; the reverse below puts them in source-to-target order. A link with no
            // matching edge is skipped.
            while (vertex.hasPrevious()) {
                Edge edge = getEdge(vertex.previous, vertex);
                if (edge != null) {
                    edges.add(edge);
                }
                vertex = vertex.previous;
            }
            Collections.reverse(edges);
        }

        ShortestPath shortestPath = new ShortestPath(source, target, weight, edges);
        return shortestPath;
    }

    /**
     * Linear scan comparing uuids in either direction, so an edge stored as B to A matches a
     * request for A to B; the first match wins and null means none.
     */
    private Edge getEdge(Vertex vertex1, Vertex vertex2) {
        Edge result = null;
        if (edgesList != null && edgesList.size() > 0) {
            for (Edge edge : edgesList) {
                if ((edge.source.getUuid().equals(vertex1.getUuid()) && edge.destination.getUuid().equals(vertex2.getUuid()))
                        || (edge.source.getUuid().equals(vertex2.getUuid()) && edge.destination.getUuid().equals(vertex1.getUuid()))) {
                    result = edge;
                    break;
                }
            }
        }
        return result;
    }

}
