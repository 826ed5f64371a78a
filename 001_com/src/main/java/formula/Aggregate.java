package formula;

import com.mirafen.util.CellValue;
import com.mirafen.util.ThreadLocale;

/**
 * Base class used to aggregate values
 * for ranges, etc.
 */
abstract class Aggregate {
	/**
	 * Called once per aggregation before enumerate, which gets each value; finish writes the
	 * result into the value passed to it.
	 */
	abstract void init ();
	abstract void enumerate (FormulaEvaluator evaluator, CalcValue val);
	abstract void enumerate (ThreadLocale locale, CellValue val);
	abstract void finish (CalcValue val);
}
