/*
 * Token with code 18 whose evaluation only advances m_calcToken to m_next and leaves every
 * evaluator value as it is.
 */
package formula.tokens;

import formula.FormulaEvaluator;
import formula.Token;

import com.mirafen.ss.SheetCopyInfo;

public class ParenToken extends Token {
	public ParenToken(int flags) {
		super((short) 18, flags);
	}

	public Token clone(SheetCopyInfo sci) {
		return new ParenToken(getAttributes());
	}

	public void evaluate(FormulaEvaluator fe) {
		fe.m_calcToken = m_next;
	}
}
