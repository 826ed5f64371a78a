package com.mirafen.util;

/**
 * Paints the items of a model it is handed (a legend's entries), each where its layout put it.
 */
public interface PaintContext
{
	void paintItem(Object item);
}
