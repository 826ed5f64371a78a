package formula.tokens;

import formula.FormulaEvaluator;
import formula.Token;

import com.mirafen.ss.SheetCopyInfo;

/**
 * Binary division token; a zero divisor gives #DIV/0!.
 */
public class DivideToken extends Token {
	public DivideToken(int flags) {
		super((short) 6, flags);
	}

	public Token clone(SheetCopyInfo sci) {
		return new DivideToken(getAttributes());
	}

	public void evaluate(FormulaEvaluator fe) {
		fe.m_calcToken = m_next;
		fe.div();
	}
}
