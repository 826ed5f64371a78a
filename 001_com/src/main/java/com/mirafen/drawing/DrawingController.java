package com.mirafen.drawing;

import com.mirafen.CellException;
import com.mirafen.util.CryptException;

import java.io.InputStream;

/**
 * Drawing and shape selection operations.
 */
public interface DrawingController extends DrawingNotifier, ShapeTypes, ShapeContainer
{
	/**
	 * Shapes currently selected.
	 */
	ShapeCollection getSelectedShapes();

	/**
	 * Set the selection to the given shape.
	 */
	void setSelection(Shape shape) throws CryptException, CellException;

	/**
	 * Set the selection to the given shapes.
	 */
	void setSelection(ShapeCollection shapes) throws CryptException, CellException;

	/**
	 * Leaves no shape selected.
	 */
	void clearSelection();

	/**
	 * Is there a shape that the user may copy?
	 */
	boolean canEditCopy();

	/**
	 * Whether clipboard data can be pasted now.
	 */
	boolean canEditPaste();

	/**
	 * Whether the selection can be cut.
	 */
	boolean canEditCut();

	/**
	 * Copy the selected shapes.
	 */
	void editCopy() throws CellException;

	/**
	 * Cut the selected shapes.
	 */
	void editCut() throws CryptException, CellException;

	/**
	 * Paste the current clipboard data.
	 */
	void editPaste() throws CryptException, CellException ;

	/**
	 * Start drawing the given shape.
	 */
	void drawShape(ShapeOption o)
		throws CryptException, CellException;


	/**
	 * May new shapes be added?
	 */
	boolean isAllowNewShapes();

	/**
	 * Shape option used while drawing mode is on.
	 */
	ShapeOption getDrawingModeShape()
		throws CellException;

	/**
	 * Kind of shape that drawing mode will create.
	 */
	ShapeKind getDrawingModeType() throws CellException;

	/**
	 * Turns shape selection on or off.
	 */
	void setSelectionMode(boolean b);

	/**
	 * Is drawing mode on?
	 */
	boolean isDrawingMode();

	/**
	 * Are shapes selectable?
	 */
	boolean isSelectionMode();

	/**
	 * Stop drawing mode.
	 */
	void cancelDrawingMode();

	/**
	 * Add a shape.
	 */
	public Shape addShape(ShapeOption option,
			DrawingTag tag)
			throws CryptException, CellException;

	/**
	 * Adds a picture from its encoded bytes under the given tag.
	 */
	public Shape addPicture(byte[] bytes, DrawingTag tag)
			throws CryptException, CellException;

	/**
	 * Adds a picture read from the stream under the given tag.
	 */
	public Shape addPicture(InputStream is,DrawingTag tag)
			throws CryptException, CellException;

	/**
	 * Group the passed shapes.
	 */
	Shape groupShapes(ShapeCollection selection) throws CryptException, CellException;

	/**
	 * Regroup the passed shapes.
	 */
	Shape regroupShapes(ShapeCollection selection) throws CryptException, CellException;

	/**
	 * Ungroup the passed shapes.
	 */
	void ungroupShapes(ShapeCollection selection) throws CryptException, CellException;

    /**
     * Underlying drawing model behind this controller.
     */
    public DrawingModel getDrawingModelImpl();
}
