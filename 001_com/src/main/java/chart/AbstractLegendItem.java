package chart;

import com.mirafen.util.BufferKey;
import com.mirafen.util.CopyContext;
import com.mirafen.util.HintedBase;

/**
 * An entry of the legend (for a point or series, or a trend line): whether it is shown, and its
 * own label where its text format differs from the legend's.
 */
public abstract class AbstractLegendItem extends HintedBase
{
	private boolean visible = true;
	private LabelProps label;
	/** The entry's place in the legend is out of date. */
	private boolean layoutValid;

	protected AbstractLegendItem()
	{
	}

	protected AbstractLegendItem(AbstractLegendItem src, CopyContext cc)
	{
		super(src, cc);
	}

	@Override
	protected void sharedCopy(BufferKey src, CopyContext cc)
	{
		AbstractLegendItem item = (AbstractLegendItem) src;
		visible = item.visible;
		label = (LabelProps) ChartValidator.clone(item.label, cc);
		super.sharedCopy(src, cc);
	}

	/** The chart the entry belongs to. */
	abstract Chart getChart();

	public boolean isVisible()
	{
		return visible;
	}

	public void setVisible(boolean visible)
	{
		if (this.visible != visible)
		{
			this.visible = visible;
			refresh();
		}
	}

	public boolean hasLabel()
	{
		return label != null;
	}

	/** The entry's own label, made from the legend's when it has none. */
	public LabelProps getLabelImpl()
	{
		if (label == null)
		{
			Chart chart = getChart();
			label = new LabelProps(chart, (short) 0);
			label.init(chart.m_legend);
		}
		return label;
	}

	/** Back to a shown entry with the legend's label. */
	public void clearAll()
	{
		visible = true;
		label = null;
		refresh();
	}

	public void initDefaults()
	{
		clearAll();
	}

	public void clearLabelLayout()
	{
		if (label != null)
			label.clearLayout();
	}

	public void resetLabel()
	{
		if (label != null)
			label.reset();
	}

	public void refreshLabel()
	{
		if (label != null)
			label.refresh();
	}

	/** Hands the entry's own label, where it has one, to the item that lays out its text. */
	void applyLabelTo(com.mirafen.util.LabelContext item)
	{
		if (label != null)
			label.applyTo(item);
	}

	/** A shown entry is painted by the context. */
	void paint(com.mirafen.util.PaintContext context)
	{
		if (visible)
			context.paintItem(this);
	}

	/** The entry is laid out again with the legend. */
	public void reset()
	{
		layoutValid = false;
	}

	public void layout()
	{
		layoutValid = true;
	}

	public boolean isLayoutValid()
	{
		return layoutValid;
	}

	public void refresh()
	{
		layoutValid = false;
		getChart().invalidate(true);
	}
}
