package chart;

import com.mirafen.util.BufferKey;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.TextSink;

/**
 * An extra line of an axis (AxisOwner.getAxisLine): a chart object with its own line format and,
 * like a trend line, an entry of its own in the legend.
 */
public class SeriesSource extends ChartObject
{
	private AxisOwner axis;

	/** The line's legend entry. */
	AbstractLegendItem source;

	SeriesSource(AxisOwner axis)
	{
		this.axis = axis;
		this.source = new LineLegendItem(this);
	}

	protected SeriesSource(SeriesSource src, CopyContext cc)
	{
		super(src, cc);
	}

	@Override
	protected CloneableNode sharedNewInstance(CopyContext cc)
	{
		return new SeriesSource(this, cc);
	}

	@Override
	protected void sharedCopy(BufferKey src, CopyContext cc)
	{
		SeriesSource line = (SeriesSource) src;
		axis = (AxisOwner) ChartValidator.getDstCopy(line.axis, cc);
		source = (AbstractLegendItem) ChartValidator.clone(line.source, cc);
		super.sharedCopy(src, cc);
	}

	@Override
	Chart getChart()
	{
		return axis.getChart();
	}

	/** The legend the line has its entry in. */
	public AxisSet getLegend()
	{
		return getChart().getLegend();
	}

	/** The text of the line's legend entry: the title of its axis. */
	public TextSink valueToBuffer(TextSink buf)
	{
		return axis.m_title.valueToBuffer(buf);
	}

	/** An automatic axis line takes the first palette color, as trend lines do. */
	public int getAutoPaletteIndex()
	{
		return 0;
	}

	/** An automatic axis line is a hairline, like automatic series lines. */
	public int getAutoLineWidth()
	{
		return 15;
	}

	/**
	 * The legend entry of an extra axis line.
	 */
	static final class LineLegendItem extends AbstractLegendItem
	{
		private SeriesSource line;

		LineLegendItem(SeriesSource line)
		{
			this.line = line;
		}

		LineLegendItem(LineLegendItem src, CopyContext cc)
		{
			super(src, cc);
		}

		@Override
		protected CloneableNode sharedNewInstance(CopyContext cc)
		{
			return new LineLegendItem(this, cc);
		}

		@Override
		protected void sharedCopy(BufferKey src, CopyContext cc)
		{
			super.sharedCopy(src, cc);
			line = (SeriesSource) ChartValidator.getDstCopy(((LineLegendItem) src).line, cc);
		}

		@Override
		Chart getChart()
		{
			return line.getChart();
		}
	}
}
