package chart;

import com.mirafen.util.BufferKey;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;

/**
 * The legend entry of a trend line.
 */
public class LegendItemImpl extends AbstractLegendItem
{
	private TrendLine trendLine;

	LegendItemImpl(TrendLine trendLine)
	{
		this.trendLine = trendLine;
	}

	protected LegendItemImpl(LegendItemImpl src, CopyContext cc)
	{
		super(src, cc);
	}

	@Override
	protected CloneableNode sharedNewInstance(CopyContext cc)
	{
		return new LegendItemImpl(this, cc);
	}

	@Override
	protected void sharedCopy(BufferKey src, CopyContext cc)
	{
		super.sharedCopy(src, cc);
		trendLine = (TrendLine) ChartValidator.getDstCopy(((LegendItemImpl) src).trendLine, cc);
	}

	@Override
	Chart getChart()
	{
		return trendLine.getChart();
	}
}
