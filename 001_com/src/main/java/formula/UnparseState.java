package formula;

import com.mirafen.ss.Book;
import com.mirafen.ss.IndexTokenReader;
import com.mirafen.ss.Sheet;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.LocaleSettings;

/**
 * Turns a formula's tokens back into text. The tokens are in postfix order: each operand pushes
 * its text onto the buffer stack (m_bufs[++m_iBuf]) and each operator combines the texts on top
 * of the stack, so that at the end m_bufs[0] holds the formula. The calc engine keeps a pool of
 * these states (linked through next).
 */
public class UnparseState
{
	public final FormulaRefFixer m_calcEngine;
	public final CharBuffer[] m_bufs;
	public int m_iBuf;
	public LocaleSettings m_bli;
	/** unparse options, such as 0x40000 (exact numbers) or 0x80000 (names as written) */
	public int m_flags;
	public char m_chListSep = ',';
	public char[] m_listSepAsArray = { ',' };
	public IndexTokenReader m_indexExtension;
	public CalcValue m_val;
	/** the book the formula belongs to; it gives the locale group */
	public Book calcContext;
	public Sheet m_sheet;
	public Formula m_formula;
	public int m_iRow, m_iCol;
	public UnparseState next;

	public UnparseState(FormulaRefFixer calcEngine, CharBuffer[] buffers)
	{
		m_calcEngine = calcEngine;
		m_bufs = buffers;
	}

	public void init(Book book, Sheet sheet, Formula formula, int row, int col)
	{
		calcContext = book;
		m_sheet = sheet;
		m_formula = formula;
		m_iRow = row;
		m_iCol = col;
		m_flags = 0;
		if (m_val == null)
			m_val = new CalcValue(null, m_calcEngine.m_group);
	}

	public void setIndexExtension(IndexTokenReader extension)
	{
		m_indexExtension = extension;
	}

	/**
	 * The formula as text in the locale's notation; the state goes back to the engine's pool.
	 * startBuf is the stack position before the first operand (-1 for an empty stack).
	 */
	public CharBuffer unparse(int startBuf, LocaleSettings locale, int flags, Object format)
	{
		m_bli = locale;
		m_flags = flags;
		if (locale != null && locale.m_ctListSeparator != null)
		{
			m_chListSep = locale.m_ctListSeparator.m_ch;
			m_listSepAsArray = new char[] { m_chListSep };
		}
		m_iBuf = startBuf;
		for (CharBuffer buffer : m_bufs)
			buffer.clear();
		try
		{
			for (Token token = m_formula == null ? null : m_formula.m_firstToken; token != null; token = token.m_next)
			{
				token.unparse(this);
				for (int parens = token.getUnparseParens(); parens > 0 && m_iBuf >= 0; parens--)
				{
					CharBuffer top = m_bufs[m_iBuf];
					top.insert('(', 0);
					top.append(')');
				}
				// buffers above the stack top were consumed by an operator and start empty again
				for (int i = m_iBuf + 1; i < m_bufs.length && m_bufs[i].getLength() > 0; i++)
					m_bufs[i].clear();
			}
			CharBuffer result = new CharBuffer();
			if (m_iBuf >= 0)
				result.append(m_bufs[0]);
			return result;
		}
		finally
		{
			m_formula = null;
			m_sheet = null;
			m_calcEngine.release(this);
		}
	}
}
