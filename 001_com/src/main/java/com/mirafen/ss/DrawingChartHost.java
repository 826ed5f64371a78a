package com.mirafen.ss;

import com.mirafen.CellException;
import com.mirafen.drawing.DrawingModel;
import com.mirafen.drawing.DrawingTag;
import com.mirafen.drawing.Shape;
import com.mirafen.drawing.ShapeCollection;
import com.mirafen.util.CryptException;

import java.io.InputStream;

/**
 * The API of a sheet's drawing as the workbook model uses it: adding charts, form controls and
 * pictures at anchors, the selection of drawn objects, and the clipboard for them.
 */
public interface DrawingChartHost extends DrawingHost
{
	/** An anchor by fractional columns and rows. */
	ShapeAnchor createShapeAnchor(double left, double top, double right, double bottom);

	Shape addPicture(InputStream is, DrawingTag anchor) throws CryptException, CellException;

	ShapeCollection getSelectedShapes();

	void setSelection(Shape shape) throws CryptException, CellException;

	void clearSelection();

	/** Groups the shapes into one group shape. */
	Shape groupShapes(ShapeCollection shapes) throws CryptException, CellException;

	/** Breaks the group shapes among shapes up into their members. */
	void ungroupShapes(ShapeCollection shapes) throws CryptException, CellException;

	boolean canEditCopy();

	boolean canEditCut();

	void editCopy() throws CellException;

	void editCut() throws CryptException, CellException;

	void editPaste() throws CryptException, CellException;

	DrawingModel getDrawingModelImpl();
}
