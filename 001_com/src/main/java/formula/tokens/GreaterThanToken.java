/*
 * Operator token with code 13 that evaluates by pointing m_calcToken at m_next and then calling
 * FormulaEvaluator.gt.
 */
package formula.tokens;

import formula.FormulaEvaluator;
import formula.Token;

import com.mirafen.ss.SheetCopyInfo;

public class GreaterThanToken extends Token {
	public GreaterThanToken(int flags) {
		super((short) 13, flags);
	}

	public Token clone(SheetCopyInfo sci) {
		return new GreaterThanToken(getAttributes());
	}

	public void evaluate(FormulaEvaluator fe) {
		fe.m_calcToken = m_next;
		fe.gt();
	}
}
