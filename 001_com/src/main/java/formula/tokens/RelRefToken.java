/*
 * RefToken variant whose evaluate calls pushRefVRel with only the row and column, leaving the
 * relative flags out; hashCode, unparse and write are inherited unchanged.
 */
package formula.tokens;

import formula.FormulaEvaluator;
import formula.Token;

import com.mirafen.ss.SheetCopyInfo;

public class RelRefToken extends RefToken {
	public RelRefToken(int flags) {
		super(flags);
	}

	public Token clone(SheetCopyInfo sci) {
		RelRefToken tok2 = new RelRefToken(getAttributes());
		tok2.set(m_iRow, m_iCol, m_bRowRelative, m_bColRelative);
		return tok2;
	}

	public void evaluate(FormulaEvaluator fe) throws InterruptedException {
		fe.m_calcToken = m_next;
		fe.pushRefVRel(m_iRow, m_iCol);
	}
}
