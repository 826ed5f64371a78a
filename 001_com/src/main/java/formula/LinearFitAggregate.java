/*
 * Least-squares fit built from running sums of x, y, y squared and x times y; finish derives slope
 * and intercept, and evaluate returns the slope.
 */
package formula;

class LinearFitAggregate extends ValueEnumerator {
	public void evaluate (FormulaEvaluator evaluator, CalcValue[] args, int nArgs)
	{
		super.evaluate (evaluator, args, nArgs);
		if (!result.isError ())
			result.setValue (slope);
	}
	void init ()
		{ sumY = 0.; sumX = 0.; sumYSquared = 0.; sumXY = 0.; }
	void enumerate (double x, double y)
	{
		sumY += y;
		sumX += x;
		sumYSquared += y * y;
		sumXY += x * y;
	}
	void finish (CalcValue cv)
	{
		if (!cv.isError ()) {
			// Error code 2 for fewer than two points or a zero denominator; for example, y values
			// 5 and 5 give 2*50 - 10*10 = 0.
			if (count <= 1 || count * sumYSquared == sumY * sumY)
				cv.setError ((short) 2);
			else {
				avgY = sumY / count;
				meanY = sumX / count;
				slope = (count * sumXY - sumY * sumX) / (count * sumYSquared - sumY * sumY);
				intercept = meanY - slope * avgY;
			}
		}
	}
	double sumY, sumX, sumYSquared, sumXY;
	double avgY, meanY;
	double slope;
	double intercept;
}
