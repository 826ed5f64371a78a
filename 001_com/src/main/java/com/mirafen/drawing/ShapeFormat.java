package com.mirafen.drawing;

import com.mirafen.CellException;
import com.mirafen.paint.FillFormat;
import com.mirafen.paint.PenFormat;

/**
 * Fill, line and shadow settings of a shape, with defaults for the Excel 2007 shape properties.
 */
public interface ShapeFormat extends ShapeFormats {
    public boolean isFillUsed();
    public boolean isLineUsed();
    public FillFormat getFill();
    public PenFormat getPen();
    public boolean isDefaultFormat();
    public void setExcel2007ShapePropertiesDefaults();
    public boolean isShadow();
    public void setShadow(boolean value);

    /**
     * Takes the fill, line and shadow of the shape into this format. Only the formats a drawing
     * client makes for its shapes (createShapeFormat) do; a chart's formats are not a shape's.
     */
    default void put(ShapeImpl shape) throws CellException {
        throw new UnsupportedOperationException();
    }

    /**
     * Gives the shape the fill, line and shadow of this format (see put).
     */
    default void get(ShapeImpl shape) {
        throw new UnsupportedOperationException();
    }
}
