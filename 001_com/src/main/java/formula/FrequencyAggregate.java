package formula;

import com.mirafen.util.CellValue;
import com.mirafen.util.CellValueArray;

/**
 * FREQUENCY(data, bins): a column with one count per bin, in the order the bins are given, and
 * one more for the values above the highest bin. A value counts in the lowest bin that is not
 * below it. Non-numbers in both arguments are skipped.
 */
class FrequencyAggregate extends Aggregator
{
	double[] bins;
	int[] counts;
	int binCount;

	public void evaluate(FormulaEvaluator evaluator, CalcValue[] args, int start)
	{
		CalcValue binArg = args[start + 1];
		if (!binArg.checkROArray())
		{
			args[start].setError(binArg.getError());
			return;
		}
		CellValueArray array = binArg.getEitherArray();
		int rows = array.getRowCount();
		int cols = array.getColCount();
		bins = new double[rows * cols];
		binCount = 0;
		for (int r = 0; r < rows; r++)
			for (int c = 0; c < cols; c++)
			{
				CellValue v = array.getValue(r, c);
				if (v.isError())
				{
					args[start].setError(v.getError());
					return;
				}
				if (v.isNumber())
					bins[binCount++] = v.m_nNumber;
			}
		counts = new int[binCount + 1];
		evaluator.enumerateRefArgs(this, 1, start);
	}

	void init()
	{
		java.util.Arrays.fill(counts, 0);
	}

	void enumerate(double nVal)
	{
		int best = binCount;
		for (int i = 0; i < binCount; i++)
			if (nVal <= bins[i] && (best == binCount || bins[i] < bins[best]))
				best = i;
		++counts[best];
	}

	void finish(CalcValue vb)
	{
		CellValueArray result = vb.makeRWArray(binCount + 1, 1);
		for (int i = 0; i <= binCount; i++)
			result.getValue(i, 0).setValue(counts[i]);
	}
}
