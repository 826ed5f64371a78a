/*
 * Operator token with code 15 that evaluates by pointing m_calcToken at m_next and then calling
 * FormulaEvaluator.iSect.
 */
package formula.tokens;

import formula.FormulaEvaluator;
import formula.Token;

import com.mirafen.ss.SheetCopyInfo;

public class IntersectToken extends Token {
	public IntersectToken(int flags) {
		super((short) 15, flags);
	}

	public Token clone(SheetCopyInfo sci) {
		return new IntersectToken(getAttributes());
	}

	public void evaluate(FormulaEvaluator fe) {
		fe.m_calcToken = m_next;
		fe.iSect();
	}
}
