package formula;

/**
 * GEOMEAN (geometric) and HARMEAN (harmonic) of the numbers of the arguments; each value must be
 * positive, else #NUM!, as with no values at all.
 */
class MeanAggregate extends Aggregator
{
	final boolean harmonic;
	int count;
	double sum;
	boolean nonPositive;

	MeanAggregate(boolean harmonic)
	{
		this.harmonic = harmonic;
	}

	public void evaluate(FormulaEvaluator evaluator, CalcValue[] args, int start, int nArgs)
	{
		evaluator.enumerateRefArgs(this, nArgs, start);
	}

	void init()
	{
		count = 0;
		sum = 0.;
		nonPositive = false;
	}

	void enumerate(double nValue)
	{
		if (nValue <= 0.)
			nonPositive = true;
		else
			sum += harmonic ? 1. / nValue : Math.log(nValue);
		++count;
	}

	void finish(CalcValue cv)
	{
		if (nonPositive || count == 0)
			cv.setError((short) 6);
		else
			cv.setValue(harmonic ? count / sum : Math.exp(sum / count));
	}
}
