package formula;

import com.mirafen.util.CellValue;
import com.mirafen.util.ThreadLocale;

/**
 * Counts the values that are not blank (COUNTBLANK subtracts this from the cell count): empty
 * cells and empty text are blank, everything else, errors included, counts.
 */
final class CountAggregate extends Aggregate
{
	int count;

	void init()
	{
		count = 0;
	}

	void enumerate(FormulaEvaluator evaluator, CalcValue val)
	{
		enumerate((ThreadLocale) null, val);
	}

	void enumerate(ThreadLocale locale, CellValue val)
	{
		if (!val.isEmpty() && !(val.isText() && val.m_text.length() == 0))
			++count;
	}

	void finish(CalcValue vb)
	{
		vb.setValue(count);
	}
}
