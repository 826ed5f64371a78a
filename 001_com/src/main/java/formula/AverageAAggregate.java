/*
 * Averages its arguments in the AVERAGEA style: init clears the running sum, count and first error
 * code, each enumerate call folds one value in, and finish writes the average, the first error
 * seen, or error code 2 when nothing was counted.
 */
package formula;

import com.mirafen.util.CellValue;
import com.mirafen.util.ThreadLocale;

class AverageAAggregate extends Aggregate
{
	double sum;
	int count;
	short firstError;

	public void evaluate(FormulaEvaluator eval, CalcValue[] args, int startIdx, int nArgs)
	{
		boolean throwOnError = true;
		eval.enumerateNumberArgs(this, nArgs, startIdx, throwOnError);
	}

	void init()
	{
		sum = 0.0;
		count = 0;
		firstError = 0;
	}

	/**
	 * Numbers count as themselves and empty values as zero; text and logicals count only if
	 * checkNumber converts them, otherwise their m_nNumber is kept as the error code.
	 */
	void enumerate(FormulaEvaluator eval, CalcValue theVal)
	{
		if (theVal.isNumber())
		{

		}
		else if (theVal.isText() || theVal.isLogical())
		{
			if (!theVal.checkNumber(eval))
			{
				if (0 == firstError)
					firstError = (short)theVal.m_nNumber;
				return ;
			}
		}
		else if (theVal.isError())
		{
			if (0 == firstError)
				firstError = (short)theVal.m_nNumber;
			return;
		}
		else if (theVal.isEmpty())
		{
			theVal.m_nNumber = 0.0;
		}
		else
		{
			return ;
		}

		sum += theVal.m_nNumber;
		count++;

	}

	/**
	 * Text counts as zero and a true logical as one, so 4, TRUE and a text cell give sum 5 over
	 * count 3.
	 */
	void enumerate(ThreadLocale ctx, CellValue theVal)
	{
		if (theVal.isNumber())
		{
			sum += theVal.m_nNumber;
			count++;
		}
		else if (theVal.isText())
		{
			count++;
		}
		else if (theVal.isLogical())
		{

			boolean val = theVal.isTrue(ctx, true);
			if (val)
				sum += 1.0;
			count++;
		}
		else if (theVal.isError() && 0 == firstError)
			firstError = (short)theVal.m_nNumber;
	}

	void finish(CalcValue result)
	{
		// An error already in result wins over everything gathered here.
		if (result.isError())
			return;
		else if (0 != firstError)
			result.setError(firstError);
		else if (count <= 0)
			result.setError((short)2);
		else
			result.setValue(sum / (double)count);
	}
}
