package com.mirafen.drawing;

import com.mirafen.paint.DeviceContext;
import com.mirafen.paint.Font;
import com.mirafen.paint.Icon;
import com.mirafen.paint.IntPolygon;
import com.mirafen.paint.Marker;
import com.mirafen.paint.Pen;
import com.mirafen.paint.Rect;
import com.mirafen.paint.SizedRect;
import com.mirafen.paint.TextLayoutInfo;
import com.mirafen.paint.Transform2D;
import com.mirafen.util.CharBuffer;

/**
 * Scales output of another DrawContext by a set amount. <p>
 *
 * The coordinates given to DrawContext methods are assumed to be in screen
 * pixels at 96 dpi. <p>
 *
 * Text is measured on a separate buffered context set to 96 dpi and scaled
 * by the ratio of the logical resolution to 96.
 */
public class ScaledDrawContext extends PenFillGraphics {

	private DeviceContext target;

	/**
	 * Used to determine text width / height.
	 */
	private DeviceContext measureDC;

	/**
	 * Scaling to apply to targets during rendering.
	 */
	private double scaleX = 1;

	/**
	 * Scaling to apply to targets during rendering.
	 */
	private double scaleY = 1;

	/**
	 * Offsets to apply to line drawing.
	 */
	private int lineOffsetX = 1;

	/**
	 * Offsets to apply to line drawing.
	 */
	private int lineOffsetY = 1;

	/**
	 * Offsets to apply to all drawing.
	 */
	private int originX = 0;

	/**
	 * Offsets to apply to all drawing.
	 */
	private int originY = 0;

	/**
	 * Array filled in for computation of width ratios of justified text in drawText.
	 */
	private int [] textWidths = null;

	private TextLayoutInfo layoutInfo;

	private int cachedLocale = -1;

	/**
	 * The list of flags retrieved from getTextLayout().getTextLayoutInfo().
	 */
	private int [] charFlags = null;

	/**
	 * The number of flagged chars in a string.
	 */
	private int specialCount = 0;

	/**
	 * constructor.
	 */
	public ScaledDrawContext () {
	}

	/**
	 * Sets the target context.
	 *
	 * @param dc DeviceContext
	 */
	public void setDC(DeviceContext dc) {
		target = dc;

		if (dc != null) {
			// Text is measured on a separate buffered context fixed at 96 dpi, matching the local
			// coordinate system. Its results are then scaled by scaleX/scaleY, so measurements do
			// not depend on the target's resolution.
			measureDC = dc.createBufferedImageDC();
			measureDC.setPixelRes(96.0, 96.0);

			// Called only for a non-null context, because it reads the adapter and group from dc.
			init(null, null, dc.getAdapter(), true, dc.getAdapter().getGroup());

			// The local resolution and scale are copied from the target, so the local twips
			// conversions in super start out matching it.
			super.setPixelRes(dc.getActualPixelsX(), dc.getActualPixelsY());
			super.setScale(dc.getScale());
			super.setImageMap(dc.getImageMap());
			// the scale to the 96 dpi measurements follows the resolution just taken over
			updateScale();
		}
	}

	/**
	 * Returns scaled translation of 1440ths of inch unit to device units.
	 *
	 * @param n int
	 * @return int
	 */
	public int twips2DeviceX(int n) {
		// The twips value is converted at 96 dpi on measureDC and then scaled. The result
		// therefore follows the logical resolution, not measureDC's own.
		return toDeviceWidth(measureDC.twips2DeviceX(n));
	}

	/**
	 * Returns scaled translation of 1440ths of inch unit to device units.
	 *
	 * @param n int
	 * @return int
	 */
	public int twips2DeviceY(int n) {
		return toDeviceHeight(measureDC.twips2DeviceY(n));
	}

	/**
	 * Returns scaled translation of device units to 1440ths of inch unit.
	 *
	 * @param n int
	 * @return int
	 */
	public int device2TwipsX(int n) {
		return round(measureDC.device2TwipsX(n) / scaleX);
	}

	/**
	 * Returns scaled translation of device units to 1440ths of inch unit.
	 *
	 * @param n int
	 * @return int
	 */
	public int device2TwipsY(int n) {
		return round(measureDC.device2TwipsY(n) / scaleY);
	}

	/**
	 * Generates a buffered image for inter-DeviceContext work and so forth.
	 *
	 * @return DeviceContext
	 */
	public DeviceContext createBufferedImageDC() {
		return target.createBufferedImageDC();
	}

	/**
	 * Delegates XOR mode to the target.
	 */
	public void setXORMode() {
		target.setXORMode();
	}

	/**
	 * default.
	 */
	public void setPaintMode() {
		target.setPaintMode();
	}

	/**
	 * setScale operation.
	 *
	 * @param n int
	 */
	public void setScale(int n) {
		super.setScale(n);
		target.setScale(n);
		measureDC.setScale(n);

		updateScale();
	}

	/**
	 * Sets the pixel resolution and updates the scale factors.
	 *
	 * @param newResX int
	 * @param newResY int
	 */
	public void setPixelRes(int newResX, int newResY) {
		super.setPixelRes(newResX, newResY);

		updateScale();
	}

	/**
	 * update scale.
	 */
	private void updateScale() {
		// The scale is the logical resolution relative to 96 dpi. For example, 192 gives 2.0 and
		// 72 gives 0.75.
		scaleX = getLogicalResolutionX() / 96.0;
		scaleY = getLogicalResolutionY() / 96.0;

		// lineOffsetX/Y cache the device size of one draw unit. The double overload is called here
		// because draw2DeviceX(int) returns this cached value when the argument is 1.
		lineOffsetX = (round(draw2DeviceX((double) 1)));
		lineOffsetY = (round(draw2DeviceY((double) 1)));
	}

	/**
	 * apply brush to target.
	 */
	private void applyFill() {
		target.setFill(m_curBrush);
	}

	/**
	 * apply pen to target.
	 */
	private void applyPen() {
		target.setPen(m_curPen);
	}

	/**
	 * translates local X length, width or point into target.
	 *
	 * @param localX int
	 * @return int
	 */
	private int toTargetX(int localX) {
		return round(toTargetXExact(localX));
	}

	/**
	 * translates local Y length, width or point into target.
	 *
	 * @param localY int
	 * @return int
	 */
	private int toTargetY(int localY) {
		return round(toTargetYExact(localY));
	}

	/**
	 * translates local X length, width or point into target, but does not round the result.
	 *
	 * @param localX int
	 * @return double
	 */
	private double toTargetXExact(double localX) {
		// The origin is added before converting, so translate() offsets are in local units and get
		// scaled with everything else.
		return target.twips2DeviceX(super.device2TwipsX(localX + originX));
	}

	/**
	 * translates local Y length, width or point into target, but does not round the result.
	 *
	 * @param localY int
	 * @return double
	 */
	private double toTargetYExact(double localY) {
		return target.twips2DeviceY(super.device2TwipsY(localY + originY));
	}

	/**
	 * takes special care not to end up with 0 width when originally non-zero
	 *
	 * @param localX int
	 * @param localWidth int
	 * @return int
	 */
	private int scaledWidth(int localX, int localWidth) {
		// The width is the difference of the two rounded edges rather than the rounded width.
		// Adjacent shapes then share edges. For example, at 1.5x, x=1 and w=1 give
		// round(3.0)-round(1.5)=3-2=1.
		int width = toTargetX(localX + localWidth) - toTargetX(localX);
		// A non-zero local size never collapses to nothing. Zero and negative sizes pass through
		// unchanged.
		return localWidth > 0 && width < 1 ? 1 : width;
	}

	/**
	 * takes special care not to end up with 0 width when originally non-zero
	 *
	 * @param localY int
	 * @param localHeight int
	 * @return int
	 */
	private int scaledHeight(int localY, int localHeight) {
		int height = toTargetY(localY + localHeight) - toTargetY(localY);
		return localHeight > 0 && height < 1 ? 1 : height;
	}

	/**
	 * returns the target width versus local (without rounding) for drawing substance.
	 *
	 * @param localX double
	 * @param localWidth double
	 * @return double
	 */
	private double spanXExact(double localX, double localWidth) {
		return toTargetXExact(localX + localWidth) - toTargetXExact(localX);
	}

	/**
	 * returns the target height versus local (without rounding) for drawing substance.
	 *
	 * @param localY double
	 * @param localHeight double
	 * @return double
	 */
	private double spanYExact(double localY, double localHeight) {
		return toTargetYExact(localY + localHeight) - toTargetYExact(localY);
	}

	/**
	 * fills a rect w/ brush color
	 *
	 * @param x int
	 * @param y int
	 * @param width int
	 * @param height int
	 */
	public void fillRect(int x, int y, int width, int height) {
		applyFill();
		target.fillRect(toTargetX(x), toTargetY(y), scaledWidth(x, width), scaledHeight(y, height));
	}

	/**
	 * default.
	 *
	 * @param x int
	 * @param y int
	 * @param x2 int
	 * @param y2 int
	 * @param arcWidth int
	 * @param arcHeight int
	 */
	public void fillRect(int x, int y, int x2, int y2, int arcWidth, int arcHeight) {
		applyFill();
		// Both corners are mapped as points. The arc sizes are passed to the target unscaled.
		target.fillRect(toTargetX(x), toTargetY(y), toTargetX(x2), toTargetY(y2), arcWidth, arcHeight);
	}

	/**
	 * default.
	 *
	 * @param x int
	 * @param y int
	 * @param width int
	 * @param height int
	 */
	public void frameRect(int x, int y, int width, int height) {
		applyPen();
		target.frameRect(toTargetX(x), toTargetY(y), scaledWidth(x, width), scaledHeight(y, height));
	}

	/**
	 * default.
	 *
	 * @param x int
	 * @param y int
	 * @param width int
	 * @param height int
	 */
	public void rectangle(int x, int y, int width, int height) {
		applyFill();
		applyPen();
		target.rectangle(toTargetX(x), toTargetY(y), scaledWidth(x, width), scaledHeight(y, height));
	}

	/**
	 * default.
	 *
	 * @param x int
	 * @param y int
	 */
	public void translate(int x, int y) {
		// Offsets accumulate in local units and are applied at conversion time. There is no way to
		// undo them other than translating by the negated amount.
		originX += x;
		originY += y;
	}

	/**
	 * default.
	 *
	 * @param x int
	 * @param y int
	 * @param width int
	 * @param height int
	 * @param startAngle int
	 * @param arcAngle int
	 */
	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		applyFill();
		target.fillArc(toTargetX(x), toTargetY(y), scaledWidth(x, width), scaledHeight(y, height), startAngle, arcAngle);
	}

	/**
	 * default.
	 *
	 * @param x int
	 * @param y int
	 * @param width int
	 * @param height int
	 * @param startAngle int
	 * @param arcAngle int
	 */
	public void frameArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		applyPen();
		target.frameArc(toTargetX(x), toTargetY(y), scaledWidth(x, width), scaledHeight(y, height), startAngle, arcAngle);
	}

	/**
	 * default.
	 *
	 * @param x int
	 * @param y int
	 * @param width int
	 * @param height int
	 * @param startAngle int
	 * @param arcAngle int
	 */
	public void arc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		applyFill();
		applyPen();
		target.arc(toTargetX(x), toTargetY(y), scaledWidth(x, width), scaledHeight(y, height), startAngle, arcAngle);
	}

	/**
	 * default.
	 *
	 * @param x int
	 * @param y int
	 * @param width int
	 * @param height int
	 */
	public void fillOval(int x, int y, int width, int height) {
		applyFill();
		target.fillOval(toTargetX(x), toTargetY(y), scaledWidth(x, width), scaledHeight(y, height));
	}

	/**
	 * default.
	 *
	 * @param x int
	 * @param y int
	 * @param width int
	 * @param height int
	 */
	public void frameOval(int x, int y, int width, int height) {
		applyPen();
		target.frameOval(toTargetX(x), toTargetY(y), scaledWidth(x, width), scaledHeight(y, height));
	}

	/**
	 * default.
	 *
	 * @param x int
	 * @param y int
	 * @param width int
	 * @param height int
	 */
	public void oval(int x, int y, int width, int height) {
		applyFill();
		applyPen();
		target.oval(toTargetX(x), toTargetY(y), scaledWidth(x, width), scaledHeight(y, height));
	}

	/**
	 * operation.
	 *
	 * @param x int
	 * @param y int
	 * @param width int
	 * @param height int
	 */
	public void setClipRect(int x, int y, int width, int height) {
		target.setClipRect(toTargetX(x), toTargetY(y), scaledWidth(x, width), scaledHeight(y, height));
	}

	/**
	 * Helps return modified clip back to locally-expected form.
	 *
	 * @param clipRect SizedRect
	 * @return SizedRect
	 */
	private SizedRect transformRect(SizedRect clipRect) {
		SizedRect ret = new SizedRect();

		// This is the inverse of toTargetX/Y. Target pixels go back through twips into local
		// units, and the accumulated origin is subtracted.
		ret.x = super.twips2DeviceX(target.device2TwipsX(clipRect.x)) - super.twips2DeviceX(originX);
		ret.y = super.twips2DeviceY(target.device2TwipsY(clipRect.y)) - super.twips2DeviceY(originY);

		// Width and height are lengths, so no origin is removed from them.
		ret.width = super.twips2DeviceX(target.device2TwipsX(clipRect.width));
		ret.height = super.twips2DeviceY(target.device2TwipsY(clipRect.height));

		return ret;
	}

	/**
	 * retrieves bounds of current clip.
	 *
	 * @return SizedRect
	 */
	public SizedRect getClipBounds() {
		return transformRect(target.getClipBounds());
	}

	/**
	 * saves current clip onto a stack.
	 */
	public void saveClipArea() {
		target.saveClipArea();
	}

	/**
	 * restores current clip from a stack.
	 */
	public void restoreClipArea() {
		target.restoreClipArea();
	}

	/**
	 * maps local Xs into target system for functions involving path work.
	 *
	 * @param pathXs int[]
	 * @return int[]
	 */
	private int[] toTargetXs(int[] pathXs) {
		// A new array is returned, so the caller's points are never modified.
		int[] ret = new int[pathXs.length];

		for (int i = 0; i < pathXs.length; ++i) {
			ret[i] = toTargetX(pathXs[i]);
		}

		return ret;
	}

	/**
	 * maps local Ys into target system for functions involving path work.
	 *
	 * @param pathYs int[]
	 * @return int[]
	 */
	private int[] toTargetYs(int[] pathYs) {
		int[] ret = new int[pathYs.length];

		for (int i = 0; i < pathYs.length; ++i) {
			ret[i] = toTargetY(pathYs[i]);
		}

		return ret;
	}

	/**
	 * We're expecting xpoints and ypoints to have same length apparently.
	 *
	 * @param xpoints int[]
	 * @param ypoints int[]
	 * @param npoints int
	 * @param rule int
	 */
	public void fillPolygon(int[] xpoints, int[] ypoints, int npoints, int rule) {
		applyFill();
		target.fillPolygon(toTargetXs(xpoints), toTargetYs(ypoints), npoints, rule);
	}

	/**
	 * We're expecting xpoints and ypoints to have same length apparently.
	 *
	 * @param xpoints int[]
	 * @param ypoints int[]
	 * @param npoints int
	 */
	public void polyLine(int[] xpoints, int[] ypoints, int npoints) {
		applyPen();
		target.polyLine(toTargetXs(xpoints), toTargetYs(ypoints), npoints);
	}

	/**
	 * We're expecting xpoints and ypoints to have same length apparently.
	 *
	 * @param xpoints int[]
	 * @param ypoints int[]
	 * @param npoints int
	 */
	public void polygon(int[] xpoints, int[] ypoints, int npoints) {
		applyFill();
		applyPen();
		target.polygon(toTargetXs(xpoints), toTargetYs(ypoints), npoints);
	}

	/**
	 * translates to output polygon from local.
	 *
	 * @param poly IntPolygon
	 * @return IntPolygon
	 */
	private IntPolygon toTargetPolygon(IntPolygon poly) {
		IntPolygon ret = new IntPolygon();

		// Only npoints is copied; the coordinate arrays are rebuilt as scaled copies.
		ret.npoints = poly.npoints;
		ret.xpoints = toTargetXs(poly.xpoints);
		ret.ypoints = toTargetYs(poly.ypoints);

		return ret;
	}

	/**
	 * fills polygon with brush color.
	 *
	 * @param poly IntPolygon
	 */
	public void fillPolygon(IntPolygon poly) {
		applyFill();
		target.fillPolygon(toTargetPolygon(poly));
	}

	/**
	 * frames polygon with pen color.
	 *
	 * @param poly IntPolygon
	 */
	public void framePolygon(IntPolygon poly) {
		applyPen();
		target.framePolygon(toTargetPolygon(poly));
	}

	/**
	 * fills/frames polygon with brush/pen color.
	 *
	 * @param poly IntPolygon
	 */
	public void polygon(IntPolygon poly) {
		applyFill();
		applyPen();
		target.polygon(toTargetPolygon(poly));
	}

	/**
	 * draws line w/ pen color.
	 *
	 * @param x1 int
	 * @param y1 int
	 * @param x2 int
	 * @param y2 int
	 */
	public void line(int x1, int y1, int x2, int y2) {
		applyPen();
		target.line(toTargetX(x1), toTargetY(y1), toTargetX(x2), toTargetY(y2));
	}

	/**
	 * copyArea operation.
	 *
	 * @param x int
	 * @param y int
	 * @param width int
	 * @param height int
	 * @param dx int
	 * @param dy int
	 */
	public void copyArea(int x, int y, int width, int height, int dx, int dy) {
		target.copyArea(toTargetX(x), toTargetY(y), scaledWidth(x, width), scaledHeight(y, height), toTargetX(dx), toTargetY(dy));
	}

	/**
	 * @return Object
	 */
	public Object getGraphics() {
		return null;
	}

	/**
	 * Ensures textWidths holds at least expected entries.
	 *
	 * @param expected int
	 * @return int[]
	 */
	private int[] ensureWidthBuffer(int expected) {
		// The buffer is reused across calls and only grows. It may be longer than the text, so
		// only the first end entries are meaningful.
		if (textWidths == null || textWidths.length < expected) {
			textWidths = new int[expected];
		}

		return textWidths;
	}

	/**
	 * @return TextLayoutInfo
	 */
	TextLayoutInfo getTextLayout() {
		// The layout info depends on the UI locale and is fetched again whenever the group's
		// locale changes.
		if (layoutInfo == null || cachedLocale != getGroup().getUILocale()) {
			cachedLocale = getGroup().getUILocale();
			layoutInfo = TextLayoutInfo.getTextLayoutInfo(cachedLocale);
		}

		return layoutInfo;
	}

	/**
	 * Analyzes a block of text for its per-char layout flags.
	 *
	 * @param ac char[]
	 * @param offset int
	 * @param length int
	 * @return boolean
	 */
	private boolean analyzeText(char[] ac, int offset, int length) {
		// Zero or one character cannot be justified. charFlags and specialCount are left as they
		// were.
		if (length <= 1) {
			return false;
		}

		CharBuffer charBuffer = new CharBuffer(ac, offset, length);
		charFlags = getTextLayout().getTextLayoutInfo(null, charBuffer);

		specialCount = 0;

		for (int i = 0; i < charFlags.length; ++i) {
			// If any character carries this flag, the whole string is rejected for per-character
			// drawing and the flag state is cleared.
			if ((charFlags[i] & 0x10000000) != 0) {
				charFlags = null;
				specialCount = 0;
				return false;
			}

			// Characters with either flag are counted in specialCount. They are excluded from the
			// gap count used to spread extra width.
			if ((charFlags[i] & 0x200000) != 0) {
				++specialCount;
			} else if ((charFlags[i] & 0x400000) != 0) {
				++specialCount;
			}
		}

		// When nothing is flagged, charFlags is dropped. isWordSeparator and isExtendable then
		// return false for every index.
		if (specialCount == 0) {
			charFlags = null;
		}

		return true;
	}

	/**
	 * Returns whether the character at position index is a word separator.
	 *
	 * @param index int
	 * @return boolean
	 */
	private boolean isWordSeparator(int index) {
		// Both checks treat a null charFlags as "no flag", so callers need not test whether
		// analyzeText kept the array.
		return charFlags != null && (charFlags[index] & 0x200000) != 0;
	}

	/**
	 * Returns whether the character at position index is one that may be iteratively extended.
	 *
	 * @param index int
	 * @return boolean
	 */
	private boolean isExtendable(int index) {
		return charFlags != null && (charFlags[index] & 0x400000) != 0;
	}

	/**
	 * default.
	 *
	 * @param data char[]
	 * @param begin int
	 * @param end int
	 * @param x int
	 * @param y int
	 */
	public void drawText(char[] data, int begin, int end, int x, int y) {
		int tx = toTargetX(x), ty = toTargetY(y);

		// With end of one or less there is nothing to spread between characters, so the text goes
		// straight to the target.
		if (end <= 1) // no point in investigating odd-ball cases
		{
			target.drawText(data, begin, end, tx, ty);
		} else {
			// The width the text should occupy is the 96 dpi measurement scaled to the target. The
			// target's own measurement may differ because fonts do not scale linearly.
			int targetWidth = device2DrawX(getTextWidth(data, begin, end)); // for device2DrawX() and drawText(), things are at least integer
			int subjectWidth = target.getTextWidth(data, begin, end);

			if (targetWidth == subjectWidth) {
				target.drawText(data, begin, end, tx, ty);
			} else {
				int delta = targetWidth - subjectWidth;

				// Justification needs analyzeText to succeed and at least one gap, end -
				// specialCount - 1 > 0, between unflagged characters. That value is also the
				// divisor used below.
				if (!analyzeText(data, begin, end) || (end - specialCount - 1) <= 0) // justification not supported in these cases
				{
					target.drawText(data, begin, end, tx, ty);
				} else // establish ratios and draw char-by-char, if possible
				{
					{ // calculate widths of text (though in achieving this, we also may apply any delta)
						{
							int[] widthsHelper = ensureWidthBuffer(end);

							int aggregate = 0;

							for (int i = 0; i < end; ++i) {
								// Word separators get zero width, so no extra space is ever placed
								// on them. Per-character target widths replace the whole-string
								// measurement.
								widthsHelper[i] = isWordSeparator(i) ? 0 : target.getTextWidth(data[begin + i]);

								aggregate += widthsHelper[i];
							}

							delta = targetWidth - aggregate;

							// Integer division spreads the bulk of the difference evenly. For
							// example, with targetWidth 110, aggregate 100, end 5 and specialCount
							// 0, the divisor is 4 and evenDelta is 2. Every unflagged char then
							// gets +2, including the last, so the aggregate becomes 110 and delta
							// becomes 0.
							int evenDelta = delta / (end - specialCount - 1);

							if (evenDelta != 0) {
								aggregate = 0;

								for (int i = 0; i < end; ++i) {
									// Adding evenDelta to every non-separator, the last included,
									// can overshoot. The recomputed delta may therefore change
									// sign, and the passes below correct it in either direction.
									widthsHelper[i] += isWordSeparator(i) ? 0 : evenDelta;

									aggregate += widthsHelper[i];
								}

								delta = targetWidth - aggregate;
							}
						}

						if (delta != 0) {
							// The leftover pixels are spread about evenly: one pixel every stepper
							// characters. For example, 4 gaps and a delta of 2 give a stepper of
							// 2, touching indices 0 and 2.
							int stepper = Math.max(1, (end - specialCount - 1) / Math.abs(delta));

							for (int i = 0; i < end; i += stepper) {
								if (!isWordSeparator(i)) {
									if (delta < 0) {
										--textWidths[i];
										++delta;
									} else {
										++textWidths[i];
										--delta;
									}

									if (delta == 0) {
										break;
									}
								}
							}

							// Whatever the forward pass could not place is taken from the end
							// backwards, one pixel per non-separator, until delta reaches zero.
							if (delta != 0) {
								for (int i = end - 1; i >= 0; --i) {
									if (!isWordSeparator(i)) {
										if (delta < 0) {
											--textWidths[i];
											++delta;
										} else {
											++textWidths[i];
											--delta;
										}

										if (delta == 0) {
											break;
										}
									}
								}
							}
						}
					}

					// textWidths is the same array ensureWidthBuffer returned, and now holds the
					// adjusted advances.
					int[] widthsHelper = textWidths;

					for (int i = 0; i < end;) {
						// A character followed by flagged characters is drawn together with them,
						// so combining characters stay attached to their base character. The
						// advance only adds the widths of the first two characters.
						if (specialCount > 0 && i < end - 2 && isExtendable(i + 2)) // draw a char together with the flagged chars following it
						{
							target.drawText(data, begin, 3, tx, ty);

							begin += 3;
							i += 3;
							tx += widthsHelper[i - 3] + widthsHelper[i - 2];
						} else if (specialCount > 0 && i < end - 1 && isExtendable(i + 1)) {
							target.drawText(data, begin, 2, tx, ty);

							begin += 2;
							i += 2;
							tx += widthsHelper[i - 2];
						} else {
							// Each plain character is drawn separately at its own adjusted
							// position, which is what realises the justification.
							target.drawText(data, begin, 1, tx, ty);

							++begin;
							tx += widthsHelper[i];

							++i;
						}
					}
				}
			}
		}
	}

	/**
	 * default.
	 *
	 * @param data char[]
	 * @param begin int
	 * @param end int
	 * @param x int
	 * @param y int
	 * @param rotation double
	 */
	public void drawText(char[] data, int begin, int end, int x, int y, double rotation) {
		int tx = toTargetX(x), ty = toTargetY(y);

		// Only exact vertical text, rotation of plus or minus pi/2, is justified. Every other
		// angle, and text of one character, is drawn in a single call.
		if (end > 1 && (Math.PI / 2) == Math.abs(rotation)) {
			// Positive rotation maps to orientation 3 and negative to orientation 2. The same
			// value is given to both width measurements so they can be compared.
			byte orientation = (byte) (rotation >= 0 ? 3 : 2);
			int targetWidth = device2DrawX(getTextWidthWithRotation(data, begin, end, orientation));
			int subjectWidth = target.getTextWidthWithRotation(data, begin, end, orientation);

			if (targetWidth == subjectWidth) {
				target.drawText(data, begin, end, tx, ty, rotation);
			} else {
				int delta = targetWidth - subjectWidth;

				if (!analyzeText(data, begin, end) || (end - specialCount - 1) <= 0) // justification not supported in these cases
				{
					target.drawText(data, begin, end, tx, ty, rotation);
				} else // establish ratios and draw char-by-char, if possible
				{
					{ // calculate widths of text (though in achieving this, we also may apply any delta)
						{
							int[] widthsHelper = ensureWidthBuffer(end);

							int aggregate = 0;

							for (int i = 0; i < end; ++i) {
								widthsHelper[i] = isWordSeparator(i) ? 0 : target.getTextWidth(data[begin + i]);

								aggregate += widthsHelper[i];
							}

							delta = targetWidth - aggregate;

							int evenDelta = delta / (end - specialCount - 1);

							if (evenDelta != 0) {
								aggregate = 0;

								// Unlike the unrotated case, the last character is left out of the
								// even share. It is still counted when the new delta is computed.
								for (int i = 0; i < end - 1; ++i) {
									widthsHelper[i] += isWordSeparator(i) ? 0 : evenDelta;

									aggregate += widthsHelper[i];
								}

								delta = targetWidth - (aggregate + widthsHelper[end - 1]);
							}
						}

						if (delta != 0) {
							int stepper = Math.max(1, (end - specialCount - 1) / Math.abs(delta));

							for (int i = 0; i < end; i += stepper) {
								if (!isWordSeparator(i)) {
									if (delta < 0) {
										--textWidths[i];
										++delta;
									} else {
										++textWidths[i];
										--delta;
									}

									if (delta == 0) {
										break;
									}
								}
							}

							if (delta != 0) {
								for (int i = end - 1; i >= 0; --i) {
									if (!isWordSeparator(i)) {
										if (delta < 0) {
											--textWidths[i];
											++delta;
										} else {
											++textWidths[i];
											--delta;
										}

										if (delta == 0) {
											break;
										}
									}
								}
							}
						}
					}

					int[] widthsHelper = textWidths;

					// The text advances along y. Orientation 2 advances upward, so magnitude flips
					// the sign of each step.
					for (int i = 0, magnitude = orientation != 2 ? 1 : -1; i < end;) {
						if (specialCount > 0 && i < end - 2 && isExtendable(i + 2)) // draw a char together with the flagged chars following it
						{
							target.drawText(data, begin, 3, tx, ty, rotation);

							begin += 3;
							i += 3;
							// Vertical text moves ty instead of tx; tx stays fixed for every
							// piece.
							ty += magnitude * (widthsHelper[i - 3] + widthsHelper[i - 2]);
						} else if (specialCount > 0 && i < end - 1 && isExtendable(i + 1)) {
							target.drawText(data, begin, 2, tx, ty, rotation);

							begin += 2;
							i += 2;
							ty += magnitude * widthsHelper[i - 2];
						} else {
							target.drawText(data, begin, 1, tx, ty, rotation);

							++begin;
							ty += magnitude * widthsHelper[i];

							++i;
						}
					}
				}
			}
		} else {
			target.drawText(data, begin, end, tx, ty, rotation);
		}
	}

	/**
	 * Determines the average char width in the current font.
	 *
	 * @return int
	 */
	public int getAverageCharWidth() {
		// This is only checked when assertions are enabled. The measurement itself reads
		// measureDC.
		assert target != null;
		return toDeviceWidth(measureDC.getAverageCharWidth());
	}

	/**
	 * Determines the width of a string in the current font.
	 *
	 * @param str java.lang.String
	 * @return int
	 */
	public int getTextWidth(String str) {
		return toDeviceWidth(measureDC.getTextWidth(str));
	}

	/**
	 * Determines the width of a string in the current font.
	 *
	 * @param szChar char[]
	 * @param iOffset int
	 * @param cbText int
	 * @return int
	 */
	public int getTextWidth(char[] szChar, int iOffset, int cbText) {
		return toDeviceWidth(measureDC.getTextWidth(szChar, iOffset, cbText));
	}

	/**
	 * getTextWidth operation.
	 *
	 * @param ch char
	 * @return int
	 */
	public int getTextWidth(char ch) {
		return toDeviceWidth(measureDC.getTextWidth(ch));
	}

	/**
	 * Returns text height of current font.
	 *
	 * @return int
	 */
	public int getTextHeight() {
		return toDeviceHeight(measureDC.getTextHeight());
	}

	/**
	 * Returns ascent of current font in device units.
	 *
	 * @return int
	 */
	public int getTextAscent() {
		return toDeviceHeight(measureDC.getTextAscent());
	}

	/**
	 * getLeading operation.
	 *
	 * @return int
	 */
	public int getLeading() {
		return toDeviceHeight(measureDC.getLeading());
	}

	/**
	 * Returns descent of current font in device units. <p>
	 *
	 * The descent is the bottom of the lowest character
	 * as a positive number.
	 *
	 * @return int
	 */
	public int getTextDescent() {
		return toDeviceHeight(measureDC.getTextDescent());
	}

	/**
	 * Sets standard font and corresponding flag by font rules.
	 *
	 * @param font Font
	 */
	public void setFont(Font font) {
		super.setFont(font);

		// The font is set on all three contexts, so drawing on the target and measuring on
		// measureDC use the same font.
		target.setFont(font);
		measureDC.setFont(font);
	}

	/**
	 * Passes the font with its scale and resolution on to the target and the measuring context,
	 * as setFont(Font) does.
	 *
	 * @param font Font
	 * @param flags int
	 * @param maxLevel int
	 */
	public void setFnt(Font font, int flags, int maxLevel) {
		target.setFont(font, flags, maxLevel);
		measureDC.setFont(font, flags, maxLevel);
	}

	/**
	 * converts width from view amount to sheet amount.
	 *
	 * @param in int
	 * @return int
	 */
	private int toDeviceWidth(int in) {
		// These convert a 96 dpi measurement into logical units. At scaleX 1.25, a width of 10
		// becomes round(12.5).
		return round(scaleX * in);
	}

	/**
	 * converts height from view amount to sheet amount.
	 *
	 * @param in int
	 * @return int
	 */
	private int toDeviceHeight(int in) {
		return round(scaleY * in);
	}

	/**
	 * getTextWidthWithRotation operation.
	 *
	 * @param nBuffer char[]
	 * @param nOffset int
	 * @param nSize int
	 * @param orientation int
	 * @return int
	 */
	public int getTextWidthWithRotation(char[] nBuffer, int nOffset, int nSize, int orientation) {
		return toDeviceWidth(measureDC.getTextWidthWithRotation(nBuffer, nOffset, nSize, orientation));
	}

	/**
	 * dispose operation.
	 */
	public void dispose() {
		super.dispose();

		// The target is released but not disposed, because the caller owns it. measureDC was
		// created here, so it is disposed here.
		target = null;

		if (measureDC != null) {
			measureDC.dispose();
			measureDC = null;
		}
	}

	/**
	 * isPrinting operation.
	 *
	 * @return boolean
	 */
	public boolean isPrinting() {
		return target.isPrinting();
	}

	/**
	 * canRotateText operation.
	 *
	 * @return boolean
	 */
	public boolean canRotateText() {
		return target.canRotateText();
	}

	/**
	 * gets drawing system's transform.
	 *
	 * @return Transform2D
	 */
	public Transform2D getTransform() {
		return target.getTransform();
	}

	/**
	 * set drawing system's xform.
	 *
	 * @param transform Transform2D
	 * @return Transform2D
	 */
	public Transform2D setTransform(Transform2D transform) {
		return target.setTransform(transform);
	}

	/**
	 * get opacity.
	 *
	 * @return float
	 */
	public float getOpacity() {
		return target.getOpacity();
	}

	/**
	 * set opacity.
	 *
	 * @param value float
	 * @return float
	 */
	public float setOpacity(float value) {
		return target.setOpacity(value);
	}

	/**
	 * gets antialiasing.
	 *
	 * @return short
	 */
	public short getAntialiasing() {
		return target.getAntialiasing();
	}

	/**
	 * set antialiasing.
	 *
	 * @param newAntial short
	 * @return short
	 */
	public short setAntialiasing(short newAntial) {
		return target.setAntialiasing(newAntial);
	}

	/**
	 * fills a pie slice with brush color.
	 *
	 * @param x double
	 * @param y double
	 * @param width double
	 * @param height double
	 * @param startAngle double
	 * @param arcAngle double
	 */
	public void fillPieSlice(double x, double y, double width, double height, double startAngle, double arcAngle) {
		applyFill();
		target.fillPieSlice(toTargetXExact(x), toTargetYExact(y), spanXExact(x, width), spanYExact(y, height), startAngle, arcAngle);
	}

	/**
	 * default.
	 *
	 * @param x double
	 * @param y double
	 * @param width double
	 * @param height double
	 * @param startAngle double
	 * @param arcAngle double
	 */
	public void framePieSlice(double x, double y, double width, double height, double startAngle, double arcAngle) {
		applyPen();
		target.framePieSlice(toTargetXExact(x), toTargetYExact(y), spanXExact(x, width), spanYExact(y, height), startAngle, arcAngle);
	}

	/**
	 * default.
	 *
	 * @param x double
	 * @param y double
	 * @param width double
	 * @param height double
	 * @param startAngle double
	 * @param arcAngle double
	 */
	public void pieSlice(double x, double y, double width, double height, double startAngle, double arcAngle) {
		applyFill();
		applyPen();
		target.pieSlice(toTargetXExact(x), toTargetYExact(y), spanXExact(x, width), spanYExact(y, height), startAngle, arcAngle);
	}

	/**
	 * Does nothing in this context.
	 *
	 * @param image ImageSource
	 * @param rect Rect
	 */
	public void drawImage(ImageSource image, Rect rect) {
	}

	/**
	 * drawShape operation.
	 *
	 * @param shape ShapeDefaults
	 * @param rect Rect
	 */
	public void drawShape(ShapeDefaults shape, Rect rect) {
	}

	/**
	 * fillShape operation.
	 *
	 * @param shape ShapeDefaults
	 * @param rect Rect
	 */
	public void fillShape(ShapeDefaults shape, Rect rect) {
	}

	/**
	 * Does nothing in this context.
	 *
	 * @param image Marker
	 * @param rect Rect
	 */
	public void drawImage(Marker image, Rect rect) {
	}

	/**
	 * @param icon Icon
	 * @param x int
	 * @param y int
	 */
	public void drawIcon(Icon icon, int x, int y) {
		assert false;
	}

	/**
	 * Get the active line x offset, useful so things line up along the top of pen thickness, etc.
	 *
	 * @param fromPen Pen
	 * @return int
	 */
	public int getLineOffsetX(Pen fromPen) {
		// Pen weight is converted to target pixels.
		int weight = twips2DrawX(fromPen.getWeight());

		// An even, non-zero weight is centred exactly on the pixel grid and needs no shift. Odd
		// and zero weights use the cached one-unit offset.
		return (weight > 0 && (weight % 2) == 0 ? 0 : lineOffsetX);
	}

	/**
	 * Get the active line y offset, useful so things line up along the top of pen thickness, etc.
	 *
	 * @param fromPen Pen
	 * @return int
	 */
	public int getLineOffsetY(Pen fromPen) {
		int weight = twips2DrawY(fromPen.getWeight());

		return (weight > 0 && (weight % 2) == 0 ? 0 : lineOffsetY);
	}

	/**
	 * Gets a baseline appropriate percent of th text height in terms of the device system.
	 *
	 * @param percent int
	 * @param useStandard boolean
	 * @return int
	 */
	public int getPercentOfTextHeight(int percent, boolean useStandard) {
		// The percentage is taken on the unscaled 96 dpi height, and only the final result is
		// scaled. This keeps the rounding to a single step.
		return toDeviceHeight(scale(measureDC.getTextHeight(), percent, useStandard));
	}

	/**
	 * Gets a baseline appropriate percent of the text ascent in terms of the device system.
	 *
	 * @param percent int
	 * @param useStandard boolean
	 * @return int
	 */
	public int getPercentOfTextAscent(int percent, boolean useStandard) {
		return toDeviceHeight(scale(measureDC.getTextAscent(), percent, useStandard));
	}

	/**
	 * Gets an offset in the X system for centering.
	 *
	 * @param offset int
	 * @return int
	 */
	private int offsetCenterX(int offset) {
		// The offset is mapped to target pixels and then back into local units with the origin
		// removed. The result is snapped to the same grid as the drawn shapes.
		return draw2DeviceX(toTargetX(offset)) - originX;
	}

	/**
	 * Gets an offset in the Y system for centering.
	 *
	 * @param offset int
	 * @return int
	 */
	private int offsetCenterY(int offset) {
		return draw2DeviceY(toTargetY(offset)) - originY;
	}

	/**
	 * Gets a X appropriate X position in terms of the device system.
	 *
	 * @param x int
	 * @param offset int
	 * @param useStandard boolean
	 * @param mutate int
	 * @return int
	 */
	public int getCenterX(int x, int offset, boolean useStandard, int mutate) {
		// The span comes from scaledWidth, so a non-zero offset is at least one target pixel.
		int span = scaledWidth(x, offset);

		// When useStandard is set, half the span is rounded; otherwise it is truncated. A span of
		// 5 gives 3 or 2 respectively. mutate of -1 steps back from the centre instead.
		return offsetCenterX(x) + mutate * draw2DeviceX(useStandard ? round(span / 2.0) : span / 2);
	}

	/**
	 * Gets a Y appropriate Y position in terms of the device system.
	 *
	 * @param y int
	 * @param offset int
	 * @param useStandard boolean
	 * @param mutate int
	 * @return int
	 */
	public int getCenterY(int y, int offset, boolean useStandard, int mutate) {
		int span = scaledHeight(y, offset);

		return offsetCenterY(y) + mutate * draw2DeviceY(useStandard ? round(span / 2.0) : span / 2);
	}

	/**
	 * Gets a X appropriate X position in terms of the device system.
	 *
	 * @param x int
	 * @param offset int
	 * @param useStandard boolean
	 * @return int
	 */
	public int getCenterX(int x, int offset, boolean useStandard) {
		return getCenterX(x, offset, useStandard, 1);
	}

	/**
	 * Gets a Y appropriate Y position in terms of the device system.
	 *
	 * @param y int
	 * @param offset int
	 * @param useStandard boolean
	 * @return int
	 */
	public int getCenterY(int y, int offset, boolean useStandard) {
		return getCenterY(y, offset, useStandard, 1);
	}

	/**
	 * Gets an appropriately positioned left position in terms of the current system.
	 *
	 * @param x int
	 * @param offset int
	 * @param useStandard boolean
	 * @return int
	 */
	public int getLeftFromCenter(int x, int offset, boolean useStandard) {
		// This is the same computation as getCenterX with the half span subtracted instead of
		// added.
		return getCenterX(x, offset, useStandard, -1);
	}

	/**
	 * Gets an appropriately positioned top position in terms of the current system.
	 *
	 * @param y int
	 * @param offset int
	 * @param useStandard boolean
	 * @return int
	 */
	public int getTopFromCenter(int y, int offset, boolean useStandard) {
		return getCenterY(y, offset, useStandard, -1);
	}

	/**
	 * translates a twips quantity to the draw system X axis.
	 *
	 * @param twips double
	 * @return double
	 */
	public double twips2DrawX(double twips) {
		// The draw system is the target's device space, so twips go straight to the target.
		return target.twips2DeviceX(twips);
	}

	/**
	 * translates a twips quantity to the draw system X axis.
	 *
	 * @param twips int
	 * @return int
	 */
	public int twips2DrawX(int twips) {
		return target.twips2DeviceX(twips);
	}

	/**
	 * translates a twips quantity to the draw system Y axis.
	 *
	 * @param twips double
	 * @return double
	 */
	public double twips2DrawY(double twips) {
		return target.twips2DeviceY(twips);
	}

	/**
	 * translates a twips quantity to the draw system Y axis.
	 *
	 * @param twips int
	 * @return int
	 */
	public int twips2DrawY(int twips) {
		return target.twips2DeviceY(twips);
	}

	/**
	 * translates a device quantity to the draw system X axis.
	 *
	 * @param device double
	 * @return double
	 */
	public double device2DrawX(double device) {
		// Local device units pass through twips at the local resolution, then into target pixels.
		// The origin is not applied, so this is suited to lengths.
		return target.twips2DeviceX(super.device2TwipsX(device));
	}

	/**
	 * translates a device quantity to the draw system X axis.
	 *
	 * @param device int
	 * @return int
	 */
	public int device2DrawX(int device) {
		return round(device2DrawX((double) device));
	}

	/**
	 * translates a device quantity to the draw system Y axis.
	 *
	 * @param device double
	 * @return double
	 */
	public double device2DrawY(double device) {
		return target.twips2DeviceY(super.device2TwipsY(device));
	}

	/**
	 * translates a device quantity to the draw system Y axis.
	 *
	 * @param device int
	 * @return int
	 */
	public int device2DrawY(int device) {
		return round(device2DrawY((double) device));
	}

	/**
	 * translates a draw quantity to the twips X axis.
	 *
	 * @param draw double
	 * @return double
	 */
	public double draw2TwipsX(double draw) {
		return target.device2TwipsX(draw);
	}

	/**
	 * translates a draw quantity to the twips X axis.
	 *
	 * @param draw int
	 * @return int
	 */
	public int draw2TwipsX(int draw) {
		return target.device2TwipsX(draw);
	}

	/**
	 * translates a draw quantity to the twips Y axis.
	 *
	 * @param draw double
	 * @return double
	 */
	public double draw2TwipsY(double draw) {
		return target.device2TwipsY(draw);
	}

	/**
	 * translates a draw quantity to the twips Y axis.
	 *
	 * @param draw int
	 * @return int
	 */
	public int draw2TwipsY(int draw) {
		return target.device2TwipsY(draw);
	}

	/**
	 * translates a draw quantity to the device X axis.
	 *
	 * @param draw double
	 * @return double
	 */
	public double draw2DeviceX(double draw) {
		return super.twips2DeviceX(target.device2TwipsX(draw));
	}

	/**
	 * translates a draw quantity to the device X axis.
	 *
	 * @param draw int
	 * @return int
	 */
	public int draw2DeviceX(int draw) {
		// A value of 1 returns the cached line offset rather than recomputing it. Other values are
		// converted and rounded.
		return draw != 1 ? round(draw2DeviceX((double) draw)) : lineOffsetX;
	}

	/**
	 * translates a draw quantity to the device Y axis.
	 *
	 * @param draw double
	 * @return double
	 */
	public double draw2DeviceY(double draw) {
		return super.twips2DeviceY(target.device2TwipsY(draw));
	}

	/**
	 * translates a draw quantity to the device Y axis.
	 *
	 * @param draw int
	 * @return int
	 */
	public int draw2DeviceY(int draw) {
		return draw != 1 ? round(draw2DeviceY((double) draw)) : lineOffsetY;
	}

	/**
	 * For clipping an area of arbitrary shape.
	 *
	 * @param ax int[]
	 * @param ay int[]
	 * @param number int
	 */
	public void clip(int[] ax, int[] ay, int number) {
		target.clip(ax, ay, number);
	}
}
