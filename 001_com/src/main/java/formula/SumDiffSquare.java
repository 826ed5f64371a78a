package formula;

/** SUMXMY2: the sum of (x - y)^2 over the pairs. */
class SumDiffSquare extends ValueEnumerator
{
	double sum;

	void init()
	{
		sum = 0;
	}

	void enumerate(double nX, double nY)
	{
		sum += (nX - nY) * (nX - nY);
	}

	void finish(CalcValue vb)
	{
		if (!vb.isError())
			vb.setValue(sum);
	}
}
