/*
 * Hands a single cell reference, given by row, column and their two relative flags, to the
 * evaluator through pushRefV; clone copies all four fields with set.
 */
package formula.tokens;

import formula.FormulaEvaluator;
import formula.SingleCellRef;
import formula.Token;

import com.mirafen.ss.SheetCopyInfo;

public class RefToken extends SingleCellRef {
	public RefToken(int flags) {
		super((short) 68, flags);
	}

	public Token clone(SheetCopyInfo sci) {
		RefToken tok2 = new RefToken(getAttributes());
		tok2.set(m_iRow, m_iCol, m_bRowRelative, m_bColRelative);
		return tok2;
	}

	public void evaluate(FormulaEvaluator fe) throws InterruptedException {
		fe.m_calcToken = m_next;
		fe.pushRefV(m_iRow, m_bRowRelative, m_iCol, m_bColRelative);
	}
}
