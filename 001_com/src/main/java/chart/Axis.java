package chart;

import com.mirafen.util.CopyContext;

/**
 * The category (x) axis of the primary axis group: a category scale, a time scale, or a value
 * scale where the points have x values (scatter and bubble charts).
 */
public class Axis extends AxisOwner
{
	Axis(AxisGroup group)
	{
		super(group);
		reset();
	}

	protected Axis(Axis src, CopyContext cc)
	{
		super(src, cc);
	}

	@Override
	public void createDefaultScale()
	{
		m_scale = getChart().isXValueScale() ? (AxisModel) new DisplayUnitScale(this) : new Distribution(this);
	}

	@Override
	public boolean getDefaultScaleReverseOrder()
	{
		return false;
	}

	@Override
	public int getIndex()
	{
		return axes.getIndex();
	}

	@Override
	public short getType()
	{
		return 0;
	}

	@Override
	public boolean isVertical()
	{
		return horizontal;
	}

	/** The limits of the x values, for a value scale. */
	@Override
	public double getValueMax(boolean bAxesModelRequested)
	{
		return bAxesModelRequested ? axes.getAxesLimit(false, true) : axes.getGroupLimit(false, true);
	}

	@Override
	public double getValueMin(boolean bAxesModelRequested)
	{
		return bAxesModelRequested ? axes.getAxesLimit(true, true) : axes.getGroupLimit(true, true);
	}

	/** Scatter and bubble points have x values: the axis takes a value scale, others a category scale. */
	@Override
	void applySeriesType(short galleryType, short seriesType, boolean stockClose)
	{
		boolean xValues = seriesType == PlotGroup.TYPE_SCATTER || seriesType == PlotGroup.TYPE_BUBBLE;
		if (xValues)
			updateScaleType((short) 1);
		else if (isValueScale())
			updateScaleType((short) 0);
		super.applySeriesType(galleryType, seriesType, stockClose);
	}
}
