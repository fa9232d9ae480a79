package org.bioalg.mathprocessor;

import java.awt.Point;

/**
 * Parsing checks for stored settings and plane geometry helpers.
 */
public abstract class BasicMath {

    /** True for "true" or "false", in any case. */
    public static boolean isBoolean(String value) {
        return value != null && (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false"));
    }

    public static boolean isInteger(String value) {
        if (value == null) {
            return false;
        }
        try {
            Integer.parseInt(value.trim());
            return true;
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    public static boolean isdouble(String value) {
        if (value == null) {
            return false;
        }
        try {
            Double.parseDouble(value.trim());
            return true;
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    /**
     * Signed distance from p to the line through a and b; its sign tells the side. When a and b
     * coincide, the distance to a.
     */
    public static double pointToLineDistance(Point a, Point b, Point p) {
        double length = a.distance(b);
        if (length == 0) {
            return a.distance(p);
        }
        return ((double) (b.x - a.x) * (a.y - p.y) - (double) (a.x - p.x) * (b.y - a.y)) / length;
    }

    /** True when p projects onto the segment between a and b, ends included. */
    public static boolean pointInLine(Point a, Point b, Point p) {
        double dx = b.x - a.x;
        double dy = b.y - a.y;
        double squared = dx * dx + dy * dy;
        if (squared == 0) {
            return a.equals(p);
        }
        double t = ((p.x - a.x) * dx + (p.y - a.y) * dy) / squared;
        return t >= 0 && t <= 1;
    }
}
