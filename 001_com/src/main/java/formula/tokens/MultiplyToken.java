/*
 * Operator token with code 5 that evaluates by pointing m_calcToken at m_next, then calling
 * FormulaEvaluator.mul.
 */
package formula.tokens;

import formula.FormulaEvaluator;
import formula.Token;

import com.mirafen.ss.SheetCopyInfo;

public class MultiplyToken extends Token {
	public MultiplyToken(int flags) {
		super((short) 5, flags);
	}

	public Token clone(SheetCopyInfo sci) {
		return new MultiplyToken(getAttributes());
	}

	public void evaluate(FormulaEvaluator fe) {
		fe.m_calcToken = m_next;
		fe.mul();
	}
}
