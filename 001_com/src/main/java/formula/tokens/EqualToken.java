package formula.tokens;

import formula.FormulaEvaluator;
import formula.Token;

import com.mirafen.ss.SheetCopyInfo;

/**
 * Equality comparison token.
 */
public class EqualToken extends Token {
	public EqualToken(int flags) {
		super((short) 11, flags);
	}

	public Token clone(SheetCopyInfo sci) {
		return new EqualToken(getAttributes());
	}

	public void evaluate(FormulaEvaluator fe) {
		fe.m_calcToken = m_next;
		fe.eq();
	}
}
