/*
 * Computes a sample standard deviation from a running sum, sum of squares and count, as
 * sqrt((n·Σx² − (Σx)²) / (n(n−1))). Its two enumerate paths, one for formula arguments and one for
 * cell values, treat text and logical values differently.
 */
package formula;

import com.mirafen.util.CellValue;

/** STDEV formula accumulator. */
class StdDevAccumulator extends Aggregate
{
	double sum;
	double sumOfSquares;
	/** Total number of items processed. */
	int count;
	short errorCode;

	/** Enumerates the arguments into this accumulator. */
	public void evaluate(FormulaEvaluator evaluator, CalcValue[] values, int i_start, int i_count)
	{
        evaluator.enumerateNumberArgs(this, i_count, i_start, true);
	}

	void init()
	{
		sum = 0;
		sumOfSquares = 0;
		count = 0;
		errorCode = 0;
	}

	void enumerate(FormulaEvaluator evaluator, CalcValue value)
	{
		// On the argument path, numbers count as they are, text and logical values count only if
		// they convert to a number, and empty values count as 0. The first error code is kept and
		// its value skipped.
		if (value.isNumber())
		{
			;
		}
		else if (value.isText() || value.isLogical())
		{
			if (!value.checkNumber(evaluator))
			{
				if (errorCode == 0)
					errorCode = (short) value.m_nNumber;
				return;
			}
		}
		else if (value.isError())
		{
			if (errorCode == 0)
				errorCode = (short) value.m_nNumber;
			return;
		}
		else if (value.isEmpty())
		{
			value.m_nNumber = 0;
		}
		else
			return;
		sum += value.m_nNumber;
		sumOfSquares += value.m_nNumber * value.m_nNumber;
		++count;
	}

	void enumerate(com.mirafen.util.ThreadLocale group, CellValue item)
	{
		// On the cell-value path, text adds to the count as 0, TRUE counts as 1 and FALSE as 0. An
		// error only records the first code.
		if (item.isNumber())
		{
			sum += item.m_nNumber;
			sumOfSquares += item.m_nNumber * item.m_nNumber;
			++count;
		}
		else if (item.isText())
		{
			++count;
		}
		else if (item.isLogical())
		{
			if (item.isTrue(group, true))
			{
				sum += 1;
				sumOfSquares += 1;
			}
			++count;
		}
		else if (item.isError() && errorCode == 0)
			errorCode = (short) item.m_nNumber;
	}

	void finish(CalcValue value)
	{
		// For values 2, 4 and 6: n is 3, the sum is 12 and the squares total 56, so (168 − 144) /
		// 6 = 4 and the result is 2. Fewer than two items give error 2, and an error already in
		// value is left as it is.
		if (!value.isError())
		{
			if (errorCode != 0)
				value.setError(errorCode);
			else if (count <= 1)
				value.setError((short) 2);
			else
				value.setValue(Math.sqrt( (count * sumOfSquares - sum * sum)
					/ ( (double) count * (double) (count - 1))));
		}
	}
}
