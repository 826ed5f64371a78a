package chart;

/**
 * What a chart listener is told about: the chart whose view changed.
 */
public interface ChartEvent
{
	/**
	 * The chart, through its API.
	 */
	ChartFacade getChartModel();
}
