/*
 * Subtracts one referenced cell's number from the evaluator's running value in fe.m_val; hashCode,
 * unparse and write treat it as the reference followed by operator code 4, as SubtractNumberToken
 * does for a constant.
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

public class SubtractRefToken extends RefToken {
	public SubtractRefToken(int flags) {
		super(flags);
	}

	public Token clone(SheetCopyInfo sci) {
		SubtractRefToken tok2 = new SubtractRefToken(getAttributes());
		tok2.set(m_iRow, m_iCol, m_bRowRelative, m_bColRelative);
		return tok2;
	}

	public void evaluate(FormulaEvaluator fe) throws InterruptedException {
		CellValue cv3 = fe.getNumAndRefNum(m_iRow, m_bRowRelative, m_iCol,
				m_bColRelative);
		// A null result leaves fe.m_val unchanged; otherwise a running 10 minus a cell holding 3
		// gives 7.
		if (cv3 != null) {
			fe.m_val.m_nNumber -= cv3.m_nNumber;
		}
	}

	public void hashCode(Formula f) {
		super.hashCode(f);
		f.addHash(4);
	}

	public void unparse(UnparseState us) {
		super.unparse(us);
		Operator.unparse((short) 4, us);
	}

	public void write(TokenWriter out) {
		super.write(out);
		out.putToken(4);
	}
}
