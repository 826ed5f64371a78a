/*
 * Operator token with code 12 that evaluates by pointing m_calcToken at m_next and then calling
 * FormulaEvaluator.ge.
 */
package formula.tokens;

import formula.FormulaEvaluator;
import formula.Token;

import com.mirafen.ss.SheetCopyInfo;

public class GreaterEqualToken extends Token {
	public GreaterEqualToken(int flags) {
		super((short) 12, flags);
	}

	public Token clone(SheetCopyInfo sci) {
		return new GreaterEqualToken(getAttributes());
	}

	public void evaluate(FormulaEvaluator fe) {
		fe.m_calcToken = m_next;
		fe.ge();
	}
}
