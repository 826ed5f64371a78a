package com.mirafen.util;

/**
 * Iterates over the positions of the set bits of an int, lowest first.
 */
public final class BitSetIterator
{
	private int remaining;

	public BitSetIterator(int bits)
	{
		remaining = bits;
	}

	public boolean hasNext()
	{
		return remaining != 0;
	}

	/**
	 * The position of the next set bit.
	 */
	public int next()
	{
		if (remaining == 0)
		{
			throw new java.util.NoSuchElementException();
		}
		int bit = Integer.numberOfTrailingZeros(remaining);
		remaining &= remaining - 1;
		return bit;
	}
}
