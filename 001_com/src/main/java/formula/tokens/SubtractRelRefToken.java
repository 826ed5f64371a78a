/*
 * SubtractRefToken variant whose evaluate reads the cell with getNumAndRefNumRel, given only row
 * and column; hashCode, unparse and write are inherited.
 */
package formula.tokens;

import formula.FormulaEvaluator;
import formula.Token;

import com.mirafen.ss.SheetCopyInfo;
import com.mirafen.util.CellValue;

public class SubtractRelRefToken extends SubtractRefToken {
	public SubtractRelRefToken(int flags) {
		super(flags);
	}

	public Token clone(SheetCopyInfo sci) {
		SubtractRelRefToken tok2 = new SubtractRelRefToken(getAttributes());
		tok2.set(m_iRow, m_iCol, m_bRowRelative, m_bColRelative);
		return tok2;
	}

	public void evaluate(FormulaEvaluator fe) throws InterruptedException {
		CellValue cv3 = fe.getNumAndRefNumRel(m_iRow, m_iCol);
		// When the result is null, no subtraction takes place.
		if (cv3 != null) {
			fe.m_val.m_nNumber -= cv3.m_nNumber;
		}
	}
}
