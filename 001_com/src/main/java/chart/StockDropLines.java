package chart;

import com.mirafen.util.BufferKey;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;

/**
 * A line part of a plot group: its drop lines, high-low lines or series lines. Hidden until a
 * file or the API shows it.
 */
public class StockDropLines extends ChartObject
{
	private PlotGroup group;

	StockDropLines(PlotGroup group)
	{
		super(false);
		this.group = group;
	}

	protected StockDropLines(StockDropLines src, CopyContext cc)
	{
		super(src, cc);
	}

	@Override
	public CloneableNode sharedNewInstance(CopyContext cc)
	{
		return new StockDropLines(this, cc);
	}

	@Override
	public void sharedCopy(BufferKey src, CopyContext cc)
	{
		super.sharedCopy(src, cc);
		group = (PlotGroup) ChartValidator.getDstCopy(((StockDropLines) src).group, cc);
	}

	@Override
	Chart getChart()
	{
		return group.getAxes().getChartInstance();
	}
}
