/*
 * Negates the number in one referenced cell in a single step: evaluate writes the negated value
 * into fe.m_val, and hashCode, unparse and write treat it as the reference followed by operator
 * code 19, the code UnaryMinusToken is built with.
 */
package formula.tokens;

import formula.Formula;
import formula.FormulaEvaluator;
import formula.Operator;
import formula.TokenWriter;
import formula.Token;
import formula.UnparseState;

import com.mirafen.ss.SheetCopyInfo;
import com.mirafen.util.CellValue;

public class NegateRefToken extends RefToken {
	public NegateRefToken(int flags) {
		super(flags);
	}

	public Token clone(SheetCopyInfo sci) {
		NegateRefToken tok2 = new NegateRefToken(getAttributes());
		tok2.set(m_iRow, m_iCol, m_bRowRelative, m_bColRelative);
		return tok2;
	}

	public void evaluate(FormulaEvaluator fe) throws InterruptedException {
		CellValue cv3 = fe.getRefNumAndInc(m_iRow, m_bRowRelative, m_iCol,
				m_bColRelative);
		// A null result from getRefNumAndInc leaves fe.m_val as it is.
		if (cv3 != null) {
			fe.m_val.m_nNumber = -cv3.m_nNumber;
		}
	}

	public void hashCode(Formula f) {
		super.hashCode(f);
		f.addHash(19);
	}

	public void unparse(UnparseState us) {
		super.unparse(us);
		Operator.unparse((short) 19, us);
	}

	public void write(TokenWriter out) {
		super.write(out);
		out.putToken(19);
	}
}
