/*
 * Applies FactTable.normsdist to the number that getRefNumAndIncRel yields for the stored cell
 * reference and puts the result in fe.m_val.
 */
package formula.tokens;

import formula.FactTable;
import formula.FormulaEvaluator;
import formula.Token;

import com.mirafen.ss.SheetCopyInfo;
import com.mirafen.util.CellValue;

public class NormSdistRefToken extends ReferenceFuncToken {
	public NormSdistRefToken(int flags) {
		super(flags);
	}

	public Token clone(SheetCopyInfo sci) {
		NormSdistRefToken tok2 = new NormSdistRefToken(getAttributes());
		tok2.set(m_iRow, m_iCol, m_bRowRelative, m_bColRelative);
		return tok2;
	}

	public void evaluate(FormulaEvaluator fe) throws InterruptedException {
		CellValue cv3 = fe.getRefNumAndIncRel(m_iRow, m_iCol);
		// When the lookup returns null, no result is written.
		if (cv3 != null) {
			fe.m_val.m_nNumber = FactTable.normsdist(cv3.m_nNumber);
		}
	}
}
