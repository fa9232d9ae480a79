/*
 * Draws a grain as a polygon outline around the widget's origin with its label centred on that
 * origin over a white box. The client area covers both the outline and a fixed label area. Colour,
 * label and the fixed flag can change after construction; only label and colour changes trigger a
 * redraw.
 */
package org.bioalg.widgetfactory;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;

import org.netbeans.api.visual.widget.Scene;
import org.netbeans.api.visual.widget.Widget;

/**
 * A grain in the grains editor: its outline (relative to the widget's location) and its count as
 * a label in the middle. A fixed grain is a reference (primary) grain.
 */
public class ParticleWidget extends Widget {

    private String labelString;
    private final Polygon polygon;
    private Color color;
    private boolean isfixed = false;

    public ParticleWidget(String label, Polygon polygon, Color color, Scene scene) {
        super(scene);
        this.labelString = label;
        this.polygon = polygon;
        this.color = color;
    }

    @Override
    protected Rectangle calculateClientArea() {
        // An empty polygon contributes an empty rectangle. Joining it with a 24 by 20 box centred
        // on the origin keeps room for the label; for example, bounds (5, 5, 10, 10) give (-12,
        // -10, 27, 25).
        Rectangle bounds = polygon.npoints > 0 ? polygon.getBounds() : new Rectangle();
        return bounds.union(new Rectangle(-12, -10, 24, 20));
    }

    @Override
    protected void paintWidget() {
        Graphics2D g = getGraphics();
        g.setColor(color);
        g.setStroke(new BasicStroke(1));
        g.drawPolygon(polygon);
        FontMetrics fm = g.getFontMetrics();
        g.setColor(Color.white);
        // A white box 2 pixels larger than the text on each side, centred on the origin, so the
        // label stays readable over the outline.
        g.fillRect(-fm.stringWidth(labelString) / 2 - 2, -fm.getAscent() / 2 - 2, fm.stringWidth(labelString) + 4, fm.getAscent() + 4);
        g.setColor(color);
        // Putting the baseline at half the ascent centres the text vertically on the origin.
        g.drawString(labelString, -fm.stringWidth(labelString) / 2, fm.getAscent() / 2);
    }

    public String getLabelString() {
        return labelString;
    }

    public void setLabelString(String labelString) {
        this.labelString = labelString;
        revalidate();
        repaint();
    }

    public void setColor(Color color) {
        this.color = color;
        // Only the colour changes, so a repaint is enough without revalidation.
        repaint();
    }

    public boolean isfixed() {
        return isfixed;
    }

    /**
     * Only the flag is stored; painting does not read it.
     */
    public void setIsfixed(boolean isfixed) {
        this.isfixed = isfixed;
    }
}
