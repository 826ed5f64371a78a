package formula;

/**
 * CORREL / PEARSON, RSQ, COVAR and STEYX over the pairs of two arrays (first array y, second x).
 */
class PairMoments extends ValueEnumerator
{
	static final int CORREL = 0;
	static final int RSQ = 1;
	static final int COVAR = 2;
	static final int STEYX = 3;

	final int kind;
	double sumX, sumY, sumXX, sumYY, sumXY;

	PairMoments(int kind)
	{
		this.kind = kind;
	}

	void init()
	{
		sumX = sumY = sumXX = sumYY = sumXY = 0.;
	}

	void enumerate(double y, double x)
	{
		sumX += x;
		sumY += y;
		sumXX += x * x;
		sumYY += y * y;
		sumXY += x * y;
	}

	void finish(CalcValue cv)
	{
		if (cv.isError())
			return;
		double n = count;
		// sums of squared deviations and of the products of the deviations
		double sxx = sumXX - sumX * sumX / n;
		double syy = sumYY - sumY * sumY / n;
		double sxy = sumXY - sumX * sumY / n;
		switch (kind)
		{
		case COVAR:
			if (count == 0)
				cv.setError((short) 2);
			else
				cv.setValue(sxy / n);
			break;
		case STEYX:
			if (count < 3 || sxx <= 0.)
				cv.setError((short) 2);
			else
				cv.setValue(Math.sqrt(Math.max(0., (syy - sxy * sxy / sxx) / (n - 2))));
			break;
		default:
			if (count == 0 || sxx <= 0. || syy <= 0.)
				cv.setError((short) 2);
			else
			{
				double r = sxy / Math.sqrt(sxx * syy);
				cv.setValue(kind == RSQ ? r * r : r);
			}
			break;
		}
	}
}
