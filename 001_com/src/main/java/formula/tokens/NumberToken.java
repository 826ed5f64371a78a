/*
 * Holds a double constant: evaluate stores it in the next value slot, unparse prints it either in
 * locale form or encoded, and write picks a short or a full binary form; subclasses call these
 * before emitting their operator.
 */
package formula.tokens;

import formula.Formula;
import formula.FormulaEvaluator;
import formula.TokenWriter;
import formula.Token;
import formula.UnparseState;

import com.mirafen.ss.SheetCopyInfo;
import com.mirafen.util.CellValue;
import com.mirafen.util.CharBuffer;

public class NumberToken extends Token {
	public double m_dNumber;

	public NumberToken(int flags) {
		super((short) 31, flags);
	}

	public NumberToken(double d, int flags) {
		super((short) 31, flags);
		m_dNumber = d;
	}

	public Token clone(SheetCopyInfo sci) {
		return new NumberToken(m_dNumber, getAttributes());
	}

	public boolean equals(Token other) {
		if (!super.equals(other)) {
			return false;
		} else {
			NumberToken other2 = (NumberToken) other;
			return m_dNumber == other2.m_dNumber;
		}
	}

	public void evaluate(FormulaEvaluator fe) {
		fe.m_calcToken = m_next;
		CellValue val = fe.getPreIncVal();
		val.m_eType = (short) 1;
		val.m_nNumber = m_dNumber;
	}

	public void hashCode(Formula f) {
		super.hashCode(f);
		// Only the truncated integer part is hashed, so 2.3 and 2.7 hash alike and equals tells
		// them apart.
		f.addHash((int) m_dNumber);
	}

	public void unparse(UnparseState us) {
		// With bit 262144 set in the flags, the text is two '#' characters followed by
		// appendBase32Encoded output; otherwise the engine's group formats the number with the
		// decimal separator from us.m_bli.
		if ((us.m_flags & 262144) != 0) {
			CharBuffer sb = us.m_bufs[++us.m_iBuf];
			sb.append('#');
			sb.append('#');
			sb.appendBase32Encoded(m_dNumber);
		} else {
			us.m_calcEngine.m_group.append(m_dNumber, us.m_bufs[++us.m_iBuf],
					us.m_bli.m_ctDecimalSeparator);
		}
	}

	public void write(TokenWriter out) {
		// Whole numbers from 0 to 65535 use the short integer token
		int nInt = (int) m_dNumber;
		// Masking makes the comparison fail outside that range: 42.0 gives 42 and uses token 30,
		// while 70000.0 masks to 4464, -1.0 masks to 65535 and 2.5 truncates to 2, so each of
		// these goes out as token 31 with a full double.
		nInt &= 0xFFFF;
		if ((double) nInt == m_dNumber) {
			out.putToken(30);
			out.putWord(nInt);
		} else {
			out.putToken(31);
			out.putDouble(m_dNumber);
		}
	}
}
