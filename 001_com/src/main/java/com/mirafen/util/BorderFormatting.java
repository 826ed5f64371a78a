package com.mirafen.util;

/**
 * A growable list of numbers (an axis's minor tick values, for one): add, read by position,
 * clear. Copying copies the numbers.
 */
public class BorderFormatting extends BufferBase
{
	private double[] values = new double[0];
	private int size;

	public BorderFormatting()
	{
	}

	public int getSize()
	{
		return size;
	}

	public double getValue(int index)
	{
		if (index < 0 || index >= size)
			throw new IndexOutOfBoundsException(index + " of " + size);
		return values[index];
	}

	/** Adds value at the end and returns its position. */
	public int add(double value)
	{
		if (size == values.length)
		{
			double[] grown = new double[size + Math.max(1, getGrowSize())];
			System.arraycopy(values, 0, grown, 0, size);
			values = grown;
		}
		values[size] = value;
		return size++;
	}

	/** How many places the list grows by when it is full. */
	public int getGrowSize()
	{
		return Math.max(8, size);
	}

	@Override
	public void clear()
	{
		size = 0;
	}

	@Override
	public boolean isEmpty()
	{
		return size == 0;
	}

	@Override
	public CloneableNode newInstance(CopyContext context)
	{
		return new BorderFormatting();
	}

	@Override
	public void copy(BufferKey source, CopyContext context)
	{
		BorderFormatting other = (BorderFormatting) source;
		values = new double[other.size];
		System.arraycopy(other.values, 0, values, 0, other.size);
		size = other.size;
	}
}
