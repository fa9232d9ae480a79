/*
 * Holds the grains found in one image and converts them to and from the XML body of a result file.
 * The element constructor builds one Particle per "particle" element from its attributes and
 * contour text, and toString writes the same attributes and contour back, leaving out unset
 * anchors. The particle list is handed out by reference through getparticles, so callers fill the
 * model by adding to that list directly, as the tests do.
 */
package org.biolag.particleprocessor;

import java.awt.Point;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The grains of one image. toString gives the body of a .ricegr result file and
 * ParticlesModel(Element) reads it back from the file's root element. A file stores contour
 * points as (row, column); reading swaps them to (x, y), while toString writes what the model
 * holds. Anchor points stay (row, column) and positions (x, y).
 */
public class ParticlesModel {

    /**
     * This same list object is returned by getparticles, so changes made through it are changes to
     * the model.
     */
    private final ArrayList<Particle> particles = new ArrayList<Particle>();

    public ParticlesModel() {
    }

    public ParticlesModel(Element root) {
        // getElementsByTagName searches all descendants, so particle elements at any depth under
        // root are read, in document order.
        NodeList nodes = root.getElementsByTagName("particle");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element e = (Element) nodes.item(i);
            Particle p = new Particle();
            // A missing or non-integer x or y makes parseInt throw NumberFormatException, which
            // aborts the whole read.
            p.setPosition(new Point(Integer.parseInt(e.getAttribute("x")), Integer.parseInt(e.getAttribute("y"))));
            p.setProportionality(Double.parseDouble(e.getAttribute("proportionality")));
            // Boolean.parseBoolean gives true only for "true" in any letter case, so an absent or
            // other flag reads as false.
            p.setDummy(Boolean.parseBoolean(e.getAttribute("dummy")));
            p.setIsfixed(Boolean.parseBoolean(e.getAttribute("fixed")));
            // An absent anchor has no comma, so parsePoint returns null and the anchor stays
            // unset; toString then omits it, so unset anchors survive a round trip.
            p.setMajorAxisAnchorPoint1(parsePoint(e.getAttribute("major1")));
            p.setMajorAxisAnchorPoint2(parsePoint(e.getAttribute("major2")));
            p.setMinorAxisAnchorPoint1(parsePoint(e.getAttribute("minor1")));
            p.setMinorAxisAnchorPoint2(parsePoint(e.getAttribute("minor2")));
            // Trimming first keeps leading whitespace from producing an extra token; any token
            // that does not split into two comma parts gives null and is skipped below.
            for (String pair : e.getTextContent().trim().split("\\s+")) {
                Point stored = parsePoint(pair);
                if (stored != null) {
                    // For example, the stored pair "20,40" (row 20, column 40) is added as
                    // Point(40, 20).
                    p.getContour().add(new Point(stored.y, stored.x));
                }
            }
            particles.add(p);
        }
    }

    /**
     * Accepts only text with exactly one comma, trimming each side: "3, 7" gives (3,7), while
     * "3,7,9" gives null; a non-integer part throws NumberFormatException.
     */
    private static Point parsePoint(String text) {
        String[] parts = text.split(",");
        if (parts.length != 2) {
            return null;
        }
        return new Point(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()));
    }

    /**
     * Writes x, a comma and y with no space, the form parsePoint reads back.
     */
    private static String format(Point p) {
        return p.x + "," + p.y;
    }

    public ArrayList<Particle> getparticles() {
        return particles;
    }

    public int size() {
        return particles.size();
    }

    /** The grain count: the sum of the particles' proportionality, each taken as a whole number. */
    public int getProportionalitySum() {
        int sum = 0;
        for (Particle p : particles) {
            sum += (int) p.getProportionality();
        }
        return sum;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("<particles>\n");
        for (Particle p : particles) {
            // Every particle needs a position here; a null position throws NullPointerException.
            sb.append("<particle x=\"").append(p.getPosition().x).append("\" y=\"").append(p.getPosition().y)
                    .append("\" proportionality=\"").append(p.getProportionality())
                    .append("\" dummy=\"").append(p.isDummy()).append("\" fixed=\"").append(p.isIsfixed()).append('"');
            appendAnchor(sb, "major1", p.getMajorAxisAnchorPoint1());
            appendAnchor(sb, "major2", p.getMajorAxisAnchorPoint2());
            appendAnchor(sb, "minor1", p.getMinorAxisAnchorPoint1());
            appendAnchor(sb, "minor2", p.getMinorAxisAnchorPoint2());
            sb.append('>');
            for (Point c : p.getContour()) {
                // The space after the last pair is harmless because the reader trims the text
                // before splitting.
                sb.append(format(c)).append(' ');
            }
            sb.append("</particle>\n");
        }
        return sb.append("</particles>").toString();
    }

    private static void appendAnchor(StringBuilder sb, String name, Point p) {
        if (p != null) {
            sb.append(' ').append(name).append("=\"").append(format(p)).append('"');
        }
    }
}
