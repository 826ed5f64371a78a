package formula;

import com.mirafen.CellException;
import com.mirafen.ss.BiffWriter;
import com.mirafen.ss.Book;
import com.mirafen.ss.Cell;
import com.mirafen.ss.ConsolidationException;
import com.mirafen.ss.DefinedName;
import com.mirafen.ss.RangeSource;
import com.mirafen.ss.Sheet;
import com.mirafen.ss.TArea;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CellUtilException;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.ValueFormat;

/**
 * The range a pivot cache reads its records from, as the calculation engine keeps it in its
 * consolidation table: an area of a sheet (kind 0, the DCONREF record), a defined name (kind 1,
 * DCONNAME) or a built-in name (kind 2, DCONBIN). The first row of the range gives the field
 * names, each further row one record. The area follows the cells when rows or columns move
 * (fixup).
 */
class ConsolidationRef extends CacheEntry implements com.mirafen.ss.ConsolidationRange
{
	final FormulaRefFixer calcEngine;
	short kind;
	int row1, col1, row2, col2;
	String name;
	boolean sheetScope;
	/** the book and sheet names as read; null for this book and the sheet the range was read on */
	String bookName, sheetName;
	Book book;
	Sheet sheet;

	ConsolidationRef(FormulaRefFixer calcEngine, Sheet refSheet, com.mirafen.ss.Formula formula, boolean checkDuplicate,
			boolean incomplete) throws CellUtilException, ConsolidationException
	{
		this.calcEngine = calcEngine;
		TArea area = new TArea();
		if (formula == null || !formula.getRange(area))
			throw new ConsolidationException(ConsolidationException.eInvalidSourceReference);
		sheet = refSheet;
		Token token = ((Formula) formula).m_firstToken;
		if (token instanceof Area3dToken)
		{
			ExternalSheetRef ref = ((Area3dToken) token).getExternSheetRef();
			if (ref != null && ref.book != null && ref.book.linkedBook != null && ref.firstSheet >= 0
					&& ref.firstSheet < ref.book.linkedBook.getSheetCount())
				sheet = ref.book.linkedBook.getSheet(ref.firstSheet);
		}
		if (sheet == null)
			throw new ConsolidationException(ConsolidationException.eInvalidSourceReference);
		book = sheet.getBook();
		sheetName = sheet.getName();
		row1 = area.getRow1();
		col1 = area.getCol1();
		row2 = area.getRow2();
		col2 = area.getCol2();
		// a range of records needs its caption row and at least one record, unless incomplete ones
		// are allowed
		if (!incomplete && row2 <= row1)
			throw new ConsolidationException(ConsolidationException.eInvalidSourceReference);
	}

	ConsolidationRef(FormulaRefFixer calcEngine, int row1, int col1, int row2, int col2, boolean sheetScope)
	{
		this.calcEngine = calcEngine;
		this.row1 = row1;
		this.col1 = col1;
		this.row2 = row2;
		this.col2 = col2;
		this.sheetScope = sheetScope;
	}

	ConsolidationRef(FormulaRefFixer calcEngine, short kind, String name, boolean sheetScope)
	{
		this.calcEngine = calcEngine;
		this.kind = kind;
		this.name = name;
		this.sheetScope = sheetScope;
	}

	@Override
	public CloneableNode newInstance(CopyContext context)
	{
		return new ConsolidationRef(calcEngine, kind, name, sheetScope);
	}

	@Override
	public void copy(BufferKey source, CopyContext context)
	{
		ConsolidationRef src = (ConsolidationRef) source;
		kind = src.kind;
		row1 = src.row1;
		col1 = src.col1;
		row2 = src.row2;
		col2 = src.col2;
		name = src.name;
		sheetScope = src.sheetScope;
		bookName = src.bookName;
		sheetName = src.sheetName;
		book = src.book;
		sheet = src.sheet;
	}

	@Override
	public int compare(BufferKey other, CopyContext context)
	{
		if (!(other instanceof ConsolidationRef))
			return 1;
		ConsolidationRef ref = (ConsolidationRef) other;
		return ref.kind == kind && ref.row1 == row1 && ref.col1 == col1 && ref.row2 == row2 && ref.col2 == col2
				&& equal(ref.name, name) && equal(ref.bookName, bookName) && equal(ref.sheetName, sheetName)
				&& ref.book == book && ref.sheet == sheet ? 0 : 1;
	}

	private static boolean equal(String a, String b)
	{
		return a == null ? b == null : a.equals(b);
	}

	/** Takes the book and sheet names that followed the range in the file. */
	void finishRead(FormulaRefFixer fixer, Book readBook, Sheet readSheet, String bookName, String sheetName)
	{
		this.bookName = bookName;
		this.sheetName = sheetName;
		if (bookName == null)
		{
			book = readBook;
			if (sheetName != null && readBook != null)
				sheet = readBook.findSheet(sheetName);
			else if (sheetScope || kind == 0)
				sheet = readSheet;
		}
	}

	/** Finds the book and sheet by their names once all sheets of the book are read. */
	void resolve(FormulaRefFixer fixer, Book readBook, Sheet readSheet)
	{
		if (book == null)
			book = bookName == null ? readBook : readBook.findBook(bookName);
		if (sheet == null && book != null)
		{
			if (sheetName != null)
				sheet = book.findSheet(sheetName);
			else if (readSheet != null && (sheetScope || kind == 0))
				sheet = readSheet;
		}
	}

	/** Finds the linked book again (books were opened or closed). */
	void resolveRefs(FormulaRefFixer fixer)
	{
		if (bookName != null && book == null && sheet != null)
			book = sheet.getBook();
		if (bookName != null && book != null)
		{
			Book linked = book.findBook(bookName);
			if (linked != null && linked != book)
			{
				book = linked;
				sheet = sheetName != null ? linked.findSheet(sheetName) : null;
			}
		}
	}

	/**
	 * Moves the area with the cells: a corner of the area inside the moved block (srcSheet1..
	 * srcSheet2, srcRow1..srcRow2, srcCol1..srcCol2 of srcBook) moves as the block does.
	 */
	void fixup(FormulaRefFixer fixer, Book srcBook, int srcSheet1, int srcRow1, int srcCol1, int srcSheet2, int srcRow2,
			int srcCol2, Book dstBook, int dstSheet1, int dstRow1, int dstCol1, int dstSheet2, int dstRow2, int dstCol2,
			int flags)
	{
		if (kind != 0 || sheet == null || sheet.getBook() != srcBook)
			return;
		int sheetIndex = sheet.getSheetNumber();
		if (sheetIndex < srcSheet1 || sheetIndex > srcSheet2)
			return;
		int rowOffset = dstRow1 - srcRow1;
		int colOffset = dstCol1 - srcCol1;
		boolean moved = false;
		if (row1 >= srcRow1 && row1 <= srcRow2 && col1 >= srcCol1 && col1 <= srcCol2)
		{
			row1 += rowOffset;
			col1 += colOffset;
			moved = true;
		}
		if (row2 >= srcRow1 && row2 <= srcRow2 && col2 >= srcCol1 && col2 <= srcCol2)
		{
			row2 += rowOffset;
			col2 += colOffset;
			moved = true;
		}
		if (moved && dstBook != null && dstBook != srcBook)
		{
			int dstSheet = dstSheet1 + (sheetIndex - srcSheet1);
			if (dstSheet >= 0 && dstSheet < dstBook.getSheetCount())
			{
				book = dstBook;
				sheet = dstBook.getSheet(dstSheet);
				sheetName = sheet.getName();
			}
		}
		row1 = Math.max(row1, 0);
		col1 = Math.max(col1, 0);
	}

	/** Writes the DCONREF, DCONNAME or DCONBIN record with the book and sheet the range is on. */
	void write(BiffWriter writer, com.mirafen.ss.ConsolidationRange range) throws Exception
	{
		switch (kind)
		{
			case 0:
				writer.start(81);
				writer.writeRow(row1);
				writer.writeRow(row2);
				writer.put((byte) col1);
				writer.put((byte) col2);
				break;
			case 1:
				writer.start(82);
				writer.writeString(name);
				break;
			default:
				writer.start(437);
				writer.put((byte) (name != null && name.length() > 0 ? name.charAt(0) : 0));
				writer.put((byte) 0);
				writer.putShort((short) 0);
				break;
		}
		String file = "";
		if (bookName != null)
			file = "\001[" + bookName + "]" + (sheetName != null ? sheetName : "");
		else if (kind == 0 && sheet != null)
			file = "\002" + sheet.getName();
		writer.putShort((short) writer.prepareString(file, 0xffff));
		if (file.length() > 0)
			writer.writeString();
		writer.write();
	}

	// ----------------------------------------------------------------------- the pivot source

	public boolean isCopyOfSame(RangeSource other)
	{
		return other instanceof ConsolidationRef && compare((ConsolidationRef) other, (CopyContext) null) == 0;
	}

	public com.mirafen.ss.Formula getFormula(Book target)
	{
		if (kind != 0)
		{
			Book owner = book != null ? book : target;
			DefinedName definedName = owner != null ? owner.findDefinedName(name, sheetScope ? sheet : null) : null;
			return definedName != null ? calcEngine.nameToFormula(definedName) : null;
		}
		return calcEngine.areaToFormula(sheet, target, new TArea(row1, col1, row2, col2));
	}

	public String getSheet()
	{
		return sheet != null ? sheet.getName() : sheetName;
	}

	/**
	 * Hands the range's records to the cache: the first row's texts name the fields, the value
	 * formats of the second row's cells format them, each further row is one record.
	 */
	public void refresh(pivot.Cache cache) throws CellException
	{
		Sheet source = sheet;
		int r1 = row1, c1 = col1, r2 = row2, c2 = col2;
		if (kind != 0)
		{
			com.mirafen.ss.Formula formula = getFormula(book);
			TArea area = new TArea();
			if (formula == null || !formula.getRange(area))
				throw new ConsolidationException(ConsolidationException.eInvalidSourceReference);
			r1 = area.getRow1();
			c1 = area.getCol1();
			r2 = area.getRow2();
			c2 = area.getCol2();
		}
		if (source == null)
			throw new ConsolidationException(ConsolidationException.eInvalidSourceReference);
		int fieldCount = c2 - c1 + 1;
		CharBuffer[] names = new CharBuffer[fieldCount];
		ValueFormat[] formats = new ValueFormat[fieldCount];
		for (int c = 0; c < fieldCount; c++)
		{
			names[c] = new CharBuffer(source.getFormattedText(r1, c1 + c));
			Cell first = r2 > r1 ? source.getCell(r1 + 1, c1 + c) : null;
			formats[c] = first != null ? first.getValueFormat() : null;
		}
		cache.start(names, cache.wantsValueFormats() ? formats : null);
		for (int r = r1 + 1; r <= r2; r++)
		{
			cache.startRow();
			for (int c = 0; c < fieldCount; c++)
			{
				Cell cell = source.getCell(r, c1 + c);
				if (cell == null || cell.isEmpty())
					cache.putEmpty(c);
				else if (cell.isNumber())
				{
					ValueFormat format = cell.getValueFormat();
					if (format != null && format.isDate())
						cache.putDateTime(c, cell.m_nNumber);
					else
						cache.putDouble(c, cell.m_nNumber);
				}
				else if (cell.isLogical())
					cache.putBoolean(c, cell.m_nNumber != 0);
				else if (cell.isError())
					cache.putError(c, cell.getExcelError());
				else
					cache.putText(c, cell.m_text != null ? cell.m_text : new CharBuffer(""));
			}
		}
		cache.done(false);
	}
}
