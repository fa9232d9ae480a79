package org.bioalg.graphprocessor;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A branch of the panicle: the part of the graph reached from start without passing through the
 * vertex it leaves (from; null at a Generating vertex).
 */
public class BranchModel {

    private final Vertex start;
    private final Vertex from;
    private final GraphModel gm;
    private final Map<Vertex, Vertex> parents = new HashMap<Vertex, Vertex>();
    private final ArrayList<Path> start2endPath = new ArrayList<Path>();

    public BranchModel(Vertex start, Vertex from, GraphModel gm) {
        this.start = gm.findVertex(start.getid());
        this.from = from == null ? null : gm.findVertex(from.getid());
        this.gm = gm;
    }

    /**
     * Walks the branch breadth first, then keeps the path from start to the other Generating
     * vertex (the main axis) when the branch reaches it.
     */
    public void calcpath() {
        parents.clear();
        start2endPath.clear();
        if (start == null) {
            return;
        }
        ArrayDeque<Vertex> queue = new ArrayDeque<Vertex>();
        parents.put(start, null);
        queue.add(start);
        Vertex end = null;
        while (!queue.isEmpty()) {
            Vertex v = queue.poll();
            if (v != start && end == null && v.getType() == Vertex.VERTEX_TYPE.Generating) {
                end = v;
            }
            for (Vertex n : gm.getNeighbors(v)) {
                if (n != from && !parents.containsKey(n)) {
                    parents.put(n, v);
                    queue.add(n);
                }
            }
        }
        if (end != null) {
            start2endPath.add(getPathTo(end));
        }
    }

    /** The walk from start to v, or an empty path when calcpath did not reach v. */
    public Path getPathTo(Vertex v) {
        Path path = new Path();
        if (!parents.containsKey(v)) {
            return path;
        }
        for (Vertex c = v; c != null; c = parents.get(c)) {
            path.add(0, c);
        }
        return path;
    }

    /** The vertices calcpath reached, start included. */
    public ArrayList<Vertex> getVertices() {
        return new ArrayList<Vertex>(parents.keySet());
    }

    public ArrayList<Path> getStart2endPath() {
        return start2endPath;
    }
}
