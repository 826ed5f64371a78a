package com.mirafen.ss;

import app.io.CompoundStorage;
import app.io.SeekableWriter;

import com.mirafen.paint.BorderColor;
import com.mirafen.paint.BorderStyle;
import com.mirafen.paint.Brush;
import com.mirafen.paint.Font;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.LocaleSettings;
import com.mirafen.util.ValueFormat;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes a book as the "Workbook" stream of an Excel 97 (BIFF8) file: the global records (fonts,
 * number formats, cell formats, sheets, links, names, shared strings), then one substream per
 * sheet (row and column settings, cells, formulas, merged cells, validations, window).
 *
 * A record is built with start, the put and write calls for its fields, and write; records longer
 * than a BIFF record may hold are continued in CONTINUE records. Formulas go through the
 * calculation engine's record writer: prepareFormula encodes a formula, writeFormula puts its
 * bytes.
 */
public class BiffWriter
{
	/** the longest record body BIFF8 allows; longer data is continued */
	static final int MAX_RECORD = 8224;

	/** the write flags of formula tokens that Excel 97 files cannot hold */
	static final int BIFF8_WRITE_MASK = 0x2800;

	/** the number of built-in style formats written ahead of the cell formats of a new book */
	static final int STYLE_XF_COUNT = 15;

	protected final Book m_book;
	protected final PieSeriesPlot m_plot;

	/** scratch buffer for callers that assemble a string before writing it */
	public final CharBuffer m_cb = new CharBuffer();

	/** the length of the last prepared formula with the data that follows its tokens */
	public int m_nTotalLen;

	private final CompoundStorage storage;
	private SeekableWriter stream;
	private final boolean reportUnsupported;
	private final boolean uncalced;
	private final boolean hasMacros;

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private byte[] rec = new byte[MAX_RECORD];
	private int recLen;
	private int recType = -1;

	private char[] pending = new char[256];
	private int pendingLen;

	private FormulaRecordWriter formulaWriter;
	private boolean lostData;

	private final IdentityHashMap<Object, Integer> fontIndexes = new IdentityHashMap<Object, Integer>();
	private final IdentityHashMap<Object, Integer> formatIndexes = new IdentityHashMap<Object, Integer>();
	private final IdentityHashMap<Object, Integer> valueFormatIndexes = new IdentityHashMap<Object, Integer>();
	private final LinkedHashMap<String, Integer> sharedStrings = new LinkedHashMap<String, Integer>();
	private int sharedStringTotal;
	private int xfOffset;

	/**
	 * A writer that writes no stream of its own (OleBookWriter builds the compound file around
	 * the stream writer it creates).
	 */
	public BiffWriter(Book book, PieSeriesPlot plot)
	{
		this(book, null, null, false, false, false, plot);
	}

	/**
	 * A writer of the book's workbook stream.
	 *
	 * @param reportUnsupported  formula features the file cannot hold count as lost data
	 * @param uncalced           the file is marked as not recalculated (Excel recalculates it)
	 * @param hasMacros          the file's storage holds a VBA project
	 */
	public BiffWriter(Book book, CompoundStorage storage, SeekableWriter stream, boolean reportUnsupported,
			boolean uncalced, boolean hasMacros, PieSeriesPlot plot)
	{
		m_book = book;
		m_plot = plot;
		this.storage = storage;
		this.stream = stream;
		this.reportUnsupported = reportUnsupported;
		this.uncalced = uncalced;
		this.hasMacros = hasMacros;
		if (stream != null)
			stream.addRef();
	}

	public static int b2i(boolean b)
	{
		return b ? 1 : 0;
	}

	// ------------------------------------------------------------------------------ records

	/** Starts a record of the given type. */
	public void start(int type)
	{
		recType = type;
		recLen = 0;
	}

	private void ensure(int room)
	{
		if (recLen + room > rec.length)
		{
			byte[] grown = new byte[Math.max(rec.length * 2, recLen + room)];
			System.arraycopy(rec, 0, grown, 0, recLen);
			rec = grown;
		}
	}

	public void put(byte b)
	{
		ensure(1);
		rec[recLen++] = b;
	}

	public void put(byte[] bytes, int offset, int length)
	{
		ensure(length);
		System.arraycopy(bytes, offset, rec, recLen, length);
		recLen += length;
	}

	public void putShort(short s)
	{
		ensure(2);
		rec[recLen++] = (byte) s;
		rec[recLen++] = (byte) (s >> 8);
	}

	public void putInt(int i)
	{
		ensure(4);
		rec[recLen++] = (byte) i;
		rec[recLen++] = (byte) (i >> 8);
		rec[recLen++] = (byte) (i >> 16);
		rec[recLen++] = (byte) (i >> 24);
	}

	public void putDouble(double d)
	{
		long bits = Double.doubleToLongBits(d);
		putInt((int) bits);
		putInt((int) (bits >>> 32));
	}

	public void writeRow(int row)
	{
		putShort((short) row);
	}

	public void writeCol(int col)
	{
		putShort((short) col);
	}

	/**
	 * Ends the record started by start and writes it, continued in CONTINUE records when it is
	 * longer than a record may be. Returns whether a record was written.
	 */
	public boolean write() throws Exception
	{
		if (recType < 0)
			return false;
		int offset = 0;
		int type = recType;
		do
		{
			int length = Math.min(recLen - offset, MAX_RECORD);
			writeHeader(type, length);
			out.write(rec, offset, length);
			offset += length;
			type = 60;
		} while (offset < recLen);
		recType = -1;
		recLen = 0;
		return true;
	}

	private void writeHeader(int type, int length)
	{
		out.write(type);
		out.write(type >> 8);
		out.write(length);
		out.write(length >> 8);
	}

	private void writeRecord(int type, int... words) throws Exception
	{
		start(type);
		for (int i = 0; i < words.length; i++)
			putShort((short) words[i]);
		write();
	}

	// ------------------------------------------------------------------------------ strings

	/** Holds the string (cut to max characters) for writeString; returns its length. */
	public int prepareString(CharBuffer string, int max)
	{
		return prepareString(string.toString(), max);
	}

	public int prepareString(String string, int max)
	{
		pendingLen = Math.min(string.length(), max);
		if (pending.length < pendingLen)
			pending = new char[pendingLen];
		string.getChars(0, pendingLen, pending, 0);
		return pendingLen;
	}

	/** Writes the prepared string's option byte and characters (one byte each when they fit). */
	public void writeString()
	{
		boolean wide = false;
		for (int i = 0; i < pendingLen; i++)
			wide |= pending[i] > 0xff;
		put((byte) (wide ? 1 : 0));
		ensure(pendingLen * 2);
		for (int i = 0; i < pendingLen; i++)
		{
			rec[recLen++] = (byte) pending[i];
			if (wide)
				rec[recLen++] = (byte) (pending[i] >> 8);
		}
	}

	/** Writes a string with a 16-bit length. */
	public void writeString(String string)
	{
		putShort((short) prepareString(string, 0xffff));
		writeString();
	}

	public void writeString(CharBuffer string)
	{
		writeString(string.toString());
	}

	private void writeShortString(String string) throws Exception
	{
		put((byte) prepareString(string, 255));
		writeString();
	}

	// ------------------------------------------------------------------------------ formulas

	/**
	 * Encodes the formula for the cell at row, col; returns the length of its tokens and sets
	 * m_nTotalLen to the length with the data that follows them.
	 */
	public int prepareFormula(Formula formula, int row, int col, int flags)
	{
		if (formula == null || formulaWriter == null)
		{
			m_nTotalLen = 0;
			return 0;
		}
		if (formulaWriter.prepareFormula(formula, row, col, flags, BIFF8_WRITE_MASK) != 0)
			lostData = true;
		m_nTotalLen = formulaWriter.getTotalSize();
		return formulaWriter.getPostfixSize();
	}

	/** Puts the bytes of the last prepared formula. */
	public void writeFormula()
	{
		if (m_nTotalLen > 0)
			put(formulaWriter.getPostfix(), 0, m_nTotalLen);
	}

	// ------------------------------------------------------------------------------ the book

	/** Whether something of the book could not be represented in the file. */
	public boolean lostData()
	{
		return lostData || (formulaWriter != null && formulaWriter.hadUnsupportedFeature());
	}

	public void releaseStream() throws Exception
	{
		if (formulaWriter != null)
		{
			m_book.getCalcEngine().release(formulaWriter);
			formulaWriter = null;
		}
		if (stream != null)
		{
			stream.release();
			stream = null;
		}
	}

	public void close() throws Exception
	{
		releaseStream();
	}

	/**
	 * Writes the whole workbook stream: the globals and every sheet, the sheets' positions
	 * patched into their BOUNDSHEET records.
	 */
	public void writeBook() throws Exception
	{
		Book book = m_book;
		formulaWriter = book.getCalcEngine().getWriter(book, (short) 5, reportUnsupported);
		formulaWriter.prepareAllTablesForWrite();
		indexFonts();
		indexFormats();
		collectStrings();

		int sheetCount = book.getSheetCount();
		int active = book.viewInfo != null ? Math.max(0, Math.min(book.viewInfo.getActiveSheetIndex(), sheetCount - 1)) : 0;
		int[] boundSheetPos = new int[sheetCount];
		writeBOF(5);
		writeRecord(225, 1200);
		writeRecord(193, 0);
		writeRecord(226);
		start(92);
		putShort((short) prepareString(System.getProperty("user.name", ""), 54));
		writeString();
		while (recLen < 112)
			put((byte) 32);
		write();
		writeRecord(66, 1200);
		writeRecord(353, 0);
		start(317);
		for (int i = 0; i < sheetCount; i++)
			putShort((short) (i + 1));
		write();
		if (hasMacros)
			writeRecord(211);
		writeRecord(156, 14);
		writeRecord(25, 0);
		writeRecord(18, 0);
		writeRecord(19, 0);
		writeRecord(431, 0);
		writeRecord(444, 0);
		writeRecord(61, 360, 270, 14940, 9150, 56, active, 0, 1, 600);
		writeRecord(64, 0);
		writeRecord(141, 0);
		writeRecord(34, 0);
		writeRecord(14, b2i(!book.m_bPrecisionAsDisplayed));
		writeRecord(439, 0);
		writeRecord(218, 0);
		writeFonts();
		writeValueFormats();
		writeCellFormats();
		writeRecord(659, 0x8000, 0xff00);
		writeRecord(352, 0);
		for (int i = 0; i < sheetCount; i++)
		{
			Sheet sheet = book.getSheet(i);
			boundSheetPos[i] = out.size() + 4;
			start(133);
			putInt(0);
			put((byte) (sheet.visibility & 3));
			put((byte) 0);
			writeShortString(sheet.getName());
			write();
		}
		writeRecord(140, 1, 1);
		formulaWriter.writeSupBooks(this);
		writeNames();
		writeSharedStrings();
		writeRecord(10);

		int[] sheetPos = new int[sheetCount];
		for (int i = 0; i < sheetCount; i++)
		{
			sheetPos[i] = out.size();
			formulaWriter.startSheet(book.getSheet(i));
			writeSheet(book.getSheet(i), i == active);
		}
		byte[] bytes = out.toByteArray();
		for (int i = 0; i < sheetCount; i++)
		{
			int pos = boundSheetPos[i];
			bytes[pos] = (byte) sheetPos[i];
			bytes[pos + 1] = (byte) (sheetPos[i] >> 8);
			bytes[pos + 2] = (byte) (sheetPos[i] >> 16);
			bytes[pos + 3] = (byte) (sheetPos[i] >> 24);
		}
		if (stream != null)
		{
			stream.write(bytes, 0, bytes.length);
			stream.flush();
		}
	}

	private void writeBOF(int type) throws Exception
	{
		writeRecord(2057, 1536, type, 0x0dbb, 0x07cc, 0x00c1, 0, 0x0006, 0);
	}

	// ------------------------------------------------------------------------------ globals

	/** Excel numbers fonts without index 4. */
	private static int fontRecordIndex(int i)
	{
		return i < 4 ? i : i + 1;
	}

	private void indexFonts()
	{
		for (int i = 0; i < m_book.getFontCount(); i++)
			if (!fontIndexes.containsKey(m_book.getFont(i)))
				fontIndexes.put(m_book.getFont(i), fontRecordIndex(i));
	}

	private int fontIndex(Font font)
	{
		Integer index = fontIndexes.get(font);
		if (index == null)
		{
			int i = font != null ? m_book.m_fonts.findEqual(font) : -1;
			return i >= 0 ? fontRecordIndex(i) : 0;
		}
		return index;
	}

	private void writeFonts() throws Exception
	{
		int count = Math.max(4, m_book.getFontCount());
		for (int i = 0; i < count; i++)
		{
			Font font = m_book.getFont(i < m_book.getFontCount() ? i : 0);
			int color = font.textColor != null ? font.textColor.getIndex() : -1;
			start(49);
			putShort((short) font.m_nHeight);
			putShort((short) ((font.m_bItalic ? 2 : 0) | (font.m_bStrikeout ? 8 : 0) | (font.m_bOutline ? 0x10 : 0)
					| (font.m_bShadow ? 0x20 : 0)));
			putShort((short) (color < 0 || color > 63 ? 0x7fff : color));
			putShort((short) (font.m_bBold ? 700 : 400));
			putShort((short) 0);
			put((byte) b2i(font.m_bUnderline));
			put((byte) 0);
			put((byte) font.m_iCharSet);
			put((byte) 0);
			writeShortString(font.m_name != null ? font.m_name : Font.DEFAULT_NAME);
			write();
		}
	}

	/**
	 * Number formats 0 to 49 are the built-in ones; the book's own formats get FORMAT records
	 * numbered from 164, as Excel numbers them.
	 */
	private void writeValueFormats() throws Exception
	{
		LocaleSettings locale = m_book.getGroup().getBasicLocaleInfo(1073741825);
		int next = 164;
		CharBuffer code = new CharBuffer();
		for (int i = 0; i < m_book.getValueFormatCount(); i++)
		{
			ValueFormat format = m_book.getValueFormat(i);
			if (format == null || valueFormatIndexes.containsKey(format))
				continue;
			if (i < 50)
			{
				valueFormatIndexes.put(format, i);
				continue;
			}
			format.unparse(m_book.getGroup(), locale, code);
			valueFormatIndexes.put(format, next);
			start(1054);
			putShort((short) next++);
			writeString(code.toString());
			write();
		}
	}

	private int valueFormatIndex(ValueFormat format)
	{
		Integer index = format != null ? valueFormatIndexes.get(format) : null;
		if (index == null && format != null)
		{
			int i = m_book.m_valFormats.findEqual(format);
			index = i >= 0 ? valueFormatIndexes.get(m_book.getValueFormat(i)) : null;
		}
		return index != null ? index : 0;
	}

	/**
	 * A book read from a file holds its style formats first (the first format is a style); a new
	 * book holds cell formats only, so the built-in styles are written ahead of them.
	 */
	private void indexFormats()
	{
		int count = m_book.getFormatCount();
		xfOffset = count > 0 && m_book.safeGetFormat(0).m_bStyle ? 0 : STYLE_XF_COUNT;
		for (int i = 0; i < count; i++)
			if (!formatIndexes.containsKey(m_book.safeGetFormat(i)))
				formatIndexes.put(m_book.safeGetFormat(i), xfOffset + i);
	}

	private int xfIndex(CellFormat2 format)
	{
		if (format == null)
			return xfOffset;
		Integer index = formatIndexes.get(format);
		if (index == null)
		{
			int i = m_book.m_formats.findEqual(format);
			return i >= 0 ? xfOffset + i : xfOffset;
		}
		return index;
	}

	private void writeCellFormats() throws Exception
	{
		for (int i = 0; i < xfOffset; i++)
		{
			start(224);
			putShort((short) (i == 1 || i == 2 ? 1 : i == 3 || i == 4 ? 2 : 0));
			putShort((short) 0);
			putShort((short) 0xfff5);
			putShort((short) 0x20);
			putShort((short) (i == 0 ? 0 : 0xf400));
			putShort((short) 0);
			putShort((short) 0);
			putInt(0);
			putShort((short) 0x20c0);
			write();
		}
		for (int i = 0; i < m_book.getFormatCount(); i++)
			writeCellFormat(m_book.safeGetFormat(i));
	}

	private static int borderColor(BorderColor color)
	{
		int index = color != null ? color.getIndex() : -1;
		return (index < 0 || index > 64 ? 64 : index) & 0x7f;
	}

	private static int fillColor(BorderColor color, int automatic)
	{
		int index = color != null ? color.getIndex() : -1;
		return (index < 0 || index > 65 ? automatic : index) & 0x7f;
	}

	private void writeCellFormat(CellFormat2 format) throws Exception
	{
		boolean style = xfOffset == 0 && format.m_bStyle;
		int parent = style ? 0xfff : xfOffset == 0 && format.parentIndex >= 0 && format.parentIndex < 4095 ? format.parentIndex : 0;
		int rotation = format.m_eOrientation;
		rotation = rotation == 91 ? 255 : rotation < 0 ? 90 - rotation : rotation;
		BorderStyle border = format.m_border;
		int fg = fillColor(format.m_nFGColor, 64);
		int bg = fillColor(format.m_nBGColor, 65);
		if (Brush.isPattern(format.m_nFillPattern))
		{
			int swap = fg;
			fg = bg;
			bg = swap;
		}
		start(224);
		putShort((short) fontIndex(format.m_font));
		putShort((short) valueFormatIndex(format.m_valueFormat));
		putShort((short) (b2i(format.m_bLocked) | b2i(format.m_bHidden) << 1 | b2i(style) << 2 | b2i(format.is123Prefix()) << 3
				| parent << 4));
		putShort((short) (format.getHorizontalAlignment() & 7 | b2i(format.m_bWrap) << 3 | (format.m_eVAlignment & 7) << 4
				| (rotation & 0xff) << 8));
		putShort((short) (format.getIndent() & 0xf | b2i(format.m_bShrinkToFit) << 4 | (format.m_eReadingOrder & 3) << 6
				| b2i(format.m_bUseFormat) << 10 | b2i(format.m_bUseFont) << 11 | b2i(format.m_bUseAlignmentAndWrap) << 12
				| b2i(format.m_bUseBorder) << 13 | b2i(format.m_bUsePattern) << 14 | b2i(format.m_bUseLockedAndHidden) << 15));
		putShort((short) (border.m_nLeftStyle & 0xf | (border.m_nRightStyle & 0xf) << 4 | (border.m_nTopStyle & 0xf) << 8
				| (border.m_nBottomStyle & 0xf) << 12));
		putShort((short) (borderColor(border.m_nLeftColor) | borderColor(border.m_nRightColor) << 7
				| b2i(border.m_bDiagonalDown) << 14 | b2i(border.m_bDiagonalUp) << 15));
		putInt(borderColor(border.m_nTopColor) | borderColor(border.m_nBottomColor) << 7 | borderColor(border.m_nDiagonalColor) << 14
				| (border.m_nDiagonalStyle & 0xf) << 21 | (format.m_nFillPattern & 0x3f) << 26);
		putShort((short) (fg | bg << 7 | b2i(format.m_isPivotRangeButton) << 14));
		write();
	}

	private void writeNames() throws Exception
	{
		for (int i = 0; i < m_book.getDefinedNameCount(); i++)
		{
			DefinedName name = m_book.getDefinedName(i);
			if (name == null || name.getName() == null)
				continue;
			start(24);
			putShort((short) (b2i(name.m_bHidden) | b2i(name.m_bFunction) << 1 | b2i(name.m_bVBasic) << 2 | b2i(name.m_bMacro) << 3
					| b2i(name.m_bComplex) << 4 | b2i(name.m_bBuiltIn) << 5 | (name.m_nFunctionGroup & 0x3f) << 6));
			put((byte) 0);
			put((byte) prepareString(name.getName(), 255));
			putShort((short) prepareFormula(name.m_formula, 0, 0, 0));
			putShort((short) 0);
			putShort((short) (name.m_sheet != null ? name.m_sheet.getSheetNumber() + 1 : 0));
			putInt(0);
			writeString();
			writeFormula();
			write();
		}
	}

	/** Cells of text (not formula results) share their strings through the SST record. */
	private void collectStrings()
	{
		for (int s = 0; s < m_book.getSheetCount(); s++)
		{
			Sheet sheet = m_book.getSheet(s);
			int lastRow = Math.min(sheet.getLastRow(), 65535);
			for (int r = 0; r <= lastRow; r++)
			{
				CellArray row = sheet.getRow(r);
				if (row == null)
					continue;
				int lastCol = Math.min(row.getSize() - 1, 255);
				for (int c = 0; c <= lastCol; c++)
				{
					Cell cell = row.getCell(c);
					if (cell != null && !isFormulaCell(cell) && cell.m_eType == 2)
					{
						String text = cell.m_text != null ? cell.m_text.toString() : "";
						if (!sharedStrings.containsKey(text))
							sharedStrings.put(text, sharedStrings.size());
						sharedStringTotal++;
					}
				}
			}
		}
	}

	private static boolean isFormulaCell(Cell cell)
	{
		return cell.isFormula() && cell.getFormula() != null;
	}

	/** Ends the SST or CONTINUE record being filled and starts a CONTINUE record. */
	private void continueRecord() throws Exception
	{
		write();
		start(60);
	}

	/**
	 * The SST record: each string is a 16-bit length, an option byte and the characters; a string
	 * that does not fit goes on in a CONTINUE record, which starts with the option byte again.
	 * EXTSST then points at every eighth string.
	 */
	private void writeSharedStrings() throws Exception
	{
		List<int[]> buckets = new ArrayList<int[]>();
		start(252);
		putInt(sharedStringTotal);
		putInt(sharedStrings.size());
		int index = 0;
		for (String text : sharedStrings.keySet())
		{
			if (recLen + 4 > MAX_RECORD)
				continueRecord();
			if (index++ % 8 == 0)
				buckets.add(new int[]{out.size() + 4 + recLen, recLen + 4});
			int length = prepareString(text, 0xffff);
			boolean wide = false;
			for (int i = 0; i < length; i++)
				wide |= pending[i] > 0xff;
			int charSize = wide ? 2 : 1;
			putShort((short) length);
			put((byte) (wide ? 1 : 0));
			for (int i = 0; i < length;)
			{
				int room = (MAX_RECORD - recLen) / charSize;
				if (room == 0)
				{
					continueRecord();
					put((byte) (wide ? 1 : 0));
					continue;
				}
				for (int end = Math.min(length, i + room); i < end; i++)
				{
					rec[recLen++] = (byte) pending[i];
					if (wide)
						rec[recLen++] = (byte) (pending[i] >> 8);
				}
			}
		}
		write();
		start(255);
		putShort((short) 8);
		for (int[] bucket : buckets)
		{
			putInt(bucket[0]);
			putShort((short) bucket[1]);
			putShort((short) 0);
		}
		write();
	}

	// ------------------------------------------------------------------------------ sheets

	private void writeSheet(Sheet sheet, boolean active) throws Exception
	{
		Book book = m_book;
		writeBOF(16);
		writeRecord(13, 1);
		writeRecord(12, book.m_nMaxIterations);
		writeRecord(15, 1);
		writeRecord(17, b2i(book.m_bIteration));
		start(16);
		putDouble(book.m_nMaxChange);
		write();
		writeRecord(95, b2i(book.saveRecalc));
		if (uncalced)
			writeRecord(94, 0);
		writeRecord(42, 0);
		writeRecord(43, 0);
		writeRecord(130, 1);
		writeRecord(128, 0, 0, 0, 0);
		RowColInfoList rows = sheet.m_rowInfo;
		RowColInfoList cols = sheet.m_colInfo;
		writeRecord(549, rows.defaultSynced ? 0 : 1, rows.getDefaultSize());
		writeRecord(129, 0x04c1 & ~(rows.summaryBeforeDetail ? 0 : 0x40) & ~(cols.summaryBeforeDetail ? 0 : 0x80));
		writeRecord(85, 8);
		writeColumns(sheet);

		int lastRow = Math.min(sheet.getLastRow(), 65535);
		int firstUsedRow = -1, lastUsedRow = -1, firstUsedCol = 256, lastUsedCol = -1;
		for (int r = 0; r <= lastRow; r++)
		{
			CellArray row = sheet.getRow(r);
			if (row == null)
				continue;
			for (int c = 0; c <= Math.min(row.getSize() - 1, 255); c++)
				if (row.getCell(c) != null)
				{
					if (firstUsedRow < 0)
						firstUsedRow = r;
					lastUsedRow = r;
					firstUsedCol = Math.min(firstUsedCol, c);
					lastUsedCol = Math.max(lastUsedCol, c);
				}
		}
		start(512);
		putInt(Math.max(firstUsedRow, 0));
		putInt(lastUsedRow + 1);
		putShort((short) (lastUsedCol < 0 ? 0 : firstUsedCol));
		putShort((short) (lastUsedCol + 1));
		putShort((short) 0);
		write();

		// rows go in blocks of 32: the block's ROW records, then its cells
		int lastInfoRow = lastRow;
		for (RowColInfo info = rows.getInfo(0); info != null && info.firstRC <= 65535; info = info.lastRC < Sheet.MAX_ROW ? rows.getInfo(info.lastRC + 1) : null)
			if (!isDefaultRow(rows, info))
				lastInfoRow = Math.max(lastInfoRow, Math.min(info.lastRC, 65535));
		for (int block = 0; block <= lastInfoRow; block += 32)
		{
			int blockEnd = Math.min(block + 31, lastInfoRow);
			for (int r = block; r <= blockEnd; r++)
			{
				CellArray row = r <= lastRow ? sheet.getRow(r) : null;
				int cellCount = row != null ? Math.min(row.getSize(), 256) : 0;
				RowColInfo info = rows.getInfo(r);
				if (cellCount == 0 && isDefaultRow(rows, info))
					continue;
				boolean formatted = info.format != null && info.format != book.getDefaultFormat();
				start(520);
				putShort((short) r);
				putShort((short) 0);
				putShort((short) cellCount);
				putShort((short) (info.size & 0x7fff));
				putShort((short) 0);
				putShort((short) 0);
				putShort((short) (info.outlineLevel & 7 | b2i(info.collapsed) << 4 | b2i(info.isHidden()) << 5
						| b2i(!info.autoSize) << 6 | b2i(formatted) << 7 | 0x100));
				putShort((short) (formatted ? xfIndex(info.format) : 15));
				write();
			}
			for (int r = block; r <= Math.min(blockEnd, lastRow); r++)
			{
				CellArray row = sheet.getRow(r);
				if (row == null)
					continue;
				for (int c = 0; c <= Math.min(row.getSize() - 1, 255); c++)
				{
					Cell cell = row.getCell(c);
					if (cell != null)
						writeCell(cell, r, c);
				}
			}
		}

		int flags = 0x02 | 0x04 | 0x10 | 0x20 | 0x80 | (active ? 0x600 : 0);
		writeRecord(574, flags, 0, 0, 64, 0, 0, 0, 0, 0);
		List<TArea> merged = sheet.getMergedCells();
		for (int i = 0; i < merged.size(); i += 1027)
		{
			int count = Math.min(merged.size() - i, 1027);
			start(229);
			putShort((short) count);
			for (int j = i; j < i + count; j++)
			{
				TArea area = merged.get(j);
				writeRow(area.getRow1());
				writeRow(area.getRow2());
				writeCol(area.getCol1());
				writeCol(area.getCol2());
			}
			write();
		}
		int validations = sheet.getValidationCount();
		if (validations > 0)
		{
			start(434);
			putShort((short) 0);
			putInt(0);
			putInt(0);
			putInt(-1);
			putInt(validations);
			write();
			for (int i = 0; i < validations; i++)
				sheet.getValidation(i).InfillInternalData(this);
		}
		writeRecord(10);
	}

	private boolean isDefaultRow(RowColInfoList rows, RowColInfo info)
	{
		return info.size == rows.getDefaultSize() && !info.hidden && info.outlineLevel == 0 && !info.collapsed
				&& (info.format == null || info.format == m_book.getDefaultFormat());
	}

	private void writeColumns(Sheet sheet) throws Exception
	{
		RowColInfoList cols = sheet.m_colInfo;
		for (int c = 0; c <= 255;)
		{
			RowColInfo info = cols.getInfo(c);
			int last = Math.min(info.lastRC, 255);
			boolean formatted = info.format != null && info.format != m_book.getDefaultFormat();
			if (info.size != cols.getDefaultSize() || info.hidden || info.outlineLevel != 0 || info.collapsed || formatted)
			{
				start(125);
				putShort((short) c);
				putShort((short) last);
				putShort((short) info.size);
				putShort((short) (formatted ? xfIndex(info.format) : xfOffset));
				putShort((short) (b2i(info.isHidden()) | (info.outlineLevel & 7) << 8 | b2i(info.collapsed) << 12));
				putShort((short) 0);
				write();
			}
			c = Math.max(last, c) + 1;
		}
	}

	private void writeCell(Cell cell, int row, int col) throws Exception
	{
		int xf = xfIndex(cell.m_format);
		if (isFormulaCell(cell))
		{
			writeFormulaCell(cell, cell.getFormula(), row, col, xf);
			return;
		}
		switch (cell.m_eType)
		{
			case 1:
				start(515);
				putCellStart(row, col, xf);
				putDouble(cell.m_nNumber);
				break;
			case 2:
				start(253);
				putCellStart(row, col, xf);
				putInt(sharedStrings.get(cell.m_text != null ? cell.m_text.toString() : ""));
				break;
			case 3:
				start(517);
				putCellStart(row, col, xf);
				put((byte) (cell.m_nNumber != 0 ? 1 : 0));
				put((byte) 0);
				break;
			case 4:
				start(517);
				putCellStart(row, col, xf);
				put((byte) cell.getExcelError());
				put((byte) 1);
				break;
			default:
				start(513);
				putCellStart(row, col, xf);
				break;
		}
		write();
	}

	private void putCellStart(int row, int col, int xf)
	{
		putShort((short) row);
		putShort((short) col);
		putShort((short) xf);
	}

	/**
	 * A FORMULA record with the cached result; a text result follows in a STRING record. The
	 * cells of an array formula refer (tExp) to its first cell, whose ARRAY record holds the
	 * formula.
	 */
	private void writeFormulaCell(Cell cell, Formula formula, int row, int col, int xf) throws Exception
	{
		byte[] value = new byte[8];
		cell.getExcelValue(value, 0);
		boolean array = formula.isArrayFormula();
		int flags = b2i(formula.isAlwaysCalc()) | 2;
		start(6);
		putCellStart(row, col, xf);
		put(value, 0, 8);
		putShort((short) flags);
		putInt(0);
		if (array)
		{
			putShort((short) 5);
			put((byte) 1);
			putShort((short) formula.getArrayRow1());
			putShort((short) formula.getArrayCol1());
		}
		else
		{
			putShort((short) prepareFormula(formula, row, col, 0));
			writeFormula();
		}
		write();
		if (array && row == formula.getArrayRow1() && col == formula.getArrayCol1())
		{
			start(545);
			writeRow(formula.getArrayRow1());
			writeRow(formula.getArrayRow2());
			put((byte) formula.getArrayCol1());
			put((byte) formula.getArrayCol2());
			putShort((short) b2i(formula.isAlwaysCalc()));
			putInt(0);
			putShort((short) prepareFormula(formula, row, col, 0));
			writeFormula();
			write();
		}
		if (value[0] == 0 && value[6] == (byte) 0xff && value[7] == (byte) 0xff)
		{
			start(519);
			writeString(cell.isText() && cell.m_text != null ? cell.m_text.toString() : "");
			write();
		}
	}
}
