/*
 * Tests the comma-separated rows that Report builds from a structure graph and a grain model, each
 * passed as a parsed result root element. The graph has a 300 pixel main axis with two secondary
 * axes and one tertiary axis; the grain model holds one square grain counting as two plus one
 * dummy grain. Further tests cover missing inputs, the "cminreal" scale preference and a diameter
 * measured on an image.
 */
package org.bioalg.reportprocessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.bioalg.configurationfilesprocessor.XMLConfigurationParser;
import org.bioalg.graphprocessor.GraphModel;
import org.bioalg.graphprocessor.Vertex;
import org.biolag.particleprocessor.Particle;
import org.biolag.particleprocessor.ParticlesModel;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.netbeans.modules.riceoptions.RiceOptionsOptionsPanelController;
import org.w3c.dom.Element;
import org.openide.util.NbPreferences;

public class ReportTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void clearScale() {
        // Removes the scale after each test so a value set by one test cannot change the numbers
        // expected by the others.
        NbPreferences.forModule(RiceOptionsOptionsPanelController.class).remove("cminreal");
    }

    /**
     * Takes any object, so the toString of a GraphModel or ParticlesModel becomes the body.
     */
    static Element root(Object body) {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><result imagepath=\"a.png\">" + body + "</result>";
        return XMLConfigurationParser.getXMLDocument(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
    }

    static Vertex v(int x, int y) {
        return new Vertex(new Point(x, y), Vertex.VERTEX_TYPE.Fly);
    }

    /**
     * Main axis (0,100)-(100,100)-(200,100)-(300,100); a secondary axis up from x=100 (60 long)
     * with a 20 long tertiary axis leaving it at (100,70); a secondary axis down from x=200 (80
     * long). Stored types are wrong on purpose, apart from the two Generating vertices.
     */
    static GraphModel graph() {
        GraphModel gm = new GraphModel();
        // The main axis runs 300 pixels from x=0 to x=300 between the two Generating vertices.
        gm.addEdge(new Vertex(new Point(0, 100), Vertex.VERTEX_TYPE.Generating), v(100, 100));
        gm.addEdge(v(100, 100), v(200, 100));
        gm.addEdge(v(200, 100), new Vertex(new Point(300, 100), Vertex.VERTEX_TYPE.Generating));
        // The secondary axis at x=100 rises 60 pixels, from y=100 to y=40; the tertiary axis
        // leaves it at (100,70) and is 20 long.
        gm.addEdge(v(100, 100), v(100, 70));
        gm.addEdge(v(100, 70), v(100, 40));
        gm.addEdge(v(100, 70), v(120, 70));
        gm.addEdge(v(200, 100), v(200, 180));
        return gm;
    }

    /** A 10x10 square grain standing for two grains, 20 long and 10 wide, and a hand-added one. */
    static ParticlesModel grains() {
        ParticlesModel pm = new ParticlesModel();
        Particle p = new Particle();
        // The square reads the same after the model swaps row and column, so its area of 100 and
        // perimeter of 40 hold either way.
        for (int[] c : new int[][]{{0, 0}, {0, 10}, {10, 10}, {10, 0}}) {
            p.getContour().add(new Point(c[0], c[1]));
        }
        // Proportionality 2 makes this single contour count as two grains.
        p.setProportionality(2);
        // Major anchors 20 apart and minor anchors 10 apart give a length of 20 and a width of 10.
        p.setMajorAxisAnchorPoint1(new Point(0, 0));
        p.setMajorAxisAnchorPoint2(new Point(0, 20));
        p.setMinorAxisAnchorPoint1(new Point(0, 0));
        p.setMinorAxisAnchorPoint2(new Point(10, 0));
        pm.getparticles().add(p);
        Particle dummy = new Particle();
        dummy.createDummyParticle(20, new Point(50, 50));
        pm.getparticles().add(dummy);
        return pm;
    }

    @Test
    public void axesComeFromTheShapeOfTheGraph() {
        Report report = new Report(root(graph()), null);
        assertEquals(GraphModel.GraphErrors.NO_ERROR, report.getGraphModel().verfiyModel());
        // 300.000 is the main axis length, the empty field is the diameter (no image is given),
        // 70.000 is the mean of the 60 and 80 long secondary axes, and 20.000 is the tertiary
        // length.
        assertEquals("300.000,,2,2,70.000,100.000,1,20.000,0.000,0,4", report.generateReport2());
        // One row per secondary axis, each starting with the given prefix; the axis at x=100 is 60
        // long, the one at x=200 is 80.
        assertEquals("p,1,60.000,2,1,2,100.000,1,20.000,0,1,30.000,,,,\n"
                + "p,2,80.000,3,0,1,100.000,,,,,,,,,", report.generateReport3("p,"));
    }

    @Test
    public void grainsGiveTheSpikeletCountAndTheirMeanTraits() {
        Report report = new Report(root(graph()), root(grains()));
        // The count 3 is 2 from the square plus 1 for the dummy; the square's 4π·100/40² ≈ 0.785,
        // 40²/100 = 16, 10/20 = 0.5 and 20/10 = 2 match the last four values.
        assertEquals("3,20.000,10.000,100.000,40.000,0.785,16.000,0.500,2.000", report.GetSumParticlesReport());
        String[] lines = report.GetParticlesReport().split("\n");
        assertEquals(3, lines.length);
        assertEquals("1,2,20.000,10.000,100.000,40.000,0.785,16.000,0.500,2.000", lines[1]);
        // With the graph removed, the graph columns are empty but the grain count still fills the
        // last column.
        report.setGm(null);
        assertEquals(",,,,,,,,,,3", report.generateReport2());
    }

    @Test
    public void missingGraphAndMissingGrainsLeaveTheirColumnsEmpty() {
        // With null roots, Report still creates a graph model, but it is empty and has no
        // generating vertices.
        Report report = new Report(null, null);
        assertNotNull(report.getGraphModel());
        assertEquals(GraphModel.GraphErrors.NO_START_END_POINTS_FOUND, report.getGraphModel().verfiyModel());
        assertEquals(",,,,,,,,", report.GetSumParticlesReport());
        report.setGm(null);
        assertEquals(",,,,,,,,,,", report.generateReport2());
        // With no secondary axes, only the prefix is returned.
        assertEquals("p,", report.generateReport3("p,"));
    }

    @Test
    public void lengthsAndAreasFollowTheMeasuredScale() {
        // A scale of 0.5 halves lengths (300 to 150, 70 to 35, 40 to 20) and quarters areas (100
        // to 25), leaving the ratios unchanged.
        NbPreferences.forModule(RiceOptionsOptionsPanelController.class).put("cminreal", "0.5");
        Report report = new Report(root(graph()), root(grains()));
        assertEquals("150.000,,2,2,35.000,50.000,1,10.000,0.000,0,3", report.generateReport2());
        assertEquals("3,10.000,5.000,25.000,20.000,0.785,16.000,0.500,2.000", report.GetSumParticlesReport());
    }

    @Test
    public void mainAxisDiameterIsMeasuredOnTheImage() throws IOException {
        BufferedImage bi = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = bi.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 320, 200);
        g.setColor(Color.black);
        // The black band covers rows 96 to 104, which is 9 rows, across x 0 to 300 over the main
        // axis at y=100, so the expected diameter is 9.
        g.fillRect(0, 96, 301, 9);
        g.dispose();
        File image = tmp.newFile("a.png");
        ImageIO.write(bi, "png", image);
        Report report = new Report(root(graph()), null);
        report.setImagefile(image);
        assertEquals("9.000", report.generateReport2().split(",")[1]);
    }
}
