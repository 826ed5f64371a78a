package formula;

import com.mirafen.ss.SheetCopyInfo;
import com.mirafen.util.CharBuffer;

/**
 * A reference to a rectangle of cells, first and last corner each with relative or absolute row
 * and column (a relative part is an offset from the formula's cell). An array formula's first
 * token is the area the array covers.
 */
public class AreaToken extends Token
{
	public int m_iRow1, m_iCol1, m_iRow2, m_iCol2;
	public boolean m_bRow1Relative, m_bCol1Relative, m_bRow2Relative, m_bCol2Relative;

	public AreaToken(int row1, int col1, int row2, int col2, boolean row1Relative, boolean col1Relative,
			boolean row2Relative, boolean col2Relative, short token, int attributes)
	{
		super(token, attributes);
		m_iRow1 = row1;
		m_iCol1 = col1;
		m_iRow2 = row2;
		m_iCol2 = col2;
		m_bRow1Relative = row1Relative;
		m_bCol1Relative = col1Relative;
		m_bRow2Relative = row2Relative;
		m_bCol2Relative = col2Relative;
	}

	/**
	 * With normalize, an area given corner to corner in any order is kept first corner top left
	 * (for absolute parts).
	 */
	public AreaToken(int row1, int col1, int row2, int col2, boolean row1Relative, boolean col1Relative,
			boolean row2Relative, boolean col2Relative, short token, int attributes, boolean normalize)
	{
		this(row1, col1, row2, col2, row1Relative, col1Relative, row2Relative, col2Relative, token, attributes);
		if (normalize)
		{
			if (!row1Relative && !row2Relative && m_iRow1 > m_iRow2)
			{
				int t = m_iRow1;
				m_iRow1 = m_iRow2;
				m_iRow2 = t;
			}
			if (!col1Relative && !col2Relative && m_iCol1 > m_iCol2)
			{
				int t = m_iCol1;
				m_iCol1 = m_iCol2;
				m_iCol2 = t;
			}
		}
	}

	@Override
	public Token clone(SheetCopyInfo copyInfo)
	{
		return new AreaToken(m_iRow1, m_iCol1, m_iRow2, m_iCol2, m_bRow1Relative, m_bCol1Relative, m_bRow2Relative,
				m_bCol2Relative, m_eToken, getAttributes());
	}

	@Override
	public void evaluate(FormulaEvaluator evaluator) throws InterruptedException
	{
		evaluator.m_calcToken = m_next;
		int rowOffset = evaluator.m_iRelativeRowOffset, colOffset = evaluator.m_iRelativeColOffset;
		evaluator.pushArea(m_bRow1Relative ? (m_iRow1 + rowOffset) & 0xfffff : m_iRow1,
				m_bCol1Relative ? (m_iCol1 + colOffset) & 0x3fff : m_iCol1,
				m_bRow2Relative ? (m_iRow2 + rowOffset) & 0xfffff : m_iRow2,
				m_bCol2Relative ? (m_iCol2 + colOffset) & 0x3fff : m_iCol2);
	}

	@Override
	public void unparse(UnparseState state)
	{
		CharBuffer text = state.m_bufs[++state.m_iBuf];
		SingleCellRef.appendCell(text, m_iRow1, m_bRow1Relative, m_iCol1, m_bCol1Relative, state.m_iRow, state.m_iCol);
		text.append(':');
		SingleCellRef.appendCell(text, m_iRow2, m_bRow2Relative, m_iCol2, m_bCol2Relative, state.m_iRow, state.m_iCol);
	}

	/**
	 * The area token, then first row, last row, first column and last column words (columns with
	 * the relative flags, bit 15 row and bit 14 column).
	 */
	@Override
	public void write(TokenWriter out)
	{
		out.putOperandToken(m_eToken);
		out.putWord(out.fitRow(m_bRow1Relative ? (m_iRow1 + out.baseRow) & 0xfffff : m_iRow1));
		out.putWord(out.fitRow(m_bRow2Relative ? (m_iRow2 + out.baseRow) & 0xfffff : m_iRow2));
		int col1 = m_bCol1Relative ? (m_iCol1 + out.baseCol) & 0x3fff : m_iCol1;
		int col2 = m_bCol2Relative ? (m_iCol2 + out.baseCol) & 0x3fff : m_iCol2;
		out.putWord((out.fitCol(col1) & 0x3fff) | (m_bCol1Relative ? 0x4000 : 0) | (m_bRow1Relative ? 0x8000 : 0));
		out.putWord((out.fitCol(col2) & 0x3fff) | (m_bCol2Relative ? 0x4000 : 0) | (m_bRow2Relative ? 0x8000 : 0));
	}

	@Override
	public boolean equals(Token other)
	{
		if (!super.equals(other))
			return false;
		AreaToken a = (AreaToken) other;
		return a.m_iRow1 == m_iRow1 && a.m_iCol1 == m_iCol1 && a.m_iRow2 == m_iRow2 && a.m_iCol2 == m_iCol2
				&& a.m_bRow1Relative == m_bRow1Relative && a.m_bCol1Relative == m_bCol1Relative
				&& a.m_bRow2Relative == m_bRow2Relative && a.m_bCol2Relative == m_bCol2Relative;
	}

	@Override
	public void hashCode(Formula formula)
	{
		super.hashCode(formula);
		formula.addHash(m_iRow1);
		formula.addHash(m_iCol1);
		formula.addHash(m_iRow2);
		formula.addHash(m_iCol2);
	}

	@Override
	public int getRow1()
	{
		return m_iRow1;
	}

	@Override
	public int getCol1()
	{
		return m_iCol1;
	}

	@Override
	public int getRow2()
	{
		return m_iRow2;
	}

	@Override
	public int getCol2()
	{
		return m_iCol2;
	}

	@Override
	public boolean isRow1Relative()
	{
		return m_bRow1Relative;
	}

	@Override
	public boolean isCol1Relative()
	{
		return m_bCol1Relative;
	}

	@Override
	public boolean isRow2Relative()
	{
		return m_bRow2Relative;
	}

	@Override
	public boolean isCol2Relative()
	{
		return m_bCol2Relative;
	}

	@Override
	public void setRow1(int row)
	{
		m_iRow1 = row;
	}

	@Override
	public void setCol1(int col)
	{
		m_iCol1 = col;
	}

	@Override
	public void setRow2(int row)
	{
		m_iRow2 = row;
	}

	@Override
	public void setCol2(int col)
	{
		m_iCol2 = col;
	}

	/** A formula that refers to an area is not constant: it is calculated when the area changes. */
	@Override
	public int getFormulaFlags()
	{
		return 0x20;
	}

	/** Look pass: the change counts of the area's cells, pending formulas calculated first. */
	@Override
	public void look(FormulaEvaluator evaluator) throws InterruptedException
	{
		evaluator.m_lookToken = m_next;
		int rowOffset = evaluator.m_iRelativeRowOffset, colOffset = evaluator.m_iRelativeColOffset;
		evaluator.checkArea(m_bRow1Relative ? (m_iRow1 + rowOffset) & 0xfffff : m_iRow1,
				m_bCol1Relative ? (m_iCol1 + colOffset) & 0x3fff : m_iCol1,
				m_bRow2Relative ? (m_iRow2 + rowOffset) & 0xfffff : m_iRow2,
				m_bCol2Relative ? (m_iCol2 + colOffset) & 0x3fff : m_iCol2);
	}
}
