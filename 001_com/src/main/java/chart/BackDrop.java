package chart;

import com.mirafen.paint.LineStyle;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.HintedBase;

/**
 * The area format of a chart element (chart area, plot area, walls, a series or a point, up and
 * down bars): its fill and its outline.
 */
public class BackDrop extends HintedBase
{
	public FillStyle m_fill;
	public LineStyle m_line;

	final Chart m_chart;

	public BackDrop(Chart chart)
	{
		m_chart = chart;
		m_fill = new FillStyle(chart);
		m_line = new LineStyle();
	}

	protected BackDrop(BackDrop src, CopyContext cc)
	{
		super(src, cc);
		m_chart = (Chart) ChartValidator.getDstCopy(src.m_chart, cc);
		m_fill = new FillStyle(m_chart);
		m_line = new LineStyle();
	}

	@Override
	protected CloneableNode sharedNewInstance(CopyContext cc)
	{
		return new BackDrop(this, cc);
	}

	@Override
	protected void sharedCopy(BufferKey src, CopyContext cc)
	{
		init((BackDrop) src);
		super.sharedCopy(src, cc);
	}

	public void init(BackDrop src)
	{
		m_fill.init(src.m_fill);
		m_line.copy(src.m_line);
	}

	public FillStyle getFill()
	{
		return m_fill;
	}

	public LineStyle getLineStyle()
	{
		return m_line;
	}

	/**
	 * Takes the defined fill and line parts of a format.
	 */
	public void applyFormat(Format format)
	{
		format.fill().get(m_fill);
		format.line().applyTo(m_line);
		if (m_chart != null)
			m_chart.invalidate(3);
	}

	/**
	 * Writes the fill and line into a format, with the automatic colors and line width of the
	 * element (by series or point index) for the automatic parts.
	 */
	public void writeFormat(Format format, int autoFillIndex, int autoBackIndex, int autoPenIndex, int autoLineWidth)
	{
		m_fill.setAutoColor(autoFillIndex);
		SeriesFillFormat fill = format.fill();
		fill.setColors(autoFillIndex, autoBackIndex);
		fill.set(m_fill);
		LineFormat line = format.line();
		line.copyFrom(m_line);
		line.setPaletteAndWeight(autoPenIndex, autoLineWidth);
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof BackDrop))
			return false;
		BackDrop b = (BackDrop) o;
		return m_fill.equals(b.m_fill) && m_line.equals(b.m_line);
	}

	@Override
	public int hashCode()
	{
		return m_fill.hashCode();
	}
}
