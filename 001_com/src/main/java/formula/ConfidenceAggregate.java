/*
 * Tests the mean of the enumerated numbers against hypothesis: z = (mean - hypothesis) / (stdDev /
 * sqrt(count)), and the result is 1 - normsdist(z).
 */
package formula;

class ConfidenceAggregate extends Aggregator
{
	void init ()
	{
		count = 0;
		sum = 0.;
		sumSquares = 0.;
	}
	void enumerate (double nValue)
	{
		sum += nValue;
		sumSquares += nValue * nValue;
		++count;
	}
	void finish (CalcValue cv)
	{
		if (!cv.isError () && count > 0 && (population || count > 1)) {
			double avg = sum / count;
			// Sample example: 1, 2, 3 give (3*14 - 36) / (3*2) = 1, so stdDev is 1; a population
			// keeps the stdDev set beforehand.
			if (!population)
				stdDev = Math.sqrt ((count * sumSquares - sum * sum) /
					((double) count * (count - 1)));
			cv.setValue (1.-dist.normsdist ((avg - hypothesis) /
				(stdDev / Math.sqrt (count))));
		}
		else if (!cv.isError ())
			cv.setError ((short) 2);
	}
	boolean population;	   // TRUE if population, FALSE if sample
	int count;
	double hypothesis;
	double sum;
	double stdDev;
	double sumSquares;
	FactTable dist;
}
