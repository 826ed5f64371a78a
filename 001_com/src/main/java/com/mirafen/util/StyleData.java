package com.mirafen.util;

/**
 * A style (a set of formats) applied to the elements of a model, one element at a time.
 */
public interface StyleData
{
	void applyTo(Object element);
}
