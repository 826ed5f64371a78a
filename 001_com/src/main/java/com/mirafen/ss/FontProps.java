package com.mirafen.ss;

import com.mirafen.paint.FontProperties;

/**
 * The font of a cell format, as CellFormat.font() hands it out.
 */
public interface FontProps extends FontProperties
{
}
