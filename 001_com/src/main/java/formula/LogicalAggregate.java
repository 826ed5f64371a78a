/*
 * Computes AND or OR over logical values, chosen by isAnd; for example, TRUE and FALSE give false
 * for AND and true for OR.
 */
package formula;

import com.mirafen.util.CellValue;
import com.mirafen.util.ThreadLocale;

class LogicalAggregate extends Aggregate {
	LogicalAggregate (boolean isAnd) { this.isAnd = isAnd; }
	void init () { allTrue = true; anyTrue = false; seen = false;
		sawError = false; }
	void enumerate (FormulaEvaluator evaluator, CalcValue cv)
	{
		if (cv.checkLogical (evaluator)) {
			boolean val = cv.getLogical ();
			allTrue &= val;
			anyTrue |= val;
			seen = true;
		}
		else
			sawError = true;
	}
	void enumerate (ThreadLocale locale, CellValue cval)
	{
		// Numbers count as logicals here; strings are skipped without setting seen, while errors
		// set sawError.
		if (!cval.isLogical () && !cval.isNumber ()) {			// ignore strings
			if (cval.isError ())
				sawError = true;
		}
		else {
			boolean val = cval.getLogical ();
			allTrue &= val;
			anyTrue |= val;
			seen = true;
		}
	}
	void finish (CalcValue cv)
	{
		// Error code 3 when nothing was seen or any error occurred, even if valid values came too.
		if (!seen || sawError)
			cv.setError ((short) 3);
		else
			cv.setValue (isAnd ? allTrue : anyTrue);
	}
	boolean anyTrue, allTrue;
	boolean seen, sawError;
	boolean isAnd;
}
