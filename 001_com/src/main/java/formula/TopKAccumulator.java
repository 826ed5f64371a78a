package formula;

import com.mirafen.util.CellValue;
import com.mirafen.util.CellValueArray;

/** Accumulator that finds the k-th smallest value of a range. */
class TopKAccumulator extends Aggregator
{
	/** Total number of items so far. */
	int count;
	/** Current allocated number of items. */
	int allocatedLength;
	/** Result value; its array also collects the enumerated values. */
	CalcValue resultValue;
	/** The k argument, a number or an array of numbers. */
	CalcValue rankValue;

	CellValue[] sortedValues = null;
	int maxRank;

	void init()
	{
		count = 0;
	}

	/** Enumerate the value. */
	void enumerate(double d_item)
	{
		// For k up to 10 only the k smallest values are kept, sorted, in a row of length k.
		if (maxRank <= 10) // linear insertion sort
		{
			++count;
			if (count == 1)
			{
				resultValue.makeRWArray(1, maxRank);
				sortedValues = resultValue.m_rwArray.getRow(0);
				sortedValues[count - 1].setValue(d_item);
			}
			else
			{
				// Beyond k items a value enters only if smaller than the current k-th; it
				// overwrites the last slot and bubbles down.
				if (count <= maxRank || d_item < sortedValues[maxRank - 1].m_nNumber)
				{
					int i = count > maxRank ? maxRank : count;
					--i; // == count - 1 if count <= maxRank
					sortedValues[i].setValue(d_item);
					--i;
					while (i >= 0)
					{
						if (d_item < sortedValues[i].m_nNumber)
						{
							// swap i and i + 1
							CellValue item = sortedValues[i];
							sortedValues[i] = sortedValues[i+1];
							sortedValues[i + 1] = item;
							--i;
						}
						else
							break;
					}
				}
			}
		}
		else
		{
			if (++count > allocatedLength)
			{
				if (allocatedLength == 0)
				{
					resultValue.makeRWArray();
				}
				// grow by about 1/8, capping the growth at 1024
				int i_newSize = 9 * ( (count + 7) / 8);
				if (i_newSize - count > 1024)
					i_newSize = count + 1024;
				resultValue.m_rwArray.setSize(1, i_newSize);
				allocatedLength = resultValue.m_rwArray.getColCount();
				if (count > allocatedLength)
				{
					// If the array could not grow the value is dropped, which can later make count
					// smaller than k.
					--count; // the array could not grow, drop the value
					return;
				}
			}
			if (count > 0)
			{
				resultValue.m_rwArray.fastSetSize(1, count);
				resultValue.m_rwArray.getValue(0, count - 1).setValue(d_item);
			}
		}
	}

	void finish(CalcValue value)
	{
	}

	/** Finds the k-th smallest value of the range for each k of the second argument. */
	public void evaluate(FormulaEvaluator evaluator, CalcValue[] currentStack, int i_start)
	{
		resultValue = currentStack[i_start];
		rankValue = currentStack[i_start + 1];
		boolean bln_isArray = rankValue.isROArray() || rankValue.isRWArray();

		if (!bln_isArray && !rankValue.checkInt(evaluator))
		{
			evaluator.propagateErrors(2, i_start); // second is a scalar
			return;
		}

		maxRank = 0;
		CellValueArray ranks = null;
		if (bln_isArray)
		{
			if (rankValue.isROArray())
			{
				// Ranks are copied into a writable array since their cells are overwritten with
				// results.
				if (rankValue.m_roArray == rankValue.m_rwArray || rankValue.m_rwArray == null)
					rankValue.m_rwArray = new CellValueArray();
				rankValue.m_rwArray.copy(rankValue.m_roArray);
			}
			ranks = rankValue.m_rwArray;

			// Check all are valid values >= 1
			for (int i_row = 0; i_row < ranks.getRowCount(); ++i_row)
			{
				for (int i_col = 0; i_col < ranks.getColCount(); ++i_col)
				{
					CellValue item = ranks.getValue(i_row, i_col);
					if (!item.checkNumber(evaluator.m_sheet.getBook().getGroup()))
					{
						resultValue.setError((short) item.m_nNumber);
						return;
					}
					// Every k must lie from 1 to Integer.MAX_VALUE; fractions are truncated, 2.7
					// becomes 2.
					if (item.m_nNumber < 1 || item.m_nNumber > Integer.MAX_VALUE)
					{
						resultValue.setError((short) 6);
						return;
					}
					item.m_nNumber = (int) item.m_nNumber;
					if (item.m_nNumber > maxRank)
						maxRank = (int) item.m_nNumber;
				}
			}
		}
		else
		{
			maxRank = (int) rankValue.m_nNumber;
			if (maxRank <= 0)
			{
				resultValue.setError((short) 6);
				return;
			}
		}

		Object rangeCols = null;
		allocatedLength = 0;

		if (resultValue.isRWArray())
		{
			allocatedLength = resultValue.m_rwArray.getAllocedColLength(0);
		}

		evaluator.enumerateRefArgs(this, 1, i_start);
		if (resultValue.isError())
			return;

		// Fewer values than the largest k gives error 6.
		if (count < maxRank)
		{
			resultValue.setError((short) 6);
			return;
		}

		// above the insertion sort limit the values were collected unsorted
		if (maxRank > 10)
		{
			// Above 10 values were stored unsorted and are sorted now, ascending.
			SheetFunction.shellSort(resultValue.m_rwArray.getRow(0), count, false);
		}

		if (bln_isArray)
		{
			// Copy to ranks
			for (int i_row = 0; i_row < ranks.getRowCount(); ++i_row)
			{
				for (int i_col = 0; i_col < ranks.getColCount(); ++i_col)
				{
					CellValue item = ranks.getValue(i_row, i_col);
					// Each k is replaced by the k-th smallest value, so the result has the shape
					// of the rank array.
					item.setValue(resultValue.m_rwArray.getValue(0, (int) item.m_nNumber - 1).m_nNumber);
				}
			}
			resultValue.makeRWArray();
			resultValue.m_rwArray.copy(ranks);
		}
		else
		{
			resultValue.setValue(resultValue.m_rwArray.getValue(0, maxRank - 1).m_nNumber);
		}
	}
}
