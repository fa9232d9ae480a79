package org.brarafen.workspace;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;
import javax.swing.Scrollable;

/**
 * Panel that paints an image turned by a given angle, sized to the whole turned image so that a
 * snapshot of it holds the whole turned picture. As a Scrollable that tracks neither side of its
 * viewport, it keeps that size in a larger scroll pane.
 */
public class ImageLoader extends JPanel implements Scrollable {

    private BufferedImage image;
    private int degrees = 0;

    public void getImage(BufferedImage image) {
        this.image = image;
        repaint();
    }

    public void rotateImage(int degrees) {
        this.degrees = degrees;
        revalidate();
        repaint();
    }

    /** The turned image's bounding box: 90 degrees on 500x300 gives 300x500. */
    @Override
    public Dimension getPreferredSize() {
        if (image == null) {
            return super.getPreferredSize();
        }
        double cos = Math.abs(Math.cos(Math.toRadians(degrees)));
        double sin = Math.abs(Math.sin(Math.toRadians(degrees)));
        return new Dimension((int) Math.round(image.getWidth() * cos + image.getHeight() * sin),
                (int) Math.round(image.getWidth() * sin + image.getHeight() * cos));
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (image == null) {
            return;
        }
        Dimension size = getPreferredSize();
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2.translate(size.width / 2.0, size.height / 2.0);
        g2.rotate(Math.toRadians(degrees));
        g2.translate(-image.getWidth() / 2.0, -image.getHeight() / 2.0);
        g2.drawImage(image, 0, 0, null);
        g2.dispose();
    }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    @Override
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        return 10;
    }

    @Override
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        return 100;
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        return false;
    }

    @Override
    public boolean getScrollableTracksViewportHeight() {
        return false;
    }
}
