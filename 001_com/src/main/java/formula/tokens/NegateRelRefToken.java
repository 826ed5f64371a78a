/*
 * NegateRefToken variant whose evaluate reads the cell through getRefNumAndIncRel, passing only
 * row and column and not the relative flags; hashCode, unparse and write are inherited unchanged.
 */
package formula.tokens;

import formula.FormulaEvaluator;
import formula.Token;

import com.mirafen.ss.SheetCopyInfo;
import com.mirafen.util.CellValue;

public class NegateRelRefToken extends NegateRefToken {
	public NegateRelRefToken(int flags) {
		super(flags);
	}

	public Token clone(SheetCopyInfo sci) {
		NegateRelRefToken tok2 = new NegateRelRefToken(getAttributes());
		tok2.set(m_iRow, m_iCol, m_bRowRelative, m_bColRelative);
		return tok2;
	}

	public void evaluate(FormulaEvaluator fe) throws InterruptedException {
		CellValue cv3 = fe.getRefNumAndIncRel(m_iRow, m_iCol);
		if (cv3 != null) {
			fe.m_val.m_nNumber = -cv3.m_nNumber;
		}
	}
}
