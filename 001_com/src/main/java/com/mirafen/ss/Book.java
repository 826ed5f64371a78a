package com.mirafen.ss;

import com.mirafen.CellException;
import com.mirafen.drawing.DrawingGroup;
import com.mirafen.mvc.LockableGroupMember;
import com.mirafen.paint.Font;
import com.mirafen.paint.Palette;
import com.mirafen.util.CellUtilException;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.CopyContext;
import com.mirafen.util.CopyHintedObject;
import com.mirafen.util.IndexedTable;
import com.mirafen.util.LocaleSettings;
import com.mirafen.util.OperationException;
import com.mirafen.util.SheetIndexException;
import com.mirafen.util.TextSink;
import com.mirafen.util.ThreadLocale;
import com.mirafen.util.ValueFormat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * A workbook: its sheets, defined names, the shared tables of fonts, cell formats, number formats
 * and validation rules, the calculation settings and the calc engine it shares with the books of
 * its group, its listeners (views) and its file settings.
 */
public class Book extends CopyHintedObject implements UndoClient, LockableGroupMember
{
	public static final int MAX_SHEETS = 256;

	public final ThreadLocale m_group;
	public BookCache m_cache;
	public RelatedBooks m_relatedBooks;

	private final Sheet.Array sheets = new Sheet.Array();
	final DefinedNameList definedNames = new DefinedNameList();
	public final IndexedTable m_fonts = new IndexedTable(Font.class);
	public final IndexedTable m_formats = new IndexedTable(ExtendedFormat.class);
	public final IndexedTable m_valFormats = new IndexedTable(ValueFormat.class);
	public final IndexedTable m_validationRules = new IndexedTable(ValidationRule.class);
	public final IndexedTable cellStyles = new IndexedTable(ExtendedFormat.class);
	public final com.mirafen.util.Array cacheSheets = new com.mirafen.util.Array(CacheSheet.class);
	private final ArrayList<pivot.Cache> pivotCaches = new ArrayList<pivot.Cache>();
	/** The settings values are formatted with: the book's thread group (its locale). */
	public final ThreadLocale m_formatContext;
	public BookViewInfo viewInfo;
	private BookViewInfo headlessViewInfo;
	public final WorkbookSettings emptySettings;
	private WorkbookSettings readResults;
	public final BookProtection protection = new BookProtection();
	private final ArrayList<BookListener> listeners = new ArrayList<BookListener>();
	private final Palette palette = new Palette();
	private AutoFiller autoFiller;
	private DrawingGroup drawingGroup;
	private pivot.PivotGroup pivotGroup;
	private DocumentSaveOptionsHolder document;

	private String name = "";
	private String groupName;
	public String codeName;
	private String connectionTarget;
	private String themeContent;
	/** The file the book was read from, whose other streams a save over it keeps. */
	public app.io.StreamUtil templateFile;
	private Object macroZipItem;
	private boolean inited;
	private int updateDepth;
	private int modifiedCount;
	private boolean modified;
	private int viewSerialNumber;
	private int formatScanDepth;
	private int horzResolution = 96, vertResolution = 96;

	// calculation settings
	private boolean autoRecalc = true;
	public boolean calcModeSet;
	public boolean m_bForceRecalc;
	public boolean m_bNeverRecalc;
	public boolean m_bIteration;
	public int m_nMaxIterations = 100;
	public double m_nMaxChange = 0.001;
	public boolean m_bPrecisionAsDisplayed;
	public boolean saveRecalc = true;
	public boolean m_widthsInTwips;

	// protection and file options read from a file
	public short passwordHash;
	public int protectionFlags;
	public boolean protectionSet;
	private String protectionPassword;
	public boolean reportOption;
	public boolean f1Option1, f1Option2, f1Option3, f1Option4, f1Option5;
	public boolean histMacAny, histWinAny, histRiscAny, histBetaAny;

	public Book(ThreadLocale group)
	{
		m_group = group != null ? group : new ThreadLocale();
		m_formatContext = m_group;
		emptySettings = new WorkbookSettings(this);
		readResults = new WorkbookSettings(this);
		m_cache = BookCache.forGroup(m_group);
		m_cache.add(this);
		m_relatedBooks = m_cache.getCalcEngine().getRelatedBooks(this);
		initTables();
		viewInfo = new BookViewInfo(this);
	}

	protected Book(Book source, CopyContext context)
	{
		this(source.m_group);
	}

	@Override
	protected void sharedCopy(com.mirafen.util.BufferKey source, CopyContext context)
	{
		copyAll((Book) source);
	}

	/**
	 * The default font, format, number format and validation rule are entry 0 of their tables.
	 */
	private void initTables()
	{
		Font font = new Font();
		m_fonts.add(font);
		ValueFormat general = new ValueFormat();
		m_valFormats.add(general);
		ValidationRule rule = new ValidationRule();
		m_validationRules.add(rule);
		ExtendedFormat format = new ExtendedFormat(this, font, general, rule);
		m_formats.add(format);
		cellStyles.add(format);
	}

	// ------------------------------------------------------------------------------- identity

	public final ThreadLocale getGroup()
	{
		return m_group;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name == null ? "" : name;
	}

	public String getGroupName()
	{
		return groupName;
	}

	public void setGroupName(String groupName)
	{
		this.groupName = groupName;
	}

	public void setCodeName(String codeName)
	{
		this.codeName = codeName;
	}

	/**
	 * The base that relative hyperlink targets are resolved against. The readers take no base
	 * from the files, so relative targets resolve against the book's own folder (null).
	 */
	public String getHyperlinkBase()
	{
		return null;
	}

	public void setConnectionTarget(String target)
	{
		connectionTarget = target;
	}

	/** The theme part of an xlsx file, as its XML text. */
	public void setThemeContent(String themeXml)
	{
		themeContent = themeXml;
	}

	public String getThemeContent()
	{
		return themeContent;
	}

	public void setExcelTemplate(app.io.StreamUtil template)
	{
		templateFile = template;
	}

	/** The file the book was read from (the template of a save); create asks for it as it is. */
	public app.io.StreamUtil getExcelTemplate(boolean create)
	{
		return templateFile;
	}

	/** The file a save goes over: the book keeps none of its own, so null. */
	public app.io.StreamUtil getWorkingFile()
	{
		return null;
	}

	public void setMacroZipItem(Object item)
	{
		macroZipItem = item;
	}

	public final FormulaEvaluator getCalcEngine()
	{
		return m_cache.getCalcEngine();
	}

	public final CopyContext getNullCopyInfo()
	{
		return m_cache.getNullCopyInfo();
	}

	/**
	 * Another book of the same group by name, or null.
	 */
	public Book findBook(String bookName)
	{
		for (int i = 0; i < m_cache.getBookCount(); i++)
		{
			Book book = m_cache.getBook(i);
			if (book.getName().equalsIgnoreCase(bookName))
				return book;
		}
		return null;
	}

	// ---------------------------------------------------------------------------------- locking

	public void getLock()
	{
		m_group.getLock();
	}

	public void releaseLock()
	{
		m_group.releaseLock();
	}

	public boolean hasLock()
	{
		return m_group.hasLock();
	}

	public int unwindLock()
	{
		return m_group.unwindLock();
	}

	public void rewindLock(int count)
	{
		m_group.rewindLock(count);
	}

	// -------------------------------------------------------------------------------- lifecycle

	public boolean isInited()
	{
		return inited;
	}

	/**
	 * Makes a new book: one empty sheet.
	 */
	public void init()
	{
		if (getSheetCount() == 0)
			insertSheetsDirect(0, 1);
		inited = true;
	}

	public void initBook()
	{
		init();
	}

	/**
	 * Tells the listeners that the book was (re)made.
	 */
	public void onNewBook()
	{
		inited = true;
		modifiedCount = 0;
		modified = false;
		if (viewInfo.getActiveSheetIndex() >= getSheetCount())
			viewInfo.setActiveSheet(0);
		for (BookListener listener : listeners())
			listener.bookInited();
	}

	/**
	 * Called after a file is read: names and formulas are complete, so the book is recalculated
	 * once.
	 */
	public void finishLoad()
	{
		inited = true;
		getCalcEngine().invalidateRecalc(this);
		m_bForceRecalc = true;
		checkRecalc();
		modified = false;
	}

	public void shrink()
	{
		m_fonts.shrink();
		m_formats.shrink();
		m_valFormats.shrink();
		m_validationRules.shrink();
	}

	/**
	 * Drops the fonts, formats and rules no cell uses any more.
	 */
	public void compact()
	{
		m_fonts.compact();
		m_valFormats.compact();
		m_validationRules.compact();
		m_formats.compact();
	}

	public void gc(boolean full, boolean notify)
	{
		getCalcEngine().gc();
	}

	/**
	 * Before a save the tables are renumbered so that the written indexes are dense.
	 */
	public void prepareSave()
	{
		m_fonts.setNewIndexToIdentity();
		m_formats.setNewIndexToIdentity();
		m_valFormats.setNewIndexToIdentity();
		m_validationRules.setNewIndexToIdentity();
		cellStyles.setNewIndexToIdentity();
		if (drawingGroup != null)
			drawingGroup.prepareForWrite();
	}

	// ---------------------------------------------------------------------------------- sheets

	public final int getSheetCount()
	{
		return sheets.getSize();
	}

	public Sheet getSheet(int index)
	{
		return sheets.get(index);
	}

	public Sheet getSheetImpl(int index)
	{
		return sheets.get(index);
	}

	public Sheet findSheet(String sheetName)
	{
		for (int i = 0; i < getSheetCount(); i++)
			if (getSheet(i).getName().equalsIgnoreCase(sheetName))
				return getSheet(i);
		return null;
	}

	/**
	 * Throws unless the sheet indexes first..last exist.
	 */
	public void checkSheets(int first, int last) throws CellException
	{
		if (first < 0 || last >= getSheetCount() || first > last)
			throw new CellException((short) 2);
	}

	/**
	 * The sheet a reader fills at index: the existing one, else a new one.
	 */
	public Sheet makeSheet(int index, BiffWorkbookReader reader)
	{
		while (getSheetCount() <= index)
			insertSheetsDirect(getSheetCount(), 1);
		return getSheet(index);
	}

	private void insertSheetsDirect(int index, int count)
	{
		for (int i = 0; i < count; i++)
		{
			Sheet sheet = new Sheet(this, index + i);
			sheets.insert(index + i, sheet);
		}
		renumberSheets();
		// the new sheets take the first free names, not counting the names they were made with
		for (int i = 0; i < count; i++)
			getSheet(index + i).initName("", false, false);
		for (int i = 0; i < count; i++)
			getSheet(index + i).initName(uniqueSheetName(), false, false);
	}

	private String uniqueSheetName()
	{
		for (int n = 1;; n++)
		{
			String candidate = "Sheet" + n;
			if (findSheet(candidate) == null)
				return candidate;
		}
	}

	private void renumberSheets()
	{
		for (int i = 0; i < getSheetCount(); i++)
			getSheet(i).sheetNumber = i;
	}

	public void insertSheets(int index, int count) throws CellException
	{
		checkProhibited(Integer.MIN_VALUE);
		if (getSheetCount() + count > MAX_SHEETS)
			throw new CellException((short) 2);
		int[] oldIndexes = sheetIndexesBefore();
		insertSheetsDirect(index, count);
		getCalcEngine().fixupSheets(this, oldIndexes);
		modified(true);
	}

	/**
	 * For each sheet now in the book, its index before a change (-1 for a new one).
	 */
	private int[] sheetIndexesBefore()
	{
		int[] indexes = new int[getSheetCount()];
		for (int i = 0; i < indexes.length; i++)
			indexes[i] = i;
		return indexes;
	}

	public void deleteSheets(int index, int count) throws CellException
	{
		checkProhibited(Integer.MIN_VALUE);
		if (index < 0 || index + count > getSheetCount() || count >= getSheetCount())
			throw new CellException((short) 2);
		for (int i = 0; i < count; i++)
			getSheet(index + i).clear();
		sheets.delete(index, count);
		renumberSheets();
		getCalcEngine().fixupSheets(this, index, count, 0);
		if (viewInfo.getActiveSheetIndex() >= getSheetCount())
			viewInfo.setActiveSheet(getSheetCount() - 1);
		modified(true);
	}

	public void setNumSheets(int count) throws CellException
	{
		if (count < 1 || count > MAX_SHEETS)
			throw new CellException((short) 2);
		if (count > getSheetCount())
			insertSheets(getSheetCount(), count - getSheetCount());
		else if (count < getSheetCount())
			deleteSheets(count, getSheetCount() - count);
	}

	/**
	 * Moves the view's selected sheets, in their order, before the sheet at toIndex (toIndex ==
	 * the sheet count moves them to the end).
	 */
	public void moveSheet(int toIndex, BookViewApi view) throws CellUtilException
	{
		checkStructureEditable();
		BookViewInfo info = BookViewInfo.fromAPI(view);
		Sheet active = info.getActiveSheet();
		ArrayList<Sheet> order = new ArrayList<Sheet>();
		ArrayList<Sheet> moved = new ArrayList<Sheet>();
		int target = toIndex;
		for (int i = 0; i < getSheetCount(); i++)
		{
			if (info.isSheetSelected(i))
			{
				moved.add(getSheet(i));
				if (i < toIndex)
					target--;
			}
			else
				order.add(getSheet(i));
		}
		order.addAll(Math.max(0, Math.min(target, order.size())), moved);
		int[] oldIndexes = new int[order.size()];
		for (int i = 0; i < oldIndexes.length; i++)
			oldIndexes[i] = order.get(i).getSheetNumber();
		sheets.delete(0, getSheetCount());
		for (int i = 0; i < order.size(); i++)
			sheets.insert(i, order.get(i));
		renumberSheets();
		getCalcEngine().fixupSheets(this, oldIndexes);
		if (active != null)
			info.setActiveSheet(active.getSheetNumber());
		modified(true);
	}

	/**
	 * Inserts copies of the view's selected sheets, in their order, before the sheet at toIndex.
	 */
	public void copySheet(int toIndex, BookViewApi view) throws CellUtilException
	{
		checkStructureEditable();
		BookViewInfo info = BookViewInfo.fromAPI(view);
		ArrayList<Sheet> sources = new ArrayList<Sheet>();
		for (int i = 0; i < getSheetCount(); i++)
			if (info.isSheetSelected(i))
				sources.add(getSheet(i));
		if (getSheetCount() + sources.size() > MAX_SHEETS)
			throw new SheetIndexException();
		int[] oldIndexes = new int[getSheetCount() + sources.size()];
		for (int i = 0; i < oldIndexes.length; i++)
			oldIndexes[i] = i < toIndex ? i : i < toIndex + sources.size() ? -1 : i - sources.size();
		insertSheetsDirect(toIndex, sources.size());
		SheetCopyInfo copyInfo = new SheetCopyInfo(this, this);
		for (int i = 0; i < sources.size(); i++)
			getSheet(toIndex + i).copy(sources.get(i), copyInfo);
		getCalcEngine().fixupSheets(this, oldIndexes);
		modified(true);
	}

	/**
	 * Replaces the contents of this book with a copy of src.
	 */
	public void copyAll(Book src)
	{
		while (getSheetCount() > src.getSheetCount())
		{
			getSheet(getSheetCount() - 1).clear();
			sheets.delete(getSheetCount() - 1, 1);
		}
		while (getSheetCount() < src.getSheetCount())
			insertSheetsDirect(getSheetCount(), 1);
		SheetCopyInfo info = new SheetCopyInfo(this, src);
		for (int i = 0; i < src.getSheetCount(); i++)
		{
			Sheet sheet = getSheet(i);
			sheet.initName(src.getSheet(i).getName(), false, false);
			sheet.copy(src.getSheet(i), info);
		}
		autoRecalc = src.autoRecalc;
		m_bIteration = src.m_bIteration;
		m_nMaxIterations = src.m_nMaxIterations;
		m_nMaxChange = src.m_nMaxChange;
		m_bPrecisionAsDisplayed = src.m_bPrecisionAsDisplayed;
		m_widthsInTwips = src.m_widthsInTwips;
		for (int i = 8; i < 64; i++)
			palette.setRGB(i, src.palette.getRed(i), src.palette.getGreen(i), src.palette.getBlue(i));
		modified(true);
	}

	public void initCacheSheets(short count)
	{
		cacheSheets.setSize(count);
		for (int i = 0; i < count; i++)
			cacheSheets.setObject(i, new CacheSheet(new Sheet(this, -1)));
	}

	public CacheSheet getCacheSheet(int index)
	{
		return (CacheSheet) cacheSheets.getObject(index);
	}

	/**
	 * A hidden sheet that holds the cached values of an external book.
	 */
	public static class CacheSheet
	{
		private final Sheet sheet;

		CacheSheet(Sheet sheet)
		{
			this.sheet = sheet;
		}

		public Sheet getSheet()
		{
			return sheet;
		}
	}

	// ---------------------------------------------------------------------------- defined names

	public int getDefinedNameCount()
	{
		return definedNames.getSize();
	}

	public DefinedName getDefinedName(int index)
	{
		return definedNames.getDefinedName(index);
	}

	/**
	 * The book-level name, or null.
	 */
	public DefinedName findDefinedName(String nameText)
	{
		return findDefinedName(nameText, null);
	}

	/**
	 * The name with scope sheet (null: the book), or null.
	 */
	public DefinedName findDefinedName(String nameText, Sheet sheet)
	{
		for (int i = 0; i < definedNames.getSize(); i++)
		{
			DefinedName name = definedNames.getDefinedName(i);
			if (name.m_sheet == sheet && name.getName().equalsIgnoreCase(nameText))
				return name;
		}
		return null;
	}

	/**
	 * The name as a formula on sheet sees it: its sheet-level name first, else the book's.
	 */
	public DefinedName findBestDefinedName(String nameText, Sheet sheet)
	{
		DefinedName name = sheet != null ? findDefinedName(nameText, sheet) : null;
		return name != null ? name : findDefinedName(nameText, null);
	}

	/**
	 * The definition of a book-level name as formula text relative to row, col; null for none.
	 */
	public String getDefinedName(String nameText, int row, int col)
	{
		DefinedName name = findDefinedName(nameText);
		if (name == null || name.getFormula() == null)
			return null;
		Sheet sheet = getSheet(Math.max(0, viewInfo.getActiveSheetIndex()));
		return getCalcEngine().unparse(name.getFormula(), this, sheet, row, col, m_group.getBasicLocaleInfo()).toString();
	}

	/**
	 * Defines (or redefines) a name; an empty definition deletes it.
	 */
	public DefinedName setDefinedName(String nameText, String definition, Sheet sheet, int row, int col)
			throws CellException
	{
		return setDefinedName(nameText, definition, row, col, null, sheet, m_group.getBasicLocaleInfo());
	}

	public DefinedName setDefinedName(String nameText, String definition, int row, int col, String scopeName, Sheet sheet,
			LocaleSettings locale) throws CellException
	{
		if (nameText == null)
			nameText = scopeName;
		Sheet scope = null;
		DefinedName name = findDefinedName(nameText, scope);
		if (definition == null || definition.length() == 0)
		{
			if (name != null)
				deleteDefinedName(nameText);
			return null;
		}
		if (definition.startsWith("="))
			definition = definition.substring(1);
		Formula formula = getCalcEngine().parse(definition, this, sheet != null ? sheet : getSheet(0), row, col, 0, null,
				locale);
		if (name == null)
		{
			name = makeDefinedName(definedNames.getSize());
			name.setName(nameText);
		}
		name.setFormula(formula);
		getCalcEngine().invalidateRecalc(this);
		modified(true);
		return name;
	}

	/**
	 * A new, empty name at index (as a reader fills them in order).
	 */
	public DefinedName makeDefinedName(int index)
	{
		while (definedNames.getSize() <= index)
			definedNames.add(new DefinedName(this));
		return definedNames.getDefinedName(index);
	}

	public void deleteDefinedName(String nameText)
	{
		for (int i = definedNames.getSize(); i-- > 0;)
		{
			DefinedName name = definedNames.getDefinedName(i);
			if (name.m_sheet == null && name.getName().equalsIgnoreCase(nameText))
			{
				definedNames.delete(i, 1);
				getCalcEngine().fixupRefsTo(name);
			}
		}
	}

	public String getPrintArea(Sheet sheet, LocaleSettings locale)
	{
		return getSheetName("Print_Area", sheet, locale);
	}

	public void setPrintArea(Sheet sheet, String area, LocaleSettings locale) throws CellException
	{
		setSheetName("Print_Area", sheet, area, locale);
	}

	/** The rows and columns repeated on every printed page (the sheet's Print_Titles name). */
	public String getPrintTitles(Sheet sheet, LocaleSettings locale)
	{
		return getSheetName("Print_Titles", sheet, locale);
	}

	public void setPrintTitles(Sheet sheet, String titles, LocaleSettings locale) throws CellException
	{
		setSheetName("Print_Titles", sheet, titles, locale);
	}

	/** The definition of a built-in name local to sheet as text, or null when it is not defined. */
	private String getSheetName(String nameText, Sheet sheet, LocaleSettings locale)
	{
		DefinedName name = findDefinedName(nameText, sheet);
		if (name == null || name.getFormula() == null)
			return null;
		return getCalcEngine().unparse(name.getFormula(), this, sheet, 0, 0, locale).toString();
	}

	/** Defines a built-in name local to sheet; an empty definition removes it. */
	private void setSheetName(String nameText, Sheet sheet, String definition, LocaleSettings locale)
			throws CellException
	{
		DefinedName name = findDefinedName(nameText, sheet);
		if (definition == null || definition.length() == 0)
		{
			if (name != null)
				definedNames.remove(name);
			return;
		}
		if (name == null)
		{
			name = new DefinedName(this);
			name.setName(nameText);
			name.m_sheet = sheet;
			definedNames.add(name);
		}
		name.setFormula(getCalcEngine().parse(definition, this, sheet, 0, 0, 0, null, locale));
	}

	// -------------------------------------------------------------------- fonts and formats

	public Font getDefaultFont()
	{
		return (Font) m_fonts.getObject(0);
	}

	public void setDefaultFont(String fontName, int height)
	{
		setDefaultFont(fontName, height, -1);
	}

	/**
	 * Changes the default font (entry 0); the default row height follows the font's height.
	 */
	public void setDefaultFont(String fontName, int height, int charSet)
	{
		Font font = getDefaultFont();
		font.m_name = fontName;
		font.m_nHeight = height;
		int rowHeight = height * 255 / 200;
		for (int i = 0; i < getSheetCount(); i++)
		{
			Sheet sheet = getSheet(i);
			if (!sheet.m_rowInfo.m_defaultCustom)
				sheet.m_rowInfo.setDefaultSize(rowHeight, true);
		}
		modified(true);
	}

	public Font getFont(int index)
	{
		return (Font) m_fonts.getObject(index);
	}

	public int getFontCount()
	{
		return m_fonts.getSize();
	}

	/**
	 * The font at index, making default fonts up to it (as a reader fills them in order).
	 */
	public Font makeFont(int index)
	{
		while (m_fonts.getSize() <= index)
		{
			Font font = new Font();
			font.copy(getDefaultFont());
			m_fonts.add(font);
		}
		return getFont(index);
	}

	/**
	 * The stored font equal to font (added when new).
	 */
	public Font newFont(Font font)
	{
		return (Font) m_fonts.makeNew(font);
	}

	public void registerFont(Font font)
	{
		if (m_fonts.findEqual(font) < 0)
			m_fonts.add(font);
	}

	public ExtendedFormat getDefaultFormat()
	{
		return (ExtendedFormat) m_formats.getObject(0);
	}

	public int getFormatCount()
	{
		return m_formats.getSize();
	}

	/**
	 * The format at index, or the default format for an index out of range.
	 */
	public ExtendedFormat safeGetFormat(int index)
	{
		return (index >= 0 && index < m_formats.getSize()) ? (ExtendedFormat) m_formats.getObject(index) : getDefaultFormat();
	}

	public ExtendedFormat newFormat(ExtendedFormat format)
	{
		if (format.getBook() != this)
			format = format.copyTo(this);
		return (ExtendedFormat) m_formats.makeNew(format);
	}

	public ValueFormat getDefaultValueFormat()
	{
		return (ValueFormat) m_valFormats.getObject(0);
	}

	public ValueFormat getValueFormat(int index)
	{
		return (index >= 0 && index < m_valFormats.getSize()) ? (ValueFormat) m_valFormats.getObject(index) : null;
	}

	public int getValueFormatCount()
	{
		return m_valFormats.getSize();
	}

	/**
	 * The number format at index, made when the slot holds none (slots below it are kept for
	 * their index). With create, a new slot of a built-in id takes the locale's built-in format;
	 * else it is left for the caller to fill.
	 */
	public ValueFormat makeValueFormat(int index, int builtIn, boolean create)
	{
		if (index < m_valFormats.getSize() && m_valFormats.getObject(index) != null)
			return (ValueFormat) m_valFormats.getObject(index);
		while (m_valFormats.getSize() <= index)
			m_valFormats.add(null);
		ValueFormat format = new ValueFormat();
		String[] builtIns = m_group.getExtendedLocaleInfo().m_valueFormats;
		if (create && index < builtIns.length && builtIns[index] != null)
			format.parse(m_group, new CharBuffer(builtIns[index]), null, m_group.getExtendedLocaleInfo());
		m_valFormats.setObject(index, format);
		return format;
	}

	public ValueFormat newValueFormat(ValueFormat format)
	{
		return (ValueFormat) m_valFormats.makeNew(format);
	}

	/** The codes of the book's number formats of one kind (ValueFormat.getType), as the locale writes them. */
	public String[] getValueFormats(int category, LocaleSettings settings)
	{
		ArrayList<String> codes = new ArrayList<String>();
		CharBuffer code = new CharBuffer();
		for (int i = 0, n = getValueFormatCount(); i < n; i++)
		{
			ValueFormat format = getValueFormat(i);
			if (format == null || format.isHidden() || format.getType() != category)
				continue;
			code.clear();
			format.unparse(getGroup(), settings, code);
			codes.add(code.toString());
		}
		return codes.toArray(new String[codes.size()]);
	}

	public ValidationRule getValidationRule(int index)
	{
		return (ValidationRule) m_validationRules.getObject(index);
	}

	public int getValidationRuleCount()
	{
		return m_validationRules.getSize();
	}

	public ValidationRule makeValidationRule(int index)
	{
		while (m_validationRules.getSize() <= index)
			m_validationRules.add(new ValidationRule());
		return getValidationRule(index);
	}

	/**
	 * The common format of the cells sheet1..sheet2, row1..row2, col1..col2.
	 */
	public CellFormat getCellFormat(int sheet1, int row1, int col1, int sheet2, int row2, int col2) throws CellException
	{
		return new CellFormat(this, sheet1, row1, col1, sheet2, row2, col2);
	}

	/**
	 * A format scan walks many cells; nested scans share one pass of the tables' used marks. Each
	 * scan starts with no cell format checked or visited.
	 */
	public void beginFormatScan()
	{
		if (formatScanDepth++ == 0)
		{
			m_fonts.setNewIndexToUnused();
			m_validationRules.setNewIndexToUnused();
		}
		for (int i = 0; i < m_formats.getSize(); i++)
		{
			ExtendedFormat format = (ExtendedFormat) m_formats.getObject(i);
			if (format != null)
			{
				format.clearChecked();
				format.clearVisited();
			}
		}
	}

	public void resetFormatScan()
	{
		formatScanDepth = 0;
		m_fonts.setNewIndexToIdentity();
		m_validationRules.setNewIndexToIdentity();
	}

	public Palette getPalette()
	{
		return palette;
	}

	public void setPaletteEntry(int index, int red, int green, int blue)
	{
		palette.setRGB(index, red, green, blue);
		modified(true);
	}

	public AutoFiller getAutoFiller()
	{
		if (autoFiller == null)
			autoFiller = new AutoFiller(this);
		return autoFiller;
	}

	public static void formatColNr(int col, TextSink sink)
	{
		sink.append(FormulaText.columnName(col));
	}

	// ---------------------------------------------------------------------------- calculation

	public boolean isAutoRecalc()
	{
		return autoRecalc;
	}

	public void setAutoRecalc(boolean on)
	{
		autoRecalc = on;
		calcModeSet = true;
		if (on)
			checkRecalc();
	}

	/**
	 * Recalculates everything now, whatever the calc mode.
	 */
	public void recalc() throws CellException
	{
		try
		{
			// Not interruptible: a waiting owner of the lock would leave the calculation unfinished.
			getCalcEngine().recalc(this, false, true);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Recalculates what changed, when the book calculates automatically.
	 */
	public void checkRecalc()
	{
		checkRecalc(false);
	}

	public void checkRecalc(boolean force)
	{
		try
		{
			if (force || autoRecalc || m_bForceRecalc)
				getCalcEngine().checkRecalc(this, false, !force);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}

	public void invalidateRecalc()
	{
		getCalcEngine().invalidateRecalc(this);
	}

	public void notifyStartRecalc()
	{
		for (BookListener listener : listeners())
			listener.startRecalc();
	}

	public void notifyEndRecalc(boolean interrupted, boolean resetModified)
	{
		m_bForceRecalc = false;
		for (BookListener listener : listeners())
			listener.endRecalc(!interrupted);
	}

	public boolean isIterationEnabled()
	{
		return m_bIteration;
	}

	public void setIterationEnabled(boolean on)
	{
		m_bIteration = on;
		invalidateRecalc();
	}

	public int getIterationMax()
	{
		return m_nMaxIterations;
	}

	public void setIterationMax(int max)
	{
		m_nMaxIterations = max;
	}

	public double getIterationMaxChange()
	{
		return m_nMaxChange;
	}

	public void setIterationMaxChange(double change)
	{
		m_nMaxChange = change;
	}

	public boolean isPrecisionAsDisplayed()
	{
		return m_bPrecisionAsDisplayed;
	}

	public void setPrecisionAsDisplayed(boolean on)
	{
		m_bPrecisionAsDisplayed = on;
		invalidateRecalc();
	}

	/**
	 * Visits every formula of the book (cells and names), marking what they use.
	 */
	public void visitAllFormulas(boolean used, boolean cyc, Object unused, boolean cells, boolean names,
			boolean interruptible, short flags) throws InterruptedException
	{
		if (cells)
		{
			for (int s = 0; s < getSheetCount(); s++)
			{
				if (interruptible)
					m_group.checkForInterrupt();
				Sheet sheet = getSheet(s);
				for (int r = 0; r <= sheet.getLastRow(); r++)
				{
					CellArray row = sheet.getRow(r);
					if (row == null)
						continue;
					for (int c = 0; c < row.getSize(); c++)
					{
						Cell cell = row.getCell(c);
						if (cell != null && cell.isFormula())
							cell.visitFormula(used, cyc);
					}
				}
				// the formulas of the sheet's shapes: chart series, form controls' ranges and links
				if (sheet.hasDrawing())
				{
					com.mirafen.drawing.Drawing drawing = sheet.getDrawingImpl();
					for (int k = 0; k < drawing.getShapeCount(); k++)
					{
						com.mirafen.drawing.ShapeImpl shape = drawing.getShapeImpl(k);
						if (shape instanceof ChartFactory)
						{
							ChartFactory chart = (ChartFactory) shape;
							for (int f = 0; f < chart.getFormulaCount(); f++)
								if (chart.getFormula(f) != null)
									chart.getFormula(f).setUsed();
						}
						else if (shape.m_cd != null)
						{
							for (int f = 0; f < shape.m_cd.getFormulaCount(); f++)
								if (shape.m_cd.getFormula(f) != null)
									shape.m_cd.getFormula(f).setUsed();
						}
					}
				}
			}
		}
		if (names || cells)
		{
			for (int i = 0; i < definedNames.getSize(); i++)
			{
				Formula formula = definedNames.getDefinedName(i).getFormula();
				if (formula != null)
					formula.setUsed();
			}
		}
	}

	/**
	 * The areas a reference text names ("A1:B5,D3", "Sheet2!A1", a defined name), relative to the
	 * cell row, col of the sheet numbered sheet, read with the locale's separators.
	 */
	public Region getRegion(String text, int sheet, int row, int col, LocaleSettings locale) throws CellException
	{
		FormulaEvaluator engine = getCalcEngine();
		CalcResult result = engine.evaluate(text, getSheet(sheet), row, col, false, locale);
		try
		{
			if (result == null || !result.isRegion())
				throw new ReferenceException(ReferenceException.eIllegalRange);
			Region region = new Region();
			region.copy(result.getRegion());
			return region;
		}
		finally
		{
			if (result != null)
				engine.release(result);
		}
	}

	// ------------------------------------------------------------------------------ protection

	/**
	 * Refuses an action that the book's structure or window protection forbids.
	 */
	public void checkProhibited(int flags) throws CellException
	{
		if (protectionSet && (protectionFlags & flags) != 0)
			throw new ProtectionException(ProtectionException.eBookIsProtected);
	}

	/**
	 * Refuses a change of the sheets (move, copy) that the book's structure protection forbids, as
	 * an operation error.
	 */
	private void checkStructureEditable() throws CellUtilException
	{
		try
		{
			checkProhibited(Integer.MIN_VALUE);
		}
		catch (CellException e)
		{
			OperationException refused = new OperationException();
			refused.initCause(e);
			throw refused;
		}
	}

	public void setProtection(boolean on, String password, int flags)
	{
		protectionSet = on;
		protectionFlags = on ? flags : 0;
		protectionPassword = password;
		passwordHash = password == null ? 0 : Sheet.hashPassword(password);
		modified(true);
	}

	/**
	 * The workbook's file protection: the password to modify (write reservation) and the cipher of
	 * an encrypted file.
	 */
	public static class BookProtection
	{
		public short writeResPassword;
		public String writeResUser;
		public short cipher;
		public String password;
	}

	// ------------------------------------------------------------------------------- listeners

	public void addBookListener(BookListener listener)
	{
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void removeBookListener(BookListener listener)
	{
		listeners.remove(listener);
	}

	public int getBookListenerCount()
	{
		return listeners.size();
	}

	public BookListener getBookListener(int index)
	{
		return listeners.get(index);
	}

	private BookListener[] listeners()
	{
		return listeners.toArray(new BookListener[listeners.size()]);
	}

	public void beginUpdate()
	{
		updateDepth++;
	}

	public void endUpdate()
	{
		if (--updateDepth <= 0)
		{
			updateDepth = 0;
			for (BookListener listener : listeners())
			{
				try
				{
					listener.bookUpdate(false);
				}
				catch (InterruptedException e)
				{
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	public boolean isNotificationSuppressed()
	{
		return updateDepth > 0;
	}

	/**
	 * Marks the book changed (or, with false, saved).
	 */
	public void modified(boolean changed)
	{
		if (changed)
		{
			modifiedCount++;
			modified = true;
		}
		else
		{
			modified = false;
		}
	}

	public boolean isModified()
	{
		return modified;
	}

	public int getModifiedCount()
	{
		return modifiedCount;
	}

	/**
	 * Tells the listeners what changed: types mt1, mt2 in the area tab1..tab2, row1..row2,
	 * col1..col2.
	 */
	public void notifyModified(int mt1, int mt2, int tab1, int row1, int col1, int tab2, int row2, int col2)
	{
		modified(true);
		if (isNotificationSuppressed())
			return;
		for (BookListener listener : listeners())
			listener.modified(tab1, row1, col1, tab2, row2, col2, mt1, mt2);
	}

	// ------------------------------------------------------------------------------------ views

	public int newViewSerialNumber()
	{
		return ++viewSerialNumber;
	}

	public BookViewInfo createBookViewInfo(SSView view)
	{
		return new BookViewInfo(this, view);
	}

	public BookViewInfo getHeadlessBookViewInfo()
	{
		if (headlessViewInfo == null)
			headlessViewInfo = viewInfo;
		return headlessViewInfo;
	}

	public void setHeadlessBookViewInfo(BookViewInfo info)
	{
		headlessViewInfo = info;
	}

	public SheetViewInfo getSheetViewInfo(BookViewInfo bookViewInfo, int sheetIndex)
	{
		return getSheet(sheetIndex).getViewInfo(bookViewInfo);
	}

	/**
	 * Makes the given view settings the book's own (active sheet and sheet views).
	 */
	public void propagateViewInfo(BookViewInfo info)
	{
		viewInfo.setActiveSheet(Math.min(info.getActiveSheetIndex(), getSheetCount() - 1));
	}

	public int getHorzResolution()
	{
		return horzResolution;
	}

	public int getVertResolution()
	{
		return vertResolution;
	}

	public boolean isColWidthInTwips()
	{
		return m_widthsInTwips;
	}

	public void setColWidthInTwips(boolean twips)
	{
		m_widthsInTwips = twips;
	}

	/**
	 * 1 when column widths are in twips, 0 when in 1/256 of a character.
	 */
	public short getColWidthUnits()
	{
		return (short) (m_widthsInTwips ? 1 : 0);
	}

	public StepUndoableEdit getUndoable()
	{
		return getCalcEngine().getUndoableBookEdit(this);
	}

	/**
	 * The undo of drawing edits is recorded on the book.
	 */
	public UndoClient getUndoClient()
	{
		return this;
	}

	public UndoClient getUndoClient(com.mirafen.drawing.ShapeUndoEdit edit)
	{
		return this;
	}

	public Book getUndoBook()
	{
		return this;
	}

	// ---------------------------------------------------------------------------- drawing, pivots

	public boolean hasDrawingGroup()
	{
		return drawingGroup != null;
	}

	public DrawingGroup getDrawingGroupImpl()
	{
		if (drawingGroup == null)
		{
			if (getSheetCount() == 0)
				insertSheetsDirect(0, 1);
			drawingGroup = new DrawingGroup(getSheet(0).getDrawingClient());
		}
		return drawingGroup;
	}

	/**
	 * The document settings of the book: the options it is saved with.
	 */
	public DocumentSaveOptionsHolder getDocument()
	{
		if (document == null)
			document = new DocumentSaveOptionsHolder(this);
		return document;
	}

	public boolean hasPivotGroup()
	{
		return pivotGroup != null;
	}

	public pivot.PivotGroup getPivotGroupImpl()
	{
		if (pivotGroup == null)
			pivotGroup = new pivot.PivotGroup(this);
		return pivotGroup;
	}

	public pivot.Cache makePivotCache()
	{
		pivot.Cache cache = new pivot.Cache(this);
		cache.setLegacyNewIndex(pivotCaches.size());
		pivotCaches.add(cache);
		return cache;
	}

	public pivot.Cache getPivotCache(int index)
	{
		return pivotCaches.get(index);
	}

	/** Drops a cache that makePivotCache made and that could not be read. */
	public void removePivotCache(pivot.Cache cache)
	{
		pivotCaches.remove(cache);
		for (int i = 0; i < pivotCaches.size(); i++)
			pivotCaches.get(i).setLegacyNewIndex(i);
	}

	// ------------------------------------------------------------------------------ files

	public WorkbookSettings getReadResults()
	{
		return readResults;
	}

	public short read(InputStream in) throws IOException, CellException
	{
		return read(readAll(in), new LoadOptions()).getFileType();
	}

	public short read(String fileName) throws IOException, CellException
	{
		return read(fileName, new LoadOptions()).getFileType();
	}

	public WorkbookSettings read(String fileName, LoadOptions options) throws IOException, CellException
	{
		InputStream in = new FileInputStream(fileName);
		try
		{
			WorkbookSettings settings = read(readAll(in), options);
			setName(new java.io.File(fileName).getName());
			return settings;
		}
		finally
		{
			in.close();
		}
	}

	/**
	 * Reads a workbook from the stream; template, when given, becomes the book's Excel template.
	 */
	public WorkbookSettings read(InputStream in, app.io.StreamUtil template, LoadOptions options) throws IOException, CellException
	{
		WorkbookSettings settings = read(readAll(in), options);
		if (template != null)
			templateFile = template;
		return settings;
	}

	public short readFromBlob(byte[] data) throws IOException, CellException
	{
		return read(data, new LoadOptions()).getFileType();
	}

	/**
	 * Reads a workbook file (xlsx, or an xls compound file) into this book, replacing its contents.
	 */
	public WorkbookSettings read(byte[] data, LoadOptions options) throws IOException, CellException
	{
		getLock();
		try
		{
			clearForRead();
			if (data.length >= 2 && data[0] == 'P' && data[1] == 'K')
			{
				BookModelImpl model = new BookModelImpl(this);
				new WorkbookImporter(new ooxml.PartSource(new ByteArrayInputStream(data)), model).Construct();
				readResults = new WorkbookSettings(this);
				readResults.fileType = 15;
			}
			else
			{
				try
				{
					readResults = BiffWorkbookReader.readBook(this, data, options);
				}
				catch (com.mirafen.util.CookieHolder recovery)
				{
					// drawings of the file share shape ids: it is read again with the cookie that
					// makes the drawing code give such shapes new ids
					if (recovery.getCookie() == null)
						throw recovery;
					clearForRead();
					readResults = BiffWorkbookReader.readBook(this, data, options, recovery);
				}
			}
			if (getSheetCount() == 0)
				insertSheetsDirect(0, 1);
			finishLoad();
			onNewBook();
			return readResults;
		}
		finally
		{
			releaseLock();
		}
	}

	/**
	 * A reader starts: the cell formats are read in file order into an empty table.
	 */
	public void beginRead()
	{
		m_formats.setSize(0);
	}

	private void clearForRead()
	{
		for (int i = 0; i < getSheetCount(); i++)
			getSheet(i).clear();
		sheets.setSize(0);
		definedNames.setSize(0);
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	public void write(Sheet activeSheet, String fileName, SaveOptions options) throws IOException, CellException
	{
		OutputStream out = new FileOutputStream(fileName);
		try
		{
			write(activeSheet, out, options);
		}
		finally
		{
			out.close();
		}
	}

	/**
	 * Writes the book in the options' file type: tab-separated text (type 2 or 10), else an Excel
	 * workbook through the book writer.
	 */
	public void write(Sheet activeSheet, OutputStream out, SaveOptions options) throws IOException, CellException
	{
		getLock();
		try
		{
			prepareSave();
			short type = options.fileType;
			if (type == 2 || type == 10)
			{
				app.io.StreamWriter writer = new app.io.StreamWriter(out);
				activeSheet.writeDelimitedText(0, 0, Math.max(activeSheet.getLastRow(), 0), Math.max(activeSheet.getLastCol(), 0),
						true, writer, type == 2 ? '\t' : ',', (short) options.codePage);
				writer.flush();
			}
			else
			{
				try
				{
					app.io.StreamAdapter adapter = new app.io.StreamAdapter(new app.io.StreamWriter(out));
					OleBookWriter writer = new OleBookWriter(this, adapter, null);
					writer.write();
					writer.close();
					adapter.release();
				}
				catch (IOException e)
				{
					throw e;
				}
				catch (CellException e)
				{
					throw e;
				}
				catch (Exception e)
				{
					throw new IOException(e);
				}
			}
			if (saveRecalc)
				modified(false);
		}
		finally
		{
			releaseLock();
		}
	}

	public byte[] writeToBlob(Sheet activeSheet, SaveOptions options) throws IOException, CellException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		write(activeSheet, out, options);
		return out.toByteArray();
	}

	public void writeURL(Sheet activeSheet, URL url, SaveOptions options) throws IOException, CellException
	{
		URLConnection connection = url.openConnection();
		connection.setDoOutput(true);
		OutputStream out = connection.getOutputStream();
		try
		{
			write(activeSheet, out, options);
		}
		finally
		{
			out.close();
		}
	}
}
