package chart;

import com.mirafen.paint.DeviceContext;
import com.mirafen.paint.RectRegion;
import com.mirafen.paint.SizedRect;

/**
 * The second plot of a bar or pie of pie: the points of the series that take secondary values,
 * drawn as a smaller pie or as a stacked bar in the tile after the owner's pie. Its size is the
 * group's second plot size, in percent of the owner's pie.
 */
class ExtraSeries extends PieSeries
{
	private final BopPopSeries owner;

	ExtraSeries(ChartPainter painter, BopPopSeries owner)
	{
		super(painter);
		this.owner = owner;
	}

	BopPopSeries getOwner()
	{
		return owner;
	}

	/**
	 * Takes the points of one side of the series, in the plot of its owner; the slices share the
	 * total of these points only.
	 */
	@Override
	public void init(Series series, boolean primary)
	{
		m_plotInfo = owner.getPlotInfo();
		super.init(series, primary);
		double total = 0;
		PlotValues values = getPlotValues(true);
		for (int i = 0, n = values.getValueCount(); i < n; i++)
			total += values.getValue(i).getYValue();
		pieDelegate.m_dAbsoluteSeriesYValueTotal = total;
	}

	@Override
	public void layout(DeviceContext dc)
	{
		pieDelegate.sizeLabels(dc);
		getPieLayout().getTile(pieDelegate, dc);

		SizedRect rect = pieDelegate.m_rect;
		int size = owner.getPieDelegate().m_rect.width * getPlotGroup().getBOPPOPSizePercent() / 100;
		size = Math.min(size, rect.width);
		if (isBarGroup()) {
			int barWidth = size / 3;
			rect.setBounds(rect.midX() - barWidth / 2, rect.midY() - size / 2, barWidth, size);
			layoutBar(dc);
		}
		else {
			rect.setBounds(rect.midX() - size / 2, rect.midY() - size / 2, size, size);
			layoutPie(dc, true);
		}
	}

	/**
	 * Stacks the points from the bottom of the bar up, each as high as its share of the total;
	 * with no total the points share the bar equally. Labels sit at the middle of their part.
	 */
	void layoutBar(DeviceContext dc)
	{
		SizedRect bar = pieDelegate.m_rect;
		double total = pieDelegate.m_dAbsoluteSeriesYValueTotal;
		PlotValues values = getPlotValues(true);
		int size = getSize();
		double share = 0;
		int bottom = bar.bottom();
		for (int i = 0; i < size; i++) {
			share += total > 0 ? values.getValue(i).getYValue() / total : 1.0 / size;
			int top = bar.bottom() - (int) (bar.height * share + .5);
			LabelPolygon wedge = getWedge(i);
			wedge.bounds.setBounds(bar.x, top, bar.width, bottom - top);
			wedge.set(wedge.bounds);
			wedge.startAngle = 0;
			wedge.sweepAngle = 0;
			getPieLabel(i).layoutCentered(dc, wedge.bounds.midX(), wedge.bounds.midY());
			bottom = top;
		}
	}

	/** The second plot has no further part, so its own slices make the whole region. */
	void getSelectionRgn(RectRegion rgn, boolean addIndividualRgn)
	{
		getSelectionRgn(rgn);
	}
}
