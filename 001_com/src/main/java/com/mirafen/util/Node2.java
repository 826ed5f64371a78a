package com.mirafen.util;

/**
 * One block of digit placeholders in a number format (integer, fraction or exponent part): how
 * many digits it shows, whether it fills from the left and whether it groups thousands.
 */
class Node2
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

	void copy(Node2 other)
	{
		digitCount = other.digitCount;
		leftJustified = other.leftJustified;
		commas = other.commas;
	}

	boolean sameAs(Node2 other)
	{
		return digitCount == other.digitCount && leftJustified == other.leftJustified && commas == other.commas;
	}
}
