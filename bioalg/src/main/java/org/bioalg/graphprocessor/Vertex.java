package org.bioalg.graphprocessor;

import java.awt.Point;

/**
 * A node of the panicle structure: a point of the image (x is the column, y the row) with its
 * type. Its id is the Point string of its location, the id the structure editor gives its nodes.
 */
public class Vertex extends Point {

    public enum VERTEX_TYPE {

        End, Tertiary, Seconday, Primary, Generating, Fly
    }
    private VERTEX_TYPE type;
    private boolean fixed = false;

    public Vertex(Point location, VERTEX_TYPE type) {
        super(location);
        this.type = type;
    }

    public String getid() {
        return new Point(x, y).toString();
    }

    public VERTEX_TYPE getType() {
        return type;
    }

    public void setType(VERTEX_TYPE type) {
        this.type = type;
    }

    public boolean isFixed() {
        return fixed;
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }
}
