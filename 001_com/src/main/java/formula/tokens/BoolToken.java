package formula.tokens;

import formula.Formula;
import formula.FormulaEvaluator;
import formula.Token;
import formula.TokenWriter;
import formula.UnparseState;

import com.mirafen.ss.SheetCopyInfo;

/**
 * A logical constant (TRUE or FALSE) in a formula.
 */
public class BoolToken extends Token {
	public final boolean m_bValue;

	public BoolToken(boolean value, int flags) {
		super((short) 29, flags);
		m_bValue = value;
	}

	public Token clone(SheetCopyInfo sci) {
		return new BoolToken(m_bValue, getAttributes());
	}

	public void evaluate(FormulaEvaluator fe) {
		fe.m_calcToken = m_next;
		fe.getPreIncVal().setValue(m_bValue);
	}

	public boolean equals(Token other) {
		return super.equals(other) && ((BoolToken) other).m_bValue == m_bValue;
	}

	public void hashCode(Formula formula) {
		super.hashCode(formula);
		formula.addHash(m_bValue ? 1 : 0);
	}

	/** The locale's word for the value. */
	public void unparse(UnparseState us) {
		us.m_bufs[++us.m_iBuf].append(m_bValue ? us.m_calcEngine.m_group.m_stTrue : us.m_calcEngine.m_group.m_stFalse);
	}

	public void write(TokenWriter out) {
		out.putToken(29);
		out.putByte(m_bValue ? 1 : 0);
	}
}
