/*
 * Operator token with code 9 that evaluates by pointing m_calcToken at m_next, then calling
 * FormulaEvaluator.lt.
 */
package formula.tokens;

import formula.FormulaEvaluator;
import formula.Token;

import com.mirafen.ss.SheetCopyInfo;

public class LessThanToken extends Token {
	public LessThanToken(int flags) {
		super((short) 9, flags);
	}

	public Token clone(SheetCopyInfo sci) {
		return new LessThanToken(getAttributes());
	}

	public void evaluate(FormulaEvaluator fe) {
		fe.m_calcToken = m_next;
		fe.lt();
	}
}
