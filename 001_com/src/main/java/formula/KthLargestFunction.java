/*
 * Finds the k-th largest number among the reference arguments, with k taken from the second
 * argument or, for an array of ranks, from each of its cells. evaluate checks the rank, calls
 * enumerateRefArgs to feed the numbers to enumerate, then reads the answer at index rank minus one
 * of row 0 of result's array, where enumerate keeps the collected values.
 */
package formula;

import com.mirafen.util.CellValue;
import com.mirafen.util.CellValueArray;

class KthLargestFunction extends Aggregator
{
	CalcValue result;
	CalcValue rankArg;
	int count;
	int capacity;
	int rank;

	CellValue[] largest = null;

	public void evaluate(FormulaEvaluator eval, CalcValue[] args, int startIdx)
	{
		result = args[startIdx];
		rankArg = args[startIdx + 1];
		boolean thisArray = rankArg.isROArray() ||
			rankArg.isRWArray();
		if (!thisArray && !rankArg.checkInt(eval))
		{
			eval.propagateErrors(2, startIdx);
			return;
		}
		rank = 0;
		CellValueArray afs = null;
		if (thisArray)
		{
			int rowCount;
			int colCount;

			// A read-only rank array is copied into the writable array so its cells can be
			// overwritten with the results.
			if (rankArg.isROArray())
			{
				if (rankArg.m_roArray != rankArg.m_rwArray && rankArg.m_rwArray != null)
				{
					rankArg.m_rwArray.copy(rankArg.m_roArray);
				}
				else
				{
					rankArg.m_rwArray = new CellValueArray();
					rankArg.m_rwArray.copy(rankArg.m_roArray);
				}
			}

			afs = rankArg.m_rwArray;
			rowCount = afs.getRowCount();
			colCount = afs.getColCount();

			for (int row = 0; row < rowCount; row++)
			{
				for (int col = 0; col < colCount; col++)
				{
					CellValue cv = afs.getValue(row, col);
					if (!cv.checkNumber(eval.m_sheet.getBook().getGroup()))
					{
						result.setError((short)cv.m_nNumber);
						return;
					}
					else if (cv.m_nNumber < 1 || cv.m_nNumber > Integer.MAX_VALUE)
					{
						result.setError((short)6);
						return;
					}
					else
					{
						// Ranks are truncated, and rank becomes the largest of them so that
						// enumerate keeps enough values for every cell.
						cv.m_nNumber = (int)cv.m_nNumber;

						if ((int) cv.m_nNumber > rank)
						{
							rank = (int)cv.m_nNumber;
						}
					}
				}
			}
		}
		else
		{
			rank = (int)rankArg.m_nNumber;

			if (rank <= 0)
			{
				result.setError((short)6);
				return;
			}
		}

		CellValue[] v = null;

		capacity = result.isRWArray() ? result.m_rwArray.getAllocedColLength(0) : 0;

		eval.enumerateRefArgs(this, 1, startIdx);

		if (result.isError())
			return;

		if (count < rank)
		{
			result.setError((short)6);
			return;
		}
		if (rank > 10)
			SheetFunction.shellSort(result.m_rwArray.getRow(0), count, true);

		if (thisArray)
		{
			for (int row = 0; row < afs.getRowCount(); row++)
			{
				for (int col = 0; col < afs.getColCount(); col++)
				{
					CellValue cv = afs.getValue(row, col);

					// Each rank cell is replaced by the value at its position, so ranks {1,3}
					// become the largest and the third largest values.
					cv.setValue(result.m_rwArray.getValue(0, (int) cv.m_nNumber - 1).m_nNumber);
				}
			}
			result.makeRWArray();
			result.m_rwArray.copy(afs);
		}
		else
		{

			result.setValue(result.m_rwArray.getValue(0, rank - 1).m_nNumber);
		}

	}

	void init()
	{
		count = 0;
	}

	void enumerate(double val)
	{

		// For ranks up to 10 only the top rank values are kept, in descending order by insertion:
		// with rank 3, row [9,5,2] and value 7, 7 goes into the last slot and swaps past 5, giving
		// [9,7,5].
		if (rank <= 10)
		{
			// keep only the largest values, sorted in descending order
			if (++count == 1)
			{
				result.makeRWArray(1, rank);
				largest = result.m_rwArray.getRow(0);
				largest[count-1].setValue(val);
			}
			else if (count <= rank || (val > largest[rank - 1].m_nNumber))
			{
				int i = (count > rank ? rank : count) - 2;
				largest[i + 1].setValue(val);
				while (i >= 0 && (val > largest[i].m_nNumber))
				{
					CellValue ts = largest[i];
					largest[i] = largest[i + 1];
					largest[i + 1] = ts;
					i--;
				}
			}
		}
		else
		{
			// Larger ranks keep every value; capacity grows to 9*((count+7)/8), so count 10 gives
			// 18 cells, never more than 1024 beyond count, and a value is dropped if setSize could
			// not make room.
			if (++count > capacity)
			{
				if (0 == capacity)
					result.makeRWArray();
				capacity = 9 * ((count + 7) / 8);
				if (capacity - count > 1024) // grow by at most 1024 cells
					capacity = count + 1024;
				result.m_rwArray.setSize(1, capacity);
				capacity = result.m_rwArray.getColCount();
				if (count > capacity)
				{
					--count;
					return;
				}
			}
			if (count > 0)
			{
				result.m_rwArray.fastSetSize(1, count);
				result.m_rwArray.getValue(0, count - 1).setValue(val);
			}
		}
	}

	void finish(CalcValue val)
	{

	}



}
