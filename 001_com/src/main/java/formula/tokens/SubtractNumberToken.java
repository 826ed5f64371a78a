/*
 * Subtracts the constant m_dNumber from the evaluator's current number; hashCode, unparse and
 * write treat it as that constant followed by operator code 4, the code SubtractToken is built
 * with.
 */
package formula.tokens;

import formula.Formula;
import formula.FormulaEvaluator;
import formula.Operator;
import formula.TokenWriter;
import formula.Token;
import formula.UnparseState;
import formula.CalcValue;

import com.mirafen.ss.SheetCopyInfo;

public class SubtractNumberToken extends NumberToken {
	public SubtractNumberToken(int flags) {
		super(flags);
	}

	public Token clone(SheetCopyInfo sci) {
		SubtractNumberToken tok2 = new SubtractNumberToken(getAttributes());
		tok2.m_dNumber = m_dNumber;
		return tok2;
	}

	public void evaluate(FormulaEvaluator fe) {
		fe.m_calcToken = m_next;
		CalcValue val = fe.getNumber();
		// getNumber may return null, and then nothing changes; otherwise a current value of 10
		// with a constant of 4 becomes 6.
		if (val != null) {
			val.m_nNumber -= m_dNumber;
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
