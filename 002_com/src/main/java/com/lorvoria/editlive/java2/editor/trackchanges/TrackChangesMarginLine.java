/*
 * Models a vertical margin segment at x = 0 in float coordinates, spanning from the top of one
 * rectangle to the bottom of another. It compares by value and reports its top and height rounded
 * to whole pixels.
 */
package com.lorvoria.editlive.java2.editor.trackchanges;

import java.awt.Rectangle;
import java.awt.geom.Line2D;

public class TrackChangesMarginLine extends Line2D.Float {
    public TrackChangesMarginLine(final float y, final float height) {
        super(0, y, 0, height + y);
    }

    public int getTop() { return Math.round(y1); }
    public int getHeight() { return Math.round(y2-y1); }

    public static TrackChangesMarginLine generateLine(final Rectangle startRectangle, final Rectangle endRectangle) {
        // The height runs from the start rectangle's top to the end rectangle's bottom. For
        // example, start y=10 and end y=40 with height 15 give height 45, so the line spans y 10
        // to 55.
        return new TrackChangesMarginLine(startRectangle.y, (endRectangle.y + endRectangle.height) - startRectangle.y);
    }

    public boolean equals(final Object obj) {
        if (obj instanceof TrackChangesMarginLine) {
            final TrackChangesMarginLine line = (TrackChangesMarginLine) obj;
            return line.y1 == y1 && line.y2 == y2 && line.x1 == x1 && line.x2 == x2;
        } else return super.equals(obj);
    }

    /**
     * Widens each coordinate to double bits, weights them 1, 37, 43 and 47, and folds the 64-bit
     * sum into 32 bits by XOR of its halves.
     */
    public int hashCode() {
        long bits = java.lang.Double.doubleToLongBits(x1);
        bits += java.lang.Double.doubleToLongBits(y1) * 37;
        bits += java.lang.Double.doubleToLongBits(x2) * 43;
        bits += java.lang.Double.doubleToLongBits(y2) * 47;
        return ((int) bits) ^ ((int) (bits >> 32));
    }

    public String toString() {
        return "MarginLine[y=" + getTop() + ",height=" + getHeight() + "]";
    }
}
