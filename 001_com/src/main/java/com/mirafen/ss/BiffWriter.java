package com.mirafen.ss;

import app.io.CompoundStorage;
import app.io.SeekableWriter;

import com.mirafen.drawing.ClientAnchor;
import com.mirafen.drawing.ClientHandler;
import com.mirafen.drawing.CommentShape;
import com.mirafen.drawing.Drawing;
import com.mirafen.drawing.DrawingClient;
import com.mirafen.drawing.DrawingGroup;
import com.mirafen.drawing.EscherWriter;
import com.mirafen.drawing.ShapeImpl;
import com.mirafen.paint.BorderColor;
import com.mirafen.paint.BorderStyle;
import com.mirafen.paint.Brush;
import com.mirafen.paint.Font;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.LocaleSettings;
import com.mirafen.util.ValueFormat;

import util.buffer.GrowableBuffer;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Writes a book as the "Workbook" stream of an Excel 97 (BIFF8) file: the global records (fonts,
 * number formats, cell formats, sheets, links, names, shared strings), then one substream per
 * sheet (row and column settings, cells, formulas, drawings with their objects and charts, merged
 * cells, validations, window). The compound storage the stream goes into is OleBookWriter's.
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
	/** what the last prepareFormula reported: 1 a feature the file lacks, 2 the formula had to be dropped */
	private int formulaResult;
	private boolean lostData;

	private final IdentityHashMap<Object, Integer> fontIndexes = new IdentityHashMap<Object, Integer>();
	private final IdentityHashMap<Object, Integer> formatIndexes = new IdentityHashMap<Object, Integer>();
	private final IdentityHashMap<Object, Integer> valueFormatIndexes = new IdentityHashMap<Object, Integer>();
	private final LinkedHashMap<String, Integer> sharedStrings = new LinkedHashMap<String, Integer>();
	/** the font runs (position, font record index pairs) of the shared strings that have them */
	private final IdentityHashMap<String, int[]> sharedStringRuns = new IdentityHashMap<String, int[]>();
	private int sharedStringTotal;
	private int xfOffset;
	private final DrawingPieces drawingPieces = new DrawingPieces();
	private final EscherWriter escher = new EscherWriter(drawingPieces);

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
		formulaResult = formulaWriter.prepareFormula(formula, row, col, flags, BIFF8_WRITE_MASK);
		if (formulaResult != 0)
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
		// BOF, INTERFACEHDR, MMS, INTERFACEEND, WRITEACCESS, CODEPAGE, DSF, TABID, OBPROJ, FNGROUPCOUNT,
		// WINDOWPROTECT, PROTECT, PASSWORD, PROT4REV, PROT4REVPASS, WINDOW1, BACKUP, HIDEOBJ, DATEMODE,
		// PRECISION, REFRESHALL, BOOKBOOL, then fonts, formats, STYLE, USESELFS, BOUNDSHEET, COUNTRY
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
		writeDrawingGroup();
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
	 * The general format and a format that stands at its built-in number (0 to 49, as a book read
	 * from a file keeps them) with the locale's code for it are written as that built-in number;
	 * every other format gets a FORMAT record numbered from 164, as Excel numbers them.
	 */
	private void writeValueFormats() throws Exception
	{
		LocaleSettings locale = m_book.getGroup().getBasicLocaleInfo(1073741825);
		String[] builtIn = m_book.getGroup().getExtendedLocaleInfo().m_valueFormats;
		int next = 164;
		CharBuffer code = new CharBuffer();
		for (int i = 0; i < m_book.getValueFormatCount(); i++)
		{
			ValueFormat format = m_book.getValueFormat(i);
			if (format == null || valueFormatIndexes.containsKey(format))
				continue;
			format.unparse(m_book.getGroup(), locale, code);
			// a built-in format a book was read with may hold no code of its own; a format with no
			// code that is not built in formats as the general one
			if (i == 0 || i < builtIn.length && (code.length() == 0 || code.toString().equals(builtIn[i])))
			{
				valueFormatIndexes.put(format, i);
				continue;
			}
			if (code.length() == 0)
			{
				valueFormatIndexes.put(format, 0);
				continue;
			}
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

	private int xfIndex(ExtendedFormat format)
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

	private void writeCellFormat(ExtendedFormat format) throws Exception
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

	/** The built-in names by their code: a NAME record holds the code with the built-in flag. */
	private static final String[] BUILTIN_NAMES = { "Consolidate_Area", "Auto_Open", "Auto_Close", "Extract", "Database",
			"Criteria", "Print_Area", "Print_Titles", "Recorder", "Data_Form", "Auto_Activate", "Auto_Deactivate", "Sheet_Title",
			"_FilterDatabase" };

	private void writeNames() throws Exception
	{
		for (int i = 0; i < m_book.getDefinedNameCount(); i++)
		{
			DefinedName name = m_book.getDefinedName(i);
			if (name == null || name.getName() == null)
				continue;
			String text = name.getName();
			boolean builtIn = name.m_bBuiltIn;
			for (int k = 0; k < BUILTIN_NAMES.length; k++)
			{
				if (BUILTIN_NAMES[k].equalsIgnoreCase(text))
				{
					text = String.valueOf((char) k);
					builtIn = true;
				}
			}
			start(24);
			putShort((short) (b2i(name.m_bHidden) | b2i(name.m_bFunction) << 1 | b2i(name.m_bVBasic) << 2 | b2i(name.m_bMacro) << 3
					| b2i(name.m_bComplex) << 4 | b2i(builtIn) << 5 | (name.m_nFunctionGroup & 0x3f) << 6));
			put((byte) 0);
			put((byte) prepareString(text, 255));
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
						String key = sharedStringKey(cell);
						if (!sharedStrings.containsKey(key))
						{
							sharedStrings.put(key, sharedStrings.size());
							int[] runs = textRuns(cell);
							if (runs != null)
								sharedStringRuns.put(key, runs);
						}
						sharedStringTotal++;
					}
				}
			}
		}
	}

	/** The text of a text cell; a text with font runs has them after a U+FFFF. */
	private String sharedStringKey(Cell cell)
	{
		String text = cell.m_text != null ? cell.m_text.toString() : "";
		int[] runs = textRuns(cell);
		return runs == null ? text : text + '\uffff' + java.util.Arrays.toString(runs);
	}

	/** The font runs of a text cell as position and font record index pairs, or null. */
	private int[] textRuns(Cell cell)
	{
		com.mirafen.paint.FontRuns runs = cell.getTextRuns();
		if (runs == null || runs.getNumFonts() == 0)
			return null;
		int[] pairs = new int[runs.getNumFonts() * 2];
		for (int i = 0; i < runs.getNumFonts(); i++)
		{
			pairs[2 * i] = runs.getFontPos(i);
			pairs[2 * i + 1] = fontIndex(runs.getFont(i));
		}
		return pairs;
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
	 * The SST record: each string is a 16-bit length, an option byte, for a string with font runs
	 * their count, the characters and the runs; characters that do not fit go on in a CONTINUE
	 * record, which starts with the option byte again. EXTSST then points at every eighth string.
	 */
	private void writeSharedStrings() throws Exception
	{
		List<int[]> buckets = new ArrayList<int[]>();
		start(252);
		putInt(sharedStringTotal);
		putInt(sharedStrings.size());
		int index = 0;
		for (String key : sharedStrings.keySet())
		{
			int[] runs = sharedStringRuns.get(key);
			String text = runs == null ? key : key.substring(0, key.indexOf('\uffff'));
			if (recLen + 6 > MAX_RECORD)
				continueRecord();
			if (index++ % 8 == 0)
				buckets.add(new int[]{out.size() + 4 + recLen, recLen + 4});
			int length = prepareString(text, 0xffff);
			boolean wide = false;
			for (int i = 0; i < length; i++)
				wide |= pending[i] > 0xff;
			int charSize = wide ? 2 : 1;
			putShort((short) length);
			put((byte) ((wide ? 1 : 0) | (runs != null ? 8 : 0)));
			if (runs != null)
				putShort((short) (runs.length / 2));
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
			for (int i = 0; runs != null && i < runs.length; i += 2)
			{
				if (recLen + 4 > MAX_RECORD)
					continueRecord();
				putShort((short) runs[i]);
				putShort((short) runs[i + 1]);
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
		// BOF, CALCMODE, CALCCOUNT, REFMODE, ITERATION, DELTA, SAVERECALC, UNCALCED, PRINTHEADERS,
		// PRINTGRIDLINES, GRIDSET, GUTS, DEFAULTROWHEIGHT, WSBOOL, page setup, DEFCOLWIDTH, COLINFO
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
		PrintInfo print = sheet.printInfo;
		writeRecord(42, b2i(print.m_bPrintRowHeadings || print.m_bPrintColHeadings));
		writeRecord(43, b2i(print.m_bPrintGridLines));
		writeRecord(130, 1);
		writeRecord(128, 0, 0, 0, 0);
		RowColInfoList rows = sheet.m_rowInfo;
		RowColInfoList cols = sheet.m_colInfo;
		writeRecord(549, rows.defaultSynced ? 0 : 1, rows.getDefaultSize());
		writeRecord(129, 0x04c1 & ~(rows.summaryBeforeDetail ? 0 : 0x40) & ~(cols.summaryBeforeDetail ? 0 : 0x80)
				| (print.m_bFitToPage ? 0x100 : 0));
		writePageSetup(print);
		writeRecord(85, 8);
		writeColumns(sheet);

		// cells past the file's grid (65536 rows, 256 columns) are not written
		lostData |= sheet.getLastRow() > 65535 || sheet.getLastCol() > 255;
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

		// rows go in blocks of 32: the block's ROW records, then its cells; the run of rows that
		// goes on to the last row holds the settings of rows that have none of their own
		ExtendedFormat rowFormat = rows.getInfo(Sheet.MAX_ROW).format;
		int lastInfoRow = lastRow;
		for (RowColInfo info = rows.getInfo(0); info.lastRC < Sheet.MAX_ROW && info.firstRC <= 65535; info = rows.getInfo(info.lastRC + 1))
			if (!isDefaultRow(rows, info, rowFormat))
				lastInfoRow = Math.max(lastInfoRow, Math.min(info.lastRC, 65535));
		for (int block = 0; block <= lastInfoRow; block += 32)
		{
			int blockEnd = Math.min(block + 31, lastInfoRow);
			for (int r = block; r <= blockEnd; r++)
			{
				CellArray row = r <= lastRow ? sheet.getRow(r) : null;
				int cellCount = row != null ? Math.min(row.getSize(), 256) : 0;
				RowColInfo info = rows.getInfo(r);
				if (cellCount == 0 && isDefaultRow(rows, info, rowFormat))
					continue;
				boolean formatted = info.format != null && info.format != rowFormat;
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

		writeDrawing(sheet);
		SheetViewInfo view = sheet.getHeadlessSheetViewInfo();
		boolean frozen = view.isFrozenPanes();
		int flags = b2i(view.isShowFormulas()) | b2i(view.isShowGridLines()) << 1
				| b2i(view.isShowRowHeading() || view.isShowColHeading()) << 2 | b2i(frozen) << 3 | b2i(view.isShowZeroValues()) << 4
				| 0x20 | b2i(view.isShowOutlines()) << 7 | b2i(view.isFrozenWithoutSplit()) << 8 | (active ? 0x600 : 0);
		writeRecord(574, flags, view.getTopRowInUpperPane(), view.getLeftColInLeftPane(), 64, 0, 0, 0, 0, 0);
		if (frozen || view.isSplit())
			writeRecord(65, frozen ? view.getFrozenCol() : view.getSplitX(), frozen ? view.getFrozenRow() : view.getSplitY(),
					view.getTopRowInLowerPane(), view.getLeftColInRightPane(), view.getActivePane());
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
		for (int i = 0; i < sheet.getHyperlinkCount(); i++)
			writeHyperlink(sheet.getHyperlink(i));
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

	/** Page breaks, HEADER, FOOTER, centering, margins and SETUP. */
	private void writePageSetup(PrintInfo print) throws Exception
	{
		writePageBreaks(27, print.m_rowBreaks, 255);
		writePageBreaks(26, print.m_colBreaks, 65535);
		String header = print.getHeader(), footer = print.getFooter();
		start(20);
		if (header != null && header.length() > 0)
			writeString(header);
		write();
		start(21);
		if (footer != null && footer.length() > 0)
			writeString(footer);
		write();
		writeRecord(131, b2i(print.m_bHCenter));
		writeRecord(132, b2i(print.m_bVCenter));
		double[] margins = { print.m_dLeftMargin, print.m_dRightMargin, print.m_dTopMargin, print.m_dBottomMargin };
		for (int i = 0; i < 4; i++)
		{
			start(38 + i);
			putDouble(margins[i]);
			write();
		}
		start(161);
		putShort(print.m_sPaperSize);
		putShort(print.m_sScale);
		putShort((short) print.m_iPageStart);
		putShort((short) print.m_iFitWidth);
		putShort((short) print.m_iFitHeight);
		putShort((short) (b2i(print.m_bLeftToRight) | b2i(!print.m_bLandscape) << 1 | b2i(print.m_bNoColor) << 3
				| b2i(!print.m_bAutoPageNumbering) << 7));
		putShort(print.m_sRes);
		putShort(print.m_sVRes);
		putDouble(print.m_dHeaderMargin);
		putDouble(print.m_dFooterMargin);
		putShort((short) print.m_iNumCopies);
		write();
	}

	// ------------------------------------------------------------------------------ drawings

	/** The book's drawing group (pictures, shape id clusters): MSODRAWINGGROUP. */
	private void writeDrawingGroup() throws Exception
	{
		DrawingGroup group = m_book.getDrawingGroupImpl();
		if (group == null || group.isTransient())
			return;
		ByteBuffer data = escher.write(group);
		byte[] bytes = new byte[data.limit()];
		data.get(bytes);
		if (bytes.length > 0)
			writeRecordBytes(235, bytes, 0, bytes.length);
	}

	/**
	 * The sheet's drawing: its Escher stream goes in MSODRAWING records, cut after each shape's
	 * client data (followed by the shape's OBJ record) and client text box (followed by TXO).
	 */
	private void writeDrawing(Sheet sheet) throws Exception
	{
		if (!sheet.hasDrawing())
			return;
		Drawing drawing = sheet.getDrawingImpl();
		if (drawing.isTransient())
			return;
		drawingPieces.cuts.clear();
		ByteBuffer data = escher.write(drawing, sheet);
		byte[] bytes = new byte[data.limit()];
		data.get(bytes);
		int length = bytes.length;
		int pos = 0;
		for (Object[] cut : drawingPieces.cuts)
		{
			int end = (Integer) cut[0];
			writeRecordBytes(236, bytes, pos, end - pos);
			pos = end;
			if (cut[2] == Boolean.TRUE)
				writeTextObject((ShapeImpl) cut[1]);
			else
				writeObject((ShapeImpl) cut[1]);
		}
		if (pos < length)
			writeRecordBytes(236, bytes, pos, length - pos);
		// NOTE: the cell and author of each comment, with the id of its object
		for (Object[] cut : drawingPieces.cuts)
		{
			if (cut[2] == Boolean.TRUE || !(cut[1] instanceof CommentShape))
				continue;
			CommentShape comment = (CommentShape) cut[1];
			start(28);
			putShort(comment.getRow());
			putShort(comment.getCol());
			putShort((short) 0);
			putShort((short) comment.m_cd.objectId);
			writeString(comment.getAuthor() != null ? comment.getAuthor() : "");
			put((byte) 0);
			write();
		}
	}

	private void writeRecordBytes(int type, byte[] bytes, int offset, int length) throws Exception
	{
		start(type);
		put(bytes, offset, length);
		write();
	}

	/**
	 * OBJ: the common object data (ftCmo), for a picture its format (ftCf, ftPioGrbit), ftEnd; a
	 * chart's substream follows its OBJ.
	 */
	private void writeObject(ShapeImpl shape) throws Exception
	{
		ClientData data = shape.m_cd;
		start(93);
		putShort((short) 0x15);
		putShort((short) 18);
		putShort(data.objectType);
		putShort((short) data.objectId);
		putShort((short) (b2i(data.locked) | b2i(data.isPrint()) << 4 | b2i(data.uiObject) << 8 | b2i(data.autoFill) << 13
				| b2i(data.autoLine) << 14));
		putInt(0);
		putInt(0);
		putInt(0);
		if (data.objectType == 25)
		{
			// a comment's note data (ftNts): no GUID of its own, not shared
			putShort((short) 13);
			putShort((short) 22);
			for (int i = 0; i < 22; i += 2)
				putShort((short) 0);
		}
		if (data.objectType == 8)
		{
			putShort((short) 7);
			putShort((short) 2);
			putShort((short) -1);
			putShort((short) 8);
			putShort((short) 2);
			putShort((short) 0);
		}
		putInt(0);
		write();
		if (data.objectType == 5 && shape instanceof ChartFactory)
			new ChartBiffWriter(this, (ChartFactory) shape).write();
	}

	/**
	 * TXO of a text box: left and top aligned text in the default font; the characters and the
	 * formatting runs follow in two CONTINUE records.
	 */
	private void writeTextObject(ShapeImpl shape) throws Exception
	{
		String text = shape.getText();
		int length = text != null ? Math.min(text.length(), 8000) : 0;
		start(438);
		putShort((short) 0x12);
		putShort((short) 0);
		putShort((short) 0);
		putInt(0);
		putShort((short) length);
		putShort((short) (length > 0 ? 16 : 0));
		putInt(0);
		write();
		if (length > 0)
		{
			start(60);
			prepareString(text, length);
			writeString();
			write();
			start(60);
			putInt(0);
			putInt(0);
			putShort((short) length);
			putShort((short) 0);
			putInt(0);
			write();
		}
	}

	/**
	 * What the Escher writer hands to the sheet: the cell anchor of a shape, and the places after
	 * which the shape's OBJ and TXO records go.
	 */
	private static final class DrawingPieces implements ClientHandler
	{
		/** position in the Escher stream, the shape, whether it is the text box */
		final List<Object[]> cuts = new ArrayList<Object[]>();

		public void writeClientAnchor(GrowableBuffer buffer, Object userData, ClientAnchor anchor, DrawingClient client)
		{
			ClientAnchorImpl cell = (ClientAnchorImpl) anchor;
			buffer.putShort((short) (b2i(cell.m_bDontMove) | b2i(cell.m_bDontSize) << 1));
			buffer.putShort((short) cell.getCol1());
			buffer.putShort(cell.m_nC1);
			buffer.putShort((short) cell.getRow1());
			buffer.putShort(cell.m_nR1);
			buffer.putShort((short) cell.getCol2());
			buffer.putShort(cell.m_nC2);
			buffer.putShort((short) cell.getRow2());
			buffer.putShort(cell.m_nR2);
		}

		public void writeClientData(GrowableBuffer buffer, Object userData, ShapeImpl shape)
		{
			cuts.add(new Object[]{ buffer.position(), shape, Boolean.FALSE });
		}

		public void writeClientTextbox(GrowableBuffer buffer, Object userData, ShapeImpl shape)
		{
			cuts.add(new Object[]{ buffer.position(), shape, Boolean.TRUE });
		}
	}

	/** HORIZONTALPAGEBREAKS (row breaks) or VERTICALPAGEBREAKS (column breaks), each across the sheet. */
	private void writePageBreaks(int type, PageBreakList breaks, int end) throws Exception
	{
		List<Integer> at = new ArrayList<Integer>();
		for (int next = breaks.getNextBreak(0); next >= 0; next = breaks.getNextBreak(next + 1))
			at.add(next);
		if (at.isEmpty())
			return;
		start(type);
		putShort((short) at.size());
		for (int position : at)
		{
			putShort((short) position);
			putShort((short) 0);
			putShort((short) end);
		}
		write();
	}

	/** The class id of the standard hyperlink object (79EAC9D0-BAF9-11CE-8C82-00AA004BA90B). */
	private static final byte[] HYPERLINK_CLASS = { (byte) 0xd0, (byte) 0xc9, (byte) 0xea, 0x79, (byte) 0xf9, (byte) 0xba,
			(byte) 0xce, 0x11, (byte) 0x8c, (byte) 0x82, 0x00, (byte) 0xaa, 0x00, 0x4b, (byte) 0xa9, 0x0b };

	/**
	 * HLINK: the cells, then the hyperlink object: the target (URL or file path, kept as a string
	 * moniker) and the location in the document after its "#"; a link of type 0 has the location
	 * only. A tool tip follows in HLINKTOOLTIP.
	 */
	private void writeHyperlink(app.hyperlink.Hyperlink link) throws Exception
	{
		TAreaConst cells = link.getBounds();
		String text = link.getLinkString() != null ? link.getLinkString() : "";
		if (cells == null || cells.getRow1() > 65535 || cells.getCol1() > 255)
			return;
		int type = link.getType();
		String target = type == 0 ? null : text;
		String location = type == 0 ? text : null;
		if (target != null && target.indexOf('#') >= 0)
		{
			location = target.substring(target.indexOf('#') + 1);
			target = target.substring(0, target.indexOf('#'));
		}
		boolean absolute = type == 1 || type == 3 || type == 5;
		start(440);
		writeHyperlinkCells(cells);
		put(HYPERLINK_CLASS, 0, 16);
		putInt(2);
		putInt((target != null ? 0x101 : 0) | (absolute ? 2 : 0) | (location != null ? 8 : 0));
		if (target != null)
			putCountedString(target);
		if (location != null)
			putCountedString(location);
		write();
		String tip = link.getToolTipString();
		if (tip != null && tip.length() > 0)
		{
			start(2048);
			putShort((short) 2048);
			putShort((short) 0);
			writeHyperlinkCells(cells);
			for (int i = 0; i < tip.length(); i++)
				putShort((short) tip.charAt(i));
			putShort((short) 0);
			write();
		}
	}

	private void writeHyperlinkCells(TAreaConst cells)
	{
		writeRow(cells.getRow1());
		writeRow(Math.min(cells.getRow2(), 65535));
		writeCol(cells.getCol1());
		writeCol(Math.min(cells.getCol2(), 255));
	}

	/** A hyperlink string: its length in characters with the closing zero, then the UTF-16 text and the zero. */
	private void putCountedString(String text)
	{
		putInt(text.length() + 1);
		for (int i = 0; i < text.length(); i++)
			putShort((short) text.charAt(i));
		putShort((short) 0);
	}

	private static boolean isDefaultRow(RowColInfoList rows, RowColInfo info, ExtendedFormat rowFormat)
	{
		return info.size == rows.getDefaultSize() && !info.hidden && info.outlineLevel == 0 && !info.collapsed
				&& (info.format == null || info.format == rowFormat);
	}

	private void writeColumns(Sheet sheet) throws Exception
	{
		RowColInfoList cols = sheet.m_colInfo;
		ExtendedFormat colFormat = cols.getInfo(Sheet.MAX_COL).format;
		for (int c = 0; c <= 255;)
		{
			RowColInfo info = cols.getInfo(c);
			int last = Math.min(info.lastRC, 255);
			boolean formatted = info.format != null && info.format != colFormat;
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
				putInt(sharedStrings.get(sharedStringKey(cell)));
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

	/** The value of a formula cell as a constant: NUMBER, LABEL, BOOLERR or BLANK. */
	private void writeValueCell(Cell cell, int row, int col, int xf) throws Exception
	{
		switch (cell.m_eType)
		{
			case 1:
				start(515);
				putCellStart(row, col, xf);
				putDouble(cell.m_nNumber);
				break;
			case 2:
				start(516);
				putCellStart(row, col, xf);
				writeString(cell.m_text != null ? cell.m_text.toString() : "");
				break;
			case 3:
			case 4:
				start(517);
				putCellStart(row, col, xf);
				put((byte) (cell.m_eType == 3 ? (cell.m_nNumber != 0 ? 1 : 0) : cell.getExcelError()));
				put((byte) (cell.m_eType == 4 ? 1 : 0));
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
		boolean array = formula.isArrayFormula();
		// a formula the file cannot hold is written as its value
		prepareFormula(formula, array ? formula.getArrayRow1() : row, array ? formula.getArrayCol1() : col, 0);
		if (formulaResult == 2)
		{
			writeValueCell(cell, row, col, xf);
			return;
		}
		byte[] value = new byte[8];
		cell.getExcelValue(value, 0);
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
			// the formula's tokens without its array head (tExp, after a volatile attribute)
			int length = prepareFormula(formula, row, col, 0);
			int head = formula.isAlwaysCalc() ? 4 : 0;
			putShort((short) (length - 5));
			put(formulaWriter.getPostfix(), 0, head);
			put(formulaWriter.getPostfix(), head + 5, m_nTotalLen - head - 5);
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
