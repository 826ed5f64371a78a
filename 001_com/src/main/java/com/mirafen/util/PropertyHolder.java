package com.mirafen.util;

/**
 * A property set of an object; its keys are a kind of their own.
 */
public interface PropertyHolder extends PropertySet
{
	public static abstract class EProperty extends PropertySet.EProperty
	{
	}
}
