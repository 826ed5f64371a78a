/*
 * Holds one cell's contents: a value, optional font runs, an optional formula, a value-format
 * index and two flags. clear puts all of these back to their empty state, and copy fills them from
 * another CellData.
 */
package com.mirafen.ss;

import com.mirafen.paint.FontRuns;
import com.mirafen.util.BufferBase;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CellValue;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;

public class CellData extends BufferBase
{
	public CellValue	m_value;

	public FontRuns	m_runs;

	public Formula				m_formula;
	/**
	 * Kept in a one-element array; the initial value and clear both set it to -1.
	 */
	public short[]				m_valueFormatIndex	= new short[]{ -1 };
	public boolean				m_b123Prefix;
	public boolean				m_bWordWrap;

	protected CellData(final CellData lSrc, final CopyContext lCC)
	{
		super(lSrc, lCC);
		m_value = new CellValue();
	}	
	
	public CellData()
	{
		m_value = new CellValue();
		clear();
	}

	@Override
	public void clear()
	{
		// Creates the value object first if it does not exist yet, so it can then be cleared.
		if (m_value == null)
			m_value = new CellValue();	
			
		m_value.clear();
		m_runs = null;
		m_formula = null;
		m_valueFormatIndex[0] = -1;
		m_bWordWrap = false;
		m_b123Prefix = false;
	}

	@Override
	public CloneableNode newInstance(final CopyContext lCC)
	{
		return new CellData();
	}

	@Override
	public void copy(final BufferKey pIn, final CopyContext lCC)
	{
		final CellData	lCellDataIn = (CellData)pIn;
		final SheetCopyInfo	lSCI = SheetCopyInfo.getCopyInfo(lCC, null);
		m_value.copy(lCellDataIn.m_value, lSCI);
		// The formula is cloned through the sheet copy info instead of being shared, and stays
		// null when the source has no formula.
		m_runs = (FontRuns)Helpers.clone(lCellDataIn.m_runs, lCC);
		m_formula = lCellDataIn.isFormula() ? lCellDataIn.m_formula.clone(lSCI) : null;
		m_b123Prefix = lCellDataIn.m_b123Prefix;
		m_bWordWrap = lCellDataIn.m_bWordWrap;
	}

	public void moveValue(final Cell pSetCellEntry)
	{
		pSetCellEntry.setEntry(this);
		m_value.clear();
	}

	public CellValue getValue()
	{
		return m_value;
	}

	public short getValueFormatIndex()
	{
		return m_valueFormatIndex[0];
	}

	
	public Formula getFormula()
	{
		return m_formula;
	}

	
	public void setFormula(final Formula lF)
	{
		// The same formula leaves the cell unchanged. A different one first clears the value, runs
		// and flags, so setting null empties the cell.
		if (lF != m_formula)
		{
			clear();
			m_formula = lF;
		}
	}

	public boolean isFormula()
	{
		return m_formula != null;
	}

	public boolean is123Prefix()
	{
		return m_b123Prefix;
	}

	public boolean isWordWrap()
	{
		return m_bWordWrap;
	}

}
