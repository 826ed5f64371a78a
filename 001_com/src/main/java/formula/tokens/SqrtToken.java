/*
 * Fixed-argument function token with code 33 that evaluates by calling FormulaEvaluator.sqrt;
 * clone reuses the same SheetFunction reference.
 */
package formula.tokens;

import formula.FormulaEvaluator;
import formula.FixedArgFuncToken;
import formula.SheetFunction;
import formula.Token;

import com.mirafen.ss.SheetCopyInfo;

public class SqrtToken extends FixedArgFuncToken {
	public SqrtToken(SheetFunction func, int flags) {
		super(func, (short) 33, flags);
	}

	public Token clone(SheetCopyInfo sci) {
		return new SqrtToken(m_func, getAttributes());
	}

	public void evaluate(FormulaEvaluator fe) {
		fe.m_calcToken = m_next;
		fe.sqrt();
	}
}
