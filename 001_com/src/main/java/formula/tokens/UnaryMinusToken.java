/*
 * Operator token with code 19 that evaluates by pointing m_calcToken at m_next and then calling
 * FormulaEvaluator.uMinus.
 */
package formula.tokens;

import formula.FormulaEvaluator;
import formula.Token;

import com.mirafen.ss.SheetCopyInfo;

public class UnaryMinusToken extends Token {
	public UnaryMinusToken(int flags) {
		super((short) 19, flags);
	}

	public Token clone(SheetCopyInfo sci) {
		return new UnaryMinusToken(getAttributes());
	}

	public void evaluate(FormulaEvaluator fe) {
		fe.m_calcToken = m_next;
		fe.uMinus();
	}
}
