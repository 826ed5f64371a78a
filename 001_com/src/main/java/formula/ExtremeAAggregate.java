package formula;

import com.mirafen.util.CellValue;
import com.mirafen.util.ThreadLocale;

/**
 * MAXA and MINA: numbers count as they are, TRUE as 1, FALSE and text in cells as 0; a value
 * given directly must convert to a number. Empty cells are skipped; with no values the result
 * is 0. The first error becomes the result.
 */
class ExtremeAAggregate extends Aggregate
{
	final boolean max;
	boolean seen;
	double extreme;
	short firstError;

	ExtremeAAggregate(boolean max)
	{
		this.max = max;
	}

	public void evaluate(FormulaEvaluator evaluator, CalcValue[] args, int start, int nArgs)
	{
		evaluator.enumerateNumberArgs(this, nArgs, start, false);
	}

	void init()
	{
		seen = false;
		extreme = 0.;
		firstError = 0;
	}

	private void add(double nValue)
	{
		if (!seen || (max ? nValue > extreme : nValue < extreme))
			extreme = nValue;
		seen = true;
	}

	void enumerate(FormulaEvaluator evaluator, CalcValue val)
	{
		if (val.isEmpty())
			return;
		if (val.checkNumber(evaluator))
			add(val.m_nNumber);
		else if (firstError == 0)
			firstError = (short) val.m_nNumber;
	}

	void enumerate(ThreadLocale locale, CellValue val)
	{
		if (val.isNumber())
			add(val.m_nNumber);
		else if (val.isText())
			add(0.);
		else if (val.isLogical())
			add(val.isTrue(locale, true) ? 1. : 0.);
		else if (val.isError() && firstError == 0)
			firstError = val.getError();
	}

	void finish(CalcValue cv)
	{
		if (cv.isError())
			return;
		if (firstError != 0)
			cv.setError(firstError);
		else
			cv.setValue(extreme);
	}
}
