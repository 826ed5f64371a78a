package com.mirafen.util;

/**
 * Arithmetic on doubles as the engine needs it: decimal scaling and rounding, digit positions and
 * the little-endian byte form that files store numbers in.
 */
public final class DoubleMath
{
	private DoubleMath()
	{
	}

	public static double fabs(double value)
	{
		return Math.abs(value);
	}

	public static double pow(double base, double exponent)
	{
		return Math.pow(base, exponent);
	}

	/**
	 * Returns value * 10^exponent, dividing for negative exponents so that exact decimals stay
	 * exact where they can.
	 */
	public static double pow10(double value, int exponent)
	{
		if (exponent >= 0)
		{
			return value * Math.pow(10.0, exponent);
		}
		return value / Math.pow(10.0, -exponent);
	}

	/**
	 * Position of the first significant digit: 1 for values in [1, 10), 3 for [100, 1000), 0 for
	 * [0.1, 1), -1 for [0.01, 0.1); 0 for zero.
	 */
	public static int firstDigit(double value)
	{
		if (value == 0.0 || Double.isNaN(value) || Double.isInfinite(value))
		{
			return 0;
		}
		int digit = (int) Math.floor(Math.log10(Math.abs(value))) + 1;
		// log10 can land just below an exact power of ten.
		double scaled = Math.abs(value) / Math.pow(10.0, digit);
		if (scaled >= 1.0)
		{
			digit++;
		}
		else if (scaled < 0.1)
		{
			digit--;
		}
		return digit;
	}

	/**
	 * Rounds half away from zero to the given number of decimal places; negative places round to
	 * tens, hundreds and so on.
	 */
	public static double round(double value, int places)
	{
		if (Double.isNaN(value) || Double.isInfinite(value))
		{
			return value;
		}
		if (places > 300 || places < -300)
		{
			return places > 0 ? value : 0.0;
		}
		java.math.BigDecimal decimal = new java.math.BigDecimal(Double.toString(value));
		return decimal.setScale(places, java.math.RoundingMode.HALF_UP).doubleValue();
	}

	public static int compare(double first, double second)
	{
		return (first < second) ? -1 : ((first > second) ? 1 : 0);
	}

	public static boolean isValidNumber(double value)
	{
		return !Double.isNaN(value) && !Double.isInfinite(value);
	}

	/**
	 * Writes the IEEE bits of value to eight bytes at offset, least significant byte first.
	 */
	public static void doubleToBytes(double value, byte[] bytes, int offset)
	{
		long bits = Double.doubleToLongBits(value);
		for (int i = 0; i < 8; i++)
		{
			bytes[offset + i] = (byte) (bits >>> (8 * i));
		}
	}
}
