/*
 * SqrtRefToken variant that reads the cell through getRefNumAndIncRel with only row and column;
 * the error for negative input and every method besides evaluate match SqrtRefToken.
 */
package formula.tokens;

import formula.FormulaEvaluator;
import formula.Token;

import com.mirafen.ss.SheetCopyInfo;
import com.mirafen.util.CellValue;

public class SqrtRelRefToken extends SqrtRefToken {
	public SqrtRelRefToken(int flags) {
		super(flags);
	}

	public Token clone(SheetCopyInfo sci) {
		SqrtRelRefToken tok2 = new SqrtRelRefToken(getAttributes());
		tok2.set(m_iRow, m_iCol, m_bRowRelative, m_bColRelative);
		return tok2;
	}

	public void evaluate(FormulaEvaluator fe) throws InterruptedException {
		CellValue cv3 = fe.getRefNumAndIncRel(m_iRow, m_iCol);
		// A null lookup leaves fe.m_val unchanged.
		if (cv3 != null) {
			double nNum = cv3.m_nNumber;
			if (nNum >= 0.0) {
				fe.m_val.m_nNumber = Math.sqrt(nNum);
			} else {
				fe.m_val.setError((short) 6);
			}
		}
	}
}
