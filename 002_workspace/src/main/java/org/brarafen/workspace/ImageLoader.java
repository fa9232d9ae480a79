package org.brarafen.workspace;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * Panel that paints an image turned about the panel's centre by a given angle.
 */
public class ImageLoader extends JPanel {

    private BufferedImage image;
    private int degrees = 0;

    public void getImage(BufferedImage image) {
        this.image = image;
        repaint();
    }

    public void rotateImage(int degrees) {
        this.degrees = degrees;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (image == null) {
            return;
        }
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2.rotate(Math.toRadians(degrees), getWidth() / 2.0, getHeight() / 2.0);
        g2.drawImage(image, (getWidth() - image.getWidth()) / 2, (getHeight() - image.getHeight()) / 2, null);
        g2.dispose();
    }
}
