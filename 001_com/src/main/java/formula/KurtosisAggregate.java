package formula;

/**
 * KURT: the first pass finds the mean and the sample standard deviation, the second sums the
 * fourth powers of the z-scores. Needs four values that are not all equal, else #DIV/0!.
 */
class KurtosisAggregate extends Aggregator
{
	int count;
	boolean ready;
	double mean;
	double stdDev;
	double sum;
	double sumSquares;
	double sumFourth;

	public void evaluate(FormulaEvaluator evaluator, CalcValue[] args, int start, int nArgs)
	{
		ready = false;
		evaluator.enumerateRefArgs(this, nArgs, start);
		if (ready && !args[start].isError())
			evaluator.enumerateRefArgs(this, nArgs, start);
	}

	void init()
	{
		if (!ready)
		{
			count = 0;
			sum = 0.;
			sumSquares = 0.;
		}
		sumFourth = 0.;
	}

	void enumerate(double nValue)
	{
		if (ready)
		{
			double z = (nValue - mean) / stdDev;
			sumFourth += z * z * z * z;
		}
		else
		{
			sum += nValue;
			sumSquares += nValue * nValue;
			++count;
		}
	}

	void finish(CalcValue cv)
	{
		if (!ready)
		{
			if (count > 3)
			{
				mean = sum / count;
				stdDev = Math.sqrt((count * sumSquares - sum * sum) / ((double) count * (count - 1)));
			}
			if (count > 3 && stdDev != 0.)
				ready = true;
			else
				cv.setError((short) 2);
		}
		else
		{
			double n = count;
			cv.setValue(n * (n + 1) / ((n - 1) * (n - 2) * (n - 3)) * sumFourth
				- 3 * (n - 1) * (n - 1) / ((n - 2) * (n - 3)));
		}
	}
}
