/*
 * Replaces args[nArgs] with intercept + slope * x from the inherited fit, or with the fit's error
 * code.
 */
package formula;

class TrendForecast extends LinearFitAggregate {
	public void evaluate (FormulaEvaluator evaluator, CalcValue[] args, int nArgs)
	{
		CalcValue cv = args [nArgs];
		if (cv.checkNumber (evaluator)) {
			super.evaluate (evaluator, args, nArgs + 1);
			if (!result.isError ())
				cv.setValue (intercept + slope * cv.m_nNumber);
			else
				cv.setError ((short) result.m_nNumber);
		}
	}
}
