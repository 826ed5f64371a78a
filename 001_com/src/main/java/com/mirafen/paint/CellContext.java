package com.mirafen.paint;

import com.mirafen.util.ReferenceValue;

/**
 * The owner of a set of style properties (a cell format, a chart format, a drawing's format
 * holder): it gives the palette that the styles' color indexes refer to, and is mapped to its
 * copy when the styles are copied.
 */
public interface CellContext extends ReferenceValue
{
	Palette getPalette();
}
