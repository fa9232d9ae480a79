/*
 * Tests GraphProducer.FromImage2GraphModel on a drawn panicle: a thick main axis with side
 * branches, on a light or dark background. assertPanicle requires a valid directed graph: two
 * fixed Generating vertices with the root at the left, no two-neighbour vertices except Generating
 * ones, four single-neighbour End vertices and four Seconday junctions, no junction left at the
 * short spur, and no edge pointing into the root. Other tests check pruning at a larger spikelet
 * length and the result for an unreadable file.
 */
package org.bioalg.skeletonprocessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.bioalg.graphprocessor.EdgeModel;
import org.bioalg.graphprocessor.GraphModel;
import org.bioalg.graphprocessor.Vertex;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GraphProducerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Main axis y=150 from x=20 to 380; secondary branches at x=150 (up, 82 long, with a 35 long
     * tertiary branch), 230 (down, 82 long) and 310 (up, 41 long); a 12 pixel spur at x=270.
     */
    File panicle(Color background, Color panicle) throws IOException {
        BufferedImage bi = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = bi.createGraphics();
        g.setColor(background);
        g.fillRect(0, 0, 400, 300);
        g.setColor(panicle);
        // The 5 pixel stroke gives each line some width, so the image is not already one pixel
        // thick.
        g.setStroke(new BasicStroke(5));
        g.drawLine(20, 150, 380, 150);
        g.drawLine(150, 150, 170, 70);
        g.drawLine(160, 110, 130, 92);
        g.drawLine(230, 150, 250, 230);
        g.drawLine(310, 150, 320, 110);
        // The spur is 12 pixels long, less than the spikelet length of 20 used by the first two
        // tests, so no junction may remain at its base.
        g.drawLine(270, 150, 270, 162);
        g.dispose();
        File f = tmp.newFile("p.png");
        ImageIO.write(bi, "png", f);
        return f;
    }

    static void assertPanicle(GraphModel gm) {
        assertEquals(GraphModel.GraphErrors.NO_ERROR, gm.verfiyModel());
        Vertex root = gm.getRoot();
        // The root must be the left end of the main axis, near (20,150), and fixed.
        assertTrue(root.toString(), root.x < 30 && Math.abs(root.y - 150) < 5 && root.isFixed());
        int generating = 0, ends = 0, junctions = 0;
        for (Vertex v : gm.getVertices()) {
            int n = gm.getNeighbors(v).size();
            assertFalse("spur junction left at " + v, Math.abs(v.x - 270) < 8 && Math.abs(v.y - 150) < 8);
            if (v.getType() == Vertex.VERTEX_TYPE.Generating) {
                generating++;
                assertTrue(v.isFixed());
            } else {
                // A non-Generating vertex with two neighbours would be a mere bend, not a branch
                // point or an end.
                assertTrue("transition at " + v, n != 2);
                assertFalse(v.isFixed());
                if (v.getType() == Vertex.VERTEX_TYPE.End) {
                    ends++;
                    assertEquals(1, n);
                } else {
                    junctions++;
                    assertEquals(Vertex.VERTEX_TYPE.Seconday, v.getType());
                }
            }
        }
        // The four ends are the two tips at x=150 (branch and tertiary), the tip at x=230 and the
        // tip at x=310; the four junctions are at x=150, x=230, x=310 and where the tertiary
        // branch leaves the x=150 branch.
        assertEquals(2, generating);
        assertEquals(4, ends);
        assertEquals(4, junctions);
        for (EdgeModel e : gm.getEdges()) { // directed away from the root
            // Every edge points away from the root, so none may end at it.
            assertFalse(e.getVertex2() == root);
        }
    }

    @Test
    public void branchedLineGivesItsJunctionsEndsAndMainAxis() throws IOException {
        assertPanicle(GraphProducer.FromImage2GraphModel(panicle(Color.white, Color.black), 20, false, 3));
    }

    @Test
    public void darkBackgroundTakesTheLightPartAsThePanicle() throws IOException {
        // The true flag tells the producer that the light lines on the dark background form the
        // panicle.
        assertPanicle(GraphProducer.FromImage2GraphModel(panicle(Color.black, Color.white), 20, true, 3));
    }

    @Test
    public void endBranchesShorterThanTheSpikeletLengthArePruned() throws IOException {
        // at 60 pixels the branch at x=310, the spur and one of the two ends at x=150 are cut
        GraphModel gm = GraphProducer.FromImage2GraphModel(panicle(Color.white, Color.black), 60, false, 3);
        // The six vertices left are the two Generating vertices, the junctions at x=150 and x=230
        // and one end on each of those branches.
        assertEquals(6, gm.getVertices().size());
        for (Vertex v : gm.getVertices()) {
            // The tertiary junction now has two neighbours and must have been merged away, since
            // only Generating vertices may keep two.
            assertTrue(gm.getNeighbors(v).size() != 2 || v.getType() == Vertex.VERTEX_TYPE.Generating);
        }
    }

    @Test
    public void unreadableImageGivesAnEmptyGraph() throws IOException {
        // An empty file is not a readable image; the result is an empty model rather than null.
        assertEquals(0, GraphProducer.FromImage2GraphModel(tmp.newFile("x.png"), 30, false, 3).getVertices().size());
    }
}
