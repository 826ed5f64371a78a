package formula;

import com.mirafen.util.CellValue;
import com.mirafen.util.ThreadLocale;

/**
 * GCD and LCM of the values, each truncated to an integer. A negative value is #NUM!, text or a
 * logical is #VALUE!; empty cells are skipped. The first error becomes the result.
 */
class GcdLcmAggregate extends Aggregate
{
	final boolean gcd;
	double result;
	boolean seen;
	short firstError;

	GcdLcmAggregate(boolean gcd)
	{
		this.gcd = gcd;
	}

	void init()
	{
		result = gcd ? 0. : 1.;
		seen = false;
		firstError = 0;
	}

	private static double gcdOf(double a, double b)
	{
		while (b != 0.)
		{
			double t = a % b;
			a = b;
			b = t;
		}
		return a;
	}

	private void add(double nValue)
	{
		if (nValue < 0.)
		{
			if (firstError == 0)
				firstError = 6;
			return;
		}
		double n = Math.floor(nValue);
		seen = true;
		if (gcd)
			result = gcdOf(result, n);
		else if (n == 0. || result == 0.)
			result = 0.;
		else
			result = result / gcdOf(result, n) * n;
	}

	void enumerate(FormulaEvaluator evaluator, CalcValue val)
	{
		if (val.isEmpty())
			return;
		if (val.isNumber() || (val.isText() && val.checkNumber(evaluator)))
			add(val.m_nNumber);
		else if (firstError == 0)
			firstError = val.isError() ? (short) val.m_nNumber : 3;
	}

	void enumerate(ThreadLocale locale, CellValue val)
	{
		if (val.isNumber())
			add(val.m_nNumber);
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
		else if (!seen)
			cv.setError((short) 6);
		else
			cv.setValue(result);
	}
}
