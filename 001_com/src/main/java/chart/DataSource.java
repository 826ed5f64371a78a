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
}
