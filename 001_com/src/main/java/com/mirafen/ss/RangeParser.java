package com.mirafen.ss;

import com.mirafen.util.WeightCursor;

/**
 * Reads an A1-style area at a cursor: a cell (B3, $B$3), an area (B3:D7), and with whole
 * rows and columns allowed, whole columns (B:D) and whole rows (3:7). On failure the cursor is
 * left where it was.
 */
public class RangeParser
{
	private final int[] part = new int[2];

	/**
	 * @param wc        the cursor; advanced past the area when one is read
	 * @param area      receives the area (rows and columns from 0)
	 * @param wholeRowsCols whether whole rows and whole columns are accepted
	 * @return whether an area was read
	 */
	public boolean cvtArea(WeightCursor wc, TArea area, boolean wholeRowsCols)
	{
		int start = wc.m_nNext;
		int kind1 = readPart(wc, part);
		if (kind1 == 0)
			return fail(wc, start);
		int row1 = part[0], col1 = part[1];
		int row2 = row1, col2 = col1;
		int kind2 = kind1;
		int beforeColon = wc.m_nNext;
		if (!wc.atEnd() && wc.m_chars[wc.m_nNext] == ':')
		{
			wc.m_nNext++;
			kind2 = readPart(wc, part);
			if (kind2 != kind1)
			{
				wc.m_nNext = beforeColon;
				kind2 = kind1;
			}
			else
			{
				row2 = part[0];
				col2 = part[1];
			}
		}
		if (kind1 != CELL && (!wholeRowsCols || wc.m_nNext == beforeColon))
			return fail(wc, start);
		if (!atTokenEnd(wc))
			return fail(wc, start);
		switch (kind1)
		{
		case COLUMN:
			row1 = 0;
			row2 = Sheet.MAX_ROW;
			break;
		case ROW:
			col1 = 0;
			col2 = Sheet.MAX_COL;
			break;
		default:
			break;
		}
		area.set(Math.min(row1, row2), Math.min(col1, col2), Math.max(row1, row2), Math.max(col1, col2));
		return true;
	}

	private static final int CELL = 1, COLUMN = 2, ROW = 3;

	/**
	 * Reads $?letters$?digits (a cell), $?letters (a column) or $?digits (a row) into out
	 * (row, column); the result is the kind read, or 0.
	 */
	private int readPart(WeightCursor wc, int[] out)
	{
		int pos = wc.m_nNext;
		int col = -1, row = -1;
		int p = pos;
		if (p < wc.m_nLength && wc.m_chars[p] == '$')
			p++;
		int letters = 0;
		int c = 0;
		while (p < wc.m_nLength && letters < 4)
		{
			char ch = Character.toUpperCase(wc.m_chars[p]);
			if (ch < 'A' || ch > 'Z')
				break;
			c = c * 26 + (ch - 'A' + 1);
			letters++;
			p++;
		}
		if (letters > 0)
		{
			col = c - 1;
			if (col > Sheet.MAX_COL)
				return 0;
		}
		int afterLetters = p;
		if (p < wc.m_nLength && wc.m_chars[p] == '$')
			p++;
		int digits = 0;
		long r = 0;
		while (p < wc.m_nLength && Character.isDigit(wc.m_chars[p]) && digits < 8)
		{
			r = r * 10 + (wc.m_chars[p] - '0');
			digits++;
			p++;
		}
		if (digits > 0)
		{
			if (r < 1 || r - 1 > Sheet.MAX_ROW)
				return 0;
			row = (int) (r - 1);
		}
		if (letters > 0 && digits > 0)
		{
			wc.m_nNext = p;
			out[0] = row;
			out[1] = col;
			return CELL;
		}
		if (letters > 0)
		{
			wc.m_nNext = afterLetters;
			out[0] = -1;
			out[1] = col;
			return COLUMN;
		}
		if (digits > 0)
		{
			wc.m_nNext = p;
			out[0] = row;
			out[1] = -1;
			return ROW;
		}
		return 0;
	}

	/** A reference ends where no letter, digit, '_' or '.' follows (else it is part of a name). */
	private static boolean atTokenEnd(WeightCursor wc)
	{
		if (wc.atEnd())
			return true;
		char ch = wc.m_chars[wc.m_nNext];
		return !(Character.isLetterOrDigit(ch) || ch == '_' || ch == '.' || ch == '(');
	}

	private static boolean fail(WeightCursor wc, int start)
	{
		wc.m_nNext = start;
		return false;
	}
}
