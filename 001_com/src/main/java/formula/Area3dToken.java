package formula;

import com.mirafen.ss.Book;
import com.mirafen.ss.SheetCopyInfo;
import com.mirafen.util.CharBuffer;

/**
 * An area on other sheets or in another book: the sheets come from an extern sheet reference.
 * A reference whose book is not open or whose sheets are gone evaluates to #REF!.
 */
public class Area3dToken extends AreaToken
{
	ExternalSheetRef m_ref;

	public Area3dToken(ExternalSheetRef ref, int row1, int col1, int row2, int col2, boolean row1Relative,
			boolean col1Relative, boolean row2Relative, boolean col2Relative, short token, int attributes)
	{
		super(row1, col1, row2, col2, row1Relative, col1Relative, row2Relative, col2Relative, token, attributes);
		m_ref = ref;
	}

	@Override
	public Token clone(SheetCopyInfo copyInfo)
	{
		return new Area3dToken(m_ref, m_iRow1, m_iCol1, m_iRow2, m_iCol2, m_bRow1Relative, m_bCol1Relative,
				m_bRow2Relative, m_bCol2Relative, m_eToken, getAttributes());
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
		int rowOffset = evaluator.m_iRelativeRowOffset, colOffset = evaluator.m_iRelativeColOffset;
		push(evaluator, m_ref, m_bRow1Relative ? (m_iRow1 + rowOffset) & 0xfffff : m_iRow1,
				m_bCol1Relative ? (m_iCol1 + colOffset) & 0x3fff : m_iCol1,
				m_bRow2Relative ? (m_iRow2 + rowOffset) & 0xfffff : m_iRow2,
				m_bCol2Relative ? (m_iCol2 + colOffset) & 0x3fff : m_iCol2, isValueOperand());
	}

	/** Pushes the area on the reference's sheets, or #REF! when they cannot be reached. */
	static void push(FormulaEvaluator evaluator, ExternalSheetRef ref, int row1, int col1, int row2, int col2,
			boolean value) throws InterruptedException
	{
		Book book = ref.book.linkedBook;
		if (book == null || ref.firstSheet < 0 || ref.lastSheet >= book.getSheetCount())
		{
			evaluator.evaluate((short) 4);
			return;
		}
		evaluator.pushArea3d(book, ref.firstSheet, row1, col1, ref.lastSheet, row2, col2);
		if (value)
			evaluator.m_val.checkValue(evaluator);
	}

	@Override
	public void unparse(UnparseState state)
	{
		CharBuffer text = state.m_bufs[++state.m_iBuf];
		appendSheets(text, m_ref, state.calcContext);
		SingleCellRef.appendCell(text, m_iRow1, m_bRow1Relative, m_iCol1, m_bCol1Relative, state.m_iRow, state.m_iCol);
		text.append(':');
		SingleCellRef.appendCell(text, m_iRow2, m_bRow2Relative, m_iCol2, m_bCol2Relative, state.m_iRow, state.m_iCol);
	}

	/**
	 * Sheet1! or Sheet1:Sheet3!, with [Book] in front for another book; quoted when a name is
	 * not a plain word.
	 */
	static void appendSheets(CharBuffer text, ExternalSheetRef ref, Book ownBook)
	{
		BookLink link = ref.book;
		StringBuilder prefix = new StringBuilder();
		if (link.linkedBook == null || link.linkedBook != ownBook)
			prefix.append('[').append(link.getName()).append(']');
		prefix.append(sheetName(link, ref.firstSheet));
		if (ref.lastSheet != ref.firstSheet)
			prefix.append(':').append(sheetName(link, ref.lastSheet));
		String s = prefix.toString();
		boolean plain = s.chars().allMatch(c -> Character.isLetterOrDigit(c) || c == '_' || c == '.' || c == ':');
		text.append(plain ? s : "'" + s.replace("'", "''") + "'");
		text.append('!');
	}

	private static String sheetName(BookLink link, int index)
	{
		if (index < 0)
			return "#REF";
		if (link.linkedBook != null && index < link.linkedBook.getSheetCount())
			return link.linkedBook.getSheetImpl(index).getName();
		SupSheet sheet = link.getSupSheet(index);
		return sheet != null ? sheet.name : "#REF";
	}

	/** The extern sheet index, then the area as AreaToken writes it. */
	@Override
	public void write(TokenWriter out)
	{
		out.putOperandToken(m_eToken);
		out.putShort(m_ref.getLegacyNewIndex());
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
		return super.equals(other) && ((Area3dToken) other).m_ref == m_ref;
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

	/** Look pass: the area on each sheet of the reference. */
	@Override
	public void look(FormulaEvaluator evaluator) throws InterruptedException
	{
		evaluator.m_lookToken = m_next;
		int rowOffset = evaluator.m_iRelativeRowOffset, colOffset = evaluator.m_iRelativeColOffset;
		check(evaluator, m_ref, m_bRow1Relative ? (m_iRow1 + rowOffset) & 0xfffff : m_iRow1,
				m_bCol1Relative ? (m_iCol1 + colOffset) & 0x3fff : m_iCol1,
				m_bRow2Relative ? (m_iRow2 + rowOffset) & 0xfffff : m_iRow2,
				m_bCol2Relative ? (m_iCol2 + colOffset) & 0x3fff : m_iCol2);
	}

	/** The look-pass counterpart of push: a reference that push makes #REF! is not looked at. */
	static void check(FormulaEvaluator evaluator, ExternalSheetRef ref, int row1, int col1, int row2, int col2)
			throws InterruptedException
	{
		Book book = ref.book.linkedBook;
		if (book != null && ref.firstSheet >= 0 && ref.lastSheet < book.getSheetCount())
			evaluator.checkArea3d(book, ref.firstSheet, row1, col1, ref.lastSheet, row2, col2);
	}
}
