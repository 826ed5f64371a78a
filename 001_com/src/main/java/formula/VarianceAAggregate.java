package formula;

/**
 * VARA, VARPA and STDEVPA: the values are counted as STDEVA counts them (text in cells as 0,
 * logicals as 0 or 1); population forms divide by n, sample forms by n - 1.
 */
class VarianceAAggregate extends StdDevAccumulator
{
	final boolean population;
	final boolean root;

	VarianceAAggregate(boolean population, boolean root)
	{
		this.population = population;
		this.root = root;
	}

	void finish(CalcValue value)
	{
		if (value.isError())
			return;
		if (errorCode != 0)
			value.setError(errorCode);
		else if (count == 0 || (!population && count == 1))
			value.setError((short) 2);
		else
		{
			double n = count;
			double variance = Math.max(0., (n * sumOfSquares - sum * sum) / (n * (population ? n : n - 1)));
			value.setValue(root ? Math.sqrt(variance) : variance);
		}
	}
}
