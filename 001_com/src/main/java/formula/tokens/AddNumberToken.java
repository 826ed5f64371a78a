/*
 * Evaluates a number constant fused with the binary operator whose code is 3: evaluate adds
 * m_dNumber to the evaluator's current value, and hashCode, unparse and write treat it as the
 * constant followed by operator 3.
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

public class AddNumberToken extends NumberToken {
	public AddNumberToken(int flags) {
		super(flags);
	}

	public Token clone(SheetCopyInfo sci) {
		AddNumberToken tok2 = new AddNumberToken(getAttributes());
		tok2.m_dNumber = m_dNumber;
		return tok2;
	}

	public void evaluate(FormulaEvaluator fe) {
		fe.m_calcToken = m_next;
		CalcValue val = fe.getCurVal();
		// When the value is not a number and checkNumber also returns false, the value is left
		// unchanged.
		if (val.isNumber() || val.checkNumber(fe)) {
			val.m_nNumber += m_dNumber;
		}
	}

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
