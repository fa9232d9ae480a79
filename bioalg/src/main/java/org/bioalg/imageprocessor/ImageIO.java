package org.bioalg.imageprocessor;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

/**
 * Image file conversion.
 */
public abstract class ImageIO {

    /**
     * Reads from (any format javax.imageio reads, tif and bmp included) and writes it to to in the
     * given format, as RGB.
     */
    public static void convertType(File from, File to, String format) throws IOException {
        BufferedImage image = javax.imageio.ImageIO.read(from);
        if (image == null) {
            throw new IOException("Cannot read the image " + from.getName());
        }
        BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = rgb.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        if (!javax.imageio.ImageIO.write(rgb, format, to)) {
            throw new IOException("No writer for the format " + format);
        }
    }
}
