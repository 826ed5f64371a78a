/*
 * Computes skewness in two passes over the same arguments. The first pass totals count, sum and
 * squares, and finish then fixes the mean and the sample standard deviation. The second pass sums
 * cubed z-scores, and finish returns n*Σz³/((n-1)(n-2)).
 */
package formula;

class SkewAggregate extends Aggregator {
	void enumerate (double nValue)
	{
		if (ready && stdDev != 0.) {
			double z = (nValue - mean) / stdDev;
			sumCubes += z * z * z;
		}
		else {
			sum += nValue;
			sumSquares += nValue * nValue;
			++count;
		}
	}
	void init ()
	{
		// Not reset once ready, so the second pass keeps the first pass's count.
		if (!ready) {
			count = 0;
			sum = 0.;
			sumSquares = 0.;
			sumCubes = 0.;
		}
	}
	public void evaluate (FormulaEvaluator evaluator, CalcValue[] args, int start, int end)
	{
		ready = false;
		evaluator.enumerateRefArgs (this, end, start);
		if (!args [start].isError ())
			evaluator.enumerateRefArgs (this, end, start);
	}
	void finish (CalcValue cv)
	{
		if (!ready && count > 2) {
			mean = sum / count;
			stdDev = Math.sqrt ((count * sumSquares - sum * sum) /
				((double) count * (count - 1)));
			ready = true;
		}
		else if (count > 2 && stdDev != 0.)
			cv.setValue (count * sumCubes / ((count - 1) * (count - 2)));
		else
			cv.setError ((short) 2);	// insufficient info
	}
	int count;
	boolean ready;
	double mean;
	double stdDev;
	double sum;
	double sumSquares;
	double sumCubes;
}
