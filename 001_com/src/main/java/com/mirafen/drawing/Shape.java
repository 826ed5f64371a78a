package com.mirafen.drawing;

import com.mirafen.CellException;
import com.mirafen.util.CryptException;

/**
 * Shape is the public view of a drawing object. Besides declaring CellException, the editing
 * methods can fail with CryptException, and several with ShapeError when the target does not
 * support the operation.
 */
public interface Shape extends DrawingModeSource {

	// ------------------------------------------------------------------------------
	// μ Public methods

	/**
	 * Acquires the lock on the shape.
	 */
	public void getLock();

	/**
	 * Releases the lock on the shape.
	 */
	public void releaseLock();

	/**
	 * Moves the shape one position higher in the Z-order.
	 * @throws CellException 
	 * @throws CryptException 
	 */
	public void bringForward() throws CryptException, CellException;

	/**
	 * Moves the shape to the front of the Z-order, in front of all other shapes.
	 * @throws CellException 
	 * @throws CryptException 
	 */
	public void bringToFront() throws CryptException, CellException;

	/**
	 * Returns true if the type of a shape can be changed.
	 */
	public boolean canChangeType();

	/**
	 * Returns whether you can flip this shape.
	 */
	public boolean canFlip();

	/**
	 * Returns whether you can regroup this shape.
	 */
	public boolean canRegroup();

	/**
	 * Returns whether you can ungroup this shape.
	 */
	public boolean canUngroup();

	/**
	 * Deletes the specified shape.
	 * @throws CellException 
	 * @throws CryptException 
	 */
	public void delete() throws CryptException, CellException;

	/**
	 * Throws ShapeError when the shape cannot be flipped; canFlip reports this in advance.
	 */
	public void flipHorizontal() throws CryptException, ShapeError, CellException;

	public void flipVertical() throws CryptException, ShapeError, CellException;

	public ShapeOption getAutoShapeType() throws CellException;

	/**
	 * Returns a ShapeFormats object that contains formatting information for a shape
	 * or range of shapes.
	 */
	public ShapeFormats getFormat();

	/**
	 * Returns the identification value of a shape.
	 * @throws CellException 
	 * @throws ShapeError 
	 */
	public int getID() throws ShapeError, CellException;

	/**
	 * Returns the name of the shape.
	 * @throws CellException 
	 * @throws ShapeError 
	 */
	public String getName() throws ShapeError, CellException;

	/**
	 * Returns the anchor of the shape.
	 */
	public DrawingTag getShapeAnchor();

	/**
	 * Throws ShapeError for shapes that do not hold text; hasText and isAllowText can be checked
	 * beforehand.
	 */
	public String getText() throws ShapeError, CellException;

	/**
	 * Returns the type of the shape.
	 * @throws CellException 
	 */
	public ShapeKind getType() throws CellException;

	/**
	 * Returns the Z-order position of a shape.
	 */
	public int getZOrderPosition() throws CellException;

	/**
	 * Returns whether a shape contains text.
	 * @throws CellException 
	 * @throws ShapeError 
	 */
	public boolean hasText() throws ShapeError, CellException;

	/**
	 * Returns if you can change a selected shape.
	 */
	public boolean isAllowChanges();

	/**
	 * Returns whether you can select a shape.
	 */
	public boolean isAllowSelection();

	public boolean isAllowText() throws ShapeError, CellException;

	public boolean isHorizontalFlip();

	public boolean isVerticalFlip();

	/**
	 * Moves the shape one position lower in the Z-order.
	 * @throws CellException 
	 * @throws CryptException 
	 */
	public void sendBackward() throws CryptException, CellException;

	/**
	 * Moves the shape to the back of the Z-order, so that it is positioned behind
	 * all other shapes.
	 * @throws CellException 
	 * @throws CryptException 
	 */
	public void sendToBack() throws CryptException, CellException;

	/**
	 * Sets the auto shape type.
	 */
	public void setAutoShapeType(ShapeOption type);

	/**
	 * Sets a ShapeFormats object that contains formatting information for the
	 * selected shape.
	 */
	public void setFormat(ShapeFormats format);

	public void setName(String name) throws ShapeError, CellException;

	/**
	 * Declares CryptException, ShapeError and CellException, like the other editing methods.
	 */
	public void setRotation(double theta) throws CryptException, ShapeError, CellException;

	/**
	 * Sets the anchor of the shape.
	 * @throws CellException 
	 * @throws CryptException 
	 */
	public void setShapeAnchor(DrawingTag anchor) throws CryptException, AreaRef, CellException;

	public void setText(String text) throws ShapeError, CellException;

	/**
	 * Changes the Z-order position of the shape.
	 * @throws CellException 
	 * @throws CryptException 
	 */
	public short setZOrder(ZOrder zOrder) throws CryptException, CellException;

}
