package chart;

import com.mirafen.util.BufferKey;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;

/**
 * The legend entry of a point (or, through its first point, of a series).
 */
public class LegendItem extends AbstractLegendItem
{
	private ChartSeries point;

	LegendItem(ChartSeries point)
	{
		this.point = point;
	}

	protected LegendItem(LegendItem src, CopyContext cc)
	{
		super(src, cc);
	}

	@Override
	protected CloneableNode sharedNewInstance(CopyContext cc)
	{
		return new LegendItem(this, cc);
	}

	@Override
	protected void sharedCopy(BufferKey src, CopyContext cc)
	{
		super.sharedCopy(src, cc);
		point = (ChartSeries) ChartValidator.getDstCopy(((LegendItem) src).point, cc);
	}

	@Override
	Chart getChart()
	{
		return point.getChartImpl();
	}
}
