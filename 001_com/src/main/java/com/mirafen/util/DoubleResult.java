package com.mirafen.util;

/**
 * A double that a function hands back through a parameter.
 */
public final class DoubleResult
{
	public double m_value;
}
