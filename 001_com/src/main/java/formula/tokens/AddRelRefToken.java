/*
 * Adds the number that getNumAndRefNumRel yields for the stored row and column to the evaluator's
 * running value in fe.m_val; only evaluate and clone are defined here.
 */
package formula.tokens;

import formula.FormulaEvaluator;
import formula.Token;

import com.mirafen.ss.SheetCopyInfo;
import com.mirafen.util.CellValue;

public class AddRelRefToken extends ReferenceOpToken {
	public AddRelRefToken(int flags) {
		super(flags);
	}

	public Token clone(SheetCopyInfo sci) {
		AddRelRefToken tok2 = new AddRelRefToken(getAttributes());
		tok2.set(m_iRow, m_iCol, m_bRowRelative, m_bColRelative);
		return tok2;
	}

	public void evaluate(FormulaEvaluator fe) throws InterruptedException {
		CellValue cv3 = fe.getNumAndRefNumRel(m_iRow, m_iCol);
		// A null result leaves fe.m_val unchanged.
		if (cv3 != null) {
			fe.m_val.m_nNumber += cv3.m_nNumber;
		}
	}
}
