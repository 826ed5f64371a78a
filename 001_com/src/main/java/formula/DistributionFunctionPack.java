package formula;

import java.util.function.DoubleUnaryOperator;

import com.mirafen.util.CellValue;
import com.mirafen.util.CellValueArray;

/**
 * The distribution and test functions (NORMDIST, CHIDIST, TTEST, COMBIN ...; the entries with
 * evalMode 3). Arguments out of a function's domain give #NUM!; the inverse functions search
 * the distribution by bisection.
 */
class DistributionFunctionPack extends SheetFunction
{
	static final byte BETADIST = 0, BETAINV = 1, BINOMDIST = 2, CRITBINOM = 3, CHIDIST = 4, CHIINV = 5,
		EXPONDIST = 6, FDIST = 7, FINV = 8, GAMMADIST = 9, GAMMAINV = 10, HYPGEOMDIST = 11,
		LOGNORMDIST = 12, LOGINV = 13, NEGBINOMDIST = 14, NORMDIST = 15, NORMSDIST = 16, NORMINV = 17,
		NORMSINV = 18, STANDARDIZE = 19, POISSON = 20, TDIST = 21, TINV = 22, WEIBULL = 23, FISHER = 24,
		FISHERINV = 25, CHITEST = 26, FTEST = 27, TTEST = 28, ZTEST = 29, GAMMALN = 30, COMBIN = 31,
		PERMUT = 32, CONFIDENCE = 33;

	private static final short NUM = 6;

	byte kind;

	/** Registers the implementations in place of the plain entries. */
	DistributionFunctionPack()
	{
		int[][] table = { { 0x10e, BETADIST }, { 0x110, BETAINV }, { 0x111, BINOMDIST }, { 0x116, CRITBINOM },
			{ 0x112, CHIDIST }, { 0x113, CHIINV }, { 0x118, EXPONDIST }, { 0x119, FDIST }, { 0x11a, FINV },
			{ 0x11e, GAMMADIST }, { 0x11f, GAMMAINV }, { 0x121, HYPGEOMDIST }, { 0x122, LOGNORMDIST },
			{ 0x123, LOGINV }, { 0x124, NEGBINOMDIST }, { 0x125, NORMDIST }, { 0x126, NORMSDIST },
			{ 0x127, NORMINV }, { 0x128, NORMSINV }, { 0x129, STANDARDIZE }, { 0x12c, POISSON },
			{ 0x12d, TDIST }, { 0x14c, TINV }, { 0x12e, WEIBULL }, { 0x11b, FISHER }, { 0x11c, FISHERINV },
			{ 0x132, CHITEST }, { 0x136, FTEST }, { 0x13c, TTEST }, { 0x144, ZTEST }, { 0x10f, GAMMALN },
			{ 0x114, COMBIN }, { 0x12b, PERMUT }, { 0x115, CONFIDENCE } };
		for (int[] entry : table)
			new DistributionFunctionPack((short) entry[0], (byte) entry[1]).writeFlags = 0x1020;
	}

	DistributionFunctionPack(short funcNum, byte kind)
	{
		super(funcNum);
		this.kind = kind;
	}

	@Override
	public void evaluate(FormulaEvaluator eval, CalcValue[] vals, int nVal)
	{
		evaluate(eval, vals, nVal, m_nMinArgs);
	}

	@Override
	public void evaluate(FormulaEvaluator eval, CalcValue[] vals, int nVal, int numArgs)
	{
		CalcValue result = vals[nVal];
		switch (kind)
		{
		case CHITEST:
			chiTest(eval, vals, nVal);
			return;
		case FTEST:
			fTest(vals, nVal);
			return;
		case TTEST:
			tTest(eval, vals, nVal);
			return;
		case ZTEST:
			zTest(eval, vals, nVal, numArgs);
			return;
		default:
			break;
		}
		if (!eval.checkNumberArgs(numArgs, nVal))
			return;
		double[] a = new double[5];
		for (int i = 0; i < numArgs; i++)
			a[i] = vals[nVal + i].m_nNumber;
		double value = compute(a, numArgs);
		if (Double.isNaN(value) || Double.isInfinite(value))
			result.setError(NUM);
		else
			result.setValue(value);
	}

	/** The function's value, or NaN where the arguments are out of its domain. */
	private double compute(double[] a, int numArgs)
	{
		double x = a[0];
		switch (kind)
		{
		case BETADIST:
		case BETAINV:
		{
			double lo = numArgs > 3 ? a[3] : 0., hi = numArgs > 4 ? a[4] : 1.;
			double alpha = a[1], beta = a[2];
			if (alpha <= 0. || beta <= 0. || lo >= hi)
				return Double.NaN;
			if (kind == BETADIST)
				return x < lo || x > hi ? Double.NaN : incBeta((x - lo) / (hi - lo), alpha, beta);
			if (x <= 0. || x > 1.)
				return Double.NaN;
			return lo + (hi - lo) * invert(t -> incBeta(t, alpha, beta), x, 0., 1., true);
		}
		case BINOMDIST:
		{
			double k = Math.floor(x), n = Math.floor(a[1]), p = a[2];
			if (k < 0. || k > n || p < 0. || p > 1.)
				return Double.NaN;
			if (a[3] == 0.)
				return binomial(k, n, p);
			double sum = 0.;
			for (double i = 0.; i <= k; i++)
				sum += binomial(i, n, p);
			return Math.min(1., sum);
		}
		case CRITBINOM:
		{
			double n = Math.floor(x), p = a[1], alpha = a[2];
			if (n < 0. || p < 0. || p > 1. || alpha <= 0. || alpha > 1.)
				return Double.NaN;
			double sum = 0.;
			for (double k = 0.; k <= n; k++)
				if ((sum += binomial(k, n, p)) >= alpha - 1e-12)
					return k;
			return n;
		}
		case CHIDIST:
		{
			double df = Math.floor(a[1]);
			return x < 0. || df < 1. ? Double.NaN : 1. - incGamma(df / 2., x / 2.);
		}
		case CHIINV:
		{
			double df = Math.floor(a[1]);
			if (x < 0. || x > 1. || df < 1.)
				return Double.NaN;
			return invert(t -> 1. - incGamma(df / 2., t / 2.), x, 0., df + 10., false);
		}
		case EXPONDIST:
			if (x < 0. || a[1] <= 0.)
				return Double.NaN;
			return a[2] != 0. ? 1. - Math.exp(-a[1] * x) : a[1] * Math.exp(-a[1] * x);
		case FDIST:
		case FINV:
		{
			double d1 = Math.floor(a[1]), d2 = Math.floor(a[2]);
			if (x < 0. || d1 < 1. || d2 < 1. || (kind == FINV && x > 1.))
				return Double.NaN;
			if (kind == FDIST)
				return fRight(x, d1, d2);
			return invert(t -> fRight(t, d1, d2), x, 0., 10., false);
		}
		case GAMMADIST:
		{
			double alpha = a[1], beta = a[2];
			if (x < 0. || alpha <= 0. || beta <= 0.)
				return Double.NaN;
			if (a[3] != 0.)
				return incGamma(alpha, x / beta);
			if (x == 0.)
				return alpha == 1. ? 1. / beta : alpha > 1. ? 0. : Double.NaN;
			return Math.exp((alpha - 1.) * Math.log(x) - x / beta - alpha * Math.log(beta) - FactTable.gammaln(alpha));
		}
		case GAMMAINV:
		{
			double alpha = a[1], beta = a[2];
			if (x < 0. || x > 1. || alpha <= 0. || beta <= 0.)
				return Double.NaN;
			return invert(t -> incGamma(alpha, t / beta), x, 0., alpha * beta * 10. + 10., true);
		}
		case HYPGEOMDIST:
		{
			double k = Math.floor(x), n = Math.floor(a[1]), m = Math.floor(a[2]), total = Math.floor(a[3]);
			if (k < 0. || k > n || k > m || n > total || m > total || n <= 0. || m <= 0. || k < n - total + m)
				return Double.NaN;
			return Math.exp(lnCombin(m, k) + lnCombin(total - m, n - k) - lnCombin(total, n));
		}
		case LOGNORMDIST:
			return x <= 0. || a[2] <= 0. ? Double.NaN : FactTable.normsdist((Math.log(x) - a[1]) / a[2]);
		case LOGINV:
			return x <= 0. || x >= 1. || a[2] <= 0. ? Double.NaN : Math.exp(a[1] + a[2] * normsinv(x));
		case NEGBINOMDIST:
		{
			double f = Math.floor(x), s = Math.floor(a[1]), p = a[2];
			if (f < 0. || s < 1. || p < 0. || p > 1.)
				return Double.NaN;
			return Math.exp(lnCombin(f + s - 1., s - 1.)) * Math.pow(p, s) * Math.pow(1. - p, f);
		}
		case NORMDIST:
		{
			if (a[2] <= 0.)
				return Double.NaN;
			double z = (x - a[1]) / a[2];
			return a[3] != 0. ? FactTable.normsdist(z) : Math.exp(-z * z / 2.) / (Math.sqrt(2. * Math.PI) * a[2]);
		}
		case NORMSDIST:
			return FactTable.normsdist(x);
		case NORMINV:
			return x <= 0. || x >= 1. || a[2] <= 0. ? Double.NaN : a[1] + a[2] * normsinv(x);
		case NORMSINV:
			return x <= 0. || x >= 1. ? Double.NaN : normsinv(x);
		case STANDARDIZE:
			return a[2] <= 0. ? Double.NaN : (x - a[1]) / a[2];
		case POISSON:
		{
			double k = Math.floor(x), mean = a[1];
			if (k < 0. || mean < 0.)
				return Double.NaN;
			if (a[2] == 0.)
				return Math.exp(k * Math.log(mean) - mean - FactTable.gammaln(k + 1.));
			return mean == 0. ? 1. : 1. - incGamma(k + 1., mean);
		}
		case TDIST:
		{
			double df = Math.floor(a[1]), tails = Math.floor(a[2]);
			if (x < 0. || df < 1. || (tails != 1. && tails != 2.))
				return Double.NaN;
			return tails * tRight(x, df);
		}
		case TINV:
		{
			double df = Math.floor(a[1]);
			if (x <= 0. || x > 1. || df < 1.)
				return Double.NaN;
			return invert(t -> 2. * tRight(t, df), x, 0., 10., false);
		}
		case WEIBULL:
		{
			double alpha = a[1], beta = a[2];
			if (x < 0. || alpha <= 0. || beta <= 0.)
				return Double.NaN;
			double e = Math.exp(-Math.pow(x / beta, alpha));
			return a[3] != 0. ? 1. - e : alpha / Math.pow(beta, alpha) * Math.pow(x, alpha - 1.) * e;
		}
		case FISHER:
			return x <= -1. || x >= 1. ? Double.NaN : 0.5 * Math.log((1. + x) / (1. - x));
		case FISHERINV:
			return Math.tanh(x);
		case GAMMALN:
			return x <= 0. ? Double.NaN : FactTable.gammaln(x);
		case COMBIN:
		{
			double n = Math.floor(x), k = Math.floor(a[1]);
			return n < 0. || k < 0. || n < k ? Double.NaN : Math.rint(Math.exp(lnCombin(n, k)));
		}
		case PERMUT:
		{
			double n = Math.floor(x), k = Math.floor(a[1]);
			if (n < 0. || k < 0. || n < k)
				return Double.NaN;
			return Math.rint(Math.exp(FactTable.gammaln(n + 1.) - FactTable.gammaln(n - k + 1.)));
		}
		case CONFIDENCE:
		{
			double n = Math.floor(a[2]);
			if (x <= 0. || x >= 1. || a[1] <= 0. || n < 1.)
				return Double.NaN;
			return normsinv(1. - x / 2.) * a[1] / Math.sqrt(n);
		}
		default:
			return Double.NaN;
		}
	}

	/** CHITEST(actual, expected): the chi-square statistic's right tail. */
	private void chiTest(FormulaEvaluator eval, CalcValue[] vals, int nVal)
	{
		CalcValue result = vals[nVal];
		if (!result.checkROArray())
			return;
		int rows = result.getEitherArray().getRowCount();
		int cols = result.getEitherArray().getColCount();
		ChiSquareTest test = new ChiSquareTest();
		test.evaluate(eval, vals, nVal);
		if (result.isError())
			return;
		if (test.errorCode != 0)
		{
			result.setError(test.errorCode);
			return;
		}
		double df = rows > 1 && cols > 1 ? (rows - 1.) * (cols - 1.) : rows * cols - 1.;
		if (df < 1.)
			result.setError((short) 7);
		else
			result.setValue(1. - incGamma(df / 2., test.chiSquare / 2.));
	}

	/** FTEST(array1, array2): two-tailed probability that the variances do not differ. */
	private void fTest(CalcValue[] vals, int nVal)
	{
		CalcValue result = vals[nVal];
		double[] first = numbers(result, vals[nVal + 1]);
		double[] second = first == null ? null : numbers(vals[nVal + 1], result);
		if (second == null)
			return;
		if (first.length < 2 || second.length < 2 || variance(first) == 0. || variance(second) == 0.)
		{
			result.setError((short) 2);
			return;
		}
		double right = fRight(variance(first) / variance(second), first.length - 1., second.length - 1.);
		result.setValue(2. * Math.min(right, 1. - right));
	}

	/** TTEST(array1, array2, tails, type): type 1 paired, 2 equal variances, 3 unequal ones. */
	private void tTest(FormulaEvaluator eval, CalcValue[] vals, int nVal)
	{
		CalcValue result = vals[nVal];
		CalcValue tailsArg = vals[nVal + 2];
		CalcValue typeArg = vals[nVal + 3];
		if (!tailsArg.checkNumber(eval) || !typeArg.checkNumber(eval))
		{
			result.setError((tailsArg.isError() ? tailsArg : typeArg).getError());
			return;
		}
		double tails = Math.floor(tailsArg.m_nNumber), type = Math.floor(typeArg.m_nNumber);
		if ((tails != 1. && tails != 2.) || type < 1. || type > 3.)
		{
			result.setError(NUM);
			return;
		}
		double t, df;
		if (type == 1.)
		{
			CalcValue other = vals[nVal + 1];
			if (!result.checkROArray() || !other.checkROArray())
			{
				if (!result.isError())
					result.setError(other.getError());
				return;
			}
			CellValueArray xs = result.getEitherArray(), ys = other.getEitherArray();
			int n = xs.getRowCount() * xs.getColCount();
			if (n != ys.getRowCount() * ys.getColCount())
			{
				result.setError((short) 7);
				return;
			}
			double[] d = new double[n];
			int count = 0;
			for (int i = 0; i < n; i++)
			{
				CellValue x = xs.getValue(i / xs.getColCount(), i % xs.getColCount());
				CellValue y = ys.getValue(i / ys.getColCount(), i % ys.getColCount());
				if (x.isNumber() && y.isNumber())
					d[count++] = x.m_nNumber - y.m_nNumber;
			}
			d = java.util.Arrays.copyOf(d, count);
			if (count < 2 || variance(d) == 0.)
			{
				result.setError((short) 2);
				return;
			}
			t = mean(d) / Math.sqrt(variance(d) / count);
			df = count - 1.;
		}
		else
		{
			double[] first = numbers(result, vals[nVal + 1]);
			double[] second = first == null ? null : numbers(vals[nVal + 1], result);
			if (second == null)
				return;
			double n1 = first.length, n2 = second.length;
			if (n1 < 2. || n2 < 2.)
			{
				result.setError((short) 2);
				return;
			}
			double v1 = variance(first), v2 = variance(second);
			if (type == 2.)
			{
				df = n1 + n2 - 2.;
				double pooled = ((n1 - 1.) * v1 + (n2 - 1.) * v2) / df;
				t = (mean(first) - mean(second)) / Math.sqrt(pooled * (1. / n1 + 1. / n2));
			}
			else
			{
				double s1 = v1 / n1, s2 = v2 / n2;
				t = (mean(first) - mean(second)) / Math.sqrt(s1 + s2);
				df = (s1 + s2) * (s1 + s2) / (s1 * s1 / (n1 - 1.) + s2 * s2 / (n2 - 1.));
			}
		}
		if (Double.isNaN(t) || Double.isInfinite(t))
			result.setError((short) 2);
		else
			result.setValue(tails * tRight(Math.abs(t), df));
	}

	/** ZTEST(array, x, [sigma]): one-tailed probability of the sample mean against x. */
	private void zTest(FormulaEvaluator eval, CalcValue[] vals, int nVal, int numArgs)
	{
		if (!eval.checkNumberArgs(numArgs - 1, nVal + 1))
		{
			vals[nVal].setError(vals[nVal + 1].getError());
			return;
		}
		ConfidenceAggregate test = new ConfidenceAggregate();
		test.dist = new FactTable();
		test.hypothesis = vals[nVal + 1].m_nNumber;
		test.population = numArgs > 2;
		if (test.population)
		{
			test.stdDev = vals[nVal + 2].m_nNumber;
			if (test.stdDev <= 0.)
			{
				vals[nVal].setError(NUM);
				return;
			}
		}
		eval.enumerateRefArgs(test, 1, nVal);
	}

	/** The numbers of an array argument; null after the error has been put into result. */
	private static double[] numbers(CalcValue arg, CalcValue result)
	{
		if (!arg.checkROArray())
		{
			if (arg != result)
				result.setError(arg.getError());
			return null;
		}
		CellValueArray array = arg.getEitherArray();
		double[] values = new double[array.getRowCount() * array.getColCount()];
		int count = 0;
		for (int r = 0; r < array.getRowCount(); r++)
			for (int c = 0; c < array.getColCount(); c++)
			{
				CellValue v = array.getValue(r, c);
				if (v.isError())
				{
					result.setError(v.getError());
					return null;
				}
				if (v.isNumber())
					values[count++] = v.m_nNumber;
			}
		return java.util.Arrays.copyOf(values, count);
	}

	private static double mean(double[] values)
	{
		double sum = 0.;
		for (double v : values)
			sum += v;
		return sum / values.length;
	}

	/** Sample variance. */
	private static double variance(double[] values)
	{
		double m = mean(values), sum = 0.;
		for (double v : values)
			sum += (v - m) * (v - m);
		return sum / (values.length - 1);
	}

	private static double lnCombin(double n, double k)
	{
		return FactTable.gammaln(n + 1.) - FactTable.gammaln(k + 1.) - FactTable.gammaln(n - k + 1.);
	}

	private static double binomial(double k, double n, double p)
	{
		if (p == 0.)
			return k == 0. ? 1. : 0.;
		if (p == 1.)
			return k == n ? 1. : 0.;
		return Math.exp(lnCombin(n, k) + k * Math.log(p) + (n - k) * Math.log(1. - p));
	}

	/** Right tail of the F distribution. */
	private static double fRight(double x, double d1, double d2)
	{
		return incBeta(d2 / (d2 + d1 * x), d2 / 2., d1 / 2.);
	}

	/** One-tailed right tail of Student's t distribution, x >= 0. */
	private static double tRight(double x, double df)
	{
		return 0.5 * incBeta(df / (df + x * x), df / 2., 0.5);
	}

	private static double normsinv(double p)
	{
		return invert(FactTable::normsdist, p, -40., 40., true);
	}

	/**
	 * The x in [lo, hi...] where the monotone function f reaches p (increasing or decreasing);
	 * hi is doubled until it brackets p.
	 */
	private static double invert(DoubleUnaryOperator f, double p, double lo, double hi, boolean increasing)
	{
		for (int i = 0; i < 200 && (increasing ? f.applyAsDouble(hi) < p : f.applyAsDouble(hi) > p); i++)
			hi *= 2.;
		for (int i = 0; i < 200; i++)
		{
			double mid = (lo + hi) / 2.;
			if (mid == lo || mid == hi)
				break;
			if ((f.applyAsDouble(mid) < p) == increasing)
				lo = mid;
			else
				hi = mid;
		}
		return (lo + hi) / 2.;
	}

	/** The regularized lower incomplete gamma function P(a, x). */
	static double incGamma(double a, double x)
	{
		if (x <= 0.)
			return 0.;
		double lnFactor = a * Math.log(x) - x - FactTable.gammaln(a);
		if (x < a + 1.)
		{
			// series
			double term = 1. / a, sum = term;
			for (int n = 1; n < 1000 && Math.abs(term) > Math.abs(sum) * 1e-15; n++)
				sum += term *= x / (a + n);
			return Math.min(1., sum * Math.exp(lnFactor));
		}
		// continued fraction for Q(a, x)
		double b = x + 1. - a, c = 1e300, d = 1. / b, h = d;
		for (int i = 1; i < 1000; i++)
		{
			double an = -i * (i - a);
			b += 2.;
			d = an * d + b;
			if (Math.abs(d) < 1e-300)
				d = 1e-300;
			c = b + an / c;
			if (Math.abs(c) < 1e-300)
				c = 1e-300;
			d = 1. / d;
			double delta = d * c;
			h *= delta;
			if (Math.abs(delta - 1.) < 1e-15)
				break;
		}
		return Math.max(0., 1. - Math.exp(lnFactor) * h);
	}

	/** The regularized incomplete beta function I_x(a, b). */
	static double incBeta(double x, double a, double b)
	{
		if (x <= 0.)
			return 0.;
		if (x >= 1.)
			return 1.;
		double front = Math.exp(FactTable.gammaln(a + b) - FactTable.gammaln(a) - FactTable.gammaln(b)
			+ a * Math.log(x) + b * Math.log(1. - x));
		if (x > (a + 1.) / (a + b + 2.))
			return 1. - front * betaFraction(1. - x, b, a) / b;
		return front * betaFraction(x, a, b) / a;
	}

	/** Continued fraction of the incomplete beta function (modified Lentz). */
	private static double betaFraction(double x, double a, double b)
	{
		double c = 1., d = 1. - (a + b) * x / (a + 1.);
		if (Math.abs(d) < 1e-300)
			d = 1e-300;
		d = 1. / d;
		double h = d;
		for (int m = 1; m < 1000; m++)
		{
			double m2 = 2. * m;
			double an = m * (b - m) * x / ((a + m2 - 1.) * (a + m2));
			d = 1. + an * d;
			if (Math.abs(d) < 1e-300)
				d = 1e-300;
			c = 1. + an / c;
			if (Math.abs(c) < 1e-300)
				c = 1e-300;
			d = 1. / d;
			h *= d * c;
			an = -(a + m) * (a + b + m) * x / ((a + m2) * (a + m2 + 1.));
			d = 1. + an * d;
			if (Math.abs(d) < 1e-300)
				d = 1e-300;
			c = 1. + an / c;
			if (Math.abs(c) < 1e-300)
				c = 1e-300;
			d = 1. / d;
			double delta = d * c;
			h *= delta;
			if (Math.abs(delta - 1.) < 1e-15)
				break;
		}
		return h;
	}
}
