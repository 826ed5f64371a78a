/*
 * Solves for the rate at which the dated cash flows' discounted sum is zero: xirr widens an
 * interval around the guess until evaluate gives opposite signs at its ends, then refine from
 * SolverBase narrows it, the root lands in m_xirr, and failure sets error code 6.
 */
package formula;

import com.mirafen.util.CellValue;
import com.mirafen.util.DoubleResult;
import com.mirafen.util.CellValueArray;
import app.numeric.SolverBase;

class XirrFunction extends SolverBase
{
	private CellValueArray values;
	private CellValueArray dates;
	public short m_error;
	public double m_xirr;

	private static DoubleResult scratch = new DoubleResult();

	public boolean xirr(CellValueArray values, CellValueArray dates, double guess)
	{
		this.values = values;
		this.dates = dates;
		init();
		double guess2 = guess;
		//  bracket active root

		double dx = 0.01;
		double maxValue = Double.MAX_VALUE;

		// Once dx reaches this bound the search restarts once from guess 0.1; a second failure
		// returns false.
		double decr = maxValue - Math.abs(guess);

		for (;;)
		{
			// evaluate endpoints by dx

			lowerBound = Math.max(guess - dx, -0.99999);
			if (evaluate(lowerBound, scratch))
			{
				double y0 = scratch.m_value;
				upperBound = Math.max(guess + dx, -0.99999);
				if (evaluate(upperBound, scratch))
				{
					double y1 = scratch.m_value;
					// if y0/y1 points on different sides
					if (y0 * y1 < 0)
						break;
				}
			}
			// if bracket was not found - increase dx and try again
			dx *= 2;
			if (dx >= decr)
			{
				if (guess2 == 0.1)
				{
					m_error = 6;
					return false;
				}
				else
				{
					guess2 = 0.1;
					dx = 0.01;
					guess = 0.1;
				}
			}

		}

		boolean result = refine(guess2);
		if (result)
		{
			m_xirr = root;
		}
		else
			m_error = 6;
		return result;

	}

	/**
	 * Pairs values and dates in row-major order until either runs out, adding each value divided
	 * by (1 + x) raised to its days since the first date over 365, so a flow 730 days later is
	 * divided by (1 + x)^2; a date before the first returns false.
	 */
	protected boolean evaluate(double x, DoubleResult result)
	{
		int valueLength = values.getRowCount();
		int amountsWidth = values.getColCount();
		int absLength = dates.getRowCount();
		int absWidth = dates.getColCount();
		int i = 0, k = 0;
		int valueIndex = 0, absIndex = 0;
		CellValue[] valueRow = values.getRow(i);
		CellValue[] absRow = dates.getRow(k);
		int startDate = (int)absRow[valueIndex].m_nNumber;
		double ret = 0;
		for (;;)
		{
			double val = valueRow[valueIndex].m_nNumber;
			int delta = (int)absRow[absIndex].m_nNumber - startDate;
			if (delta < 0)
				return false;
			ret += val / Math.pow(x + 1, ((double)delta) / 365);
			valueIndex++;
			if (valueIndex >= amountsWidth)
			{
				valueIndex = 0;
				i++;
				if (i < valueLength)
					valueRow = values.getRow(i);
				else
					break;
			}
			absIndex++;
			if (absIndex >= absWidth)
			{
				absIndex = 0;
				k++;
				if (k < absLength)
					absRow = dates.getRow(k);
				else
					break;
			}
		}

		result.m_value = ret;
		return true;
	}
}
