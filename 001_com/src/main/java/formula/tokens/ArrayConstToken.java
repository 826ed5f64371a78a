package formula.tokens;

import formula.CalcValue;
import formula.Formula;
import formula.FormulaEvaluator;
import formula.Token;
import formula.TokenWriter;
import formula.UnparseState;

import com.mirafen.ss.SheetCopyInfo;
import com.mirafen.util.CellValue;
import com.mirafen.util.CellValueArray;
import com.mirafen.util.CharBuffer;

/**
 * An array constant ({1,2;3,4}): pushed as a read-only array. In file form the token is
 * followed by 7 reserved bytes and the values go after the token stream.
 */
public class ArrayConstToken extends Token {
	public final CellValueArray m_array;
	private static final String[] ERRORS = { "#NULL!", "#DIV/0!", "#VALUE!", "#REF!", "#NAME?", "#NUM!", "#N/A" };

	public ArrayConstToken(CellValueArray array, short token, int flags) {
		super(token, flags);
		m_array = array;
	}

	public Token clone(SheetCopyInfo sci) {
		return new ArrayConstToken(m_array, getToken(), getAttributes());
	}

	public void evaluate(FormulaEvaluator fe) {
		fe.m_calcToken = m_next;
		CalcValue v = fe.getPreIncVal();
		v.setEmpty();
		v.m_roArray = m_array;
		v.m_eType = CalcValue.eROArray;
	}

	public boolean equals(Token other) {
		if (!super.equals(other))
			return false;
		CellValueArray a = ((ArrayConstToken) other).m_array;
		if (a.getRowCount() != m_array.getRowCount() || a.getColCount() != m_array.getColCount())
			return false;
		for (int r = 0; r < a.getRowCount(); r++)
			for (int c = 0; c < a.getColCount(); c++)
				if (a.getValue(r, c).compare(m_array.getValue(r, c)) != 0
						|| a.getValue(r, c).m_eType != m_array.getValue(r, c).m_eType)
					return false;
		return true;
	}

	public void hashCode(Formula formula) {
		super.hashCode(formula);
		formula.addHash(m_array.getRowCount());
		formula.addHash(m_array.getColCount());
	}

	/** {a,b;c,d}: columns apart by the list separator, rows by a semicolon. */
	public void unparse(UnparseState us) {
		CharBuffer sb = us.m_bufs[++us.m_iBuf];
		sb.append('{');
		for (int r = 0; r < m_array.getRowCount(); r++) {
			if (r > 0)
				sb.append(';');
			for (int c = 0; c < m_array.getColCount(); c++) {
				if (c > 0)
					sb.append(us.m_chListSep);
				CellValue v = m_array.getValue(r, c);
				if (v.isText()) {
					sb.append('"');
					sb.append(v.m_text.toString().replace("\"", "\"\""));
					sb.append('"');
				} else if (v.isNumber()) {
					double d = v.m_nNumber;
					sb.append(d == Math.rint(d) && Math.abs(d) < 1e15 ? Long.toString((long) d) : Double.toString(d));
				} else if (v.isLogical())
					sb.append(v.getLogical() ? us.m_calcEngine.m_group.m_stTrue : us.m_calcEngine.m_group.m_stFalse);
				else if (v.isError() && v.getError() >= 1 && v.getError() <= ERRORS.length)
					sb.append(ERRORS[v.getError() - 1]);
			}
		}
		sb.append('}');
	}

	public void write(TokenWriter out) {
		out.putOperandToken(getToken());
		out.putZeros(7);
		if (out.extra == null)
			out.extra = new TokenWriter.ByteList();
		TokenWriter.ByteList x = out.extra;
		x.add(m_array.getColCount() - 1);
		x.add(m_array.getRowCount() - 1);
		x.add((m_array.getRowCount() - 1) >> 8);
		for (int r = 0; r < m_array.getRowCount(); r++)
			for (int c = 0; c < m_array.getColCount(); c++) {
				CellValue v = m_array.getValue(r, c);
				if (v.isNumber()) {
					x.add(1);
					long bits = Double.doubleToLongBits(v.m_nNumber);
					for (int i = 0; i < 8; i++)
						x.add((int) (bits >> (8 * i)));
				} else if (v.isText()) {
					String s = v.m_text.toString();
					x.add(2);
					x.add(s.length());
					x.add(s.length() >> 8);
					x.add(1);
					for (int i = 0; i < s.length(); i++) {
						x.add(s.charAt(i));
						x.add(s.charAt(i) >> 8);
					}
				} else if (v.isLogical() || v.isError()) {
					x.add(v.isLogical() ? 4 : 16);
					x.add(v.isLogical() ? (v.getLogical() ? 1 : 0) : CellValue.cvtToExcelError(v.getError()));
					for (int i = 0; i < 7; i++)
						x.add(0);
				} else {
					x.add(0);
					for (int i = 0; i < 8; i++)
						x.add(0);
				}
			}
	}
}
