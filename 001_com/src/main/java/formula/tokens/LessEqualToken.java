/*
 * Operator token with code 10 that evaluates by pointing m_calcToken at m_next, then calling
 * FormulaEvaluator.le.
 */
package formula.tokens;

import formula.FormulaEvaluator;
import formula.Token;

import com.mirafen.ss.SheetCopyInfo;

public class LessEqualToken extends Token {
	public LessEqualToken(int flags) {
		super((short) 10, flags);
	}

	public Token clone(SheetCopyInfo sci) {
		return new LessEqualToken(getAttributes());
	}

	public void evaluate(FormulaEvaluator fe) {
		fe.m_calcToken = m_next;
		fe.le();
	}
}
