/*
 * Turns an image into a graph of its branching structure. The image is read, greyed, box-smoothed
 * and split at an Otsu threshold. The largest foreground part is thinned to a one-pixel skeleton,
 * and Skeleton turns that skeleton into nodes and weighted branches. Skeleton is then changed in a
 * fixed order (short end spurs cut, pass-through nodes merged) before fill copies the remaining
 * linked nodes and branches into a GraphModel. DR/DC list the eight neighbour offsets in one
 * clockwise order starting above the pixel, and the neighbour patterns, crossing counts and step
 * lengths here rely on that order.
 */
package org.bioalg.skeletonprocessor;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.bioalg.graphprocessor.GraphModel;
import org.bioalg.graphprocessor.Vertex;
import org.bioalg.imageprocessor.BinaryImage;

/**
 * Turns a panicle photograph into its structure graph: the panicle's largest part is thinned to a
 * one-pixel skeleton whose end points and junctions become vertices and whose branches become
 * edges.
 */
public abstract class GraphProducer {

    /**
     * Row offsets of the eight neighbours, clockwise from north: index 0 is above, 2 right, 4
     * below, 6 left. Even indices are edge neighbours (step 1) and odd ones are diagonal (step
     * √2).
     */
    private static final int[] DR = {-1, -1, 0, 1, 1, 1, 0, -1};
    /**
     * Column offsets, paired index by index with DR.
     */
    private static final int[] DC = {0, 1, 1, 1, 0, -1, -1, -1};

    /**
     * @param spikeletLength end branches shorter than this (pixels) are spikelet spurs and are cut
     * @param darkBackground the panicle is the light part of the image instead of the dark one
     * @param smoothingSize side of the smoothing window
     * @return the directed graph; empty when the image cannot be read
     */
    public static GraphModel FromImage2GraphModel(File image, int spikeletLength, boolean darkBackground, int smoothingSize) {
        // Returned as it stands on each early exit, so callers get an empty model rather than
        // null.
        GraphModel gm = new GraphModel();
        BufferedImage bi;
        try {
            // ImageIO.read gives null when no installed reader handles the file; that case is
            // handled together with read failures below.
            bi = image == null ? null : ImageIO.read(image);
        } catch (IOException ex) {
            bi = null;
        }
        if (bi == null) {
            return gm;
        }
        // The Otsu level is computed from the smoothed values, so the smoothing size moves the
        // threshold as well as the mask.
        double[][] smooth = BinaryImage.boxMean(BinaryImage.grey(bi), smoothingSize);
        int threshold = BinaryImage.otsu(smooth);
        boolean[][] m = new boolean[smooth.length][smooth[0].length];
        for (int r = 0; r < m.length; r++) {
            for (int c = 0; c < m[r].length; c++) {
                // With darkBackground, pixels strictly above the threshold are foreground;
                // otherwise pixels at or below it are, so a pixel equal to the threshold always
                // counts as dark.
                m[r][c] = darkBackground ? smooth[r][c] > threshold : smooth[r][c] <= threshold;
            }
        }
        ArrayList<Point> largest = null;
        for (ArrayList<Point> part : BinaryImage.components(m)) {
            // Strict comparison: of two parts of equal size, the first one found is kept.
            if (largest == null || part.size() > largest.size()) {
                largest = part;
            }
        }
        // No foreground pixel at all leaves no part to thin.
        if (largest == null) {
            return gm;
        }
        // thin edits the array it is given and also returns it.
        boolean[][] skeleton = thin(BinaryImage.mask(largest, m.length, m[0].length));
        Skeleton graph = new Skeleton(skeleton);
        // Pruning must come before merging: it only cuts spurs whose junction still has three or
        // more branches, and junctions it leaves with two branches are then merged away as
        // pass-through nodes.
        graph.prune(spikeletLength);
        graph.mergeTransitions();
        graph.fill(gm);
        // Directions are set only after fill has put every vertex and edge into the model.
        gm.makeDirected();
        return gm;
    }

    /** Zhang-Suen thinning. */
    static boolean[][] thin(boolean[][] m) {
        int h = m.length;
        int w = m[0].length;
        boolean changed = true;
        ArrayList<int[]> remove = new ArrayList<int[]>();
        while (changed) {
            changed = false;
            for (int pass = 0; pass < 2; pass++) {
                remove.clear();
                // Border pixels are never tested, so neighbour look-ups stay inside the array.
                for (int r = 1; r < h - 1; r++) {
                    for (int c = 1; c < w - 1; c++) {
                        if (!m[r][c]) {
                            continue;
                        }
                        boolean[] n = new boolean[8];
                        int count = 0;
                        for (int d = 0; d < 8; d++) {
                            n[d] = m[r + DR[d]][c + DC[d]];
                            count += n[d] ? 1 : 0;
                        }
                        // Pixels with fewer than 2 or more than 6 neighbours (ends and interior
                        // points) are kept. So are pixels whose neighbour ring is not one single
                        // run (crossings != 1), because removing them would split the shape.
                        if (count < 2 || count > 6 || crossings(n) != 1) {
                            continue;
                        }
                        // Pass 0 needs one of N, E, S and one of E, S, W to be background. Pass 1
                        // needs one of N, E, W and one of N, S, W.
                        boolean a = pass == 0 ? !(n[0] && n[2] && n[4]) : !(n[0] && n[2] && n[6]);
                        boolean b = pass == 0 ? !(n[2] && n[4] && n[6]) : !(n[0] && n[4] && n[6]);
                        if (a && b) {
                            remove.add(new int[]{r, c});
                        }
                    }
                }
                // Deletions are applied only after the whole scan, so every test in a pass sees
                // the image as it was when the pass began.
                for (int[] p : remove) {
                    m[p[0]][p[1]] = false;
                }
                // The outer loop ends only after a full round of both passes removes nothing.
                changed |= !remove.isEmpty();
            }
        }
        // Clearing the one-pixel frame keeps every skeleton pixel's eight neighbours in range,
        // which Skeleton relies on when it reads neighbours without bounds checks.
        for (int r = 0; r < h; r++) {
            m[r][0] = m[r][w - 1] = false;
        }
        for (int c = 0; c < w; c++) {
            m[0][c] = m[h - 1][c] = false;
        }
        return m;
    }

    /** Number of background-to-foreground steps around the eight neighbours, in order. */
    static int crossings(boolean[] n) {
        // The (d + 1) % 8 wraps from north-west back to north, closing the ring. Only north and
        // south set gives 2; north and north-east set gives 1.
        int count = 0;
        for (int d = 0; d < 8; d++) {
            if (!n[d] && n[(d + 1) % 8]) {
                count++;
            }
        }
        return count;
    }

    /** The skeleton as nodes (end points and junction clusters) and weighted branches. */
    static class Skeleton {

        /**
         * Node positions as (x = column, y = row). A node's index is its place both in this list
         * and in adjacency, and addNode keeps the two in step.
         */
        final ArrayList<Point> nodes = new ArrayList<Point>();
        /**
         * Per node, a map from neighbour index to branch length in pixels. Kept symmetric by join
         * and unlink. Nodes are never removed, so indices stay valid; an emptied map marks a node
         * that was cut or merged.
         */
        final ArrayList<Map<Integer, Double>> adjacency = new ArrayList<Map<Integer, Double>>();

        Skeleton(boolean[][] s) {
            int h = s.length;
            int w = s[0].length;
            // Node id of each pixel, or -1 where the pixel belongs to no node.
            int[][] node = new int[h][w];
            for (int[] row : node) {
                java.util.Arrays.fill(row, -1);
            }
            // end points and junction pixels; 8-connected junction pixels form one node
            for (int r = 1; r < h - 1; r++) {
                for (int c = 1; c < w - 1; c++) {
                    if (!s[r][c] || node[r][c] >= 0) {
                        continue;
                    }
                    boolean[] n = neighbours(s, r, c);
                    int count = 0;
                    for (boolean b : n) {
                        count += b ? 1 : 0;
                    }
                    int cn = crossings(n);
                    // Zero or one skeleton neighbour: an isolated pixel or a branch end.
                    if (count == 1 || count == 0) {
                        node[r][c] = addNode(new Point(c, r));
                    } else if (cn >= 3) {
                        int id = addNode(new Point(c, r));
                        ArrayList<Point> cluster = new ArrayList<Point>();
                        ArrayList<int[]> stack = new ArrayList<int[]>();
                        stack.add(new int[]{r, c});
                        node[r][c] = id;
                        while (!stack.isEmpty()) {
                            int[] p = stack.remove(stack.size() - 1);
                            cluster.add(new Point(p[1], p[0]));
                            for (int d = 0; d < 8; d++) {
                                int rr = p[0] + DR[d], cc = p[1] + DC[d];
                                // s is tested first, so neighbours is only called on skeleton
                                // pixels, which never lie on the cleared border.
                                if (s[rr][cc] && node[rr][cc] < 0 && crossings(neighbours(s, rr, cc)) >= 3) {
                                    node[rr][cc] = id;
                                    stack.add(new int[]{rr, cc});
                                }
                            }
                        }
                        // The node sits on the cluster pixel nearest the cluster's mean, so it
                        // lies on the skeleton even when the mean does not.
                        nodes.set(id, nearestToMean(cluster));
                    }
                }
            }
            // follow each branch from every node
            boolean[][] walked = new boolean[h][w];
            for (int r = 1; r < h - 1; r++) {
                for (int c = 1; c < w - 1; c++) {
                    if (node[r][c] < 0) {
                        continue;
                    }
                    for (int d = 0; d < 8; d++) {
                        int rr = r + DR[d], cc = c + DC[d];
                        // walk marks each pixel it passes. Skipping those pixels stops a branch
                        // already traced from its other end from being traced again.
                        if (!s[rr][cc] || walked[rr][cc]) {
                            continue;
                        }
                        // Adjacent pixels of two different nodes are joined by one step. Pixels
                        // inside one junction cluster share an id, and join ignores such pairs.
                        if (node[rr][cc] >= 0) {
                            join(node[r][c], node[rr][cc], Math.hypot(DR[d], DC[d]));
                            continue;
                        }
                        walk(s, node, walked, node[r][c], r, c, rr, cc);
                    }
                }
            }
        }

        /**
         * Follows a branch pixel by pixel, from the node pixel (pr, pc) through the first branch
         * pixel (r, c), summing step lengths until a node is met.
         */
        private void walk(boolean[][] s, int[][] node, boolean[][] walked, int from, int pr, int pc, int r, int c) {
            double length = Math.hypot(r - pr, c - pc);
            walked[r][c] = true;
            while (true) {
                int nextR = -1, nextC = -1;
                for (int d = 0; d < 8; d++) {
                    int rr = r + DR[d], cc = c + DC[d];
                    // Never steps straight back to the previous pixel.
                    if (!s[rr][cc] || (rr == pr && cc == pc)) {
                        continue;
                    }
                    // Any other node ends the branch. Pixels of the start node itself only end it
                    // once length exceeds 2; before that they are ignored.
                    if (node[rr][cc] >= 0 && (node[rr][cc] != from || length > 2)) {
                        join(from, node[rr][cc], length + Math.hypot(DR[d], DC[d]));
                        return;
                    }
                    // Among unwalked non-node neighbours, an edge neighbour (even d) replaces any
                    // earlier pick, so a straight step beats a diagonal: candidates at d=1 and d=2
                    // give d=2.
                    if (node[rr][cc] < 0 && !walked[rr][cc] && (nextR < 0 || d % 2 == 0)) {
                        nextR = rr;
                        nextC = cc;
                    }
                }
                // No way on: the branch ends without reaching a node and adds no link.
                if (nextR < 0) {
                    return;
                }
                length += Math.hypot(nextR - r, nextC - c);
                pr = r;
                pc = c;
                r = nextR;
                c = nextC;
                walked[r][c] = true;
            }
        }

        private static boolean[] neighbours(boolean[][] s, int r, int c) {
            boolean[] n = new boolean[8];
            for (int d = 0; d < 8; d++) {
                n[d] = s[r + DR[d]][c + DC[d]];
            }
            return n;
        }

        private static Point nearestToMean(ArrayList<Point> cluster) {
            double mx = 0, my = 0;
            for (Point p : cluster) {
                mx += p.x;
                my += p.y;
            }
            mx /= cluster.size();
            my /= cluster.size();
            // The cluster always holds its seed pixel, so it is never empty. Because the
            // comparison is strict, ties keep the earlier pixel.
            Point best = cluster.get(0);
            for (Point p : cluster) {
                if (p.distanceSq(mx, my) < best.distanceSq(mx, my)) {
                    best = p;
                }
            }
            return best;
        }

        private int addNode(Point p) {
            nodes.add(p);
            adjacency.add(new HashMap<Integer, Double>());
            return nodes.size() - 1;
        }

        private void join(int a, int b, double length) {
            // Self links are dropped. When several branches join the same two nodes, the shortest
            // length is kept in both directions.
            if (a == b) {
                return;
            }
            Double held = adjacency.get(a).get(b);
            if (held == null || length < held) {
                adjacency.get(a).put(b, length);
                adjacency.get(b).put(a, length);
            }
        }

        private void unlink(int a) {
            // Removes the node from both sides so adjacency stays symmetric; the node remains in
            // the list with no links.
            for (Integer n : adjacency.get(a).keySet()) {
                adjacency.get(n).remove(a);
            }
            adjacency.get(a).clear();
        }

        /** Cuts end branches shorter than length that leave a junction. */
        void prune(int length) {
            // Candidates are leaves whose one branch is shorter than length and ends at a node
            // with three or more branches.
            ArrayList<Integer> spurs = new ArrayList<Integer>();
            for (int i = 0; i < nodes.size(); i++) {
                if (adjacency.get(i).size() == 1) {
                    Map.Entry<Integer, Double> e = adjacency.get(i).entrySet().iterator().next();
                    if (e.getValue() < length && adjacency.get(e.getKey()).size() >= 3) {
                        spurs.add(i);
                    }
                }
            }
            for (int i : spurs) {
                Integer junction = adjacency.get(i).keySet().stream().findFirst().orElse(null);
                // Rechecked because cuts earlier in this loop lower the junction's degree. A
                // junction with one long branch and two short spurs loses the first spur, drops to
                // two branches, and keeps the second. Only one pass runs, so leaves exposed by a
                // cut are not pruned.
                if (junction != null && adjacency.get(junction).size() >= 3) {
                    unlink(i);
                }
            }
        }

        /** Replaces every node with exactly two neighbours by one branch between them. */
        void mergeTransitions() {
            boolean changed = true;
            // Repeats until a full scan merges nothing. Each merge empties one node, so the loop
            // ends.
            while (changed) {
                changed = false;
                for (int i = 0; i < nodes.size(); i++) {
                    if (adjacency.get(i).size() != 2) {
                        continue;
                    }
                    Integer[] n = adjacency.get(i).keySet().toArray(new Integer[2]);
                    // The new branch is the sum of the two: lengths 5 and 7 give 12. join keeps
                    // the shorter if the two ends were already linked.
                    double length = adjacency.get(i).get(n[0]) + adjacency.get(i).get(n[1]);
                    // Unlinking empties node i, so it never again counts as a two-branch node.
                    unlink(i);
                    join(n[0], n[1], length);
                    changed = true;
                }
            }
        }

        /** Branch length of the farthest node from start, and that node. */
        private double[] farthest(int start) {
            // Dijkstra from start over branch lengths. Unreachable nodes keep MAX_VALUE, are never
            // polled, and so never become the answer.
            double[] dist = new double[nodes.size()];
            java.util.Arrays.fill(dist, Double.MAX_VALUE);
            dist[start] = 0;
            java.util.PriorityQueue<double[]> queue = new java.util.PriorityQueue<double[]>((a, b) -> Double.compare(a[0], b[0]));
            queue.add(new double[]{0, start});
            int far = start;
            while (!queue.isEmpty()) {
                double[] q = queue.poll();
                int v = (int) q[1];
                // Skips a stale queue entry that a shorter distance found later has replaced.
                if (q[0] > dist[v]) {
                    continue;
                }
                if (dist[v] > dist[far]) {
                    far = v;
                }
                for (Map.Entry<Integer, Double> e : adjacency.get(v).entrySet()) {
                    double d = dist[v] + e.getValue();
                    if (d < dist[e.getKey()]) {
                        dist[e.getKey()] = d;
                        queue.add(new double[]{d, e.getKey()});
                    }
                }
            }
            // The node index travels as a double and is cast back by the caller.
            return new double[]{dist[far], far};
        }

        /**
         * Adds the linked nodes to gm: the two ends of the longest path are Generating and fixed,
         * others End (one neighbour) or Seconday.
         */
        void fill(GraphModel gm) {
            int start = -1;
            for (int i = 0; i < nodes.size(); i++) {
                // Picks the first leaf or, failing that, the first node with any branch.
                if (!adjacency.get(i).isEmpty() && (start < 0 || adjacency.get(i).size() == 1)) {
                    start = i;
                    if (adjacency.get(i).size() == 1) {
                        break;
                    }
                }
            }
            // No linked node: gm stays empty.
            if (start < 0) {
                return;
            }
            // Two farthest searches: a is farthest from start, and b is farthest from a. With a
            // single branch A-B and start A, this gives a = B and b = A.
            int a = (int) farthest(start)[1];
            int b = (int) farthest(a)[1];
            // Only linked nodes get a vertex; the others stay null. Since adjacency is symmetric,
            // each edge below joins two non-null vertices.
            Vertex[] vertices = new Vertex[nodes.size()];
            for (int i = 0; i < nodes.size(); i++) {
                if (adjacency.get(i).isEmpty()) {
                    continue;
                }
                Vertex.VERTEX_TYPE type = (i == a || i == b) ? Vertex.VERTEX_TYPE.Generating
                        : (adjacency.get(i).size() == 1 ? Vertex.VERTEX_TYPE.End : Vertex.VERTEX_TYPE.Seconday);
                vertices[i] = gm.addvetex(new Vertex(nodes.get(i), type));
                vertices[i].setFixed(type == Vertex.VERTEX_TYPE.Generating);
            }
            for (int i = 0; i < nodes.size(); i++) {
                for (Integer n : adjacency.get(i).keySet()) {
                    // Each symmetric pair is added once, from its lower index.
                    if (n > i) {
                        gm.addEdge(vertices[i], vertices[n]);
                    }
                }
            }
        }
    }
}
