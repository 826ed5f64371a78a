package formula;

import com.mirafen.util.CellValue;
import com.mirafen.util.ThreadLocale;

/**
 * FVSCHEDULE: the principal grown by each rate of the schedule in turn. Empty cells are rates of
 * 0; any other value that is not a number is #VALUE!, and the first error becomes the result.
 */
class FvScheduleAggregate extends Aggregate
{
	/** The amount to grow, set by the caller before the rates are enumerated. */
	double principal;
	double value;
	short firstError;

	void init()
	{
		value = principal;
		firstError = 0;
	}

	void enumerate(FormulaEvaluator evaluator, CalcValue val)
	{
		if (val.isEmpty())
			return;
		if (val.checkNumber(evaluator))
			value *= 1. + val.m_nNumber;
		else if (firstError == 0)
			firstError = (short) val.m_nNumber;
	}

	void enumerate(ThreadLocale locale, CellValue val)
	{
		if (val.isNumber())
			value *= 1. + val.m_nNumber;
		else if (val.isError())
		{
			if (firstError == 0)
				firstError = val.getError();
		}
		else if (!val.isEmpty() && firstError == 0)
			firstError = 3;
	}

	void finish(CalcValue cv)
	{
		if (cv.isError())
			return;
		if (firstError != 0)
			cv.setError(firstError);
		else
			cv.setValue(value);
	}
}
