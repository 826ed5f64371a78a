package pivot;

import com.mirafen.ss.BiffWorkbookReader;
import com.mirafen.ss.Book;
import com.mirafen.ss.Sheet;
import com.mirafen.ss.SubReader;
import com.mirafen.ss.TArea;

/**
 * Reads the pivot tables of an .xls sheet from their SXVIEW records: each becomes a pivot table
 * of the sheet with its place (the cells it covers, the first header row, the first data row and
 * column, all kept relative to the table as PivotRangeImpl keeps them), its name, the caption
 * of its data field and its cache (SXVIEW.iCache: the index of an SXSTREAMID of the workbook globals,
 * whose cache stream PivotCacheLoader reads). The cells themselves hold the table's values in the
 * file. The field records that follow an SXVIEW (SXVD, SXVI, SXDI ...) are not read here.
 */
public class PivotReader implements SubReader
{
	private static final int SXVIEW = 0x00b0;
	private static final int SXSTREAMID = 0x00d5;

	private final Book book;
	private final BiffWorkbookReader reader;
	/** The caches of this file in the order of their SXSTREAMID records. */
	private final java.util.ArrayList<Cache> caches = new java.util.ArrayList<Cache>();

	public PivotReader(Book book, BiffWorkbookReader reader)
	{
		this.book = book;
		this.reader = reader;
	}

	/** The reader of the workbook stream, whose compound file also holds the cache streams. */
	public BiffWorkbookReader getWorkbookReader()
	{
		return reader;
	}

	public Book getBook()
	{
		return book;
	}

	public boolean read(int recordType, Sheet sheet) throws Exception
	{
		if (recordType == SXSTREAMID)
		{
			caches.add(new PivotCacheLoader(this, reader.getWord()).getCache());
			return true;
		}
		if (recordType != SXVIEW || sheet == null)
			return false;
		int row1 = reader.getWord();
		int row2 = reader.getWord();
		int col1 = reader.getWord();
		int col2 = reader.getWord();
		int firstHeaderRow = reader.getWord();
		int firstDataRow = reader.getWord();
		int firstDataCol = reader.getWord();
		int cacheIndex = (short) reader.getWord();
		reader.skip(2); // reserved
		int dataAxis = reader.getWord();
		int dataPosition = (short) reader.getWord();
		reader.skip(2 * 7); // field counts per axis, row and column line counts
		int flags = reader.getWord();
		reader.skip(2); // auto format index
		int tableNameLength = reader.getWord();
		int dataNameLength = reader.getWord();

		PivotRangeImpl range = sheet.makePivotRange();
		range.setLocation(new TArea(row1, col1, row2, col2));
		if (cacheIndex >= 0 && cacheIndex < caches.size())
			range.setCache(caches.get(cacheIndex));
		range.setFirstHeaderRow(firstHeaderRow - row1);
		range.setHeaderColumn(firstDataRow - row1);
		range.setFirstDataColumnIndex(firstDataCol - col1);
		// The data field's axis (1 rows, 2 columns) and its place there; -1 (0xffff) for the end.
		range.setDataOrientation((short) dataAxis);
		range.setDataFieldPosition(dataPosition);
		range.setWantRowGrandTotals((flags & 0x0001) != 0);
		range.setWantColumnGrandTotals((flags & 0x0002) != 0);
		if (tableNameLength != 0xffff && tableNameLength > 0)
			range.setPivotName(readString(tableNameLength));
		if (dataNameLength != 0xffff && dataNameLength > 0)
			range.setDataCaption(readString(dataNameLength));
		return true;
	}

	/** An XLUnicodeStringNoCch of the given length: a flag byte (1: two bytes a character), then the characters. */
	private String readString(int length)
	{
		boolean wide = (reader.get() & 0x01) != 0;
		StringBuilder text = new StringBuilder(length);
		for (int i = 0; i < length; i++)
			text.append((char) (wide ? reader.getWord() : reader.get() & 0xff));
		return text.toString();
	}

	public void onBookFinished()
	{
	}
}
