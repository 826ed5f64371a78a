package chart;

import com.mirafen.paint.DeviceContext;

/**
 * An element whose fonts the font manager (ChartPainter.getGlobalFontManager) reduces until it
 * fits: it has one or more font items, each with a height in twips.
 */
public interface FontReducible {

	/** Whether the element, laid out with its current font heights, still does not fit. */
	boolean doReduceFonts(DeviceContext dc);

	/** The smallest height (twips) a font item is reduced to. */
	int getFontHeightReduceMin();

	int getFontItemCount();

	int getFontItemHeight(int index);

	/** The percent of the full heights to start from when isOptimalFontReduction. */
	int getOptimalFontReductionPercent();

	/** Takes the full height of the font item from the element's format. */
	void initFontItem(DeviceContext dc, int index);

	boolean isOptimalFontReduction();

	void layoutWithCurrentFonts(DeviceContext dc);

	/** Called when the fonts reached their minimum and the element still does not fit. */
	void reduceFontFailed(DeviceContext dc);

	void setFontItemHeight(int itemIndex, int height);
}
