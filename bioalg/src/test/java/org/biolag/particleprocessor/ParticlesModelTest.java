/*
 * Round-trips particle models and particles through XML and through copying to pin down their
 * behaviour. Each test builds particles by hand, then checks the result: a model read back from
 * its own text, a copy after the copy is changed, a polygon and a dummy contour.
 */
package org.biolag.particleprocessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.Polygon;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.bioalg.configurationfilesprocessor.XMLConfigurationParser;
import org.junit.Test;
import org.w3c.dom.Element;

public class ParticlesModelTest {

    /**
     * Wraps the model's toString output in a result element and parses it, so each test can feed
     * the reading constructor a DOM element built from a stored model.
     */
    static Element root(ParticlesModel pm) {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><result signature=\"PARTICLES\" imagepath=\"a.png\">" + pm + "</result>";
        return XMLConfigurationParser.getXMLDocument(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
    }

    @Test
    public void readingSwapsStoredContoursToXYAndKeepsAnchorsAndPositions() {
        ParticlesModel stored = new ParticlesModel();
        Particle p = new Particle();
        p.getContour().add(new Point(10, 20)); // row 10, column 20
        p.getContour().add(new Point(11, 22));
        p.setPosition(new Point(21, 10));
        p.setProportionality(2);
        p.setIsfixed(true);
        p.setMajorAxisAnchorPoint1(new Point(10, 20));
        p.setMajorAxisAnchorPoint2(new Point(11, 22));
        stored.getparticles().add(p);
        // The stored model is read back from XML; the assertions below pin down how each field
        // comes through the round trip.
        ParticlesModel read = new ParticlesModel(root(stored));
        Particle back = read.getparticles().get(0);
        // Contour points come back with x and y exchanged, so stored (10, 20) reads as (20, 10),
        // while position and anchor points keep their order.
        assertEquals(new Point(20, 10), back.getContour().get(0));
        assertEquals(new Point(22, 11), back.getContour().get(1));
        assertEquals(new Point(21, 10), back.getPosition());
        assertEquals(new Point(10, 20), back.getMajorAxisAnchorPoint1());
        // This anchor is never set before storing, so it reads back as null.
        assertNull(back.getMinorAxisAnchorPoint1());
        assertTrue(back.isIsfixed());
        // With one particle of proportionality 2, the sum is 2.
        assertEquals(2, read.getProportionalitySum());
    }

    @Test
    public void copiesAreDeepAndPolygonsRelativeToThePosition() {
        Particle p = new Particle();
        p.getContour().add(new Point(5, 6));
        p.setPosition(new Point(4, 4));
        Particle copy = new Particle(p);
        // Changing the copy's points must leave the original's unchanged, so the copy constructor
        // has to copy each Point and not share it.
        copy.getContour().get(0).x = 99;
        copy.getPosition().y = 99;
        assertEquals(new Point(5, 6), p.getContour().get(0));
        assertEquals(new Point(4, 4), p.getPosition());
        Polygon polygon = p.toPolygon();
        // Polygon points are contour minus position: (5, 6) - (4, 4) gives (1, 2).
        assertEquals(1, polygon.xpoints[0]);
        assertEquals(2, polygon.ypoints[0]);
    }

    @Test
    public void aDummyParticleIsASmallContourAroundItsPoint() {
        Particle p = new Particle();
        // Passing 20 is expected to give at least 8 contour points, each 10 ± 1 away from (100,
        // 50).
        p.createDummyParticle(20, new Point(100, 50));
        assertTrue(p.isDummy());
        assertTrue(p.getContour().size() >= 8);
        for (Point c : p.getContour()) {
            assertEquals(10, c.distance(100, 50), 1.0);
        }
    }
}
