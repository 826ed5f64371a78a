package chart;

import com.mirafen.util.CopyContext;

/**
 * The title of the chart or of an axis: a label whose text is set, or taken from the data
 * source's title value.
 */
public class Title extends Label
{
	/** The axis the title belongs to; null for the chart title. */
	private AxisOwner axis;

	public Title(Chart chart)
	{
		super(chart);
	}

	Title(AxisOwner axis)
	{
		super(axis.getChart());
		this.axis = axis;
	}

	protected Title(Title src, CopyContext cc)
	{
		super(src, cc);
		axis = (AxisOwner) ChartValidator.getDstCopy(src.axis, cc);
	}

	public AxisOwner getAxis()
	{
		return axis;
	}

	/** Takes the title text the update pass gives. */
	void updateTitle(com.mirafen.util.UpdateInfo data)
	{
		updateLabels(data);
	}

	/** The title goes with its axis: its text, font and place are dropped. */
	public void dispose()
	{
		init(true, true);
	}

	/** A title is shown when it is visible and has text. */
	@Override
	public boolean isVisible()
	{
		return super.isVisible() && getBuffer().length() > 0;
	}
}
