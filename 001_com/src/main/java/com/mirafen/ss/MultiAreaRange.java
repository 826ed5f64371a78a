/*
 * Represents a selection made of one or more rectangular areas on one or more sheets, and routes
 * API calls on it through layers of wrappers. The public API wrapper takes the owner's lock and
 * validates arguments. It then forwards either to the default Impl, which calls the outer range's
 * own methods, or to whatever getActiveImpl() returns after checkHooks() has rebuilt routing from
 * the registered RangeHook list. An exclusive manager lets one hook try each format, filter or
 * entry call first, and runs the default only when the shared handled flag stays false. A shared
 * manager passes entry writes to each attached hook and then to the default. Routing is rebuilt
 * lazily while m_checkNeedsHooked is set, and an update depth counter holds back invalidation
 * during nested updates.
 */
package com.mirafen.ss;

import app.io.FileStream;
import app.io.SeekableWriter;
import app.io.StreamWriter;

import filter.AutoFilterHandle;
import filter.DataFilter;

import pivot.PivotContext;
import pivot.PivotSelection;

import com.mirafen.CellException;
import com.mirafen.mvc.UndoAdapter;
import com.mirafen.paint.EmptyValue;
import com.mirafen.paint.FontRuns;
import com.mirafen.util.Array;
import com.mirafen.util.HintedBase;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.InvalidIndexException;
import com.mirafen.util.LocaleSettings;
import com.mirafen.util.ThreadLocale;
import com.mirafen.util.CellUtilException;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.Arrays;
import com.mirafen.mvc.UndoableEdit;

public class MultiAreaRange extends AreaSelection implements FileSettings {
	/**
	 * Declares an accessor for a range API and a check against a given range that returns a short
	 * code.
	 */
	public interface Hook {
		AdvancedFilterable getRangeAPI();

		short checkRange(MultiAreaRange range);
	}

	/**
	 * Routing wrapper used when hooks share control. Entry writes go to each attached hook in
	 * append order and then to the default Impl, with the int results ORed together. Filter and
	 * format calls go only to the default Impl, and the structural calls inherited from
	 * HookAPIImpl also reach the default Impl.
	 */
	class SharedHookManager extends HookAPIImpl implements AdvancedFilterable {
		/**
		 * Growable array of attached hook APIs. Only the first m_hookCount slots are live;
		 * capacity starts at four and doubles when full.
		 */
		AdvancedFilterable m_hookedImpls[] = new AdvancedFilterable[4];
		int m_hookCount;

		SharedHookManager() {
			super(MultiAreaRange.this);
		}

		/**
		 * Creates the matching manager inside the destination copy of the owning range, so the new
		 * manager is bound to the copied outer instance rather than to this one.
		 */
		public CloneableNode sharedNewInstance(CopyContext copyContext) {
			return ((MultiAreaRange) getDstCopy(copyContext)).new SharedHookManager();
		}

		/**
		 * Makes this manager mirror src. Capacity doubles until it holds src's count (4 slots and
		 * 9 hooks gives 8, then 16). Each hook is replaced by its destination copy, with nulls
		 * kept as null, and slots past the count are nulled so references from an earlier state do
		 * not linger.
		 */
		public void sharedCopy(BufferKey src, CopyContext copyContext) {
			final SharedHookManager other = (SharedHookManager) src;

			if (m_hookedImpls.length < other.m_hookCount) {
				int l = m_hookedImpls.length * 2;
				while (l < other.m_hookCount) {
					l *= 2;
				}
				m_hookedImpls = new AdvancedFilterable[l];
			}
			for (int i = 0; i < other.m_hookCount; i++) {
				final AdvancedFilterable otherHookedImpl = other.m_hookedImpls[i];
				m_hookedImpls[i] = otherHookedImpl != null ? (AdvancedFilterable) otherHookedImpl
						.getDstCopy(copyContext) : null;
			}
			Arrays.fill(m_hookedImpls, other.m_hookCount, m_hookedImpls.length, null);
			m_hookCount = other.m_hookCount;
		}

		/**
		 * Detaches all hooks; the array keeps its current capacity.
		 */
		void clearHookedImpls() {
			m_hookCount = 0;
			Arrays.fill(m_hookedImpls, null);
		}

		/**
		 * Appends a hook, doubling capacity when full, so 4 live hooks in 4 slots become 5 in 8.
		 * The same hook can be appended more than once.
		 */
		void appendHookedImpl(AdvancedFilterable hookedImpl) {
			if (m_hookCount == m_hookedImpls.length) {
				final AdvancedFilterable n[] = new AdvancedFilterable[m_hookedImpls.length * 2];
				System.arraycopy(m_hookedImpls, 0, n, 0, m_hookedImpls.length);
				m_hookedImpls = n;
			}
			m_hookedImpls[m_hookCount++] = hookedImpl;
		}

		public void advancedFilter(Formula listRange, boolean hasHeaders, boolean uniqueValuesOnly,
				Formula copyToRange) throws RangeException, CellException {
			getDefaultImpl().advancedFilter(listRange, hasHeaders, uniqueValuesOnly, copyToRange);
		}

		public AutoFilterHandle autoFilter() throws CellException {
			return getDefaultImpl().autoFilter();
		}

		public CellFormat getCellFormat() throws CellException {
			return getDefaultImpl().getCellFormat();
		}

		public CellFormat getCellFormat(int row, int col) throws CellException {
			return getDefaultImpl().getCellFormat(row, col);
		}

		public String getEntry() throws RangeException, CellException {
			return getDefaultImpl().getEntry();
		}

		public void setCellFormat(CellFormat format) throws ProtectionException2, RangeException, CellException {
			getDefaultImpl().setCellFormat(format);
		}

		/**
		 * Each attached hook sees the entry before the default Impl, and the default still writes
		 * the cell even when hooks act. Results are combined with bitwise OR, so a bit set by any
		 * target survives. An exception from a hook stops the loop before the default write.
		 */
		public int setEntry(CharBuffer buf) throws RangeException, CellException {
			int ret = 0;
			for (int i = 0; i < m_hookCount; i++) {
				ret |= m_hookedImpls[i].setEntry(buf);
			}
			ret |= getDefaultImpl().setEntry(buf);
			return ret;
		}

		public int setEntry(CharBuffer buf, FontRuns fonts) throws RangeException, CellException {
			int ret = 0;
			for (int i = 0; i < m_hookCount; i++) {
				ret |= m_hookedImpls[i].setEntry(buf, fonts);
			}
			ret |= getDefaultImpl().setEntry(buf, fonts);
			return ret;
		}
	}

	// Set by a hook that has handled a call itself; otherwise the default implementation runs.
	private boolean handled;

	/**
	 * Default implementation of the range API. Each method forwards to the outer range's own
	 * methods without locking or validation, which the API wrapper performs first; both hook
	 * managers fall back to this object.
	 */
	protected class Impl extends LockableImpl implements AdvancedFilterable {
		protected Impl() {
		}

		/**
		 * Creates the Impl belonging to the copied outer range; sharedCopy adds nothing beyond the
		 * base class.
		 */
		protected CloneableNode sharedNewInstance(CopyContext copyContext) {
			return ((MultiAreaRange) getDstCopy(copyContext)).new Impl();
		}

		protected void sharedCopy(BufferKey src, CopyContext copyContext) {
			super.sharedCopy(src, copyContext);
		}

		/**
		 * Appends the rectangle and returns its index, which is the new count minus one: the third
		 * area added returns 2.
		 */
		public int addArea(int row1, int col1, int row2, int col2) {
			MultiAreaRange.this.add(row1, col1, row2, col2);
			return getAreaCount() - 1;
		}

		public void addSheet(Sheet sheet) {
			MultiAreaRange.this.add(Sheet.fromAPI(sheet));
		}

		/**
		 * Converts the handle-based ranges to formulas through the calc engine of the first
		 * sheet's book, leaving a null copy-to target as null, then uses the formula overload.
		 */
		public void advancedFilter(RangeHandle listRange, boolean hasHeaders, boolean uniqueValuesOnly,
				RangeHandle copyToRange) throws CellException {
			final Book book = MultiAreaRange.this.getSheet(0).getBook();
			final FormulaEvaluator ce = book.getCalcEngine();

			final Formula sourceBuf = ce.rangeToFormula(book, MultiAreaRange.fromAPI(listRange));
			final Formula dstBuf = copyToRange != null ? ce.rangeToFormula(book, MultiAreaRange.fromAPI(copyToRange))
					: null;

			advancedFilter(sourceBuf, hasHeaders, uniqueValuesOnly, dstBuf);
		}

		public void advancedFilter(Formula listRange, boolean hasHeaders, boolean uniqueValuesOnly, Formula copyToRange)
				throws RangeException, CellException {
			MultiAreaRange.this.advancedFilter(listRange, hasHeaders, uniqueValuesOnly, copyToRange);
		}

		public AutoFilterHandle autoFilter() throws CellException {
			return MultiAreaRange.this.autoFilter();
		}

		public boolean contains(int row, int col) {
			return MultiAreaRange.this.contains(row, col);
		}

		public boolean contains(Sheet sheet) {
			return MultiAreaRange.this.contains(Sheet.fromAPI(sheet));
		}

		public RangeHandle getArea(int areaIndex) {
			return getArea(null, areaIndex);
		}

		/**
		 * Passes the unwrapped dst (null for the one-argument overload) to the outer getArea and
		 * returns the API of the range it yields.
		 */
		public RangeHandle getArea(RangeHandle dst, int areaIndex) {
			final MultiAreaRange ret = MultiAreaRange.this.getArea(fromAPI(dst), areaIndex);
			return ret.getRangeAPI();
		}

		public int getAreaCount() {
			return MultiAreaRange.this.getAreaCount();
		}

		public CellFormat getCellFormat() throws CellException {
			return MultiAreaRange.this.getCellFormat();
		}

		public CellFormat getCellFormat(int row, int col) throws CellException {
			return MultiAreaRange.this.getCellFormat(row, col);
		}

		/**
		 * Reads the top-left cell of the first area into the shared entry buffer and copies it out
		 * as a String; the buffer is reused across calls.
		 */
		public String getEntry() {
			MultiAreaRange.this.getEntry(m_entryBuffer);
			return m_entryBuffer.toString();
		}

		public PivotSelection getPivotRangeRange() {
			return MultiAreaRange.this.getPivotRangeRange().getAPI();
		}

		public Sheet getSheet(int index) {
			return MultiAreaRange.this.getSheet(index).getSheetAPI();
		}

		public int getSheetCount() {
			return MultiAreaRange.this.getSheetCount();
		}

		public int getCol1() {
			return MultiAreaRange.this.getCol1();
		}

		public int getCol2() {
			return MultiAreaRange.this.getCol2();
		}

		public int getContainingArea(int row, int col) {
			return MultiAreaRange.this.getContainingArea(row, col);
		}

		public int getRow1() {
			return MultiAreaRange.this.getRow1();
		}

		public int getRow2() {
			return MultiAreaRange.this.getRow2();
		}

		public boolean isColHeaderSelected() {
			return MultiAreaRange.this.isColHeaderSelected();
		}

		public boolean isRowHeaderSelected() {
			return MultiAreaRange.this.isRowHeaderSelected();
		}

		/**
		 * True when any sheet in the selection reports protection, through getBookListenerOwner.
		 */
		public final boolean isSheetProtected() {
			return MultiAreaRange.this.getBookListenerOwner();
		}

		public boolean isTopLeftHeaderSelected() {
			return MultiAreaRange.this.isTopLeftHeaderSelected();
		}

		public void removeArea(int areaIndex) {
			MultiAreaRange.this.removeArea(areaIndex);
		}

		public void removeSheet(int sheetIndex) {
			MultiAreaRange.this.removeSheet(sheetIndex);
		}

		/**
		 * Replaces all areas with the single given rectangle.
		 */
		public void setArea(int row1, int col1, int row2, int col2) {
			MultiAreaRange.this.clearAreas();
			MultiAreaRange.this.add(row1, col1, row2, col2);
		}

		public void setCellFormat(CellFormat format) throws CellException {
			MultiAreaRange.this.setCellFormat(format);
		}

		public void setColHeaderSelected(boolean selected) {
			MultiAreaRange.this.setColHeaderSelected(selected);
		}

		/**
		 * Reuses the outer range's entry buffer to hold the string before entering it.
		 */
		public int setEntry(String entry) throws CellException {
			MultiAreaRange.this.m_entryBuffer.init(entry);
			return MultiAreaRange.this.setEntry(MultiAreaRange.this.m_entryBuffer);
		}

		public int setEntry(CharBuffer entry) throws CellException {
			return MultiAreaRange.this.setEntry(entry);
		}

		public int setEntry(CharBuffer entry, FontRuns fonts) throws CellException {
			return MultiAreaRange.this.setEntry(entry, fonts);
		}

		public void setRowHeaderSelected(boolean selected) {
			MultiAreaRange.this.setRowHeaderSelected(selected);
		}

		/**
		 * Replaces the sheet list with the given sheet. When a view is attached that belongs to a
		 * different book, the view and undo adapter are dropped first, so undo and listener
		 * targets from another book are not kept.
		 */
		public void setSheet(Sheet sheet) {
			MultiAreaRange.this.clearSheets();
			if (MultiAreaRange.this.m_view != null && MultiAreaRange.this.m_view.getBook() != sheet.getBook()) {
				MultiAreaRange.this.clearInfo();
			}
			MultiAreaRange.this.add(Sheet.fromAPI(sheet));
		}

		public void setTopLeftHeaderSelected(boolean selected) {
			MultiAreaRange.this.setTopLeftHeaderSelected(selected);
		}

		/**
		 * Opens the file for reading and writing, hands the stream to writeTo, then releases it.
		 */
		public void write(File file, FileFormat type) throws CellException, IOException {
			final FileStream srw = FileStream.create(file, "rw");
			MultiAreaRange.this.writeTo(srw, type);
			srw.release();
		}

		public void write(OutputStream stream, FileFormat type) throws CellException, IOException {
			final StreamWriter srw = new StreamWriter(stream);
			MultiAreaRange.this.writeTo(srw, type);
			srw.release();
		}
	}

	/**
	 * Base for both hook managers. Structural, header and index methods are final and always go to
	 * the owner's default Impl, so hooks cannot take part in them. The write methods throw
	 * AssertionError; the API wrapper sends writes straight to the default Impl instead.
	 */
	public abstract static class HookAPIImpl extends HintedBase implements AdvancedFilterable {
		protected MultiAreaRange m_owner;

		/**
		 * Locking goes through the owner's default Impl, whose lock calls reach the owning range.
		 */
		public final void getLock() {
			m_owner.getDefaultImpl().getLock();
		}

		public final void releaseLock() {
			m_owner.getDefaultImpl().releaseLock();
		}

		public final int addArea(int row1, int col1, int row2, int col2) throws CellException {
			return m_owner.getDefaultImpl().addArea(row1, col1, row2, col2);
		}

		public final void addSheet(Sheet sheet) throws CellException {
			m_owner.getDefaultImpl().addSheet(sheet);
		}

		public final void advancedFilter(RangeHandle listRange, boolean hasHeaders, boolean uniqueValuesOnly,
				RangeHandle copyToRange) throws CellException {
			m_owner.getDefaultImpl().advancedFilter(listRange, hasHeaders, uniqueValuesOnly, copyToRange);
		}

		public final boolean contains(int row, int col) throws CellException {
			return m_owner.getDefaultImpl().contains(row, col);
		}

		public final boolean contains(Sheet sheet) {
			return m_owner.getDefaultImpl().contains(sheet);
		}

		public final RangeHandle getArea(int areaIndex) throws InvalidIndexException, CellException {
			return m_owner.getDefaultImpl().getArea(areaIndex);
		}

		public final RangeHandle getArea(RangeHandle dst, int areaIndex) throws InvalidIndexException, CellException {
			return m_owner.getDefaultImpl().getArea(dst, areaIndex);
		}

		public final int getAreaCount() {
			return m_owner.getDefaultImpl().getAreaCount();
		}

		public final PivotSelection getPivotRangeRange() {
			return m_owner.getDefaultImpl().getPivotRangeRange();
		}

		public final Sheet getSheet(int index) throws InvalidIndexException, CellException {
			return m_owner.getDefaultImpl().getSheet(index);
		}

		public final int getSheetCount() {
			return m_owner.getDefaultImpl().getSheetCount();
		}

		public final int getCol1() {
			return m_owner.getDefaultImpl().getCol1();
		}

		public final int getCol2() {
			return m_owner.getDefaultImpl().getCol2();
		}

		public final int getContainingArea(int row, int col) throws CellException {
			return m_owner.getDefaultImpl().getContainingArea(row, col);
		}

		public final int getRow1() {
			return m_owner.getDefaultImpl().getRow1();
		}

		public final int getRow2() {
			return m_owner.getDefaultImpl().getRow2();
		}

		public final boolean isColHeaderSelected() {
			return m_owner.getDefaultImpl().isColHeaderSelected();
		}

		public final boolean isRowHeaderSelected() {
			return m_owner.getDefaultImpl().isRowHeaderSelected();
		}

		public final boolean isSheetProtected() {
			return m_owner.getDefaultImpl().isSheetProtected();
		}

		public final boolean isTopLeftHeaderSelected() {
			return m_owner.getDefaultImpl().isTopLeftHeaderSelected();
		}

		public final void removeArea(int areaIndex) throws InvalidIndexException, CellException {
			m_owner.getDefaultImpl().removeArea(areaIndex);
		}

		public final void removeSheet(int sheetIndex) throws RangeException, CellException {
			m_owner.getDefaultImpl().removeSheet(sheetIndex);
		}

		public final int setEntry(String entry) throws CellException {
			return m_owner.getDefaultImpl().setEntry(entry);
		}

		public final void setArea(int row1, int col1, int row2, int col2) throws CellException {
			m_owner.getDefaultImpl().setArea(row1, col1, row2, col2);
		}

		public void setColHeaderSelected(boolean selected) {
			m_owner.getDefaultImpl().setColHeaderSelected(selected);
		}

		public void setRowHeaderSelected(boolean selected) {
			m_owner.getDefaultImpl().setRowHeaderSelected(selected);
		}

		public final void setSheet(Sheet sheet) {
			m_owner.getDefaultImpl().setSheet(sheet);
		}

		public void setTopLeftHeaderSelected(boolean selected) {
			m_owner.getDefaultImpl().setTopLeftHeaderSelected(selected);
		}

		public void write(File file, FileFormat type) throws CellException, IOException {
			throw new AssertionError("Illegal call to range hook implementation of write(java.io.File, DocumentType)");
		}

		public void write(OutputStream stream, FileFormat type) throws CellException, IOException {
			throw new AssertionError("Illegal call to range hook implementation of write(java.io.OutputStream, DocumentType)");
		}

		protected HookAPIImpl(MultiAreaRange owner) {
			m_owner = owner;
		}
	}

	/**
	 * Routing wrapper that gives a single hook the first try at each call. Each format, filter and
	 * entry call resets the owner's handled flag, calls the hook, and runs the default Impl only
	 * if the flag is still false. When the default runs, its result replaces the hook's, except
	 * for entry calls, where the two int results are ORed.
	 */
	class ExclusiveHookManager extends HookAPIImpl implements AdvancedFilterable {
		ExclusiveHookManager() {
			super(MultiAreaRange.this);
		}

		/**
		 * Creates the manager bound to the copied outer range.
		 */
		public CloneableNode sharedNewInstance(CopyContext copyContext) {
			return ((MultiAreaRange) getDstCopy(copyContext)).new ExclusiveHookManager();
		}

		/**
		 * Takes the destination copy of the source's override, keeping null as null.
		 */
		public void sharedCopy(BufferKey src, CopyContext copyContext) {
			final ExclusiveHookManager other = (ExclusiveHookManager) src;
			m_hookedImpl = other.m_hookedImpl != null ? (AdvancedFilterable) other.m_hookedImpl.getDstCopy(copyContext)
					: null;
		}

		void clearOverride() {
			m_hookedImpl = null;
		}

		void setOverride(AdvancedFilterable hookImpl) {
			m_hookedImpl = hookImpl;
		}

		/**
		 * The hook API currently in control. It is null after clearOverride, and checkHooks sets
		 * it before routing m_impl to this manager.
		 */
		AdvancedFilterable m_hookedImpl;

		public void advancedFilter(Formula listRange, boolean hasHeaders, boolean uniqueValuesOnly,
				Formula copyToRange) throws RangeException, CellException {
			// The flag is reset before every call, so a value left over from an earlier call
			// cannot suppress the default.
			handled = false;
			m_hookedImpl.advancedFilter(listRange, hasHeaders, uniqueValuesOnly, copyToRange);
			if (!MultiAreaRange.this.handled) {
				getDefaultImpl().advancedFilter(listRange, hasHeaders, uniqueValuesOnly, copyToRange);
			}
		}

		public AutoFilterHandle autoFilter() throws CellException {
			handled = false;
			// If handled stays false, the hook's return value is discarded in favour of the
			// default's.
			AutoFilterHandle ret = m_hookedImpl.autoFilter();
			if (!handled) {
				ret = getDefaultImpl().autoFilter();
			}
			return ret;
		}

		public CellFormat getCellFormat() throws CellException {
			handled = false;
			CellFormat ret = m_hookedImpl.getCellFormat();
			if (!handled) {
				ret = getDefaultImpl().getCellFormat();
			}
			return ret;
		}

		public CellFormat getCellFormat(int row, int col) throws CellException {
			handled = false;
			CellFormat ret = m_hookedImpl.getCellFormat(row, col);
			if (!handled) {
				ret = getDefaultImpl().getCellFormat(row, col);
			}
			return ret;
		}

		public String getEntry() throws RangeException, CellException {
			handled = false;
			String ret = m_hookedImpl.getEntry();
			if (!handled) {
				ret = getDefaultImpl().getEntry();
			}
			return ret;
		}

		public void setCellFormat(CellFormat format) throws ProtectionException2, RangeException, CellException {
			handled = false;
			m_hookedImpl.setCellFormat(format);
			if (!handled) {
				getDefaultImpl().setCellFormat(format);
			}
		}

		public int setEntry(CharBuffer buf) throws RangeException, CellException {
			int ret = 0;
			handled = false;
			// The results are ORed: a hook returning 0 and a default returning 4 give 4.
			ret |= m_hookedImpl.setEntry(buf);
			if (!handled) {
				ret |= getDefaultImpl().setEntry(buf);
			}
			return ret;
		}

		public int setEntry(CharBuffer buf, FontRuns fonts) throws RangeException, CellException {
			int ret = 0;
			handled = false;
			ret |= m_hookedImpl.setEntry(buf, fonts);
			if (!handled) {
				ret |= getDefaultImpl().setEntry(buf, fonts);
			}
			return ret;
		}
	}

	/**
	 * Scratch buffer reused by Impl.getEntry and Impl.setEntry(String); transient, so
	 * serialization skips it.
	 */
	private final transient CharBuffer m_entryBuffer = new CharBuffer();
	/**
	 * Created lazily by getDefaultImpl.
	 */
	private Impl m_defaultImpl;

	/**
	 * Every constructor path runs through this one or the copy constructor, and both register the
	 * pivot context as the first hook.
	 */
	public MultiAreaRange(ThreadLocale registry) {
		super(registry);
		initHooks();
	}

	/**
	 * Builds a range on the sheet's book group, then adds the sheet inside beginUpdate/endUpdate
	 * so isUpdating() is true while it is added.
	 */
	public MultiAreaRange(Sheet sheet) {
		this(sheet.m_book.m_group);
		beginUpdate();
		add(sheet);
		endUpdate();
	}

	/**
	 * Adds the area after the sheet, each inside its own update bracket.
	 */
	public MultiAreaRange(Sheet sheet, TArea area) {
		this(sheet);
		beginUpdate();
		add(area);
		endUpdate();
	}

	/**
	 * Copy constructor used by sharedNewInstance. It creates a fresh pivot hook, and sharedCopy
	 * later copies the source's pivot state into it.
	 */
	protected MultiAreaRange(MultiAreaRange other, CopyContext copyContext) {
		super(other, copyContext);
		initHooks();
	}

	protected CloneableNode sharedNewInstance(CopyContext copyContext) {
		return new MultiAreaRange(this, copyContext);
	}

	/**
	 * Copies src into this range inside an update bracket. First the source's Impl and API
	 * wrappers are registered as having this range's own instances as their copies. Then the pivot
	 * state, both hook managers, the two flags and the base selection are copied. Last, the view,
	 * undo adapter, hook list, active impl and controlling hook are set to their destination
	 * copies.
	 */
	protected void sharedCopy(BufferKey src, CopyContext copyContext) {
		beginUpdate();
		final MultiAreaRange other = (MultiAreaRange) src;
		if (other.m_defaultImpl != null) {
			other.m_defaultImpl.setDstCopy(getDefaultImpl(), copyContext);
		}
		if (other.m_rangeAPI != null) {
			other.m_rangeAPI.setDstCopy(getRangeAPI(), copyContext);
		}
		m_pivotRange.copy(other.m_pivotRange, copyContext);
		m_exclusiveHookManager.copy(other.m_exclusiveHookManager, copyContext);
		m_sharedHookManager.copy(other.m_sharedHookManager, copyContext);
		m_checkNeedsHooked = other.m_checkNeedsHooked;
		m_checkSSRange = other.m_checkSSRange;
		super.sharedCopy(src, copyContext);
		m_view = (SSView) Helpers.getDstCopy(other.m_view, copyContext);
		m_undoAdapter = (UndoAdapter) Helpers.getDstCopy(other.m_undoAdapter, copyContext);
		m_hooks.shallowCopy(other.m_hooks, copyContext);
		m_impl = (AdvancedFilterable) Helpers.getDstCopy(other.m_impl, copyContext);
		m_controllingHook = (RangeHook) Helpers.getDstCopy(other.m_controllingHook, copyContext);
		endUpdate();
	}

	/**
	 * Accepts only one sheet and one area. The bounding box of the selection is turned into a
	 * formula and passed, with the other arguments, to the sheet's DataFilter.extract.
	 */
	public void advancedFilter(Formula listRange, boolean hasHeaders, boolean uniqueValuesOnly, Formula copyToRange)
			throws CellException {
		if (getSheetCount() > 1) {
			throw new RangeException(RangeException.eNoMultipleSheets);
		}
		if (getAreaCount() > 1) {
			throw new RangeException(RangeException.eOnlyOneArea);
		}

		final Sheet sheet = getSheet(0);
		final DataFilter df = sheet.getDataFilter();

		final TArea a = new TArea();
		a.set(getRow1(), getCol1(), getRow2(), getCol2());

		final Book book = sheet.getBook();
		df.extract(book.getCalcEngine().areaToFormula(sheet, book, a), listRange, copyToRange, uniqueValuesOnly,
				hasHeaders);
	}

	/**
	 * Single sheet and single area only. A lone cell is grown with growRange and rejected if every
	 * cell of the grown area is empty. A larger area must intersect the sheet's active range. The
	 * result is then checked for width, any existing auto filter is stopped, and a new one is
	 * started on it.
	 */
	public AutoFilterHandle autoFilter() throws CellException {
		if (getSheetCount() > 1) {
			throw new RangeException(RangeException.eNoMultipleSheets);
		}
		if (getAreaCount() > 1) {
			throw new RangeException(RangeException.eOnlyOneArea);
		}

		final Sheet sheet = getSheet(0);
		final DataFilter df = sheet.getDataFilter();
		final TArea dbArea;

		final TArea a = new TArea();
		getArea(0, a);
		if (a.isSingleCell()) {
			sheet.growRange(a, 0);

			if (sheet.allCellsInRangeAreEmpty(a)) {
				throw new RangeException();
			}
		} else {
			final TArea activeRange = new TArea();
			sheet.getActiveRange(activeRange);
			if (!a.intersect(activeRange)) {
				throw new RangeException();
			}
		}
		// An area 16384 columns wide is rejected; one of 16383 passes.
		if (a.getNrCols() > 16383) {
			throw new RangeException();
		}
		final AutoFilterHandle af = sheet.getAutoFilter();
		if (af != null) {
			af.stop();
		}
		dbArea = a;
		df.startAutoFilter(dbArea);
		return df.getAPI();
	}

	/**
	 * Rethrows t with its own type when it is a CellException, IOException, RuntimeException or
	 * Error, and wraps anything else. It never returns normally; the declared return type lets
	 * callers write "throw rethrowImpl(e)" so the compiler sees the path end.
	 */
	private UndeclaredThrowableException rethrowImpl(Throwable t) throws CellException, IOException {
		if (t instanceof CellException) {
			throw (CellException) t;
		}
		if (t instanceof IOException) {
			throw (IOException) t;
		}
		if (t instanceof RuntimeException) {
			throw (RuntimeException) t;
		}
		if (t instanceof Error) {
			throw (Error) t;
		}
		throw new UndeclaredThrowableException(t);
	}

	/**
	 * Writes the same bounding rectangle (getRow1/getCol1 to getRow2/getCol2) from each sheet as
	 * tabbed text, using the code page from the first sheet's document save options. Every
	 * exception goes through rethrowImpl, so checked types keep their identity.
	 */
	void writeTo(SeekableWriter seekableWriter, FileFormat type) throws CellException, IOException {
		assert type.isTextBased();
		try {
			int csc = getSheet(0).getBook().getDocument().getDocumentSaveOptions().getCodePage();

			if (type.hasFlag0x80()) {
				// only the UTF-16 code pages 1200 and 1201 are accepted here
				if (csc == 0) {
					csc = 1200;
				} else if (csc != 1200 && csc != 1201) {
					throw new CellUtilException();
				}
			}
			// Format flag 0x100 is passed through unchanged to writeTabbedText for every sheet.
			for (int i = 0; i < getSheetCount(); i++) {
				getSheet(i).writeTabbedText(getRow1(), getCol1(), getRow2(), getCol2(), type.hasFlag0x100(),
						seekableWriter, null, (short) csc);
			}
		} catch (Exception e) {
			throw rethrowImpl(e);
		}
	}

	/**
	 * With one sheet, bit 0x20 is cleared (0xffdf keeps every other bit). Each sheet is then
	 * checked only if any of the low twelve bits remain set, so options 0x20 on a single-sheet
	 * range become 0 and nothing is checked.
	 */
	public void checkLocked(int row1, int col1, int row2, int col2, short options) throws ProtectionException,
			ProtectionException2 {
		if (getSheetCount() == 1) {
			options &= 0xffdf;
		}
		if ((options & 0xfff) != 0) {
			for (int i = 0; i < getSheetCount(); i++) {
				getSheet(i).checkLocked(row1, col1, row2, col2, options);
			}
		}
	}

	/**
	 * Checks each area's rectangle in turn, stopping at the first exception.
	 */
	public void checkLocked(short options) throws ProtectionException, ProtectionException2 {
		for (int i = 0; i < getAreaCount(); i++) {
			final TAreaConst a = getAreaConst(i);
			checkLocked(a.getRow1(), a.getCol1(), a.getRow2(), a.getCol2(), options);
		}
	}

	/**
	 * Drops both the undo adapter and the view, so later edits fire no undo records and
	 * getBookListener returns null.
	 */
	public void clearInfo() {
		m_undoAdapter = null;
		m_view = null;
	}

	/**
	 * Keeps the adapter only when it wants undoable edits, so wantsUndoableEdit reduces to a null
	 * check.
	 */
	public final void setInfo(UndoAdapter adapter, SSView view) {
		m_undoAdapter = (adapter != null && adapter.wantsUndoableEdit()) ? adapter : null;
		m_view = view;
	}

	BookListener getBookListener() {
		return m_view;
	}

	public final boolean wantsUndoableEdit() {
		return m_undoAdapter != null;
	}

	/**
	 * Returns null when no undo adapter is set, so callers can skip undo bookkeeping.
	 */
	public final UndoableEdit getRegionEdit(int cellOps) {
		return wantsUndoableEdit() ? SheetUndoableEdit.getRegionEdit(m_view, cellOps) : null;
	}

	/**
	 * Null edits are ignored. A non-null edit needs an undo adapter, and getRegionEdit returns
	 * null when there is none.
	 */
	public final void fireUndoableEdit(UndoableEdit edit) {
		if (edit != null) {
			m_undoAdapter.fireUndoableEdit(edit);
		}
	}

	private UndoAdapter m_undoAdapter;
	private SSView m_view;
	/**
	 * Registered hooks in order; initHooks adds the pivot context first, and checkHooks walks this
	 * list.
	 */
	private final Array m_hooks = new Array(RangeHook.class);

	public void addHook(RangeHook h) {
		m_hooks.add(h);
	}

	/**
	 * Creates the pivot context, stores it, and registers it as a hook.
	 */
	private void initHooks() {
		addHook(setPivotRange(createPivotRange()));
	}

	/**
	 * Overridable factory for the pivot context.
	 */
	protected PivotContext createPivotRange() {
		return new PivotContext(this);
	}

	protected PivotContext setPivotRange(PivotContext pivotRange) {
		m_pivotRange = pivotRange;
		return pivotRange;
	}

	/**
	 * Brings hook routing up to date before handing out the pivot context.
	 */
	public PivotContext getPivotRangeRange() {
		checkHooks();
		return m_pivotRange;
	}

	/**
	 * Rebuilds the implementation that API calls are routed through: a controlling hook takes
	 * exclusive control, otherwise each hook's checkSSRange() result (2 exclusive, 0 ignored,
	 * anything else shared) decides how it is attached.
	 */
	public final void checkHooks() {
		// Routing is reset to the default first, so stale overrides and shared hooks never survive
		// a rebuild.
		if (m_checkNeedsHooked) {
			m_impl = getDefaultImpl();
			exclusiveHookManager().clearOverride();
			sharedHookManager().clearHookedImpls();
			// A controlling hook wins outright: it becomes the exclusive override, and every other
			// hook is cleared.
			if (m_controllingHook != null) {
				final ExclusiveHookManager impl = exclusiveHookManager();
				impl.setOverride(m_controllingHook.getSSRangeAPI());
				m_impl = impl;
				for (int i = 0; i < m_hooks.getSize(); i++) {
					final RangeHook h = (RangeHook) m_hooks.getObject(i);
					if (h != m_controllingHook) {
						h.clear();
					}
				}
			} else {
				for (int i = 0; i < m_hooks.getSize(); i++) {
					final RangeHook h = (RangeHook) m_hooks.getObject(i);
					final short control = h.checkSSRange();
					// Only a hook returning 2 while routing is still the default takes exclusive
					// control; a later 2 falls to the shared branch, which also clears the
					// exclusive override. Codes 2 then 1 end in shared mode with only the second
					// hook attached; codes 1 then 2 attach both hooks to the shared manager.
					if (control == 2 && m_impl == getDefaultImpl()) {
						final ExclusiveHookManager impl = exclusiveHookManager();
						impl.setOverride(h.getSSRangeAPI());
						m_impl = impl;
					} else if (control != 0) {
						final SharedHookManager impl = sharedHookManager();
						impl.appendHookedImpl(h.getSSRangeAPI());
						m_impl = impl;
						exclusiveHookManager().clearOverride();
					}
					// Hooks returning 0 are cleared; every other hook is invalidated, whichever
					// manager took it.
					if (control == 0) {
						h.clear();
					} else {
						h.invalidate();
					}
				}
			}
		}
		// Cleared even when nothing was rebuilt, so later calls skip the work until invalidate or
		// setControllingHook sets the flag again.
		m_checkNeedsHooked = false;
	}

	/**
	 * Returns the routing target, rebuilding it first if it is stale.
	 */
	protected final AdvancedFilterable getActiveImpl() {
		checkHooks();
		return m_impl;
	}

	private AdvancedFilterable m_impl;
	/**
	 * True until the first checkHooks, so routing is built on first use.
	 */
	private boolean m_checkNeedsHooked = true;
	/**
	 * Set by setNeedsHooked. checkNeedsHooked then asks the controlling hook for updateSSRange
	 * once, outside any update bracket.
	 */
	private boolean m_checkSSRange = false;
	private RangeHook m_controllingHook;
	private PivotContext m_pivotRange;
	private final ExclusiveHookManager m_exclusiveHookManager = new ExclusiveHookManager();
	private final SharedHookManager m_sharedHookManager = new SharedHookManager();

	public void setNeedsHooked() {
		m_checkSSRange = true;
	}

	public RangeHook getControllingHook() {
		return m_controllingHook;
	}

	/**
	 * Swaps the controlling hook inside an update bracket. The old hook is nulled out before
	 * unhook so it is no longer the controller while it detaches, and setting the same hook again
	 * does not unhook it. Routing is rebuilt at once, and setNeedsHooked marks a later
	 * updateSSRange.
	 */
	public void setControllingHook(RangeHook controllingHook) {
		beginUpdate();
		try {
			final RangeHook oldControllingHook = m_controllingHook;
			m_controllingHook = null;
			if (oldControllingHook != null && oldControllingHook != controllingHook) {
				oldControllingHook.unhook();
			}
			m_controllingHook = controllingHook;

			m_checkNeedsHooked = true;
			checkHooks();
			setNeedsHooked();
		} finally {
			endUpdate();
		}
	}

	public void checkLegalControllingHook() {
		if (m_controllingHook != null) {
			m_controllingHook.checkLegal();
		}
	}

	public final void clearControllingHook() {
		beginUpdate();
		try {
			unhookControllingHook();
		} finally {
			endUpdate();
		}
	}

	/**
	 * Lets any pending updateSSRange run first, then detaches the controlling hook, cancels the
	 * pending update, and rebuilds routing without the hook.
	 */
	void unhookControllingHook() {
		checkNeedsHooked();

		final RangeHook oldControllingHook = m_controllingHook;
		m_controllingHook = null;
		if (oldControllingHook != null) {
			oldControllingHook.unhook();
		}
		m_checkSSRange = false;
		m_checkNeedsHooked = true;
		checkHooks();
	}

	/**
	 * Runs only when an update is pending and no bracket is open. The call is bracketed so
	 * invalidation is held back inside it, and the pending flag is cleared only after
	 * updateSSRange returns.
	 */
	protected void checkNeedsHooked() {
		if (m_checkSSRange && !isUpdating()) {
			beginUpdate();
			try {
				m_controllingHook.updateSSRange();
				m_checkSSRange = false;
			} finally {
				endUpdate();
			}
		}
	}

	/**
	 * Nesting depth of update brackets; zero means no update is open.
	 */
	private int m_updateDepth;

	void beginUpdate() {
		m_updateDepth++;
	}

	void endUpdate() {
		m_updateDepth--;
	}

	boolean isUpdating() {
		return m_updateDepth != 0;
	}

	public void beginSheetRefresh() {
		beginUpdate();
	}

	/**
	 * When the outermost refresh ends, the hook routing is invalidated.
	 */
	public void endSheetRefresh() {
		endUpdate();
		if (!isUpdating()) {
			invalidate();
		}
	}

	/**
	 * Does nothing while an update is open. Otherwise the controlling hook is dropped and routing
	 * is marked stale for the next checkHooks.
	 */
	protected void invalidate() {
		if (!isUpdating()) {
			clearControllingHook();
			m_checkNeedsHooked = true;
		}
	}

	protected final ExclusiveHookManager exclusiveHookManager() {
		return m_exclusiveHookManager;
	}

	protected final SharedHookManager sharedHookManager() {
		return m_sharedHookManager;
	}

	/**
	 * Creates the Impl lazily; sharedCopy calls this so the copy gets its own instance.
	 */
	public AdvancedFilterable getDefaultImpl() {
		if (m_defaultImpl == null) {
			m_defaultImpl = new Impl();
		}
		return m_defaultImpl;
	}

	/**
	 * Accepts 0 through getAreaCount() minus one; with 2 areas, index 2 throws.
	 */
	public final void checkAreaIndex(int areaIndex) throws InvalidIndexException {
		if (!(areaIndex >= 0 && areaIndex < getAreaCount())) {
			throw new InvalidIndexException();
		}
	}

	public final void checkSheetIndex(int sheetIndex) throws InvalidIndexException {
		if (!(sheetIndex >= 0 && sheetIndex < getSheetCount())) {
			throw new InvalidIndexException();
		}
	}

	/**
	 * Requires exactly one area of exactly one row and one column.
	 */
	public final void checkOnlyOneCell() throws RangeException {
		if (getAreaCount() != 1) {
			throw new RangeException(RangeException.eOnlyOneCell);
		}
		final TAreaConst ta = getAreaConst(0);
		if (!(ta.getNrRows() == 1 && ta.getNrCols() == 1)) {
			throw new RangeException(RangeException.eOnlyOneCell);
		}
	}

	/**
	 * Creates the API wrapper lazily and hands the same instance to every caller.
	 */
	public AdvancedFilterable getRangeAPI() {
		if (m_rangeAPI == null) {
			m_rangeAPI = new API();
		}
		return m_rangeAPI;
	}

	private API m_rangeAPI;

	/**
	 * Unwraps a handle to its owning range. Null maps to null, and a handle that is not this
	 * class's API fails the cast.
	 */
	public static MultiAreaRange fromAPI(RangeHandle api) {
		if (api != null) {
			return ((API) api).getOwner();
		}
		return null;
	}

	/**
	 * True if any area holds the cell, scanning in index order.
	 */
	public boolean contains(int row, int col) {
		for (int i = 0; i < getAreaCount(); i++) {
			if (getAreaConst(i).contains(row, col)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Compares sheets by identity, scanning from the last one.
	 */
	public boolean contains(Sheet sheet) {
		for (int i = getSheetCount(); --i >= 0;) {
			if (getSheet(i) == sheet) {
				return true;
			}
		}
		return false;
	}

	public CellFormat getCellFormat() throws CellException {
		return new CellFormat(this);
	}

	public CellFormat getCellFormat(int row, int col) throws CellException {
		return new CellFormat(this, row, col);
	}

	/**
	 * Smallest left column over all areas; areas starting at columns 5 and 2 give 2. With no areas
	 * it returns the starting value 0x3fff (16383).
	 */
	public int getCol1() {
		int minCol = 0x3fff;
		for (int i = getAreaCount(); --i >= 0;) {
			final TAreaConst a = getAreaConst(i);
			if (a.getCol1() < minCol) {
				minCol = a.getCol1();
			}
		}
		return minCol;
	}

	/**
	 * Largest right column over all areas; 0 when there are no areas.
	 */
	public int getCol2() {
		int maxCol = 0;
		for (int i = getAreaCount(); --i >= 0;) {
			final TAreaConst a = getAreaConst(i);
			if (a.getCol2() > maxCol) {
				maxCol = a.getCol2();
			}
		}
		return maxCol;
	}

	/**
	 * Scans from the last area down, so where areas overlap, the highest index holding the cell is
	 * returned; -1 if none holds it.
	 */
	public int getContainingArea(int row, int col) {
		for (int i = getAreaCount(); --i >= 0;) {
			if (getAreaConst(i).contains(row, col)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Reads only the top-left cell of the first area on the first sheet, passing true to
	 * getCellText.
	 */
	public void getEntry(CharBuffer b) {
		final TAreaConst a = getAreaConst(0);
		getSheet(0).getCellText(a.getRow1(), a.getCol1(), true, b);
	}

	/**
	 * Smallest top row over all areas; with no areas it returns the starting value 0xfffff
	 * (1048575).
	 */
	public int getRow1() {
		int minRow = 0xfffff;
		for (int i = getAreaCount(); --i >= 0;) {
			final TAreaConst a = getAreaConst(i);
			if (a.getRow1() < minRow) {
				minRow = a.getRow1();
			}
		}
		return minRow;
	}

	/**
	 * Largest bottom row over all areas; 0 when there are no areas.
	 */
	public int getRow2() {
		int maxRow = 0;
		for (int i = getAreaCount(); --i >= 0;) {
			final TAreaConst a = getAreaConst(i);
			if (a.getRow2() > maxRow) {
				maxRow = a.getRow2();
			}
		}
		return maxRow;
	}

	/**
	 * Returns true as soon as one sheet reports protection.
	 */
	boolean getBookListenerOwner() {
		for (int i = 0; i < getSheetCount(); i++) {
			if (getSheet(i).isProtected()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Delegates to the format object, which applies itself to this range.
	 */
	public void setCellFormat(CellFormat cellFormats) throws ProtectionException, ProtectionException2, RangeException,
			CellException {
		cellFormats.setCellFormats(this);
	}

	public int setEntry(CharBuffer entry) throws CellException {
		return setEntry(entry, null);
	}

	/**
	 * Enters the text at the top-left cell of the first area on every sheet, ORing the result bits
	 * from each sheet. An undo edit is requested up front. On a RangeException or CellException it
	 * is discarded with die() and the exception is rethrown; on success it is fired. When fonts
	 * are given, each is replaced in place by a font created in the first sheet's book before the
	 * entry is wrapped with them, so the caller's FontRuns is modified.
	 */
	public int setEntry(CharBuffer entry, FontRuns fonts) throws CellException {
		UndoableEdit ue = getRegionEdit(1073741915);
		int icmds = 0;
		try {
			final LocaleSettings ls = getGroup().getBasicLocaleInfo();
			final TAreaConst area = getAreaConst(0);
			final int row = area.getRow1(), col = area.getCol1();
			// The lock check runs before any sheet is written, so a protection failure leaves
			// every sheet as it was.
			checkLocked(row, col, row, col, (short) 11);

			if (fonts != null) {
				for (int i = 0; i < fonts.getNumFonts(); i++) {
					fonts.setFont(i, getSheet(0).getBook().newFont(fonts.getFont(i)));
				}
				entry = new EmptyValue(entry, fonts);
			}

			for (int si = 0; si < getSheetCount(); si++) {
				icmds |= getSheet(si).enter(getBookListener(), ls, row, col, entry);
			}
		} catch (RangeException e1) {
			if (ue != null) {
				ue.die();
				ue = null;
			}
			throw e1;
		} catch (CellException e2) {
			if (ue != null) {
				ue.die();
				ue = null;
			}
			throw e2;
		}
		if (ue != null) {
			fireUndoableEdit(ue);
		}
		return icmds;
	}

	/**
	 * Wrapper handed to callers. Each method takes the owner's lock, validates arguments and
	 * forwards. Queries, structure and header changes go to the default Impl, while format, entry,
	 * setArea and setSheet go through getActiveImpl so hooks can take part.
	 */
	protected class API extends LockableImpl implements AdvancedFilterable {
		protected API() {
		}

		protected CloneableNode sharedNewInstance(CopyContext copyContext) {
			return ((MultiAreaRange) getDstCopy(copyContext)).new API();
		}

		protected void sharedCopy(BufferKey src, CopyContext copyContext) {
			super.sharedCopy(src, copyContext);
		}

		/**
		 * Lets fromAPI recover the range behind a handle.
		 */
		final MultiAreaRange getOwner() {
			return MultiAreaRange.this;
		}

		public int addArea(int row1, int col1, int row2, int col2) throws ReferenceException, CellException {
			getLock();
			Helpers.checkRowsAndCols(row1, col1, row2, col2);
			final int ret = getDefaultImpl().addArea(row1, col1, row2, col2);
			releaseLock();
			return ret;
		}

		/**
		 * Rejects a sheet from a different book than the range's first sheet.
		 */
		public void addSheet(Sheet sheet) throws ReferenceException, CellException {
			getLock();
			try {
				if (sheet.getBook() != MultiAreaRange.this.getSheet(0).getBook()) {
					throw new ReferenceException(CellUtilException.eGeneric);
				}
				getDefaultImpl().addSheet(sheet);
			} finally {
				releaseLock();
			}
		}

		/**
		 * The list range, and the copy-to range when it is not null, must each be one area on this
		 * range's first sheet. Valid ranges are converted to formulas and passed to the formula
		 * overload, which calls getLock again inside this one.
		 */
		public void advancedFilter(RangeHandle listRange, boolean hasHeaders, boolean uniqueValuesOnly,
				RangeHandle copyToRange) throws CellException {
			getLock();
			try {
			final Sheet sheet = MultiAreaRange.this.getSheet(0);
			final Book book = sheet.getBook();
			final MultiAreaRange src = fromAPI(listRange);
			if (src.getAreaCount() == 1 && src.getSheetCount() == 1 && src.getSheet(0) == sheet) {
				final MultiAreaRange dst = fromAPI(copyToRange);
				if (dst != null
						&& !(dst.getAreaCount() == 1 && dst.getSheetCount() == 1 && dst.getSheet(0) == sheet)) {
					throw new ReferenceException(ReferenceException.eIllegalRange);
				}
				final FormulaEvaluator ce = book.getCalcEngine();
				advancedFilter(ce.rangeToFormula(book, src), hasHeaders, uniqueValuesOnly,
						dst != null ? ce.rangeToFormula(book, dst) : null);
			} else {
				throw new ReferenceException(ReferenceException.eIllegalRange);
			}
			} finally {
				releaseLock();
			}
		}

		public void advancedFilter(Formula listRange, boolean hasHeaders, boolean uniqueValuesOnly, Formula copyToRange)
				throws RangeException, CellException {
			getLock();
			getDefaultImpl().advancedFilter(listRange, hasHeaders, uniqueValuesOnly, copyToRange);
			releaseLock();
		}

		public AutoFilterHandle autoFilter() throws CellException {
			getLock();
			final AutoFilterHandle ret = getDefaultImpl().autoFilter();
			releaseLock();
			return ret;
		}

		public boolean contains(int row, int col) throws ReferenceException, CellException {
			getLock();
			Helpers.checkRowAndCol(row, col);
			final boolean ret = getDefaultImpl().contains(row, col);
			releaseLock();
			return ret;
		}

		public boolean contains(Sheet sheet) {
			getLock();
			final boolean ret = getDefaultImpl().contains(sheet);
			releaseLock();
			return ret;
		}

		public RangeHandle getArea(int areaIndex) throws InvalidIndexException, CellException {
			getLock();
			checkAreaIndex(areaIndex);
			final RangeHandle ret = getDefaultImpl().getArea(areaIndex);
			releaseLock();
			return ret;
		}

		public RangeHandle getArea(RangeHandle dst, int areaIndex) throws InvalidIndexException, CellException {
			getLock();
			checkAreaIndex(areaIndex);
			final RangeHandle ret = getDefaultImpl().getArea(dst, areaIndex);
			releaseLock();
			return ret;
		}

		public int getAreaCount() {
			getLock();
			final int ret = getDefaultImpl().getAreaCount();
			releaseLock();
			return ret;
		}

		public CellFormat getCellFormat() throws CellException {
			getLock();
			final CellFormat ret = getActiveImpl().getCellFormat();
			releaseLock();
			return ret;
		}

		public CellFormat getCellFormat(int row, int col) throws CellException {
			getLock();
			final CellFormat ret = getActiveImpl().getCellFormat(row, col);
			releaseLock();
			return ret;
		}

		/**
		 * A single-cell range is required before reading, so the entry always comes from that
		 * cell.
		 */
		public String getEntry() throws RangeException, CellException {
			getLock();
			try {
				checkOnlyOneCell();
				return getActiveImpl().getEntry();
			} finally {
				releaseLock();
			}
		}

		public PivotSelection getPivotRangeRange() {
			getLock();
			final PivotSelection ret = getDefaultImpl().getPivotRangeRange();
			releaseLock();
			return ret;
		}

		public Sheet getSheet(int index) throws InvalidIndexException, CellException {
			getLock();
			checkSheetIndex(index);

			final Sheet ret = getDefaultImpl().getSheet(index);
			releaseLock();
			return ret;
		}

		public int getSheetCount() {
			getLock();
			final int ret = getDefaultImpl().getSheetCount();
			releaseLock();
			return ret;
		}

		public int getCol1() {
			getLock();
			final int ret = getDefaultImpl().getCol1();
			releaseLock();
			return ret;
		}

		public int getCol2() {
			getLock();
			final int ret = getDefaultImpl().getCol2();
			releaseLock();
			return ret;
		}

		public int getContainingArea(int row, int col) throws ReferenceException, CellException {
			getLock();
			Helpers.checkRowAndCol(row, col);

			final int ret = getDefaultImpl().getContainingArea(row, col);
			releaseLock();
			return ret;
		}

		public int getRow1() {
			getLock();
			final int ret = getDefaultImpl().getRow1();
			releaseLock();
			return ret;
		}

		public int getRow2() {
			getLock();
			final int ret = getDefaultImpl().getRow2();
			releaseLock();
			return ret;
		}

		public boolean isColHeaderSelected() {
			getLock();
			final boolean ret = getDefaultImpl().isColHeaderSelected();
			releaseLock();
			return ret;
		}

		public boolean isRowHeaderSelected() {
			getLock();
			final boolean ret = getDefaultImpl().isRowHeaderSelected();
			releaseLock();
			return ret;
		}

		public final boolean isSheetProtected() {
			getLock();
			final boolean ret = getDefaultImpl().isSheetProtected();
			releaseLock();
			return ret;
		}

		public boolean isTopLeftHeaderSelected() {
			getLock();
			final boolean ret = getDefaultImpl().isTopLeftHeaderSelected();
			releaseLock();
			return ret;
		}

		public void removeArea(int areaIndex) throws InvalidIndexException, CellException {
			getLock();
			checkAreaIndex(areaIndex);
			getDefaultImpl().removeArea(areaIndex);
			releaseLock();
		}

		/**
		 * Refuses to remove the last remaining sheet.
		 */
		public void removeSheet(int sheetIndex) throws RangeException, InvalidIndexException, CellException {
			getLock();
			try {
				checkSheetIndex(sheetIndex);
				if (MultiAreaRange.this.getSheetCount() == 1) {
					throw new RangeException(RangeException.eLastSheet);
				}
				getDefaultImpl().removeSheet(sheetIndex);
			} finally {
				releaseLock();
			}
		}

		/**
		 * Validates coordinates before routing through the active impl; every route reaches the
		 * default Impl's setArea, which clears the existing areas.
		 */
		public void setArea(int row1, int col1, int row2, int col2) throws ReferenceException, CellException {
			getLock();
			Helpers.checkRowsAndCols(row1, col1, row2, col2);
			getActiveImpl().setArea(row1, col1, row2, col2);
			releaseLock();
		}

		public void setCellFormat(CellFormat fmt) throws ProtectionException2, RangeException, CellException {
			getLock();
			getActiveImpl().setCellFormat(fmt);
			releaseLock();
		}

		public void setColHeaderSelected(boolean selected) {
			getLock();
			getDefaultImpl().setColHeaderSelected(selected);
			releaseLock();
		}

		/**
		 * Wraps the string in a fresh buffer and calls the CharBuffer overload, which takes the
		 * lock again and checks for a single cell.
		 */
		public int setEntry(String entry) throws CellException {
			getLock();
			try {
				return setEntry(new CharBuffer(entry));
			} finally {
				releaseLock();
			}
		}

		/**
		 * Entry needs a single-cell range, and then goes through the active impl so hooks may act
		 * on it.
		 */
		public int setEntry(CharBuffer entry) throws RangeException, CellException {
			getLock();
			try {
				checkOnlyOneCell();
				return getActiveImpl().setEntry(entry);
			} finally {
				releaseLock();
			}
		}

		public int setEntry(CharBuffer entry, FontRuns fonts) throws RangeException, CellException {
			getLock();
			try {
				checkOnlyOneCell();
				return getActiveImpl().setEntry(entry, fonts);
			} finally {
				releaseLock();
			}
		}

		public void setRowHeaderSelected(boolean selected) {
			getLock();
			getDefaultImpl().setRowHeaderSelected(selected);
			releaseLock();
		}

		public void setSheet(Sheet sheet) {
			getLock();
			getActiveImpl().setSheet(sheet);
			releaseLock();
		}

		public void setTopLeftHeaderSelected(boolean selected) {
			getLock();
			getDefaultImpl().setTopLeftHeaderSelected(selected);
			releaseLock();
		}

		/**
		 * Writing needs exactly one area and a text-based format; writeTo also asserts the latter.
		 */
		private void checkWritable(FileFormat type) throws CellException {
			if (getAreaCount() != 1) {
				throw new RangeException(RangeException.eOnlyOneArea);
			}
			if (!type.isTextBased()) {
				throw new CellUtilException();
			}
		}

		/**
		 * Always uses the default Impl, because the hook managers throw on write.
		 */
		public void write(File file, FileFormat type) throws CellException, IOException {
			getLock();
			try {
				checkWritable(type);
				getDefaultImpl().write(file, type);
			} finally {
				releaseLock();
			}
		}

		public void write(OutputStream stream, FileFormat type) throws CellException, IOException {
			getLock();
			try {
				checkWritable(type);
				getDefaultImpl().write(stream, type);
			} finally {
				releaseLock();
			}
		}
	}

	/**
	 * Base for the inner wrappers; their lock calls go to the outer range's getLock and
	 * releaseLock.
	 */
	protected abstract class LockableImpl extends HintedBase {
		public void getLock() {
			MultiAreaRange.this.getLock();
		}

		public void releaseLock() {
			MultiAreaRange.this.releaseLock();
		}
	}
}
