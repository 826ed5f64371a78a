package com.mirafen.ss;

import com.mirafen.CellException;

/**
 * An anchor kept in the sheet's second anchor tree (m_anchorsEx): something laid over cells that
 * may take over formatting them itself.
 */
public interface ExtendedAnchor extends Anchor
{
	/**
	 * Offered a format change of row1..row2, col1..col2; true when the anchor did it itself and
	 * the cells are not to be formatted.
	 */
	boolean onFormat(int row1, int col1, int row2, int col2, CellFormat format) throws CellException;
}
