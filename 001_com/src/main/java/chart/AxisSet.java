package chart;

import com.mirafen.util.Array;
import com.mirafen.util.CopyContext;

/**
 * The legend of a chart: a label with its placement (see ChartShape's LegendPlacement values;
 * right by default) and its entries, one per series, or one per point where the points take
 * their own colors (pie and doughnut charts, varied colors).
 */
public class AxisSet extends Label
{
	public static final short PLACEMENT_BOTTOM = 0, PLACEMENT_CORNER = 1, PLACEMENT_TOP = 2,
		PLACEMENT_RIGHT = 3, PLACEMENT_LEFT = 4, PLACEMENT_NOT_DOCKED = 7;

	private short placement = PLACEMENT_RIGHT;
	/** Entries of lines that are not series (the axes' extra lines), after the series' entries. */
	private final Array extraItems = new Array(AbstractLegendItem.class);

	public AxisSet(Chart chart)
	{
		super(chart);
	}

	protected AxisSet(AxisSet src, CopyContext cc)
	{
		super(src, cc);
		placement = src.placement;
		for (int i = 0; i < src.extraItems.getSize(); i++)
			extraItems.add(ChartValidator.getDstCopy(src.extraItems.getObject(i), cc));
	}

	public short getPlacement()
	{
		return placement;
	}

	public void setPlacement(short placement)
	{
		this.placement = placement;
		invalidateChart();
	}

	/** True when the entries are the points of the first series rather than the series. */
	boolean isPointLegend()
	{
		PlotGroup primary = m_chart.m_plot.getPrimaryPlotGroup();
		return primary != null && primary.usesPointIndex();
	}

	/** Adds the entry of a line that is not a series; an entry added before is not added again. */
	void addSource(AbstractLegendItem item)
	{
		if (!extraItems.contains(item))
			extraItems.add(item);
	}

	/** The number of entries. */
	public int getItemCount()
	{
		Plot plot = m_chart.m_plot;
		if (plot.getSeriesCount() == 0)
			return extraItems.getSize();
		return (isPointLegend() ? plot.getSeriesImpl(0).getDataPointCount() : plot.getSeriesCount())
			+ extraItems.getSize();
	}

	/** An entry: the legend item of a point, or of the series' first point, then the extra lines'. */
	public AbstractLegendItem getItemImpl(int index)
	{
		Plot plot = m_chart.m_plot;
		int count = plot.getSeriesCount() == 0 ? 0
			: isPointLegend() ? plot.getSeriesImpl(0).getDataPointCount() : plot.getSeriesCount();
		if (index >= count)
			return (AbstractLegendItem) extraItems.getObject(index - count);
		Series series = isPointLegend() ? plot.getSeriesImpl(0) : plot.getSeriesImpl(index);
		return series.getDataPointImpl(isPointLegend() ? index : 0).m_legendItem;
	}
}
