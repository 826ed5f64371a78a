package chart;

import com.mirafen.paint.DeviceContext;
import com.mirafen.util.Array;

/**
 * The bands a pivot chart reserves for its field buttons, one LabelSelector per area (its index
 * in the area list): 0 below the plot, 1 above the plot area, 2 at the top of the chart, 3 like 0.
 * The plot is laid out in what they leave.
 */
class ReservedAreas
{
	private final Array areaList = new Array(LabelSelector.class);

	ReservedAreas(ChartPainter painter)
	{
		for (int i = 0; i < 4; i++)
			areaList.add(new LabelSelector(painter));
	}

	LabelSelector getArea(int index)
	{
		return (LabelSelector) areaList.getObject(index);
	}

	Array getAreaList()
	{
		return areaList;
	}

	/**
	 * The area whose buttons stand one above the other: the area of the series fields (3) while the
	 * legend, which lists the series, stands at the right or the left of the chart; none otherwise.
	 */
	LabelSelector getVerticalSelector()
	{
		LabelSelector seriesArea = getArea(3);
		AxisSet legend = seriesArea.m_painter.getChart().getLegend();
		short placement = legend.getPlacement();
		boolean vertical = legend.isVisible()
			&& (placement == AxisSet.PLACEMENT_RIGHT || placement == AxisSet.PLACEMENT_LEFT);
		return vertical ? seriesArea : null;
	}

	/** Sizes every area to its field buttons. */
	void layout(DeviceContext dc)
	{
		for (int i = 0; i < areaList.getSize(); i++)
			getArea(i).measureFields(dc);
	}
}
