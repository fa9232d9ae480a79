package org.bioalg.widgetfactory;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

import org.netbeans.api.visual.widget.LabelWidget;
import org.netbeans.api.visual.widget.Scene;
import org.netbeans.api.visual.widget.Widget;

/**
 * A node of the structure editor: a filled circle centred on the widget's location. Its colour
 * tells the vertex type; a fixed circle keeps its colour through the colouring passes. Labels
 * are its children.
 */
public class CircleWidget extends Widget {

    private final int radius;
    private Color color;
    private boolean isfixed = false;

    public CircleWidget(Scene scene, int radius, Color color) {
        super(scene);
        this.radius = radius;
        this.color = color;
        setPreferredBounds(new Rectangle(-radius, -radius, 2 * radius, 2 * radius));
    }

    @Override
    protected void paintWidget() {
        Graphics2D g = getGraphics();
        g.setColor(color);
        g.fillOval(-radius, -radius, 2 * radius, 2 * radius);
        g.setColor(Color.darkGray);
        g.drawOval(-radius, -radius, 2 * radius - 1, 2 * radius - 1);
    }

    /** A label attached outside a scene validation is painted once the scene has laid it out. */
    @Override
    protected void paintChildren() {
        for (Widget child : getChildren()) {
            if (child.getBounds() != null) {
                child.paint();
            }
        }
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
        repaint();
    }

    public boolean isfixed() {
        return isfixed;
    }

    public void setIsfixed(boolean isfixed) {
        this.isfixed = isfixed;
    }

    /** Shows text beside the circle. */
    public void attachLabel(Scene scene, String text) {
        LabelWidget label = new LabelWidget(scene, text);
        label.setForeground(Color.white);
        label.setPreferredLocation(new Point(radius, -radius));
        addChild(label);
    }
}
