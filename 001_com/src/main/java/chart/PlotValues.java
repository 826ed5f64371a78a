package chart;

import com.mirafen.util.Array;

/**
 * The points a series or trend line plots, in order. Point objects are kept when the list
 * shrinks and reused when it grows again.
 */
public class PlotValues
{
	private final int slotCount;
	private final Array points = new Array(DataPoint.class);
	private int count;

	/**
	 * @param slotCount the values per point (2 for x and y, 3 with an extra value)
	 */
	public PlotValues(int slotCount)
	{
		this.slotCount = slotCount;
	}

	public int getValueCount()
	{
		return count;
	}

	public DataPoint getValue(int index)
	{
		if (index < 0 || index >= count)
			throw new IndexOutOfBoundsException("point " + index + " of " + count);
		return (DataPoint) points.getObject(index);
	}

	/**
	 * Sets the number of points. With clear the kept points lose their values; with allocate
	 * every point below the count exists, so that it can be set through getValue.
	 */
	public void reset(int newCount, boolean clear, boolean allocate)
	{
		if (allocate)
			ensurePoints(newCount);
		if (clear)
		{
			for (int i = 0; i < Math.min(newCount, points.getSize()); i++)
			{
				DataPoint point = (DataPoint) points.getObject(i);
				if (point != null)
					point.clear();
			}
		}
		count = Math.min(newCount, points.getSize());
	}

	/**
	 * Appends a point with the given x and y.
	 */
	public DataPoint addPoint(double x, double y)
	{
		ensurePoints(count + 1);
		DataPoint point = (DataPoint) points.getObject(count++);
		point.clear();
		point.setX(x);
		point.setY(y);
		return point;
	}

	private void ensurePoints(int size)
	{
		if (points.getSize() < size)
			points.setSize(size, false);
		for (int i = 0; i < size; i++)
		{
			if (points.getObject(i) == null)
				points.setObject(i, new DataPoint(slotCount));
		}
	}
}
