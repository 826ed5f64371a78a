package formula;

/** DEVSQ: the sum of the squared deviations from the mean; with no values the result is #NUM!. */
class DevSqAggregate extends Aggregator
{
	int count;
	double sum;
	double sumSquares;

	public void evaluate(FormulaEvaluator evaluator, CalcValue[] args, int start, int nArgs)
	{
		evaluator.enumerateRefArgs(this, nArgs, start);
	}

	void init()
	{
		count = 0;
		sum = 0.;
		sumSquares = 0.;
	}

	void enumerate(double nValue)
	{
		sum += nValue;
		sumSquares += nValue * nValue;
		++count;
	}

	void finish(CalcValue cv)
	{
		if (count == 0)
			cv.setError((short) 6);
		else
			cv.setValue(Math.max(0., sumSquares - sum * sum / count));
	}
}
