package formula.tokens;

import formula.FormulaEvaluator;
import formula.Token;

import com.mirafen.ss.SheetCopyInfo;

/**
 * Text concatenation token (&).
 */
public class ConcatToken extends Token {
	public ConcatToken(int flags) {
		super((short) 8, flags);
	}

	public Token clone(SheetCopyInfo sci) {
		return new ConcatToken(getAttributes());
	}

	public void evaluate(FormulaEvaluator fe) {
		fe.m_calcToken = m_next;
		fe.concat();
	}
}
