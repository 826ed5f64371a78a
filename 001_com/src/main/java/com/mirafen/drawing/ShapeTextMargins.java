/*
 * Holds the text margins and auto-margin flag of shapes with a client textbox, in points, with a
 * defined flag per property. put reads one shape's values and marks all five defined; add then
 * keeps a property defined only while each further shape has the same value; get writes back only
 * the defined ones, so a value that differed leaves each shape's own setting alone. Shapes without
 * a client textbox are skipped by all three. Cloning is unsupported.
 */
package com.mirafen.drawing;

import com.mirafen.util.BufferKey;
import com.mirafen.util.CellUtilException;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.OwnedPropertySet;
import com.mirafen.util.PropertySet;

public class ShapeTextMargins extends OwnedPropertySet implements ShapePropertyGroup {
    public ShapeTextMargins(final DrawingGroupHolder holder) {
        super(holder);
    }

    //
    // Cloneable
    //

    @Override
    public CloneableNode newInstance(final CopyContext copyInfo) {
        // Copying is not supported; both clone hooks throw.
        throw new UnsupportedOperationException();
    }

    @Override
    public void copy(final BufferKey source, final CopyContext copyInfo) {
        throw new UnsupportedOperationException();
    }

    //
    // property set
    //

    @Override
    public void validateProperty(final PropertySet.EProperty property) throws CellUtilException {
        // Rejects any property not created from this class's EProperty.
        if (!(property instanceof EProperty))
            throw new CellUtilException();
    }

    public void get(final ShapeImpl shape) {
        if (shape.hasClientTextbox()) {
            // Only defined values are written; 7.2 points goes out as 91440 EMUs.
            if (isDefineProp(eAutoMargins))
                shape.putBool((short)0xbc, autoMargins);
            if (isDefineProp(eMarginBottom))
                shape.putInt((short)0x84, pointsToEmu(marginBottom));
            if (isDefineProp(eMarginLeft))
                shape.putInt((short)0x81, pointsToEmu(marginLeft));
            if (isDefineProp(eMarginRight))
                shape.putInt((short)0x83, pointsToEmu(marginRight));
            if (isDefineProp(eMarginTop))
                shape.putInt((short)0x82, pointsToEmu(marginTop));
        }
    }

    public void put(final ShapeImpl shape) {
        if (shape.hasClientTextbox()) {
            // All five become defined before the values are read, making this shape the starting
            // point for add.
            setDefineProp(eAutoMargins, true);
            setDefineProp(eMarginBottom, true);
            setDefineProp(eMarginLeft, true);
            setDefineProp(eMarginRight, true);
            setDefineProp(eMarginTop, true);

            autoMargins = shape.getBool((short)0xbc);
            marginBottom = readMarginPoints(shape, (short)0x84);
            marginLeft = readMarginPoints(shape, (short)0x81);
            marginRight = readMarginPoints(shape, (short)0x83);
            marginTop = readMarginPoints(shape, (short)0x82);
        }
    }

    public void add(final ShapeImpl shape) {
        if (shape.hasClientTextbox()) {
            // Once a property is undefined it stays so: the check is skipped for it, and a shape
            // with a differing value clears it.
            if (isDefineProp(eAutoMargins))
                setDefineProp(eAutoMargins, autoMargins == shape.getBool((short)0xbc));
            if (isDefineProp(eMarginBottom))
                setDefineProp(eMarginBottom, marginBottom == readMarginPoints(shape, (short)0x84));
            if (isDefineProp(eMarginLeft))
                setDefineProp(eMarginLeft, marginLeft == readMarginPoints(shape, (short)0x81));
            if (isDefineProp(eMarginRight))
                setDefineProp(eMarginRight, marginRight == readMarginPoints(shape, (short)0x83));
            if (isDefineProp(eMarginTop))
                setDefineProp(eMarginTop, marginTop == readMarginPoints(shape, (short)0x82));
        }
    }

    private double readMarginPoints(final ShapeImpl shape, final short fid) {
        // 12,700 EMUs per point: 25400 reads as 2.0.
        return shape.getInt(fid) / 12700.0;
    }

    private int pointsToEmu(final double points) {
        // Adding 0.5 before truncating rounds non-negative values to the nearest EMU; 0.00006
        // points is 0.762 EMUs and becomes 1.
        return (int)(points * 12700.0 + 0.5);
    }

    //
    // members
    //

    private boolean autoMargins;
    /**
     * Margins in points, each meaningful only while its defined flag is set.
     */
    private double marginBottom;
    private double marginLeft;
    private double marginRight;
    private double marginTop;

    //
    // class EProperty
    //

    public static final class EProperty extends PropertySet.EProperty {
        /**
         * Each call hands out the next position from a counter shared by all EProperty instances,
         * starting at 0.
         */
        @Override
        public int getNextPosition() { return nextIndex++; }
        private static int nextIndex = 0;
    }

    public static final EProperty eAutoMargins = new EProperty();
    public static final EProperty eMarginBottom = new EProperty();
    public static final EProperty eMarginLeft = new EProperty();
    public static final EProperty eMarginRight = new EProperty();
    public static final EProperty eMarginTop = new EProperty();
}
