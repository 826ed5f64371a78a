package chart;

import com.mirafen.util.CopyContext;

/**
 * The series (z) axis of a 3-D chart: one step per series.
 */
public class ZAxis extends AxisOwner
{
	ZAxis(AxisGroup group)
	{
		super(group);
		reset();
	}

	protected ZAxis(ZAxis src, CopyContext cc)
	{
		super(src, cc);
	}

	@Override
	public void createDefaultScale()
	{
		m_scale = new CategoryAxis(this);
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
		return 2;
	}

	@Override
	public boolean isVertical()
	{
		return false;
	}

	/** The series run from 1 to their count. */
	@Override
	public double getValueMax(boolean bAxesModelRequested)
	{
		return Math.max(1, getAxesModel().getSeriesCount());
	}

	@Override
	public double getValueMin(boolean bAxesModelRequested)
	{
		return 1;
	}
}
