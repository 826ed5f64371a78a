package formula.tokens;

import formula.FormulaEvaluator;
import formula.Token;

import com.mirafen.ss.SheetCopyInfo;

/**
 * Postfix percent token: the operand divided by 100.
 */
public class PercentToken extends Token {
	public PercentToken(int flags) {
		super((short) 20, flags);
	}

	public Token clone(SheetCopyInfo sci) {
		return new PercentToken(getAttributes());
	}

	public void evaluate(FormulaEvaluator fe) {
		fe.m_calcToken = m_next;
		fe.percent();
	}
}
