package formula;

/**
 * The cash flows of MIRR, in period order: the negative flows discounted at the finance rate to
 * period 0, the positive ones at the reinvestment rate to period -1 (the caller compounds them
 * over periodCount periods).
 */
final class MirrAggregate extends Aggregator
{
	/** 1 + the finance rate, set by the caller. */
	double financeFactor;
	/** 1 + the reinvestment rate, set by the caller. */
	double reinvestFactor;
	/** Present value of the payments, as a positive amount. */
	double negativeValue;
	double positiveValue;
	long periodCount;
	private double financeDiscount;
	private double reinvestDiscount;

	void init()
	{
		negativeValue = 0.;
		positiveValue = 0.;
		periodCount = 0;
		financeDiscount = 1.;
		reinvestDiscount = 1. / reinvestFactor;
	}

	void enumerate(double nVal)
	{
		if (nVal < 0.)
			negativeValue -= nVal * financeDiscount;
		else
			positiveValue += nVal * reinvestDiscount;
		financeDiscount /= financeFactor;
		reinvestDiscount /= reinvestFactor;
		++periodCount;
	}

	void finish(CalcValue vb)
	{
	}
}
