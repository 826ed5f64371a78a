package formula.tokens;

import formula.FormulaEvaluator;
import formula.Token;

import com.mirafen.ss.SheetCopyInfo;

/**
 * Exponentiation token.
 */
public class PowerToken extends Token {
	public PowerToken(int flags) {
		super((short) 7, flags);
	}

	public Token clone(SheetCopyInfo sci) {
		return new PowerToken(getAttributes());
	}

	public void evaluate(FormulaEvaluator fe) {
		fe.m_calcToken = m_next;
		fe.power();
	}
}
