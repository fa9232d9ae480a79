package org.bioalg.graphprocessor;

import java.util.ArrayList;

/**
 * The vertices of a walk through the graph, in walking order.
 */
public class Path extends ArrayList<Vertex> {

    /** Sum of the straight distances between consecutive vertices. */
    public double getLength() {
        double length = 0;
        for (int i = 1; i < size(); i++) {
            length += get(i - 1).distance(get(i));
        }
        return length;
    }
}
