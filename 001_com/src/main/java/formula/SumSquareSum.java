package formula;

/** SUMX2PY2: the sum of x^2 + y^2 over the pairs. */
class SumSquareSum extends ValueEnumerator
{
	double sum;

	void init()
	{
		sum = 0;
	}

	void enumerate(double nX, double nY)
	{
		sum += nX * nX + nY * nY;
	}

	void finish(CalcValue vb)
	{
		if (!vb.isError())
			vb.setValue(sum);
	}
}
