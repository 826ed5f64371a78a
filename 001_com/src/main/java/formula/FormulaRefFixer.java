/*
 * Rewrites the cell, area and sheet references inside formulas when cells, sheets or books are
 * moved, copied or deleted. It also serves the book group as its formula service: it parses,
 * unparses, evaluates and builds formulas, schedules recalculation and garbage collection, and
 * owns the shared tables of book links, extern-sheet references and name references. A reference
 * fixup first loads the source and destination rectangles into fields. fixupAll then walks the
 * formula cells and afterwards each book's validation rules, conditional formats, shape formulas
 * and data validations, passing each formula to a FixerUpper strategy. fixupToken and
 * copyCurrentFormula share curFormula, curToken, curRow, curCol and copyOnWrite, so a formula is
 * cloned once before its first change and interned at the end. Dirty flags set by the invalidate
 * methods are cleared lazily by checkEverything, and background work runs through run on the
 * group's thread pool under the group lock.
 */
package formula;


import com.mirafen.CellException;
import com.mirafen.drawing.ShapeImpl;
import com.mirafen.ss.Book;
import com.mirafen.ss.ExtendedFormat;
import com.mirafen.ss.ConditionalFormat;
import com.mirafen.ss.DVRecord;
import com.mirafen.ss.DefinedName;
import com.mirafen.ss.MultiAreaRange;
import com.mirafen.ss.IndexTokenReader;
import com.mirafen.ss.ReferenceException;
import com.mirafen.ss.Sheet;
import com.mirafen.ss.TArea;
import com.mirafen.ss.ValidationRule;
import com.mirafen.ss.TAreaConst;
import com.mirafen.ss.RelatedBooks;
import com.mirafen.ss.Cache;
import com.mirafen.util.LocaleSettings;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.CellValue;
import com.mirafen.util.CompareFlags;
import com.mirafen.util.CellValueArray;
import com.mirafen.util.ThreadPool;
import com.mirafen.util.WeightCursor;
import com.mirafen.util.CharArrayView;
import com.mirafen.paint.Rect;
import formula.tokens.ErrorToken;

public class FormulaRefFixer extends com.mirafen.util.HintedBase 
                             implements com.mirafen.ss.FormulaEvaluator, Runnable
	{
	/**
	 * Listener that ignores creation events. beginResolveDataExtensions installs it when given
	 * null, so resolveListener is non-null for the whole resolve and isResolvingDataExtensions
	 * stays true.
	 */
	private static final Cache.BuilderListener emptyListener = new Cache.BuilderListener()
		{
		public void onCreate(Cache uz)
			{
			}
		};

	public com.mirafen.util.ThreadLocale m_group;
	com.mirafen.ss.BookCache           bookCache;
	/**
	 * Shared error result: the IndexTokenReader overload of evaluate writes it into the extension
	 * whenever evaluation throws. The static block below sets its error code once.
	 */
	private static CellValue errorValue = new CellValue();

	static         
		{
		errorValue.setError((short)3);
		}

	/**
	 * Interns formulas so that a changed formula from a fixup is replaced by the pooled equal
	 * instance; gc compacts it.
	 */
	FormulaPool    formulaPool;
	
	com.mirafen.util.IndexedTable supBookTable;     //List of BookLinks   
	/**
	 * Entries are matched by book link plus first and last sheet. A first sheet of -2 with a last
	 * sheet of -2 survives rebuildSupBooks, while other negative ranges there become -1/-1.
	 */
	com.mirafen.util.IndexedTable externSheetTable; //List of ExternalSheetRefs
	/**
	 * undoSaved is set by sharedCopy when the copy is an undo save; gcScheduled and supBooksDirty
	 * ask the next background run for a gc and a link rebuild.
	 */
	boolean              undoSaved, gcScheduled, supBooksDirty;
	/** Set while writing when formulas refer to their own book through an extern sheet reference. */
	boolean              selfReferenced;
	/**
	 * The three dirty flags are cleared by their check methods; while fixingUpDataExtensions is
	 * set those checks leave the flags set for a later call.
	 */
	boolean              sharedFieldsDirty, sharedGroupingsDirty, sharedVirtualNamesDirty, fixingUpDataExtensions;
	/**
	 * Non-null only between beginResolveDataExtensions and endResolveDataExtensions; while set,
	 * checkRecalc, checkInvokeLater and checkGC do nothing and gc reschedules itself.
	 */
	Cache.BuilderListener   resolveListener;
	/**
	 * Sources handed in by the begin methods for data extensions; borrowParser copies recalcSource
	 * and fieldSource into parsers during a resolve; both end methods clear them.
	 */
	com.mirafen.ss.TokenParser     numberSource;
	com.mirafen.ss.TokenParser     recalcSource;
	com.mirafen.ss.TokenParser     fieldSource;
	/**
	 * Creates formula cells with no formula through getFormulaCell, which also resets the recalc
	 * order of the cell's book; isSimpleCell answers with the cell's isFormula.
	 */
	private final com.mirafen.ss.Cell.Factory cellFactory = new com.mirafen.ss.Cell.Factory()
		{
		@Override
		protected com.mirafen.ss.Cell createCell(Sheet sheet, ExtendedFormat cs, int row, int col)
			{
			return FormulaRefFixer.this.getFormulaCell(sheet, cs, row, col, null);
			}

		@Override
		protected boolean isSimpleCell(com.mirafen.ss.Cell cell)
			{
			return cell.isFormula();
			}
		};
	AreaToken              seedArea;
	// background recalc/gc scheduling state
	private boolean      invokeLaterPending;
	/**
	 * Set when a run is interrupted and cleared when a new run is queued; the retrying run gives
	 * up if it finds it cleared.
	 */
	private boolean      restartPending;
	/**
	 * True while an interrupted run is waiting to requeue, so only one interrupted run at a time
	 * takes the retry path.
	 */
	private boolean      running;
	/**
	 * Created lazily by getCloneCursor and dropped by gc. fixupAll walks cells with it, and its
	 * book and sheet overrides give fixupToken the book and sheet of tokens that carry no
	 * extern-sheet reference.
	 */
	FormulaCellCursor     cloneCursor;
	/**
	 * Source pools hold token parsers; the name tables hold NameRef entries whose m_objs are
	 * resolved against the matching pool (fields, groupings, virtual names).
	 */
	com.mirafen.util.IndexedTable       fieldSourcePool;
	com.mirafen.util.IndexedTable       fieldTable;
	com.mirafen.util.IndexedTable       groupingTable;
	com.mirafen.util.IndexedTable       virtualNameTable;
	com.mirafen.util.IndexedTable       groupingSourcePool;
	com.mirafen.util.IndexedTable       virtualNameSourcePool;
	com.mirafen.util.IndexedTable       virtualRefTable;
	com.mirafen.util.IndexedTable       consolidationTable;
	SignedSumAccumulator signedSum;
	LogicalAggregate            trueTokenPool;
	LogicalAggregate            falseTokenPool;
	CountAggregate countFunction;
	AverageAggregate         averageAggregate;
	MinAggregate            minAggregate;
	Rect            rect;
	SumOfSquares        sumOfSquares;
	XirrFunction        financial;
	/**
	 * The parser, evaluator and unparse pools are singly linked free lists through each object's
	 * next field; gc drops them so they are rebuilt on demand.
	 */
	private ParserHolder parserPool;
	FormulaEvaluator     evalPool;
	UnparseState         unparsePool;
	/**
	 * Built once with 51 buffers by borrowUnparseState and shared by every unparse state until gc
	 * clears it.
	 */
	CharBuffer[]         charBuffers;
	/**
	 * Free list of token builders linked through m_next; takeTokenBuilder pops one and release
	 * pushes it back.
	 */
	protected TokenList  spareBuilders;

	/**
	 * Leaves the tables unset: init, or at least initTables, must run before any table or pool is
	 * used.
	 */
	public FormulaRefFixer()
		{
		undoSaved = false;
		fixingUpDataExtensions = false;
		resolveListener = null;
		numberSource = recalcSource = fieldSource = null;
		seedArea = new AreaToken( 0, 0, 0, 0, false, false, false, false, (short)37, 0);
		}

	public void initTables()
		{
		supBookTable = new com.mirafen.util.IndexedTable(BookLink.class);
		externSheetTable = new com.mirafen.util.IndexedTable(ExternalSheetRef.class);
		fieldSourcePool = new com.mirafen.util.IndexedTable(com.mirafen.ss.TokenParser.class);
		fieldTable = new com.mirafen.util.IndexedTable(NameRef.class);
		groupingTable = new com.mirafen.util.IndexedTable(NameRef.class);
		virtualNameTable = new com.mirafen.util.IndexedTable(NameRef.class);
		groupingSourcePool = new com.mirafen.util.IndexedTable(com.mirafen.ss.TokenParser.class);
		virtualNameSourcePool = new com.mirafen.util.IndexedTable(com.mirafen.ss.TokenParser.class);
		virtualRefTable = new com.mirafen.util.IndexedTable(NamedRef.class);
		consolidationTable = new com.mirafen.util.IndexedTable(ConsolidationRef.class);
		}

	/**
	 * Must be called once before the other methods. It creates the aggregate helpers, the tables
	 * through initTables and the formula pool.
	 */
	public void init(com.mirafen.ss.BookCache bookCache, com.mirafen.util.ThreadLocale m_group)
		{
		this.bookCache = bookCache;
		this.m_group = m_group;

		signedSum = new SignedSumAccumulator();
		trueTokenPool = new LogicalAggregate(true);
		falseTokenPool = new LogicalAggregate(false);
		countFunction = new CountAggregate();
		averageAggregate = new AverageAggregate();
		minAggregate = new MinAggregate();
		rect = new Rect();
		sumOfSquares = new SumOfSquares();
		financial = new XirrFunction();
		initTables();
		formulaPool = new FormulaPool();
		}

	static final boolean alwaysTrue()
		{
		return true;
		}

	/**
	 * Settles the dirty tables first. Then, if the related books need recalc and no data-extension
	 * resolve is under way, it scans the group from the last book down and recalcs only the first
	 * book that qualifies, then stops. With bAutoOnly a book is skipped unless it is forced or set
	 * to auto recalc.
	 */
	public void checkRecalc( Book book, boolean bThrow, boolean bAutoOnly) throws InterruptedException
		{
		checkEverything();
		RelatedBooks wb = book.m_relatedBooks;
		if (wb.m_bNeedsRecalc && resolveListener == null)
			{
			Book books[] = wb.m_books;
			for (int i = books.length; i-- > 0;)
				{
				book = books[i];
				if (!book.m_bForceRecalc && bAutoOnly && !book.isAutoRecalc())
					continue;
				recalc( book, bThrow, book.m_bForceRecalc);
				break;
				}
			}
		}

	public void checkSupBooks()
		{
		if (supBooksDirty)
			rebuildSupBooks();
		}
	/**
	 * Each shared-name check re-resolves its NameRef table against its source pool and only then
	 * clears the flag, so a failed resolve leaves the table marked dirty.
	 */
	public void checkSharedFields()
		{
		if (sharedFieldsDirty && !fixingUpDataExtensions)
			{
			resolveNameRefs(fieldTable, fieldSourcePool);
			sharedFieldsDirty = false;
			}
		}
	public void checkSharedGroupings()
		{
		if (sharedGroupingsDirty && !fixingUpDataExtensions)
			{
			resolveNameRefs(groupingTable, groupingSourcePool);
			sharedGroupingsDirty = false;
			}
		}
	public void checkSharedVirtualNames()
		{
		if (sharedVirtualNamesDirty && !fixingUpDataExtensions)
			{
			resolveNameRefs(virtualNameTable, virtualNameSourcePool);
			sharedVirtualNamesDirty = false;
			}
		}
	/**
	 * Called at the start of parsing, evaluation, recalc, gc and the run loop, so link and name
	 * tables are rebuilt before anything reads them. Link rebuilding runs first, ahead of the
	 * three name resolutions.
	 */
	public void checkEverything()
		{
		checkSupBooks();
		checkSharedFields();
		checkSharedGroupings();
		checkSharedVirtualNames();
		}

	/**
	 * Queues the background run only when the related books need recalc and no data-extension
	 * resolve holds recalc back.
	 */
	public void checkInvokeLater( Book book)
		{
		if (book.m_relatedBooks.m_bNeedsRecalc && resolveListener == null)
			invokeLaterIfIdle();
		}

	public com.mirafen.ss.CalcResult evaluate( com.mirafen.ss.Formula formula, Sheet sheet, int nRow, int nCol, boolean bIgnoreEr)
		{
		return evaluate(formula, sheet, nRow, nCol, bIgnoreEr, false);
		}

	/**
	 * Casts the book's related-books object to RecalcEngine, which getRelatedBooks and
	 * rebuildSupBooks always create, and lets it evaluate after the tables are settled.
	 */
	public com.mirafen.ss.CalcResult evaluate( com.mirafen.ss.Formula formula, Sheet sheet, int nRow, int nCol, boolean bIgnoreEr, boolean bForce)
		{
		checkEverything();
		return ((RecalcEngine)sheet.m_book.m_relatedBooks).evaluate(formula, sheet, nRow, nCol, bIgnoreEr, bForce);
		}

	/**
	 * Parses with flag value 1048576 at the given cell; a null formula, which parse returns for a
	 * null or empty string, becomes a bad-formula ReferenceException.
	 */
	public com.mirafen.ss.CalcResult evaluate( String s, Sheet sheet, int row, int col, boolean flag, LocaleSettings loc) throws ReferenceException
		{
		com.mirafen.ss.Formula formula = parse( s, sheet.getBook(), sheet, row, col, 1048576, null, loc);
		if (formula == null)
			throw new ReferenceException(ReferenceException.eBadFormula);
		return evaluate(formula, sheet, row, col, flag);
		}

	/**
	 * Always returns null; the result goes into the extension instead. Any exception during
	 * evaluation writes the shared error value, and the finally block clears the extension and
	 * returns the calc state to its pool.
	 */
	public com.mirafen.ss.CalcResult evaluate(com.mirafen.ss.Formula formula, Sheet sheet, IndexTokenReader indexextension)
		{
		FormulaEvaluator calcstate = borrowCalcState((RecalcEngine)sheet.m_book.m_relatedBooks);
		    calcstate.m_val = calcstate.stackBase;
		    try {
		      calcstate.m_indexExtension = indexextension;
		      calcstate.m_iRelativeColOffset = 0;
		      calcstate.m_iRelativeRowOffset = 0;
		      calcstate.m_sheet = sheet;
		      calcstate.m_book = sheet.m_book;
		      calcstate.m_calcToken = ((Formula )formula).m_firstToken;
		      Token token;
		      // Runs until m_calcToken is null, so each token's evaluate is relied on to advance
		      // m_calcToken; a token that did not would loop forever.
		      while ((token = calcstate.m_calcToken) != null) {
		          token.evaluate( calcstate);
		      }
		      calcstate.m_val.checkNumber();
		      indexextension.setValue(calcstate.m_val);
		      // Resets the value stack to its base so the pooled state starts empty next time.
		      calcstate.m_val = calcstate.stackBase;
		      return null;
		    } catch (Exception ex) {
		      indexextension.setValue( errorValue);
		      return null;
		    }	finally{
		    calcstate.m_indexExtension = null;
		    if (calcstate != null)
		      release( calcstate);
		    }
		}

	/**
	 * Loads the source and destination rectangles into fields, decodes the flag bits and runs
	 * fixupAll with a strategy that treats every cell, sheet, book and name as in scope. Bit 0x80
	 * sets fixupAllRefs, bit 1 clipRanges and bit 4 fixupConditionalFormats. Validation-rule mode
	 * needs 0x10 set with 0x40 clear, and consolidation mode needs 0x20 set with 0x40 clear. For
	 * example, flags 0x30 turn both modes on and ordinaryFixup off, while 0x70 turns both off.
	 */
	public void fixup(Book srcBook, int iSrcSheet1, int iSrcRow1, int iSrcCol1, int iSrcSheet2,
			int iSrcRow2, int iSrcCol2, Book dstBook, int iDstSheet1, int iDstRow1, int iDstCol1, int iDstSheet2,
			int iDstRow2, int iDstCol2, int iFixupFlags)
		{
		this.srcBook = srcBook;

		srcSheet1 = iSrcSheet1;
		srcRow1 = iSrcRow1;
		srcCol1 = iSrcCol1;
		srcSheet2 = iSrcSheet2;
		srcRow2 = iSrcRow2;
		srcCol2 = iSrcCol2;

		this.dstBook = dstBook;

		dstSheet1 = iDstSheet1;
		dstRow1 = iDstRow1;
		dstCol1 = iDstCol1;
		dstSheet2 = iDstSheet2;
		dstRow2 = iDstRow2;
		dstCol2 = iDstCol2;
		fixupAllRefs = (iFixupFlags & 0x80) != 0;
		clipRanges = (iFixupFlags & 1) != 0;
		fixupConditionalFormats = (iFixupFlags & 4) != 0;
		// Find out if we are rewriting validation rules or consolidation ranges
		fixupValidationRules = (iFixupFlags & 0x50) == 16;
		fixupConsolidationRanges = (iFixupFlags & 0x60) == 32;
		ordinaryFixup = !(fixupValidationRules | fixupConsolidationRanges);
		// Moving rows 5..9 to 8..12 gives rowDelta 3; fixupToken adds the deltas to references
		// that lie wholly in the source.
		rowDelta = iDstRow1 - iSrcRow1;
		colDelta = iDstCol1 - iSrcCol1;
		// Relative row and column parts are shifted while sheetScope is false; scopeActive marks
		// that cell formulas are still being visited.
		sheetScope = false;
		scopeActive = true;
		fixupAll(new FixerUpper()
			{
			final boolean dstContainsAllValidationRules(Book book)
				{
				return true;
				}

			final void fixupValidationRules(Sheet sheet)
				{
				}

			final boolean dstContains(FormulaCell formulacell)
				{
				return true;
				}

			final boolean dstContains(Sheet sheet)
				{
				return true;
				}

			final boolean dstContains(Book book)
				{
				return true;
				}

			final boolean dstContains(DefinedName definedname)
				{
				return true;
				}

			// Takes the position from the cursor, both as the anchor for relative references and
			// as the cell's own row and column.
			final void fixup(FormulaCellCursor gz, FormulaCell formulacell)
				{
				curRow = gz.getRow();
				curCol = gz.getCol();
				formulacell.setRC(curRow, curCol);
				}

			final Formula fixup(Sheet sheet, Formula formula)
				{
				return fixupSheetFormula(sheet, formula);
				}

			final void fixupConditionalFormats(Book book, Sheet sheet)
				{
				fixupConditionalFormatsOf(book, sheet);
				}

			// Called before the book-level passes: book-level formulas are then fixed with anchor
			// 0,0, no cellInRange and scopeActive off.
			final void finishedCellFormulas()
				{
				curRow = curCol = 0;
				cellInRange = false;
				scopeActive = false;
				}

			final void resetFixup()
				{
				curToken = null;
				curFormula = null;
				}

			// Consolidation ranges are fixed last, with the same arguments this fixup received.
			final void fixupConsolidationRanges()
				{
				for (int j = consolidationTable.getSize(); j-- > 0;)
					((ConsolidationRef)consolidationTable.getObject(j)).fixup(FormulaRefFixer.this, srcBook, iSrcSheet1, iSrcRow1, iSrcCol1,
					iSrcSheet2, iSrcRow2, iSrcCol2, dstBook, iDstSheet1, iDstRow1, iDstCol1, iDstSheet2, iDstRow2,
					iDstCol2, iFixupFlags);

				}

		});
		return;
		}

	boolean fixupAllRefs;
	boolean clipRanges;
	boolean fixupConditionalFormats;
	boolean fixupValidationRules;
	boolean fixupConsolidationRanges;
	boolean ordinaryFixup;
	/**
	 * When true, fixupToken treats relative row and column parts as fixed and does not move them.
	 */
	boolean sheetScope;
	boolean scopeActive;
	/**
	 * True until curFormula has been cloned for the current formula; copyCurrentFormula clears it
	 * after cloning.
	 */
	boolean copyOnWrite;
	/**
	 * The anchor cell of the formula lies in the destination area, so shiftRow and shiftCol take
	 * off the move delta when they turn relative offsets into absolute positions.
	 */
	boolean cellInRange;
	/**
	 * Set by fixupToken when a moved end leaves the grid or when an unmoved reference lies wholly
	 * in the destination; the token then becomes an error token.
	 */
	boolean refInvalid;
	Book srcBook;
	int srcSheet1;
	int srcRow1;
	int srcCol1;
	int srcSheet2;
	int srcRow2;
	int srcCol2;
	Book dstBook;
	int dstSheet1;
	int dstRow1;
	int dstCol1;
	int dstSheet2;
	int dstRow2;
	int dstCol2;
	int rowDelta;
	int colDelta;
	/**
	 * copySheets is indexed by source sheet number and holds the copy in the destination book, or
	 * null; sheetCopied is indexed by destination sheet number.
	 */
	Sheet[] copySheets;
	boolean[] sheetCopied;
	/**
	 * Set only during fixupRefsTo. It switches fixupSheetFormula from position fixup to
	 * retargeting tokens that name this defined name.
	 */
	DefinedName targetName;
	Token curToken;
	Formula curFormula;
	int curRow;
	int curCol;

	/**
	 * Retargets the sheet references in both formulas of each conditional format through
	 * fixupFormula and changes the format in place. The cursor overrides supply the book and sheet
	 * for the duration and are cleared afterwards.
	 */
	private void fixupCopiedConditionalFormats( Sheet sheet)
		{
		cloneCursor.setBookOverride(sheet.m_book);
		cloneCursor.setSheetOverride(sheet);
		for (int i = sheet.getConditionalFormatInfoCount(); i-- > 0;)
			{
				{
				ConditionalFormat conditionalformat = sheet.getConditionalFormatInfo(i);
				Formula formula = (Formula)conditionalformat.m_formula1.m_formula;
				if (formula != null)
					{
					formula = fixupFormula(formula);
					if (formula != (Formula)conditionalformat.m_formula1.m_formula)
						conditionalformat.m_formula1.m_formula = formula;
					}
				formula = (Formula)conditionalformat.m_formula2.m_formula;
				if (formula != null)
					{
					formula = fixupFormula(formula);
					if (formula != (Formula)conditionalformat.m_formula2.m_formula)
						conditionalformat.m_formula2.m_formula = formula;
					}
				}
			}

		cloneCursor.clearSheetOverride();
		cloneCursor.clearBookOverride();
		}

	/**
	 * Each area of a conditional-format entry (the sheet keeps a format with its areas) is fixed
	 * against its own top-left cell. When an area's fixed format differs from that of the area
	 * before it, the area is split off into a new entry so other areas keep their format.
	 */
	private void fixupConditionalFormatsOf(Book book, Sheet sheet)
		{
		// Relative parts are moved here, each measured against the top-left cell of its area.
		sheetScope = false;
		cloneCursor.setBookOverride(book);
		cloneCursor.setSheetOverride(sheet);
		for (int i = sheet.getConditionalFormatInfoCount(); i-- > 0;)
			{
			ConditionalFormat.Array formats = new ConditionalFormat.Array();
			formats.add(sheet.getConditionalFormatInfo(i));
			TArea[] areas = sheet.getConditionalFormatAreas(i);
			java.util.ArrayList<TArea> keptAreas = new java.util.ArrayList<TArea>();
			ConditionalFormat.Array previousFormats = null;
			// Walks the areas from last to first; inserting kept areas at index 0 keeps their
			// original order. With areas A, B, C whose fixed formats are equal for C and B but
			// differ for A, C and B stay in the entry and A is added as a new entry.
			for (int j = areas.length; j-- > 0;)
				{
				TAreaConst area = areas[j];
				curRow = area.getRow1();
				curCol = area.getCol1();
				cellInRange = book == dstBook && sheet.getSheetNumber() >= dstSheet1 && sheet.getSheetNumber() <= dstSheet2 && inDstArea( curRow, curCol);
				ConditionalFormat.Array fixedFormats = fixupFormatArray(formats, sheet);
				// The comparison is against the formats of the last kept area, so only areas whose
				// fixed result matches it stay together.
				if (previousFormats != null && !previousFormats.equals(fixedFormats))
					sheet.addConditionalFormatsWithoutShrink(new ConditionalFormat[] {fixedFormats.get(0)}, new TArea[] {areas[j]});
				else
					{
					keptAreas.add(0, areas[j]);
					previousFormats = fixedFormats;
					}
				}
			// Stays null only when the entry has no areas, in which case the entry is left
			// unchanged.
			if (previousFormats != null)
				sheet.setConditionalFormatInfo(i, previousFormats.get(0), keptAreas.toArray(new TArea[keptAreas.size()]));
			}

		cloneCursor.clearSheetOverride();
		cloneCursor.clearBookOverride();
		// Restores the book-level position state before fixupAll continues with the sheet's other
		// formulas.
		curRow = curCol = 0;
		cellInRange = scopeActive = false;
		sheetScope = true;
		}

	/**
	 * Clones the whole array under a copy context so the sheet's own formats stay untouched, fixes
	 * both formulas of each clone, and releases the context. The clone is returned even when
	 * nothing changed, so callers compare results by equality.
	 */
	private ConditionalFormat.Array fixupFormatArray(ConditionalFormat.Array formats, Sheet sheet)
		{
		com.mirafen.util.CopyContext copyinfo = com.mirafen.util.CopyContext.getCopyInfo();
		ConditionalFormat.Array copied = (ConditionalFormat.Array)formats.clone(copyinfo);
		for (int i = copied.getSize(); i-- > 0;)
			{
			ConditionalFormat conditionalformat = copied.get(i);
			Formula formula = (Formula)conditionalformat.m_formula1.m_formula;
			if (formula != null)
				{
				formula = fixupSheetFormula(sheet, formula);
				if (formula != (Formula)conditionalformat.m_formula1.m_formula)
					conditionalformat.m_formula1.m_formula = formula;
				}
			formula = (Formula)conditionalformat.m_formula2.m_formula;
			if (formula != null)
				{
				formula = fixupSheetFormula(sheet, formula);
				if (formula != (Formula)conditionalformat.m_formula2.m_formula)
					conditionalformat.m_formula2.m_formula = formula;
				}
			}

		formats = copied;
		copyinfo.release();
		return formats;
		}

	/**
	 * Runs a full fixup over the name's own book with all-zero ranges and flags, which makes it an
	 * ordinary fixup; with targetName set, fixupSheetFormula only retargets tokens naming this
	 * definition. targetName is cleared when the pass ends.
	 */
	public void fixupRefsTo(DefinedName definedname)
		{
		targetName = definedname;
		Book book = definedname.getBook();
		fixup(book, 0, 0, 0, 0, 0, 0, book, 0, 0, 0, 0, 0, 0, 0);
		targetName = null;
		}

	/**
	 * Passes every token through fixupExternSheet; the formula must have at least one token, as
	 * the loop reads m_firstToken before testing. A changed clone is interned, while an unchanged
	 * formula comes back as the same object.
	 */
	Formula fixupFormula(Formula formula)
		{
		curFormula = formula;
		copyOnWrite = true;
		curToken = formula.m_firstToken;
		do
			fixupExternSheet(curToken);
		while ((curToken = curToken.m_next) != null);
		if (formula != curFormula)
			return internFormula(curFormula);
		else
			return formula;
		}

	/**
	 * Records which destination sheets received copies, then runs fixupAll with a strategy limited
	 * to cells, sheets and sheet-level names on those sheets. Formulas have only their
	 * extern-sheet references retargeted, validation rules are copied per sheet, and positions and
	 * consolidation ranges are left alone.
	 */
	public void fixupCopySheets(Book srcbook, Book destbook, Sheet sheets[])
		{
		srcBook = srcbook;
		dstBook = destbook;
		copySheets = sheets;
		// Sized by the destination book's sheet count, because it is indexed by the copied sheets'
		// new numbers.
		sheetCopied = new boolean[dstBook.getSheetCount()];
		for (int i = 0; i < sheets.length; i++)
			if (sheets[i] != null)
				sheetCopied[sheets[i].getSheetNumber()] = true;

		fixupAll(new FixerUpper()
			{
			final boolean dstContainsAllValidationRules(Book book)
				{
				return false;
				}

			final void fixupValidationRules(Sheet sheet)
				{
				(new CopySheetsValidationRuleFixer(sheet)).fixValidationRules();
				}

			final boolean dstContains(FormulaCell formulacell)
				{
				return dstContains(formulacell.m_sheet);
				}

			final boolean dstContains(Sheet sheet)
				{
				return sheet.m_book == dstBook && sheetCopied[sheet.getSheetNumber()];
				}

			final boolean dstContains(Book book)
				{
				return book == dstBook;
				}

			final boolean dstContains(DefinedName definedname)
				{
				return definedname.m_sheet != null && dstContains(definedname.m_sheet);
				}

			final void fixup(FormulaCellCursor gz, FormulaCell formulacell)
				{
				}

			final Formula fixup(Sheet sheet, Formula formula)
				{
				return fixupFormula(formula);
				}

			final void fixupConditionalFormats(Book book, Sheet sheet)
				{
				fixupCopiedConditionalFormats(sheet);
				}

			final void finishedCellFormulas()
				{
				}

			final void resetFixup()
				{
				}

			final void fixupConsolidationRanges()
				{
				}

		});
		}

	/**
	 * Renumbers the extern-sheet references into the book after a sheet reorder; sheetMap maps an
	 * old sheet number to a new one. An entry may carry the sign bit, which is masked off for the
	 * new number and also picks which end moves when the mapped range comes out reversed.
	 * References to other books and references with a negative first sheet are skipped.
	 */
	public void fixupSheets( Book book, int[] sheetMap)
		{
		for (int i = externSheetTable.getSize(); i-- > 0;)
			{
			ExternalSheetRef externsheetref = getExternSheet(i);
			if (externsheetref.book.linkedBook != book || externsheetref.firstSheet < 0)
				continue;
			assert externsheetref.lastSheet >= externsheetref.firstSheet;
			int first = sheetMap[externsheetref.firstSheet] & 0x7fffffff;
			int last = sheetMap[externsheetref.lastSheet] & 0x7fffffff;
			// Example: a reference to sheets 2..4 with map[2]=5 plus the sign bit, map[3]=1 and
			// map[4]=3 gives first 5 and last 3. The first entry has the sign bit, so the first
			// end walks forward: sheet 2 gives 5, sheet 3 gives 1, and the result is 1..3.
			if (first > last)
				{
				if (sheetMap[externsheetref.firstSheet] < 0)
					{
					int j = externsheetref.firstSheet;
					do
						{
						assert j <= externsheetref.lastSheet;
						first = sheetMap[j++] & 0x7fffffff;
						}
					while (first > last);
					}
				else
					{
					int j = externsheetref.lastSheet;
					do
						{
						assert j >= externsheetref.firstSheet;
						last = sheetMap[j--] & 0x7fffffff;
						}
					while (first > last);
					}
				}
			assert first <= last;
			externsheetref.firstSheet = (short)first;
			externsheetref.lastSheet = (short)last;
			}
		// Marks the links dirty so rebuildSupBooks later clamps the ranges and rebuilds the recalc
		// groups.
		invalidateSupBooks();
		return;
		}

	/**
	 * Acts only when delta is negative. It trims each reference into the book that overlaps
	 * first..last without reaching past both sides: a reference starting before the range ends at
	 * first-1, one ending after it starts at last+1, and one inside it becomes -1/-1. Example:
	 * with first 3 and last 4, a reference to 1..3 becomes 1..2, while 1..5 is left unchanged.
	 */
	public void fixupSheets( Book book, int first, int last, int delta)
		{
		for (int i = externSheetTable.getSize(); i-- > 0;)
			{
			ExternalSheetRef externsheetref = getExternSheet(i);
			if (externsheetref.book.linkedBook != book || delta >= 0)
				continue;
			int firstSheet = externsheetref.firstSheet;
			int lastSheet = externsheetref.lastSheet;
			if (lastSheet >= first && firstSheet <= last && (firstSheet >= first || lastSheet <= last))
				{
				if (firstSheet < first)
					lastSheet = first - 1;
				else
				if (lastSheet > last)
					firstSheet = last + 1;
				else
					firstSheet = lastSheet = -1;
				externsheetref.firstSheet = (short)firstSheet;
				externsheetref.lastSheet = (short)lastSheet;
				}
			}
		invalidateSupBooks();
		return;
		}

	public com.mirafen.ss.Cell.Factory getCellFactory()
		{
		return cellFactory;
		}

	/**
	 * formula may be null, as when the cell factory creates a cell.
	 */
	public com.mirafen.ss.Cell getFormulaCell( Sheet sheet, ExtendedFormat cs, int row, int col, com.mirafen.ss.Formula formula)
		{
		FormulaCell formulacell = new FormulaCell(sheet, cs, row, col);
		formulacell.m_formula = (Formula)formula;
		// the calculation lists are built again with the new cell before the next recalc
		((RecalcEngine)sheet.m_book.m_relatedBooks).state = 0;
		return formulacell;
		}

	/**
	 * Searches the registry for group i for the first built-in whose function number equals word,
	 * skipping null slots; names is parallel to funcs. Returns null when there is no registry or
	 * no match.
	 */
	public String getFunctionName( int i, short word)
		{
		FunctionRegistry registry = FunctionRegistry.getFuncLists(m_group, i);
		if (registry != null)
			{
			SheetFunction funcs[] = registry.m_builtInFuncs;
			CharArrayView names[] = registry.m_builtInNames;
			for (int j = 0; j < funcs.length; j++)
				{
				if (funcs[j] == null)
					continue;
				if (funcs[j].m_eFuncNum == word)
					return names[j].toString();
				}

			}
		return null;
		}

	public com.mirafen.ss.FormulaReader getReader( Book book, short word, boolean flag)
		{
		return new FormulaRecordCodec(this, book, word, flag);
		}

	/**
	 * Each book starts in a recalc group of its own; rebuildSupBooks later merges linked books
	 * into one group.
	 */
	public RelatedBooks getRelatedBooks( Book book)
		{
		return new RecalcEngine(book);
		}

	public com.mirafen.ss.CalcResult getValue()
		{
		return new CalcValue(null, m_group);
		}

	public com.mirafen.ss.FormulaRecordWriter getWriter( Book book, short word, boolean flag)
		{
		return new FormulaRecordCodec(this, book, word, flag);
		}

	/**
	 * Setting the state to 0 makes the engine build its calculation order again, on top of the
	 * recalc invalidation.
	 */
	public void invalidateOrder( Book book)
		{
		((RecalcEngine)book.m_relatedBooks).state = 0;
		invalidateRecalc( book);
		}

	public void invalidateRecalc( Book book)
		{
		RelatedBooks wb = book.m_relatedBooks;
		wb.invalidateRecalc();
		invokeLaterIfIdle();
		}

	/**
	 * Each invalidate method sets its dirty flag and queues the background run, which settles the
	 * table through checkEverything.
	 */
	public void invalidateSupBooks()
		{
		supBooksDirty = true;
		invokeLaterIfIdle();
		}

	public void invalidateSharedFields()
		{
		sharedFieldsDirty = true;
		invokeLaterIfIdle();
		}

	public void invalidateSharedGroupings()
		{
		sharedGroupingsDirty = true;
		invokeLaterIfIdle();
		}

	/**
	 * Unlike the other invalidate methods, this one only sets the flag; the table is resolved at
	 * the next checkEverything.
	 */
	public void invalidateSharedVirtualNames()
		{
		sharedVirtualNamesDirty = true;
		}

	public void invalidateAllDataExtensions()
		{
		invalidateSharedFields();
		invalidateSharedGroupings();
		invalidateSharedVirtualNames();
		}

	public void setEverythingToUnused()
		{
		formulaPool.setNewIndexToUnused();
		supBookTable.setNewIndexToUnused();
		externSheetTable.setNewIndexToUnused();
		fieldTable.setNewIndexToUnused();
		groupingTable.setNewIndexToUnused();
		virtualNameTable.setNewIndexToUnused();
		virtualRefTable.setNewIndexToUnused();
		}

	/**
	 * Makes two passes over the table: the first counts the entries flagged as used, and the
	 * second fills an array of exactly that size and stops once it is full.
	 */
	public Cache[] getUsedVirtualReferences()
		{
		int i = 0;
		for (int j = 0; j < virtualRefTable.getSize(); j++)
			{
			NamedRef basearray = (NamedRef)virtualRefTable.getObject(j);
			if (basearray.isUsedIndexFlag())
				i++;
			}

		Cache refs[] = new Cache[i];
		int k = 0;
		for (int l = 0; k < i; l++)
			{
			NamedRef namedref = (NamedRef)virtualRefTable.getObject(l);
			if (namedref.isUsedIndexFlag())
				refs[k++] = namedref;
			}

		return refs;
		}

	public void scheduleGC()
		{
		if (!gcScheduled)
			{
			gcScheduled = true;
			invokeLaterIfIdle();
			}
		}

	/**
	 * Queues this object on the group's thread pool unless a run is already pending. Without a
	 * thread pool nothing is queued and false is returned. Clearing restartPending tells a
	 * retrying run that a fresh run has taken over.
	 */
	private boolean invokeLaterIfIdle()
		{
		if (!invokeLaterPending)
			{
			ThreadPool threadpool = m_group.getThreadPool();
			if (threadpool != null)
				{
				invokeLaterPending = true;
				synchronized (this)
					{
					restartPending = false;
					}
				threadpool.invokeLater(this);
				}
			}
		return invokeLaterPending;
		}

	/**
	 * Runs only when a gc was requested and no resolve is under way; bNoBooks is passed as true
	 * when the cache holds no books.
	 */
	public void checkGC(boolean flag) throws InterruptedException
		{
		if (gcScheduled && resolveListener == null)
			{
			checkEverything();
			gc( flag, bookCache.getBookCount() == 0);
			}
		}

	/**
	 * Under the group lock, settles the tables, recalcs each book not marked never-recalc (auto
	 * books only) and then runs an interruptible gc. After an interrupt, only the first
	 * interrupted run (running was false) retries. It waits, then requeues if restartPending is
	 * still set; a run queued meanwhile clears that flag and the retrier gives up.
	 */
	public void run()
		{
		boolean recalcDone = false;
		boolean retry = false;
		try
			{
			m_group.getLock();
			checkEverything();
			for (int i = 0; i < bookCache.getBookCount(); i++)
				{
				Book book = bookCache.getBook(i);
				if (!book.m_bNeverRecalc)
					checkRecalc(book, true, true);
				}

			recalcDone = true;
			checkGC(true);
			}
		catch (InterruptedException _ex)
			{
			synchronized (this)
				{
				retry = !running;
				restartPending = true;
				running = true;
				}
			// Cleared before the retry so invokeLaterIfIdle can queue a new run; the finally block
			// clears it on the normal path too.
			invokeLaterPending = false;
			}
		finally
			{
			invokeLaterPending = false;
			m_group.releaseLock();
			}
		if (!retry)
			return;
		// An interrupt during recalc leads to a yield; one after recalc, during gc, leads to a
		// one-second sleep before the retry.
		if (!recalcDone)
			Thread.yield();
		else
			try
				{
				Thread.sleep(1000L);
				}
			catch (Throwable throwable)
				{
				}
		synchronized (this)
			{
			if (!restartPending)
				{
				running = false;
				return;
				}
			}
		m_group.getLock();
		boolean restart;
		// Checked again under the group lock, since a run queued while this one waited would
		// already have cleared restartPending.
		synchronized (this)
			{
			running = false;
			restart = restartPending;
			}
		if (!restart)
			{
			m_group.releaseLock();
			return;
			}
		invokeLaterIfIdle();
		m_group.releaseLock();
		}

	public boolean isNeedsRecalc(Book book)
		{
		return book.m_relatedBooks.m_bNeedsRecalc;
		}

	/**
	 * Each builder method takes a token builder from the free list, starts, appends tokens,
	 * finishes and releases the builder, so the builders are reused across calls.
	 */
	public com.mirafen.ss.Formula arrayToFormula(CellValueArray arraytokenconst) throws CellException
	{
		TokenList tokenbuilder = takeTokenBuilder();
		tokenbuilder.startTokens( false);
		tokenbuilder.putArray( arraytokenconst, true, (short)64, 0);
		com.mirafen.ss.Formula formula = tokenbuilder.finishTokens();
		release( tokenbuilder);
		return formula;
	}

	public com.mirafen.ss.Formula numberToFormula( double d)
		{
		CellValue tokenvalue = new CellValue();
		tokenvalue.setValue(d);
		TokenList tokenbuilder = takeTokenBuilder();
		tokenbuilder.startTokens( false, false);
		tokenbuilder.putTokenValue( tokenvalue, 0);
		com.mirafen.ss.Formula formula = tokenbuilder.finishTokens();
		release(tokenbuilder);
		return formula;
		}

	public com.mirafen.ss.Formula valueToFormula( CellValue tokenvalue)
		{
		TokenList tokenbuilder = takeTokenBuilder();
		tokenbuilder.startTokens( false, false);
		tokenbuilder.putTokenValue( tokenvalue, 0);
		com.mirafen.ss.Formula formula = tokenbuilder.finishTokens();
		release(tokenbuilder);
		return formula;
		}

	/**
	 * Every area uses the extern-sheet reference of the first area's sheet as seen from book. An
	 * operator token follows every area after the first, so three areas give the order area, area,
	 * op, area, op.
	 */
	public com.mirafen.ss.Formula rangeToFormula(Book book, MultiAreaRange multiarearange)
		{
		TokenList tokenbuilder = takeTokenBuilder();
		Sheet sheet = multiarearange.getSheet(0);
		ExternalSheetRef externsheetref = getExternSheetRef(sheet.m_book, sheet.getSheetNumber(), sheet.getSheetNumber(), book);
		tokenbuilder.startTokens( false, false);
		for (int i = 0; i < multiarearange.getAreaCount(); i++)
			{
			TAreaConst tareaconst = multiarearange.getAreaConst(i);
			if (tareaconst.isSingleCell())
				tokenbuilder.putRef( externsheetref, tareaconst.getRow1(), tareaconst.getCol1(), false, false, (short)58, 0);
			else
				tokenbuilder.putArea( externsheetref, tareaconst.getRow1(), tareaconst.getCol1(), tareaconst.getRow2(), tareaconst.getCol2(), false, false, false, false, (short)59, 0);
			if (i > 0)
				tokenbuilder.putToken( Operator.getOp((short)16), 0);
			}

		com.mirafen.ss.Formula formula = tokenbuilder.finishTokens();
		release(tokenbuilder);
		return formula;
		}

	/**
	 * Builds a reference without a sheet: a single cell becomes a cell token and anything larger
	 * an area token, with no relative flags set.
	 */
	public com.mirafen.ss.Formula areaToFormula( TArea area)
		{
		TokenList tokenbuilder = takeTokenBuilder();
		tokenbuilder.startTokens( false, false);
		if (area.isSingleCell())
			tokenbuilder.putRef(area.getRow1(), area.getCol1(), false, false, (short)36, 0);
		else
			tokenbuilder.putArea(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), false, false, false, false, (short)37, 0);
		com.mirafen.ss.Formula formula = tokenbuilder.finishTokens();
		release( tokenbuilder);
		return formula;
		}

	/**
	 * Like the sheetless overload, but the token carries an extern-sheet reference to sheet, as
	 * seen from book.
	 */
	public com.mirafen.ss.Formula areaToFormula( Sheet sheet, Book book, TArea area)
		{
		TokenList tokenbuilder = takeTokenBuilder();
		ExternalSheetRef externsheetref = getExternSheetRef(sheet.m_book, sheet.getSheetNumber(), sheet.getSheetNumber(), book);
		tokenbuilder.startTokens( false, false);
		if (area.isSingleCell())
			tokenbuilder.putRef( externsheetref, area.getRow1(), area.getCol1(), false, false, (short)58, 0);
		else
			tokenbuilder.putArea( externsheetref, area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), false, false, false, false, (short)59, 0);
		com.mirafen.ss.Formula formula = tokenbuilder.finishTokens();
		release( tokenbuilder);
		return formula;
		}

	public com.mirafen.ss.Formula nameToFormula(DefinedName definedname)
		{
		TokenList tokenbuilder = takeTokenBuilder();
		tokenbuilder.startTokens( false, false);
		tokenbuilder.putToken(new DefinedNameToken(definedname, (short)67, 0), 1);
		com.mirafen.ss.Formula formula = tokenbuilder.finishTokens();
		release(tokenbuilder);
		return formula;
		}

	/**
	 * Uses a book-level extern reference (sheets -2/-2) from book to book1. In the same book the
	 * token carries the definition itself; across books it carries the name entry looked up in the
	 * link instead.
	 */
	public com.mirafen.ss.Formula nameToFormula(Book book, Book book1, DefinedName definedname)
		{
		ExternalSheetRef ref = getExternSheetRef( book1, -2, -2, book);
		BookLink pc = ref.book;
		NameEntry nameentry = null;
		if (book != book1)
			nameentry = pc.getNameEntry( book1.getGroup(), definedname.getName(), -1);
		TokenList tokenbuilder = takeTokenBuilder();
		tokenbuilder.startTokens( false, false);
		tokenbuilder.putToken(new ExternalNameToken(ref, book == book1 ? definedname : null, nameentry, (short)89, 0), 1);
		com.mirafen.ss.Formula formula = tokenbuilder.finishTokens();
		release(tokenbuilder);
		return formula;
		}

	
	/**
	 * Same layout as rangeToFormula, but the references carry no sheet.
	 */
	public com.mirafen.ss.Formula regionToFormula( com.mirafen.ss.BaseOperator mdiarearange) throws CellException
		{
		TokenList tokenbuilder = takeTokenBuilder();
		tokenbuilder.startTokens( false, false);
		for (int i = 0; i < mdiarearange.getAreaCount(); i++)
			{
			TAreaConst tareaconst = mdiarearange.getAreaConst(i);
			if (tareaconst.isSingleCell())
				tokenbuilder.putRef(tareaconst.getRow1(), tareaconst.getCol1(), false, false, (short)58, 0);
			else
				tokenbuilder.putArea(tareaconst.getRow1(), tareaconst.getCol1(), tareaconst.getRow2(), tareaconst.getCol2(), false, false, false, false, (short)59, 0);
			if (i > 0)
				tokenbuilder.putToken( Operator.getOp((short)16), 0);
			}

		com.mirafen.ss.Formula formula = tokenbuilder.finishTokens();
		release( tokenbuilder);
		return formula;
		}
	

	public com.mirafen.ss.Formula regionToFormula( Sheet sheet, Book book,
			com.mirafen.ss.BaseOperator outlineregion)
	{
		TokenList tokenbuilder = takeTokenBuilder();
		ExternalSheetRef externsheetref = getExternSheetRef(sheet.m_book, sheet.getSheetNumber(), sheet.getSheetNumber(), book);
		tokenbuilder.startTokens( false, false);
		for (int i = 0; i < outlineregion.getAreaCount(); i++)
		{
			TAreaConst tareaconst = outlineregion.getAreaConst(i);
			if (tareaconst.isSingleCell())
				tokenbuilder.putRef( externsheetref, tareaconst.getRow1(), tareaconst.getCol1(), false, false, (short)58, 0);
			else
				tokenbuilder.putArea( externsheetref, tareaconst.getRow1(), tareaconst.getCol1(), tareaconst.getRow2(), tareaconst.getCol2(), false, false, false, false, (short)59, 0);
			if (i > 0)
				tokenbuilder.putToken( Operator.getOp((short)16), 0);
		}

		com.mirafen.ss.Formula formula = tokenbuilder.finishTokens();
		release( tokenbuilder);
		return formula;
	}
	

	/**
	 * A null or empty string gives null without parsing; otherwise a pooled string parser is
	 * borrowed and handed back after parsing.
	 */
	public com.mirafen.ss.Formula parse(String s, Book book, Sheet sheet, int row, int col, int flags, short aword[], LocaleSettings loc) throws ReferenceException
		{
		if (s == null || s.length() == 0)
			return null;
		WeightCursor stringparser = m_group.getStringParser(s);
		com.mirafen.ss.Formula formula = parse(stringparser, book, sheet, row, col, flags, aword, loc);
		m_group.release( stringparser);
		return formula;
		}

	/**
	 * Settles the tables, then borrows a parser set up for the given cell; during a data-extension
	 * resolve it also carries the resolve sources.
	 */
	public com.mirafen.ss.Formula parse(WeightCursor stringparser,
			Book book, Sheet sheet, int row, int col, int flags, short aword[], LocaleSettings loc)
	throws ReferenceException
	{
		checkEverything();
		ParserHolder formulaparser = borrowParser( book, sheet, row, col);
		com.mirafen.ss.Formula formula = formulaparser.parse(stringparser, flags, aword, loc);
		release( formulaparser);
		return formula;
	}

	public com.mirafen.ss.Formula parse( CharBuffer s, Book book, Sheet sheet, int row, int col, int flags, short aword[], LocaleSettings localesettings) throws ReferenceException	
		{
		WeightCursor stringparser = m_group.getStringParser(s);
		com.mirafen.ss.Formula formula = parse(stringparser, book, sheet, row, col, flags, aword, localesettings);
		m_group.release(stringparser);
		return formula;
		}

	/**
	 * Only the links are settled here, not the shared names, and parsing uses flag value 8192 with
	 * a parser bound to the index extension.
	 */
	public com.mirafen.ss.Formula parse(CharBuffer s, Book book, IndexTokenReader indexextension, short aword[], LocaleSettings localesettings) throws ReferenceException
		{
		checkSupBooks();
		WeightCursor stringparser = m_group.getStringParser(s);
		ParserHolder formulaparser = borrowIndexParser( book, indexextension);
		com.mirafen.ss.Formula formula = formulaparser.parse( stringparser, 8192, aword, localesettings);
		m_group.release( stringparser);
		return formula;
		}

	public void recalc( Book book, boolean bThrow, boolean bForce) throws InterruptedException
		{
		checkEverything();
		if (bForce)
			{
			// a forced recalc computes every formula again
			book.m_bForceRecalc = true;
			((RecalcEngine)book.m_relatedBooks).state = 0;
			}
		((RecalcEngine)book.m_relatedBooks).recalc( bThrow, bForce);
		}

	public void recalc( Sheet sheet, int row, int col)
		{
		checkEverything();
		((RecalcEngine)sheet.m_book.m_relatedBooks).recalc( sheet, row, col);
		}

	/**
	 * None of these objects is pooled here, so their release methods do nothing.
	 */
	public void release( com.mirafen.ss.FormulaRecordWriter formularecordwriter)
		{
		}

	public void release( com.mirafen.ss.FormulaReader formulareader)
		{
		}

	public void release( com.mirafen.ss.Cell cell)
		{
		}

	public void release( com.mirafen.ss.CalcResult calcresult)
		{
		}

	public CharBuffer unparse( com.mirafen.ss.Formula formula, Book book, Sheet sheet, int row, int col, LocaleSettings localesettings)
		{
		return unparse(formula, book, sheet, row, col, localesettings, 0);
		}
	/**
	 * With checkRecalc the tables are settled first; otherwise the formula is unparsed against
	 * their current state.
	 */
	public CharBuffer unparse(boolean checkRecalc, com.mirafen.ss.Formula formula, Book book, Sheet sheet, int row, int col, LocaleSettings localesettings)
	{
		if (checkRecalc)
			checkEverything();
		return unparse(formula, book, sheet, row, col, localesettings, 0);
	}

	public CharBuffer unparse( com.mirafen.ss.Formula formula, Book book, Sheet sheet, int row, int col, LocaleSettings localesettings, int flags)
		{
		return borrowUnparseState(book, sheet, (Formula)formula, row, col).unparse(-1, localesettings, flags, null);
		}

	public CharBuffer unparse(com.mirafen.ss.Formula formula, Book book,
			Sheet sheet, int row, int col, LocaleSettings localesettings,
			int flags, com.mirafen.ss.ArrayFunction format)
	{
		return borrowUnparseState(book, sheet, (Formula)formula, row, col).unparse(-1, localesettings, flags, format);
	}

	/**
	 * The index extension is set only for this call and cleared afterwards, because the unparse
	 * state is pooled.
	 */
	public CharBuffer unparse( com.mirafen.ss.Formula formula, Book book, IndexTokenReader indexextension, LocaleSettings localesettings)
		{
		UnparseState unparsestate = borrowUnparseState( book, null, (Formula)formula, 0, 0);
		unparsestate.setIndexExtension(indexextension);
		CharBuffer stringbuffer = unparsestate.unparse(-1, localesettings, 0, null);
		unparsestate.setIndexExtension( null);
		return stringbuffer;
		}

	/**
	 * This object cannot be made through the shared-copy path; asking for a new instance throws.
	 */
	@Override
	protected final com.mirafen.util.CloneableNode sharedNewInstance(com.mirafen.util.CopyContext copyinfo)
		{
		throw new UnsupportedOperationException();
		}

	/**
	 * Registers this object as the copy context's source object, in addition to the inherited
	 * work.
	 */
	@Override
	protected void setDstCopy(com.mirafen.util.ReferenceValue hashkey, com.mirafen.util.CopyContext copyinfo, boolean flag)
		{
		super.setDstCopy(hashkey, copyinfo, flag);
		copyinfo.setSourceObject(s_hSourceObject, this);
		}

	/**
	 * Deep-copies the link, extern-sheet, name, virtual-ref and consolidation tables, but copies
	 * the three source pools shallowly.
	 */
	@Override
	protected void sharedCopy(com.mirafen.util.BufferKey source, com.mirafen.util.CopyContext copyinfo)
		{
		FormulaRefFixer formularefs = (FormulaRefFixer)source;
		if (copyinfo.isUndoSave())
			undoSaved = true;
		supBookTable.copy(formularefs.supBookTable, copyinfo);
		externSheetTable.copy(formularefs.externSheetTable, copyinfo);
		fieldSourcePool.shallowCopy(formularefs.fieldSourcePool, copyinfo);
		fieldTable.copy(formularefs.fieldTable, copyinfo);
		groupingTable.copy(formularefs.groupingTable, copyinfo);
		virtualNameTable.copy(formularefs.virtualNameTable, copyinfo);
		groupingSourcePool.shallowCopy(formularefs.groupingSourcePool, copyinfo);
		virtualNameSourcePool.shallowCopy(formularefs.virtualNameSourcePool, copyinfo);
		virtualRefTable.copy(formularefs.virtualRefTable, copyinfo);
		consolidationTable.copy(formularefs.consolidationTable, copyinfo);
		}

	/**
	 * Turns a relative row offset into an absolute row. With cellInRange the delta is taken off,
	 * so an offset of 2 at row 10 with rowDelta 3 gives 9. The 20-bit mask wraps stored negatives:
	 * offset 0xfffff, one row up, at row 5 gives (0xfffff+5)&0xfffff = 4.
	 */
	int shiftRow(int i)
		{
		return (cellInRange ? i + curRow - rowDelta : i + curRow) & 0xfffff;
		}

	/**
	 * The column counterpart of shiftRow, wrapping in 14 bits.
	 */
	int shiftCol(int i)
		{
		return (cellInRange ? i + curCol - colDelta : i + curCol) & 0x3fff;
		}

	/**
	 * In position mode each token's own fixup runs with this object; a leading token of type 1 is
	 * skipped when fixupConditionalFormats is set. In target-name mode only tokens whose base
	 * token is 35 are touched, and they are handled as DefinedNameToken. As in fixupFormula, the
	 * formula must have at least one token.
	 */
	Formula fixupSheetFormula(Sheet sheet, Formula formula)
		{
		curFormula = formula;
		copyOnWrite = true;
		curToken = formula.m_firstToken;
		if (targetName == null)
			{
			if (curToken.m_eToken == 1 && fixupConditionalFormats)
				curToken = curToken.m_next;
			do
				curToken.fixup(this);
			while ((curToken = curToken.m_next) != null);
			}
		else
			do
				{
				if (curToken.getBaseToken() == 35)
					{
					DefinedName definedname = ((DefinedNameToken)curToken).m_definedName;
					DefinedName resolved = resolveTargetName(sheet, definedname);
					// curToken is read again here because copyCurrentFormula may have moved it to
					// the cloned token, so the write lands in the copy and not in the shared
					// formula.
					if (resolved != definedname)
						((DefinedNameToken)curToken).m_definedName = resolved;
					}
				} 
			while ((curToken = curToken.m_next) != null);
		if (formula != curFormula)
			return internFormula(curFormula);
		else
			return formula;
		}

	/**
	 * Only a token naming targetName is changed, and then to the definition getBestDefinedName
	 * picks for the sheet. The formula is cloned before the first real change.
	 */
	private DefinedName resolveTargetName(Sheet sheet, DefinedName definedname)
		{
		if (definedname == targetName)
			{
			definedname = definedname.getBestDefinedName(sheet);
			if (definedname != targetName && copyOnWrite)
				copyCurrentFormula(false);
			}
		return definedname;
		}

	// Copies the current formula before its first change; optionally replaces the current token with an error token.
	void copyCurrentFormula(boolean insertError)
		{
		if (copyOnWrite)
			{
			Formula formula = (Formula) curFormula.clone(bookCache.getNullCopyInfo());
			Token token = curFormula.m_firstToken;
			Token copiedToken = formula.m_firstToken;
			// Walks the original and the clone in step, so the clone's token at the same position
			// becomes the current token.
			for (; token != curToken; token = token.m_next)
				copiedToken = copiedToken.m_next;

			curToken = copiedToken;
			curFormula = formula;
			copyOnWrite = false;
			}
		if (insertError)
			{
			// error 4 is #REF!
			ErrorToken errorToken = new ErrorToken((short)4, curToken.getAttributes());
			// replaceToken returns the list head, which is new when the first token itself was
			// replaced.
			curFormula.m_firstToken = TokenList.replaceToken(curFormula.m_firstToken, curToken, errorToken);
			curToken = errorToken;
			}
		}

	/**
	 * Used when sheets are copied. A token whose extern reference points into the source book at
	 * sheets that both have copies is retargeted to those copies' numbers in the destination book,
	 * as seen from the destination book. The formula is cloned first if that has not happened yet.
	 */
	void fixupExternSheet(Token token)
	{
		ExternalSheetRef externsheetref = token.getExternSheetRef();
	
		if (externsheetref != null && isCopiedSheetRef( externsheetref))
		{
			int first = copySheets[externsheetref.firstSheet].getSheetNumber();
			int last = copySheets[externsheetref.lastSheet].getSheetNumber();
			ExternalSheetRef newRef = getExternSheetRef( dstBook, first, last, dstBook);
			if (newRef != externsheetref)
			{
				if (copyOnWrite)
				{
					copyCurrentFormula(false);
					token = curToken;
				}
				token.setExternSheetRef( newRef);
			}
		}
	}

	/**
	 * Works out the book and sheet range of the reference and returns early unless it lies in the
	 * source or destination or its cell is in the destination. It then converts relative ends to
	 * absolute positions, moves or trims the reference, invalidates it when overwritten or pushed
	 * off the grid, and converts back. It writes into a clone only when some field changed.
	 */
	void fixupToken(Token token)
		{
		ExternalSheetRef sheetRef = token.getExternSheetRef();
		ExternalSheetRef newSheetRef = sheetRef;
		Book book;
		int firstSheet;
		int lastSheet;
		if (sheetRef != null)
			{
			book = sheetRef.book.linkedBook;
			// A reversed sheet range is swapped unless the last sheet is negative; a token with no
			// extern reference takes its book and sheet from the clone cursor.
			if ((firstSheet = sheetRef.firstSheet) > (lastSheet = sheetRef.lastSheet) && lastSheet >= 0)
				{
				int swap = firstSheet;
				firstSheet = lastSheet;
				lastSheet = swap;
				}
			} else
			{
			book = cloneCursor.getBook();
			firstSheet = lastSheet = cloneCursor.getSheetNumber();
			}
		boolean inSrc = book == srcBook && firstSheet >= srcSheet1 && lastSheet <= srcSheet2;
		boolean inDst = book == dstBook && firstSheet >= dstSheet1 && lastSheet <= dstSheet2;
		boolean shiftRelative = !sheetScope;
		if (!inSrc && !inDst && !cellInRange)
			return;
		boolean sameRange = srcBook == dstBook && srcSheet1 == dstSheet1 && srcSheet2 == dstSheet2;
		int origRow1 = token.getRow1();
		int row1 = origRow1;
		boolean row1Movable = true;
		boolean row1Relative = token.isRow1Relative();
		if (row1Relative)
			{
			row1Movable = shiftRelative;
			row1 = shiftRow(row1);
			}
		int origCol1 = token.getCol1();
		int col1 = origCol1;
		boolean col1Movable = true;
		boolean col1Relative = token.isCol1Relative();
		if (col1Relative)
			{
			col1Movable = shiftRelative;
			col1 = shiftCol(col1);
			}
		int origRow2 = token.getRow2();
		int row2 = origRow2;
		boolean row2Movable = true;
		boolean row2Relative = token.isRow2Relative();
		if (row2Relative)
			{
			row2Movable = shiftRelative;
			row2 = shiftRow(row2);
			}
		// Ends are swapped only when both share relativity and may move, so a mixed relative and
		// absolute pair keeps its order.
		if (row1 > row2 && row1Relative == row2Relative && row1Movable && row2Movable)
			{
			int swap = row1;
			row1 = row2;
			row2 = swap;
			}
		int origCol2 = token.getCol2();
		int col2 = origCol2;
		boolean col2Movable = true;
		boolean col2Relative = token.isCol2Relative();
		if (col2Relative)
			{
			col2Movable = shiftRelative;
			col2 = shiftCol(col2);
			}
		if (col1 > col2 && col1Relative == col2Relative && col1Movable && col2Movable)
			{
			int swap = col1;
			col1 = col2;
			col2 = swap;
			}
		// A reference covering every column or row is remembered here and restored to the full
		// span before writing, whatever happened to its ends.
		boolean allCols = col1 == 0 && col2 == 16383;
		boolean allRows = row1 == 0 && row2 == 1048575;
		// When the source spans all rows every row end counts as inside. Otherwise each end is
		// tested, and only when both ends may move.
		boolean rowsInSrc = srcRow1 == 0 && srcRow2 == 1048575;
		boolean row1InSrc = rowsInSrc;
		boolean row2InSrc = rowsInSrc;
		if (!rowsInSrc && row1Movable & row2Movable)
			{
			row1InSrc = row1 >= srcRow1 && row1 <= srcRow2;
			row2InSrc = row2 >= srcRow1 && row2 <= srcRow2;
			// In validation or consolidation mode a growable reference is adjusted. For
			// consolidation, an end just above the source counts as inside, so the range grows;
			// for validation, a start on the source's first row counts as outside, so the top
			// stays. The scope conditions decide when these adjustments apply.
			if (!ordinaryFixup && rowDelta != 0 && token.canExpand())
				{
				if (fixupConsolidationRanges)
					{
					if (row2 == srcRow1 - 1 && (!scopeActive || !inSrc || row2 > row1 || row1 != curRow || !inDst || curCol < srcCol1 || curCol > srcCol2))
						row2InSrc = true;
					}
				else if (row1 == srcRow1 && (!scopeActive || !inDst || row2 > row1 || row1 != curRow - rowDelta || !inDst || curCol < srcCol1 || curCol > srcCol2))
					row1InSrc = false;
				}
			rowsInSrc = row1InSrc & row2InSrc;
			}
		boolean rowTouched = row1InSrc | row2InSrc;
		boolean colsInSrc = srcCol1 == 0 && srcCol2 == 16383;
		boolean col1InSrc = colsInSrc;
		boolean col2InSrc = colsInSrc;
		if (!colsInSrc && col1Movable & col2Movable)
			{
			col1InSrc = col1 >= srcCol1 && col1 <= srcCol2;
			col2InSrc = col2 >= srcCol1 && col2 <= srcCol2;
			if (!ordinaryFixup && colDelta != 0 && token.canExpand())
				{
				if (fixupConsolidationRanges)
					{
					if (col2 == srcCol1 - 1 && (!scopeActive || !inSrc || col2 > col1 || col1 != curCol || !inDst || curRow < srcRow1 || curRow > srcRow2))
						col2InSrc = true;
					}
				else if (col1 == srcCol1 && (!scopeActive || !inDst || col2 > col1 || col1 != curCol - colDelta || !inDst || curRow < srcRow1 || curRow > srcRow2))
					col1InSrc = false;
				}
			colsInSrc = col1InSrc & col2InSrc;
			}
		boolean colTouched = col1InSrc | col2InSrc;
		refInvalid = false;
		int savedRow1 = row1;
		int savedCol1 = col1;
		int savedRow2 = row2;
		int savedCol2 = col2;
		fixupSrc:
			{
			// Source handling: if the whole reference lies in the source it moves by both deltas.
			// Otherwise, with same sheets and the other axis fully covered, only the end inside
			// the source moves.
			if (inSrc)
				{
				if (rowsInSrc && colsInSrc)
					{
					// A move to other sheets retargets the reference only from one sheet to one
					// sheet; a multi-sheet case leaves the reference unchanged.
					if (!sameRange && sheetRef != null)
						{
						if (firstSheet != lastSheet || dstSheet1 != dstSheet2)
							break fixupSrc;
						newSheetRef = getExternSheetRef(dstBook, dstSheet1, dstSheet1, cloneCursor.getBook());
						}
					// Shifts each movable end as a side effect of the test. Once one end leaves
					// the grid the rest are not shifted, but refInvalid makes the half-moved
					// values unused. Example: row 5 with source rows 3..7 and rowDelta 10 becomes
					// row 15.
					if (row1Movable && ((row1 += rowDelta) < 0 || row1 > 1048575) || row2Movable && ((row2 += rowDelta) < 0 || row2 > 1048575) || col1Movable && ((col1 += colDelta) < 0 || col1 > 16383) || col2Movable && ((col2 += colDelta) < 0 || col2 > 16383))
						refInvalid = true;
					}
				else if (rowsInSrc && colTouched && rowDelta == 0 && !allCols && sameRange)
					{
					// Example: columns 2..10 with source columns 8..12 and colDelta -3 give col2
					// 7. With colDelta -9, col2 would fall below col1, so the reference is left as
					// it is.
					if (col1InSrc)
						{
						if (col1Movable && col1 + colDelta <= col2)
							col1 += colDelta;
						}
					else if (col2Movable && col2 + colDelta >= col1)
						col2 += colDelta;
					}
				else if (colsInSrc && rowTouched && colDelta == 0 && !allRows && sameRange)
					{
					if (row1InSrc)
						{
						if (row1Movable && row1 + rowDelta <= row2)
							row1 += rowDelta;
						}
					else if (row2Movable && row2 + rowDelta >= row1)
						row2 += rowDelta;
					}
				}
			}
		// Destination handling applies only when the source step moved nothing. A reference wholly
		// inside the destination is invalidated; with clipRanges, a reference sticking out on one
		// side is cut back to the part outside. Example: destination columns 4..9 and reference
		// columns 1..6 give columns 1..3.
		if (inDst && row1 == savedRow1 && row2 == savedRow2 && col1 == savedCol1 && col2 == savedCol2 && (row1Movable & row2Movable || dstRow1 == 0 && dstRow2 == 1048575) && (col1Movable & col2Movable || dstCol1 == 0 && dstCol2 == 16383))
			{
			if (row1 >= dstRow1 && row2 <= dstRow2)
				{
				if (col1 >= dstCol1 && col2 <= dstCol2)
					refInvalid = true;
				else if (clipRanges)
					{
					if (col1 < dstCol1)
						{
						if (col2 >= dstCol1 && col2 <= dstCol2)
							col2 = dstCol1 - 1;
						}
					else if (col2 > dstCol2 && col1 <= dstCol2)
						col1 = dstCol2 + 1;
					}
				}
			else if (col1 >= dstCol1 && col2 <= dstCol2 && clipRanges)
				{
				if (row1 < dstRow1)
					{
					if (row2 >= dstRow1 && row2 <= dstRow2)
						row2 = dstRow1 - 1;
					}
				else if (row2 > dstRow2 && row1 <= dstRow2)
					row1 = dstRow2 + 1;
				}
			}
		// Without a current token, as for consolidation ranges, the invalid flag is left for the
		// caller instead of an error token being put in.
		if (refInvalid && curToken != null)
			copyCurrentFormula(true);
		else
			{
			if (allCols)
				{
				col1 = 0;
				col2 = 0x3fff;
				}
			if (allRows)
				{
				row1 = 0;
				row2 = 0xfffff;
				}
			if (row1Relative)
				row1 -= curRow;
			if (col1Relative)
				col1 -= curCol;
			if (row2Relative)
				row2 -= curRow;
			if (col2Relative)
				col2 -= curCol;
			// Masking brings negative relative offsets back into the 20-bit row and 14-bit column
			// fields, so changes are detected against the stored values.
			boolean row1Changed = (row1 = row1 & 0xfffff) != origRow1;
			boolean col1Changed = (col1 = col1 & 0x3fff) != origCol1;
			boolean row2Changed = (row2 = row2 & 0xfffff) != origRow2;
			boolean col2Changed = (col2 = col2 & 0x3fff) != origCol2;
			if (row1Changed | col1Changed | row2Changed | col2Changed || newSheetRef != sheetRef)
				{
				if (copyOnWrite)
					{
					copyCurrentFormula(false);
					token = curToken;
					}
				token.setRow1( row1);
				token.setCol1( col1);
				token.setRow2( row2);
				token.setCol2( col2);
				if (newSheetRef != sheetRef)
					token.setExternSheetRef( newSheetRef);
				}
			}
		}

	/**
	 * A sheet range is copied only when both of its ends have a copy; sheets in between are not
	 * checked.
	 */
	boolean areSheetsCopied(int i, int j)
		{
		if (copySheets[i] == null || copySheets[j] == null)
			return false;
		else
			return true;
		}

	boolean isCopiedSheetRef(ExternalSheetRef externsheetref)
		{
		if (externsheetref.book.linkedBook != srcBook)
			return false;
		else
			return areSheetsCopied(externsheetref.firstSheet, externsheetref.lastSheet);
		}

	/**
	 * Inclusive test of row i and column j against the destination rectangle.
	 */
	boolean inDstArea(int i, int j)
		{
		return i >= dstRow1 && i <= dstRow2 && j >= dstCol1 && j <= dstCol2;
		}

	/**
	 * Drops books that are no longer cached from each link and updates it, and breaks up
	 * multi-book recalc groups. It then adds every recalculable referring book to the recalc group
	 * of the book it links to. Next it clamps extern-sheet ranges to the linked sheet count,
	 * re-resolves consolidation ranges, and only then clears the dirty flag.
	 */
	void rebuildSupBooks()
		{
		int j;
		for (j = supBookTable.getSize(); j-- > 0;)
			{
			BookLink pc = getSupBook(j);
			for (int k = 0; k < pc.getBookCount(); k++)
				{
				Book book = pc.getBook(k);
				if (!bookCache.contains(book))
					pc.removeBook(book);
				}

			pc.update(m_group);
			}

		for (int i = 0; i < bookCache.getBookCount(); i++)
			{
			Book cachedBook = bookCache.getBook( i);
			// A book left in a merged group gets a fresh single-book RecalcEngine; the loop below
			// rebuilds the merges from the current links.
			if (cachedBook.m_relatedBooks.m_books.length != 1)
				cachedBook.m_relatedBooks = new RecalcEngine(cachedBook);
			}

		j = supBookTable.getSize();
		do
			{
			if (j-- <= 0)
				break;
			BookLink link = getSupBook(j);
			Book linkedBook = link.linkedBook;
			if (linkedBook != null && !linkedBook.m_bNeverRecalc)
				{
				int l = link.getBookCount();
				while (l-- > 0)
					{
					Book related = link.getBook(l);
					if (!related.m_bNeverRecalc && !linkedBook.m_relatedBooks.contains(related))
						((RecalcEngine)linkedBook.m_relatedBooks).add(related);
					}
				}
			} 
		while (true);
		for (int i = 0; i < getExternSheetCount(); i++)
			{
			ExternalSheetRef externsheetref = getExternSheet(i);
			int first = externsheetref.firstSheet;
			int last = externsheetref.lastSheet;
			BookLink link = externsheetref.book;
			Book linkedBook = link.linkedBook;
			// Clamping is skipped for a linked book that is not yet initialised or that never
			// recalcs; references without a linked book are clamped against the link's own sheet
			// count.
			if (linkedBook == null || linkedBook.isInited() && !linkedBook.m_bNeverRecalc)
				{
				int supSheetCount = link.getSupSheetCount();
				// Example: with 3 sheets, 1..5 becomes 1..2. A negative result becomes -1/-1
				// unless both ends are -2, and a reversed range is swapped.
				if (first >= supSheetCount)
					first = supSheetCount - 1;
				if (last >= supSheetCount)
					last = supSheetCount - 1;
				if (first < 0 || last < 0)
					{
					if (first != -2 || last != -2)
						{
						first = last = -1;
						}
					} else
				if (first > last)
					{
					int swap = first;
					first = last;
					last = swap;
					}
				externsheetref.firstSheet = (short)first;
				externsheetref.lastSheet = (short)last;
				}
			}

		for (int k = consolidationTable.getSize(); k-- > 0;)
			((ConsolidationRef)consolidationTable.getObject(k)).resolveRefs(this);

		invokeLaterIfIdle();
		supBooksDirty = false;
		}

	/**
	 * Throwables, including interrupts, are swallowed, so this form never fails.
	 */
	public void gc()
		{
		try
			{
			checkEverything();
			gc(false, false);
			}
		catch (Throwable _ex)
			{
			}
		}

	/**
	 * While a resolve is under way the gc is rescheduled and false is returned. Otherwise it drops
	 * the pools and cursor, marks every table entry unused, visits every formula of each cached
	 * book and compacts the tables. It returns true when the formula pool, link table or
	 * extern-sheet table changed size.
	 */
	public boolean gc(boolean interruptible, boolean bNoBooks)
	throws InterruptedException
	{
		if (resolveListener != null)
		{
			scheduleGC();
			return false;
		}
		cloneCursor = null;
		dstBook = srcBook = null;
		curToken = null;
		curFormula = null;
		parserPool = null;
		evalPool = null;
		unparsePool = null;
		charBuffers = null;

		boolean changed = false;
		int formulaCt = formulaPool.getSize();
		int bookCt = supBookTable.getSize();
		int sheetCt = externSheetTable.getSize();
		formulaPool.setNewIndexToUnused();
		supBookTable.setNewIndexToUnused();
		externSheetTable.setNewIndexToUnused();
		fieldTable.setNewIndexToUnused();
		groupingTable.setNewIndexToUnused();
		virtualNameTable.setNewIndexToUnused();
		virtualRefTable.setNewIndexToUnused();
		consolidationTable.setNewIndexToUnused();
		for (int i = 0; i < bookCache.getBookCount(); i++)
		{
			if (interruptible)
				m_group.checkForInterrupt();
			Book book = bookCache.getBook(i);
			book.visitAllFormulas(true, false, null, true, true, interruptible, (short)0);
		}

		if (interruptible)
			m_group.checkForInterrupt();

		consolidationTable.compact(0);
		virtualRefTable.compact(0);
		virtualNameTable.compact(0);
		groupingTable.compact(0);
		fieldTable.compact(0);
		externSheetTable.compact(0);
		// Each surviving extern-sheet reference flags its link as used before the link table is
		// compacted, so a link stays while a sheet reference points to it.
		for (int k = getExternSheetCount(); k-- > 0;)
		{
			ExternalSheetRef externsheetref = getExternSheet(k);
			externsheetref.book.setUsedIndexFlag();
		}

		supBookTable.compact(0);
		for (int l = getSupBookCount(); l-- > 0;)
		{
			BookLink pc = getSupBook(l);
			pc.names.compact(0);
		}

		formulaPool.compact();
		if (formulaCt != formulaPool.getSize()
				|| bookCt != supBookTable.getSize()
				|| sheetCt != externSheetTable.getSize()
				)
			changed = true;

		int fieldSourceCt = fieldSourcePool.getSize();
		int groupingSourceCt = groupingSourcePool.getSize();
		int virtualNameSourceCt = virtualNameSourcePool.getSize();
		// The finally block puts the source pools back to identity indexes even when compaction
		// fails, and a size change invalidates the names resolved against them.
		try
		{
			fieldSourcePool.setNewIndexToUnused();
			groupingSourcePool.setNewIndexToUnused();
			virtualNameSourcePool.setNewIndexToUnused();
			fieldSourcePool.compact(0);
			groupingSourcePool.compact(0);
			virtualNameSourcePool.compact(0);
		}
		finally
		{
			fieldSourcePool.setNewIndexToIdentity();
			groupingSourcePool.setNewIndexToIdentity();
			virtualNameSourcePool.setNewIndexToIdentity();
			if (fieldSourceCt != fieldSourcePool.getSize())
				invalidateSharedFields();
			if (groupingSourceCt != groupingSourcePool.getSize())
				invalidateSharedGroupings();
			if (virtualNameSourceCt != virtualNameSourcePool.getSize())
				invalidateSharedVirtualNames();
		}

		m_group.gc();
		gcScheduled = false;
		return changed;
	}

	FormulaCellCursor getCloneCursor()
		{
		if (cloneCursor == null)
			cloneCursor = new FormulaCellCursor(bookCache);
		return cloneCursor;
		}

	/**
	 * Pops a pooled parser or makes one, and binds it to the book, sheet and cell. During a
	 * data-extension resolve it is also given the resolve sources and resolving flags.
	 */
	ParserHolder borrowParser(Book book, Sheet sheet, int row, int col)
		{
		ParserHolder formulaparser = parserPool;
		if (formulaparser != null)
			{
			parserPool = formulaparser.next;
			formulaparser.next = null;
			} else
			{
			formulaparser = new ParserHolder(this);
			}
		formulaparser.init(book, sheet, null, row, col);
		if (isResolvingDataExtensions())
			{
			formulaparser.recalcSource = recalcSource;
			formulaparser.fieldSource = fieldSource;
			formulaparser.resolving = true;
			formulaparser.resolvingExtensions = true;
			}
		return formulaparser;
		}

	ParserHolder borrowIndexParser(Book book, IndexTokenReader indexextension)
		{
		ParserHolder formulaparser = parserPool;
		if (formulaparser != null)
			{
			parserPool = formulaparser.next;
			formulaparser.next = null;
			} else
			{
			formulaparser = new ParserHolder(this);
			}
		formulaparser.init( book, null, null, 0, 0);
		formulaparser.indexExtension = indexextension;
		return formulaparser;
		}

	void release(ParserHolder formulaparser)
		{
		formulaparser.next = parserPool;
		parserPool = formulaparser;
		}

	FormulaEvaluator borrowCalcState( RecalcEngine wb)
		{
		FormulaEvaluator calcstate = evalPool;
		if (calcstate != null)
			{
			evalPool = calcstate.next;
			calcstate.next = null;
		} else
			calcstate = new FormulaEvaluator(this);
		calcstate.m_relatedBooks = wb;
		return calcstate;
		}

	/**
	 * Resets the evaluator before pushing it back, so the next borrower starts clean.
	 */
	void release(FormulaEvaluator calcstate)
		{
		calcstate.reset();
		calcstate.next = evalPool;
		evalPool = calcstate;
		}

	/**
	 * Pops a pooled unparse state or makes one over the shared buffers; release pushes it back.
	 */
	UnparseState borrowUnparseState(Book book, Sheet sheet, Formula formula, int row, int col)
		{
		if (charBuffers == null)
			{
			CharBuffer buffers[] = new CharBuffer[51];
			for (int i = 0; i < 51; i++)
				buffers[i] = new CharBuffer();

			charBuffers = buffers;
			}
		UnparseState unparsestate = unparsePool;
		if (unparsestate != null)
			{
			unparsePool = unparsestate.next;
			unparsestate.next = null;
			} else
			unparsestate = new UnparseState(this, charBuffers);
		// an array formula's references are relative to the top left cell of its array
		if (formula != null && formula.isArrayFormula())
			{
			row = formula.getArrayRow1();
			col = formula.getArrayCol1();
			}
		unparsestate.init( book, sheet, formula, row, col);
		return unparsestate;
		}

	void release( UnparseState unparsestate)
		{
		unparsestate.next = unparsePool;
		unparsePool = unparsestate;
		}

	final ExternalSheetRef getExternSheet( int i)
		{
		return (ExternalSheetRef)externSheetTable.getObject( i);
		}

	final int getExternSheetCount()
		{
		return externSheetTable.getSize();
		}

	/**
	 * Finds or creates the link for book as seen from book1, then the sheet reference for sheets
	 * i..j through that link.
	 */
	ExternalSheetRef getExternSheetRef(Book book, int i, int j, Book book1)
		{
		BookLink pc = findOrAddSupBook(book, false, null, book1);
		return findOrAddExternSheet(pc, i, j);
		}

	/**
	 * Searches linearly by link and exact sheet range. The match, or the new entry appended at the
	 * end, gets its table position as its new index.
	 */
	ExternalSheetRef findOrAddExternSheet( BookLink pc, int i, int j)
		{
		for (int k = 0; k < externSheetTable.getSize(); k++)
			{
			ExternalSheetRef externsheetref = getExternSheet(k);
			if (externsheetref.book == pc && externsheetref.firstSheet == i && externsheetref.lastSheet == j)
				{
				externsheetref.setLegacyNewIndex( k);
				return externsheetref;
				}
			}

		ExternalSheetRef newRef = new ExternalSheetRef(pc, i, j);
		newRef.setLegacyNewIndex( externSheetTable.getSize());
		externSheetTable.add(newRef);
		return newRef;
		}

	/**
	 * Same search without adding: returns null when no entry matches.
	 */
	ExternalSheetRef findExternSheet(BookLink pc, int i, int j)
		{
		for (int k = 0; k < externSheetTable.getSize(); k++)
			{
			ExternalSheetRef externsheetref = getExternSheet(k);
			if (externsheetref.book == pc && externsheetref.firstSheet == i && externsheetref.lastSheet == j)
				return externsheetref;
			}

		return null;
		}

	public final int getSupBookCount()
		{
		return supBookTable.getSize();
		}

	public final BookLink getSupBook( int i)
		{
		return (BookLink)supBookTable.getObject( i);
		}

	final int getFieldCount()
		{
		return fieldTable.getSize();
		}

	final NameRef getField( int i)
		{
		return (NameRef)fieldTable.getObject( i);
		}

	public final int getSharedGroupingCount()
		{
		return groupingTable.getSize();
		}

	public final NameRef getSharedGrouping(int i)
		{
		return (NameRef)groupingTable.getObject( i);
		}

	final int getVirtualNameCount()
		{
		return virtualNameTable.getSize();
		}

	final NameRef getVirtualName( int i)
		{
		return (NameRef)virtualNameTable.getObject( i);
		}

	final int getVirtualRefCount()
		{
		return virtualRefTable.getSize();
		}

	final NamedRef getVirtualRef( int i)
		{
		return (NamedRef)virtualRefTable.getObject( i);
		}

	/**
	 * Matches on book, add-in flag and name. The referring book1 is registered with the link, and
	 * the link table is marked dirty when that adds a referrer or a link is created. A new link is
	 * named after book, or after s when book is null.
	 */
	BookLink findOrAddSupBook( Book book, boolean flag, String s, Book book1)
		{
		for (int i = 0; i < supBookTable.getSize(); i++)
			{
			BookLink pc = getSupBook(i);
			if (pc.matches( book, flag, s))
				{
				pc.setLegacyNewIndex( i);
				if (pc.addBook(book1))
					supBooksDirty = true;
				return pc;
				}
			}

		BookLink newLink = new BookLink(this);
		newLink.linkedBook = book;
		newLink.isAddIn = flag;
		newLink.setName( book != null ? book.getName() : s);
		newLink.setLegacyNewIndex( supBookTable.getSize());
		newLink.addBook(book1);
		supBookTable.add( newLink);
		supBooksDirty = true;
		return newLink;
		}

	BookLink findSupBook(Book book)
		{
		for (int i = 0; i < supBookTable.getSize(); i++)
			{
			BookLink pc = getSupBook(i);
			if (pc.matches(book, false, null))
				return pc;
			}

		return null;
		}

	/**
	 * Returns the pooled entry equal to source. When source itself was stored, the pool indexes
	 * are set to identity and the fields must be resolved again; a null source returns null and,
	 * as null equals null, also sets the flag.
	 */
	public com.mirafen.ss.TokenParser makeNewFieldSource( com.mirafen.ss.TokenParser source)
		{
		com.mirafen.ss.TokenParser result = source == null ? null : (com.mirafen.ss.TokenParser)fieldSourcePool.makeNew(source);
		if (result == source)
			{
			fieldSourcePool.setNewIndexToIdentity();
			invalidateSharedFields();
			}
		return result;
		}

	public com.mirafen.ss.TokenParser makeNewGroupingSource( com.mirafen.ss.TokenParser source)
		{
		com.mirafen.ss.TokenParser result = source == null ? null : (com.mirafen.ss.TokenParser)groupingSourcePool.makeNew(source);
		if (result == source)
			{
			groupingSourcePool.setNewIndexToIdentity();
			invalidateSharedGroupings();
			}
		return result;
		}

	public com.mirafen.ss.TokenParser makeNewVirtualNameSource( com.mirafen.ss.TokenParser source)
		{
		com.mirafen.ss.TokenParser result = source == null ? null : (com.mirafen.ss.TokenParser) virtualNameSourcePool.makeNew(source);
		if (result == source)
			{
			virtualNameSourcePool.setNewIndexToIdentity();
			invalidateSharedVirtualNames();
			}
		return result;
		}

	/**
	 * Re-resolves every name in the table against each source, then queues the background run.
	 */
	protected void resolveNameRefs(com.mirafen.util.IndexedTable nameTable, com.mirafen.util.IndexedTable sourceTable)
	{
		for (int j = nameTable.getSize(); j-- > 0;)
		{
			NameRef nameref = (NameRef) nameTable.getObject(j);
			resolveNameRef(nameref, sourceTable);
		}

		invokeLaterIfIdle();
	}

	/**
	 * Grows m_objs to the source count, reusing a longer array, and fills slot i with what source
	 * i finds for the name.
	 */
	protected void resolveNameRef(NameRef nameref, com.mirafen.util.IndexedTable sourceTable)
		{
		int i = sourceTable.getSize();
		if (nameref.m_objs == null || nameref.m_objs.length < i)
			nameref.m_objs = new com.mirafen.ss.ArrayFunction[i];
		for (; i-- > 0;)
			{
			com.mirafen.ss.TokenParser source = (com.mirafen.ss.TokenParser)sourceTable.getObject(i);
			nameref.m_objs[i] = source.findToken( nameref.m_stName);
			}

		}

	/**
	 * Installs the listener, a no-op one when null, after settling the tables. It clears each
	 * virtual ref's notified flag so each one reports creation once. Until
	 * endResolveDataExtensions, recalc and gc are held back and parsers get the given sources.
	 */
	public void beginResolveDataExtensions(Cache.BuilderListener listener, com.mirafen.ss.TokenParser numberSource, com.mirafen.ss.TokenParser recalcSource,
			com.mirafen.ss.TokenParser fieldSource)
		{
		if (listener == null)
			listener = emptyListener;
		checkEverything();
		resolveListener = listener;
		this.numberSource = numberSource;
		this.recalcSource = recalcSource;
		this.fieldSource = fieldSource;
		for (int i = virtualRefTable.getSize(); i-- > 0;)
			{
			NamedRef namedref = (NamedRef)virtualRefTable.getObject( i);
			namedref.createNotified = false;
			}

		}

	/**
	 * Virtual references left unresolved become reference errors before the resolve state is
	 * cleared.
	 */
	public void endResolveDataExtensions()
		{
		for (int i = virtualRefTable.getSize(); i-- > 0;)
			{
			NamedRef namedref = (NamedRef)virtualRefTable.getObject( i);
			namedref.setUnresolvedToRefError();
			}

		resolveListener = null;
		numberSource = recalcSource = fieldSource = null;
		}

	public boolean isResolvingDataExtensions()
		{
		return resolveListener != null;
		}

	/**
	 * While set, the shared field, grouping and virtual-name flags stay dirty instead of being
	 * resolved; endDataExtensionFixup lifts this.
	 */
	public void beginDataExtensionFixup( com.mirafen.ss.TokenParser numberSource, com.mirafen.ss.TokenParser recalcSource, com.mirafen.ss.TokenParser fieldSource)
		{
		checkEverything();
		fixingUpDataExtensions = true;
		this.numberSource = numberSource;
		this.recalcSource = recalcSource;
		this.fieldSource = fieldSource;
		}

	public void endDataExtensionFixup()
		{
		fixingUpDataExtensions = false;
		numberSource = recalcSource = fieldSource = null;
		}

	public boolean isFixingUpDataExtensions()
		{
		return fixingUpDataExtensions;
		}

	/**
	 * Notifies the listener at most once per reference per resolve session, and only while a
	 * resolve is under way.
	 */
	public void fireCreateVRef( NamedRef namedref)
		{
		if (!namedref.createNotified && resolveListener != null)
			{
			resolveListener.onCreate(namedref);
			namedref.createNotified = true;
			}
		}

	Formula internFormula( Formula formula)
		{
		return formulaPool.intern( formula);
		}

	/**
	 * Pops a builder from the free list, creating one when it is empty; callers must hand it back
	 * through release.
	 */
	public TokenList takeTokenBuilder()
		{
		if (spareBuilders == null)
			spareBuilders = new TokenList( this);
		TokenList tokenbuilder = spareBuilders;
		spareBuilders = tokenbuilder.m_next;
		tokenbuilder.m_next = null;
		return tokenbuilder;
		}

	public void release(TokenList tokenbuilder)
		{
		tokenbuilder.m_next = spareBuilders;
		spareBuilders = tokenbuilder;
		}

	/**
	 * makeNew returns an existing equal entry from the consolidation table instead of the new one
	 * when there is a match.
	 */
	public com.mirafen.ss.ConsolidationRange getConsolidationRange(Sheet sheet, com.mirafen.ss.Formula formula, boolean flag, boolean flag1)
			throws com.mirafen.util.CellUtilException, com.mirafen.ss.ConsolidationException
		{
		return (ConsolidationRef)consolidationTable.makeNew(new ConsolidationRef(this, sheet, formula, flag, flag1));
		}

	/**
	 * Builds the range from the area's corners, then lets it finish reading with the name s in
	 * this book.
	 */
	public com.mirafen.ss.ConsolidationRange getConsolidationRange(Book book, String s, TArea area)
		{
		ConsolidationRef consolidation = (ConsolidationRef)consolidationTable.makeNew(new ConsolidationRef(this, area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), false));
		consolidation.finishRead( this, book, null, null, s);
		return consolidation;
		}

	public com.mirafen.ss.StepUndoableEdit getUndoableBookEdit( Book book)
		{
		return UndoableFormulaEdit.getBookEdit( book);
		}

	public com.mirafen.ss.StepUndoableEdit getUndoableSheetEdit(Book book, MultiAreaRange multiarearange)
		{
		return UndoableFormulaEdit.getSheetEdit( book, multiarearange);
		}

	/**
	 * Accepts letters plus four listed code values; isValidNameChar also accepts digits, combining
	 * characters and further listed values.
	 */
	public final boolean isValidNameFirstChar(CompareFlags chars, short word)
	{
		return chars.isLetter(word) || word == 95 || word == 92 || word == -4
				|| word == -3;
	}

	public final boolean isValidNameChar(CompareFlags chars, short word)
	{
		return chars.isLetterOrDigit(word) || word == 95 || word == 46 || word == 92
				|| word == 63 || word == -4 || word == -3 || chars.isCombiningChar(word);
	}

	public com.mirafen.ss.DataQuery.Database createDatabase()
		{
		return new DatabaseImpl();
		}

	public com.mirafen.ss.DataQuery.FilterProducer createFilterProducer()
		{
		return new FilterProducerImpl();
		}

	/**
	 * Fixes the formulas of the cells the clone cursor yields that are in scope, then handles each
	 * recalculable book in scope. Book-level validation rules come first, then each sheet from
	 * last to first: validation rules, conditional formats, shape formulas with relative parts
	 * moved, and data validations. Consolidation ranges are fixed last.
	 */
	private void fixupAll(FixerUpper upper)
		{
		FormulaCellCursor gz = getCloneCursor();
		if (gz.first())
			{
			do
				{
				FormulaCell cell = (FormulaCell)gz.getCell();
				if (upper.dstContains(cell))
					{
					// Called before the array check below, so the strategy records the position of
					// every cell, including the array cells that are then skipped.
					upper.fixup(gz, cell);
					Formula formula = cell.m_formula;
					boolean arrayFormula = formula.isArrayFormula();
					// Example: an array in rows 2..3, columns 1..2; cell (3,1) finds the same
					// formula in (2,1) above and is skipped, so only (2,1) is fixed.
					if (arrayFormula)
						{
						// only the top-left cell of an array formula is fixed up
						int row = gz.getRow();
						int col = gz.getCol();
						if (row > 0)
							{
							com.mirafen.ss.Cell above = gz.getSheet().getCell(row - 1, col);
							if (above != null && above.getFormula() == formula)
								continue;
							}
						if (col > 0)
							{
							com.mirafen.ss.Cell left = gz.getSheet().getCell(row, col - 1);
							if (left != null && left.getFormula() == formula)
								continue;
							}
						}
					cellInRange = gz.getBook() == dstBook && gz.getSheetNumber() >= dstSheet1 && gz.getSheetNumber() <= dstSheet2
						&& inDstArea(curRow, curCol);
					// A changed result is stored with a fresh change count; for an array formula
					// it goes into every cell of the block given by the first token's bounds.
					Formula fixed = upper.fixup(cell.m_sheet, formula);
					if (fixed != formula)
						{
						int changeCount = gz.getBook().m_relatedBooks.getNewChangeCount();
						if (arrayFormula)
							{
							ArrayFormulaToken firstToken = (ArrayFormulaToken)fixed.m_firstToken;
							for (int row = firstToken.m_iRow1; row <= firstToken.m_iRow2; row++)
								{
								for (int col = firstToken.m_iCol1; col <= firstToken.m_iCol2; col++)
									{
									FormulaCell arrayCell = (FormulaCell)gz.getSheet().getCell(row, col);
									arrayCell.m_formula = fixed;
									arrayCell.setLastChangeCount(changeCount);
									}
								}
							}
						else
							{
							cell.m_formula = fixed;
							cell.setLastChangeCount(changeCount);
							}
						}
					}
				}
			while (gz.next());
			}
		com.mirafen.ss.BookCache ez = bookCache;
		int savedRowDelta = rowDelta;
		int savedColDelta = colDelta;
		for (int i = 0; i < ez.getBookCount(); i++)
			{
			Book book = ez.getBook(i);
			if (!book.m_bNeverRecalc && upper.dstContains(book))
				{
				upper.finishedCellFormulas();
				sheetScope = true;
				if (upper.dstContainsAllValidationRules(book))
					{
					for (int j = book.getValidationRuleCount(); j-- > 0;)
						{
						ValidationRule validationRule = book.getValidationRule(j);
						Formula formula = (Formula)validationRule.m_formula;
						if (formula != null)
							{
							Formula fixed = upper.fixup(null, formula);
							if (fixed != formula)
								validationRule.m_formula = fixed;
							}
						}
					}
				upper.resetFixup();
				for (int j = book.getSheetCount(); j-- > 0;)
					{
					Sheet sheet = book.getSheetImpl(j);
					if (!upper.dstContains(sheet))
						continue;
					sheetScope = true;
					if (!upper.dstContainsAllValidationRules(book))
						upper.fixupValidationRules(sheet);
					upper.fixupConditionalFormats(book, sheet);
					sheetScope = false;
					for (int k = 0; k < sheet.m_shapes.getSize(); k++)
						{
						ShapeImpl shape = ((com.mirafen.GRObject)sheet.m_shapes.getObject(k)).getShapeImpl();
						if (shape != null && shape.m_cd != null)
							{
							com.mirafen.ss.ClientData cd = shape.m_cd;
							for (int f = cd.getFormulaCount(); f-- > 0;)
								{
								Formula formula = (Formula)cd.getFormula(f);
								Formula fixed = upper.fixup(sheet, formula);
								if (fixed != formula)
									cd.getFormulaContainer(f).swapFormula(fixed);
								}
							}
						}
					cloneCursor.setBookOverride(sheet.m_book);
					cloneCursor.setSheetOverride(sheet);
					// The deltas are reset to the values saved before the book loop, so the data
					// validations of each sheet see the fixup's own deltas.
					rowDelta = savedRowDelta;
					colDelta = savedColDelta;
					int validationCount = sheet.getValidationCount();
					for (int k = 0; k < validationCount; k++)
						{
						DVRecord validation = sheet.getValidation(k);
						if (validation != null)
							{
							Formula firstFormula = (Formula)validation.m_FirstFormula;
							if (firstFormula != null)
								{
								Formula fixed = upper.fixup(sheet, firstFormula);
								if (fixed != firstFormula)
									validation.m_FirstFormula = fixed;
								}
							Formula secondFormula = (Formula)validation.m_SecondFormula;
							if (secondFormula != null)
								{
								Formula fixed = upper.fixup(sheet, secondFormula);
								if (fixed != secondFormula)
									validation.m_SecondFormula = fixed;
								}
							}
						}
					cloneCursor.clearSheetOverride();
					cloneCursor.clearBookOverride();
					}
				}
			}
		upper.resetFixup();
		upper.fixupConsolidationRanges();
		}

	/**
	 * Strategy that fixupAll calls to decide what is in scope and how each formula is fixed; the
	 * two subclasses in this class cover moving ranges and copying sheets.
	 */
	private abstract class FixerUpper
	{

		abstract boolean dstContainsAllValidationRules(Book book);

		abstract void fixupValidationRules(Sheet sheet);

		abstract boolean dstContains(FormulaCell formulacell);

		abstract boolean dstContains(Sheet sheet);

		abstract boolean dstContains(Book book);

		abstract boolean dstContains(DefinedName definedname);

		abstract void fixup(FormulaCellCursor gz, FormulaCell formulacell);

		abstract Formula fixup(Sheet sheet, Formula formula);

		abstract void fixupConditionalFormats(Book book, Sheet sheet);

		abstract void finishedCellFormulas();

		abstract void resetFixup();

		abstract void fixupConsolidationRanges();

		private FixerUpper()
			{
			}

	}

	/**
	 * Maps every format on the sheet. Each validation rule is cloned once, with its formula's
	 * sheet references retargeted, and added to the book's rule table. Every format then points at
	 * the rule stored under the remembered new index.
	 */
	class CopySheetsValidationRuleFixer extends com.mirafen.ss.FormatMapper
	{

		void fixValidationRules()
			{
			// Marking all rules unused makes each rule get its copy on first sight; later formats
			// reuse the index stored on the original.
			m_book.m_validationRules.setNewIndexToUnused();
			mapRange( false);
			}

		/**
		 * The mapper is set to check every format, and this path throws an AssertionError when it
		 * is reached.
		 */
		public void dontChangeFormat(ExtendedFormat cellformat)
			{
			throw new AssertionError("This wasn't supposed to happen");
			}

		public void changeFormat(ExtendedFormat cellformat)
			{
			ValidationRule validationrule = cellformat.getValidationRule();
			if (validationrule != null)
				{
				if (validationrule.isUnusedIndexFlag())
					{
					ValidationRule ruleCopy = (ValidationRule)validationrule.clone(m_book.getNullCopyInfo());
					Formula formula = (Formula)validationrule.m_formula;
					if (formula != null)
						{
						formula = FormulaRefFixer.this.fixupFormula(formula);
						if (formula != (Formula)validationrule.m_formula)
							ruleCopy.m_formula = formula;
						}
					validationrule.setLegacyNewIndex( m_book.m_validationRules.makeNewIndex(ruleCopy));
					}
				cellformat.setValidationRule(m_book.getValidationRule(validationrule.getLegacyNewIndex()));
				}
			}

		CopySheetsValidationRuleFixer(Sheet sheet)
			{
			// The mapped area spans rows 0..1048575 and columns 0..32767; every format is checked
			// and no fill is done.
			super( sheet, new TArea( 0, 0, 1048575, 32767));
			m_bCheckEveryFormat = true;
			m_bFill = false;
			}
	}

}
