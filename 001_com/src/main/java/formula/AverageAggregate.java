/*
 * Computes the arithmetic mean of the enumerated numbers, or sets error code 2 when none arrived.
 */
package formula;

class AverageAggregate extends Aggregator {
	void enumerate (double nValue)
		{ sum += nValue; ++count; }
	void init ()
		{ count = 0; sum = 0.; }
	void finish (CalcValue cv)
	{
		if (count != 0)
			cv.setValue (sum / count);
		else
			cv.setError ((short) 2);	// none
	}
	int count;
	double sum;
}
