package formula;

import com.mirafen.util.CellValue;
import com.mirafen.util.CellValueArray;

/**
 * Base of the functions that go through two arrays of numbers pair by pair (SLOPE, INTERCEPT,
 * FORECAST, CORREL, SUMX2MY2 ...). The first argument's slot receives the result.
 */
abstract class ValueEnumerator
{
	/** The slot of the first argument; finish writes the result into it. */
	CalcValue result;
	/** Number of pairs passed to enumerate. */
	int count;

	abstract void init();

	/** Called for each pair whose two values are both numbers. */
	abstract void enumerate(double x, double y);

	/** Called once after the pairs, also when result already holds an error. */
	abstract void finish(CalcValue vb);

	/**
	 * Reads args[start] and args[start + 1] as arrays with the same number of values (else #N/A).
	 * Pairs where either value is not a number are skipped; an error value in either array
	 * becomes the result.
	 */
	public void evaluate(FormulaEvaluator evaluator, CalcValue[] args, int start)
	{
		result = args[start];
		CalcValue other = args[start + 1];
		count = 0;
		init();
		if (!result.checkROArray())
		{
			finish(result);
			return;
		}
		if (!other.checkROArray())
		{
			result.setError(other.getError());
			finish(result);
			return;
		}
		CellValueArray xs = result.getEitherArray();
		CellValueArray ys = other.getEitherArray();
		int xCols = xs.getColCount();
		int yCols = ys.getColCount();
		int n = xs.getRowCount() * xCols;
		if (n != ys.getRowCount() * yCols || n == 0)
		{
			result.setError((short) 7);
			finish(result);
			return;
		}
		short error = 0;
		for (int i = 0; i < n && error == 0; i++)
		{
			CellValue x = xs.getValue(i / xCols, i % xCols);
			CellValue y = ys.getValue(i / yCols, i % yCols);
			if (x.isError())
				error = x.getError();
			else if (y.isError())
				error = y.getError();
			else if (x.isNumber() && y.isNumber())
			{
				enumerate(x.m_nNumber, y.m_nNumber);
				++count;
			}
		}
		if (error != 0)
			result.setError(error);
		else
			result.setValue(0.0);
		finish(result);
	}
}
