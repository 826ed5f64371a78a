package formula.tokens;

import formula.FormulaEvaluator;
import formula.Token;

import com.mirafen.ss.SheetCopyInfo;

/**
 * Range union operator token (the list separator between references); the evaluator joins the
 * two operands into one region.
 */
public class UnionToken extends Token {
	public UnionToken(int flags) {
		super((short) 16, flags);
	}

	public Token clone(SheetCopyInfo sci) {
		return new UnionToken(getAttributes());
	}

	public void evaluate(FormulaEvaluator fe) throws InterruptedException {
		fe.m_calcToken = m_next;
		fe.union();
	}
}
