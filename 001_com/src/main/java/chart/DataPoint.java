package chart;

/**
 * The values plotted for one point of a series: x, y and, for bubble and percent values, an
 * extra value. A point made with fewer slots reads NaN for the missing ones.
 */
public class DataPoint
{
	private final double[] values;

	public DataPoint(int slotCount)
	{
		values = new double[Math.max(slotCount, 2)];
		clear();
	}

	/**
	 * Sets every value to NaN (no value).
	 */
	public void clear()
	{
		java.util.Arrays.fill(values, Double.NaN);
	}

	public int getSlotCount()
	{
		return values.length;
	}

	public double getXValue()
	{
		return values[0];
	}

	public double getYValue()
	{
		return values[1];
	}

	public double getExtraValue()
	{
		return values.length > 2 ? values[2] : Double.NaN;
	}

	public void setX(double x)
	{
		values[0] = x;
	}

	public void setY(double y)
	{
		values[1] = y;
	}

	public void setExtra(double extra)
	{
		if (values.length > 2)
			values[2] = extra;
	}
}
