/*
 * Operator token with code 4 that evaluates by pointing m_calcToken at m_next, then calling
 * FormulaEvaluator.sub.
 */
package formula.tokens;

import formula.FormulaEvaluator;
import formula.Token;

import com.mirafen.ss.SheetCopyInfo;

public class SubtractToken extends Token {
	public SubtractToken(int flags) {
		super((short) 4, flags);
	}

	public Token clone(SheetCopyInfo sci) {
		return new SubtractToken(getAttributes());
	}

	public void evaluate(FormulaEvaluator fe) {
		fe.m_calcToken = m_next;
		fe.sub();
	}
}
