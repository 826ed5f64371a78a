package chart;

import com.mirafen.ss.Formula;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;

/**
 * An error bar of a series in one direction (x or y, plus or minus): hidden until shown; how the
 * error is measured (the value type as the file reader and writer number it) and its value,
 * whether the bar ends in a cap, and its line. Value type 4 takes the errors from the cells of
 * calcformula.
 */
public class ErrorBar extends ChartObject
{
	/** Value types: how the error of a point is measured. */
	public static final int PERCENT = 1, FIXED = 2, STD_DEVIATION = 3, CUSTOM = 4, STD_ERROR = 5;

	/** The length of the cap across the bar end, in twips. */
	private static final int TEE_TOP_SIZE = 120;

	private Series series;
	private int index;
	private int valueType = 1;
	private double value = 1.0;
	private boolean teeTop = true;
	/** The cells that hold the errors, for value type 4. */
	public Formula calcformula;

	ErrorBar(Series series, int index)
	{
		super(false);
		this.series = series;
		this.index = index;
	}

	protected ErrorBar(ErrorBar src, CopyContext cc)
	{
		super(src, cc);
	}

	@Override
	protected CloneableNode sharedNewInstance(CopyContext cc)
	{
		return new ErrorBar(this, cc);
	}

	@Override
	protected void sharedCopy(BufferKey src, CopyContext cc)
	{
		ErrorBar e = (ErrorBar) src;
		index = e.index;
		valueType = e.valueType;
		value = e.value;
		teeTop = e.teeTop;
		calcformula = e.calcformula;
		super.sharedCopy(src, cc);
		series = (Series) ChartValidator.getDstCopy(e.series, cc);
	}

	@Override
	Chart getChart()
	{
		return series.getChart();
	}

	public boolean isXDirection()
	{
		return index < 2;
	}

	public boolean isPlus()
	{
		return (index & 1) == 0;
	}

	public int getTeeTopSize()
	{
		return TEE_TOP_SIZE;
	}

	/**
	 * The bars of the series' plottable points: x is the point's x value (or category number),
	 * y its value, and extra where the bar ends (x or y plus or minus the error). Custom errors
	 * come from the cells of calcformula, which the sheet evaluates; they are not plotted here.
	 */
	public PlotValues getPlotValues()
	{
		PlotValues values = new PlotValues(3);
		if (valueType == CUSTOM)
			return values;
		int n = series.getDataPointCount();
		double sum = 0, sumSq = 0;
		int count = 0;
		for (int i = 0; i < n; i++)
		{
			ChartSeries p = series.getDataPointImpl(i);
			if (p.isPlottable())
			{
				double v = isXDirection() ? xOf(p, i) : p.getYValue();
				sum += v;
				sumSq += v * v;
				count++;
			}
		}
		double deviation = count > 1 ? Math.sqrt(Math.max(0, (sumSq - sum * sum / count) / (count - 1))) : 0;
		double sign = isPlus() ? 1 : -1;
		for (int i = 0; i < n; i++)
		{
			ChartSeries p = series.getDataPointImpl(i);
			if (!p.isPlottable())
				continue;
			double x = xOf(p, i), y = p.getYValue();
			double base = isXDirection() ? x : y;
			double error;
			switch (valueType)
			{
				case PERCENT:
					error = Math.abs(base) * value / 100;
					break;
				case STD_DEVIATION:
					error = value * deviation;
					break;
				case STD_ERROR:
					error = count > 0 ? deviation / Math.sqrt(count) : 0;
					break;
				default:
					error = value;
			}
			values.addPoint(x, y).setExtra(base + sign * error);
		}
		return values;
	}

	private static double xOf(ChartSeries p, int index)
	{
		return p.isXValueSet() ? p.getSlot(1).getValue() : index + 1;
	}

	/** The direction: 0 x plus, 1 x minus, 2 y plus, 3 y minus. */
	public int getIndex()
	{
		return index;
	}

	/** How the error is measured. */
	public int getSource()
	{
		return valueType;
	}

	public void setSource(short type)
	{
		setValueType(type);
	}

	public void setValueType(int type)
	{
		valueType = type;
		notifyChanged();
	}

	public double getValue()
	{
		return value;
	}

	public void setValue(double value)
	{
		this.value = value;
		notifyChanged();
	}

	/** Whether the bar ends in a cap. */
	public boolean isTeeTop()
	{
		return teeTop;
	}

	public void setShowEndCap(boolean show)
	{
		teeTop = show;
		notifyChanged();
	}
}
