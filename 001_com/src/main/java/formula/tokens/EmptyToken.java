/*
 * Stands for an empty operand: evaluate sets the next evaluator value slot to empty, and unparse
 * takes a buffer slot without writing any text into it.
 */
package formula.tokens;

import formula.FormulaEvaluator;
import formula.Token;
import formula.UnparseState;

import com.mirafen.ss.SheetCopyInfo;

public class EmptyToken extends Token {
	public EmptyToken(int flags) {
		super((short) 22, flags);
	}

	public Token clone(SheetCopyInfo sci) {
		return new EmptyToken(getAttributes());
	}

	public void evaluate(FormulaEvaluator fe) {
		fe.m_calcToken = m_next;
		fe.getPreIncVal().setEmpty();
	}

	public void unparse(UnparseState us) {
		++us.m_iBuf;
	}
}
