package formula;

import com.mirafen.ss.SheetCopyInfo;
import com.mirafen.util.CharBuffer;

/**
 * A reference to one cell. A relative row or column is held as the offset from the cell that
 * holds the formula; an absolute one as the row or column itself.
 */
public class SingleCellRef extends Token
{
	public int m_iRow;
	public int m_iCol;
	public boolean m_bRowRelative;
	public boolean m_bColRelative;

	protected SingleCellRef(short token, int attributes)
	{
		super(token, attributes);
	}

	public SingleCellRef(int row, int col, boolean rowRelative, boolean colRelative, short token, int attributes)
	{
		super(token, attributes);
		set(row, col, rowRelative, colRelative);
	}

	public final void set(int row, int col, boolean rowRelative, boolean colRelative)
	{
		m_iRow = row;
		m_iCol = col;
		m_bRowRelative = rowRelative;
		m_bColRelative = colRelative;
	}

	@Override
	public Token clone(SheetCopyInfo copyInfo)
	{
		return new SingleCellRef(m_iRow, m_iCol, m_bRowRelative, m_bColRelative, m_eToken, getAttributes());
	}

	/**
	 * Pushes the cell's value (value operand) or the cell as a reference.
	 */
	@Override
	public void evaluate(FormulaEvaluator evaluator) throws InterruptedException
	{
		evaluator.m_calcToken = m_next;
		if (isValueOperand())
			evaluator.pushRefV(m_iRow, m_bRowRelative, m_iCol, m_bColRelative);
		else
			evaluator.pushRef(m_iRow, m_bRowRelative, m_iCol, m_bColRelative);
	}

	@Override
	public void unparse(UnparseState state)
	{
		CharBuffer text = state.m_bufs[++state.m_iBuf];
		appendCell(text, m_iRow, m_bRowRelative, m_iCol, m_bColRelative, state.m_iRow, state.m_iCol);
	}

	/**
	 * Appends the A1 form of a cell: relative parts resolved from the formula's cell, $ before
	 * the absolute parts.
	 */
	static void appendCell(CharBuffer text, int row, boolean rowRelative, int col, boolean colRelative, int baseRow,
			int baseCol)
	{
		int r = rowRelative ? (row + baseRow) & 0xfffff : row;
		int c = colRelative ? (col + baseCol) & 0x3fff : col;
		if (!colRelative)
			text.append('$');
		StringBuilder letters = new StringBuilder();
		for (int n = c + 1; n > 0; n = (n - 1) / 26)
			letters.insert(0, (char) ('A' + (n - 1) % 26));
		text.append(letters.toString());
		if (!rowRelative)
			text.append('$');
		text.append(r + 1);
	}

	/**
	 * The reference token, then the row and the column word with the relative flags (bit 15 row,
	 * bit 14 column) of the cell it points at from the writer's base cell.
	 */
	@Override
	public void write(TokenWriter out)
	{
		out.putOperandToken(m_eToken);
		int row = m_bRowRelative ? (m_iRow + out.baseRow) & 0xfffff : m_iRow;
		int col = m_bColRelative ? (m_iCol + out.baseCol) & 0x3fff : m_iCol;
		out.putWord(out.fitRow(row));
		out.putWord((out.fitCol(col) & 0x3fff) | (m_bColRelative ? 0x4000 : 0) | (m_bRowRelative ? 0x8000 : 0));
	}

	@Override
	public boolean equals(Token other)
	{
		if (!super.equals(other))
			return false;
		SingleCellRef ref = (SingleCellRef) other;
		return ref.m_iRow == m_iRow && ref.m_iCol == m_iCol && ref.m_bRowRelative == m_bRowRelative
				&& ref.m_bColRelative == m_bColRelative;
	}

	@Override
	public void hashCode(Formula formula)
	{
		super.hashCode(formula);
		formula.addHash(m_iRow);
		formula.addHash(m_iCol);
	}

	@Override
	public int getRow1()
	{
		return m_iRow;
	}

	@Override
	public int getCol1()
	{
		return m_iCol;
	}

	@Override
	public boolean isRow1Relative()
	{
		return m_bRowRelative;
	}

	@Override
	public boolean isCol1Relative()
	{
		return m_bColRelative;
	}

	@Override
	public void setRow1(int row)
	{
		m_iRow = row;
	}

	@Override
	public void setCol1(int col)
	{
		m_iCol = col;
	}

	/** A formula that refers to a cell is not constant: it is calculated when the cell changes. */
	@Override
	public int getFormulaFlags()
	{
		return 0x10;
	}

	/** Look pass: the change count of the cell, which is calculated first when it is pending. */
	@Override
	public void look(FormulaEvaluator evaluator) throws InterruptedException
	{
		evaluator.m_lookToken = m_next;
		int row = m_bRowRelative ? (m_iRow + evaluator.m_iRelativeRowOffset) & 0xfffff : m_iRow;
		int col = m_bColRelative ? (m_iCol + evaluator.m_iRelativeColOffset) & 0x3fff : m_iCol;
		evaluator.checkArea(row, col, row, col);
	}
}
