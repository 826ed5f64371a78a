package formula.tokens;

import formula.FormulaEvaluator;
import formula.Token;

import com.mirafen.ss.SheetCopyInfo;

/**
 * Range operator token (:), the smallest area holding both operands.
 */
public class RangeToken extends Token {
	public RangeToken(int flags) {
		super((short) 17, flags);
	}

	public Token clone(SheetCopyInfo sci) {
		return new RangeToken(getAttributes());
	}

	public void evaluate(FormulaEvaluator fe) throws InterruptedException {
		fe.m_calcToken = m_next;
		fe.range();
	}
}
