/*
 * Reads the Workbook stream of a compound document record by record into a Book, with one large
 * switch in readWorkbook that sends each record type to the book globals, the current sheet, its
 * cells and formats, or the drawing layer. Shared state carries across records: the current sheet
 * and the row cache ensureCell keeps, the shared string table with its first-use bits, the last
 * formula cell for a following string result, the last shape for following picture or text data,
 * and the areas of the last conditional-format header. Global records come first; each record of
 * type 10 moves on to the next cache sheet or sheet, seeking to its stored start. After the last
 * sheet the finishing steps run and the format code is returned. The hyperlink and pivot
 * sub-readers take the records the switch does not handle, and the drawing callbacks pull further
 * records from the same stream while a drawing record is parsed.
 */
package com.mirafen.ss;

import forms.MultiSelectHandler;
import hyperlink.HyperlinkReader;
import app.numeric.NumericUtils;
import pivot.PivotReader;
import app.io.CompoundStorage;
import app.io.RefCountedInputStream;
import app.io.ReferenceCounted;
import app.io.SeekableReader;
import app.io.StreamAdapter;
import compoundfile.CompoundStorageFactory;

import com.mirafen.CellException;
import com.mirafen.GRObject;
import com.mirafen.drawing.DrawingClient;
import com.mirafen.drawing.DrawingUtil;
import com.mirafen.drawing.ShapeLoader;
import com.mirafen.drawing.ShapeImpl;
import com.mirafen.paint.BorderColor;
import com.mirafen.paint.Brush;
import com.mirafen.paint.EmptyValue;
import com.mirafen.paint.Font;
import com.mirafen.paint.FontRuns;
import com.mirafen.paint.Palette;
import com.mirafen.paint.StyledText;
import com.mirafen.paint.TextFormat;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.CopyContext;
import com.mirafen.util.FileFormatException;
import com.mirafen.util.IndexedTable;
import com.mirafen.util.LocaleSettings;
import com.mirafen.util.ReadException;
import com.mirafen.util.TextConverter;
import com.mirafen.util.ValueFormat;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Inherits the record buffer, the read cursor recordOffset and the get, skip and readString
 * primitives from BiffReader; as a ClientDataReader it is handed to the ShapeLoader it creates, so
 * the drawing code can reach anchors, client data and text boxes through this reader's stream.
 */
public class BiffWorkbookReader extends BiffReader
		implements
			ReferenceCounted,
			com.mirafen.drawing.ClientDataReader,
			SheetViewListener {
	/** The built-in names by their code in a NAME record. */
	static final String[] s_builtInNames = {"Consolidate_Area", "Auto_Open", "Auto_Close", "Extract", "Database",
			"Criteria", "Print_Area", "Print_Titles", "Recorder", "Data_Form", "Auto_Activate", "Auto_Deactivate",
			"Sheet_Title", "_FilterDatabase"};
	/**
	 * Filled by the first getCalcReader call and reused afterwards; formulaEvaluator has to be set
	 * before that first call.
	 */
	FormulaReader calcReaderCache;
	/**
	 * Taken from the book's cache at the start of readWorkbook; getCalcEngine returns null before
	 * then.
	 */
	FormulaEvaluator formulaEvaluator;
	/**
	 * Source of the localized placeholder texts given to substreams that are not read and to
	 * number-format slots that no record filled.
	 */
	protected SpreadsheetResources resources;
	/**
	 * Holds the hyperlink and pivot readers; readWorkbook offers each record first to the one that
	 * accepted the previous record, and hands records its switch does not handle to all of them.
	 */
	final SubReaders subReaders;
	/**
	 * Set to the book's format table when readWorkbook starts.
	 */
	IndexedTable
		formats;
	/**
	 * The sheet whose records are being read; readWorkbook switches it at each new substream, and
	 * the client-data callbacks compare the drawing client they get with it to decide whether to
	 * read anything.
	 */
	Sheet
		currentSheet;
	/**
	 * The row ensureCell opened last, so consecutive cells of one row skip the sheet lookup.
	 */
	CellArray
		currentRow;
	/**
	 * currentRowCount mirrors the size of currentRow; a currentRowIndex of -1 matches no row,
	 * which makes ensureCell fetch the row again after a sheet switch.
	 */
	int
		currentRowCount,
		currentRowIndex;
	/**
	 * Released by the static readBook in its finally block, not by this reader.
	 */
	CompoundStorage rootStorage;
	/**
	 * When set, readOptionalStrings consumes the two strings of its record instead of leaving them
	 * unread.
	 */
	private final InputStream dataCacheStream;
	/**
	 * Set once a record of type 63466 is seen; from then on sheet views take the report flags, the
	 * print-headings record is ignored and the window record keeps the book's own show-tabs value.
	 */
	boolean newRecordFormat = false;
	/**
	 * Start at 2; the window record sets each to 0 or 2 from one flag bit.
	 */
	short showHScrollFlag = 2, showVScrollFlag = 2;
	/**
	 * Set by readObject, to null when the object type is not one it builds, and read by the
	 * picture-data and shape-text records that follow an object.
	 */
	ShapeImpl lastShape;
	/**
	 * Created on first use by getDrawingGroup, so a workbook without drawing records never builds
	 * one.
	 */
	ShapeLoader drawingGroup;

	/**
	 * The order of the sub-reader array matters: SubReaders.read offers an unhandled record to
	 * them in this order and stops at the first that accepts it.
	 */
	protected BiffWorkbookReader(
			Book theBook,
			SeekableReader readSrc,
			InputStream dataCacheStream,
			boolean encrypted,
			PasswordPrompt passwordPrompt,
			CompoundStorage rootStorage,
			Object documentOpenCallback
			) {
		super(theBook, readSrc, encrypted, passwordPrompt, documentOpenCallback);
		this.resources = SpreadsheetResources.getResources(theBook.getGroup());
		this.rootStorage = rootStorage;
		this.dataCacheStream = dataCacheStream;
		this.subReaders = new SubReaders(new SubReader[]{
				new HyperlinkReader(theBook, this),
				new PivotReader(theBook, this),
				});
	}
	/**
	 * Reads an Excel 97 workbook (a compound file holding the BIFF8 Workbook stream) into book.
	 */
	public static WorkbookSettings readBook(Book book, byte[] data, LoadOptions options) throws IOException, CellException {
		// Same as the four-argument form with no recovery cookie.
		return readBook(book, data, options, null);
	}

	/**
	 * Reads the workbook with the recovery cookie of a first read that failed (the drawing code
	 * then gives shapes whose ids other drawings use new ids), or with none.
	 */
	public static WorkbookSettings readBook(Book book, byte[] data, LoadOptions options, com.mirafen.util.CookieHolder recovery)
			throws IOException, CellException {
		// Checks at most the first 8 bytes for the compound-document signature, fewer when the
		// data is shorter, and throws FileFormatException before any storage is opened.
		if (!CompoundStorageFactory.isCompoundDoc(data, Math.min(data.length, 8))) {
			throw new FileFormatException();
		}
		// The byte array is wrapped twice so the compound storage code gets a seekable,
		// reference-counted source.
		SeekableReader input = new StreamAdapter(new RefCountedInputStream(new ByteArrayInputStream(data)));
		CompoundStorage root = null;
		SeekableReader stream = null;
		try {
			// Opens the root storage and then its stream named Workbook; whatever these calls open
			// is released in the finally block, in reverse order.
			root = CompoundStorageFactory.openStorage(input, 16);
			stream = root.openStream("Workbook", 16);
			// The load options become the password prompt, and a recovery cookie from an earlier
			// failed read is attached to it.
			PasswordPrompt prompt = options.buildOptions();
			if (recovery != null) {
				prompt.setRecoverableFileException(recovery);
			}
			// The reader starts out unencrypted; an encryption record inside the stream switches
			// it on while reading, and only then are the password and cipher copied into the
			// settings.
			BiffWorkbookReader reader = new BiffWorkbookReader(book, stream, null, false, prompt, root, null);
			WorkbookSettings settings = new WorkbookSettings(book);
			settings.fileType = reader.readWorkbook().getTypeCode();
			if (reader.encrypted) {
				settings.openPassword = reader.encryption.m_strPassword;
				settings.encryption = reader.encryption.m_eCipher;
			}
			return settings;
		} catch (IOException | CellException e) {
			// IOException and CellException pass through as they are; any other exception is
			// wrapped in an IOException so callers deal with the two declared types only.
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		} finally {
			if (stream != null) {
				stream.release();
			}
			if (root != null) {
				root.release();
			}
			input.release();
		}
	}
	/**
	 * Null until readWorkbook has taken the evaluator from the book's cache.
	 */
	final FormulaEvaluator getCalcEngine() {
		return formulaEvaluator;
	}
	/**
	 * Builds the formula reader once from the evaluator and caches it; a null reader is not
	 * cached, so the next call asks the evaluator again, and callers in this class test for null
	 * before using the result.
	 */
	public final FormulaReader getCalcReader() {
		FormulaReader calcReader;
		if (calcReaderCache == null) {
			calcReaderCache = calcReader = getCalcEngine().getReader(book, (short) 5, false);
		}
		else {
			calcReader = calcReaderCache;
		}
		return calcReader;
	}
	public CompoundStorage getRootStorage() {
		return rootStorage;
	}
	public final Sheet getSheet() {
		return currentSheet;
	}
	/**
	 * Stores the zoom as a percentage of numerator over denominator rounded half up: 3 and 4 give
	 * (300 + 2) / 4 = 75, and 2 and 3 give (200 + 1) / 3 = 67.
	 */
	void readZoom(Sheet sheet) throws Exception {
		short
			numerator = getShort(),
			denominator = getShort();
		sheet.getHeadlessSheetViewInfo().setZoom((short) ((numerator * 100L + (denominator / 2)) / denominator), this);
	}
	/**
	 * Reads the view flags word, the top row and the left column; bits 0 to 9 of the flags become
	 * the ten booleans below, passed in bit order.
	 */
	void readSheetView(Book book, Sheet sheet) throws Exception {
		SheetViewInfo info = sheet.getHeadlessSheetViewInfo();
		int
			flags = getWord(),
			top = readRow();
		int left = getWord();
		// A left column past the sheet's last column is set to 0 on chart sheets and treated as a
		// corrupt file on other sheets.
		if (left > maxCols) {
			if (sheet.isChartSheet()) {
				left = 0;
			} else {
				throwCorruptFile();
			}
		}
		boolean
			showFormulas = (flags & (1 << 0)) != 0,
			showGridlines = (flags & (1 << 1)) != 0,
			showHeadings = (flags & (1 << 2)) != 0,
			showZeros = (flags & (1 << 3)) != 0,
			showOutline = (flags & (1 << 4)) != 0,
			showFrozen = (flags & (1 << 5)) != 0,
			frozenNoSplit = (flags & (1 << 6)) != 0,
			showSelected = (flags & (1 << 7)) != 0,
			showPageBreaks = (flags & (1 << 8)) != 0,
			showRightToLeft = (flags & (1 << 9)) != 0;
		if (newRecordFormat) {
			// the old report format has no headings flag
			info.setReportWindowFlags(
				showFormulas,
				showGridlines,
				showZeros,
				showOutline,
				showFrozen,
				frozenNoSplit,
				showSelected,
				showPageBreaks,
				showRightToLeft,
				top,
				left,
				this);
		}
		else {
			info.setWindowFlags(
				showFormulas,
				showGridlines,
				showHeadings,
				showZeros,
				showOutline,
				showFrozen,
				frozenNoSplit,
				showSelected,
				showPageBreaks,
				showRightToLeft,
				top,
				left,
				this);
		}
	}
	/**
	 * Reads one option byte for the cell run of record 63474. 0xFF becomes 0x400000, the end bit
	 * that loop tests; otherwise bit 2 also sets 0x100, so 0x05 becomes 0x105 and the cell reads
	 * both a type byte and a rich string.
	 */
	private int readOptionFlags() throws Exception {
		int defaultFlags;
		if ((defaultFlags = get()) == 0xFF) defaultFlags = 4194304;
		else {
			if ((defaultFlags & 4) != 0)
				defaultFlags |= 0x100;
		}
		return defaultFlags;
	}

	/**
	 * Reads records until the last sheet is done and returns the workbook's format. Globals, cache
	 * sheets and sheets share one stream; the loop runs until the end-of-substream case finds no
	 * sheet left, and a corrupt or unsupported record throws out of it.
	 */
	FileFormat readWorkbook() throws Exception {
		int fontIndex = 0;
		final Book book = this.book;
		Cell lastFormulaCell = null;
		// Locale settings used to parse the number-format strings of format records and the
		// placeholder formats at the end.
		LocaleSettings localeInfo = book.getGroup().getBasicLocaleInfo(1073741825);
		int count = 0;
		formats = book.m_formats;
		// Sheet 0 exists before any record is read, so records in the globals that write to sheet
		// land on it.
		Sheet sheet = currentSheet = book.makeSheet(0, this);
		SheetViewInfo sheetView = sheet.getHeadlessSheetViewInfo();
		// sheetIndex stays -1 while in the globals, which several records use to tell book
		// settings from sheet settings; cacheSheetIndex is -1 until a cache-sheet record or the
		// first end record; sCount numbers sheet-declaring records and defNameCount numbers
		// defined names in file order.
		int
			sheetIndex = -1,
			cacheSheetIndex = -1,
			sCount = 0,
			defNameCount = 0;
		boolean uncalced = false;
		// Bit i, in byte i / 8, tracks whether shared string i has already been given to a cell;
		// sized when the shared string table is read.
		byte[] mfBits = null;
		CharBuffer[] sharedStrings = null;
		final CharBuffer
			formatBuffer = new CharBuffer();
		final Palette palette = book.getPalette();
		// Areas of the last conditional-format header; the rule records after it attach to these
		// areas, and null drops them.
		TArea[] currentCondFormat = null;
		this.book.beginRead();
		book.getGroup().beginReadingFile();
		formulaEvaluator =
			book.m_cache.getCalcEngine();
		// The records below only set these, so they are cleared first; a book without the matching
		// records ends up with the defaults instead of values left from before this read.
		book.calcModeSet = false;
		book.protection.writeResPassword = 0;
		book.protection.writeResUser = null;
		book.histMacAny = book.histWinAny = book.histRiscAny = book.histBetaAny = false;
		book.f1Option3 = book.f1Option2 = book.f1Option1 = false;
		book.f1Option5 = book.f1Option4 = false;
		// An 8-byte buffer reused across formula records to hold a cached result while the next
		// record is read.
		byte[] formulaResult = null;
		// The loop leaves only through the return after the last sheet or through an exception.
		records: while (true) {
			readRecord();
			count++;
			// old report records are mapped onto their BIFF counterparts
			if (recordType == 63454) {
				short realRecordType = getShort();
				// A wrapped type outside the mapping table stays 63454, which no case handles, so
				// it goes to the sub-readers.
				if (realRecordType < s_OldReportRecMap.length) {
					recordType = s_OldReportRecMap[realRecordType];
				}
			}
			// A sub-reader that accepted the previous record sees this one first; if it declines
			// it is dropped and the record goes through the switch.
			if (subReaders.readWithLastSubReader(recordType, sheet)) continue;
			switch (recordType) {
				// A cell with a boolean or an error: a value byte, then a byte that, when
				// non-zero, makes the value an error code.
				case 5: {
					Cell cell = createCell(readRow(), readCol(), readCellFormat());
					int value = get();
					if (get() != 0) {
						cell.setExcelError(value);
						continue;
					}
					cell.setValue(value != 0);
					continue;
				}
				case 6: {
					// Reads row, column and format, notes where the 8 result bytes sit in the
					// buffer and skips past them to the option flags and the formula length.
					int row = readRow();
					int col = readCol();
					ExtendedFormat format = book.safeGetFormat(getWord());
					int resultOffset = recordOffset;
					byte[] resultBuffer = this.m_buf_seeJavaDoc;
					skip(8);
					int optionFlags = getWord();
					skip(4);
					Formula sharedFormula = null;
					int formulaLength = getWord();
					int remaining = bytesLeft();
					// A formula longer than what remains of the record marks the file as corrupt.
					if (remaining < formulaLength) {
						throwCorruptFile();
					}
					int formulaOffset = recordOffset;
					ensureCell(row, col);
					boolean isArray = false;
					int firstRow = 0;
					int firstCol = 0;
					int lastRow = 0;
					int lastCol = 0;
					// A formula whose first byte is 1 only points at the anchor cell of a shared
					// or array formula, whose row and column follow as words; option bit 3 clear
					// makes it an array formula.
					if (this.m_buf_seeJavaDoc[formulaOffset] == 1) {
						if ((optionFlags & 8) == 0) {
							isArray = true;
						}
						firstRow = getWord(formulaOffset + 1);
						firstCol = getWord(formulaOffset + 3);
						lastRow = firstRow;
						lastCol = firstCol;
						if (firstRow == row && firstCol == col) {
							// the formula itself follows in the next record; keep the cached result
							if (formulaResult == null) {
								formulaResult = new byte[8];
							}
							// The result bytes are copied aside because readRecord below refills
							// the record buffer they sit in; resultBuffer and resultOffset then
							// point at the copy.
							System.arraycopy(resultBuffer, resultOffset, formulaResult, 0, 8);
							resultBuffer = formulaResult;
							resultOffset = 0;
							readRecord();
							// The record after the anchor must be of type 1212 or 545 and gives
							// the range as first row, last row, first column, last column; the
							// array form carries 4 more bytes before the formula length.
							if (recordType != 1212 && recordType != 545) {
								throwCorruptFile();
							} else {
								firstRow = getWord();
								lastRow = getWord();
								firstCol = get();
								lastCol = get();
								getWord();
								if (isArray) {
									skip(4);
								}
								formulaLength = getWord();
								remaining = bytesLeft();
								if (remaining < formulaLength) {
									throwCorruptFile();
								}
								formulaOffset = recordOffset;
							}
						} else {
							// Any other cell of the group takes the very Formula object of the
							// anchor cell, so the anchor's row and cell must already be in the
							// sheet.
							sharedFormula = sheet.getUncheckedRow(firstRow).m_cells[firstCol].getFormula();
						}
					}
					if (sharedFormula == null) {
						// Array formulas are parsed with a different type value; the cell built by
						// the evaluator is remembered for a string-result record that may follow.
						Formula formula = readFormula(sheet, row, col, formulaOffset, formulaLength, remaining, isArray ? 24576 : 8192);
						lastFormulaCell = getCalcEngine().getFormulaCell(sheet, format, row, col, formula);
						// The range read from the following record is set only when the parser
						// reports an array formula.
						if (isArray && formula != null && formula.isArrayFormula()) {
							formula.setArrayRange(getCalcEngine(), firstRow, firstCol, lastRow, lastCol);
						}
					} else {
						lastFormulaCell = getCalcEngine().getFormulaCell(sheet, format, row, col, sharedFormula);
					}
					// Replaces whatever ensureCell left at this column with the formula cell.
					currentRow.m_cells[col] = lastFormulaCell;
					// Bytes 6 and 7 both 0xFF mark a result that is not a number; byte 0 then
					// picks a boolean or an error held in byte 2, and any other kind, such as text
					// given by a later record of type 519, leaves the cell as the evaluator made
					// it.
					if (resultBuffer[resultOffset + 6] == -1 && resultBuffer[resultOffset + 7] == -1) {
						switch (resultBuffer[resultOffset]) {
							case 1:
								lastFormulaCell.setValue(resultBuffer[resultOffset + 2] != 0);
								continue;
							case 2:
								lastFormulaCell.setExcelError(resultBuffer[resultOffset + 2]);
								continue;
							default:
								continue;
						}
					}
					// Otherwise the 8 bytes are the numeric result, and the cell type is set to 1
					// to match.
					lastFormulaCell.m_nNumber = NumericUtils.bytesToDouble(resultBuffer, resultOffset);
					lastFormulaCell.m_eType = 1;
					continue;
				}
				case 10: {
					// An end record must carry no data.
					if (m_nRecordLength_seeJavaDoc != 0) {
						throwCorruptFile();
					}
					boolean moreRecords = false;
					while (true) {
						// Lets the formula reader finish the part just read: the globals while
						// sheetIndex is still -1, else the sheet just completed.
						if (sheetIndex < 0) {
							getCalcReader().finishGlobals();
						} else {
							getCalcReader().finishSheet(sheet);
						}
						int cacheSize = book.cacheSheets.getSize();
						// Cache sheets are read first, one after the other. When the last one
						// ends, reading switches to sheet 0 and carries on in the main loop; the
						// next end record then finds cacheSheetIndex past the cache count and
						// moves to the sheets proper.
						if (++cacheSheetIndex < cacheSize) {
							sheet = currentSheet = book.getCacheSheet(cacheSheetIndex).getSheet();
							sheetView = sheet.getHeadlessSheetViewInfo();
						} else {
							if (cacheSheetIndex == cacheSize && cacheSize > 0) {
								sheet = currentSheet = book.getSheetImpl(0);
								sheetView = sheet.getHeadlessSheetViewInfo();
								moreRecords = true;
								break;
							}
							// Without cache sheets every end record takes this path; a sheet index
							// equal to the sheet count means all sheets are done and the loop
							// exits to the finishing steps.
							sheetIndex++;
							if (sheetIndex == book.getSheetCount()) {
								break;
							}
							sheet = currentSheet = book.getSheetImpl(sheetIndex);
							sheetView = sheet.getHeadlessSheetViewInfo();
						}
						// The row cache and the print titles are reset for the new sheet before
						// its records come in.
						this.currentRowIndex = -1;
						PrintInfo info = sheet.printInfo;
						sheet.printInfo.m_strTitleRows = "";
						info.m_strTitleCols = "";
						// A sheet with a stored start position is reached by seeking; when
						// encrypted, the cipher is first advanced by the distance so decryption
						// stays in step with the new position. A position of 0 reads the sheet
						// from where the stream stands.
						if (sheet.firstRecordPos != 0) {
							try {
								if (encrypted) {
									encryption.cycle(sheet.firstRecordPos - (int) stream.getPosition());
								}
								stream.seek(sheet.firstRecordPos);
							} catch (Exception e) {}
						}
						readRecord();
						// The sheet must open with a record of type 2057, otherwise the file is
						// corrupt.
						if (recordType != 2057) {
							throwCorruptFile();
						}
						// When the first word is 0, two more words come before the substream type.
						if (getWord() == 0) {
							getWord();
							skip(2);
						}
						int substreamType = getWord();
						// Types 16 and 64 are read record by record through the main loop; type 32
						// is read as a chart right here when a formula reader exists, and the
						// remaining types get only a placeholder, after which the loop moves on to
						// the next sheet without reading their records.
						if (substreamType == 16 || substreamType == 64) {
							moreRecords = true;
							break;
						}
						if (substreamType == 32) {
							if (getCalcReader() == null) {
								continue;
							}
							ChartFactory chart = new ChartFactory(sheet, new ClientAnchorImpl());
							sheet.getDrawingImpl().addShape(chart);
							new EvalContext(chart, this, true).read();
							chart.putString((short) 896, sheet.chartTitle);
							continue;
						}
						// substreams that are not read get a placeholder text
						String placeholder = this.resources.getString(1073741882);
						switch (substreamType) {
							case 6:
								placeholder = this.resources.getString(1073741883);
								break;
							case 64:
								placeholder = this.resources.getString(1073741884);
								break;
							default:
								break;
						}
						// Puts the placeholder in the first cell and sets the width of column 0 to
						// 10240.
						sheet.setText(0, 0, placeholder);
						sheetView.initDefaultView(this);
						sheet.setColWidth(0, 0, 10240, false);
					}
					// Runs once, after the last sheet: fills unset number formats, fixes the
					// active sheet, links formats to their parents and finishes the book and its
					// sheets.
					if (!moreRecords) {
						// Starts at the count of the locale's built-in formats, so only the book's
						// own indexes up to the table size are checked.
						for (int index = book.getGroup().getExtendedLocaleInfo().m_valueFormats.length; index
								< book.m_valFormats.getSize(); index++) {
							ValueFormat format = book.makeValueFormat(index, 0, true);
							// a slot no format record filled gets the placeholder text, when the resources hold it
							if (format.getType() == 9 && this.resources.getString(1073741885) != null) {
								formatBuffer.init(this.resources.formatString(1073741885, Integer.toString(index)));
								format.parse(book.m_group, formatBuffer, null, localeInfo);
							}
						}
						// An active sheet index beyond the sheets read falls back to the first
						// sheet before the view is spread to the sheets.
						if (book.viewInfo.getActiveSheetIndex() >= book.getSheetCount()) {
							book.viewInfo.setActiveSheet(0);
						}
						book.propagateViewInfo(book.viewInfo);
						// Walks the formats from last to first and links each to its parent; 4095
						// and indexes outside the table leave the parent unset.
						int formatIndex = book.getFormatCount();
						while (formatIndex-- > 0) {
							ExtendedFormat format = book.safeGetFormat(formatIndex);
							if (format.parentIndex != 4095 && format.parentIndex >= 0 && format.parentIndex < book.getFormatCount()) {
								format.parent = book.safeGetFormat(format.parentIndex);
							}
						}
						book.shrink();
						book.getGroup().endReadingFile();
						book.onNewBook();
						// A record of type 94 anywhere in the stream marks the whole book for
						// recalculation here.
						if (uncalced) {
							book.invalidateRecalc();
						}
						// The name "?F1?" carries option flags in its formula text: with at least
						// 9 characters, a '1' at positions 1 to 5 turns on f1Option1 to f1Option5;
						// the name is deleted afterwards.
						DefinedName optionsName = book.findDefinedName("?F1?");
						if (optionsName != null) {
							String options = optionsName.getFormula(book, 0, 0,
									book.getGroup().getBasicLocaleInfo(536870912));
							if (options.length() >= 9) {
								if (options.charAt(1) == '1') {
									book.f1Option1 = true;
								}
								if (options.charAt(2) == '1') {
									book.f1Option2 = true;
								}
								if (options.charAt(3) == '1') {
									book.f1Option3 = true;
								}
								if (options.charAt(4) == '1') {
									book.f1Option4 = true;
								}
								if (options.charAt(5) == '1') {
									book.f1Option5 = true;
								}
							}
							book.deleteDefinedName("?F1?");
						}
						// Sub-readers finish before the sheets; then each sheet finishes its read
						// and its data filter, if any, sets up its range.
						subReaders.onBookFinished();
						for (int n = 0; n < book.getSheetCount(); n++) {
							book.getSheetImpl(n).finishRead();
							if (book.getSheetImpl(n).hasDataFilter()) {
								book.getSheetImpl(n).getDataFilter().initDataRange();
							}
						}
						return FileFormat.EXCEL_97_WORKBOOK;
					}
					continue;
				}
				case 12:
					// Iteration count, calculation mode, precision, maximum change and iteration
					// flag of the book.
					book.m_nMaxIterations = getWord();
					continue;
				case 13:
					// ORed, so once any record sets the mode calcModeSet stays true.
					book.calcModeSet |= getShortBoolean();
					continue;
				case 14:
					// Stored inverted: a record value of 1 gives m_bPrecisionAsDisplayed false.
					book.m_bPrecisionAsDisplayed = !getShortBoolean();
					continue;
				case 16:
					book.m_nMaxChange = getDouble();
					continue;
				case 17:
					book.m_bIteration = getShortBoolean();
					continue;
				case 18:
					// In the globals a non-zero value sets the top bit of the book protection
					// flags, clearing the flags first if no protection record has set them yet;
					// inside a sheet it protects that sheet.
					if (sheetIndex < 0) {
						if (getWord() != 0) {
							if (!book.protectionSet) {
								book.protectionFlags = 0;
							}
							book.protectionFlags |= 0x80000000;
							book.protectionSet = true;
						}
						continue;
					}
					sheet.m_bProtected = getWord() != 0;
					continue;
				case 19:
					// The hash goes to the book in the globals and to the current sheet otherwise.
					if (sheetIndex < 0) {
						book.passwordHash = (short) getWord();
						continue;
					}
					sheet.passwordHash = (short) getWord();
					continue;
				case 20:
					// an empty record: the sheet has no header
					sheet.printInfo.setHeader(m_nRecordLength_seeJavaDoc > 0 ? readString() : "");
					continue;
				case 21:
					// An empty record leaves an empty footer, as with the header.
					sheet.printInfo.setFooter(m_nRecordLength_seeJavaDoc > 0 ? readString() : "");
					continue;
				case 23: {
					// Each reference entry is three words, passed with the entry count and its
					// index; without a formula reader the record is not read.
					FormulaReader calcReader = getCalcReader();
					if (calcReader != null) {
						int refCount = getWord();
						for (int i = 0; i < refCount; i++) {
							int supBookIndex = getWord();
							short firstSheet = getShort();
							short lastSheet = getShort();
							calcReader.readExternSheet(refCount, i, supBookIndex, firstSheet, lastSheet);
						}
					}
					continue;
				}
				case 24: {
					// Reads flags, name length, formula length and the 1-based sheet scope,
					// skipping the other bytes; bits 0 to 5 of the flags are six booleans and bits
					// 6 to 11 the function group, so flags 0x0C0 give group 3.
					int nameFlags = getWord();
					get();
					int nameLength = get();
					Formula formula = null;
					int formulaLength = getWord();
					getWord();
					int sheetScope = getWord();
					get();
					get();
					get();
					get();
					// Names are numbered in file order through defNameCount.
					DefinedName dName = book.makeDefinedName(defNameCount++);
					dName.m_bHidden = (nameFlags & (1<<0)) != 0;
					dName.m_bFunction = (nameFlags & (1<<1)) != 0;
					dName.m_bVBasic = (nameFlags & (1<<2)) != 0;
					dName.m_bMacro = (nameFlags & (1<<3)) != 0;
					dName.m_bComplex = (nameFlags & (1<<4)) != 0;
					dName.m_bBuiltIn = (nameFlags & (1<<5)) != 0;
					dName.m_nFunctionGroup = (nameFlags & 0xFC0)>>6;
					String nameText = readString(nameLength);
					// a built-in name is its code in the file; the book keeps it under its long name
					if (dName.m_bBuiltIn && nameText.length() == 1 && nameText.charAt(0) < s_builtInNames.length) {
						nameText = s_builtInNames[nameText.charAt(0)];
					}
					dName.setName(nameText);
					// The formula takes the rest of the record after the name text.
					dName.m_formula = formula == null ? readFormula(sheet, 0, 0, recordOffset, formulaLength, bytesLeft(), 32768) : formula;
					// A scope of 0 leaves the name book-wide; scope n ties it to sheet n - 1.
					if (sheetScope > 0) {
						dName.m_sheet = book.makeSheet(sheetScope-1, this);
					}
					continue;
				}
				case 25:
					// A non-zero value sets bit 30 of the book protection flags, clearing the
					// flags first in the same way as book protection.
					if (getWord() != 0){
						if (!book.protectionSet){
							book.protectionFlags = 0;
						}
						book.protectionFlags |= 0x40000000;
						book.protectionSet = true;
					}
					continue;
				case 26:
					readPageBreaks(sheet.printInfo.m_colBreaks, maxRows);
					continue;
				case 27:
					readPageBreaks(sheet.printInfo.m_rowBreaks, maxCols);
					continue;
				case 28:
					// Attaches row, column and author to the shape an earlier object record
					// created with the same id.
					readNote();
					continue;
				case 29: {
					// Reads pane, active cell and the index of the active area, then the areas;
					// earlier areas of the pane are cleared. Rows are words and columns bytes, and
					// Java evaluates the two get() arguments left to right, so the first gives the
					// first column.
					int pane = get();
					int activeRow = readRow();
					int activeCol = readCol();
					int activeRef = getWord();
					int selCount = getWord();
					Selection sel = sheetView.getSelection(pane);
					if (sel.getAreaCount() > 0) sel.clear();
					while (selCount-- > 0) {
						int firstRow1 = getWord();
						int lastRow1 = getWord();
						sel.add(firstRow1, get(), lastRow1, get());
					}
					sel.setActiveCell(activeRow, activeCol, activeRef, this);
					continue;
				}
				case 35: {
					FormulaReader calcReader;
					// The index in the record is 1-based and is passed 0-based; bit 0 of the flags
					// is the flag passed with the name, whose length is a byte.
					if ((calcReader = this.getCalcReader()) != null) {
						int
							optionFlags = getWord();
						int ixSupBorIndex = getShort() - 1;
						getShort();
						calcReader.readExternName(
							readString( get()),
							(optionFlags & 0x1) != 0,
							ixSupBorIndex);
					}
					continue;
				}
				case 38:
					sheet.printInfo.m_dLeftMargin = getDouble();
					continue;
				case 39:
					sheet.printInfo.m_dRightMargin = getDouble();
					continue;
				case 40:
					sheet.printInfo.m_dTopMargin = getDouble();
					continue;
				case 41:
					sheet.printInfo.m_dBottomMargin = getDouble();
					continue;
				case 42:
					if (!newRecordFormat){
						// In report format this record is ignored; otherwise one value sets both
						// row and column headings.
						sheet.printInfo.m_bPrintRowHeadings = sheet.printInfo.m_bPrintColHeadings = getShortBoolean();
					}
					continue;
				case 43:
					sheet.printInfo.m_bPrintGridLines = getShortBoolean();
					continue;
				case 47:
					// The cipher state starts at the stream position of this record's data, the
					// current position minus the bytes still unread; encrypted then makes the
					// sheet seek and the sheet-declaring record decrypt their data.
					encryption = new EncryptionState(
						book.getGroup(),
						(int) stream.getPosition() - bytesLeft(),
						this.m_buf_seeJavaDoc,
						recordOffset,
						bytesLeft(),
						passwordPrompt);
					book.protection.cipher = encryption.m_eCipher;
					book.protection.password = encryption.m_strPassword;
					encrypted = true;
					continue;
				case 49: {
					// Reads height, style flags, color, weight, underline, character set and name;
					// a weight of 700 or more means bold, and flag bits 1, 3, 4 and 5 give the
					// other four style flags passed.
					short height = getShort();
					int fontFlags = getWord();
					int color = getWord();
					int weight = getWord();
					getWord();
					boolean underline = get() != 0;
					get();
					int charSet = get();
					if (get() == 165) {
						book.f1Option3 = true;
					}
					String fontName = readString(get());
					// Font slot 4 is skipped, so the fifth font record fills slot 5 and every
					// later one is shifted by one.
					if (fontIndex == 4) {
						fontIndex++;
					}
					book.makeFont(fontIndex++)
							.setFont(height, weight >= 700, (fontFlags & 2) != 0, underline, (fontFlags & 8) != 0,
							(fontFlags & 0x10) != 0, (fontFlags & 0x20) != 0, fixClr(color, 0), fontName, charSet);
					continue;
				}
				// These record types are passed over with their data unread.
				case 60:
				case 134:
				case 353:
				case 429:
				case 1212:
				case 61882:
				case 63429:
				case 63432:
				case 63441:
				case 63443:
				case 63462:
				case 63473:
				case 63476:
				case 63480:
				case 63482:
					continue;
				case 61: {
					BookViewInfo bookView = book.viewInfo;
					// The window position is signed; width and height are added to it to give
					// right and bottom, and the tab ratio is stored in thousandths, so 600 gives
					// 0.6.
					short left = getShort();
					short top = getShort();
					int right = left + getWord();
					int bottom = top + getWord();
					int windowFlags = getWord();
					int activeSheet = getWord();
					int firstTab = getWord();
					int selectedTabs = getWord();
					double tabRatio = getWord() / 1000.0;
					boolean hidden = (windowFlags & 1) != 0;
					boolean minimized = (windowFlags & 2) != 0;
					// Bits 4 and 3 of the window flags give the vertical and horizontal scroll
					// bars, kept as 2 or 0; bit 5 gives the tab display unless report format is
					// on.
					showVScrollFlag = (windowFlags & 0x10) == 0 ? (short) 0 : (short) 2;
					showHScrollFlag = (windowFlags & 8) == 0 ? (short) 0 : (short) 2;
					bookView.setViewState(left, top, right, bottom, activeSheet, firstTab, selectedTabs, tabRatio, hidden, minimized,
							newRecordFormat ? bookView.getShowTabs() : (short) ((windowFlags & 0x20) == 0 ? 0 : 1), this);
					continue;
				}
				case 65:
					// Java evaluates the arguments left to right, so the fields are read in this
					// order: two words, row, column and a word.
					sheetView.setPane(getWord(), getWord(), readRow(), readCol(), getWord(), this);
					continue;
				case 91:
					skip(2);
					// Skips 2 bytes; the user name follows only when the hash is non-zero.
					book.protection.writeResPassword = (short) getWord();
					if (book.protection.writeResPassword != 0) {
						book.protection.writeResUser = readString();
					}
					continue;
				case 93: {
					// After a sheet drawing record, an object record holds the client data of the
					// drawing group's current shape; otherwise it is an old-style object record.
					if (lastDrawingRecord != 236) {
						readObject();
						continue;
					}
					readObjectData(getDrawingGroup().m_sp);
					continue;
				}
				case 94:
					// Only remembered here; the recalculation is requested after the last sheet.
					uncalced = true;
					continue;
				case 95:
					book.saveRecalc = getShortBoolean();
					continue;
				case 125: {
					// A last column of maxCols + 1 is cut back to maxCols, and a range that then
					// ends before it starts is corrupt. Bits 8 to 10 of the flags are the level,
					// bits 12 and 0 the two flags passed.
					int col0 = getWord();
					int col1 = getWord();
					int initWidth = getWord();
					int formatIndex = getWord();
					int flags = getWord();
					if (col1 == maxCols + 1)
						col1 = maxCols;
					if (col1 < col0) {
						throwCorruptFile();
					}
					sheet.setColInfo(
						col0,
						col1,
						false,
						initWidth,
						book.safeGetFormat(formatIndex),
						(flags & 0x700) >> 8,
						(flags & 0x1000) != 0,
						(flags & 0x0001) != 0
					);
					continue;
				}
				case 127:
					// Picture data belongs to the shape the last object record made and is used
					// only when that shape has type 3; otherwise the record is passed over.
					if (this.lastShape != null && this.lastShape.getType() == 3) {
						com.mirafen.drawing.PictureShape picture = (com.mirafen.drawing.PictureShape) this.lastShape;
						short dataFormat = getShort();
						getShort();
						int dataLength = getInt();
						byte[] data = new byte[dataLength];
						get(data, 0, dataLength);
						// these formats hold the path of a linked file instead of the data
						if (dataFormat == 129 || dataFormat == 130) {
							try {
								String path = new String(data);
								try (FileInputStream linkedFile = new FileInputStream(path)) {
									int available = linkedFile.available();
									data = new byte[available];
									if (linkedFile.read(data) != available) {
										data = null;
									}
								}
							} catch (Exception e) {
								data = null;
							}
						}
						// When linked data cannot be read in full, the picture is initialised with
						// null.
						picture.initFromOldObj(data);
					}
					continue;
				case 129: {
					// Bit 8 of the flags is fit-to-page and bit 14 Lotus evaluation; the summary
					// bits 6 and 7 are stored inverted, a clear bit putting summary rows or
					// columns before detail.
					int rawFlags = getWord();
					sheet.printInfo.m_bFitToPage = (rawFlags & 0x100) != 0;
					sheet.m_bLotusEvaluation = (rawFlags & 0x4000) != 0;
					sheet.m_rowInfo.summaryBeforeDetail = (rawFlags & 0x40) == 0;
					sheet.m_colInfo.summaryBeforeDetail = (rawFlags & 0x80) == 0;
					continue;
				}
				case 131:
					sheet.printInfo.m_bHCenter = getShortBoolean();
					continue;
				case 132:
					sheet.printInfo.m_bVCenter = getShortBoolean();
					continue;
				case 133: {
					// isBiff5 records carry no stream position, leaving 0, so the sheet is later
					// read where the stream stands. When encrypted, the rest of the record after
					// the position is decrypted here before it is parsed.
					int pointerPos = isBiff5 ? 0 : getInt();
					if (encrypted) {
						encryption.cycle(recordOffset);
						encryption.decrypt(
							this.m_buf_seeJavaDoc,
							recordOffset,
							m_nRecordLength_seeJavaDoc);
					}
					int flags = get();
					int boundType = get();
					String boundsheetName = this.readString(get());
					// Sheets are numbered in the order of these records; visibility is the low two
					// bits, type 1 sets sheet type 2, and type 2 makes a chart sheet only when a
					// formula reader exists.
					Sheet sheet1 = book.makeSheet(sCount, this);
					sheet1.initName(boundsheetName, false, false);
					sheet1.firstRecordPos = pointerPos;
					sheet1.visibility = (short) (flags & 0x03);
					switch (boundType) {
						case 1:
							sheet1.m_eSheetType = 2;
							break;
						case 2:
							if (this.getCalcReader() != null) {
								sheet1.initChartSheet();
							}
							break;
						default:
							break;
					}
					++sCount;
					continue;
				}
				case 146: {
					// Custom colors fill the palette from index 8 on, one 4-byte entry each with
					// the last byte unused, so 3 entries fill indexes 8 to 10.
					int countColors = getWord();
					for (int i = 0; i < countColors; i++) {
						int red = get();
						int green = get();
						int blue = get();
						skip(1);
						palette.setRGB(i + 8, red, green, blue);
					}
					continue;
				}
				case 153:
					sheet.m_colInfo.setDefaultSize(getWord(), false);
					continue;
				case 155:
					sheet.getDataFilter().setHidingData(true);
					continue;
				case 157:
					sheet.getDataFilter().createAutoFilters(getShort());
					continue;
				case 158:
					sheet.getDataFilter().read(this);
					continue;
				case 160:
					readZoom(sheet);
					continue;
				case 161: {
					// Start page, fit sizes and the header and footer margins are always kept,
					// while paper size, scale, orientation, resolution, copies and page numbering
					// are kept only when bit 2 of the flags is clear; landscape is a clear bit 1.
					short paperSize = getShort();
					short scale = getShort();
					sheet.printInfo.m_iPageStart = getWord();
					sheet.printInfo.m_iFitWidth = getWord();
					sheet.printInfo.m_iFitHeight = getWord();
					int setupFlags = getWord();
					short hRes = getShort();
					short vRes = getShort();
					sheet.printInfo.m_dHeaderMargin = getDouble();
					sheet.printInfo.m_dFooterMargin = getDouble();
					int copies = getWord();
					sheet.printInfo.m_bNew = (setupFlags & 4) != 0;
					sheet.printInfo.m_bNoColor = (setupFlags & 8) != 0;
					if (!sheet.printInfo.m_bNew) {
						sheet.printInfo.m_sPaperSize = paperSize;
						sheet.printInfo.m_sScale = scale;
						sheet.printInfo.m_bLeftToRight = (setupFlags & 1) != 0;
						sheet.printInfo.m_bLandscape = (setupFlags & 2) == 0;
						sheet.printInfo.m_sRes = hRes;
						sheet.printInfo.m_sVRes = vRes;
						sheet.printInfo.m_iNumCopies = copies;
						sheet.printInfo.m_bAutoPageNumbering = (setupFlags & 0x80) == 0;
					}
					continue;
				}
				case 189: {
					// Cells of the run are 6 bytes each, a format word and a 4-byte value, and the
					// record ends with a last-column word, so 3 cells leave 20 bytes and 20 / 6 =
					// 3 gives columns col to col + 2.
					int row = readRow();
					int col = readCol();
					int col1 = col + (bytesLeft() / 6) - 1;
					ensureCell(row, col1);
					Cell[] cells = currentRow.m_cells;
					while (col <= col1) {
						(cells[col++] = new Cell(
							sheet,
							readCellFormat())).setValue(getRK());
					}
					continue;
				}
				case 190: {
					// Blank cells are 2 bytes each plus the last-column word, so 4 cells leave 10
					// bytes and (10 - 1) / 2 = 4.
					int row = readRow();
					int col = readCol();
					int col1 = col + ((bytesLeft()-1) / 2) - 1;
					ensureCell(row, col1);
					Cell[] cells = currentRow.m_cells;
					while (col <= col1) {
						cells[col++] = new Cell(
							sheet,
							readCellFormat());
					}
					continue;
				}
				case 214: {
					final Cell cell0 = createCell(
						readRow(),
						readCol(),
						readCellFormat()
						);
					if (recordType != 253) {
						// Reads the text, with a word length, into the reusable buffer m_cb; plain
						// text goes into a new text value sized to its length, and rich text into
						// a new value that keeps its font runs.
						readString(this.m_cb, getWord());
						EmptyValue string = this.m_cb;
						FontRuns textRuns = this.m_cb.m_textRuns;
						if (textRuns == null) {
							cell0.makeEmptyText(string.m_nLength)
								.init(string);
							continue;
						}
						// A first run without a font gets the cell's font, so the text starts in
						// the cell's format.
						if (textRuns.getFont(0) == null) {
							textRuns.setFont(0, cell0.m_format.m_font);
						}
						cell0.setMFCharBuffer(
							new EmptyValue(string, textRuns));
						continue;
					}
					int stringIdx = getInt();
					CharBuffer string = sharedStrings[stringIdx];
					FontRuns textRuns = EmptyValue.getTextRuns(string);
					int idx = stringIdx / 8;
					int bit = 1 << stringIdx % 8;
					if ((mfBits[idx] & bit) != 0) {
						if (textRuns == null) {
							cell0.makeEmptyText(string.m_nLength)
								.init(string);
							continue;
						}
						if (textRuns.getFont(0) == null) {
							textRuns.setFont(0, cell0.m_format.m_font);
						}
						cell0.setMFCharBuffer(new EmptyValue(string, textRuns));
						continue;
					}
					mfBits[idx] |= bit;
					cell0.m_text = string;
					cell0.m_eType = 2;
					if (textRuns != null) {
						if (textRuns.getFont(0) == null) {
							textRuns.setFont(0, cell0.m_format.m_font);
						}
						cell0.m_nBits |= 0x800;
					}
					continue;
				}
				case 224: {
					int fontRef = getWord();
					int formatIndex = getWord();
					int protection = getWord();
					int alignment = getWord();
					int alignment2 = getWord();
					int borderStyles = getWord();
					int borderColors = getWord();
					int lineColorsLow = getWord();
					// The fields unpack from the words read above: protection bits 0 to 3 and a
					// number in bits 4 to 15, alignment and rotation, the pattern in the top 6
					// bits of bits2, and two 7-bit colors in bits3.
					ExtendedFormat format = new ExtendedFormat();
					int bits2 = lineColorsLow | getWord() << 16;
					int bits3 = getWord();
					int fgColor = bits3 & 0x7f;
					int bgColor = (bits3 & 0x3f80) >> 7;
					// For a pattern fill the foreground and background colors are swapped before
					// use.
					if (Brush.isPattern((bits2 & 0xfc000000) >> 26)) {
						int swap = fgColor;
						fgColor = bgColor;
						bgColor = swap;
					}
					// The rotation is the high byte of the alignment word, passed through
					// convertRotation.
					short rotation = (short) convertRotation((alignment & 0xff00) >> 8);
					format.init(book.makeFont(fontRef), book.makeValueFormat(formatIndex, 0, true), book.makeValidationRule(0),
							(protection & 1) != 0, (protection & 2) != 0, (protection & 4) != 0, (protection & 8) != 0,
							(protection & 0xfff0) >> 4, null, (short) (alignment & 7), alignment2 & 0xf, (alignment & 8) != 0,
							(short) ((alignment & 0x70) >> 4), rotation, false, (short) ((alignment2 & 0xc0) >> 6),
							(alignment2 & 0x400) != 0, (alignment2 & 0x800) != 0, (alignment2 & 0x1000) != 0,
							(alignment2 & 0x2000) != 0, (alignment2 & 0x4000) != 0, (alignment2 & 0x8000) != 0,
							(bits2 & 0xfc000000) >> 26, fixClr(fgColor, 1), fixClr(bgColor, 0), (bits3 & 0x4000) != 0);
					if ((alignment2 & 0x10) != 0) {
						format.m_bShrinkToFit = (alignment2 & 0x10) != 0;
					}
					// Border styles are the four nibbles, passed in the order 0, 2, 1, 3; the
					// colors come from 7-bit fields of borderColors and bits2, and the two top
					// bits of borderColors are the last two arguments.
					format.m_border.set(borderStyles & 0xf, (borderStyles & 0xf00) >> 8, (borderStyles & 0xf0) >> 4,
							(borderStyles & 0xf000) >> 12, (bits2 & 0x1e00000) >> 21, fixClr(borderColors & 0x7f, 0),
							fixClr(bits2 & 0x7f, 0), fixClr((borderColors & 0x3f80) >> 7, 0),
							fixClr((bits2 & 0x3f80) >> 7, 0), fixClr((bits2 & 0x1fc000) >> 14, 0),
							(borderColors & 0x8000) != 0, (borderColors & 0x4000) != 0);
					// Formats are appended in file order, so the format word of a cell is its
					// position among these records, looked up again through safeGetFormat.
					book.m_formats.add(format);
					continue;
				}
				case 229: {
					// Each area is two row words and two column words; areas covering whole rows
					// or columns are skipped, and the others get an anchor and the merge flag on
					// the format of each cell the iterator visits.
					int areaCount = getWord();
					for (int i = 0; i < areaCount; i++) {
						int
							firsRow_1 = readRow(),
							lastRow_1 = readRow(),
							firstCol_1 = readCol(),
							lastCol_1 = readCol();
						ItemEntry entry = new ItemEntry(sheet, firsRow_1, firstCol_1, lastRow_1, lastCol_1);
						if (!(entry.isWholeRows() | entry.isWholeCols())) {
							entry.insertAnchor(sheet, false);
							CellIterator iter_1 = new CellIterator(sheet, firsRow_1, firstCol_1, lastRow_1, lastCol_1);
							if (iter_1.getFirst()) {
								do {
									iter_1.m_cell.m_format.m_bMergeCells = true;
								} while (iter_1.getNext());
							}
						}
					}
					continue;
				}
				case 235: {
					// The loader gets the raw buffer range, and recordOffset is moved to the end
					// so nothing here reads the record again.
					int recordOffset1 = recordOffset;
					recordOffset = m_nRecordLength_seeJavaDoc;
					getDrawingGroup().read(
						book.getDrawingGroupImpl(),
						book, this.m_buf_seeJavaDoc, recordOffset1, m_nRecordLength_seeJavaDoc);
					continue;
				}
				case 236: {
					int recordOffset1 = recordOffset;
					recordOffset = m_nRecordLength_seeJavaDoc;
					currentSheet.setDrawing(
						getDrawingGroup().readDrawing(
							currentSheet,
							currentSheet.getDrawingClient(),
							this.m_buf_seeJavaDoc, recordOffset1, m_nRecordLength_seeJavaDoc),
						this);
					// Remembered so that the object records after it are read as client data of
					// the drawing's shape.
					lastDrawingRecord = 236;
					continue;
				}
				case 237: {
					int recordOffset1 = recordOffset;
					recordOffset = m_nRecordLength_seeJavaDoc;
					getDrawingGroup().readSelection(
						sheetView.getSelection().getDrawingSelection(),
						currentSheet, this.m_buf_seeJavaDoc, recordOffset1, m_nRecordLength_seeJavaDoc);
					continue;
				}
				case 252: {
					// Skips 4 bytes, then reads the string count; mfBits gets one bit per string
					// rounded up, so 10 strings need 2 bytes.
					skip(4);
					int stringCount = getInt();
					sharedStrings = new CharBuffer[stringCount];
					mfBits = new byte[(stringCount + 7) / 8];
					for (int i = 0; i < stringCount; i++) {
						sharedStrings[i] = readString(null, getWord());
					}
					continue;
				}
				case 253: {
					final Cell cell0 = createCell(
						readRow(),
						readCol(),
						readCellFormat()
						);
					if (recordType != 253) {
						readString(this.m_cb, getWord());
						CharBuffer string = this.m_cb;
						FontRuns textRuns = this.m_cb.m_textRuns;
						if (textRuns == null) {
							cell0.makeEmptyText(string.m_nLength)
								.init(string);
							continue;
						}
						if (textRuns.getFont(0) == null) {
							textRuns.setFont(0, cell0.m_format.m_font);
						}
						cell0.setMFCharBuffer(
							new EmptyValue(string, textRuns));
						continue;
					}
					// The string's bit sits in byte index / 8 at 1 << index % 8, so index 13 is
					// bit 0x20 of byte 1.
					int stringIdx = getInt();
					CharBuffer string = sharedStrings[stringIdx];
					FontRuns textRuns = EmptyValue.getTextRuns(string);
					int idx = stringIdx / 8;
					int bit = 1 << stringIdx % 8;
					// a shared string is handed to its first cell, later cells get a copy
					if ((mfBits[idx] & bit) != 0) {
						if (textRuns == null) {
							cell0.makeEmptyText(string.m_nLength)
								.init(string);
							continue;
						}
						if (textRuns.getFont(0) == null) {
							textRuns.setFont(0, cell0.m_format.m_font);
						}
						cell0.setMFCharBuffer(new EmptyValue(string, textRuns));
						continue;
					}
					// The first cell keeps the table's CharBuffer object itself as its text, with
					// type 2, and rich text sets bit 0x800 on the cell.
					mfBits[idx] |= bit;
					cell0.m_text = string;
					cell0.m_eType = 2;
					if (textRuns != null) {
						if (textRuns.getFont(0) == null) {
							textRuns.setFont(0, cell0.m_format.m_font);
						}
						cell0.m_nBits |= 0x800;
					}
					continue;
				}
				case 421:
					throwNotSupported();
					continue;
				case 430: {
					FormulaReader fmlReader;
					if ((fmlReader = this.getCalcReader()) != null) {
						boolean selfRef = false;
						boolean addInFunction = false;
						// A record with exactly 2 bytes left after the sheet count and the bytes
						// 0x01 0x04 or 0x01 0x3A at buffer offsets 2 and 3 marks the self or
						// add-in reference, which carries no names.
						int numberOfSheets = getWord();
						String workbookName = null;
						String[] tableNames = null;
						if (bytesLeft() == 2 && this.m_buf_seeJavaDoc[2] == 0x01) {
							if (this.m_buf_seeJavaDoc[3] == 0x04) {
								selfRef = true;
							} else if (this.m_buf_seeJavaDoc[3] == 0x3A) {
								addInFunction = true;
							}
						}
						if (!selfRef && !addInFunction) {
							readString(m_cb, getWord());
							// A name not starting with char 1 is used as it is; one starting with
							// 1 and 5 loses its first three characters; any other encoded name is
							// turned into a file path. Sheet names follow in each of the three
							// cases.
							if(m_cb.charAt(0) != 0x1) {
								workbookName = m_cb.toString();
								tableNames = new String[numberOfSheets];
								for (int i=0; i<numberOfSheets; i++) {
									tableNames[i] =  readString();
								}
							}
							else if(m_cb.charAt(1) == 0x5) {
								m_cb.delete(0, 3);
								workbookName = m_cb.toString();
								tableNames = new String[numberOfSheets];
								for (int i=0; i<numberOfSheets; i++) {
									tableNames[i] =  readString();
								}
							}
							else {
								// the encoded path's control characters are turned into a file path
								m_cb.delete(0, 1);
								// Walks backwards so that inserting or deleting at the current
								// position never shifts the characters still to be handled. After
								// the leading char 1 is removed, char 1, 'C' and "data" become
								// "C:\data"; chars 2 and 3 become the file separator and char 4
								// two dots and a separator.
								int counter = m_cb.m_nLength;
								while (counter-- >0) {
									switch (m_cb.charAt(counter)) {
										case 0x01:
											if (m_cb.charAt(counter+1) == 0x40) {
												m_cb.m_chars[counter+1] = m_cb.m_chars[counter] = File.separatorChar;
												break;
											}
											m_cb.m_chars[counter] = m_cb.m_chars[counter+1];
											m_cb.m_chars[counter+1] = ':';
											m_cb.insert('\\', counter+2);
											break;
										case 0x02:
										case 0x03:
											m_cb.m_chars[counter] = File.separatorChar;
											break;
										case 0x04:
											m_cb.m_chars [counter]= m_cb.m_chars[counter+1] = '.';
											m_cb.insert(File.separatorChar, counter+2);
											break;
										case 0x05:
										case 0x06:
										case 0x07:
										case 0x08:
											m_cb.delete(counter, 1);
											break;
										default: break;
									}
								}
								workbookName = m_cb.toString();
								tableNames = new String[numberOfSheets];
								for (int i=0; i<numberOfSheets; i++) {
									tableNames[i] =  readString();
								}
							}
						}
						fmlReader.readSupBook(selfRef, addInFunction, workbookName, tableNames);
					}
					continue;
				}
				case 432: {
					// the sheet keeps each rule with the areas of its block; the recalc flag has no place there
					getWord();
					getWord();
					readRow();
					readRow();
					readCol();
					readCol();
					// A header with no ranges sets the areas to null, so its rules are dropped.
					int rangeCount = getWord();
					if (rangeCount == 0) {
						currentCondFormat = null;
						continue;
					}
					TArea[] areas = new TArea[rangeCount];
					for (int i = 0; i < rangeCount; i++) {
						int firstRow = readRow();
						int lastRow = readRow();
						areas[i] = new TArea(firstRow, readCol(), lastRow, readCol());
					}
					currentCondFormat = areas;
					continue;
				}
				case 433:
					if (currentCondFormat != null) {
						ConditionalFormat format = new ConditionalFormat(sheet);
						// Reads type, operator, the two formula lengths and the format block; the
						// first formula follows the block and the second right after it.
						format.setType((short) get());
						format.setOperator((short) get());
						int formula1Length = getWord();
						int formula2Length = getWord();
						readCustomFormat(format);
						if (formula1Length > 0) {
							format.m_formula1.m_formula = readFormula(sheet, 0, 0, recordOffset, formula1Length, formula1Length, 0);
						}
						if (formula2Length > 0) {
							format.m_formula2.m_formula = readFormula(sheet, 0, 0, recordOffset + formula1Length, formula2Length, formula2Length, 0);
						}
						sheet.addConditionalFormatsWithoutShrink(new ConditionalFormat[] {format}, currentCondFormat);
					}
					continue;
				case 434:
					new DataValidationHeader().ParseStructure(this);
					continue;
				case 442:
					if (sheetIndex < 0) {
						book.codeName = readString();
						continue;
					}
					sheet.codeName = readString();
					continue;
				case 446: {
					DVRecord
						record = new DVRecord(sheet);
					record.ParseStructure(this);
					sheet.addValidation(record);
					continue;
				}
				case 512: {
					getInt();
					// The row limit is one past the last row, so initRow gets limit - 1; 0 leaves
					// the rows as they are.
					int rowLimit = getInt();
					if (rowLimit > 0) {
						sheet.initRow(rowLimit-1);
					}
					continue;
				}
				case 513:
					createCell(readRow(), readCol(), readCellFormat());
					continue;
				case 515:
					createCell(
						readRow(),
						readCol(),
						readCellFormat()
					).setValue(getDouble());
					continue;
				case 516: {
					final Cell cell0 = createCell(
						readRow(),
						readCol(),
						readCellFormat()
						);
					if (recordType != 253) {
						readString(this.m_cb, getWord());
						EmptyValue string = this.m_cb;
						FontRuns textRuns = this.m_cb.m_textRuns;
						if (textRuns == null) {
							cell0.makeEmptyText(string.m_nLength)
								.init(string);
							continue;
						}
						if (textRuns.getFont(0) == null) {
							textRuns.setFont(0, cell0.m_format.m_font);
						}
						cell0.setMFCharBuffer(
							new EmptyValue(string, textRuns));
						continue;
					}
					int stringIdx = getInt();
					CharBuffer string = sharedStrings[stringIdx];
					FontRuns textRuns = EmptyValue.getTextRuns(string);
					int idx = stringIdx / 8;
					int bit = 1 << stringIdx % 8;
					if ((mfBits[idx] & bit) != 0) {
						if (textRuns == null) {
							cell0.makeEmptyText(string.m_nLength)
								.init(string);
							continue;
						}
						if (textRuns.getFont(0) == null) {
							textRuns.setFont(0, cell0.m_format.m_font);
						}
						cell0.setMFCharBuffer(new EmptyValue(string, textRuns));
						continue;
					}
					mfBits[idx] |= bit;
					cell0.m_text = string;
					cell0.m_eType = 2;
					if (textRuns != null) {
						if (textRuns.getFont(0) == null) {
							textRuns.setFont(0, cell0.m_format.m_font);
						}
						cell0.m_nBits |= 0x800;
					}
					continue;
				}
				case 517: {
					final Cell cell = createCell(
						readRow(),
						readCol(),
						readCellFormat()
						);
					final int
						num = get();
					if (get() != 0){
						cell.setExcelError(num);
						continue;
					}
					cell.setValue(num != 0);
					continue;
				}
				case 519: {
					int characters = getWord();
					// A string result needs a formula cell read before it, else the file is
					// corrupt; the text goes into that cell as a new text value.
					if (lastFormulaCell == null) throwCorruptFile();
					readString(m_cb, characters);
					lastFormulaCell.makeEmptyText(characters).init(m_cb);
					continue;
				}
				case 520: {
					int row = readRow();
					// Columns must satisfy 0 ≤ first ≤ last ≤ 16384; the last column is exclusive,
					// so cells grow to last - 1. Height is the low 15 bits, the row format applies
					// only with bit 7 set, and bits 0 to 2 are the level.
					int firstCol = getWord();
					int lastCol = getWord();
					int height = getWord();
					getWord();
					getWord();
					int rowFlags = getWord();
					int formatIndex = getWord() & 0xfff;
					if (firstCol < 0 || firstCol > lastCol || lastCol > 16384) {
						throwCorruptFile();
					}
					if (lastCol > 0) {
						sheet.initRowCells(row).growCells(lastCol - 1);
					}
					boolean autoHeight = (rowFlags & 0x40) == 0;
					int heightTwips = height & 0x7fff;
					sheet.setRowInfo(row, row,
							isDefaultSize(sheet.m_rowInfo.defaultSize, sheet.m_rowInfo.defaultSynced, autoHeight, heightTwips), (rowFlags & 0x40) == 0,
							heightTwips, (rowFlags & 0x80) == 0 ? book.getDefaultFormat() : book.safeGetFormat(formatIndex),
							rowFlags & 7, (rowFlags & 0x10) != 0, (rowFlags & 0x20) != 0);
					continue;
				}
				case 549: {
					int reserved1 = getWord();
					// Bit 0 clear in the first word marks the default as synced; bit 1 hides every
					// row from 0 to 1048575.
					int defaultHeight = getWord();
					sheet.m_rowInfo.setDefaultSize(defaultHeight, (reserved1  & 0x0001)== 0);
					if ((reserved1 & 0x0002) != 0) {
						sheet.m_rowInfo.setHidden( 0, 1048575, true);
					}
					continue;
				}
				case 574:
					readSheetView(book, sheet);
					continue;
				case 638:
					createCell(
						readRow(),
						readCol(),
						readCellFormat()
					).setValue( getRK());
					continue;
				case 1054: {
					int
						numberFormatIndex = getWord();
					readUnicodeString();
					ValueFormat format1 = book.makeValueFormat(numberFormatIndex, numberFormatIndex, false);
					// A format string that fails to parse is kept as raw text in m_cbBadFormat
					// after the buffer is rewound.
					if (!format1.parse(book.getGroup(), readBuffer, null, localeInfo)) {
						readBuffer.restart();
						format1.m_cbBadFormat = new CharBuffer(readBuffer.toString());
					}
					continue;
				}
				case 2057:
					// One of the first two records opens the file; its history flags at byte 8 are
					// read when not isBiff5 and 12 bytes remain. A substream-opening record later
					// in the file is skipped up to the next record of type 10.
					if (count <= 2) {
						if (!isBiff5 && bytesLeft() >= 12) {
							skip(8);
							int historyFlags = getInt();
							book.histWinAny = (historyFlags & 8) != 0;
							book.histMacAny = (historyFlags & 0x10) != 0;
							book.histBetaAny = (historyFlags & 0x20) != 0;
							book.histRiscAny = (historyFlags & 0x100) != 0;
						}
						continue;
					}
					do {
						readRecord();
					} while (recordType != 10);
					continue;
				case 2146: {
					// Copies the record including the 2 bytes before recordOffset, and reads the
					// tab color as the short after 14 bytes.
					byte[] layoutData = new byte[m_nRecordLength_seeJavaDoc];
					System.arraycopy(this.m_buf_seeJavaDoc, recordOffset - 2, layoutData, 0, m_nRecordLength_seeJavaDoc);
					getShort();
					getInt();
					getInt();
					getInt();
					short tabColor = getShort();
					sheet.setSheetLayoutData(layoutData);
					sheet.setSheetTabColor(tabColor);
					continue;
				}
				case 2151:
					// The value sits after 17 bytes and is taken only when 4 bytes remain.
					skip(17);
					if (bytesLeft() >= 4) {
						sheet.enhancedProtection = getInt();
						sheet.hasEnhancedProtection = true;
					}
					continue;
				case 63442:
					readOptionalStrings();
					continue;
				case 63450: {
					short cacheCount = getShort();
					// Switches straight into the first cache sheet and requires its opening record
					// next; a second such record finds cacheSheetIndex no longer -1 and is
					// corrupt.
					if (cacheCount > 0) {
						book.initCacheSheets(cacheCount);
						if (++cacheSheetIndex != 0) {
							throwCorruptFile();
						}
						sheet = currentSheet = book.getCacheSheet(cacheSheetIndex).getSheet();
						sheetView = sheet.getHeadlessSheetViewInfo();
						this.currentRowIndex = -1;
						PrintInfo info = sheet.printInfo;
						sheet.printInfo.m_strTitleRows = "";
						info.m_strTitleCols = "";
						readRecord();
						if (recordType != 2057) {
							throwCorruptFile();
						}
					}
					continue;
				}
				case 63453:
					getInt();
					continue;
				case 63456: {
					short first = getShort();
					short second = getShort();
					getCalcReader().readSharedVRef(first, second);
					continue;
				}
				case 63457:
					getCalcReader().readSharedVName(readString());
					getCalcReader().readSharedGrouping(readString());
					getCalcReader().readSharedField(readString());
					continue;
				case 63466: {
					// Reads ten shorts, four more when at least 8 bytes remain. The tab mode is
					// bits 1 to 3 of the tenth, with values above 2 becoming 1, and the window
					// ratio is in 500ths, so 250 gives 0.5.
					newRecordFormat = true;
					short[] values = new short[14];
					for (int i = 0; i < 10; i++) {
						values[i] = getShort();
					}
					BookViewInfo bookView = book.viewInfo;
					short tabMode = (short) (values[9] >> 1 & 7);
					if (tabMode > 2) {
						tabMode = 1;
					}
					bookView.setReportBookOptions((values[9] & 1) != 0, tabMode, (values[9] & 0x10) != 0, (values[9] & 0x20) != 0,
							(values[9] & 0x40) != 0, (values[9] & 0x80) != 0, (values[4] & 2) != 0, (values[4] & 4) != 0, this);
					book.reportOption = (values[4] & 1) != 0;
					if (bytesLeft() >= 8) {
						for (int i = 10; i < 14; i++) {
							values[i] = getShort();
						}
						double ratio = values[12] / 500.0;
						bookView.setReportWindow(values[10], values[11], ratio, values[13], this);
					}
					continue;
				}
				case 63467: {
					// Colors apply only with bit 15 set, taken from the high and the low 7-bit
					// fields through fixClr.
					int width = getWord();
					int height = getWord();
					getWord();
					sheetView.setReportWindowSize(width, height, this);
					if (bytesLeft() != 0) {
						getWord();
						getWord();
						getWord();
						int colors = getWord();
						int options = getWord();
						if ((colors & 0x8000) != 0) {
							sheetView.setReportColors(fixClr((colors & 0x7f00) >> 8, 1), fixClr(colors & 0x7f, 2),
									this);
						}
						sheetView.setReportOptions((options & 1) != 0, (options & 2) != 0, (options & 4) != 0, this);
					}
					continue;
				}
				case 63468:
					sheet.setColText(readCol(), readString());
					continue;
				case 63469:
					sheet.setRowText(readRow(), readString());
					continue;
				case 63470:
					sheet.setTopLeftText(readString());
					continue;
				case 63471:
					sheet.colHeaderFormat = book.safeGetFormat(getWord());
					sheet.rowHeaderFormat = book.safeGetFormat(getWord());
					sheet.topLeftFormat = book.safeGetFormat(getWord());
					sheet.setHeaderHeight(getWord(), false);
					sheet.setHeaderWidth(getWord(), false);
					continue;
				case 63472: {
					int modes = getWord();
					int displayFlags = getWord();
					int gridColor = getRGB();
					int backColor = getRGB();
					int col = readCol();
					int row = readRow();
					// modes holds three 3-bit fields: 0x1D1 gives 1, 2 and 7.
					short lowMode = (short) (modes & 7);
					short middleMode = (short) (modes >> 3 & 7);
					short highMode = (short) (modes >> 6 & 7);
					sheetView.setReportDisplay(gridColor, backColor, col, row, lowMode, middleMode, highMode,
							(displayFlags & 1) != 0, (displayFlags & 2) != 0, (displayFlags & 4) != 0,
							(displayFlags & 8) != 0, (displayFlags & 0x10) != 0, (displayFlags & 0x20) != 0,
							(displayFlags & 0x40) != 0, (displayFlags & 0x80) != 0, (displayFlags & 0x400) != 0,
							(displayFlags & 0x800) != 0, (displayFlags & 0x1000) != 0, (displayFlags & 0x4000) != 0,
							(displayFlags & 0x8000) != 0, this);
					sheet.setReportOption((displayFlags & 0x2000) != 0, this);
					sheet.printInfo.setReportPrintOptions((displayFlags & 0x100) != 0, (displayFlags & 0x200) != 0);
					continue;
				}
				case 63474: {
					// a run of cells, each one only storing what differs from the previous cell
					short type = 1;
					ExtendedFormat format = book.getDefaultFormat();
					double number = 0.0;
					EmptyValue text = new EmptyValue();
					Formula formula = null;
					int row = -1;
					int col = -1;
					Cell[] cells = null;
					while (true) {
						// Fields absent from a cell's option byte keep the previous cell's value.
						// The row is explicit with 0x20, else the previous row with 0x80, else the
						// same row; the column is explicit with 0x40, else one left of the
						// previous. Row and column start at -1, so the first cell has to give
						// both.
						int cellFlags = readOptionFlags();
						if ((cellFlags & 0x400000) != 0) {
							continue records;
						}
						if ((cellFlags & 1) != 0) {
							type = (short) get();
						}
						if ((cellFlags & 2) != 0) {
							number = getDouble();
						}
						if ((cellFlags & 0x100) != 0) {
							readRichString(text);
						}
						if ((cellFlags & 8) != 0) {
							format = readCellFormat();
						}
						if ((cellFlags & 0x10) != 0) {
							formula = readFormulaRef(0);
						}
						String extraText = (cellFlags & 0x200) == 0 ? null : readString();
						int nextRow = (cellFlags & 0x20) == 0 ? (cellFlags & 0x80) == 0 ? row : row - 1 : readRow();
						col = (cellFlags & 0x40) == 0 ? col - 1 : readCol();
						// The row is fetched once per change of row; growing it to the first
						// column met covers the cells to its left that follow in the run.
						if (nextRow != row) {
							row = nextRow;
							CellArray rowCells = sheet.initRowCells(nextRow);
							rowCells.growCells(col, true);
							cells = rowCells.m_cells;
						}
						// A formula read for an earlier cell stays in force for later cells until
						// a new reference replaces it.
						Cell cell = cells[col] = formula == null ? new Cell(sheet, format)
								: getCalcEngine().getFormulaCell(sheet, format, row, col, formula);
						// Type 2 makes a text cell from the carried text; type 0 leaves the number
						// unset; any other type stores the carried number.
						if ((cell.m_eType = (byte) type) == 2) {
							FontRuns textRuns = text.getTextRuns();
							if (textRuns == null) {
								cell.m_text = new CharBuffer(text);
								continue;
							}
							cell.m_text = new EmptyValue(text, textRuns);
							cell.m_nBits |= 0x800;
							continue;
						}
						if (type != 0) {
							cell.m_nNumber = number;
						}
					}
				}
				case 63475: {
					FormulaReader calcReader = getCalcReader();
					if (calcReader != null) {
						calcReader.readFormulas(this);
					}
					continue;
				}
				case 63486:
					readObject();
					continue;
				case 63487:
					if (this.lastShape != null) {
						this.lastShape.putString((short) 896, readString());
					}
					continue;
				default:
					subReaders.read(recordType, sheet);
					continue;
			}
		}
	}

	/**
	 * Reads a count and then the breaks; when the data is exactly 6 bytes per break, each entry
	 * carries two more words after the position, which are read and checked against the second
	 * argument. Only the positions are kept, in file order.
	 */
	void readPageBreaks(PageBreakList printBreaks, int row2) throws Exception {
		int
			breakCount = printBreaks.breakCount = getWord();
		int
			breakIdx = 0;
		final int[]
			page0 = new int[breakCount];
		boolean forceReadBadData = bytesLeft() == breakCount * 6;
		while (breakCount-- > 0) {
			int
				row1 = getWord();
			if (forceReadBadData) {
				int
					row21 = getWord(),
					col = getWord();
				if (row21 != 0 || col != row2) {
					System.out.println("partial page break found:"+"rc1 " + row21 + " rc2 " + col);
				}
			}
			page0[breakIdx++] = row1;
		}
		printBreaks.breaks = page0;
		printBreaks.breakCount = breakIdx;
	}
	/**
	 * Reads a format word and returns the book's format at that index.
	 */
	final ExtendedFormat readCellFormat() throws Exception {
		return book.safeGetFormat(getWord());
	}
	/**
	 * Reads a string into m_cb and copies it into readBuffer, which the format parsers read from.
	 */
	final void readUnicodeString() throws ReadException, IOException {
		readString(m_cb, getWord());
		readBuffer.init(m_cb);
	}
	/** Whether a row record's height is the sheet's default row height. */
	static boolean isDefaultSize(int defaultSize, boolean defaultSynced, boolean autoSize, int size) {
		// A manually sized row is never default; an auto-sized row is default when heights are
		// synced or its height equals the default, e.g. 255 against 255.
		return autoSize && (defaultSynced || size == defaultSize);
	}
	/**
	 * Color ids up to 63 pass through; 64 and 65 become 0 and 1; anything higher becomes the type
	 * argument, so 70 with type 1 gives 1.
	 */
	public static int fixClr(int colorId, int type) {
		return colorId > 63 ? ( (colorId <= 65) ? colorId-64 : type ) : colorId;
	}
	/**
	 * Fetches the row only when the index changes, then grows it to hold colIdx: column 9 in a row
	 * of size 4 sets the size to 10.
	 */
	final void ensureCell (int rowIdx, int colIdx) {
		if (rowIdx != currentRowIndex) {
			Sheet me = currentSheet;
			currentRowIndex = rowIdx;
			currentRow = me.initRowCells(rowIdx);
			currentRowCount = currentRow.getSize();
		}
		if (colIdx >= currentRowCount) {
			currentRow.setSize(currentRowCount = colIdx+1, true);
		}
	}
	/**
	 * Replaces any cell already at that position with a new empty one in the given format.
	 */
	final Cell createCell (int rowidx, int colidx, ExtendedFormat format) throws CellException {
		ensureCell(rowidx, colidx);
		return currentRow.m_cells[colidx] = new Cell(currentSheet, format);
	}
	/**
	 * A reference of -1 means no formula; otherwise the formula reader resolves the index, and
	 * without a reader the result is null.
	 */
	final Formula readFormulaRef(int fmlType)throws Exception {
		int fmlRef = getInt();
		if (fmlRef == -1) {
			return null;
		}
		FormulaReader calcReader = getCalcReader();
		return calcReader == null ? null
			: calcReader.getFormulaFromIndex(fmlRef, fmlType);
	}
	/**
	 * Returns null when no bytes are left or there is no formula reader; a formula longer than the
	 * bytes left, or a range past the record end, marks the file as corrupt.
	 */
	final Formula readFormula (
		Sheet sheet,
		int fmlBaseRow,
		int fmlBaseCol,
		int fmlStart,
		int fmlLength,
		int recordBytesLeft,
		int fmlType)
			throws Exception {
		if (recordBytesLeft > 0) {
			if (recordBytesLeft < fmlLength || fmlStart + recordBytesLeft > m_nRecordLength_seeJavaDoc) {
				throwCorruptFile();
			}
			FormulaReader calcReader = getCalcReader();
			if (calcReader != null) {
				return calcReader.readFormula(m_buf_seeJavaDoc, fmlStart, fmlLength, recordBytesLeft, sheet, fmlBaseRow, fmlBaseCol, fmlType);
			}
		}
		return null;
	}
	/**
	 * The two strings are read only when the open callback reads cache strings or a data cache
	 * stream is set; otherwise they are left unread.
	 */
	private void readOptionalStrings()
			throws Exception {
		if (getDocumentOpenCallback().readsCacheStrings()
				|| getDataCacheStream() != null) {
			readString();
			readString();
		}
	}
	/**
	 * Reads an old-style object record: 4 skipped bytes, type, id, flags, an anchor of four column
	 * or row positions each with an offset, a size word and an option byte. Types 1, 2, 3 and 6
	 * become comment shapes of different kinds, 5 a chart and 8 a picture; any other type leaves
	 * lastShape null. The shape built is added to the sheet's drawing and object list.
	 */
	void readObject() throws Exception {
		ShapeImpl object = null;
		ClientAnchorImpl anchor1 = new ClientAnchorImpl();
		ClientData nc = new ClientData();
		skip(4);
		nc.objectType = getShort();
		nc.objectId = getWord();
		int flags = getWord();
		// The size lock comes from bit 1 alone and the move lock from bits 1 and 2 together, so
		// flags 0x4 give a shape that moves but keeps its size.
		anchor1.m_bDontSize = (flags & 0x2) == 0;
		anchor1.m_bDontMove = (flags & (0x4 | 0x2)) == 0;
		anchor1.setCol1( getWord());
		anchor1.m_nC1 = getShort();
		anchor1.setRow1( getWord());
		anchor1.m_nR1 = getShort();
		anchor1.setCol2( getWord());
		anchor1.m_nC2 = getShort();
		anchor1.setRow2( getWord());
		anchor1.m_nR2 = getShort();
		final int
			cbOLE = getWord();
		skip(2);
		int options = get();
		skip(3);
		switch (nc.objectType) {
			case 1: {
				com.mirafen.drawing.CommentShape commentShape = new com.mirafen.drawing.CommentShape(
						currentSheet.getDrawingImpl(),
						anchor1,
						(short) 2);
				commentShape.initProperties();
				object = commentShape;
				applyLineFormat(object, nc);
				applyArrowheads(object);
				// The byte after the arrowheads picks the flips: 0 none, 1 horizontal, 2 both, 3
				// vertical.
				switch (get()) {
					case 0x00:
						object.m_bFlipV = object.m_bFlipH = false;
						break;
					case 0x01:
						object.m_bFlipH = true;
						object.m_bFlipV = false;
						break;
					case 0x02:
						object.m_bFlipV = object.m_bFlipH = true;
						break;
					case 0x03:
						object.m_bFlipH = false;
						object.m_bFlipV = true;
						break;
					default:
						break;
				}
				skip(1);
				readObjectText(object, cbOLE, options);
				break;
			}
			case 2: {
				com.mirafen.drawing.CommentShape commentShape = new com.mirafen.drawing.CommentShape(
						currentSheet.getDrawingImpl(),
						anchor1,
						(short) 0);
				commentShape.initProperties();
				object = commentShape;
				readFillAndLine(object, nc);
				readObjectText(object, cbOLE, options);
				break;
			}
			case 3: {
				com.mirafen.drawing.CommentShape commentShape = new com.mirafen.drawing.CommentShape(
						currentSheet.getDrawingImpl(),
						anchor1,
						(short) 1);
				commentShape.initProperties();
				object = commentShape;
				readFillAndLine(object, nc);
				readObjectText(object, cbOLE, options);
				break;
			}
			case 5: {
				ChartFactory chartObject = new ChartFactory(
						currentSheet,
						anchor1);
				chartObject.initProperties();
				object = chartObject;
				readFillAndLine(object, nc);
				skip(2);
				skip(16);
				readObjectText(object, cbOLE, options);
				new EvalContext(
						chartObject,
						this,
						false).read();
				break;
			}
			case 6: {
				com.mirafen.drawing.CommentShape commentShape = new com.mirafen.drawing.CommentShape(
						currentSheet.getDrawingImpl(),
						anchor1,
						(short) 3);
				commentShape.initProperties();
				object = commentShape;
				readFillAndLine(object, nc);
				// Text length and runs size come first, then the alignment; the text is read with
				// the code-page converter and the runs start at an even offset.
				short textLength = getShort();
				skip(2);
				short runsLength = getShort();
				skip(4);
				ClientTextData textData = object.m_ct;
				readTextAlignment(textData);
				skip(12);
				readObjectText(object, cbOLE, options);
				TextConverter oldConverter = prepareTextConverter();
				String text = readString(textLength);
				setTextConverter(oldConverter);
				if (recordOffset % 2 != 0) {
					skip(1);
				}
				readRichText(textData.text, text, runsLength);
				break;
			}
			case 8: {
				com.mirafen.drawing.PictureShape
					pictureShape = new com.mirafen.drawing.PictureShape(
						currentSheet.getDrawingImpl(),
						anchor1);
				pictureShape.initProperties();
				object = pictureShape;
				readFillAndLine(object, nc);
				skip(16);
				readObjectText(object, cbOLE, options);
				skip(4);
				break;
			}
			default:
				break;
		}
		if (object != null) {
			nc.setShape(object);
			object.m_cd = nc;
			currentSheet.getDrawingImpl()
					.addShape(object);
			currentSheet.m_shapes.add(nc.getGRObject());
			// The print flag is bit 10 of the object flags.
			nc.setPrint((flags & (1 << 10)) != 0);
		}
		lastShape = object;
	}
	/**
	 * When the third argument is positive, a counted string in the code page becomes the shape's
	 * text and the cursor moves to an even offset; then the number of bytes in the second argument
	 * is skipped.
	 */
	void readObjectText(ShapeImpl object, int u1Size, int cbOLE)
			throws Exception {
		if (cbOLE > 0) {
			final short
				cbInfo = getShort();
			TextConverter oldConverter = prepareTextConverter();
			object.putString((short) 896,
					readString(cbInfo));
			setTextConverter(oldConverter);
			if (recordOffset % 2 != 0) {
				skip(1);
			}
		}
		skip(u1Size);
	}
	/**
	 * Fill colors, then line format, then a word that is read and dropped.
	 */
	void readFillAndLine(ShapeImpl object, ClientData nc) throws Exception {
		applyFillColors(object, nc);
		applyLineFormat(object, nc);
		getWord();
	}
	/**
	 * A set low bit means a solid fill with palette color 1 for both colors; otherwise the two
	 * colors, swapped for pattern 1, and the pattern are set on the shape.
	 */
	void applyFillColors(ShapeImpl object, ClientData nc) throws Exception {
		final byte
			c1 = getByte(),
			c2 = getByte(),
			pattern = getByte();
		final boolean
			solid = (get() & 0x01) != 0;
		if (solid) {
			object.putBool((short) 443, true);
			object.putInt((short) 384, 0);
			object.putInt((short) 385,
					DrawingUtil.getMsoColor(book.getPalette(), 1));
			object.putInt((short) 387,
					DrawingUtil.getMsoColor(book.getPalette(), 1));
		} else {
			object.putInt((short) 385, DrawingUtil.getMsoColor(
					book.getPalette(),
					fixClr(pattern != 0x01 ? (int) c1 : (int) c2, 0)));
			object.putInt((short) 387, DrawingUtil.getMsoColor(
					book.getPalette(),
					fixClr(pattern != 0x01 ? (int) c2 : (int) c1, 0)));
			ShapeStyleUtil.setDrawingPattern(
				object,
				(short) pattern);
		}
		nc.autoFill = solid;
	}
	/**
	 * Reads line color, style, width and the auto flag. Styles 5 and 255 turn the line off and the
	 * others map to a dash style; widths 1 to 3 give 12700, 25400 and 38100, anything else 0.
	 */
	void applyLineFormat(ShapeImpl object, ClientData info)
			throws Exception {
		final int lcType = fixClr(get(), 0);
		object.putInt(
				(short) 448,
				DrawingUtil.getMsoColor(
						this.book.getPalette(),
						lcType));
		int
			lsType = get();
		if (lsType != 5 && lsType != 255) {
			int dashStyle;
			switch (lsType) {
				case 0x01:
					dashStyle = 0x6;
					break;
				case 0x02:
					dashStyle = 0x2;
					break;
				case 0x03:
					dashStyle = 0x8;
					break;
				case 0x04:
					dashStyle = 0xA;
					break;
				case 0x06:
				case 0x07:
				case 0x08:
					dashStyle = 0x2;
					break;
				default:
					dashStyle = 0x0;
					break;
			}
			object.putInt((short) 462, dashStyle);
		} else {
			object.putBool((short) 508, false);
		}
		int lineWidth;
		switch (get()) {
			case 0x01:
				lineWidth = 12700;
				break;
			case 0x02:
				lineWidth = 25400;
				break;
			case 0x03:
				lineWidth = 38100;
				break;
			default:
				lineWidth = 0x0;
				break;
		}
		object.putInt((short) 459,
				lineWidth);
		info.autoLine = (get() & 0x01) != 0;
	}
	/**
	 * The word packs style in bits 0 to 3, width in 4 to 7 and length in 8 to 11; the style picks
	 * arrowheads for start, end or both, and width and length are set only for the ends that get
	 * one.
	 */
	void applyArrowheads(ShapeImpl object) throws Exception {
		final int
			arrows = getWord();
		final int
			arrowStyle = arrows & 0xF,
			arrowWidth = (arrows & (0x00F0)) >> 4,
			arrowLength = (arrows & (0x0F00)) >> 8;
		int startArrowhead = 0;
		int endArrowhead = 0;
		switch (arrowStyle) {
			case 0x1:
				endArrowhead = 5;
				break;
			case 0x2:
				endArrowhead = 1;
				break;
			case 0x3:
				endArrowhead = 5;
				startArrowhead = 5;
				break;
			case 0x4:
				endArrowhead = 1;
				startArrowhead = 1;
				break;
			case 0x5:
				endArrowhead = 2;
				break;
			case 0x6:
				endArrowhead = 3;
				break;
			case 0x7:
				endArrowhead = 4;
				break;
			case 0x8:
				startArrowhead = 5;
				break;
			case 0x9:
				startArrowhead = 1;
				break;
			case 0xA:
				startArrowhead = 2;
				break;
			case 0xB:
				startArrowhead = 3;
				break;
			case 0xC:
				startArrowhead = 4;
				break;
			case 0xD:
				endArrowhead = 2;
				startArrowhead = 2;
				break;
			case 0xE:
				endArrowhead = 3;
				startArrowhead = 3;
				break;
			case 0xF:
				endArrowhead = 4;
				startArrowhead = 4;
				break;
			default:
				break;
		}
		if (startArrowhead != 0) {
			object.putInt((short) 464, startArrowhead);
			object.putInt((short) 466, arrowWidth);
			object.putInt((short) 467, arrowLength);
		}
		if (endArrowhead != 0) {
			object.putInt((short) 465, endArrowhead);
			object.putInt((short) 468, arrowWidth);
			object.putInt((short) 469, arrowLength);
		}
	}
	/**
	 * Switches string reading to the code-page converter, creating one for the book's code page
	 * and a byte buffer when missing, and returns the converter set before; setTextConverter must
	 * follow with it.
	 */
	protected TextConverter
			prepareTextConverter() {
		unicodeStrings = false;
		final TextConverter oldTextConverter = this.textConverter;
		if (textConverter == null) {
			textConverter = com.mirafen.util.LocaleUtil.getTextConverter(
				this.currentSheet.getBook().getGroup().getCodePage());
		}
		if (textBuffer == null) {
			textBuffer = new byte[64];
		}
		return oldTextConverter;
	}
	/**
	 * Restores the converter and turns unicode strings on, whatever the setting was before
	 * prepareTextConverter.
	 */
	protected void setTextConverter(TextConverter oldConverter) {
		unicodeStrings = true;
		textConverter = oldConverter;
	}
	/**
	 * Reads row, column, a skipped short, the object id and the author, then gives them to the
	 * first sheet object with that id; a note with no matching object is dropped.
	 */
	private void readNote() throws Exception {
		final short
			row = getShort();
		final short
			col = getShort();
		getShort();
		final short
			textboxID = getShort();
		String author = readString(getShort());
		ShapeImpl
			sp1;
		for ( GRObject grObject = currentSheet.getFirstGRObject();
			 grObject != null;
			 grObject = grObject.getNextObject() ) {
			sp1 = grObject.getShapeImpl();
			if ( grObject.getId() != textboxID) continue;
			((com.mirafen.drawing.CommentShape) sp1).setRow(row);
			((com.mirafen.drawing.CommentShape) sp1).setCol(col);
			((com.mirafen.drawing.CommentShape) sp1).setAuthor(author);
			((com.mirafen.drawing.CommentShape) sp1).m_eShape = 4;
			return;
		}
	}
	/**
	 * Walks the sub-records of an object record: each has a type and a length, zero lengths are
	 * skipped, lengths past the record are cut to what remains, and type 0 ends the walk. After
	 * each sub-record the cursor jumps to its end, and a handler that read past it marks the file
	 * corrupt. The common-data sub-record builds the ClientData and may swap the shape for a chart
	 * or form control built on the stub, so the shape returned can differ from the one passed in.
	 */
	ShapeImpl readObjectData(ShapeImpl object)
			throws Exception {
		if (object == null)
			return null;
		ClientData nc = null;
		short pictureFlags = 0;
		mloop:
		while (this.bytesLeft() >= 4) {
			short subRecordType = getShort();
			int subRecordLength = getWord();
			if (subRecordLength == 0) continue;
			if (subRecordLength > bytesLeft()) {
				subRecordLength = bytesLeft();
			}
			int pendingDataOffset = subRecordLength + recordOffset;
			switch (subRecordType) {
				case 0x0000:
					break mloop;
				// The length word is followed by 4 name bytes, which are copied; the cursor moves
				// forward and back so the formula is read from right after them.
				case 0x0004:
					if (nc != null) {
						byte[] nameArray = new byte[4];
						System.arraycopy(m_buf_seeJavaDoc, recordOffset + 2, nameArray, 0, 4);
						short na_size = getShort();
						recordOffset += 4;
						getByte();
						getShort();
						getShort();
						recordOffset -= 5;
						nc.setMacro(
							nameArray,
							readFormula(currentSheet, 0, 0, recordOffset, na_size, na_size, 32768));
					}
					break;
				case 0x0008:
					// Kept for the next sub-record, where bit 1 and bit 4 pick how it is read.
					pictureFlags = getShort();
					break;
				// With bit 1 of the picture flags set only fixed fields are read; otherwise, when
				// more than the formula follows, the class name and stream start are read, and
				// with bit 4 also the link and range formulas after them.
				case 0x0009: {
					boolean dde = (pictureFlags & 2) != 0;
					boolean control = (pictureFlags & 0x10) != 0;
					int streamStart = 0;
					int remaining = pendingDataOffset - recordOffset;
					short formulaSize = getShort();
					if (dde) {
						skip(7);
						getShort();
						getShort();
						break;
					}
					if (formulaSize + 2 < remaining) {
						String className = null;
						int formulaStart = recordOffset;
						short tokenLength = getShort();
						ListControlModel model = null;
						if (nc.control != null) {
							model = nc.control.getModel();
						}
						if (object instanceof com.mirafen.drawing.PictureShape) {
							((com.mirafen.drawing.PictureShape) object)
									.setLbm(model = new ListControlModel(new FormControlShape(currentSheet, new ClientAnchorImpl())));
						}
						if (tokenLength + 4 <= formulaSize) {
							skip(tokenLength + 4);
							if (getByte() == 3) {
								short nameLength = getShort();
								if (nameLength > 0) {
									className = readString(nameLength);
									model.setClassName(className);
								}
							}
						}
						// The cursor returns to the end of the formula block, where the 4-byte
						// stream start sits.
						recordOffset = formulaStart + formulaSize;
						streamStart = getInt();
						model.setStreamStart(streamStart);
						if (control) {
							streamStart = 0;
							if (className.equalsIgnoreCase("Forms.HTML:Hidden.1") || bytesLeft() <= 8) {
								break;
							}
							skip(8);
							short linkSize = getShort();
							if (linkSize > 0) {
								int linkStart = recordOffset;
								int linkLength = getShort();
								if (linkLength > 0) {
									Formula formula = readFormula(currentSheet, 0, 0, recordOffset + 4, linkLength, linkLength, 32768);
									if (formula != null) {
										model.setAppendFormula(formula, false);
									}
									linkLength++;
								}
								recordOffset = linkStart;
								skip(linkSize);
							}
							short rangeSize = getShort();
							if (rangeSize > 0) {
								int rangeStart = recordOffset;
								int rangeLength = getShort();
								if (rangeLength > 0) {
									Formula formula = readFormula(currentSheet, 0, 0, recordOffset + 4, rangeLength, rangeLength, 32768);
									if (formula != null) {
										model.setPrimaryFormula(formula, false);
									}
									rangeLength++;
								}
								recordOffset = rangeStart;
								skip(rangeSize);
							}
						}
					}
					break;
				}
				case 0x000E:
					if (nc != null && nc.control != null && nc.control.getModel() instanceof ListControlModel) {
						ListControlModel model = nc.control.getModel();
						int formulaLength = getShort();
						if (formulaLength > 0) {
							Formula formula = readFormula(currentSheet, 0, 0, recordOffset + 4, formulaLength, formulaLength, 32768);
							if (formula != null) {
								model.setAppendFormula(formula, false);
							}
							formulaLength++;
						}
					}
					break;
				case 0x0013:
					if (nc != null && nc.control != null && nc.control.getModel() instanceof ListControlModel) {
						ListControlModel model = nc.control.getModel();
						short formulaSize = getShort();
						if (formulaSize > 0) {
							// The size word counts 8 bytes besides the formula; line count,
							// selection and flags follow, and a clear bit 3 turns on 3-D shading.
							Formula formula = readFormula(currentSheet, 0, 0, recordOffset + 6, formulaSize - 8, formulaSize - 8, 32768);
							if (formula != null) {
								model.setPrimaryFormula(formula, false);
							}
							recordOffset += formulaSize;
						}
						short lineCount = getShort();
						short selection = getShort();
						short listFlags = getShort();
						model.setUse3dShading((listFlags & 8) == 0);
						switch (nc.objectType) {
							case 20: {
								// For object type 20 the drop-down fields are read and the method
								// returns at once; handler kinds other than 1 and 3 return null.
								boolean useHandler = (listFlags & 1) != 0;
								FormControlShape.Model dropDownModel = (FormControlShape.Model) model;
								getShort();
								short dropFlags = getShort();
								dropDownModel.setType(dropFlags & 3);
								dropDownModel.setUseSpecialColor((dropFlags & 8) != 0);
								dropDownModel.setMaxLines(getShort());
								dropDownModel.setMinWidth(getShort());
								if (useHandler) {
									switch ((short) ((listFlags & 0xf00) >> 8)) {
										case 1:
											dropDownModel.getHandler().setType((short) 1);
											break;
										case 3:
											dropDownModel.setHandler(new MultiSelectHandler(dropDownModel));
											break;
										default:
											return null;
									}
									break;
								}
								object.m_cd = nc;
								return object;
							}
							default:
								break;
						}
						model.setLineCount(lineCount);
						model.setSelection(selection, false);
					}
					break;
				case 0x0014:
					if (nc != null && nc.control != null && nc.control.getModel() instanceof ListControlModel) {
						ListControlModel model = nc.control.getModel();
						short formulaSize = getShort();
						if (formulaSize > 0) {
							Formula formula = readFormula(currentSheet, 0, 0, recordOffset + 4, formulaSize, formulaSize, 32768);
							if (formula != null) {
								model.setAppendFormula(formula, false);
							}
							recordOffset += formulaSize;
						}
					}
					break;
				case 0x0015: {
					// Reads type, id and flags: bit 0 locked, 4 print, 8 UI object, 13 auto fill,
					// 14 auto line. The sheet's largest object id is kept up to date.
					nc = new ClientData(object);
					nc.objectType = getShort();
					nc.objectId = getWord();
					int objectFlags = getWord();
					nc.locked = (objectFlags & 1) != 0;
					nc.setPrint((objectFlags & 0x10) != 0);
					nc.uiObject = (objectFlags & 0x100) != 0;
					nc.autoFill = (objectFlags & 0x2000) != 0;
					nc.autoLine = (objectFlags & 0x4000) != 0;
					currentSheet.maxObjectId = NumericUtils.max(currentSheet.maxObjectId, nc.objectId);
					switch (nc.objectType) {
						// A chart needs the loader's stub; a picture is first replaced by a stub
						// that shares its data, and anything else is corrupt.
						case 5:
							if (!(object instanceof ShapeLoader.Stub)) {
								if (object instanceof com.mirafen.drawing.PictureShape) {
									ShapeLoader.Stub stub = new ShapeLoader.Stub(object.m_dg,
											object.getID(), object.getParentGroupShape(), this);
									object.m_eType = 2;
									stub.sharedCopy(object, new CopyContext());
									object = stub;
								} else {
									throwCorruptFile();
								}
							}
							nc.setShape(object = new ChartFactory(currentSheet, (ShapeLoader.Stub) object));
							break;
						// Control types 7, 8, 11, 12, 18, 19 and 20 need the loader's stub and
						// become form controls; type 8 on a picture stays a picture.
						case 7:
							if (!(object instanceof ShapeLoader.Stub)) {
								throwCorruptFile();
							}
							object = new FormControlShape(currentSheet, (ShapeLoader.Stub) object);
							((FormControlShape) object).m_eControl = 7;
							nc.setShape(object);
							break;
						case 8:
							if (object instanceof com.mirafen.drawing.PictureShape) {
								break;
							}
							if (!(object instanceof ShapeLoader.Stub)) {
								throwCorruptFile();
							}
							object = new FormControlShape(currentSheet, (ShapeLoader.Stub) object);
							((FormControlShape) object).m_eControl = 8;
							nc.setShape(object);
							break;
						case 11:
							if (!(object instanceof ShapeLoader.Stub)) {
								throwCorruptFile();
							}
							object = new FormControlShape(currentSheet, (ShapeLoader.Stub) object);
							((FormControlShape) object).m_eControl = 11;
							nc.setShape(object);
							break;
						case 12:
							if (!(object instanceof ShapeLoader.Stub)) {
								throwCorruptFile();
							}
							object = new FormControlShape(currentSheet, (ShapeLoader.Stub) object);
							((FormControlShape) object).m_eControl = 12;
							nc.setShape(object);
							break;
						case 18:
							if (!(object instanceof ShapeLoader.Stub)) {
								throwCorruptFile();
							}
							object = new FormControlShape(currentSheet, (ShapeLoader.Stub) object);
							((FormControlShape) object).m_eControl = 18;
							nc.setShape(object);
							break;
						case 19:
							if (!(object instanceof ShapeLoader.Stub)) {
								throwCorruptFile();
							}
							object = new FormControlShape(currentSheet, (ShapeLoader.Stub) object);
							((FormControlShape) object).m_eControl = 19;
							nc.setShape(object);
							break;
						case 20:
							if (!(object instanceof ShapeLoader.Stub)) {
								throwCorruptFile();
							}
							nc.setShape(object = new FormControlShape(currentSheet, (ShapeLoader.Stub) object));
							break;
						default:
							break;
					}
					break;
				}
				default:
					break;
			}
			if (recordOffset > pendingDataOffset) {
				throwCorruptFile();
			}
			recordOffset = pendingDataOffset;
		}
		object.m_cd = nc;
		// A chart object reads its chart records once the walk is over.
		switch (nc.objectType) {
			case 5: {
				ChartFactory chart = (ChartFactory) object;
				new EvalContext(chart, this, false).read();
				break;
			}
			default:
				break;
		}
		return object;
	}
	/**
	 * Created once and kept, so every drawing record goes through one loader.
	 */
	ShapeLoader getDrawingGroup() {
		if (this.drawingGroup == null) {
				this.drawingGroup = new ShapeLoader(this);
		}
		return this.drawingGroup;
	}
	/**
	 * Moves to the next record a drawing can continue in, passing over an object record, a text
	 * record with its two continuation records when its word after 10 bytes is non-zero, a picture
	 * data record and whole nested substreams. The record reached must be of type 236, 235, 4198
	 * or 60; its length is returned and the cursor is set to its end.
	 */
	public int getMoreBytes(Object stub)
		throws Exception {
		this.readRecord();
		if (this.recordType == 93) {
			this.readRecord();
		}
		if (this.recordType == 438) {
			this.skip(10);
			if (this.getWord() != 0) {
				this.readRecord();
				if (this.recordType != 60) {
					this.throwCorruptFile();
				}
				this.readRecord();
				if (this.recordType != 60) {
					this.throwCorruptFile();
				}
			}
			this.readRecord();
		}
		if (recordType == 127) {
			getWord();
			getWord();
			skip(getInt());
			this.readRecord();
		}
		if (this.recordType == 2057) {
			skipSubstream();
			readRecord();
		}
		if (recordType != 236 && recordType != 235 && recordType != 4198 && recordType != 60) {
			throwCorruptFile();
		}
		return recordOffset = m_nRecordLength_seeJavaDoc;
	}
	/**
	 * Reads until a record of type 10, recursing into each nested substream so its end record does
	 * not end the outer one.
	 */
	private void skipSubstream() throws Exception {
		while (this.recordType != 10) {
			readRecord();
			if (this.recordType == 2057) {
				skipSubstream();
			}
		}
	}
	/**
	 * Assembles count bytes low byte first: 0x34 then 0x12 with count 2 give 0x1234.
	 */
	public final int getInt(byte[] array1, int base, int count) {
		int
			value = 0,
			shift = 0;
		while (shift < count) {
			value |= (array1[base++] & 0xFF) << (8 * shift++);
		}
		return value;
	}
	/**
	 * Gives the sheet behind the drawing client the default drawing.
	 */
	public void initDrawingClient (DrawingClient drawing, com.mirafen.drawing.Drawing default_)
		{
		Sheet
			csh = Sheet.fromDrawingClient(drawing);
		csh .setDrawing(default_, this);
		}
	/**
	 * Needs 18 bytes: a flags word, then the first column, its offset, the first row, its offset
	 * and the same four for the second corner. Here bit 0 is the move lock and bit 1 the size
	 * lock.
	 */
	public com.mirafen.drawing.ClientAnchor readClientAnchor(
			Object drawingClient,
			byte[] recordBytes,
			int offset,
			int size) throws Exception {
		if (size < 18) {
			throwCorruptFile();
		}
		ClientAnchorImpl anchor = new ClientAnchorImpl();
		int
			flags;
		anchor.m_bDontMove = ((flags = getInt(recordBytes, offset+0, 2)) & 0x1) != 0;
		anchor.m_bDontSize = (flags & 0x2) != 0;
		anchor.setCol1(getInt(recordBytes, offset + 2, 2));
		anchor.m_nC1 = (short) (getInt(recordBytes, offset + 4, 2));
		anchor.setRow1(getInt(recordBytes, offset + 6, 2));
		anchor.m_nR1 = (short)getInt(recordBytes, offset + 8, 2);
		anchor.setCol2(getInt(recordBytes, offset + 10, 2));
		anchor.m_nC2 = (short) getInt(recordBytes, offset + 12, 2);
		anchor.setRow2(getInt(recordBytes, offset + 14, 2));
		anchor.m_nR2 = (short)getInt(recordBytes, offset + 16, 2);
		return anchor;
	}
	/**
	 * Acts only for the current sheet: the current record must be used up, the next must be of
	 * type 93, and readObjectData reads its sub-records; other clients get the shape back
	 * unchanged.
	 */
	public ShapeImpl readClientData(
		Object drawingClient,
		ShapeImpl default_,
		byte []recordBuffer,
		int offset,
		int size)
			throws Exception {
		if (drawingClient == this.currentSheet) {
			if (this.bytesLeft() != 0) {
				this.throwCorruptFile();
			}
			this.readRecord();
			if (this.recordType != 93) {
				this.throwCorruptFile();
			}
			default_ = this.readObjectData(default_);
			if (default_ != null && default_.m_cd != null) {
				// the sheet hands out the objects it read like the ones added to it
				currentSheet.m_shapes.add(default_.m_cd.getGRObject());
			}
			// Marks the object record as read.
			recordOffset = m_nRecordLength_seeJavaDoc;
		}
		return default_;
	}
	/**
	 * Also acts only for the current sheet: the next record must be of type 438 and gives
	 * alignment, two sizes and an optional formula; when text is present, it and its runs come in
	 * the two records of type 60 that follow.
	 */
	public void readClientTextbox(
		Object drawingClient,
		ShapeImpl default_,
		byte []recordBuffer,
		int offset,
		int size)
			throws Exception {
		if (drawingClient == this.currentSheet) {
			if (this.bytesLeft() != 0) {
				this.throwCorruptFile();
			}
			this.readRecord();
			if (this.recordType != 438) {
				this.throwCorruptFile();
			}
			ClientTextData
				ct1 = new ClientTextData();
			this.readTextAlignment(ct1);
			this.skip(6);
			// The first short is used as the string length and the second as the byte size of the
			// runs passed to readRichText.
			short
				formatsRunLength = getShort(),
				textLength = getShort();
			this.getShort();
			short
				formulaLength = getShort();
			// The raw formula bytes are kept with the parsed formula, which starts 6 bytes into
			// them, after its length word and 4 more bytes.
			if (formulaLength != 0) {
				byte[] formulaBuffer= new byte[formulaLength];
				System.arraycopy(
					m_buf_seeJavaDoc,
					recordOffset,
					formulaBuffer,
					0,
					formulaLength);
				short
					cbFmla = getShort();
				default_.setLinkedFormulaBuffer(formulaBuffer, readFormula(
					currentSheet,
					0,
					0,
					recordOffset + 4,
					cbFmla,
					cbFmla,
					32768));
			}
			if (formatsRunLength > 0) {
				readRecord();
				if (recordType != 60) {
					throwCorruptFile();
				}
				String textBuffer;
				textBuffer = readString(formatsRunLength);
				readRecord();
				if (recordType != 60) {
					throwCorruptFile();
				}
				this.readRichText(ct1.text, textBuffer, textLength);
			}
			default_.m_ct = ct1;
			recordOffset = m_nRecordLength_seeJavaDoc;
		}
	}
	/**
	 * Bits 1 to 3 are the horizontal and bits 4 to 6 the vertical alignment, bit 9 locks the text;
	 * an orientation short follows.
	 */
	private void readTextAlignment(ClientTextData oc) throws Exception {
		StyledText li = oc.text;
		short textAlignmentBits = getShort();
		final short
			h = (short) ( ( textAlignmentBits & (0x7 << 1) ) >> 1),
			v = (short) ( ( textAlignmentBits & (0x7 << 4) ) >> 4);
		li.setHorizontalAlignment(TextFormat.fixHorzAlignment(h));
		li.setVerticalAlignment(TextFormat.fixVertAlignment(v));
		oc.lockText =
			(textAlignmentBits & (1 << 9)) != 0;
		li.setOrientationType(getShort());
	}
	/**
	 * Runs are 8 bytes each, an offset word, a font word and 4 skipped bytes, and the last 8 bytes
	 * are skipped, so cbRuns 24 gives 2 runs; a size of 0 or less gives no runs.
	 */
	private void readRichText(StyledText li,String chars, int cbRuns) throws Exception {
		final Font[] fonts = new Font[cbRuns <= 0 ? 0 : (cbRuns/8)-1];
		final int[] offsets = new int[fonts.length];
		final Book book = this.book;
		for (int n = 0; n < fonts.length; n++) {
			offsets[n] = this.getWord();
			fonts[n] = book.makeFont(this.getWord());
			this.skip(4);
		}
		this.skip(8);
		li.setText(chars, fonts, offsets);
	}
		/**
		 * Reads the format block of a conditional-format rule. Three mask bytes mark single fields
		 * as defined by a clear bit, a fourth marks whole blocks as present by a set bit, and a
		 * short says whether the value format is custom. The present blocks follow in order: value
		 * format, font (118 bytes), alignment (8), border (8), pattern (4) and protection (2); an
		 * absent block clears the defined flags of its fields.
		 */
		public void readCustomFormat(
			SheetItem yb) throws ReadException, IOException {
		final int maskBits0 = get();
		yb.setIsHAlignDefined			((maskBits0 & 0x01) == 0);
		yb.setIsVAlignDefined			((maskBits0 & 0x02) == 0);
		yb.setIsWrapDefined				((maskBits0 & 0x04) == 0);
		yb.setIsRotateDefined			((maskBits0 & 0x08) == 0);
		yb.setIsJustifyDefined			((maskBits0 & 0x10) == 0);
		yb.setIsIndentDefined			((maskBits0 & 0x20) == 0);
		yb.setIsShrinkToFitDefined	((maskBits0 & 0x40) == 0);
		final int maskBits1 = get();
		yb.setIsLockedDefined		((maskBits1 & 0x01) == 0);
		yb.setIsHiddenDefined		((maskBits1 & 0x02) == 0);
		yb.setIsLeftBorderDefined			((maskBits1 & 0x04) == 0);
		yb.setIsRightBorderDefined			((maskBits1 & 0x08) == 0);
		yb.setIsTopBorderDefined			((maskBits1 & 0x10) == 0);
		yb.setIsBottomBorderDefined	((maskBits1 & 0x20) == 0);
		final int maskBits2 = get();
		yb.setIsFillPatternDefined	((maskBits2 & 0x01) == 0);
		yb.setIsPatternBGDefined					((maskBits2 & 0x02) == 0);
		yb.setIsPatternFGDefined					((maskBits2 & 0x04) == 0);
		final int maskBits3 = get();
		yb.setIsValueFormatDefined	((maskBits3 & 0x02) != 0);
		yb.setIsFontDefined					((maskBits3 & 0x04) != 0);
		yb.setIsAlignDefined					((maskBits3 & 0x08) != 0);
		yb.setIsBorderDefined					((maskBits3 & 0x10) != 0);
		yb.setIsPatternDefined				((maskBits3 & 0x20) != 0);
		yb.setIsProtectDefined				((maskBits3 & 0x40) != 0);
		yb.setIsCustomValueFormat((getShort() & 0x1) != 0);
		if (yb.isValueFormatDefined()) {
			final ValueFormat valueFormat;
			// A custom format has its string parsed with the book's locale and added to the book,
			// keeping the raw text when parsing fails; otherwise the byte read is an index into
			// the book's formats.
			if (yb.isCustomValueFormat()) {
				skip(2);
				readUnicodeString();
				ValueFormat parsedFormat = new ValueFormat(0, false);
				LocaleSettings localeInfo =
						book.getGroup().getBasicLocaleInfo(1073741825);
				if(!parsedFormat.parse(book.getGroup(), readBuffer, null, localeInfo)) {
					readBuffer.restart();
					parsedFormat.m_cbBadFormat = new CharBuffer(readBuffer.toString());
				}
				valueFormat = book.newValueFormat(parsedFormat);
			}
			else {
				final int factoryIdx;
				skip(1);
				factoryIdx = get();
				valueFormat = book.makeValueFormat(factoryIdx, 0, true);
			}
			yb.setValueFormat(valueFormat);
		}
		if (yb.isFontDefined()) {
			skip(64);
			// A size of -1 means no size and a negative color no color; a weight above 400 is
			// bold, and the italic and strikeout defined flags are the inverse of bits in a later
			// flags short.
			final int size = getInt();
			yb.setIsFontSizeDefined(size != -1);
			if (yb.isFontSizeDefined()) {
				yb.setFontSizeTwips(size);
			}
			final int flags1 = get();
			yb.setIsFontItalic			((flags1 & 0x02) != 0);
			yb.setIsFontStrikeout		((flags1 & 0x80) != 0);
			skip(3);
			yb.setIsFontBold			(getWord() > 400);
			skip(2);
			yb.setFontUnderline((short)(get()&31));
			skip(3);
			final int color = getInt();
			yb.setIsFontColorDefined(color >= 0);
			if (yb.isFontColorDefined()) {
				yb.setFontColor(
					fixClr(
						(short) color, 0));
			}
			skip(4);
			final short flags2 = getShort();
			yb.setIsFontItalicDefined(	(flags2 & 0x02) == 0);
			yb.setIsFontStrikeoutDefined(	(flags2 & 0x80) == 0);
			skip(6);
			yb.setIsFontUnderlineDefined	(getWord() == 0);
			skip(2);
			yb.setIsFontBoldDefined		(getWord() == 0);
			skip(16);
			yb.setIsFontStyleDefined(yb.isFontBoldDefined()
									| yb.isFontItalicDefined());
		}
		if (yb.isAlignDefined()) {
			final short flags1 = getShort();
			yb.setHAlignment		 (flags1 & 0x07);
			yb.setIsWrap	 			((flags1 & 0x08) != 0);
			yb.setVAlignment	 (	(flags1 & 0x70) >> 4);
			final int
				rotation = (flags1 & (0xFF00)) >>8 ;
			yb.setRotation			((short) convertRotation(rotation));
			final short flags2 = getShort();
			yb.setIndent						(flags2 & 0x0F);
			yb.setIsShrinkToFit		((flags2 & 0x10) != 0);
			skip(4);
		}
		else {
			yb.setIsHAlignDefined(false);
			yb.setIsVAlignDefined(false);
			yb.setIsWrapDefined(false);
			yb.setIsRotateDefined(false);
			yb.setIsJustifyDefined(false);
			yb.setIsIndentDefined(false);
			yb.setIsShrinkToFitDefined(false);
		}
		// BORDER Properties
		if (yb.isBorderDefined()) {
			final int
				borders = getWord();
			final int
				bgColorsAndPattern = getWord();
			final int fgLineColor = getInt();
			yb.getBorder().set(
				borders & 0xF,
				(borders & (0xF << 8)) >> 8,
				(borders & (0xF << 4)) >> 4,
				(borders & (0xF << 12)) >> 12,
				(fgLineColor & (0xF << 21)) >> 21,
				fixClr(
					bgColorsAndPattern & 0x007F,
					0),
				fixClr(
					fgLineColor & 0x007F,
					0),
				fixClr(
					(bgColorsAndPattern & 0x3F80) >> 7,
					0),
				fixClr(
					(fgLineColor & 0x3F80) >> 7,
					0),
				fixClr(
					(fgLineColor & 0x1FC000) >> 14,
					0),
				(bgColorsAndPattern & 0x8000)!= 0,
				(bgColorsAndPattern & 0x4000)!= 0
			);
		}
		else {
			yb.setIsTopBorderDefined(false);
			yb.setIsLeftBorderDefined(false);
			yb.setIsBottomBorderDefined(false);
			yb.setIsRightBorderDefined(false);
		}
		// PATTERN Properties
		if (yb.isPatternDefined()) {
			// The pattern is the top 6 bits of the first word; a foreground defined without a
			// pattern gets pattern 1, and the pattern is then marked defined.
			yb.setFillPattern((byte) ((getWord() & 0xfc00) >> 10));
			final int
				colors = getWord();
			yb.setFGColor(new BorderColor((byte) fixClr((colors & 0x3f80) >> 7, 0)));
			yb.setBGColor(new BorderColor((byte) fixClr(colors & 0x7f, 1)));
			if(yb.isPatternFGDefined() && !yb.isFillPatternDefined())
				yb.setFillPattern((byte) 1);
			yb.setIsFillPatternDefined(true);
		}
		else {
			yb.setIsFillPatternDefined(false);
			yb.setIsPatternFGDefined(false);
			yb.setIsPatternBGDefined(false);
		}
		// PROTECTION Properties
		if (yb.isProtectDefined()) {
			final short protection = getShort();
			yb.setIsLocked	((protection & 0x01) != 0);
			yb.setIsHidden	((protection & 0x02) != 0);
		}
		else {
			yb.setIsLocked(false);
			yb.setIsHidden(false);
		}
	}
	/**
	 * Values 0 to 90 pass unchanged and 91 to 180 become 90 minus the value, so 135 gives -45; 255
	 * gives 91 and any other value above 180 gives 0.
	 */
	private int convertRotation(int
		rotation) {
			return rotation > 90
		? rotation > 180 ? rotation == 0xFF ? 91 : 0
		: 90 - rotation
		: rotation;
	}
		public InputStream getDataCacheStream() {
		return dataCacheStream;
	}

	/**
	 * Routes records to the sub-readers and remembers which one accepted the last record, so one
	 * sub-reader can take a run of records.
	 */
	private static class SubReaders {
		final SubReader[] readers;
		/**
		 * activeReader accepted the last record; pendingReader is the one asked first for the
		 * current record, which read skips so it is not asked twice.
		 */
		private SubReader activeReader= null,
			pendingReader = null;

		/**
		 * A declining active reader is dropped, so read may hand the record to another sub-reader.
		 */
		public boolean readWithLastSubReader (int recordType, Sheet sheet) throws Exception {

			boolean isRead = false;
			this.pendingReader = this.activeReader;
			if ( this.activeReader!= null) {
				if (!(isRead = this.activeReader.read(recordType, sheet))) {
					this.activeReader = null;
				}
			}
			return isRead;
		}
		/**
		 * The first sub-reader that accepts becomes the active reader for the next record.
		 */
		public boolean read (int recordType, Sheet sheet) throws Exception {
			boolean isRead = false;
			for (int n = 0; !isRead
			 &&	n < this.readers.length; n++) {
				SubReader current = this.readers[n];
				if (this.pendingReader != current
				 &&	current.read(recordType, sheet)	) {
					isRead = true;
					this.activeReader = current;
				}
			}
			return isRead;
		}
		/**
		 * Calls every sub-reader in array order once the book is read.
		 */
		public void onBookFinished() throws CellException {
			for (int n = 0; n < this.readers.length; n++) {
				this.readers[n].onBookFinished();
			}
		}
		protected SubReaders(SubReader[] readers) {
			this.readers = readers;
		}
	}
}
