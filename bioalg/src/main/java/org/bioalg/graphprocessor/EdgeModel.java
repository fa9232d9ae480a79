package org.bioalg.graphprocessor;

/**
 * An edge of the structure, from vertex1 to vertex2 once the graph is directed.
 */
public class EdgeModel {

    private Vertex vertex1;
    private Vertex vertex2;

    public EdgeModel(Vertex vertex1, Vertex vertex2) {
        this.vertex1 = vertex1;
        this.vertex2 = vertex2;
    }

    public Vertex getVertex1() {
        return vertex1;
    }

    public Vertex getVertex2() {
        return vertex2;
    }

    /** The other end of this edge, or null when v is neither end. */
    public Vertex getOther(Vertex v) {
        return v == vertex1 ? vertex2 : (v == vertex2 ? vertex1 : null);
    }

    void reverse() {
        Vertex tmp = vertex1;
        vertex1 = vertex2;
        vertex2 = tmp;
    }
}
