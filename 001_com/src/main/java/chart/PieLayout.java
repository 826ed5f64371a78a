package chart;

import com.mirafen.paint.DeviceContext;
import com.mirafen.paint.SizedRect;

/**
 * Divides the plot rectangle of a pie plot into tiles, one per pie: each paintable pie series
 * takes one, a bar or pie of pie takes two (the pie and its second plot, side by side). A tile
 * gives its pie the largest square that leaves room around it for the pie's data labels.
 */
public class PieLayout
{
	private final PiePlotInfo plotInfo;
	/** The plot rectangle before any pie took room from it. */
	private final SizedRect originalPlotRect = new SizedRect();
	private int tileCount = 1;
	private int columns = 1;
	private int rows = 1;

	PieLayout(PiePlotInfo plotInfo)
	{
		this.plotInfo = plotInfo;
	}

	/**
	 * Takes the plot rectangle and counts the tiles; up to two tiles sit side by side, more form
	 * a grid about as wide as high.
	 */
	void init()
	{
		originalPlotRect.copy(plotInfo);
		tileCount = 0;
		for (int i = 0, n = plotInfo.getSize(); i < n; i++)
			tileCount += getTileCount(plotInfo.getSeriesInfo(i));
		tileCount = Math.max(1, tileCount);
		columns = tileCount <= 2 ? tileCount : (int) Math.ceil(Math.sqrt(tileCount));
		rows = (tileCount + columns - 1) / columns;
	}

	public boolean isSingleTile()
	{
		return tileCount == 1;
	}

	public SizedRect getOriginalPlotRectangle()
	{
		return originalPlotRect;
	}

	/**
	 * Sets the pie rectangle of the delegate: its tile less the room of the largest visible label
	 * on each side, made square about the tile's centre.
	 */
	public void getTile(PieSeriesLabelLayout delegate, DeviceContext dc)
	{
		SizedRect rect = delegate.m_rect;
		int index = getTileIndex(delegate.plot);
		int tileWidth = originalPlotRect.width / columns;
		int tileHeight = originalPlotRect.height / rows;
		rect.setBounds(originalPlotRect.x + (index % columns) * tileWidth,
			originalPlotRect.y + (index / columns) * tileHeight, tileWidth, tileHeight);

		int labelWidth = 0;
		int labelHeight = 0;
		for (int i = 0, n = delegate.getDataPointInfoCount(); i < n; i++) {
			DataPointLabelInfo label = delegate.plot.getPointLabelInfo(i);
			if (label.isVisible() && isOutside(label.getCurrentPosition())) {
				labelWidth = Math.max(labelWidth, label.width);
				labelHeight = Math.max(labelHeight, label.height);
			}
		}
		rect.grow(-labelWidth, -labelHeight);

		int size = Math.max(0, Math.min(rect.width, rect.height));
		rect.setBounds(rect.midX() - size / 2, rect.midY() - size / 2, size, size);
	}

	/** Labels that may be placed off the pie: all but inside end (2) and centre (3). */
	private static boolean isOutside(short position)
	{
		return position != 2 && position != 3;
	}

	private static int getTileCount(SeriesInfo info)
	{
		if (!info.isPaintable())
			return 0;
		return info instanceof BopPopSeries ? 2 : 1;
	}

	/**
	 * The tiles go to the paintable series in order; the second plot of a bar or pie of pie takes
	 * the tile after its pie.
	 */
	private int getTileIndex(SeriesInfo series)
	{
		if (series instanceof ExtraSeries)
			return getTileIndex(((ExtraSeries) series).getOwner()) + 1;
		int index = 0;
		for (int i = 0, n = plotInfo.getSize(); i < n; i++) {
			SeriesInfo info = plotInfo.getSeriesInfo(i);
			if (info == series)
				break;
			index += getTileCount(info);
		}
		return Math.min(index, tileCount - 1);
	}
}
