/*
 * Tests GraphModel on a small hand-built panicle: a straight main axis between two Generating
 * vertices, with one End branch leaving it. The tests check that toString and the Element
 * constructor reproduce the same model, that addEdge merges vertices with equal ids, what
 * verfiyModel reports for a missing generating vertex or a detached vertex, which way makeDirected
 * turns each edge, and that BranchModel finds the main axis as a single path.
 */
package org.bioalg.graphprocessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.bioalg.configurationfilesprocessor.XMLConfigurationParser;
import org.junit.Test;
import org.w3c.dom.Element;

public class GraphModelTest {

    /**
     * A vertex's id is the toString of its Point, so two calls with the same coordinates give
     * vertices with equal ids.
     */
    static Vertex v(int x, int y, Vertex.VERTEX_TYPE type) {
        return new Vertex(new Point(x, y), type);
    }

    /** Tip (300,100) - 200,100 - 100,100 - root (10,100), with a branch 200,100 - 220,40. */
    static GraphModel panicle() {
        // Vertices are kept in order of first appearance, so getVertices().get(0) is the tip at
        // (300,100).
        GraphModel gm = new GraphModel();
        Vertex tip = v(300, 100, Vertex.VERTEX_TYPE.Generating);
        Vertex a = v(200, 100, Vertex.VERTEX_TYPE.Primary);
        Vertex b = v(100, 100, Vertex.VERTEX_TYPE.Primary);
        Vertex root = v(10, 100, Vertex.VERTEX_TYPE.Generating);
        Vertex end = v(220, 40, Vertex.VERTEX_TYPE.End);
        gm.addEdge(tip, a);
        gm.addEdge(a, b);
        gm.addEdge(b, root);
        // This edge is given with the End vertex first, so makeDirected has to reverse it to point
        // away from the main axis.
        gm.addEdge(end, a);
        return gm;
    }

    static Element root(String body) {
        // Wraps the body in a result root element and parses it, as a structure result file would
        // be read.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><result signature=\"STRUCTURE\" imagepath=\"a.png\">" + body + "</result>";
        return XMLConfigurationParser.getXMLDocument(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
    }

    @Test
    public void toStringAndElementConstructorRoundTrip() {
        GraphModel gm = panicle();
        gm.getVertices().get(0).setFixed(true);
        // Rebuilding from the written XML must print identically, so types, positions and the
        // fixed flag all survive.
        GraphModel back = new GraphModel(root(gm.toString()));
        assertEquals(gm.toString(), back.toString());
        assertEquals(5, back.getVertices().size());
        assertEquals(4, back.getEdges().size());
        assertTrue(back.findVertex(new Point(300, 100).toString()).isFixed());
        assertEquals(Vertex.VERTEX_TYPE.End, back.findVertex(new Point(220, 40).toString()).getType());
    }

    @Test
    public void addEdgeJoinsVerticesOfTheSameId() {
        GraphModel gm = new GraphModel();
        // Each call makes new Vertex objects; equal coordinates give equal ids, so they merge into
        // three vertices.
        gm.addEdge(v(1, 1, Vertex.VERTEX_TYPE.End), v(5, 5, Vertex.VERTEX_TYPE.Seconday));
        gm.addEdge(v(5, 5, Vertex.VERTEX_TYPE.Seconday), v(9, 1, Vertex.VERTEX_TYPE.End));
        // This edge repeats the previous one in reverse, and the model keeps only two edges.
        gm.addEdge(v(9, 1, Vertex.VERTEX_TYPE.End), v(5, 5, Vertex.VERTEX_TYPE.Seconday));
        assertEquals(3, gm.getVertices().size());
        assertEquals(2, gm.getEdges().size());
        assertEquals("java.awt.Point[x=5,y=5]", gm.getVertices().get(1).getid());
        // The two edges share the one stored (5,5) vertex rather than the separate objects passed
        // in.
        assertSame(gm.getEdges().get(0).getVertex2(), gm.getEdges().get(1).getVertex1());
    }

    @Test
    public void verfiyModelNeedsTwoGeneratingVerticesAndOneConnectedGraph() {
        GraphModel gm = panicle();
        assertEquals(GraphModel.GraphErrors.NO_ERROR, gm.verfiyModel());
        // A vertex with no edges leaves the graph disconnected.
        gm.addvetex(v(500, 500, Vertex.VERTEX_TYPE.End));
        assertEquals(GraphModel.GraphErrors.NOTCONNECTED, gm.verfiyModel());
        GraphModel oneEnd = panicle();
        // Turning the tip into an End vertex leaves one Generating vertex, which gives the same
        // error as an empty model.
        oneEnd.findVertex(new Point(300, 100).toString()).setType(Vertex.VERTEX_TYPE.End);
        assertEquals(GraphModel.GraphErrors.NO_START_END_POINTS_FOUND, oneEnd.verfiyModel());
        assertEquals(GraphModel.GraphErrors.NO_START_END_POINTS_FOUND, new GraphModel().verfiyModel());
    }

    @Test
    public void makeDirectedOrientsEveryEdgeAwayFromTheLeftMostGeneratingVertex() {
        GraphModel gm = panicle();
        gm.makeDirected();
        for (EdgeModel e : gm.getEdges()) {
            Point from = e.getVertex1();
            // Main-axis edges must run rightward from the root at x=10, and the branch must run
            // from (200,100) out to (220,40).
            Point to = e.getVertex2();
            assertTrue(e.getVertex1() + " -> " + e.getVertex2(),
                    (from.x < to.x && from.y == to.y) || (from.equals(new Point(200, 100)) && to.equals(new Point(220, 40))));
        }
    }

    @Test
    public void branchModelGivesTheMainAxisFromStartToTheOtherGeneratingVertex() {
        GraphModel gm = panicle();
        BranchModel bm = new BranchModel(v(10, 100, Vertex.VERTEX_TYPE.Generating), null, gm);
        bm.calcpath();
        assertEquals(1, bm.getStart2endPath().size());
        Path path = bm.getStart2endPath().get(0);
        assertEquals(4, path.size());
        assertEquals(new Point(10, 100).toString(), path.get(0).getid());
        assertEquals(new Point(300, 100).toString(), path.get(3).getid());
        // 290 is 90 + 100 + 100, the lengths of the three main-axis edges from x=10 to x=300.
        assertEquals(290, path.getLength(), 1e-9);
        // a branch that leaves the main axis does not reach the other generating vertex
        BranchModel side = new BranchModel(v(220, 40, Vertex.VERTEX_TYPE.End), v(200, 100, Vertex.VERTEX_TYPE.Primary), gm);
        side.calcpath();
        assertTrue(side.getStart2endPath().isEmpty());
    }
}
