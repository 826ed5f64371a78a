/*
 * Holds the formula of a chart series and caches its evaluated result. Evaluation is lazy: clear,
 * copy, setFormula and invalidate only set recalcPending, and every reader calls recalcIfPending
 * before it touches result. The sheet and the calc engine are always reached through the owning
 * series, so series must be set before any evaluation.
 */
package com.mirafen.ss;

import com.mirafen.CellException;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CellValue;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.CharBuffer;

public class FormulaCell extends CellData implements FormulaHolder
{
	private final ChartSeries series;
	/**
	 * Taken from the calc engine once per cell, then refilled in place by copy and recalc.
	 */
	private final CalcResult result;

	boolean recalcPending;
	/**
	 * clear sets this to 1, and copy takes it from the source cell.
	 */
	short clearState;

	protected FormulaCell(FormulaCell i, CopyContext context)
	{
		super(i, context);
		// series must be assigned before the next line, because getCalcEngine reaches the engine
		// through it.
		series = (ChartSeries)Helpers.getDstCopy(i.series, context);
		result = getCalcEngine().getValue();
	}

	FormulaCell(ChartSeries series)
	{
		this.series = series;
		result = getCalcEngine().getValue();
		// clear also marks the cell for recalculation, so the first read evaluates the formula.
		clear();
	}

	@Override
	public void clear()
	{
		super.clear();
		// the superclass constructor may call this before the result is set
		if (result != null)
		{
			result.setEmpty();
		}

		clearState = 1;

		invalidate();
	}

	@Override
	public CloneableNode newInstance(CopyContext context)
	{
		return new FormulaCell(this, context);
	}

	@Override
	public void copy(BufferKey cl, CopyContext context)
	{
		FormulaCell newCell = (FormulaCell)cl;

		clearState = newCell.clearState;
		super.copy(newCell, context);
		// The source's result is copied, but invalidate below still forces a fresh evaluation on
		// the next read.
		result.copy(newCell.result);
		invalidate();
	}

	void recalcIfPending()
	{
		if (recalcPending)
		{
			recalc();
			// The flag is cleared only after recalc returns, so if recalc throws, the cell stays
			// pending for the next read.
			recalcPending = false;
		}
	}

	FormulaEvaluator getCalcEngine()
	{
		return series.getSheet().m_book.getCalcEngine();
	}

	public int getCol1()
	{
		recalcIfPending();
		return result.getCol1();
	}

	CellValue dataPointsAt(int i)
	{
		boolean visibleOnly = series.getPlotVisibleValuesOnly();
		return getDataPoint(i, visibleOnly);
	}

	CellValue getDataPoint(int i, boolean hidd)
	{
		recalcIfPending();
		return result.getDataPoint(i, hidd, true);
	}

	public int getDataPointCountInRows()
	{
		recalcIfPending();
		boolean visibleOnly = series.getPlotVisibleValuesOnly();
		return result.getDataPointCount(visibleOnly, true);
	}

	public void putDataPoint(double i) throws CellException
	{
		recalcIfPending();
		result.putDataPoint(i);
	}

	public void putCellValue(int row, int col, CharBuffer text) throws CellException
	{
		recalcIfPending();
		getSheet().setText(row, col, text);
	}

	public int getRow1()
	{
		recalcIfPending();
		return result.getRow1();
	}

	public void invalidate()
	{
		recalcPending = true;
	}

	void recalc()
	{
		if (isFormula())
		{
			// The formula is evaluated against the series' sheet at row 0, column 0.
			result.copy(getCalcEngine().evaluate(m_formula, getSheet(), 0, 0, false));
		}
		else
		{
			// Without a formula, a text result is kept and any other result is emptied.
			if (!result.isText())
			{
				result.setEmpty();
			}
		}
	}

	@Override
	public void setFormula(Formula m)
	{
		super.setFormula(m);
		result.setEmpty();
		invalidate();
	}

	@Override
	public Formula getFormula()
	{
		return m_formula;
	}

	public Sheet getSheet()
	{
		return series.getSheet();
	}

	public Formula swapFormula(Formula m)
	{
		Formula tempFormula = m_formula;
		m_formula = m;
		// Unlike setFormula, this swap neither clears nor invalidates the cached result; callers
		// must call invalidate to re-evaluate.
		return tempFormula;
	}

	public final boolean hasChangeCount()
	{
		// Always false, which is why setLastChangeCount ignores its argument.
		return false;
	}

	public void setLastChangeCount(int i)
	{
	}
}
