/*
 * Tests how the particle finders turn images of drawn grains into particle models. The image holds
 * three separate ovals, two overlapping ovals expected to count as one particle of proportionality
 * 2, and a small speck expected to be dropped. Tests cover the morphology finder on light and dark
 * backgrounds, the colour finder that splits by the nearer of two reference colours, the trait
 * calls that set major and minor axis anchors, and the null result for unreadable or empty images.
 */
package org.biolag.particleprocessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.bioalg.imageprocessor.HSBPixel;
import org.bioalg.imageprocessor.RGBPixel;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ParticleProcessorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    static final Color BROWN = new Color(110, 70, 30);
    static final Color GREEN = new Color(60, 160, 60);

    /**
     * Three separate grains, two touching ones and a 3x3 speck. Grain 1 spans x 40..70, y 20..34.
     */
    File grains(Color background, Color grain) throws IOException {
        BufferedImage bi = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = bi.createGraphics();
        g.setColor(background);
        g.fillRect(0, 0, 300, 200);
        g.setColor(grain);
        // The 31 by 15 oval at (40,20) spans x 40..70 and y 20..34, centred near (55,27), which
        // at() looks up.
        g.fillOval(40, 20, 31, 15);
        g.fillOval(140, 20, 31, 15);
        g.fillOval(220, 60, 31, 15);
        g.fillOval(40, 130, 31, 15);
        // This oval spans x 68..98 and overlaps the one at x 40..70, so the two form one touching
        // pair.
        g.fillOval(68, 130, 31, 15);
        g.fillRect(200, 150, 3, 3);
        g.dispose();
        File f = tmp.newFile();
        ImageIO.write(bi, "png", f);
        return f;
    }

    /**
     * Sorted whole-number proportionalities let the result be compared without depending on
     * particle order.
     */
    static ArrayList<Integer> proportionalities(ParticlesModel pm) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        for (Particle p : pm.getparticles()) {
            list.add((int) p.getProportionality());
        }
        Collections.sort(list);
        return list;
    }

    /**
     * Positions are (x, y), so this matches grain 1 by its centre within 3 pixels; null when none
     * is near.
     */
    static Particle at(ParticlesModel pm, int x, int y) {
        for (Particle p : pm.getparticles()) {
            if (p.getPosition().distance(x, y) < 3) {
                return p;
            }
        }
        return null;
    }

    @Test
    public void mathMorphologyFindsGrainsCountsTouchingOnesAndDropsSpecks() throws IOException {
        ParticlesModel pm = ParticleProcessor.getModelsMathMorphology(grains(Color.white, BROWN), 33, 6, 20, false, 3);
        // Three single grains and the touching pair counted as 2; the speck is absent, and the sum
        // is 1+1+1+2 = 5.
        assertEquals(java.util.Arrays.asList(1, 1, 1, 2), proportionalities(pm));
        assertEquals(5, pm.getProportionalitySum());
        Particle first = at(pm, 55, 27);
        assertNotNull(first);
        for (Point c : first.getContour()) { // stored (row, column)
            // Rows 19..35 and columns 39..71 are grain 1's box, y 20..34 and x 40..70, with one
            // pixel of slack.
            assertTrue(c.toString(), c.x >= 19 && c.x <= 35 && c.y >= 39 && c.y <= 71);
        }
        // This finder leaves the axis anchors unset.
        assertNull(first.getMajorAxisAnchorPoint1());
        // With 5000 in place of 20, no particle is kept and the call returns null rather than an
        // empty model.
        assertNull(ParticleProcessor.getModelsMathMorphology(grains(Color.white, BROWN), 33, 6, 5000, false, 3));
    }

    @Test
    public void darkBackgroundSwitchTakesTheLightPartsAsGrains() throws IOException {
        File dark = grains(Color.black, Color.white);
        ParticlesModel pm = ParticleProcessor.getModelsMathMorphology(dark, 33, 6, 20, true, 3);
        Particle first = at(pm, 55, 27);
        assertEquals(4, pm.size());
        for (Point c : first.getContour()) {
            assertTrue(c.toString(), c.x >= 19 && c.x <= 35 && c.y >= 39 && c.y <= 71);
        }
        // taken as a light background, the dark ring around each grain is found instead
        ParticlesModel wrong = ParticleProcessor.getModelsMathMorphology(dark, 33, 6, 20, false, 3);
        boolean outside = false;
        for (Particle p : wrong.getparticles()) {
            for (Point c : p.getContour()) {
                // Every grain lies at column 40 or more, so a point with column below 39 and row
                // below 40 lies outside all of them.
                outside |= c.y < 39 && c.x < 40;
            }
        }
        assertTrue(outside);
    }

    @Test
    public void colouredImagesSplitGrainFromBackgroundByNearestColour() throws IOException {
        File f = grains(GREEN, BROWN);
        HSBPixel grain = new HSBPixel(new RGBPixel(BROWN.getRGB()));
        HSBPixel background = new HSBPixel(new RGBPixel(GREEN.getRGB()));
        // Pixels are sorted by which of the two reference colours they are nearer to, so no dark
        // or light setting is needed.
        ParticlesModel pm = ParticleProcessor.getModelsColored(f, 6, 20, grain, background);
        assertEquals(java.util.Arrays.asList(1, 1, 1, 2), proportionalities(pm));
        assertNull(at(pm, 55, 27).getMajorAxisAnchorPoint1());
        ParticlesModel traits = ParticleProcessor.getModelsRGBImage(f, grain, background, 20);
        Particle first = at(traits, 55, 27);
        // The oval is 31 wide and 15 high, so the axes come out near 30 and 14, within 2 pixels.
        assertEquals(30, first.getMajorAxisAnchorPoint1().distance(first.getMajorAxisAnchorPoint2()), 2);
        assertEquals(14, first.getMinorAxisAnchorPoint1().distance(first.getMinorAxisAnchorPoint2()), 2);
    }

    @Test
    public void traitCallsGiveMajorAndMinorAxesInRowColumnOrder() throws IOException {
        ParticlesModel pm = ParticleProcessor.getModels(grains(Color.white, BROWN), 71, 15, 20, false);
        Particle first = at(pm, 55, 27);
        Point a = first.getMajorAxisAnchorPoint1();
        Point b = first.getMajorAxisAnchorPoint2();
        assertEquals(30, a.distance(b), 2);
        // The anchors are (row, column); grain 1 is wider than high, so its major axis ends differ
        // more in column than in row.
        assertTrue(Math.abs(a.y - b.y) > Math.abs(a.x - b.x)); // the grain lies along the columns
        assertEquals(14, first.getMinorAxisAnchorPoint1().distance(first.getMinorAxisAnchorPoint2()), 2);
    }

    @Test
    public void unreadableImagesAndImagesWithoutGrainsGiveNull() throws IOException {
        File text = tmp.newFile();
        // A file holding plain text cannot be read as an image.
        Files.writeString(text.toPath(), "not an image");
        assertNull(ParticleProcessor.getModelsMathMorphology(text, 33, 6, 20, false, 3));
        BufferedImage blank = new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB);
        File empty = tmp.newFile();
        ImageIO.write(blank, "png", empty);
        // A freshly created image is filled with one colour and has no grain, so the trait call
        // gives null.
        assertNull(ParticleProcessor.getModels(empty, 71, 15, 20, false));
    }
}
