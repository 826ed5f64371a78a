package formula;

/**
 * AVEDEV: the first pass finds the mean, the second averages the absolute deviations from it.
 * With no values the result is #NUM!.
 */
class AveDevAggregate extends Aggregator
{
	int count;
	boolean ready;
	double mean;
	double sum;
	double sumDeviations;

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
		}
		sumDeviations = 0.;
	}

	void enumerate(double nValue)
	{
		if (ready)
			sumDeviations += Math.abs(nValue - mean);
		else
		{
			sum += nValue;
			++count;
		}
	}

	void finish(CalcValue cv)
	{
		if (ready)
			cv.setValue(sumDeviations / count);
		else if (count > 0)
		{
			mean = sum / count;
			ready = true;
		}
		else
			cv.setError((short) 6);
	}
}
