/*
 * Holds an error code as a formula constant: evaluation stores it in the next value slot, unparse
 * formats it through a CellValue into the next text buffer, and write emits it as one byte after
 * conversion by CalcValue.cvtToExcelError.
 */
package formula.tokens;

import formula.FormulaEvaluator;
import formula.TokenWriter;
import formula.Token;
import formula.UnparseState;
import formula.CalcValue;
import formula.Formula;

import com.mirafen.ss.SheetCopyInfo;
import com.mirafen.util.CellValue;
import com.mirafen.util.CharBuffer;

public class ErrorToken extends Token {
	public short m_eErr;

	public ErrorToken(short errType, int flags) {
		super((short) 28, flags);
		m_eErr = errType;
	}

	/**
	 * The error held by value.
	 */
	public ErrorToken(CellValue value, int flags) {
		this(value.getError(), flags);
	}

	public Token clone(SheetCopyInfo sci) {
		return new ErrorToken(m_eErr, getAttributes());
	}

	public boolean equals(Token other) {
		if (!super.equals(other)) {
			return false;
		} else {
			// The cast runs only after super.equals has accepted other.
			ErrorToken other2 = (ErrorToken) other;
			return m_eErr == other2.m_eErr;
		}
	}

	public void evaluate(FormulaEvaluator fe) {
		fe.m_calcToken = m_next;
		fe.getPreIncVal().setError(m_eErr);
	}

	public void hashCode(Formula f) {
		super.hashCode(f);
		f.addHash(m_eErr);
	}

	public void unparse(UnparseState us) {
		// us.m_val is a shared scratch value and is overwritten here with the error.
		CellValue val = us.m_val;
		val.setError(m_eErr);
		CharBuffer sb = us.m_bufs[++us.m_iBuf];
		// Cleared first so that no earlier text in this slot comes before the error text.
		sb.clear();
		val.appendValue(sb, us.m_calcEngine.m_group,
				us.m_bli);
	}

	public void write(TokenWriter out) {
		out.putToken(getToken());
		out.putByte(CalcValue.cvtToExcelError(m_eErr));
	}
}
