package com.mirafen.util;

/**
 * What an update pass of a model hands to the texts it refreshes (a chart's axis labels and
 * titles): the value each of them shows.
 */
public interface UpdateInfo
{
	/** The value the element shows, or null when the pass has none for it. */
	CellValue getTextValue(Object element);
}
