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
     * Takes the fill, line and shadow of the shape into this format.
     */
    public void put(ShapeImpl shape) throws CellException;

    /**
     * Gives the shape the fill, line and shadow of this format.
     */
    public void get(ShapeImpl shape);
}
