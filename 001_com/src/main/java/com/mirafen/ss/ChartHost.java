package com.mirafen.ss;

import com.mirafen.mvc.ComponentView;
import com.mirafen.mvc.ViewComponent;
import com.mirafen.mvc.ViewController;

/**
 * The view of a chart object of a sheet in a pane: the chart's own view (that of its facade, which
 * also prints it), which paints the chart over the shape's rectangle.
 */
public class ChartHost extends ShapeHost
{
	public ChartHost(SSView view, ViewComponent parent)
	{
		super(view, parent);
	}

	@Override
	ComponentView createView(ChartSeries series)
	{
		return ((ChartFactory) series).getChartModel().getChartView();
	}

	/** The chart is only shown here; it is edited through its API. */
	@Override
	ViewController createController(ChartSeries series)
	{
		return null;
	}
}
