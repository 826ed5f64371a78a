package formula;

/** Sums negative and positive values separately, dividing each value by a
	running power of the ratio that belongs to its sign.
*/
final class SignedSumAccumulator extends Aggregator
{
	/** Per-item factor applied to negative values. */
	double ratio;
	/** ratio * ratio ^ n , n is the index in the range vector.
		For first cell n == 0. */
	double currentRatio;
	/** Sum of the magnitudes of negative values, each divided by currentRatio. */
	double negativeSum;
	/** Per-item factor applied to positive values. */
	double ratioStep;
	/** ratioStep * ratioStep ^ n , n is the index in the range vector. For first
		cell n == 0. */
	double currentDivisor;
	/** Sum of all positive values, each divided by currentDivisor. */
	double positiveSum;
	/** Number of items processed. */
	int count;

	void init()
	{
		currentRatio = ratio;
		currentDivisor = ratioStep;
		positiveSum = 0;
		negativeSum = 0;
		count = 0;
	}

	/** Enumerate the value. */
	void enumerate(double d_value)
	{
		if (d_value < 0)
		{
			// Negative values are added as magnitudes, so negativeSum never decreases.
			negativeSum -= d_value / currentRatio;
		}
		else
		{
			positiveSum += d_value / currentDivisor;
		}
		// Both powers advance for every item whatever its sign; with ratio 2, items at n 0, 1, 2
		// are divided by 2, 4, 8.
		currentRatio *= ratio;
		currentDivisor *= ratioStep;
		++count;
	}

	void finish(CalcValue value)
	{
	}
}
