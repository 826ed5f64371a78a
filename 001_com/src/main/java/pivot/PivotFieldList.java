/*
 * Keeps the ordered fields of one pivot axis together with the screen state used to draw and edit
 * it: a label from the resources, a scratch edit buffer, clear and selection areas, and a region
 * of label cells. Subclasses supply layout, rule collection and cell editing through abstract
 * methods. insertField and removeField move fields between lists of the same pivot, and each
 * insert marks the owning pivot dirty. The inner API class exposes the list as an AxisPainter and
 * takes the owner's book lock around its calls.
 */
package pivot;

import com.mirafen.CellException;
import com.mirafen.ss.Book;
import com.mirafen.ss.CellData;
import com.mirafen.ss.FormControlShape;
import com.mirafen.ss.Region;
import com.mirafen.ss.Sheet;
import com.mirafen.ss.TArea;
import com.mirafen.ss.TAreaConst;
import com.mirafen.util.BufferBase;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.CryptException;
import com.mirafen.util.HintedBase;
import com.mirafen.util.InvalidIndexException;

public abstract
class PivotFieldList
	extends HintedBase {

	/**
	 * editBuffer is one reusable buffer that getEditBuffer hands out cleared; labelBuffer holds
	 * the axis caption looked up in the constructor.
	 */
	private final transient CharBuffer
		editBuffer = new CharBuffer(),
		labelBuffer;

	/**
	 * Coordinates of -1 stand for no area; clearSelection puts both back to that state.
	 */
	private final transient TArea
		clearArea = new TArea(-1, -1, -1, -1),
		selectionArea = new TArea(-1, -1, -1, -1);

	/**
	 * Holds one area per field label cell, added through addRegionCell and read by the API and by
	 * hit testing in the mouse tool.
	 */
	private final transient Region contentRegion;

	private final PivotRangeImpl owner;

	private final PivotField.Array fields
		= new PivotField.Array();

	/**
	 * Created on the first getAPI call and reused after that.
	 */
	private transient API api;

	PivotFieldList(
		PivotRangeImpl owner,
		int fieldKey) {
		this.owner = owner;
		// fieldKey picks the caption text from the resources of the owner's listener group.
		String s = PivotResources.getResources(owner.getListenerGroup()).getString(fieldKey);
		labelBuffer = new CharBuffer(s);
		contentRegion
			= new Region(
				this.owner.getSheet());
		}

	@Override
	protected void sharedCopy(BufferKey src, CopyContext ctx) {
		PivotFieldList that = (PivotFieldList)src;
		super.sharedCopy(src, ctx);
		fields
			.shallowCopy(
				that.fields,
				ctx);
		}

	protected void clearSelection()
		throws CryptException,
			CellException {
		// Resets both areas and empties the label region, so the next layout starts from nothing.
		clearArea.set(-1, -1, -1, -1);
		selectionArea.set(-1, -1, -1, -1);
		contentRegion
			.clearAreas();
		}

	protected abstract LayoutInfo getLayoutInfo(int index);

	protected abstract int getRegionCount();

	protected LayoutInfo createLayoutInfo(
		TArea area,
		boolean enabled,
		int options,
		int index,
		int kind,
		boolean hint) {
		return new LayoutInfo(area, enabled, options, index, kind, hint);
		}

	protected LayoutInfo createLayoutInfo(
		int row1,
		int col1,
		int row2,
		int col2,
		boolean enabled,
		int options,
		int index,
		int kind,
		boolean hint) {
		return new LayoutInfo(row1, col1, row2, col2, enabled, options, index, kind, hint);
		}

	protected abstract void collectRules(PivotContext ctx, TAreaConst area);

	protected final PivotRangeImpl getOwner() {
		return owner;
		}

	protected Book getBook() {
		return getOwner().getBook();
		}

	protected Sheet getSheet() {
		return getOwner().getSheet();
		}

	protected final CharBuffer getLabelBuffer() {
		return labelBuffer;
		}

	protected final CharBuffer getEditBuffer() {
		// Clearing here means every caller starts with an empty buffer, but the same instance is
		// returned each time, so text from an earlier call is lost.
		editBuffer
			.clear();
		return editBuffer;
		}

	protected void preAllocate(int size) {
		fields
			.growSize(size);
		}

	protected int findOwnerIndex() {
		return fields
			.find(getOwner().getDataField2());
		}

	/**
	 * Indexes at or past the size give null rather than an error; negative indexes go straight to
	 * get.
	 */
	protected PivotField getField2(int index) {
		return index >= fields
				.getSize() ?
			null :
			fields
				.get(index);
		}

	protected abstract PivotField getFieldAt(int kind, int index);

	protected void addField(PivotField areaField)
		throws CryptException,
			FillException,
			CellException {
		fields
			.add(areaField);
		}

	protected void insertField(
		PivotFieldList oldArea,
		PivotField area,
		int pos,
		boolean stream)
		throws CryptException,
			FillException,
			CellException {
		int i;
		// Positions outside 0..size append, so -1 puts the field at the end.
		if (pos > fields
			.getSize() ||
			pos < 0)
			pos = fields
				.getSize();
		PivotFieldList currentArea = area.getArea2();
		PivotRangeImpl dataPivot
			= getOwner();
		// With calculated items in the cache, a field already present as a page field may not be
		// inserted here, and a PivotException is thrown before anything changes.
		if (dataPivot
			.getCache()
				.getCalculatedItemCount() > 0)
			for (i = 0; i < dataPivot
				.getPageFields()
					.getPageFieldCount(); i++) {
				if (area == dataPivot
					.getPageFields()
						.getPageField(i))
					throw new PivotException(
						PivotException.eTwiceEnteredFieldsAndCalcItems);
				}
		// The field is only being reordered when it comes from this list, either named as oldArea
		// or found as its current list when oldArea is null.
		if (oldArea == this ||
			oldArea == null && currentArea == this) {
			// Removing the field shifts later entries left, so a target past its old slot moves
			// down by one: in [a, F, b, c] with pos 3, pos becomes 2 and F ends up just before c.
			if (
				// area is already on this axis
				(i = indexOfField(area)) < pos)
				pos--;
			if (i != pos) {
				// only do moves that change something
				fields
					.remove(
						area);
				fields.insert(pos, area);
				}
			}
		else {
			// A named source list loses the field; otherwise the field's current list does, unless
			// this list reports read-only.
			if (oldArea != null) {
				oldArea
					.removeField(
						area,
						false);
				}
			else if (currentArea != null && !isReadOnly()) {
				currentArea
					.removeField(
						area,
						false);
				}
			fields.insert(pos, area);
			}
		// With stream set, onAttach is called on the moved field; the overload below always passes
		// true.
		if (stream)
			area
				.onAttach();
		// Every insert that gets this far marks the whole pivot dirty.
		dataPivot
			.markAllDirty();
		}

	protected final void insertField(
		PivotFieldList oldArea,
		PivotField area,
		int pos)
		throws CryptException,
			FillException,
			CellException {
		insertField(
			oldArea,
			area,
			pos,
			true);
		}

	protected void removeField(
		PivotField area,
		boolean stream)
		throws CryptException,
			CellException {
		fields
			.remove(
				area);
		// Besides leaving the list, the field's shape is deleted.
		area
			.deleteShape();
		if (stream)
			area
				.onAttach();
		}

	protected final void removeField(PivotField area)
		throws CryptException,
			CellException {
		removeField(area, true);
		}

	protected void removeAllFields()
		throws CryptException,
			CellException {
		// Walks from the last field down so each removal leaves the indexes still to visit
		// unchanged.
		for (int i
				= getFieldCount2();
			--i >= 0;)
			removeField(
				fields
					.get(i),
				true);
		}

	protected int indexOfField(PivotField area) {
		return fields
			.find(area);
		}

	protected int getLastIndex() {
		return fields
			.getSize() - 1;
		}

	protected void resetIndexMap() {
		fields
			.setNewIndexToIdentity();
		}

	protected int getFieldCount2() {
		return fields
			.getSize();
		}

	/**
	 * Default is writable; insertField checks this before taking a field from its current list.
	 */
	protected boolean isReadOnly() {
		return false;
		}

	protected boolean isItemVisible(CachePivotField field, SD item) {
		// Hidden items still count as visible when their add filter flag is set.
		return !item.isHidden() ||
			item.getAddFilter();
		}

	protected abstract short getAreaType();

	protected VirtualRef getComboBoxRef(FormControlShape.View view) {
		// Returns null when no field of this list owns the view's combo box; when several match,
		// the highest index wins since the scan runs backwards.
		VirtualRef vr = null;
		PivotField field;
		for (int i
				= getFieldCount2();
			--i >= 0;) {
			field
				= getField2(i);
			if (field
					.getShape() == view
				.m_comboBox) {
				vr
					= new VirtualRef(
						field
							.getFieldAPI(),
						view);
				break;
				}
			}
		return vr;
		}

	protected abstract void resetLayout();

	protected TArea getClearArea() {
		return clearArea;
		}

	protected void setClearArea(
		int top,
		int left,
		int bottom,
		int right) {
		clearArea
			.set(
				top,
				left,
				bottom,
				right);
		}

	/**
	 * The live area object is returned, so callers that change it change this list's selection.
	 */
	public TArea getSelectionArea() {
		return selectionArea;
		}

	protected void setSelectionArea(
		int top,
		int left,
		int bottom,
		int right) {
		selectionArea
			.set(
				top,
				left,
				bottom,
				right);
		}

	protected boolean clearAreaContains(int row, int col) {
		return getClearArea()
			.contains(row, col);
		}

	protected boolean selectionIntersects(TAreaConst intersection) {
		return getSelectionArea()
			.intersects(intersection);
		}

	protected abstract boolean overlapsRegion(TAreaConst area);

	protected abstract boolean containedInRegion(TAreaConst area);

	protected abstract boolean isHeaderRegion(TAreaConst area);

	protected abstract int getStartOffset(TAreaConst area);

	protected abstract int getEndOffset(TAreaConst area);

	protected boolean selectionContains(int row, int col) {
		return getSelectionArea()
			.contains(row, col);
		}

	protected void addRegionCell(int row, int col) {
		contentRegion
			.add(row, col);
		}

	protected Region getContentRegion() {
		return contentRegion;
		}

	protected abstract boolean validateEdit(int row, int col, int kind, int index) throws FillException;

	protected abstract boolean setCellText(int kind, int index, CellData cellData)
		throws CryptException,
			FillException,
			CellException;

	public AxisPainter getAPI() {
		if (api == null)
			api
				= new API();
		return api;
		}

	public static PivotFieldList fromAPI(AxisPainter obj) {
		// A null argument gives null; any AxisPainter not made by getAPI fails the cast.
		API api = (API)obj;
		return obj == null ?
			null :
			api
				.getFieldList();
		}

	/**
	 * Layout record for one stretch of the axis, built through createLayoutInfo; copying and
	 * cloning throw UnsupportedOperationException. createLayoutInfo passes its arguments by
	 * position, so enabled lands in copied, index in startIndex, kind in endIndex and hint in the
	 * last flag.
	 */
	protected static class LayoutInfo
		extends BufferBase {

		private final TArea area = new TArea();

		private final boolean copied;
		private final int options;
		private final int startIndex;
		private final int endIndex;
		private final boolean enabled;

		@Override
		public final CloneableNode newInstance(CopyContext ctx) {
			throw new UnsupportedOperationException();
			}

		@Override
		public final void copy(
			BufferKey src,
			CopyContext ctx) {
			throw new UnsupportedOperationException();
			}

		protected TArea getArea() {return area;}

		protected boolean isCopy() {return copied;}

		/** The lines run across columns (the column area); set through the last constructor flag. */
		protected boolean isTransposed() {return enabled;}

		protected int getStartIndex() {return startIndex;}

		protected int getEndIndex() {return endIndex;}

		/**
		 * The area stays an empty new TArea here; the other two constructors fill it.
		 */
		LayoutInfo (
			boolean copied,
			int options,
			int startIndex,
			int endIndex,
			boolean enabled) {
			this.copied = copied;
			this.options = options;
			this.startIndex = startIndex;
			this.endIndex = endIndex;
			this.enabled = enabled;
			}

		LayoutInfo(
			int row1,
			int col1,
			int row2,
			int col2,
			boolean copied,
			int options,
			int startIndex,
			int endIndex,
			boolean enabled) {
			this(copied,
				options,
				startIndex,
				endIndex,
				enabled);
			area
				.set(
					row1,
					col1,
					row2,
					col2);
			}

		LayoutInfo (
			TArea area,
			boolean copied,
			int options,
			int startIndex,
			int endIndex,
			boolean enabled) {
			this(copied,
				options,
				startIndex,
				endIndex,
				enabled);
			this.area
				.copy(area);
			}
		}

	/**
	 * Adapter exposing this list as an AxisPainter; getLock and releaseLock map to the owner's
	 * book lock.
	 */
	protected
	class API
		implements AxisPainter {

		public final void getLock() {
			getOwner()
				.lockBook();
			}

		public final void releaseLock() {
			getOwner()
				.unlockBook();
			}

		/**
		 * Takes the book lock before checking, appending the field at the end inside one edit
		 * transaction. The lock is released on every path; the transaction is ended only on the
		 * normal path, since an exception skips end.
		 */
		public void addField(FieldApi fieldAPI)
			throws FieldOperationException,
				CryptException,
				FillException,
				PivotRangeException,
				CellException {
			getLock();
			try {
			if (getOwner()
				.isCacheInvalid())
				throw new PivotRangeException(
					PivotRangeException.eInvalidPivotRange);
			if (!PivotField.fromAPI(
				fieldAPI)
				.canAddTo(
					getFieldList()))
				throw new FieldOperationException(
					FieldOperationException.eGeneric);
			UndoScope collection
				= UndoScope.open(
					getOwner(),
					getOwner()
						.getBook());
			// A null oldArea lets insertField take the field from whichever list holds it, and -1
			// appends it.
			insertField(
				null,
				PivotField.fromAPI(
					fieldAPI),
				-1);
			collection
				.begin();
			collection
				.end();
			}
			finally {
				releaseLock();
			}
			}

		public FieldApi getField(int index)
			throws InvalidIndexException {
			// The lock is released on every path, including the InvalidIndexException thrown for
			// indexes outside 0..count-1.
			getLock();
			try {
			if (index < 0 || index >= getFieldList().getFieldCount2())
				throw new InvalidIndexException();
			return getFieldList().getField2(index).getFieldAPI();
			}
			finally {
				releaseLock();
			}
			}

		public int getFieldCount() {
			getLock();
			int result
				= getFieldList().getFieldCount2();
			releaseLock();
			return result;
			}

		public Region getFieldLabels() {
			// Read without taking the lock; returns the list's live region.
			return getFieldList()
				.getContentRegion();
			}

		protected final PivotFieldList getFieldList() {
			// The outer list that this adapter wraps.
			return PivotFieldList.this
				;
			}
		}
	}
