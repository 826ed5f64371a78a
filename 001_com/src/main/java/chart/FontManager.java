package chart;

import com.mirafen.paint.DeviceContext;

/**
 * Lays out an element with its full fonts and, while it does not fit, with all of its fonts
 * reduced in steps of a tenth of their full height, down to the element's minimum height. An
 * element with optimal reduction first jumps to the percent it reports from its full-size layout.
 */
public class FontManager {

	/** Each step takes this percent of the full heights off. */
	static final int STEP_PERCENT = 10;

	private int[] fullHeights = new int[4];

	public void layout(DeviceContext dc, FontReducible item) {
		int count = item.getFontItemCount();
		if (fullHeights.length < count) {
			fullHeights = new int[count];
		}
		for (int i = 0; i < count; i++) {
			item.initFontItem(dc, i);
			fullHeights[i] = item.getFontItemHeight(i);
		}
		item.layoutWithCurrentFonts(dc);
		int percent = 100;
		int min = item.getFontHeightReduceMin();
		// an element that can tell the fitting percent from its full-size layout starts there
		if (item.isOptimalFontReduction() && item.doReduceFonts(dc)) {
			int optimal = item.getOptimalFontReductionPercent();
			if (optimal < percent && setHeights(item, count, Math.max(optimal, 1), min)) {
				percent = Math.max(optimal, 1);
				item.layoutWithCurrentFonts(dc);
			}
		}
		while (item.doReduceFonts(dc)) {
			percent -= STEP_PERCENT;
			if (percent <= 0 || !setHeights(item, count, percent, min)) {
				item.reduceFontFailed(dc);
				return;
			}
			item.layoutWithCurrentFonts(dc);
		}
	}

	/** Sets the heights at percent, not below min; false when none of them could get smaller. */
	private boolean setHeights(FontReducible item, int count, int percent, int min) {
		boolean reduced = false;
		for (int i = 0; i < count; i++) {
			int current = item.getFontItemHeight(i);
			int height = Math.max((fullHeights[i] * percent) / 100, min);
			if (height < current) {
				item.setFontItemHeight(i, height);
				reduced = true;
			}
		}
		return reduced;
	}
}
