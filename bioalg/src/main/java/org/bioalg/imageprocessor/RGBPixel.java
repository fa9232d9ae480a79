package org.bioalg.imageprocessor;

/**
 * A colour unpacked from an int in the 0xAARRGGBB form that BufferedImage.getRGB returns.
 */
public class RGBPixel {

    private final int red;
    private final int green;
    private final int blue;

    public RGBPixel(int packedRgb) {
        red = (packedRgb >> 16) & 0xff;
        green = (packedRgb >> 8) & 0xff;
        blue = packedRgb & 0xff;
    }

    public int getRed() {
        return red;
    }

    public int getGreen() {
        return green;
    }

    public int getBlue() {
        return blue;
    }
}
