package com.mirafen.util;

import java.util.Arrays;

/**
 * Fills arrays or parts of them with one value.
 */
public final class ArrayFiller
{
	private ArrayFiller()
	{
	}

	public static void fill(byte[] array, byte value)
	{
		Arrays.fill(array, value);
	}

	public static void fill(int[] array, int value)
	{
		Arrays.fill(array, value);
	}

	public static void fill(int[] array, int from, int to, int value)
	{
		Arrays.fill(array, from, to, value);
	}
}
