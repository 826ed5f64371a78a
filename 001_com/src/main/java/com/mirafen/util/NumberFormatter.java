package com.mirafen.util;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * Splits numbers into the digit strings that number formats write: integer, fraction and
 * exponent digits for fixed, scientific and General output, and whole part, numerator and
 * denominator for fractions. The results stay in the public fields until the next call.
 */
public class NumberFormatter
{
	/** Integer digits, empty when the integer part is zero. */
	public final CharBuffer firstDigits = new CharBuffer();
	/** Fraction digits. */
	public final CharBuffer secondDigits = new CharBuffer();
	/** Exponent digits of scientific output. */
	public final CharBuffer thirdDigits = new CharBuffer();
	public final CharBuffer intDigits = firstDigits;
	public final CharBuffer fracDigits = secondDigits;

	public boolean negative;
	public boolean exponentNegative;
	/** Whether the General output of the last call uses an exponent. */
	private boolean generalExponent;

	/** Whole part, numerator and denominator from splitNumber. */
	public double firstValue;
	public double secondValue;
	public double thirdValue;

	/** Widest General output, in characters. */
	private static final int GENERAL_WIDTH = 11;

	private static BigDecimal decimal(double value)
	{
		return new BigDecimal(Double.toString(Math.abs(value)));
	}

	private static void put(CharBuffer target, String digits)
	{
		target.clear();
		target.append(digits);
	}

	private static String trimZeros(String fraction)
	{
		int end = fraction.length();
		while (end > 0 && fraction.charAt(end - 1) == '0')
		{
			end--;
		}
		return fraction.substring(0, end);
	}

	/**
	 * Splits number into digits.
	 * <ul>
	 * <li>mode -1: fixed, with digits fraction digits; a negative number keeps its sign even when it
	 * rounds to zero, as spreadsheets show it.</li>
	 * <li>mode 0: scientific, with digits significant digits of which split stand before the
	 * point.</li>
	 * <li>other modes: General output at most mode characters wide.</li>
	 * </ul>
	 * With trim, trailing zeros of the fraction are dropped.
	 */
	public void doubleToDigits(double number, int digits, int mode, boolean trim, int split)
	{
		firstDigits.clear();
		secondDigits.clear();
		thirdDigits.clear();
		exponentNegative = false;
		generalExponent = false;
		negative = number < 0.0;
		if (Double.isNaN(number) || Double.isInfinite(number))
		{
			return;
		}
		if (mode == -1)
		{
			fixed(number, Math.max(0, digits), trim);
		}
		else if (mode == 0)
		{
			scientific(number, Math.max(1, digits), split, trim);
		}
		else
		{
			general(number, mode > 0 ? mode : GENERAL_WIDTH);
		}
	}

	private void fixed(double number, int fractionDigits, boolean trim)
	{
		BigDecimal rounded = decimal(number).setScale(fractionDigits, RoundingMode.HALF_UP);
		String plain = rounded.toPlainString();
		int point = plain.indexOf('.');
		String whole = (point < 0) ? plain : plain.substring(0, point);
		String fraction = (point < 0) ? "" : plain.substring(point + 1);
		if (whole.equals("0"))
		{
			whole = "";
		}
		put(firstDigits, whole);
		put(secondDigits, trim ? trimZeros(fraction) : fraction);
	}

	private void scientific(double number, int significant, int split, boolean trim)
	{
		BigDecimal value = decimal(number);
		int intDigits = Math.max(0, split);
		int fractionDigits = Math.max(0, significant - intDigits);
		int exponent = 0;
		BigDecimal mantissa = BigDecimal.ZERO;
		if (value.signum() != 0)
		{
			int leading = value.precision() - value.scale() - 1;
			exponent = leading - Math.max(0, intDigits - 1);
			mantissa = value.movePointLeft(exponent).setScale(fractionDigits, RoundingMode.HALF_UP);
			int limit = Math.max(1, intDigits);
			if (mantissa.setScale(0, RoundingMode.DOWN).toPlainString().length() > limit)
			{
				exponent++;
				mantissa = value.movePointLeft(exponent).setScale(fractionDigits, RoundingMode.HALF_UP);
			}
		}
		else
		{
			negative = false;
			mantissa = mantissa.setScale(fractionDigits);
		}
		String plain = mantissa.toPlainString();
		int point = plain.indexOf('.');
		String whole = (point < 0) ? plain : plain.substring(0, point);
		String fraction = (point < 0) ? "" : plain.substring(point + 1);
		if (whole.equals("0"))
		{
			whole = "";
		}
		put(firstDigits, whole);
		put(secondDigits, trim ? trimZeros(fraction) : fraction);
		exponentNegative = exponent < 0;
		put(thirdDigits, Integer.toString(Math.abs(exponent)));
	}

	private void general(double number, int width)
	{
		BigDecimal value = decimal(number);
		if (value.signum() == 0)
		{
			negative = false;
			return;
		}
		double magnitude = Math.abs(number);
		if (magnitude >= 1e-9 && magnitude < Math.pow(10, width))
		{
			int whole = (magnitude >= 1.0) ? value.precision() - value.scale() : 1;
			int fractionDigits = Math.max(0, width - whole - 1);
			BigDecimal rounded = value.setScale(fractionDigits, RoundingMode.HALF_UP);
			String plain = rounded.toPlainString();
			int point = plain.indexOf('.');
			String wholeDigits = (point < 0) ? plain : plain.substring(0, point);
			String fraction = (point < 0) ? "" : trimZeros(plain.substring(point + 1));
			boolean significant = rounded.signum() != 0 && (magnitude >= 1.0 || fraction.length() > 0);
			if (wholeDigits.length() <= width && significant)
			{
				put(firstDigits, wholeDigits.equals("0") ? "" : wholeDigits);
				put(secondDigits, fraction);
				return;
			}
		}
		int exponent = value.precision() - value.scale() - 1;
		int exponentDigits = Math.max(2, Integer.toString(Math.abs(exponent)).length());
		int fractionDigits = Math.max(0, width - 4 - exponentDigits);
		BigDecimal mantissa = value.movePointLeft(exponent).setScale(fractionDigits, RoundingMode.HALF_UP);
		if (mantissa.compareTo(BigDecimal.TEN) >= 0)
		{
			exponent++;
			mantissa = value.movePointLeft(exponent).setScale(fractionDigits, RoundingMode.HALF_UP);
		}
		String plain = mantissa.toPlainString();
		int point = plain.indexOf('.');
		put(firstDigits, (point < 0) ? plain : plain.substring(0, point));
		put(secondDigits, (point < 0) ? "" : trimZeros(plain.substring(point + 1)));
		exponentNegative = exponent < 0;
		String exponentText = Integer.toString(Math.abs(exponent));
		put(thirdDigits, (exponentText.length() < 2) ? "0" + exponentText : exponentText);
		generalExponent = true;
	}

	/**
	 * Appends the General output of the last doubleToDigits call: the digits, the decimal
	 * separator when there is a fraction and the exponent when there is one.
	 */
	public void append(CharBuffer sink, CharToken decimalSeparator)
	{
		if (firstDigits.m_nLength == 0)
		{
			sink.append('0');
		}
		else
		{
			sink.append(firstDigits);
		}
		if (secondDigits.m_nLength > 0)
		{
			sink.append(decimalSeparator);
			sink.append(secondDigits);
		}
		if (generalExponent)
		{
			sink.append('E');
			sink.append(exponentNegative ? '-' : '+');
			sink.append(thirdDigits);
		}
	}

	/**
	 * Splits number for a fraction format: firstValue is the whole part when intDigits is not 0
	 * (otherwise the whole part goes into the numerator), secondValue / thirdValue the fraction.
	 * The denominator is fixedDenominator when that is positive, otherwise the closest fraction
	 * with at most denominatorDigits digits in the denominator.
	 */
	public void splitNumber(double number, int intDigits, int denominatorDigits, int fixedDenominator)
	{
		negative = number < 0.0;
		double magnitude = Math.abs(number);
		double whole = (intDigits != 0) ? Math.floor(magnitude) : 0.0;
		double fraction = magnitude - whole;
		long numerator;
		long denominator;
		if (fixedDenominator > 0)
		{
			denominator = fixedDenominator;
			numerator = Math.round(fraction * denominator);
		}
		else
		{
			long maxDenominator = (long) Math.pow(10, Math.max(1, denominatorDigits)) - 1;
			long[] best = closestFraction(fraction, maxDenominator);
			numerator = best[0];
			denominator = best[1];
		}
		if (intDigits != 0 && numerator >= denominator)
		{
			whole += numerator / denominator;
			numerator %= denominator;
		}
		firstValue = whole;
		secondValue = numerator;
		thirdValue = denominator;
		if (whole == 0.0 && numerator == 0)
		{
			negative = false;
		}
	}

	/**
	 * The fraction closest to value with a denominator of at most maxDenominator, found from the
	 * continued fraction of value.
	 */
	private static long[] closestFraction(double value, long maxDenominator)
	{
		long p0 = 0, q0 = 1, p1 = 1, q1 = 0;
		double x = value;
		long bestP = Math.round(value), bestQ = 1;
		double bestError = Math.abs(value - bestP);
		for (int i = 0; i < 64; i++)
		{
			long a = (long) Math.floor(x);
			long p2 = a * p1 + p0;
			long q2 = a * q1 + q0;
			if (q2 > maxDenominator)
			{
				// best semiconvergent within the limit
				long k = (maxDenominator - q0) / q1;
				long ps = k * p1 + p0;
				long qs = k * q1 + q0;
				if (qs > 0 && Math.abs(value - (double) ps / qs) < bestError)
				{
					bestP = ps;
					bestQ = qs;
				}
				break;
			}
			double error = Math.abs(value - (double) p2 / q2);
			if (error < bestError)
			{
				bestError = error;
				bestP = p2;
				bestQ = q2;
			}
			p0 = p1;
			q0 = q1;
			p1 = p2;
			q1 = q2;
			double rest = x - a;
			if (rest < 1e-12)
			{
				break;
			}
			x = 1.0 / rest;
		}
		return new long[] { bestP, bestQ };
	}

	/**
	 * Appends value with up to 15 significant digits and no exponent, using decimalPoint as the
	 * separator.
	 */
	public void appendDoubleToBuf(double value, CharBuffer buffer, CharToken decimalPoint)
	{
		if (Double.isNaN(value) || Double.isInfinite(value))
		{
			buffer.append(Double.toString(value));
			return;
		}
		String plain = new BigDecimal(value).round(new MathContext(15, RoundingMode.HALF_UP)).stripTrailingZeros()
				.toPlainString();
		if (plain.equals("-0"))
		{
			plain = "0";
		}
		for (int i = 0; i < plain.length(); i++)
		{
			char c = plain.charAt(i);
			if (c == '.')
			{
				if (decimalPoint != null)
				{
					buffer.append(decimalPoint);
				}
				else
				{
					buffer.append('.');
				}
			}
			else
			{
				buffer.append(c);
			}
		}
	}
}
