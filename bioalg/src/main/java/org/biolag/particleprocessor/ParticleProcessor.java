package org.biolag.particleprocessor;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.bioalg.imageprocessor.BinaryImage;
import org.bioalg.imageprocessor.HSBPixel;
import org.bioalg.imageprocessor.RGBPixel;

/**
 * Finds the grains of an image. Every call gives null when the image cannot be read or no grain
 * is found. Contours are (row, column), anchors (row, column), positions (x, y).
 */
public abstract class ParticleProcessor {

    /** Smoothing of the calls that take no smoothing size. */
    private static final int DEFAULT_SMOOTHING = 3;

    /**
     * Grey image, local threshold (window, offset), holes filled, opening by smoothingSize, then
     * the 8-connected grains of at least minimumSize pixels.
     */
    public static ParticlesModel getModelsMathMorphology(File image, int window, int offset, int minimumSize, boolean darkBackground, int smoothingSize) {
        return thresholded(image, window, offset, minimumSize, darkBackground, smoothingSize, false);
    }

    /** As getModelsMathMorphology, with each grain's major and minor axis anchors. */
    public static ParticlesModel getModels(File image, int window, int offset, int minimumSize, boolean darkBackground) {
        return thresholded(image, window, offset, minimumSize, darkBackground, DEFAULT_SMOOTHING, true);
    }

    /**
     * A pixel is grain when its colour is nearer the grain colour than the background colour;
     * then opening by smoothingSize and grains of at least minimumSize pixels.
     */
    public static ParticlesModel getModelsColored(File image, int smoothingSize, int minimumSize, HSBPixel grainColor, HSBPixel backgroundColor) {
        return colored(image, smoothingSize, minimumSize, grainColor, backgroundColor, false);
    }

    /** As getModelsColored, with each grain's major and minor axis anchors. */
    public static ParticlesModel getModelsRGBImage(File image, HSBPixel grainColor, HSBPixel backgroundColor, int minimumSize) {
        return colored(image, DEFAULT_SMOOTHING, minimumSize, grainColor, backgroundColor, true);
    }

    private static ParticlesModel thresholded(File image, int window, int offset, int minimumSize, boolean darkBackground, int smoothingSize, boolean anchors) {
        BufferedImage bi = read(image);
        if (bi == null) {
            return null;
        }
        boolean[][] m = BinaryImage.localThreshold(BinaryImage.grey(bi), window, offset, darkBackground);
        return build(BinaryImage.open(BinaryImage.fillHoles(m), smoothingSize), minimumSize, anchors);
    }

    private static ParticlesModel colored(File image, int smoothingSize, int minimumSize, HSBPixel grainColor, HSBPixel backgroundColor, boolean anchors) {
        BufferedImage bi = read(image);
        if (bi == null) {
            return null;
        }
        return build(BinaryImage.open(BinaryImage.fillHoles(colorMask(bi, grainColor, backgroundColor)), smoothingSize), minimumSize, anchors);
    }

    private static BufferedImage read(File image) {
        try {
            return image == null ? null : ImageIO.read(image);
        } catch (IOException ex) {
            return null;
        }
    }

    private static boolean[][] colorMask(BufferedImage bi, HSBPixel grainColor, HSBPixel backgroundColor) {
        boolean[][] m = new boolean[bi.getHeight()][bi.getWidth()];
        for (int r = 0; r < m.length; r++) {
            for (int c = 0; c < m[r].length; c++) {
                HSBPixel p = new HSBPixel(new RGBPixel(bi.getRGB(c, r)));
                m[r][c] = p.distance(grainColor) < p.distance(backgroundColor);
            }
        }
        return m;
    }

    /**
     * One particle per part of at least minimumSize pixels; a part stands for as many grains as
     * its size holds the median part size (at least one).
     */
    private static ParticlesModel build(boolean[][] m, int minimumSize, boolean traits) {
        ArrayList<ArrayList<Point>> parts = new ArrayList<ArrayList<Point>>();
        for (ArrayList<Point> part : BinaryImage.components(m)) {
            if (part.size() >= minimumSize) {
                parts.add(part);
            }
        }
        if (parts.isEmpty()) {
            return null;
        }
        ArrayList<Integer> sizes = new ArrayList<Integer>();
        for (ArrayList<Point> part : parts) {
            sizes.add(part.size());
        }
        Collections.sort(sizes);
        double typical = sizes.get(sizes.size() / 2);
        ParticlesModel pm = new ParticlesModel();
        for (ArrayList<Point> part : parts) {
            Particle particle = new Particle();
            long sx = 0, sy = 0;
            for (Point p : part) {
                sx += p.x;
                sy += p.y;
            }
            particle.setPosition(new Point((int) Math.round((double) sx / part.size()), (int) Math.round((double) sy / part.size())));
            particle.setProportionality(Math.max(1, Math.round(part.size() / typical)));
            for (Point p : BinaryImage.trace(part, m)) {
                particle.getContour().add(new Point(p.y, p.x));
            }
            if (traits) {
                setAxes(particle);
            }
            pm.getparticles().add(particle);
        }
        return pm;
    }

    /**
     * Major axis: the two contour points farthest apart. Minor axis: from the contour point
     * farthest on one side of the major axis, across the grain's width, perpendicular to it.
     */
    private static void setAxes(Particle particle) {
        ArrayList<Point> contour = particle.getContour();
        Point a = contour.get(0), b = contour.get(0);
        double best = -1;
        for (int i = 0; i < contour.size(); i++) {
            for (int j = i + 1; j < contour.size(); j++) {
                double d = contour.get(i).distanceSq(contour.get(j));
                if (d > best) {
                    best = d;
                    a = contour.get(i);
                    b = contour.get(j);
                }
            }
        }
        Point left = a;
        double min = 0, max = 0;
        double length = Math.max(1e-9, a.distance(b));
        for (Point p : contour) {
            double side = ((double) (b.x - a.x) * (p.y - a.y) - (double) (b.y - a.y) * (p.x - a.x)) / length;
            if (side < min) {
                min = side;
                left = p;
            }
            max = Math.max(max, side);
        }
        particle.setMajorAxisAnchorPoint1(new Point(a));
        particle.setMajorAxisAnchorPoint2(new Point(b));
        particle.setMinorAxisAnchorPoint1(new Point(left));
        double width = max - min;
        particle.setMinorAxisAnchorPoint2(new Point((int) Math.round(left.x - width * (b.y - a.y) / length),
                (int) Math.round(left.y + width * (b.x - a.x) / length)));
    }
}
