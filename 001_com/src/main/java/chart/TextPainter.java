/*
 * Holds a text style and draw flags and sizes text into a rectangle: drawText updates rc, and with
 * shrinkToFit the result is clamped back to the size rc had on entry.
 */
package chart;

import com.mirafen.paint.DeviceContext;
import com.mirafen.paint.SizedRect;
import com.mirafen.paint.TextFormat;
import com.mirafen.util.CharBuffer;

public class TextPainter {
	private TextFormat style;
	private long drawFlags;
	private boolean shrinkToFit;

	void size(DeviceContext devicecontext, SizedRect rc, CharBuffer text) {
		if (text != null && text.getLength() > 0) {
			int maxWidth = rc.width;
			int maxHeight = rc.height;
			devicecontext.drawText(text, rc, style, drawFlags);

			// Limits are rc as passed in; a 100x20 box measured as 150x20 becomes 100x20, and
			// right-angle text is measured again within it.
			if (shrinkToFit && (rc.width > maxWidth || rc.height > maxHeight)) {
				rc.width = Math.min(rc.width, maxWidth);
				rc.height = Math.min(rc.height, maxHeight);
				if (style.isOrientationRightAngle())// measure again for right-angle text
					devicecontext.drawText(text, rc, style, 67108864L);
			}
		} else {
			// Null or empty text yields a zero-size rectangle.
			rc.width = rc.height = 0;
		}
	}

	void setStyle(TextFormat style) {
		this.style = style;
	}

	TextFormat copyStyle(TextFormat size) {
		if (this.style == null)
			this.style = new TextFormat();
		this.style.copy(size, null);
		return this.style;
	}

	void setDrawFlags(long drawFlags, boolean shrinkToFit) {
		this.drawFlags = drawFlags;
		this.shrinkToFit = shrinkToFit;
	}

	TextFormat getStyle() {
		return style;
	}
}
