/*
 * Paints a caption string over the cells of a sheet area in one view pane, shrinking the font
 * until the text fits. paintCaption drives the work: it sets up the text format, then calls
 * layoutCaption to get the area's pixel box and a fitted font, and draws only when that box meets
 * the region being repainted. The bounds, textRect, textFormat and font fields are scratch state
 * shared across these calls, so layoutCaption must run before the draw that reads them.
 */
package pivot;

import com.mirafen.paint.BorderColor;
import com.mirafen.paint.DeviceContext;
import com.mirafen.paint.Font;
import com.mirafen.paint.Rect;
import com.mirafen.paint.TextFormat;
import com.mirafen.ss.PanePainter;
import com.mirafen.ss.SSView;
import com.mirafen.ss.TArea;
import com.mirafen.util.CharBuffer;

public class FieldCaptionPainter {

	private ViewHolder owner;
	private int pane;
	/**
	 * Pixel box of the caption area, rewritten on every layout.
	 */
	private Rect bounds = new Rect();
	/**
	 * Filled by the measuring drawText call in fitText and compared against bounds.
	 */
	private Rect textRect = new Rect();
	private TextFormat textFormat = new TextFormat();
	/**
	 * Cached between paints and rebuilt only when the wanted height changes.
	 */
	private Font font;
	private int fontHeight;

	FieldCaptionPainter(ViewHolder owner, int pane) {
		this.owner = owner;
		this.pane = pane;
		}

	private SSView getView() {
		return owner.getView();
		}

	private PanePainter getPainter() {
		return getView()
			.getPainter(pane);
		}

	/**
	 * Row2 and col2 are inclusive, so one is added to each to pass the far edge; all sub-cell
	 * offsets are zero.
	 */
	private void areaToRect(TArea area, Rect rect) {
		getPainter()
			.rangeToPos(
				area.getRow1(),
				(short)0,
				area.getCol1(),
				(short)0,
				area.getRow2() + 1,
				(short)0,
				area.getCol2() + 1,
				(short)0,
				rect);
		}

	/**
	 * Starts from the full box height and drops 5 device units on each retry until the measured
	 * text fits bounds both ways, so a 30-unit box tries 30, then 25, then 20 and so on.
	 */
	private void fitText(DeviceContext g, CharBuffer cb) {
		boolean first = true;
		int height = bounds.getHeight();

		fontHeight = g.device2TwipsY(height);
		if (font == null || font.getHeight() != fontHeight)
			font
				= Font.getLocalSansSerif(
						g.getAdapter(),
						fontHeight,
						true,
						false);
		while (true) {
			if (first)
				first = false;
			else {
				height -= 5;
				fontHeight = g.device2TwipsY(height);
				font
					= Font.getLocalSansSerif(
						g.getAdapter(),
						fontHeight,
						true,
						false);
				}
			textFormat
				.setFont(font);
			g
				.drawText(
					cb,
					textRect,
					textFormat,
					32768L);
			if (textRect.getHeight() <= bounds.getHeight() &&
				textRect.getWidth() <= bounds.getWidth())
				break;
			}
		}

	/**
	 * Passes top and left, then bottom and right, back into set in swapped order, so a vertical
	 * caption is fitted with width and height exchanged.
	 */
	private static void transposeRect(Rect rect) {
		rect
			.set(
				rect.top,
				rect.left,
				rect.bottom,
				rect.right);
		}

	private boolean layoutCaption(
		DeviceContext g,
		TArea area,
		CharBuffer captionText) {
		bounds
			.set(0, 0, 0, 0);
		areaToRect(area, bounds);
		// Tall areas count as vertical: a 40-wide box is vertical from height 51 up, since 5 * 40
		// / 4 is 50.
		boolean vertical
			= bounds.getHeight() > 5 * bounds.getWidth() / 4;
		if (vertical)
			transposeRect(bounds);
		fitText(g, captionText);
		// Restores the unswapped box for drawing; the font fitted above is kept.
		areaToRect(area, bounds);
		return vertical;
		}

	protected void paintCaption(
		DeviceContext g,
		int x,
		int y,
		int width,
		int height,
		TArea area,
		CharBuffer captionText) {
		if (!getView()
			.getSheet()
				.isAllowed(
					8192))
			return;	//protected
		// Saved so the caller's antialiasing setting is put back after drawing.
		short antialiasing = g.getAntialiasing();
		g
			.setAntialiasing(
				(short)1);
		textFormat
			.setOrientationType(0);
		textFormat
			.setHorizontalAlignment(
				2);
		textFormat
			.setVerticalAlignment(
				1);
		boolean vertical
			= layoutCaption(
					g,
					area,
					captionText);
		// Layout runs every time, but text is drawn only when the box meets the repaint rectangle
		// from x, y to x + width, y + height.
		if (bounds.intersects(x, y, x + width, y + height)) {
			if (vertical)
				textFormat
					.setOrientationType(
						3);
			g
				.setTextColor(66);
			font
				.setColor(new BorderColor(66));
			g
				.drawText(
					captionText,
					bounds,
					textFormat,
					34L);
			}
		g
			.setAntialiasing(antialiasing);
		}
	}
