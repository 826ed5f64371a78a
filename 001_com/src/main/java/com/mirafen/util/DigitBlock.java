package com.mirafen.util;

/**
 * One block of digit placeholders in a number format (integer, fraction or exponent part): how
 * many digits it shows, whether it fills from the left and whether it groups thousands.
 */
class DigitBlock
{
	int digitCount;
	boolean leftJustified;
	boolean commas;

	void clear()
	{
		digitCount = 0;
		leftJustified = false;
		commas = false;
	}

	void copy(DigitBlock other)
	{
		digitCount = other.digitCount;
		leftJustified = other.leftJustified;
		commas = other.commas;
	}

	boolean sameAs(DigitBlock other)
	{
		return digitCount == other.digitCount && leftJustified == other.leftJustified && commas == other.commas;
	}
}
