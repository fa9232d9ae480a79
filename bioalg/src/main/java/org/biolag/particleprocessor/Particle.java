/*
 * Holds one grain's data: its contour points, its position, how many grains it counts for, dummy
 * and fixed flags, and the end points of its major and minor axes. Getters and setters hand over
 * the stored objects themselves, so callers fill the contour list in place. The copy constructor
 * instead builds new points throughout, and createDummyParticle replaces contour and position with
 * a circle.
 */
package org.biolag.particleprocessor;

import java.awt.Point;
import java.awt.Polygon;
import java.util.ArrayList;

/**
 * One grain, or a clump of touching grains: its contour, its position (x, y) and how many grains
 * it stands for (proportionality). Anchor points of the major and minor axes are (row, column).
 */
public class Particle {

    private ArrayList<Point> contour = new ArrayList<Point>();
    private Point position = new Point(0, 0);
    /**
     * Starts at 1, a single grain.
     */
    private double proportionality = 1;
    private boolean dummy = false;
    private boolean isfixed = false;
    /**
     * The four anchors stay null until set; copy carries null across.
     */
    private Point majorAxisAnchorPoint1;
    private Point majorAxisAnchorPoint2;
    private Point minorAxisAnchorPoint1;
    private Point minorAxisAnchorPoint2;

    public Particle() {
    }

    /** A deep copy: no point is shared with the original. */
    public Particle(Particle other) {
        for (Point p : other.contour) {
            contour.add(new Point(p));
        }
        position = copy(other.position);
        proportionality = other.proportionality;
        dummy = other.dummy;
        isfixed = other.isfixed;
        majorAxisAnchorPoint1 = copy(other.majorAxisAnchorPoint1);
        majorAxisAnchorPoint2 = copy(other.majorAxisAnchorPoint2);
        minorAxisAnchorPoint1 = copy(other.minorAxisAnchorPoint1);
        minorAxisAnchorPoint2 = copy(other.minorAxisAnchorPoint2);
    }

    private static Point copy(Point p) {
        return p == null ? null : new Point(p);
    }

    /** Makes this a hand-added grain: a circle of the given diameter around point. */
    public void createDummyParticle(int size, Point point) {
        dummy = true;
        position = new Point(point);
        contour.clear();
        double radius = size / 2.0;
        // About one contour point per pixel of circumference, never fewer than 8: size 10 gives
        // radius 5 and round(31.4) = 31 points.
        int steps = Math.max(8, (int) Math.round(Math.PI * size));
        for (int i = 0; i < steps; i++) {
            double angle = 2 * Math.PI * i / steps;
            // Points are rounded to whole pixels, so neighbouring ones can coincide on small
            // circles. They lie in absolute coordinates around point.
            contour.add(new Point(point.x + (int) Math.round(radius * Math.cos(angle)), point.y + (int) Math.round(radius * Math.sin(angle))));
        }
    }

    /** The contour relative to the position, where the grain's widget stands. */
    public Polygon toPolygon() {
        Polygon polygon = new Polygon();
        for (Point p : contour) {
            // Shifting by the position puts the polygon's origin at the grain's position; a dummy
            // circle then spans about -radius to radius on each axis.
            polygon.addPoint(p.x - position.x, p.y - position.y);
        }
        return polygon;
    }

    public ArrayList<Point> getContour() {
        return contour;
    }

    public Point getPosition() {
        return position;
    }

    public void setPosition(Point position) {
        // Stores the given point itself, not a copy.
        this.position = position;
    }

    public double getProportionality() {
        return proportionality;
    }

    public void setProportionality(double proportionality) {
        this.proportionality = proportionality;
    }

    public boolean isDummy() {
        return dummy;
    }

    public void setDummy(boolean dummy) {
        this.dummy = dummy;
    }

    public boolean isIsfixed() {
        return isfixed;
    }

    public void setIsfixed(boolean isfixed) {
        this.isfixed = isfixed;
    }

    public Point getMajorAxisAnchorPoint1() {
        return majorAxisAnchorPoint1;
    }

    public void setMajorAxisAnchorPoint1(Point p) {
        majorAxisAnchorPoint1 = p;
    }

    public Point getMajorAxisAnchorPoint2() {
        return majorAxisAnchorPoint2;
    }

    public void setMajorAxisAnchorPoint2(Point p) {
        majorAxisAnchorPoint2 = p;
    }

    public Point getMinorAxisAnchorPoint1() {
        return minorAxisAnchorPoint1;
    }

    public void setMinorAxisAnchorPoint1(Point p) {
        minorAxisAnchorPoint1 = p;
    }

    public Point getMinorAxisAnchorPoint2() {
        return minorAxisAnchorPoint2;
    }

    public void setMinorAxisAnchorPoint2(Point p) {
        minorAxisAnchorPoint2 = p;
    }
}
