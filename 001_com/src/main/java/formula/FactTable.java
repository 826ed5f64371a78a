package formula;

/**
 * Numeric tables and special functions of the statistical worksheet functions: the factorials
 * 0! to 100!, the log-gamma function and the standard normal distribution.
 */
public final class FactTable
{
	/** factList[n] = n!, for n from 0 to 100 */
	public static final double[] factList = new double[101];

	static
	{
		factList[0] = 1.0;
		for (int i = 1; i < factList.length; i++)
			factList[i] = factList[i - 1] * i;
	}

	private static final double[] LANCZOS = { 0.99999999999980993, 676.5203681218851, -1259.1392167224028,
			771.32342877765313, -176.61502916214059, 12.507343278686905, -0.13857109526572012, 9.9843695780195716e-6,
			1.5056327351493116e-7 };

	/**
	 * ln(Gamma(x)) for x > 0 (Lanczos approximation, g = 7).
	 */
	public static double gammaln(double x)
	{
		if (x < 0.5)
			return Math.log(Math.PI / Math.abs(Math.sin(Math.PI * x))) - gammaln(1 - x);
		x -= 1;
		double a = LANCZOS[0];
		double t = x + 7.5;
		for (int i = 1; i < 9; i++)
			a += LANCZOS[i] / (x + i);
		return 0.5 * Math.log(2 * Math.PI) + (x + 0.5) * Math.log(t) - t + Math.log(a);
	}

	/**
	 * The standard normal cumulative distribution at z.
	 */
	public static double normsdist(double z)
	{
		return 0.5 * erfc(-z / Math.sqrt(2.0));
	}

	/**
	 * The complementary error function (Chebyshev fit, relative error below 1.2e-7).
	 */
	static double erfc(double x)
	{
		double z = Math.abs(x);
		double t = 1.0 / (1.0 + 0.5 * z);
		double r = t * Math.exp(-z * z - 1.26551223 + t * (1.00002368 + t * (0.37409196 + t * (0.09678418
				+ t * (-0.18628806 + t * (0.27886807 + t * (-1.13520398 + t * (1.48851587
						+ t * (-0.82215223 + t * 0.17087277)))))))));
		return x >= 0 ? r : 2.0 - r;
	}
}
