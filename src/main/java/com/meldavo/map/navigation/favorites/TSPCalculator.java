/*
 * Builds a visiting order over the nodes of a weighted matrix by greedy nearest-neighbour search
 * with backtracking. calculateTsp keeps the current path on a stack. From the node on top it moves
 * to the cheapest unvisited reachable node, or pops when none is left. Each newly reached node is
 * appended to the returned list and printed, and the stack is empty again by the end of every
 * call.
 */
package com.meldavo.map.navigation.favorites;

import com.meldavo.map.navigation.ShortestPath;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Class that calculates the shortest path between all the add waypoints
 */
public class TSPCalculator {
    private Stack<Integer> stack;
    private int numberOfNodes;

    public TSPCalculator() {
        stack = new Stack<Integer>();
    }

    public ArrayList<Integer> calculateTsp(ShortestPath[][] adjacencyMatrix, int startPoint) {
        ArrayList<Integer> shortestPaths = new ArrayList<>();
        shortestPaths.add(startPoint);
        numberOfNodes = adjacencyMatrix[0].length;
        int[] visited = new int[numberOfNodes + 1];
        visited[startPoint] = 1;
        stack.push(startPoint);
        int element, dst = 0, i;
        boolean flag = false;
        System.out.println("\n The citys are visited as follows: \n");
        System.out.print(startPoint + "\t");
        while (!stack.isEmpty()) {
            element = stack.peek();
            i = 1;
            double min = Integer.MAX_VALUE;
            // Candidates are scanned from index 1 up to the matrix width minus one, so column 0 is
            // never picked as a destination.
            while (i < numberOfNodes) {
                ShortestPath shortestPath = adjacencyMatrix[element][i];
                double shortestPathWeight = shortestPath.getWeight();
                // A weight of -1 or less means no route. The strict comparison keeps the lowest
                // index on ties: weights 5, 3, 3 to nodes 1, 2, 3 pick node 2.
                if (shortestPathWeight > -1 && visited[i] == 0 && min > shortestPathWeight) {
                    min = shortestPathWeight;
                    dst = i;
                    flag = true;
                }
                i++;
            }
            if (flag) {
                visited[dst] = 1;
                stack.push(dst);
                System.out.print(dst + "\t");
                shortestPaths.add(dst);
                flag = false;
                continue;
            }
            stack.pop();
        }
        return shortestPaths;
    }
}
