package formula.tokens;

import formula.Formula;
import formula.FormulaEvaluator;
import formula.Operator;
import formula.Token;
import formula.TokenWriter;
import formula.UnparseState;

import com.mirafen.ss.SheetCopyInfo;
import com.mirafen.util.CellValue;

/**
 * Fuses a cell reference with addition: the current value plus the referenced number.
 */
public class ReferenceOpToken extends RefToken {
	public ReferenceOpToken(int flags) {
		super(flags);
	}

	public Token clone(SheetCopyInfo sci) {
		ReferenceOpToken tok2 = new ReferenceOpToken(getAttributes());
		tok2.set(m_iRow, m_iCol, m_bRowRelative, m_bColRelative);
		return tok2;
	}

	public void evaluate(FormulaEvaluator fe) throws InterruptedException {
		// Null means an operand was not numeric and the result is already in place.
		CellValue cv3 = fe.getNumAndRefNum(m_iRow, m_bRowRelative, m_iCol, m_bColRelative);
		if (cv3 != null) {
			fe.m_val.m_nNumber += cv3.m_nNumber;
		}
	}

	/**
	 * Hash, unparse and write append operator 3 after the reference, matching the unfused form.
	 */
	public void hashCode(Formula f) {
		super.hashCode(f);
		f.addHash(3);
	}

	public void unparse(UnparseState us) {
		super.unparse(us);
		Operator.unparse((short) 3, us);
	}

	public void write(TokenWriter out) {
		super.write(out);
		out.putToken(3);
	}
}
