package formula.tokens;

import formula.FactTable;
import formula.Formula;
import formula.FormulaEvaluator;
import formula.SheetFunction;
import formula.Token;
import formula.TokenWriter;
import formula.UnparseState;

import com.mirafen.ss.SheetCopyInfo;
import com.mirafen.util.CellValue;

/**
 * Fuses a cell reference with the normal distribution function NORMSDIST (function 0x126).
 */
public class ReferenceFuncToken extends RefToken {
	static final short NORMSDIST = 0x126;

	public ReferenceFuncToken(int flags) {
		super(flags);
	}

	public Token clone(SheetCopyInfo sci) {
		ReferenceFuncToken tok2 = new ReferenceFuncToken(getAttributes());
		tok2.set(m_iRow, m_iCol, m_bRowRelative, m_bColRelative);
		return tok2;
	}

	public void evaluate(FormulaEvaluator fe) throws InterruptedException {
		CellValue cv3 = fe.getRefNumAndInc(m_iRow, m_bRowRelative, m_iCol, m_bColRelative);
		if (cv3 != null) {
			fe.m_val.m_nNumber = FactTable.normsdist(cv3.m_nNumber);
		}
	}

	/**
	 * Hash, unparse and write append the function call (33, 0x126) after the reference.
	 */
	public void hashCode(Formula f) {
		super.hashCode(f);
		f.addHash(33);
		f.addHash(NORMSDIST);
	}

	public void unparse(UnparseState us) {
		super.unparse(us);
		us.m_iBuf = SheetFunction.m_funcs[NORMSDIST].unparse(us, 1, us.m_iBuf);
	}

	public void write(TokenWriter out) {
		super.write(out);
		out.putOperandToken(33);
		out.putWord(NORMSDIST);
	}
}
