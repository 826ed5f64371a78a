/*
 * Fixed-argument function token with code 33 that evaluates by calling FormulaEvaluator.sign;
 * clone passes on the same SheetFunction reference rather than a new one.
 */
package formula.tokens;

import formula.FormulaEvaluator;
import formula.FixedArgFuncToken;
import formula.SheetFunction;
import formula.Token;

import com.mirafen.ss.SheetCopyInfo;

public class SignToken extends FixedArgFuncToken {
	public SignToken(SheetFunction func, int flags) {
		super(func, (short) 33, flags);
	}

	public Token clone(SheetCopyInfo sci) {
		return new SignToken(m_func, getAttributes());
	}

	public void evaluate(FormulaEvaluator fe) {
		fe.m_calcToken = m_next;
		fe.sign();
	}
}
