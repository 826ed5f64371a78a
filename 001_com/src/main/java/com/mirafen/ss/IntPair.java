package com.mirafen.ss;

import com.mirafen.util.BufferBase;

/**
 * Integer pair.
 *
 *
 */
class IntPair extends BufferBase
{
	/** first value of the pair. */
	int first;

	/** second value of the pair. */
	int second;

	/**
	 * Construct a new pair.
	 *
	 * @param first
	 *            first value of the pair.
	 * @param second
	 *            second value of the pair.
	 */
	IntPair(
	    int first,
	    int second)
	{
		// This plain holder pairs two ints with no ordering or meaning attached.
		this.first = first;
		this.second = second;
	}

}
