package org.bioalg.imageprocessor;

import java.awt.Color;

/**
 * A colour in hue, saturation and brightness, each between 0 and 1.
 */
public class HSBPixel {

    private final float hue;
    private final float saturation;
    private final float brightness;

    public HSBPixel(RGBPixel rgb) {
        float[] hsb = Color.RGBtoHSB(rgb.getRed(), rgb.getGreen(), rgb.getBlue(), null);
        hue = hsb[0];
        saturation = hsb[1];
        brightness = hsb[2];
    }

    /**
     * Euclidean distance in HSB space; hue is circular, so 0.95 and 0.05 are 0.1 apart.
     */
    public double distance(HSBPixel other) {
        double dh = Math.abs(hue - other.hue);
        dh = Math.min(dh, 1 - dh);
        double ds = saturation - other.saturation;
        double db = brightness - other.brightness;
        return Math.sqrt(dh * dh + ds * ds + db * db);
    }

    @Override
    public String toString() {
        return "HSB(" + hue + "," + saturation + "," + brightness + ")";
    }
}
