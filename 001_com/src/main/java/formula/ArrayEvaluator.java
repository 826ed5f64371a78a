package formula;

import com.mirafen.util.CellValue;

/**
 * Collects the numbers of the arguments (cells, areas, arrays, plain values) into one row: after
 * evaluate the first argument's slot is a writable 1 x elementCount array (MEDIAN, RANK,
 * PERCENTILE, TRIMMEAN ...). An error leaves the slot an error.
 */
class ArrayEvaluator extends Aggregator
{
	/** Number of values collected by the last evaluate. */
	int elementCount;
	double[] values = new double[16];

	public void evaluate(FormulaEvaluator evaluator, CalcValue[] args, int start, int count)
	{
		evaluator.enumerateRefArgs(this, count, start);
	}

	/** The arguments start at the stack slot index start. */
	public void evaluate(FormulaEvaluator evaluator, CalcValue first, int start, int count)
	{
		evaluate(evaluator, evaluator.m_vals, start, count);
	}

	void init()
	{
		elementCount = 0;
	}

	void enumerate(double nVal)
	{
		if (elementCount == values.length)
		{
			double[] grown = new double[values.length * 2];
			System.arraycopy(values, 0, grown, 0, elementCount);
			values = grown;
		}
		values[elementCount++] = nVal;
	}

	void finish(CalcValue vb)
	{
		CellValue[] row = vb.makeRWArray(1, elementCount).getRow(0);
		for (int i = 0; i < elementCount; i++)
			row[i].setValue(values[i]);
	}
}
