package chart;

import com.mirafen.util.Array;
import com.mirafen.util.CellValue;

/**
 * Where a chart takes its values from: for a chart on a sheet, the cells its series refer to.
 */
public interface DataSource
{
	/**
	 * The value of one point of a series: axis 0 is the category (x) value, 1 the value (y),
	 * 2 the bubble size.
	 */
	CellValue getDataPointValue(int seriesIndex, int pointIndex, int axis);

	/**
	 * Fills values with the labels of the axis scale (the category labels of one level) and
	 * returns it.
	 */
	Array getAxisScaleValues(short axis, int component, Array values);

	/** The number of series. */
	int getSeriesCount();

	/** The number of points of a series. */
	int getDataPointCount(int seriesIndex);

	/** Whether a series is shown (its cells are not hidden). */
	boolean isDataSeriesVisible(int seriesIndex);

	/** The name of a series; empty when the series has none. */
	CellValue getSeriesNameValue(int seriesIndex);

	/** The chart title's value. */
	CellValue getTitleValue();

	/** The title of an axis (0 category, 1 value, 2 series) of an axis group. */
	CellValue getAxisTitleValue(short axis, int axisGroup);
}
