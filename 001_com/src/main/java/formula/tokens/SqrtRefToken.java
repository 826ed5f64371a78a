/*
 * Takes the square root of one referenced cell's number in a single token; hashCode, unparse and
 * write treat it as the reference followed by a function call with code 33 and function index 20,
 * taking one argument.
 */
package formula.tokens;

import formula.Formula;
import formula.FormulaEvaluator;
import formula.TokenWriter;
import formula.SheetFunction;
import formula.Token;
import formula.UnparseState;

import com.mirafen.ss.SheetCopyInfo;
import com.mirafen.util.CellValue;

public class SqrtRefToken extends RefToken {
	public SqrtRefToken(int flags) {
		super(flags);
	}

	public Token clone(SheetCopyInfo sci) {
		SqrtRefToken tok2 = new SqrtRefToken(getAttributes());
		tok2.set(m_iRow, m_iCol, m_bRowRelative, m_bColRelative);
		return tok2;
	}

	public void evaluate(FormulaEvaluator fe) throws InterruptedException {
		CellValue cv3 = fe.getRefNumAndInc(m_iRow, m_bRowRelative, m_iCol,
				m_bColRelative);
		if (cv3 != null) {
			double nNum = cv3.m_nNumber;
			// A negative input sets error code 6 instead: 9 gives 3 and 0 gives 0, while -4 gives
			// the error; NaN also fails this test and becomes the error.
			if (nNum >= 0.0) {
				fe.m_val.m_nNumber = Math.sqrt(nNum);
			} else {
				fe.m_val.setError((short) 6);
			}
		}
	}

	public void hashCode(Formula f) {
		super.hashCode(f);
		f.addHash(33);
		f.addHash(20);
	}

	public void unparse(UnparseState us) {
		super.unparse(us);
		us.m_iBuf = SheetFunction.m_funcs[20].unparse(us, 1, us.m_iBuf);
	}

	public void write(TokenWriter out) {
		super.write(out);
		out.putOperandToken(33);
		out.putWord(20);
	}
}
