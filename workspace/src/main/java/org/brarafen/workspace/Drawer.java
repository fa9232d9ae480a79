/*
 * Static rendering helpers that paint analysis models over images: a vertex-and-edge graph drawn
 * straight onto a given image, a particle model drawn onto a fresh RGB copy with an optional
 * axis-anchor overlay and a count label, and a deep copy of a BufferedImage. Graph vertex colors
 * come from mapType2Color; nothing is kept between calls.
 */
package org.brarafen.workspace;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.WritableRaster;
import java.util.Iterator;

import org.bioalg.graphprocessor.EdgeModel;
import org.bioalg.graphprocessor.GraphModel;
import org.bioalg.graphprocessor.Vertex;
import org.biolag.particleprocessor.Particle;
import org.biolag.particleprocessor.ParticlesModel;

/**
 * Abstract with only static members, so it is never instantiated.
 */
public abstract class Drawer {

    /**
     * Draw a simple graph using default colors
     *
     * @param image
     * @param gm
     */
    public static void drawGraph(Image image, GraphModel gm) {
        int circleRadius = 5;
        if (image == null) {
            return;
        }
        // Draws in place on the caller's image: each edge paints both end vertices as filled
        // circles of radius 5 (a 10 by 10 box starting 5 pixels up and left of the vertex), then a
        // line in the first vertex's color, so a vertex shared by several edges is repainted once
        // per edge.
        Graphics g = image.getGraphics();
        Iterator edgesIterator = gm.getEdges().iterator();
        while (edgesIterator.hasNext()) {
            EdgeModel em = (EdgeModel) edgesIterator.next();
            Vertex v1 = em.getVertex1();
            Vertex v2 = em.getVertex2();
            g.setColor(mapType2Color(v1.getType()));
            Ellipse2D ove1 = new Ellipse2D.Double(v1.x - circleRadius, v1.y - circleRadius, circleRadius * 2, 2 * circleRadius);
            ((Graphics2D) g).fill(ove1);
            g.setColor(mapType2Color(v2.getType()));
            Ellipse2D ove2 = new Ellipse2D.Double(v2.x - circleRadius, v2.y - circleRadius, circleRadius * 2, 2 * circleRadius);
            ((Graphics2D) g).fill(ove2);
            g.setColor(mapType2Color(v1.getType()));
            g.drawLine(v1.x, v1.y, v2.x, v2.y);
        }
        g.dispose();
    }

    /**
     * Draw a rice particle model
     *
     * @param image Original image where the model extracted from
     * @param pm The particles model
     * @param mainColor default particle Color
     * @param drawAnchors flag to draw anchors
     * @return presentation
     */
    public static BufferedImage drawParticlesModel(Image image, ParticlesModel pm, Color mainColor, boolean drawAnchors) {
        if (image == null) {
            return null;

        }
        // The result is a new TYPE_INT_RGB image of the source's size with the source drawn in, so
        // the caller's image is untouched and any alpha is dropped.
        BufferedImage rgbImage = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
        Graphics g = rgbImage.createGraphics();
        g.drawImage(image, 0, 0, null);
        Iterator particleIterator = pm.getparticles().iterator();
        while (particleIterator.hasNext()) {
            g.setColor(mainColor);
            Particle particle = (Particle) particleIterator.next();
            Iterator pointsIterator = particle.getContour().iterator();
            while (pointsIterator.hasNext()) {
                Point p = (Point) pointsIterator.next();
                g.fillRect(p.x, p.y, 1, 1);

            }
            if (!drawAnchors) {
                continue;
            }
            // Draw Major Axis
            if ((particle.getMajorAxisAnchorPoint1() != null) && (particle.getMajorAxisAnchorPoint2() != null)) {
                g.setColor(Color.white);
                // Anchor points are drawn with their y as the horizontal coordinate and x as the
                // vertical one, unlike contour points, which use x and y directly.
                g.drawLine(particle.getMajorAxisAnchorPoint1().y, particle.getMajorAxisAnchorPoint1().x,
                        particle.getMajorAxisAnchorPoint2().y, particle.getMajorAxisAnchorPoint2().x);
                // A 5 by 5 oval offset by 2 centers a dot on the anchor.
                g.fillOval(particle.getMajorAxisAnchorPoint1().y - 2, particle.getMajorAxisAnchorPoint1().x - 2, 5, 5);
                g.fillOval(particle.getMajorAxisAnchorPoint2().y - 2, particle.getMajorAxisAnchorPoint2().x - 2, 5, 5);

            }
            // Display Minor Axis
            if ((particle.getMinorAxisAnchorPoint1() != null) && (particle.getMinorAxisAnchorPoint2() != null)) {
                g.setColor(Color.white);
                g.drawLine(particle.getMinorAxisAnchorPoint1().y, particle.getMinorAxisAnchorPoint1().x,
                        particle.getMinorAxisAnchorPoint2().y, particle.getMinorAxisAnchorPoint2().x);
                g.fillOval(particle.getMinorAxisAnchorPoint1().y - 2, particle.getMinorAxisAnchorPoint1().x - 2, 5, 5);
                g.fillOval(particle.getMinorAxisAnchorPoint2().y - 2, particle.getMinorAxisAnchorPoint2().x - 2, 5, 5);
            }

        }


        // Draw counter
        g.setColor(Color.black);
        // A black 100 by 20 strip at the top left backs the label, whose baseline at y 20 falls
        // inside it.
        g.fillRect(0, 5, 100, 20);
        g.setColor(Color.yellow);

        g.drawString("No: " + String.valueOf(pm.getProportionalitySum()), 20, 20);
        g.dispose();
        return rgbImage;
    }

    /**
     * Map the vertex type to a certin color
     *
     * @param vt
     * @return java.awt.Color
     */
    private static Color mapType2Color(Vertex.VERTEX_TYPE vt) {
        // Unknown types, including null, fall through to black.
        if (vt == Vertex.VERTEX_TYPE.End) {
            return Color.red;
        }
        if (vt == Vertex.VERTEX_TYPE.Tertiary) {
            return Color.green;
        }
        if (vt == Vertex.VERTEX_TYPE.Seconday) {
            return Color.blue;
        }
        if (vt == Vertex.VERTEX_TYPE.Primary) {
            return Color.cyan;
        }
        if (vt == Vertex.VERTEX_TYPE.Generating) {
            return Color.yellow;
        }
        return Color.black;
    }

    /**
     * Make deep copy of BufferedImage
     *
     * @param bi original image
     * @return copy (diffrent object), or null without an image
     */
    public static BufferedImage deepCopy(BufferedImage bi) {
        if (bi == null) {
            return null;
        }
        ColorModel cm = bi.getColorModel();
        boolean isAlphaPremultiplied = cm.isAlphaPremultiplied();
        // copyData(null) allocates a new raster holding the same pixels, so writes to the copy
        // never reach the original; the color model object is shared, and image properties are not
        // carried over because null is passed.
        WritableRaster raster = bi.copyData(null);
        return new BufferedImage(cm, raster, isAlphaPremultiplied, null);
    }
}
