/*
 * Tracks the smallest enumerated number; hasValue lets the first value replace the initial zero.
 */
package formula;

final class MinAggregate extends Aggregator {
	void init ()
	{
		hasValue = false;
		minValue = 0.;
	}
	void enumerate (double nValue)
	{
		if (!hasValue || nValue < minValue) {
			minValue = nValue;
			hasValue = true;
		}
	}
	void finish (CalcValue cv)
		{ cv.setValue (minValue); }

	boolean hasValue;
	double minValue;
}
