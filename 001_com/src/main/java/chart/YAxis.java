package chart;

import com.mirafen.util.CopyContext;

/**
 * The value (y) axis of an axis group; its scale spans the values of the group's series as they
 * are plotted (stacked where the series stack).
 */
public class YAxis extends AxisOwner
{
	YAxis(AxisGroup group)
	{
		super(group);
		reset();
	}

	protected YAxis(YAxis src, CopyContext cc)
	{
		super(src, cc);
	}

	@Override
	public void createDefaultScale()
	{
		m_scale = new DisplayUnitScale(this);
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
		return 1;
	}

	@Override
	public boolean isVertical()
	{
		return !horizontal;
	}

	@Override
	public double getValueMax(boolean bAxesModelRequested)
	{
		return bAxesModelRequested ? axes.getAxesLimit(false, false) : axes.getGroupLimit(false, false);
	}

	@Override
	public double getValueMin(boolean bAxesModelRequested)
	{
		return bAxesModelRequested ? axes.getAxesLimit(true, false) : axes.getGroupLimit(true, false);
	}
}
