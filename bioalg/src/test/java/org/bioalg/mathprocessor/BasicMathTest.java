/*
 * Tests the string checks used before stored settings are parsed, and two helpers that measure a
 * point against the segment from a to b.
 */
package org.bioalg.mathprocessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Point;

import org.junit.Test;

public class BasicMathTest {

    @Test
    public void storedSettingsAreCheckedBeforeTheyAreParsed() {
        // "TRUE" passes, so letter case is ignored; "yes" and "" do not.
        assertTrue(BasicMath.isBoolean("TRUE"));
        assertFalse(BasicMath.isBoolean(""));
        assertFalse(BasicMath.isBoolean("yes"));
        assertTrue(BasicMath.isInteger("-42"));
        assertFalse(BasicMath.isInteger("4.2"));
        // A null argument gives false rather than throwing.
        assertFalse(BasicMath.isInteger(null));
        assertTrue(BasicMath.isdouble("0.02"));
        assertFalse(BasicMath.isdouble("abc"));
    }

    @Test
    public void pointToLineDistanceIsSignedAndPointInLineKeepsToTheSegment() {
        Point a = new Point(0, 0);
        Point b = new Point(10, 0);
        assertEquals(5, Math.abs(BasicMath.pointToLineDistance(a, b, new Point(3, 5))), 1e-9);
        // (3,5) and (3,-5) mirror each other across the line, so the distances are equal in size
        // and opposite in sign.
        assertEquals(-BasicMath.pointToLineDistance(a, b, new Point(3, 5)), BasicMath.pointToLineDistance(a, b, new Point(3, -5)), 1e-9);
        // Inclusion depends on where the point falls along the segment: (10,7) lies off the line
        // but beside end b and is in, while (11,0) lies on the line but beyond b and is out.
        assertTrue(BasicMath.pointInLine(a, b, new Point(10, 7)));
        assertFalse(BasicMath.pointInLine(a, b, new Point(11, 0)));
    }
}
