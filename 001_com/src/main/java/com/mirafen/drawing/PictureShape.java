package com.mirafen.drawing;

import com.mirafen.paint.EmuSize;
import com.mirafen.paint.Rect;
import com.mirafen.ss.ListControlModel;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CellUtilException;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.FileRecoverable;

import java.io.InputStream;

/**
 * packaging of the ImageData class as a shape.
 */
public class PictureShape extends ShapeImpl implements PictureImpl {

	/**
	 * Lock-aspect default is the flag for property 120 only, set on an empty mask.
	 */
	private static final int DEFAULT_LOCK_ASPECT = withFlag((short) 120, 0);

	/**
	 * Default bit mask for property 447, combining the flags for 444, 445 and 447.
	 */
	private static final int DEFAULT_FLAGS = withFlag((short) 447, withFlag((short) 445, withFlag((short) 444, 0)));

	/**
	 * Default bit mask for property 511, combining the flags for 509 and 510.
	 */
	private static final int DEFAULT_BEHAVIOR = withFlag((short) 510, withFlag((short) 509, 0));

	/**
	 * Default bit mask for property 831, holding the flag for 827.
	 */
	private static final int DEFAULT_BOTTOM = withFlag((short) 827, 0);

	private ListControlModel lbm;
	boolean emf = false;

	byte[] eFormatDIB;

	protected PictureShape(PictureShape src, CopyContext copyContext) {
		super(src, copyContext);
	}

	public PictureShape(Drawing dwg, int id, GroupShape parent, FileRecoverable file) throws Exception {
		super(dwg, dwg.readShapeData(id, file), parent, (short) 3, false);
	}

	/**
	 * constructs a new picture shape at the given anchor.
	 */
	public PictureShape(Drawing dwg, ClientAnchor anchor) {
		super(dwg, anchor, (short) 3);
	}

	@Override
	protected CloneableNode sharedNewInstance(CopyContext copyContext) {
		return new PictureShape(this, copyContext);
	}

	@Override
	protected void sharedCopy(BufferKey src, CopyContext copyContext) {
		super.sharedCopy(src, copyContext);

		// The image is re-registered through addImage so the copy gets its own blip index in this
		// shape's image table.
		PictureShape ps = (PictureShape) src;
		if (ps.hasImage())
			addImage(ps.getImageObj());
	}

	/**
	 * calculates a non-cropped rectangle based on the cropping of the given
	 * source rectangle, stores it in dstRect, and returns true if it differs
	 * from the source rectangle.
	 */
	public boolean calculateNoCropRect(Rect srcRect, Rect dstRect) {

		double cropBot = getCropBottom();
		double cropLeft = getCropLeft();
		double cropRight = getCropRight();
		double cropTop = getCropTop();

		// A crop is a fraction of the full image, so the visible part is 1 - (left + right) of it.
		// With width 60 and crops 0.2 and 0.2, the full width is 60 / 0.6 = 100. Crops summing to
		// 1 divide by zero.
		long newWidth = (int) (srcRect.getWidth() / (1 - (cropLeft + cropRight)));
		long newHeight = (int) (srcRect.getHeight() / (1 - (cropTop + cropBot)));

		// Each edge moves outward by its crop fraction of the full size; with width 100 and left
		// crop 0.2, left moves 20 units out.
		dstRect.left = srcRect.left - (int) (cropLeft * newWidth);
		dstRect.right = srcRect.right + (int) (cropRight * newWidth);
		dstRect.top = srcRect.top - (int) (cropTop * newHeight);
		dstRect.bottom = srcRect.bottom + (int) (cropBot * newHeight);

		// Returns false when all crops round to zero, so callers can skip the adjusted rectangle.
		return !srcRect.equals(dstRect);
	}

	/**
	 * gets the amount to crop off the bottom of this picture. The value is a
	 * fraction of the overall height of the image.
	 */
	public final double getCropBottom() {
		return getDouble((short) 257);
	}

	/**
	 * gets the amount to crop off the left side of this picture. The value is a
	 * fraction of the overall width of the image.
	 */
	public final double getCropLeft() {
		return getDouble((short) 258);
	}

	/**
	 * gets the amount to crop off the right side of this picture. The value is a
	 * fraction of the overall width of the image.
	 */
	public final double getCropRight() {
		return getDouble((short) 259);
	}

	/**
	 * gets the amount to crop off the top of this picture. The value is a
	 * fraction of the overall height of the image.
	 */
	public final double getCropTop() {
		return getDouble((short) 256);
	}

	/**
	 * get the image object in this shape.
	 */
	public ImageData getImageObj() {
		// Blip ids are stored one-based, so 0 means no image; the table index is the id minus one.
		if (isBlipIDValue((short) 260)) {
			return getImageTable().getImage(getInt((short) 260) - 1);
		} else {
			return null;
		}
	}

	/**
	 * returns true if the shape has a image defined.
	 */
	public boolean hasImage() {
		return isBlipIDValue((short) 260);
	}

	/**
	 * Returns null when no image is attached.
	 */
	public byte[] getImage() {
		ImageData i = getImageObj();
		return i != null ? i.getImageArray() : null;
	}

	@Override
	public void getOriginalSizePixels(EmuSize d) {
		// With no image a 1x1 size is reported, so callers never get a zero size.
		if (hasImage()) {

			ImageData imageObj = getImageObj();
			d.cx = imageObj.pixelWidth;
			d.cy = imageObj.pixelHeight;

		} else {

			d.cy = 1;
			d.cx = 1;

		}
	}

	@Override
	public void getOriginalSizeEMUs(EmuSize d) {
		if (hasImage()) {
			ImageData imageObj = getImageObj();
			d.cx = imageObj.emuWidth;
			d.cy = imageObj.emuHeight;
		} else {
			d.cy = 1;
			d.cx = 1;
		}
	}

	public final ImageTable getImageTable() {
		return m_dg.m_dgg.m_imageTable;
	}

	/**
	 * initializes this picture shape with an array of image data.
	 */
	public void initFromOldObj(byte[] data) {
		// Only resizes when the anchor has no area yet, so an existing placement keeps its size.
		addImage(new ImageData(data, true));

		if (!hasExtent())
			toOriginalSize();
	}

	/**
	 * initializes this picture shape from an input stream.
	 */
	public void initFromOldObj(InputStream stream) {
		// The delegate already resizes; the second check then finds an extent and does nothing.
		initFromOldObj(Drawing.readBytes(stream));

		if (!hasExtent())
			toOriginalSize();
	}

	public void initProperties() {
	}

	/**
	 * sets the amount to crop off the bottom of this picture. The value is a
	 * fraction of the overall height of the image.
	 */
	public final void setCropBottom(double cropBottom) {
		putDouble((short) 257, cropBottom);
	}

	/**
	 * sets the amount to crop off the left side of this picture. The value is a
	 * fraction of the overall width of the image.
	 */
	public final void setCropLeft(double cropLeft) {
		putDouble((short) 258, cropLeft);
	}

	/**
	 * sets the amount to crop off the right side of this picture. The value is a
	 * fraction of the overall width of the image.
	 */
	public final void setCropRight(double cropRight) {
		putDouble((short) 259, cropRight);
	}

	/**
	 * sets the amount to crop off the top of this picture. The value is a
	 * fraction of the overall height of the image.
	 */
	public final void setCropTop(double cropTop) {
		putDouble((short) 256, cropTop);
	}

	@Override
	public boolean isHitTestAsFilled() {
		return true;
	}

	/**
	 * sets the picture to the original size. This uses getOriginalSizePixels
	 * for pictures
	 */
	public void toOriginalSize() {

		// The anchor is taken for writing and must be released after the client has resized it.
		EmuSize size = new EmuSize();
		getOriginalSizePixels(size);

		ClientAnchor anchor = getClientAnchor();
		DrawingClient client = m_dg.getClient();
		client.setSizePixels(anchor, size.cx, size.cy);
		releaseClientAnchor();

	}

	@Override
	protected ShapeImpl.API createAPI() {
		return new API();
	}

	/**
	 * loads this shape from raw JPEG, DIB or PNG bytes.
	 */
	void loadImageBytes(byte[] imageBytes) throws CellUtilException {
		ImageData imageData = new ImageData(imageBytes, false);

		// Only JPEG, DIB and PNG data are accepted; any other format raises CellUtilException
		// before the shape is changed.
		if (imageData.format != ImageData.eFormatJPG && imageData.format != ImageData.eFormatDIB
				&& imageData.format != ImageData.eFormatPNG) {
			throw new CellUtilException();
		}

		loadImage(imageData);
	}

	/**
	 * loads this shape with the given image.
	 */
	void loadImage(ImageData image) {
		addImage(image);

		if (!hasExtent()) {
			toOriginalSize();
		}
	}

	@Override
	boolean supportsGrouping() {
		return true;
	}

	/**
	 * returns true if this picture shape has a non-zero length and width.
	 */
	private boolean hasExtent() {
		EmuSize size = new EmuSize();
		m_dg.getClient().getSizeEMUs(getClientAnchorReadOnly(), size);

		// Both sides must be positive; a zero-width or zero-height anchor counts as having no
		// extent.
		return size.cx > 0 && size.cy > 0;
	}

	private void addImage(ImageData image) {
		// The index is stored plus one because a blip id of 0 means "no image".
		this.putBlipID((short) 260, getImageTable().makeNewIndex(image) + 1);
	}

	@Override
	public int getDefault(short idx) {
		// Properties not listed fall back to the ShapeImpl defaults.
		switch (idx) {
		case 447:
			return DEFAULT_FLAGS;
		case 511:
			return DEFAULT_BEHAVIOR;
		case 831:
			return DEFAULT_BOTTOM;
		case 127:
			return DEFAULT_LOCK_ASPECT;
		default:
			return super.getDefault(idx);
		}
	}

	/**
	 * returns the default name this picture Shape uses.
	 */
	@Override
	protected String getDefaultName() {

		return DrawingResources.getResources(getGroup()).formatString(1073741878,
				Integer.toString(getShapeNbr()));
	}

	public class API extends ShapeImpl.API {

	}

	public ListControlModel getLbm() {
		return lbm;
	}

	public void setLbm(ListControlModel lbm) {
		this.lbm = lbm;
	}

	public boolean isEmf() {
		return emf;
	}

	public void setEmf(boolean emf) {
		this.emf = emf;
	}

	public byte[] getImageData() {
		return eFormatDIB;
	}

	public void setImageData(byte[] eFormatDIB) {
		this.eFormatDIB = eFormatDIB;
	}
}
