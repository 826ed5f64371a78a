/*
 * Declares the calculation engine's contract for a book cache. It covers parsing text into
 * formulas and unparsing them back, evaluating and recalculating, and fixing references after
 * cells or sheets move. It also builds formulas from values, areas, names and regions, and handles
 * readers, writers and data-extension sources. init receives the cache and a ThreadLocale lock.
 * Resolving and fixing up data extensions each have a begin and end method with a matching query.
 */
package com.mirafen.ss;

import com.mirafen.CellException;
import com.mirafen.util.CellUtilException;
import com.mirafen.util.CellValue;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.CompareFlags;
import com.mirafen.util.FormulaValue;
import com.mirafen.util.LocaleSettings;
import com.mirafen.util.ThreadLocale;
import com.mirafen.util.WeightCursor;

public interface FormulaEvaluator extends
		FormulaValue
{

	/**
	 * Obtained once, when the interface is initialized, from SheetCopyInfo.newSourceHandle.
	 */
	static final int	s_hSourceObject	= SheetCopyInfo.newSourceHandle();

	/**
	 * Like checkGC and the book-level recalc, this may throw InterruptedException, which callers
	 * must catch or propagate.
	 */
	void checkRecalc(final Book bookname, final boolean originalLocation, final boolean reset) throws InterruptedException;

	void checkSupBooks();

	void checkSharedFields();

	void checkEverything();

	void checkGC(final boolean aFixUp) throws InterruptedException;

	void checkInvokeLater(final Book bookname);

	CalcResult evaluate(Formula pFormula, Sheet aSheet, int aRow, int aCol, boolean reset);

	/**
	 * Same as the five-argument evaluate with an added force flag.
	 */
	CalcResult evaluate(Formula pFormula, Sheet aSheet, int aRow, int aCol, boolean reset, boolean force);

	/**
	 * Evaluates formula text read with the given locale settings and may throw ReferenceException.
	 */
	CalcResult evaluate(String pTxt, Sheet aSheet, int aRow, int aCol, boolean reset, LocaleSettings aLS) throws ReferenceException;

	CalcResult evaluate(Formula pFormula, Sheet aSheet, IndexTokenReader aFTR);

	/**
	 * Takes a target block in aBook, a move value and flags, a source book and block, a row and
	 * column offset, and a sheet selector.
	 */
	void fixup(Book aBook, int aStartRow, int aStartCol, int aEndRow, int aEndCol, int aMove, int aFlags, Book aSrcBook, int aSrcStartRow, int aSrcStartCol, int aSrcEndRow, int aSrcEndCol, int aOffsetRow, int aOffsetCol,
			final int aFixSheets);
	
	void fixupRefsTo(DefinedName pName);

	/**
	 * One sheet fixup takes an array of old sheet indexes, the other takes an index with delete
	 * and insert counts.
	 */
	void fixupSheets(Book aBook, int[] aSheetsOld);

	void fixupSheets(Book aSrcBook, int aSheetIndex, int aDeleteCount, int aInsertCount);

	void fixupCopySheets(Book aSrcBook, Book aDestBook, Sheet[] aSheets);

	void gc();

	/**
	 * Of the formula builders below, arrayToFormula throws CellException. The number, value and
	 * sheet-aware region builders throw ReferenceException, the other region builder throws
	 * CellException, and the area, name and range builders declare nothing.
	 */
	Formula arrayToFormula(com.mirafen.util.CellValueArray pFS) throws CellException;

	Cell.Factory getCellFactory();

	Cell getFormulaCell(Sheet aSheet, ExtendedFormat aCF, int aRow, int aCol, Formula formula);

	String getFunctionName(int aFuncNum, short aSupbook);

	FormulaReader getReader(Book aBook, short aXLSVersion, boolean aCopy);

	RelatedBooks getRelatedBooks(Book aBook);

	CalcResult getValue();

	FormulaRecordWriter getWriter(Book aBook, short aXLSVersion, boolean aCopy);

	void init(BookCache cache, ThreadLocale pLock);

	void invalidateOrder(Book aBook);

	void invalidateSupBooks();

	void invalidateRecalc(Book aBook);

	boolean isNeedsRecalc(Book aBook);

	Formula numberToFormula(double aPiValue) throws ReferenceException;

	Formula areaToFormula(TArea aAreaConst);

	Formula areaToFormula(Sheet aSheet, Book aBook, TArea aArea);

	Formula nameToFormula(DefinedName aName);

	Formula nameToFormula(Book aBook, Book aBook2, DefinedName aName);

	Formula rangeToFormula(Book aBook, MultiAreaRange aRange);

	Formula regionToFormula(BaseOperator pBO) throws CellException;

	Formula regionToFormula(Sheet aSheet, Book aBook, BaseOperator pBO) throws ReferenceException;

	Formula valueToFormula(CellValue aCI) throws ReferenceException;

	/**
	 * Four parse overloads accept a String, a WeightCursor or a CharBuffer with a start cell, or a
	 * CharBuffer with an IndexTokenReader. Each takes a short array and locale settings and may
	 * throw ReferenceException.
	 */
	Formula parse(String aText, Book aBook, Sheet aSheet, int aStartRow, int aStartCol, int aHintFlags, final short[] out_aParenCount, LocaleSettings aLS) throws ReferenceException;

	Formula parse(WeightCursor aParser, Book aBook, Sheet aSheet, int aStartRow, int aStartCol, int aHintFlags, final short[] out_aParenCount, LocaleSettings aLS) throws ReferenceException;

	Formula parse(CharBuffer aBuffer, Book aBook, Sheet aSheet, int aStartRow, int aStartCol, int aHintFlags, final short[] out_aParenCount, LocaleSettings aLS) throws ReferenceException;

	Formula parse(CharBuffer aBuffer, Book aBook, IndexTokenReader out_aBT, final short[] out_aParenCount, LocaleSettings aLS) throws ReferenceException;

	void recalc(Book aBook, boolean originalLocation, boolean reset) throws InterruptedException;

	void recalc(Sheet aSheet, int aStartEndRow, int aCol);

	/**
	 * Each release overload takes one of the types this interface hands out: CalcResult, Cell,
	 * FormulaReader or FormulaRecordWriter.
	 */
	void release(CalcResult aRD);

	void release(Cell aCell);

	void release(FormulaReader aR);

	void release(FormulaRecordWriter aW);

	void scheduleGC();

	/**
	 * Five unparse overloads return a formula as text in a CharBuffer, either for a book, sheet
	 * and start cell or for a token reader. This first one adds an aKeepRC flag.
	 */
	CharBuffer unparse(boolean aKeepRC, Formula aFormula, Book aBook, Sheet aSheet, int aStartRow, int aStartCol, LocaleSettings aLS);

	CharBuffer unparse(Formula aFormula, Book aBook, Sheet aSheet, int aStartRow, int aStartCol, LocaleSettings aLS);

	CharBuffer unparse(Formula aFormula, Book aBook, Sheet aSheet, int aStartRow, int aStartCol, LocaleSettings aLS, int aT);

	CharBuffer unparse(Formula aFormula, Book aBook, Sheet aSheet, int aStartRow, int aStartCol, LocaleSettings aLS, int aRow2, ArrayFunction aCol2);

	CharBuffer unparse(Formula aFormula, Book aBook, IndexTokenReader aBTR, LocaleSettings aLS);

	/**
	 * Each make method maps a TokenParser to a new TokenParser for fields, groupings or virtual
	 * names. The same three kinds appear in the invalidate methods and as the three parsers passed
	 * to both begin methods.
	 */
	TokenParser makeNewFieldSource(TokenParser aParserSource);
	TokenParser makeNewGroupingSource(TokenParser aParserSource);
	TokenParser makeNewVirtualNameSource(TokenParser aParserSource);

	void invalidateAllDataExtensions();
	void invalidateSharedFields();
	void invalidateSharedGroupings();
	void invalidateSharedVirtualNames();

	/**
	 * Paired with endResolveDataExtensions; isResolvingDataExtensions reports that state, and this
	 * begin also takes a Cache.BuilderListener.
	 */
	void beginResolveDataExtensions(final Cache.BuilderListener aL, final TokenParser aTPFieldRS, final TokenParser aTPGroupingRS, final TokenParser aTPVirtualNameRS);
	void endResolveDataExtensions();
	boolean isResolvingDataExtensions();

	void beginDataExtensionFixup(final TokenParser aTPFieldRS, final TokenParser aTPGroupingRS, final TokenParser aTPVirtualNameRS);
	void endDataExtensionFixup();
	boolean isFixingUpDataExtensions();

	void setEverythingToUnused();

	Cache[] getUsedVirtualReferences();

	boolean isValidNameFirstChar(CompareFlags aCF, short aChar);

	boolean isValidNameChar(CompareFlags aCF, short aChar);

	/**
	 * Built either from a Formula with duplicate and incomplete-range flags, which may throw
	 * CellUtilException or ConsolidationException, or from formula text and an area, which
	 * declares no exceptions.
	 */
	ConsolidationRange getConsolidationRange(Sheet aRefSheet, Formula formula, boolean checkDuplicateRange, boolean incompleteRanges) throws CellUtilException, ConsolidationException;

	ConsolidationRange getConsolidationRange(final Book bookname, final String formula, final TArea aRef);

	/**
	 * Undoable edits are offered for a whole book or for one region of it.
	 */
	StepUndoableEdit getUndoableBookEdit(final Book bookname);

	StepUndoableEdit getUndoableSheetEdit(final Book aBook, final MultiAreaRange aRegion);

	DataQuery.Database createDatabase();

	DataQuery.FilterProducer createFilterProducer();

}
