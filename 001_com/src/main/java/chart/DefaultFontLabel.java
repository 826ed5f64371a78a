/*
 * Chart-wide label that supplies the default text font and format: its font comes from the font
 * provider's default, it has no parent label, margin or alignment, and font changes it receives
 * are pushed out to the legend, title and plot.
 */
package chart;

import com.mirafen.paint.Font;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;

public class DefaultFontLabel extends Label {
	DefaultFontLabel(Chart chart) {
		super(chart);
	}

	@Override
	public CloneableNode sharedNewInstance(CopyContext copycontext) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void sharedCopy(BufferKey bufferkey, CopyContext copycontext) {
		super.sharedCopy(bufferkey, copycontext);
	}

	@Override
	public boolean isDefaultFont() {
		return false;
	}

	@Override
	Font createFont() {
		com.mirafen.paint.Font font = copyFont(getFontProvider().
							 getDefaultFont());
		font.createFontBasis();
		return storeFont(font);
	}

	@Override
	int getMargin() {
		return 0;
	}

	@Override
	short getAlignment() {
		return 0;
	}

	@Override
	void applyProperties(Format format) {
		applyFormat(format);
		applyTextFormat(format);
	}

	@Override
	Label getParentLabel() {
		return null;
	}

	@Override
	void invalidateChart() {
		m_chart.invalidate(false);
	}

	@Override
	void refreshFont(Format format) {
		super.refreshFont(format);
		// Only a format that defines a font makes the legend, title and plot reset their fonts;
		// other format changes leave them alone.
		if (format.isFontDefined()) {
			m_chart.m_legend.resetFont();
			m_chart.m_title.resetFont();
			m_chart.m_plot.resetFonts();
		}
	}

	@Override
	void refreshProperties(Format format) {
		refreshFormat(format);
		refreshFont(format);
	}
}
