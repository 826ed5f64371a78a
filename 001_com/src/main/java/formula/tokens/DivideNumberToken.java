/*
 * Divides the evaluator's current number by the constant m_dNumber; hashCode, unparse and write
 * treat it as that constant followed by operator code 6.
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

public class DivideNumberToken extends NumberToken {
	public DivideNumberToken(int flags) {
		super(flags);
	}

	public Token clone(SheetCopyInfo sci) {
		DivideNumberToken tok2 = new DivideNumberToken(getAttributes());
		tok2.m_dNumber = m_dNumber;
		return tok2;
	}

	public void evaluate(FormulaEvaluator fe) {
		fe.m_calcToken = m_next;
		CalcValue val = fe.getNumber();
		// getNumber may return null, and then nothing is divided; a constant of 0 is divided as a
		// plain double, so 5 / 0 gives Infinity and 0 / 0 gives NaN, with no error value set here.
		if (val != null) {
			val.m_nNumber /= m_dNumber;
		}
	}

	public void hashCode(Formula f) {
		super.hashCode(f);
		f.addHash(6);
	}

	public void unparse(UnparseState us) {
		super.unparse(us);
		Operator.unparse((short) 6, us);
	}

	public void write(TokenWriter out) {
		super.write(out);
		out.putToken(6);
	}
}
