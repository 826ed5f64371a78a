package chart;

import com.mirafen.util.CompareOptions;

/**
 * Options for sorting the data points of a series (ChartSeries.compare): by the share of the total
 * that a point plots (its percent value), or by its sort key.
 */
class DataPointSortOptions extends CompareOptions
{
	private final boolean sortByPercentValue;

	DataPointSortOptions(boolean sortByPercentValue)
	{
		this.sortByPercentValue = sortByPercentValue;
	}

	boolean isSortDataPointByPercentValue()
	{
		return sortByPercentValue;
	}
}
