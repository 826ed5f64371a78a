/*
 * Holds a text constant as a char array: evaluate puts it into the next value slot as text,
 * unparse emits it as a quoted literal, and write passes the characters to TokenWriter.putString.
 */
package formula.tokens;

import formula.Formula;
import formula.FormulaEvaluator;
import formula.TokenWriter;
import formula.Token;
import formula.UnparseState;

import com.mirafen.ss.SheetCopyInfo;
import com.mirafen.util.CharBuffer;

public class StringToken extends Token {
	public char[] m_chars;

	/**
	 * Leaves m_chars null, so it has to be assigned before evaluate, equals, hashCode or unparse,
	 * which all read its length.
	 */
	public StringToken(int flags) {
		super((short) 23, flags);
	}

	public StringToken(char[] chars, int offset, int length, int flags) {
		super((short) 23, flags);
		// Copies only chars[offset] through chars[offset + length - 1], so the token does not hold
		// the caller's array.
		m_chars = new char[length];
		System.arraycopy(chars, offset, m_chars, 0, length);
	}

	public Token clone(SheetCopyInfo sci) {
		StringToken tok2 = new StringToken(getAttributes());
		// The clone refers to the same array; nothing is copied.
		tok2.m_chars = m_chars;
		return tok2;
	}

	public boolean equals(Token other) {
		if (!super.equals(other)) {
			return false;
		} else {
			StringToken other2 = (StringToken) other;
			if (m_chars.length != other2.m_chars.length) {
				return false;
			} else {
				for (int i = m_chars.length; --i >= 0;) {
					if (m_chars[i] != other2.m_chars[i]) {
						return false;
					}
				}

				return true;
			}
		}
	}

	public void evaluate(FormulaEvaluator fe) {
		fe.m_calcToken = m_next;
		fe.getPreIncVal().makeEmptyText(m_chars.length).append(m_chars);
	}

	public void hashCode(Formula f) {
		super.hashCode(f);
		for (int i = m_chars.length; i-- > 0;) {
			f.addHash(m_chars[i]);
		}

	}

	public void unparse(UnparseState us) {
		CharBuffer sb = us.m_bufs[++us.m_iBuf];
		sb.append('"');
		for (int i = 0; i < m_chars.length; ++i) {
			char c = m_chars[i];
			// Embedded quotes are doubled, so the text a"b unparses as "a""b".
			if (c == '"') {
				sb.append('"');
			}

			sb.append(c);
		}

		sb.append('"');
	}

	public void write(TokenWriter out) {
		out.putToken(getToken());
		out.putString(m_chars, false);
	}
}
