package chart;

import com.mirafen.util.BufferKey;
import com.mirafen.util.CopyContext;
import com.mirafen.util.ReferenceValue;

/**
 * Helpers of the chart classes: the ranges that chart settings are checked against, the automatic
 * series colors and markers, and copying members that may be null.
 *
 * Automatic colors are workbook palette indexes: series fills use the eight chart fill entries
 * from index 24, lines and markers the eight chart line entries from index 32.
 */
public final class ChartValidator
{
	static final int FIRST_AUTO_FILL = 24;
	static final int FIRST_AUTO_LINE = 32;
	static final int AUTO_COLOR_COUNT = 8;

	/** Marker sizes in twips: 2 to 72 points, automatic 5 points. */
	static final int MIN_MARKER_SIZE = 40;
	static final int MAX_MARKER_SIZE = 1440;
	static final int AUTO_MARKER_SIZE = 100;

	/** The automatic marker styles in series order: diamond, square, triangle, x, star, circle, plus. */
	private static final short[] AUTO_MARKER_STYLES = { 2, 1, 3, 4, 5, 8, 9 };

	/** The largest category count between ticks or labels, and the largest time unit interval. */
	static final int MAX_SCALE_VALUE = 31999;

	private ChartValidator()
	{
	}

	// ---- copying

	/**
	 * The destination copy of value in the copy pass; null stays null.
	 */
	public static Object getDstCopy(Object value, CopyContext copyContext)
	{
		if (value == null)
			return null;
		if (value instanceof ReferenceValue)
			return ((ReferenceValue) value).getDstCopy(copyContext);
		return copyContext == null ? value : copyContext.getDstCopy(value);
	}

	/**
	 * A full copy of value; null stays null.
	 */
	public static Object clone(Object value, CopyContext copyContext)
	{
		return value == null ? null : ((BufferKey) value).clone(copyContext);
	}

	// ---- limits of value ranges

	/**
	 * The neutral start for a running minimum (the largest value) or maximum (the smallest).
	 */
	public static double initLimit(boolean minimum)
	{
		return minimum ? Double.MAX_VALUE : -Double.MAX_VALUE;
	}

	/**
	 * The combined limit, or 0 when nothing was combined (the limit is still neutral).
	 */
	public static double getCheckedLimit(double limit)
	{
		return (limit == Double.MAX_VALUE || limit == -Double.MAX_VALUE || Double.isNaN(limit)) ? 0 : limit;
	}

	// ---- automatic formats

	public static int getSeriesAutoPaletteIndex(int autoIndex, boolean lineDisplay)
	{
		int index = Math.floorMod(autoIndex, AUTO_COLOR_COUNT);
		return (lineDisplay ? FIRST_AUTO_LINE : FIRST_AUTO_FILL) + index;
	}

	public static int getMarkerAutoSize()
	{
		return AUTO_MARKER_SIZE;
	}

	public static short getMarkerAutoStyle(int seriesIndex)
	{
		return AUTO_MARKER_STYLES[Math.floorMod(seriesIndex, AUTO_MARKER_STYLES.length)];
	}

	public static int getMarkerAutoForeground(int seriesIndex)
	{
		return getSeriesAutoPaletteIndex(seriesIndex, true);
	}

	public static int getMarkerAutoBackground(int seriesIndex)
	{
		return getSeriesAutoPaletteIndex(seriesIndex, true);
	}

	// ---- checks of settings

	public static boolean checkMarkerSize(int sizeTwips)
	{
		return sizeTwips >= MIN_MARKER_SIZE && sizeTwips <= MAX_MARKER_SIZE;
	}

	/**
	 * Selection types run from 0 (nothing selected) to 22.
	 */
	public static boolean checkSelectionType(short type)
	{
		return type >= 0 && type <= 22;
	}

	/**
	 * Tick labels: 0 none, 1 low, 2 high, 3 next to the axis.
	 */
	public static boolean checkTickLabelPosition(short position)
	{
		return position >= 0 && position <= 3;
	}

	/**
	 * Categories between tick marks or labels.
	 */
	public static boolean checkCategoryScaleValue(int value)
	{
		return value >= 1 && value <= MAX_SCALE_VALUE;
	}

	/**
	 * Time units 0 days, 1 months, 2 years, with an interval of at least one unit.
	 */
	public static boolean checkTimeUnitAndInterval(short type, int interval)
	{
		return type >= 0 && type <= 2 && interval >= 1 && interval <= MAX_SCALE_VALUE;
	}

	/**
	 * The types a series of a combination chart may have: column (0), line (1), area (2, 3),
	 * bar (4) and scatter (8).
	 */
	public static boolean checkValidCombinationType(short type)
	{
		switch (type)
		{
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 8:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Trend line types -1 to 4 (4 is the moving average).
	 */
	public static boolean checkTrendLineType(short type)
	{
		return type >= -1 && type <= 4;
	}

	/**
	 * Polynomial trend lines have an order of 2 to 6.
	 */
	public static boolean checkTrendLineOrder(int order)
	{
		return order >= 2 && order <= 6;
	}

	/**
	 * Forecast periods are not negative.
	 */
	public static boolean checkTrendLineForecast(double periods)
	{
		return periods >= 0 && !Double.isNaN(periods) && !Double.isInfinite(periods);
	}

	/**
	 * The space between the bars of a category, in percent of a bar: -100 (full overlap) to 100.
	 */
	public static boolean checkBarGapRatio(int ratio)
	{
		return ratio >= -100 && ratio <= 100;
	}

	/**
	 * Chart types: 0 column, 1 line, 2 area, 3 step, 4 bar, 5 combination, 6 pie, 7 doughnut,
	 * 8 scatter, 9 bubble, 10 radar, 11 stock.
	 */
	public static boolean checkChartType(short type)
	{
		return type >= 0 && type <= 11;
	}

	/**
	 * Pie slices move out by 0 to 400 percent of the radius.
	 */
	public static boolean checkExplosion(int explosion)
	{
		return explosion >= 0 && explosion <= 400;
	}

	public static boolean checkDataPointExplosion(int explosion)
	{
		return checkExplosion(explosion);
	}

	/**
	 * Legend placements 0 to 9 (bottom, corner, top, right, left, the corners, not docked).
	 */
	public static boolean checkLegendPlacement(short placement)
	{
		return placement >= 0 && placement <= 9;
	}

	/**
	 * Empty cells are plotted as gaps (0), as zero (1) or interpolated (2).
	 */
	public static boolean checkEmptyValuesType(short type)
	{
		return type >= 0 && type <= 2;
	}

	/**
	 * A plot has a primary and at most one secondary value axis.
	 */
	public static boolean checkYAxisCount(int count)
	{
		return count >= 1 && count <= 2;
	}
}
