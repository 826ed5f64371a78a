package formula;

import com.mirafen.util.CellValue;
import com.mirafen.util.ThreadLocale;

/**
 * Collects the numbers of the arguments into one row of the first argument's slot, as MODE
 * needs them: numbers in cells and arrays count, text and logicals there are skipped; a value
 * given directly must be a number or convert to one. The first error becomes the result.
 */
class RangeEvaluator extends Aggregate
{
	int count;
	short errorCode;
	double[] values = new double[16];

	public void evaluate(FormulaEvaluator evaluator, CalcValue[] args, int start, int nArgs)
	{
		evaluator.enumerateNumberArgs(this, nArgs, start, false);
	}

	void init()
	{
		count = 0;
		errorCode = 0;
	}

	private void add(double nVal)
	{
		if (count == values.length)
		{
			double[] grown = new double[values.length * 2];
			System.arraycopy(values, 0, grown, 0, count);
			values = grown;
		}
		values[count++] = nVal;
	}

	void enumerate(FormulaEvaluator evaluator, CalcValue val)
	{
		if (val.checkNumber(evaluator))
			add(val.m_nNumber);
		else if (errorCode == 0)
			errorCode = (short) val.m_nNumber;
	}

	void enumerate(ThreadLocale locale, CellValue val)
	{
		if (val.isNumber())
			add(val.m_nNumber);
		else if (val.isError() && errorCode == 0)
			errorCode = val.getError();
	}

	void finish(CalcValue vb)
	{
		if (errorCode != 0)
		{
			vb.setError(errorCode);
			return;
		}
		CellValue[] row = vb.makeRWArray(1, count).getRow(0);
		for (int i = 0; i < count; i++)
			row[i].setValue(values[i]);
	}
}
