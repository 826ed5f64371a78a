package chart;

import com.mirafen.util.CopyContext;

/**
 * The label of a data label or of the plot area: a label that keeps its kind and refers to its
 * chart directly.
 */
public class LabelProps extends Label
{
	final Chart chart;
	private short kind;

	public LabelProps(Chart chart, short kind)
	{
		super(chart);
		this.chart = chart;
		this.kind = kind;
	}

	protected LabelProps(LabelProps src, CopyContext cc)
	{
		super(src, cc);
		chart = m_chart;
		kind = src.kind;
	}

	public short getKind()
	{
		return kind;
	}

	/** Takes every setting of another data label's label. */
	public void init(LabelProps src)
	{
		super.init(src);
		kind = src.kind;
	}

	/** Drops the set place: the label is placed automatically again. */
	public void clearLayout()
	{
		m_location.init(false);
		clearLocation();
		invalidateChart();
	}

	/** Drops the font and text settings taken from the chart, so they are taken again. */
	public void reset()
	{
		resetFont();
	}

	/** Hands this label to the item that lays out or paints its text. */
	void applyTo(com.mirafen.util.LabelTarget item)
	{
		item.applyLabel(this);
	}

	/** The label changed: the chart is laid out again. */
	public void refresh()
	{
		invalidateChart();
	}
}
