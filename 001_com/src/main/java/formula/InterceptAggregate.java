package formula;

/** INTERCEPT: the same least squares fit as SLOPE; the result is where the line meets the axis. */
class InterceptAggregate extends LinearFitAggregate
{
	public void evaluate(FormulaEvaluator evaluator, CalcValue[] args, int start)
	{
		super.evaluate(evaluator, args, start);
		if (!result.isError())
			result.setValue(intercept);
	}
}
