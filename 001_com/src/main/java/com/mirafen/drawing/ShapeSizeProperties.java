/*
 * Holds a shape's size, original size, scale percentages, aspect-ratio lock, scale mode and
 * rotation as a property set whose defined flags mark which values are meant to apply. put loads
 * the values from a shape's client anchor and shape properties and marks every property defined.
 * The setters change values and adjust flags so that get knows which figures to derive. get writes
 * the defined values back, converting points to EMUs and resizing the anchor only on change. add
 * keeps a defined flag only while a further shape holds the same value.
 */
package com.mirafen.drawing;

import com.mirafen.paint.EmuRect;
import com.mirafen.paint.EmuSize;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CellUtilException;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.PropertySet;
import com.mirafen.util.PropertySetBase;

public class ShapeSizeProperties
		extends PropertySetBase
		implements
		PropertyHolder,
		ArrowheadOwner {

	public ShapeSizeProperties(DrawingGroupHolder holder) {
		super(holder);
		init();
	}

	@Override
	public CloneableNode newInstance(CopyContext context) {
		// Copying is not supported here; both copy hooks throw UnsupportedOperationException.
		throw new UnsupportedOperationException();
	}

	@Override
	public void copy(BufferKey key, CopyContext context) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void init() {
		super.init();
		// A scale of 100 means unscaled, so a fresh set starts at 100 percent after the base
		// reset.
		scaleHeight = 100;
		scaleWidth = 100;
	}

	public double getHeight() {
		return height;
	}

	public double getOriginalHeight() {
		return originalHeight;
	}

	public double getOriginalWidth() {
		return originalWidth;
	}

	public int getRotation() {
		return rotation;
	}

	public int getScaleHeight() {
		// The percentage is derived from current versus original height and truncated, e.g. 150
		// over 100 gives 150; the stored scaleHeight field is not read here.
		return scaleRelativeToOriginalSize ? (int) (height * 100.0 / originalHeight) : 100;
	}

	public int getScaleWidth() {
		return scaleRelativeToOriginalSize ? (int) (width * 100.0 / originalWidth) : 100;
	}

	public double getWidth() {
		return width;
	}

	public boolean isLockAspectRatio() {
		return lockAspectRatio;
	}

	public boolean isScaleRelativeToOriginalSize() {
		return scaleRelativeToOriginalSize;
	}

	/**
	 * Sets the shape height in points. A point is 1/72 inches.
	 */
	public void setHeight(double height) throws CellUtilException {
		if (!DrawingUtil.checkShapeHeight(height))
			throw new CellUtilException();

		// Lock aspect ratio sets the width given the height.
		if (lockAspectRatio) {
			// Uses the old this.height before it is overwritten below, so the ratio is kept:
			// height 50 to 100 turns width 40 into 80. Clearing the width flag lets get derive
			// width from the anchor's ratio.
			width = height * width / this.height;
			setDefineProp(eWidth, false);
		}

		this.height = height;
		setDefineProp(eHeight, true);
		// The absolute height now wins, so the scale is marked undefined and get will not apply it
		// on top.
		setDefineProp(eScaleHeight, false);
	}

	public void setLockAspectRatio(boolean lockAspectRatio) {
		this.lockAspectRatio = lockAspectRatio;
		setDefineProp(eLockAspectRatio, true);
	}

	/**
	 * Sets the rotation of the shape in degrees.
	 */
	public void setRotation(int rotation) throws CellUtilException {
		if (!DrawingUtil.checkRotation(rotation))
			throw new CellUtilException();

		this.rotation = rotation;
		setDefineProp(eRotation, true);
	}

	public void setScaleHeight(int scaleHeight) throws CellUtilException {
		if (!DrawingUtil.checkShapeScaleHeight(scaleHeight))
			throw new CellUtilException();

		// The base is the original or the current height, e.g. original 200 at 50 percent gives
		// 100.
		double newHeight = (scaleRelativeToOriginalSize ? originalHeight : height) * scaleHeight / 100.0;

		if (lockAspectRatio) {
			// Must run before height is replaced, since the old height forms the ratio.
			width = newHeight * width / height;
			setDefineProp(eWidth, false);
		}

		height = newHeight;
		this.scaleHeight = scaleHeight;
		setDefineProp(eScaleHeight, true);
	}

	public void setScaleRelativeToOriginalSize(boolean scaleRelativeToOriginalSize) {
		this.scaleRelativeToOriginalSize = scaleRelativeToOriginalSize;
		setDefineProp(eScaleRelativeToOriginalSize, true);
	}

	public void setScaleWidth(int scaleWidth) throws CellUtilException {
		if (!DrawingUtil.checkShapeScaleWidth(scaleWidth))
			throw new CellUtilException();

		double newWidth = (scaleRelativeToOriginalSize ? originalWidth : width) * scaleWidth / 100.0;

		if (lockAspectRatio) {
			// Same ordering as in setScaleHeight: the old width is needed before it changes.
			height = newWidth * height / width;
			setDefineProp(eHeight, false);
		}

		width = newWidth;
		this.scaleWidth = scaleWidth;
		setDefineProp(eScaleWidth, true);
	}

	/**
	 * Sets the shape width in points. A point is 1/72 inches.
	 */
	public void setWidth(double width) throws CellUtilException {
		if (!DrawingUtil.checkShapeWidth(width))
			throw new CellUtilException();

		// Lock aspect ratio sets the height given the width.
		if (lockAspectRatio) {
			height = width * height / this.width;
			setDefineProp(eHeight, false);
		}

		this.width = width;
		setDefineProp(eWidth, true);
		setDefineProp(eScaleWidth, false);
	}

	@Override
	public void validateProperty(PropertySet.EProperty property) throws CellUtilException {
		// Only keys of PropertyHolder.EProperty are accepted; any other kind raises
		// CellUtilException.
		if (!(property instanceof PropertyHolder.EProperty))
			throw new CellUtilException();
	}

	public void get(ShapeImpl shapeImpl) {
		// Shapes without a resizable anchor only get their flags written.
		if (!shapeImpl.isTopLevel() || !shapeImpl.supportsSelection()) {
			if (isDefineProp(eLockAspectRatio))
				shapeImpl.putBool((short) 120, lockAspectRatio);
			if (isDefineProp(eScaleRelativeToOriginalSize))
				shapeImpl.putBool((short) 827, scaleRelativeToOriginalSize);
			if (isDefineProp(eRotation))
				shapeImpl.putDouble((short) 4, rotation);

			shapeImpl.invalidateObjLayout();

			return;
		}

		EmuRect rect = new EmuRect();
		// Current anchor bounds in EMUs serve as the default when a dimension is not defined.
		shapeImpl.m_dg.getClient().getRectEMUs(shapeImpl.getClientAnchorReadOnly(), rect);
		long width = rect.getWidth();
		long height = rect.getHeight();

		// Sizes are stored in points; the anchor uses EMUs (12700 per point).
		if (isDefineProp(eHeight)) {
			// 12700 EMUs per point plus 0.5 rounds to nearest, e.g. 72 points gives 914400.
			height = (long) (this.height * 12700 + .5);
			if (lockAspectRatio && !isDefineProp(eWidth))
				width = (long) (this.height * 12700 * ((double) rect.getWidth() / rect.getHeight()) + .5);
		}

		if (isDefineProp(eWidth)) {
			width = (long) (this.width * 12700 + .5);
			if (lockAspectRatio && !isDefineProp(eHeight))
				height = (long) (this.width * 12700 * ((double) rect.getHeight() / rect.getWidth()) + .5);
		}

		// A scale applies only to the anchor size and only when no absolute height is defined;
		// integer math truncates, e.g. 1001 at 50 percent gives 500.
		if (isDefineProp(eScaleHeight) && !isDefineProp(eHeight))
			height = height * this.scaleHeight / 100;

		if (isDefineProp(eScaleWidth) && !isDefineProp(eWidth))
			width = width * this.scaleWidth / 100;

		// Skips rewriting the anchor when the computed size equals what it already has.
		if (width != rect.getWidth() || height != rect.getHeight()) {

			ClientAnchor anchor = shapeImpl.getClientAnchor();

			{
				shapeImpl.m_dg.getClient().setSizeEMUs(anchor, width, height);
			}

		}

		// Runs whether or not the size changed, before the flags are written.
		shapeImpl.releaseClientAnchor();

		if (isDefineProp(eLockAspectRatio))
			shapeImpl.putBool((short) 120, lockAspectRatio);
		if (isDefineProp(eScaleRelativeToOriginalSize))
			shapeImpl.putBool((short) 827, scaleRelativeToOriginalSize);
		if (isDefineProp(eRotation))
			shapeImpl.putDouble((short) 4, rotation);

		// Invalidated after all writes so layout picks up the new size and rotation.
		shapeImpl.invalidateObjLayout();
	}

	public void put(ShapeImpl shapeImpl) {
		if (!shapeImpl.isTopLevel() || !shapeImpl.supportsSelection())
			return;

		// Every value is read fresh from the shape, so all of them count as defined.
		setDefineProp(eHeight, true);
		setDefineProp(eWidth, true);
		setDefineProp(eOriginalHeight, true);
		setDefineProp(eOriginalWidth, true);
		setDefineProp(eScaleHeight, true);
		setDefineProp(eScaleWidth, true);
		setDefineProp(eLockAspectRatio, true);
		setDefineProp(eScaleRelativeToOriginalSize, true);
		setDefineProp(eRotation, true);

		EmuSize size = new EmuSize();
		shapeImpl.m_dg.getClient().getSizeEMUs(shapeImpl.getClientAnchorReadOnly(), size);
		// EMUs become points, e.g. 914400 gives 72.
		width = (double) size.cx / 12700.0;
		height = (double) size.cy / 12700.0;

		shapeImpl.getOriginalSizeEMUs(size);
		originalWidth = (double) size.cx / 12700.0;
		originalHeight = (double) size.cy / 12700.0;

		lockAspectRatio = shapeImpl.getBool((short) 120);
		scaleRelativeToOriginalSize = shapeImpl.getBool((short) 827);
		// Rotation is truncated to whole degrees.
		rotation = (int) shapeImpl.getDouble((short) 4);
	}

	public void add(ShapeImpl shapeImpl) {
		if (!shapeImpl.isTopLevel() || !shapeImpl.supportsSelection())
			return;

		EmuSize size = new EmuSize();
		shapeImpl.m_dg.getClient().getSizeEMUs(shapeImpl.getClientAnchorReadOnly(), size);
		// Exact comparison: the flag survives only if this shape's height in points equals the
		// stored one.
		if (isDefineProp(eHeight))
			setDefineProp(eHeight, height == (double) size.cy / 12700.0);

		if (isDefineProp(eWidth))
			setDefineProp(eWidth, width == (double) size.cx / 12700.0);

		shapeImpl.getOriginalSizeEMUs(size);
		if (isDefineProp(eOriginalHeight))
			setDefineProp(eOriginalHeight, originalHeight == (double) size.cy / 12700.0);

		if (isDefineProp(eOriginalWidth))
			setDefineProp(eOriginalWidth, originalWidth == (double) size.cx / 12700.0);

		if (isDefineProp(eScaleHeight))
			setDefineProp(eScaleHeight, shapeImpl.getBool((short) 827) ? isDefineProp(eOriginalHeight)
					: true);

		if (isDefineProp(eScaleWidth))
			setDefineProp(eScaleWidth, shapeImpl.getBool((short) 827) ? isDefineProp(eOriginalWidth) : true);

		if (isDefineProp(eLockAspectRatio))
			setDefineProp(eLockAspectRatio, lockAspectRatio == shapeImpl.getBool((short) 120));
		if (isDefineProp(eScaleRelativeToOriginalSize))
			setDefineProp(eScaleRelativeToOriginalSize,
					scaleRelativeToOriginalSize == shapeImpl.getBool((short) 827));
		if (isDefineProp(eRotation))
			setDefineProp(eRotation, rotation == shapeImpl.getInt((short) 4));
	}

	protected boolean lockAspectRatio;
	protected boolean scaleRelativeToOriginalSize;
	protected int rotation;
	/**
	 * Last percentage set through setScaleHeight and written by get; getScaleHeight computes its
	 * own value instead.
	 */
	protected int scaleHeight;
	protected int scaleWidth;
	/**
	 * Width and height fields are in points.
	 */
	protected double height;
	protected double originalHeight;
	protected double originalWidth;
	protected double width;
}
