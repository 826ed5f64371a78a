package chart;

import com.mirafen.CellException;
import com.mirafen.paint.DeviceContext;
import com.mirafen.paint.SizedRect;
import com.mirafen.util.Array;
import com.mirafen.util.PaintContext;
import com.mirafen.util.TextSink;

/**
 * The laid-out legend (the chart's AxisSet): one entry per series, or per point of the first
 * series where the points take their own colors, each a key (the fill, or the line of a line
 * series) and its text. Docked at the right or left the entries stand one above the other, at
 * the top or bottom side by side. The entries paint themselves through paintItem
 * (AbstractLegendItem.paint), hidden ones not.
 */
class LegendInfo extends ChartElement implements PaintContext
{
	/** Per entry: its rectangle (key and text), or null when the entry is hidden. */
	private final Array entries = new Array(SizedRect.class);
	private final TextSink text = new TextSink();
	private DeviceContext paintDC;
	private int entryIndex;
	private int keySize;

	LegendInfo(ChartPainter painter)
	{
		super(painter);
	}

	AxisSet getLegend()
	{
		return m_painter.getChart().getLegend();
	}

	@Override
	public boolean isVisible()
	{
		return getLegend().isVisible() && getLegend().getItemCount() > 0;
	}

	boolean isVertical()
	{
		short placement = getLegend().getPlacement();
		return placement != AxisSet.PLACEMENT_TOP && placement != AxisSet.PLACEMENT_BOTTOM;
	}

	/**
	 * Measures the entries in the legend font and places the legend in the chart area beside the
	 * plot (right and left: centred down the side; top and bottom: centred across, below the title
	 * at the top); the plot gives up the room the legend takes.
	 */
	void layout(DeviceContext dc, SizedRect plot)
	{
		if (!isVisible())
			return;
		m_painter.selectFontForLabel(dc, getLegend());
		keySize = dc.getTextHeight();
		int gapX = m_painter.m_iX72, gapY = m_painter.m_iY36;
		int count = getLegend().getItemCount();
		entries.setSize(count, true);
		int across = 0, down = 0, widest = 0;
		for (int i = 0; i < count; i++)
		{
			SizedRect entry = null;
			if (getLegend().getItemImpl(i).isVisible())
			{
				entry = new SizedRect(0, 0, keySize + gapX + dc.getTextWidth(getText(i).toString()), keySize);
				widest = Math.max(widest, entry.width);
				across += entry.width + gapX;
				down += entry.height + gapY;
			}
			entries.setObject(i, entry);
		}
		boolean vertical = isVertical();
		width = (vertical ? widest : across - gapX) + 2 * gapX;
		height = (vertical ? down - gapY : keySize) + 2 * gapY;
		short placement = getLegend().getPlacement();
		if (vertical)
		{
			x = placement == AxisSet.PLACEMENT_LEFT ? plot.x : plot.right() - width;
			y = plot.midY() - height / 2;
			if (placement == AxisSet.PLACEMENT_LEFT)
				plot.setLeft(right() + gapX);
			else
				plot.width -= width + gapX;
		}
		else
		{
			x = plot.midX() - width / 2;
			y = placement == AxisSet.PLACEMENT_TOP ? plot.y : plot.bottom() - height;
			if (placement == AxisSet.PLACEMENT_TOP)
				plot.setTop(bottom() + gapY);
			else
				plot.height -= height + gapY;
		}
		int at = vertical ? y + gapY : x + gapX;
		for (int i = 0; i < count; i++)
		{
			SizedRect entry = (SizedRect) entries.getObject(i);
			if (entry == null)
				continue;
			entry.setLocation(vertical ? x + gapX : at, vertical ? at : y + gapY);
			at += vertical ? entry.height + gapY : entry.width + gapX;
		}
	}

	/** The backdrop, then each shown entry; without a device context the legend is hit tested. */
	void draw(DeviceContext dc, ChartSelection selection)
	{
		if (!isVisible())
			return;
		if (dc == null)
		{
			if (selection.isAPIMode())
				selection.checkAPISelection(this);
			else
				selectIfHit(selection);
			return;
		}
		drawBackDrop(dc);
		m_painter.selectFontForLabel(dc, getLegend());
		paintDC = dc;
		for (entryIndex = 0; entryIndex < entries.getSize(); entryIndex++)
			getLegend().getItemImpl(entryIndex).paint(this);
		paintDC = null;
	}

	/** Paints the entry at entryIndex: its key in the color of its series or point, then its text. */
	public void paintItem(Object item)
	{
		SizedRect entry = (SizedRect) entries.getObject(entryIndex);
		if (entry == null)
			return;
		DeviceContext dc = paintDC;
		Plot plot = m_painter.getPlot();
		boolean points = getLegend().isPointLegend();
		// the entries of the extra axis lines (after the series or points) have no key here
		if (entryIndex < (points ? plot.getSeriesImpl(0).getDataPointCount() : plot.getSeriesCount()))
		{
			Series series = plot.getSeriesImpl(points ? 0 : entryIndex);
			if (series.usesLineDisplay())
			{
				m_painter.selectPen(dc, series.getBackDrop().getLineStyle(), series.getDefaultPenColorPaletteIndex(), 15);
				dc.drawLine(entry.x, entry.midY(), entry.x + keySize, entry.midY());
			}
			else
			{
				ChartSeries point = series.getDataPointImpl(points ? entryIndex : 0);
				BackDrop backDrop = points ? point.getBackDrop() : series.getBackDrop();
				backDrop.getFill().setAutoColor(points ? point.getAutoPaletteIndex() : series.getDefaultFillColorPaletteIndex());
				dc.setFill(backDrop.getFill().getBrush());
				dc.setPen(backDrop.getLineStyle());
				ChartPainter.drawRectangle(dc, entry.x, entry.y, keySize, keySize, false);
			}
		}
		SizedRect textRect = m_painter.getGlobalRectangle(entry);
		textRect.setLeft(entry.x + keySize + m_painter.m_iX72);
		dc.drawText(getText(entryIndex), textRect, DeviceContext.LEFT | DeviceContext.VCENTER | DeviceContext.SINGLELINE);
		m_painter.releaseGlobalRectangle();
	}

	/** The text of entry i: the series name, or the category of the point. */
	private TextSink getText(int i)
	{
		Plot plot = m_painter.getPlot();
		text.clear();
		if (getLegend().isPointLegend())
			plot.getSeriesImpl(0).getDataPointImpl(i).getLegendBuffer(text);
		else if (i < plot.getSeriesCount())
			plot.getSeriesImpl(i).valueToBuffer(text);
		return text;
	}

	@Override
	void appendImageMap(DeviceContext dc)
	{
		dc.getImageMap().addChild(ChartMapElement.eLegendElement).setCoordinates(this);
	}

	@Override
	protected BackDrop getBackDrop()
	{
		return getLegend().getBackDrop();
	}

	@Override
	protected Label getLabel()
	{
		return getLegend();
	}

	@Override
	protected LayoutBounds getModelLocation()
	{
		return getLegend().getLocation();
	}

	public Format getSelectedFormat()
	{
		return getLegend().getFormat();
	}

	public Object getSelectedItem()
	{
		return getLegend();
	}

	public String getSelectedTip()
	{
		return getLegend().getBuffer().toString();
	}

	/** The legend selection type (assumed: the one after the title, 2, and the plot, 3). */
	public short getSelectedType()
	{
		return 4;
	}

	public boolean isSelectionDraggable()
	{
		return !m_painter.getChart().isPivotGraph();
	}

	public void setSelectedFormat(Format format) throws CellException
	{
		getLegend().setFormat(format);
	}
}
