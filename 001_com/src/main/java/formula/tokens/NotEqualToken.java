/*
 * Operator token with code 14 that evaluates by pointing m_calcToken at m_next, then calling
 * FormulaEvaluator.ne.
 */
package formula.tokens;

import formula.FormulaEvaluator;
import formula.Token;

import com.mirafen.ss.SheetCopyInfo;

public class NotEqualToken extends Token {
	public NotEqualToken(int flags) {
		super((short) 14, flags);
	}

	public Token clone(SheetCopyInfo sci) {
		return new NotEqualToken(getAttributes());
	}

	public void evaluate(FormulaEvaluator fe) {
		fe.m_calcToken = m_next;
		fe.ne();
	}
}
