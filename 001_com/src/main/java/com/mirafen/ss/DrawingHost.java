/*
 * A shape container that can also add a chart or a form control at a given anchor; both calls may
 * throw CryptException or CellException.
 */
package com.mirafen.ss;

import com.mirafen.CellException;
import com.mirafen.drawing.Shape;
import com.mirafen.drawing.ShapeContainer;
import com.mirafen.util.CryptException;

public interface DrawingHost extends ShapeContainer {
    ChartFactory.API addChart(ShapeAnchor shapeAnchor) throws CryptException, CellException;

    Shape addFormControl(ShortValue nType, ShapeAnchor anchor) throws CryptException, CellException;
}
