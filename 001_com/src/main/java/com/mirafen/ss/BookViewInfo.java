/*
 * Holds one view's display state for a Book: the window rectangle, the show and allow flags, the
 * active sheet, the first visible tab and the edit bar geometry. Sheet selection is not stored
 * here; each sheet keeps a SheetViewInfo per view, which the book looks up for this view, so
 * selection methods scan every sheet. validateActiveSheet ties these together by creating missing
 * sheet views, unselecting hidden sheets, picking an active sheet and making sure it is selected.
 * Most public setters report changes through notifyChanged, which reaches a weakly held listener
 * only after the book is initialized and while notifications are not suppressed. The loading
 * methods assign fields silently and leave the active sheet null so that a later
 * validateActiveSheet can resolve it from the stored index. The inner API class exposes a subset
 * of operations, each run under the book's lock.
 */
package com.mirafen.ss;

import com.mirafen.util.BufferKey;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.FileRecoverable;
import com.mirafen.util.NoSelectedSheetException;
import com.mirafen.util.SheetIndexException;

import java.lang.ref.WeakReference;

/** @exclude Private implementation class. */
public final class BookViewInfo extends com.mirafen.util.HintedBase
{

	// View properties, about entire file.
	private final WeakReference listenerRef;
	/**
	 * Set through setCopy, which also makes every sheet create its view info for this view; the
	 * undo-save constructor carries it over unchanged.
	 */
	private int copy;
	/**
	 * Taken from the book once at construction and kept by undo copies, so a copy reports the same
	 * serial number as its source.
	 */
	private final int serialNumber;
	/**
	 * The single wrapper returned by getAPI; fromAPI maps it back to this instance through
	 * owner().
	 */
	private final API api = new API();

	private final com.mirafen.paint.Rect windowRect = new com.mirafen.paint.Rect();
	private boolean hidden, iconic, showTypeMarkers, showEditBar,
			showEditBarCellRef, allowDesigner, allowShortcutMenus;
	private boolean scrollToLastRc;
	private boolean border;
	private int activeSheetIndex;
	/**
	 * May be null after a loading method has set only the index; validateActiveSheet resolves it
	 * again, and getActiveSheetViewInfo and syncSelectedSheetViews need it non-null.
	 */
	private Sheet activeSheet;
	private int firstShownSheetTab;
	/**
	 * Stored as given; setSheetTabRatio does no range check.
	 */
	private double sheetTabRatio;
	private short showTabs;
	private boolean editBarMinimized;
	private int editBarRows;
	private int editBarPositionWidth;
	private double editBarSplitXRatio;
	private int editBarSplitRow;

	// Back pointer
	private final transient Book	book;

	BookViewInfo(final Book book)
	{

		this(book, null);

	}

	BookViewInfo(final Book book, final BookListener listener)
	{

		this.book = book;
		// The listener is held weakly, so this view does not keep it reachable; once it is gone,
		// listener() returns null and isUsed reports false.
		this.listenerRef = new WeakReference(listener);
		this.serialNumber = this.book.newViewSerialNumber();
	}

	protected BookViewInfo(BookViewInfo from, CopyContext cc)
	{
	  super(from, cc);

	  // Only undo-save copies are allowed; a null context or any other kind of copy throws before
	  // any field is assigned.
	  if ( ((null == cc) || (!cc.isUndoSave())))
	  {
			throw new UnsupportedOperationException();
	  }

		// The copy starts with an empty listener reference, so it never notifies anyone.
		this.listenerRef = new WeakReference(null);
		this.book = from.book;
		this.copy = from.copy;
		this.serialNumber = from.serialNumber;

	}

	/** Intentionally empty. */
	@Override
	public void clear()
	{
	}

  @Override
	protected CloneableNode sharedNewInstance(CopyContext cc)
	{
		// Goes through the restricted constructor, so cloning outside an undo save throws
		// UnsupportedOperationException.
		return new BookViewInfo(this, cc);
	}

  @Override
	protected void sharedCopy(final BufferKey src, final CopyContext cc)
	{
	  // The cast requires the source to be a BookViewInfo; any other buffer type fails with
	  // ClassCastException.
	  final BookViewInfo srcInfo = (BookViewInfo) src;
		windowRect.copy(srcInfo.windowRect, cc);
		hidden = srcInfo.hidden;
		iconic = srcInfo.iconic;
		scrollToLastRc = srcInfo.scrollToLastRc;
		showTypeMarkers = srcInfo.showTypeMarkers;
		showEditBar = srcInfo.showEditBar;
		showEditBarCellRef = srcInfo.showEditBarCellRef;
		allowDesigner = srcInfo.allowDesigner;
		allowShortcutMenus = srcInfo.allowShortcutMenus;
		border = srcInfo.border;
		activeSheetIndex = srcInfo.activeSheetIndex;
		firstShownSheetTab = srcInfo.firstShownSheetTab;
		sheetTabRatio = srcInfo.sheetTabRatio;
		showTabs = srcInfo.showTabs;
		editBarMinimized = srcInfo.editBarMinimized;
		editBarRows = srcInfo.editBarRows;
		editBarPositionWidth = srcInfo.editBarPositionWidth;
		editBarSplitXRatio = srcInfo.editBarSplitXRatio;
		editBarSplitRow = srcInfo.editBarSplitRow;
		super.sharedCopy(src, cc);
		// With a copy context the active sheet is mapped to that sheet's copy in the destination;
		// without one, the same Sheet object is shared. The index was copied above, so the two
		// stay paired.
		activeSheet = (cc != null && srcInfo.activeSheet != null) ? 
									(Sheet) srcInfo.activeSheet.getDstCopy(cc) : srcInfo.activeSheet;

	}

	/** Copies the state of another BookViewInfo without a copy context. */
	public void copy(BookViewInfo from)
	{
		copy(from, null);
	}

	BookListener listener()
	{

		return (BookListener) listenerRef.get();
	}

	void clearListener()
	{

		listenerRef.clear();
	}

	/**
	 * Copies the active sheet and the first shown sheet tab from another view.
	 */
	public void copyViewState(BookViewInfo newChild, SheetCopyInfo sci)
	{

		// Only the active-sheet fields and the first shown tab are taken; window, flags and edit
		// bar settings stay as they are. As in sharedCopy, sci maps the active sheet to its copy
		// and a null sci shares the original.
		this.activeSheetIndex = newChild.activeSheetIndex;
		this.activeSheet = (sci != null && newChild.activeSheet != null) ? (Sheet) newChild.activeSheet
					.getDstCopy(sci) : newChild.activeSheet;
		this.firstShownSheetTab = newChild.firstShownSheetTab;
	}

	public int getFirstShownSheetTab()
	{

		return firstShownSheetTab;
	}

	public int getSelectedSheetCount()
	{
		// Selection is read from each sheet's view for this view, so the count costs one lookup
		// per sheet.
		final int size = book.getSheetCount();
		int count = 0;
		for (int s = size; s-- > 0;)
		{

			if (getSheetViewInfo(s).isSelected())
			{
				++count;
			}
		}
		return count;
	}

	private void unselectExtraSheets()
	{
		// Walks from the last sheet down and deactivates every sheet currently selected in this
		// view.
		for (int size = book.getSheetCount(), s = size; s-- > 0;)
		{

			if (getSheetViewInfo(s).isSelected())
			{

				getSheetViewInfo(s).deactivate();
			}
		}
	}

	int getSerialNumber()
	{

		return serialNumber;
	}

	public double getSheetTabRatio()
	{

		return sheetTabRatio;
	}

	public short getShowTabs()
	{

		return showTabs;
	}

	void setCopy(int copy)
	{

		this.copy = copy;
		// Each sheet creates its view info for this view, so per-sheet state exists for the new
		// copy number before the active sheet is checked.
		for (int i = 0; i < book.getSheetCount(); ++i)
		{
			book.getSheetImpl(i).createViewInfo(this);
		}

		// Validation waits until the book is initialized, since it reads hidden states, changes
		// selection and notifies.
		if (book.isInited())
		{
			validateActiveSheet();
		}
	}

	void resetSelection()
	{

		firstShownSheetTab = 0;
		activeSheetIndex = 0;
		// If the book has no sheet 0, the active sheet stays null and nothing is selected;
		// otherwise validation runs first so the sheet views exist before sheet 0 is selected.
		activeSheet = book.getSheet(0);
		if (activeSheet == null)
		{
		}
		else
		{

			validateActiveSheet();
			setSheetSelected(0, true);
		}
	}

	public void init()
	{
		// clear() does nothing, so every default comes from the assignments below.
		clear();
		showTabs = (short) 1;
		editBarMinimized = true;
		showEditBar = true;
		border = true;
		showEditBarCellRef = true;
		scrollToLastRc = true;
		allowShortcutMenus = allowDesigner = true;
		showTypeMarkers = iconic = hidden = false;
		sheetTabRatio = 0.6;

		// Default edit bar geometry: four rows, split after row 1, a position box 96 wide and a
		// split ratio of 0.5; resetEditBarPositionWidth and resetEditBarSplitX return to the same
		// 96 and 0.5.
		editBarRows = 4;
		editBarPositionWidth = 96;
		editBarSplitXRatio = 0.5;
		editBarSplitRow = 1;

		// Fixed default window rectangle in left, top, right, bottom order, the same order
		// setWindowRect takes.
		windowRect.set(240, 90, 11340, 6795);
		firstShownSheetTab = 0;
		activeSheetIndex = 0;
		activeSheet = book.getSheet(0);
		if (activeSheet == null)
		{
		}
		else
		{

			validateActiveSheet();
			setSheetSelected(0, true);
		}
	}

	void refreshSheetViews()
	{
		// Each sheet refreshes its view info for this view; nothing is notified here.
		for (int i = 0; i < book.getSheetCount(); ++i)
		{
			book.getSheetImpl(i).refreshViewInfo(this);
		}
	}

	public boolean isAllowDesigner()
	{

		return allowDesigner;
	}

	public boolean isAllowShortcutMenus()
	{

		return allowShortcutMenus;
	}

	public boolean isBorder()
	{

		return border;
	}

	public boolean isScrollToLastRC()
	{

		return scrollToLastRc;
	}

	public boolean isSheetSelected(int i)
	{

		// An index at or past the sheet count answers false without reaching getSheetViewInfo;
		// negative indexes are not checked here.
		return i < book.getSheetCount() && getSheetViewInfo(i).isSelected();
	}

	public boolean isShowEditBar()
	{

		return showEditBar;
	}

	public boolean isShowEditBarCellRef()
	{

		return showEditBarCellRef;
	}

	public boolean isShowTypeMarkers()
	{

		return showTypeMarkers;
	}

	public void setAllowDesigner(boolean allowDesigner)
	{

		this.allowDesigner = allowDesigner;
		notifyChanged();
	}

	public void setAllowShortcutMenus(boolean allowShortcutMenus)
	{

		this.allowShortcutMenus = allowShortcutMenus;
		notifyChanged();
	}

	public void setBorder(boolean border)
	{

		this.border = border;
		notifyChanged();
	}

	public void setActiveSheet(final int sheetIX)
	{

		// Index and sheet are set directly, without validateActiveSheet. If the sheet is not
		// already selected, it becomes the only selected sheet and any group is dropped.
		activeSheetIndex = sheetIX;
		activeSheet = book.getSheet(sheetIX);

		if (!isSheetSelected(sheetIX))
		{
			setOneSheetSelected(sheetIX);
		}
		notifyChanged();

	}

	public void setFirstShownSheetTab(int firstTabIndex)
	{

		// Fires only when the index actually changes, and uses its own mask instead of the one in
		// notifyChanged.
		if (firstTabIndex != firstShownSheetTab)
		{
			firstShownSheetTab = firstTabIndex;
			notifyListener(262144);
		}
	}

	public void setOneSheetSelected(int sheetIx)
	{
		// Passes active=false and unselectExtra=false, so each call changes a single flag; each
		// change still notifies. Example with three sheets and sheetIx 1: sheet 2 is cleared,
		// sheet 1 set, sheet 0 cleared.
		for (int i = book.getSheetCount(); i-- > 0;)
		{

			setSheetSelected(i, i == sheetIx, false, false);
		}
	}

	public void setScrollToLastRC(boolean scr)
	{

		scrollToLastRc = scr;
		notifyChanged();
	}

	public void setSheetSelected(int s, boolean select)
	{
		// Defaults active to true.
		setSheetSelected(s, select, true);
	}

	public void setSheetSelected(int s, boolean select, boolean active)
	{
		// Defaults unselectExtra to true.
		setSheetSelected(s, select, active, true);
	}

	public void setSheetSelected(int s, boolean select, boolean active,
			   boolean unselectExtra)
	{

		// If the current sheet state is not equal to the new
		// sheet state
		if (select != isSheetSelected(s))
		{

			// Reached only when the requested state differs; a sheet already in that state causes
			// no change and no notification.
			getSheetViewInfo(s).setSelected(select, active);

			// With unselectExtra set, once more than one sheet is selected, unselectExtraSheets
			// deactivates every selected sheet.
			if (unselectExtra && getSelectedSheetCount() > 1)
			{

				unselectExtraSheets();
			}

			notifyChanged();
		}
	}

	public void setSheetTabRatio(double sheetTabRatio)
	{

		// Exact double comparison: any differing value counts as a change and notifies.
		if (sheetTabRatio != this.sheetTabRatio)
		{

			this.sheetTabRatio = sheetTabRatio;
			notifyChanged();
		}
	}

	public void setShowEditBar(boolean showEditBar)
	{

		if (this.showEditBar != showEditBar)
		{

			this.showEditBar = showEditBar;
			notifyChanged();
		}
	}

	public void setShowEditBarCellRef(boolean showEditBarCellRef)
	{

		this.showEditBarCellRef = showEditBarCellRef;
		notifyChanged();
	}

	public void setShowTabs(short showTabs)
	{

		this.showTabs = showTabs;
		notifyChanged();
	}

	public void setShowTypeMarkers(boolean showTypeMarkers)
	{

		this.showTypeMarkers = showTypeMarkers;
		notifyChanged();
	}

	void validateActiveSheet()
	{

		SheetViewInfo svi;
		// First pass: every sheet gets a view info bound to this view, created when absent or
		// bound to another view, and any sheet with a nonzero hidden state is unselected.
		for (int i = book.getSheetCount(); i-- > 0;)
		{

			Sheet s = book.getSheetImpl(i);
			svi = s.getViewInfo(this);
			if (svi == null || svi.getBookViewInfo() != this)
			{

				svi = s.createViewInfo(this);
			}
			if (s.getHiddenState() != 0)
			{

				svi.setSelected(false, false);
			}
		}

		// A known active sheet keeps its role if it is still in the book and visible; its index is
		// taken from its current position, so moved sheets are followed. Otherwise it is dropped
		// and chosen again below.
		if (activeSheet != null)
		{
			int activeIX = -1;
			for (int i = book.getSheetCount(); activeIX < 0 && i-- > 0;)
			{

				final Sheet sheet = book.getSheetImpl(i);
				if (sheet == activeSheet && sheet.getHiddenState() == 0)
				{

					activeIX = i;
				}
			}

			if (activeIX < 0)
			{

				activeSheet = null;
			}
			else
			{

				activeSheetIndex = activeIX;
			}
		}

		// Fallback order: first selected sheet at or after the remembered index, then the nearest
		// selected one before it, then the first visible sheet at or after it, then the nearest
		// visible one before it. Example: index 2 in a five-sheet book where only sheet 0 is
		// selected; the forward scan over 2 to 4 fails and the backward scan finds 0.
		if (activeSheet == null)
		{
			int activeIX = -1;
			for (int i = activeSheetIndex; activeIX < 0 &&
					  i < book.getSheetCount();)
			{

				if (getSheetViewInfo(i).isSelected())
				{

					activeIX = i;
				}
				++i;
			}

			// Math.min keeps the backward scan inside the book when the remembered index lies past
			// the end, for example after sheets were removed.
			for (int i = Math.min(activeSheetIndex, book.getSheetCount()); activeIX < 0 &&
					  i-- > 0;)
			{

				if (getSheetViewInfo(i).isSelected())
				{

					activeIX = i;
				}
			}

			for (int i = activeSheetIndex; activeIX < 0 &&
					  i < book.getSheetCount();)
			{

				if (book.getSheetImpl(i).getHiddenState() == 0)
				{

					activeIX = i;
				}
				++i;
			}

			for (int i = Math.min(activeSheetIndex, book.getSheetCount()); activeIX < 0 &&
					  i-- > 0;)
			{

				if (book.getSheetImpl(i).getHiddenState() == 0)
				{

					activeIX = i;
				}
			}
			// If no sheet qualified, such as when every sheet is hidden, index 0 is used even
			// though that sheet may be hidden.
			activeIX = (Math.max(activeIX, 0));
			activeSheetIndex = activeIX;
			activeSheet = book.getSheetImpl(activeIX);
		}

		// The active sheet must be selected; if it is not, it becomes the only selection. Other
		// selected sheets then copy its view, and a change is always reported.
		if (!isSheetSelected(activeSheetIndex))
		{
			setOneSheetSelected(activeSheetIndex);
		}
		syncSelectedSheetViews();

		notifyChanged();
	}

	/**
	 * Cover for notifyListener. Informs the listener with the notification mask
	 * for a change of view properties.
	 */
	void notifyChanged()
	{
	  // Listener calls are skipped before the book is initialized, while it suppresses
	  // notifications, or when the listener is gone; the mask is the fixed one for view property
	  // changes.
	  if (book.isInited() && !book.isNotificationSuppressed())
	  {
		final BookListener l = listener();
		if (l != null)
		{
			l.modified(262146, 0);
		}
	  }
	}

	void notifyListener(final int mask)
	{

	  // Same guards as notifyChanged, but the mask is chosen by the caller.
	  if (book.isInited() && !book.isNotificationSuppressed())
	  {
		final BookListener l = listener();
		if (l != null)
		{
			l.modified(mask, 0);
		}
	  }
	}

	// Accessors to book properties
	public int getActiveSheetIndex()
	{

		return activeSheetIndex;
	}

	public Sheet getActiveSheet()
	{

		return activeSheet;
	}

	public SheetViewInfo getActiveSheetViewInfo()
	{

		// Requires an active sheet; the loading methods leave it null until validateActiveSheet
		// runs.
		return activeSheet.getViewInfo(this);
	}

	public Book getBook()
	{

		return book;
	}

	SheetViewInfo getSheetViewInfo(final int s)
	{
		// The book resolves which sheet view belongs to this view.
		return book.getSheetViewInfo(this, s);
	}

	public boolean[] getSheetsSelected()
	{
	  final int size = book.getSheetCount();
		final boolean[] b = new boolean[size];
		for (int r = size; r-- > 0;)
		{
			b[r] = getSheetViewInfo(r).isSelected();
		}
		return b;
	}

	public void setSheetsSelected(final boolean[] sa)
	{
	  // Array entries beyond the sheet count are ignored, and sheets beyond the array are
	  // unselected; for example, a two-entry array with four sheets sets sheets 0 and 1 and clears
	  // 2 and 3. Validation then fixes the active sheet and notifies.
	  final int count = Math.min(sa.length, book.getSheetCount());
		for (int s = count; s-- > 0;)
		{
			getSheetViewInfo(s).setSelected(sa[s], false);
		}
		for (int s = sa.length; s < book.getSheetCount(); ++s)
		{
			getSheetViewInfo(s).setSelected(false, false);
		}
		validateActiveSheet();
	}

	/**
	 * Used to load edit bar properties stored in file into fresh BookViewInfo.
	 */
	void setEditBarState(int rows, int width, double splitXRatio, int splitRow,
			 FileRecoverable c)
	{

		// Plain assignments with no range checks and no notification, unlike the public edit bar
		// setters.
		editBarRows = rows;
		editBarPositionWidth = width;
		editBarSplitXRatio = splitXRatio;
		editBarSplitRow = splitRow;
	}

	void setFlags(boolean scr, short showTabs, boolean sebcr, boolean allowD,
					boolean border, boolean eBarMin, boolean sTM,
					boolean sEB, FileRecoverable c)
	{
		scrollToLastRc = scr;
		this.showTabs = showTabs;
		showEditBarCellRef = sebcr;
		allowDesigner = allowD;
		this.border = border;
		editBarMinimized = eBarMin;
		showTypeMarkers = sTM;
		showEditBar = sEB;
	}

	void setActiveSheetState(int sheetIx, FileRecoverable c)
	{

		// Only the index is kept; nulling the sheet makes validateActiveSheet choose it starting
		// from this index.
		activeSheetIndex = sheetIx;
		activeSheet = null;
	}

	/**
	 * Used to load view properties stored in file into fresh BookViewInfo.
	 */
	void setViewState(int left, int top, int right, int bottom,
					int activeTab, int firstTab, int ignored, double tabRatio,
					boolean hidden, boolean iconic, short showTabs,
					FileRecoverable c) throws Exception
	{

		// Fields are assigned silently; activeSheet is nulled so the next validation resolves it
		// from activeTab.
		windowRect.set(left, top, right, bottom);
		activeSheetIndex = activeTab;
		activeSheet = null;
		firstShownSheetTab = firstTab;
		sheetTabRatio = tabRatio;
		this.hidden = hidden;
		this.iconic = iconic;
		this.showTabs = showTabs;
	}

	/**
	 * The book options of the report format's book record: the view's show and allow flags and
	 * its tab mode, loaded into a fresh BookViewInfo.
	 */
	void setReportBookOptions(boolean showEditBar, short showTabs, boolean showEditBarCellRef, boolean showTypeMarkers,
			boolean allowDesigner, boolean allowShortcutMenus, boolean scrollToLastRc, boolean border, FileRecoverable c)
	{
		this.showEditBar = showEditBar;
		this.showTabs = showTabs;
		this.showEditBarCellRef = showEditBarCellRef;
		this.showTypeMarkers = showTypeMarkers;
		this.allowDesigner = allowDesigner;
		this.allowShortcutMenus = allowShortcutMenus;
		this.scrollToLastRc = scrollToLastRc;
		this.border = border;
	}

	/**
	 * The edit bar of the report format's book record: its rows, the width of its position box,
	 * the split ratio and the split row.
	 */
	void setReportWindow(short rows, short positionWidth, double splitXRatio, short splitRow, FileRecoverable c)
	{
		editBarRows = rows;
		editBarPositionWidth = positionWidth;
		editBarSplitXRatio = splitXRatio;
		editBarSplitRow = splitRow;
	}

	public void init(int left, int top, int right, int bottom,
			 int activeTab, int firstTab, double tabRatio,
			 boolean hidden, boolean iconic, short showTabs)
	{

		windowRect.set(left, top, right, bottom);
		// As with setViewState, activeSheet is left null, so validateActiveSheet must run before
		// getActiveSheetViewInfo is called.
		activeSheetIndex = activeTab;
		activeSheet = null;
		firstShownSheetTab = firstTab;
		sheetTabRatio = tabRatio;
		this.hidden = hidden;
		this.iconic = iconic;
		this.showTabs = showTabs;
	}

	public com.mirafen.paint.Rect getWindowRect()
	{

		return new com.mirafen.paint.Rect(windowRect);
	}

	public boolean isHidden()
	{

		return hidden;
	}

	public boolean isIconic()
	{

		return iconic;
	}

	int countSelectedSheets()
	{
	  final int size = book.getSheetCount();
		int count = 0;
		for (int s = size; s-- > 0;)
		{

			if (getSheetViewInfo(s).isSelected())
			{

				++count;
			}
		}
		return count;
	}

	public boolean isUsed()
	{

		// A view counts as used while its weakly held listener is still reachable and has not been
		// cleared.
		return listener() != null;
	}

	int getCopy()
	{

		return copy;
	}

	void setWindowRect(int l, int t, int r, int b)
	{
		windowRect.set(l, t, r, b);
	}

	/**
	 * Makes every other selected sheet view match the view of the active sheet.
	 */
	void syncSelectedSheetViews()
	{
	  // Requires a non-null active sheet. The active sheet's own view is skipped by identity, and
	  // every other selected sheet takes its settings through syncFrom.
	  final SheetViewInfo reference = activeSheet.getViewInfo(this);

		for (int i = book.getSheetCount(); i-- > 0;)
		{
		  final SheetViewInfo current = getSheetViewInfo(i);

			if (current == reference)
			{
				continue;
			}

			if (current.isSelected())
			{
				current.syncFrom(reference);
			}
		}
	}

  public boolean isEditBarMinimized()
  {
	return editBarMinimized;
  }

  public boolean setEditBarMinimized(boolean minimized)
  {
	if (editBarMinimized != minimized)
	{
	  editBarMinimized = minimized;
	  notifyChanged();
	  return true;
	}
	return false;
  }

  public int getEditBarRows()
  {
	return editBarRows;
  }

  public boolean setEditBarRows(int rows)
  { 
    // Rows below 1 are rejected. A count of exactly 1 means minimized: stored rows return to 4 and
    // the split to 1. Otherwise the split is clamped into 1 to rows-1; for example, rows 3 with
    // split 5 gives split 2, while rows 10 keeps split 5. Returns true only if a field changed.
    if (rows < 1)
    {
      throw new AssertionError();
    }

    boolean newMin = false;
    int newSplit = 1;
    int newRows = 4;
    if(rows <= 1)
    {
      newMin = true;
    }
    else
    {
      newMin = false;
      newSplit = Math.max(1, Math.min(editBarSplitRow, rows - 1));
      newRows = rows;
    }

    if((editBarMinimized == newMin) && (editBarSplitRow == newSplit)  && (editBarRows == newRows))
    {
      return false;
    }

    editBarMinimized = newMin;
    editBarSplitRow = newSplit;
    editBarRows = newRows;
    notifyChanged();
    return true;
  }

  public int getEditBarPositionWidth()
  {
	return editBarPositionWidth;
  }

  public boolean setEditBarPositionWidth(int width)
  {
	// Negative widths are rejected; zero is accepted.
	if (width < 0)
	{
	  throw new AssertionError();
	}

	if(editBarPositionWidth != width)
	{
	  editBarPositionWidth = width;
	  notifyChanged();
	  return true;
	}
	return false;
  }

  public boolean resetEditBarPositionWidth()
  {
	return setEditBarPositionWidth(96);
  }

  public double getEditBarSplitXRatio()
  {
	return editBarSplitXRatio;
  }

  public boolean setEditBarSplitXRatio(double ratio)
  {
	double old = editBarSplitXRatio;
	// The ratio is clamped to 0.1 through 0.9 before comparing, so 1.5 is stored as 0.9 and a
	// later call with 2.0 reports no change.
	ratio = Math.max(0.1, Math.min(0.9, ratio));
	if(ratio != old)
	{
	  editBarSplitXRatio = ratio;
	  notifyChanged();
	  return true;
	}
	return false;
  }

  public boolean resetEditBarSplitX()
  {
	return setEditBarSplitXRatio(0.5);
  }

  public int getEditBarSplitRow()
  {
	return editBarSplitRow;
  }

  public boolean setEditBarSplitRow(int split_row)
  {
	if (split_row < 1)
	{
	  throw new AssertionError();
	}

	if(split_row != editBarSplitRow)
	{
	  int old = editBarSplitRow;
	  // Total rows move by the same amount as the split, which keeps the number of rows below the
	  // split constant; for example, rows 4 with split 1 moved to 3 gives rows 6.
	  editBarRows = editBarRows + (split_row - old);
	  editBarSplitRow = split_row;
	  notifyChanged();
	  return true;
	}
	return false;
  }

  public boolean setEditBarSizes(int rows, int split_row, boolean min)
  {
	// Requires 0 < split_row < rows; the minimized flag is stored as given, not derived from rows.
	if (rows <= split_row)
	{
	  throw new AssertionError();
	}
	if(split_row <= 0)
	{
	  throw new AssertionError();
	}

	if((editBarRows == rows) && (editBarSplitRow == split_row) && (editBarMinimized == min))
	{
	  return false;
	}

	editBarRows = rows;
	editBarSplitRow = split_row;
	editBarMinimized = min;
	notifyChanged();
	return true;
  }
  

	boolean isSelectionContiguous()
	{
		int len = book.getSheetCount();
		int s;

		// Three scans: find the first selected sheet, skip the run of selected sheets, then look
		// for another selected sheet after the gap. Ending at len means a single unbroken run; for
		// example, sheets 1, 2, 3 give true, while 1 and 3 give false. No selected sheet throws
		// NoSelectedSheetException.
		for (s = 0; s < len; s++)
		{

			if (getSheetViewInfo(s).isSelected())
			{

				break;
			}
		}
		if (s == book.getSheetCount())
		{

			throw new NoSelectedSheetException(null);
		}
		for (; s < len; s++)
		{

			if (!getSheetViewInfo(s).isSelected())
			{

				break;
			}
		}
		for (; s < len; s++)
		{

			if (getSheetViewInfo(s).isSelected())
			{

				break;
			}
		}
		return s >= len;
	}

	void selectAllSheets()
	{
		for (int s = 0; s < book.getSheetCount(); ++s)
		{
			// Hidden sheets are skipped; each visible one is selected with active true, and no
			// validation or notification follows.
			if (book.getSheet(s).getHiddenState() == 0)
			{
			  getSheetViewInfo(s).setSelected(true, true);
			}
		}
	}

	public void ungroupSheets()
	{
		for (int s = 0; s < book.getSheetCount(); ++s)
		{
			// Only sheets other than the active index are changed; the active sheet keeps whatever
			// selection state it has.
			if (s != getActiveSheetIndex())
			{
				getSheetViewInfo(s).setSelected(false, true);
			}
		}
	}

	/**
	 * Get the API object for this class. The API object provides access to
	 * public functionality of the class.
	 * 
	 * @return The API object.
	 */
	public BookViewApi getAPI()
	{
		return api;
	}

	/**
	 * Get the BookViewInfo object from the API object of this class. This 
	 * method can be used to convert an API object to the underlying 
	 * implementation object.
	 * 
	 * @param obj The API object of the class.
	 * @return The implementation object of the class.
	 */
  public static BookViewInfo fromAPI(BookViewApi obj)
  {
    // The cast succeeds only for objects returned by getAPI; any other BookViewApi implementation
    // throws ClassCastException.
    return obj == null ? null  : ((BookViewInfo.API)obj).owner();
  }

	/**
	 * The implementation of the <code>BookViewApi</code> interface. 
	 */
  private class API implements BookViewApi
  {
	BookViewInfo owner()
	{
	  return BookViewInfo.this;
	}

	public void getLock()
	{
	  // The wrapper methods below take the book's lock around each delegated call.
	  book.getLock();
	}

	public void releaseLock()
	{
	  book.releaseLock();
	}

    public int getSelectedSheetCount()
    {
	  getLock();
      int c = BookViewInfo.this.getSelectedSheetCount();
	  releaseLock();
	  return c;
	}

	public Sheet getActiveSheet()
	{
	  getLock();
      Sheet a = BookViewInfo.this.getActiveSheet();
	  releaseLock();
	  return a;
	}

	public SheetViewApi getActiveSheetView()
	{
	  getLock();
	  // try/finally releases the lock even when the active sheet lookup throws.
	  try
	  {
        SheetViewApi s = BookViewInfo.this.getActiveSheetViewInfo().getAPI();
	    return s;
	  }
	  finally
	  {
	    releaseLock();
	  }
	}

	public Book getBook()
	{
	  getLock();
      Book b = BookViewInfo.this.book;
	  releaseLock();
	  return b;
	}

	public SheetViewApi getSheetView(Sheet sheet) throws ReferenceException
	{
	  getLock();
	  try
	  {
	  // A sheet from another book is refused; otherwise its sheet number selects the view.
	  if (sheet.getBook() != BookViewInfo.this.book)
	  {
		throw new ReferenceException(ReferenceException.eGeneric);
	  }
      SheetViewApi v = BookViewInfo.this.getSheetViewInfo(sheet.getSheetNumber()).getAPI();
	  return v;
	  }
	  finally
	  {
	    releaseLock();
	  }
	}

	public SheetViewApi getSheetView(int sheetIndex) throws SheetIndexException
	{
	  getLock();
	  try
	  {
	  // The index is checked against the sheet count while the lock is held, so an out-of-range
	  // index throws SheetIndexException instead of reaching the book.
	  if(sheetIndex < 0 || sheetIndex >= BookViewInfo.this.book.getSheetCount())
	  {
		throw new SheetIndexException();
	  }
      SheetViewApi v = BookViewInfo.this.getSheetViewInfo(sheetIndex).getAPI();
	  return v;
	  }
	  finally
	  {
	    releaseLock();
	  }
	}

	public void selectAllSheets()
	{
	  getLock();
	  BookViewInfo.this.selectAllSheets();
	  releaseLock();
	}

	public void ungroupSheets()
	{
	  getLock();
	  BookViewInfo.this.ungroupSheets();
	  releaseLock();
	}
  }
}
