package formula.tokens;

import formula.FormulaEvaluator;
import formula.Token;

import com.mirafen.ss.SheetCopyInfo;

/**
 * Binary addition token; the evaluator does the arithmetic.
 */
public class AddToken extends Token {
	public AddToken(int flags) {
		super((short) 3, flags);
	}

	public Token clone(SheetCopyInfo sci) {
		return new AddToken(getAttributes());
	}

	public void evaluate(FormulaEvaluator fe) {
		fe.m_calcToken = m_next;
		fe.add();
	}
}
