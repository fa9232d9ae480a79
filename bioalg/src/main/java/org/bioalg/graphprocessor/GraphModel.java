/*
 * Vertices sit in a list and in an id map that addvetex, removeVertex and clearall keep in step,
 * so coordinates can be turned back into the held vertex. Edges are stored in a list and
 * getNeighbors scans all of them, so each neighbour query costs the edge count. verfiyModel checks
 * the structure with a breadth-first reach, and makeDirected uses the depths from the left-most
 * Generating vertex to orient the edges. toString and the Element constructor share one tag and
 * attribute layout, so a written model reads back with its edge directions.
 */
package org.bioalg.graphprocessor;

import java.awt.Point;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The panicle structure: vertices joined by edges. toString gives the body of a .ricepr result
 * file and GraphModel(Element) reads it back from the file's root element.
 */
public class GraphModel {

    public enum GraphErrors {

        NO_ERROR, NOTCONNECTED, NO_START_END_POINTS_FOUND
    }
    private final ArrayList<Vertex> vertices = new ArrayList<Vertex>();
    private final ArrayList<EdgeModel> edges = new ArrayList<EdgeModel>();
    /**
     * Keyed by the Point string of each vertex's location; a second vertex at the same spot is
     * never stored.
     */
    private final Map<String, Vertex> byId = new HashMap<String, Vertex>();

    public GraphModel() {
    }

    /** Reads the vertex and edge elements under root, as toString writes them. */
    public GraphModel(Element root) {
        // Vertices must be read before edges, because each edge finds its ends by coordinates in
        // byId.
        NodeList vertexNodes = root.getElementsByTagName("vertex");
        for (int i = 0; i < vertexNodes.getLength(); i++) {
            Element e = (Element) vertexNodes.item(i);
            // A missing attribute reads as an empty string, so parseInt throws
            // NumberFormatException; an unknown type name makes valueOf throw
            // IllegalArgumentException.
            Vertex v = new Vertex(new Point(Integer.parseInt(e.getAttribute("x")), Integer.parseInt(e.getAttribute("y"))),
                    Vertex.VERTEX_TYPE.valueOf(e.getAttribute("type")));
            v.setFixed(Boolean.parseBoolean(e.getAttribute("fixed")));
            addvetex(v);
        }
        NodeList edgeNodes = root.getElementsByTagName("edge");
        for (int i = 0; i < edgeNodes.getLength(); i++) {
            Element e = (Element) edgeNodes.item(i);
            // The key is built as Vertex.getid builds it. An edge is dropped when either end has
            // no vertex.
            Vertex v1 = findVertex(new Point(Integer.parseInt(e.getAttribute("x1")), Integer.parseInt(e.getAttribute("y1"))).toString());
            Vertex v2 = findVertex(new Point(Integer.parseInt(e.getAttribute("x2")), Integer.parseInt(e.getAttribute("y2"))).toString());
            if (v1 != null && v2 != null) {
                addEdge(v1, v2);
            }
        }
    }

    public ArrayList<Vertex> getVertices() {
        return vertices;
    }

    public ArrayList<EdgeModel> getEdges() {
        return edges;
    }

    public Vertex findVertex(String id) {
        return byId.get(id);
    }

    /** Adds v unless a vertex of the same id is there; returns the vertex the graph holds. */
    public Vertex addvetex(Vertex v) {
        // For a duplicate the held vertex comes back and v is not added, so callers must keep
        // using the returned instance.
        Vertex held = byId.get(v.getid());
        if (held != null) {
            return held;
        }
        vertices.add(v);
        byId.put(v.getid(), v);
        return v;
    }

    /**
     * Joins the vertices of the ids of v1 and v2, adding them when missing. A loop or a second
     * edge between the same two vertices is not added.
     */
    public void addEdge(Vertex v1, Vertex v2) {
        Vertex a = addvetex(v1);
        Vertex b = addvetex(v2);
        // getOther works both ways, so an edge between the same two vertices is refused in either
        // order.
        if (a == b || getNeighbors(a).contains(b)) {
            return;
        }
        edges.add(new EdgeModel(a, b));
    }

    public void removeVertex(Vertex v) {
        // Edges are matched by identity, so v must be the held instance.
        edges.removeIf(e -> e.getVertex1() == v || e.getVertex2() == v);
        vertices.remove(v);
        byId.remove(v.getid());
    }

    public void removeEdge(EdgeModel e) {
        edges.remove(e);
    }

    public ArrayList<Vertex> getNeighbors(Vertex v) {
        ArrayList<Vertex> neighbors = new ArrayList<Vertex>();
        for (EdgeModel e : edges) {
            // getOther compares by identity: a separate Vertex at the same coordinates gets no
            // neighbours, which is why callers resolve vertices through findVertex first.
            Vertex other = e.getOther(v);
            if (other != null) {
                neighbors.add(other);
            }
        }
        return neighbors;
    }

    public void clearall() {
        vertices.clear();
        edges.clear();
        byId.clear();
    }

    public ArrayList<Vertex> getVerticesOfType(Vertex.VERTEX_TYPE type) {
        ArrayList<Vertex> found = new ArrayList<Vertex>();
        for (Vertex v : vertices) {
            if (v.getType() == type) {
                found.add(v);
            }
        }
        return found;
    }

    /** The left-most Generating vertex, or null when there is none. */
    public Vertex getRoot() {
        Vertex root = null;
        for (Vertex v : getVerticesOfType(Vertex.VERTEX_TYPE.Generating)) {
            // Strictly smaller x only, so on a tie the vertex that comes first in the list stays
            // the root.
            if (root == null || v.x < root.x) {
                root = v;
            }
        }
        return root;
    }

    /**
     * Exactly two Generating vertices are needed; then every vertex must be reachable from the
     * others.
     */
    public GraphErrors verfiyModel() {
        // The count is checked first, so a graph that is also disconnected reports this error.
        // Passing it means at least two vertices exist, so get(0) below cannot fail.
        if (getVerticesOfType(Vertex.VERTEX_TYPE.Generating).size() != 2) {
            return GraphErrors.NO_START_END_POINTS_FOUND;
        }
        // For example, reaching 4 of 5 vertices gives NOTCONNECTED.
        if (reach(vertices.get(0)).size() != vertices.size()) {
            return GraphErrors.NOTCONNECTED;
        }
        return GraphErrors.NO_ERROR;
    }

    public void showError(GraphErrors error) {
        // NO_ERROR shows nothing.
        if (error == GraphErrors.NOTCONNECTED) {
            JOptionPane.showMessageDialog(null, "The structure is not connected: every node must be reachable from the others.", "Structure", JOptionPane.ERROR_MESSAGE);
        } else if (error == GraphErrors.NO_START_END_POINTS_FOUND) {
            JOptionPane.showMessageDialog(null, "The structure needs exactly two generating (yellow) nodes: the base and the tip of the main axis.", "Structure", JOptionPane.ERROR_MESSAGE);
        }
    }

    /** Orients every edge away from the root, the left-most Generating vertex. */
    public void makeDirected() {
        Vertex root = getRoot();
        if (root == null) {
            return;
        }
        // Edges with an unreached end are left as they are, and so are edges whose ends have equal
        // depth, as on an odd cycle.
        Map<Vertex, Integer> depth = reach(root);
        for (EdgeModel e : edges) {
            Integer d1 = depth.get(e.getVertex1());
            Integer d2 = depth.get(e.getVertex2());
            // For example, vertex1 at depth 3 and vertex2 at depth 2 are swapped, so vertex1
            // becomes the end nearer the root.
            if (d1 != null && d2 != null && d2 < d1) {
                e.reverse();
            }
        }
    }

    /** Breadth-first depth of every vertex reachable from start. */
    private Map<Vertex, Integer> reach(Vertex start) {
        Map<Vertex, Integer> depth = new HashMap<Vertex, Integer>();
        ArrayDeque<Vertex> queue = new ArrayDeque<Vertex>();
        depth.put(start, 0);
        queue.add(start);
        while (!queue.isEmpty()) {
            Vertex v = queue.poll();
            for (Vertex n : getNeighbors(v)) {
                if (!depth.containsKey(n)) {
                    // The depth is set when a vertex is first queued, so it counts the edges on a
                    // shortest walk from start.
                    depth.put(n, depth.get(v) + 1);
                    queue.add(n);
                }
            }
        }
        return depth;
    }

    @Override
    public String toString() {
        // The output is two sibling elements with no single root, so it must be wrapped in an
        // enclosing element before it can be parsed. Each edge keeps its vertex1 to vertex2 order.
        StringBuilder sb = new StringBuilder("<vertices>\n");
        for (Vertex v : vertices) {
            sb.append("<vertex x=\"").append(v.x).append("\" y=\"").append(v.y).append("\" type=\"").append(v.getType())
                    .append("\" fixed=\"").append(v.isFixed()).append("\"/>\n");
        }
        sb.append("</vertices>\n<edges>\n");
        for (EdgeModel e : edges) {
            sb.append("<edge x1=\"").append(e.getVertex1().x).append("\" y1=\"").append(e.getVertex1().y)
                    .append("\" x2=\"").append(e.getVertex2().x).append("\" y2=\"").append(e.getVertex2().y).append("\"/>\n");
        }
        return sb.append("</edges>").toString();
    }
}
