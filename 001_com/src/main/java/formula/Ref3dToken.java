package formula;

import com.mirafen.ss.SheetCopyInfo;
import com.mirafen.util.CharBuffer;

/**
 * A cell on other sheets or in another book: the sheets come from an extern sheet reference.
 * A reference whose book is not open or whose sheets are gone evaluates to #REF!.
 */
public class Ref3dToken extends SingleCellRef
{
	ExternalSheetRef m_ref;

	public Ref3dToken(ExternalSheetRef ref, int row, int col, boolean rowRelative, boolean colRelative, short token,
			int attributes)
	{
		super(row, col, rowRelative, colRelative, token, attributes);
		m_ref = ref;
	}

	@Override
	public Token clone(SheetCopyInfo copyInfo)
	{
		return new Ref3dToken(m_ref, m_iRow, m_iCol, m_bRowRelative, m_bColRelative, m_eToken, getAttributes());
	}

	@Override
	public ExternalSheetRef getExternSheetRef()
	{
		return m_ref;
	}

	@Override
	public void setExternSheetRef(ExternalSheetRef ref)
	{
		m_ref = ref;
	}

	@Override
	public void evaluate(FormulaEvaluator evaluator) throws InterruptedException
	{
		evaluator.m_calcToken = m_next;
		int row = m_bRowRelative ? (m_iRow + evaluator.m_iRelativeRowOffset) & 0xfffff : m_iRow;
		int col = m_bColRelative ? (m_iCol + evaluator.m_iRelativeColOffset) & 0x3fff : m_iCol;
		Area3dToken.push(evaluator, m_ref, row, col, row, col, isValueOperand());
	}

	@Override
	public void unparse(UnparseState state)
	{
		CharBuffer text = state.m_bufs[++state.m_iBuf];
		Area3dToken.appendSheets(text, m_ref, state.calcContext);
		appendCell(text, m_iRow, m_bRowRelative, m_iCol, m_bColRelative, state.m_iRow, state.m_iCol);
	}

	/** The extern sheet index, then the cell as SingleCellRef writes it. */
	@Override
	public void write(TokenWriter out)
	{
		out.putOperandToken(m_eToken);
		out.putShort(m_ref.getLegacyNewIndex());
		int row = m_bRowRelative ? (m_iRow + out.baseRow) & 0xfffff : m_iRow;
		int col = m_bColRelative ? (m_iCol + out.baseCol) & 0x3fff : m_iCol;
		out.putWord(out.fitRow(row));
		out.putWord((out.fitCol(col) & 0x3fff) | (m_bColRelative ? 0x4000 : 0) | (m_bRowRelative ? 0x8000 : 0));
	}

	@Override
	public boolean equals(Token other)
	{
		return super.equals(other) && ((Ref3dToken) other).m_ref == m_ref;
	}

	@Override
	public void hashCode(Formula formula)
	{
		super.hashCode(formula);
		formula.addHash(m_ref.hashCode());
	}

	@Override
	public void setUsed()
	{
		m_ref.setUsedIndexFlag();
	}

	/** A reference to another sheet or book. */
	@Override
	public int getFormulaFlags()
	{
		return 0x80;
	}

	/** Look pass: the cell on each sheet of the reference. */
	@Override
	public void look(FormulaEvaluator evaluator) throws InterruptedException
	{
		evaluator.m_lookToken = m_next;
		int row = m_bRowRelative ? (m_iRow + evaluator.m_iRelativeRowOffset) & 0xfffff : m_iRow;
		int col = m_bColRelative ? (m_iCol + evaluator.m_iRelativeColOffset) & 0x3fff : m_iCol;
		Area3dToken.check(evaluator, m_ref, row, col, row, col);
	}
}
