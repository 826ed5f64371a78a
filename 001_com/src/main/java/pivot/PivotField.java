/*
 * Gives one field of a pivot table its shared state and default behavior: name, area membership,
 * row-axis flag, filter drop-down shape, hit bits and a deleted flag, all bound to the owning
 * PivotRangeImpl passed at construction. Subclasses override the many item, summary, grouping and
 * settings hooks that here throw NotSupportedException or FillException. Position changes go
 * through the owning PivotFieldList and then mark the whole table dirty. The inner API class is
 * the public face: each call locks the book, rejects deleted fields, and for edits checks the
 * cache and wraps the change in an UndoScope. NullItem is a per-field placeholder item, and Array
 * is a typed table of fields searched by name.
 */
package pivot;

import com.mirafen.CellException;
import com.mirafen.ss.Book;
import com.mirafen.ss.ClientAnchorImpl;
import com.mirafen.ss.FormControlShape;
import com.mirafen.ss.Sheet;
import com.mirafen.util.DeletedObjectException;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.NotSupportedException;
import com.mirafen.util.InvalidIndexException;
import com.mirafen.util.ValueFormat;
import com.mirafen.util.ValueNode;

public abstract class PivotField extends ValueNode implements RgbColor
{
    // scratch buffer used when looking up items by name
    private final CharBuffer lookupBuffer;

    /**
     * Starts the field unattached: no area, not on the row axis, no name and no filter shape. Only
     * the scratch lookup buffer is created here; everything else stays null until set.
     */
    PivotField(final PivotRangeImpl bookContext)
    {
        this.bookContext = bookContext;
        this.area = null;
        this.rowAxis = false;
        this.name = null;
        this.shape = null;
        this.lookupBuffer = new CharBuffer();
    }

    /**
     * Keeps the caller's buffer object itself rather than a copy. A later setName then calls init
     * on that same object, so the caller's buffer changes as well.
     */
    PivotField(final PivotRangeImpl bookContext, final CharBuffer name)
    {
        this(bookContext);
        this.name = name;
    }

    @Override
    public void sharedCopy(final com.mirafen.util.BufferKey a, final com.mirafen.util.CopyContext ye)
    {
        // Both arguments are cast without a check, so the copy source must be a PivotField and the
        // context a SheetCopyInfo.
        final PivotField bf = (PivotField) a;
        final com.mirafen.ss.SheetCopyInfo xb = (com.mirafen.ss.SheetCopyInfo) ye;
        // The name gets its own buffer here, so renaming the copy later leaves the source field's
        // name untouched.
        this.name = bf.name != null ? new CharBuffer(bf.name) : null;
        this.rowAxis = bf.rowAxis;
        // Runs only after name and rowAxis have been copied, and before the area lookup.
        super.sharedCopy(a, ye);
        final PivotFieldList sourceArea = bf.getArea2();
        // The area is not shared with the source: it is found again by area type in this field's
        // own pivot table. A source field with area type 2 ends up in this table's type-2 area, or
        // with no area when the source had none.
        this.area = sourceArea != null ? getPivotTable().getArea(sourceArea.getAreaType()) : null;
        // the filter shape is only carried over for undo data or whole-book copies
        if (ye.isUndo() || xb.isCopyEntireBook()) {
            // When neither flag is set the shape keeps its current value, which is null for a
            // field made by the constructor, so a plain copy has no filter drop-down.
            this.shape = (FormControlShape) com.mirafen.util.ArrayUtil.getDstCopy(bf.shape, ye);
        }

    }

    /**
     * Reports the one-way flag set by setDeleted. No code shown here ever clears it.
     */
    public boolean isDeleted()
    {
        return deleted;
    }

    protected abstract void refresh();

    abstract void prepare();

    abstract void apply();

    abstract boolean isValid();

    /**
     * Returns the raw bit mask. After setHit() it is 0xffff, which sets the low 16 bits; after
     * clearHit() it is 0.
     */
    public final int getHit()
    {
        return hitMask;
    }

    public final void clearHit()
    {
        hitMask = 0;
    }

    public final boolean isHit()
    {
        return hitMask != 0;
    }

    /**
     * Marks all 16 low bits at once, so isHit(short) reports true for offsets 0 through 15 and
     * false for 16 and above.
     */
    public final void setHit()
    {
        hitMask = 0xffff;
    }

    // set the flag bit at the specified offset
    public final void setHit(final short fieldOffset)
    {
        // Bits accumulate: setHit((short)1) and then setHit((short)3) leaves the mask at 2 | 8 =
        // 10. Java masks an int shift count to its low five bits, so offset 33 sets the same bit
        // as offset 1. A plain int literal such as setHit(3) selects the int overload below and
        // replaces the mask instead.
        hitMask |= (1 << fieldOffset);
    }

    /**
     * Replaces the whole mask rather than adding to it, so setHit(3) leaves bits 0 and 1 set, not
     * bit 3.
     */
    public final void setHit(final int mask)
    {
        this.hitMask = mask;
    }

    public final boolean isHit(final short offset)
    {
        // Tests one bit of the mask, with the same five-bit shift masking as setHit(short): offset
        // 3 checks the value 8.
        return (hitMask & (1 << offset)) != 0;
    }

    /**
     * Returns false by default, meaning the request was not handled.
     */
    public boolean setHitItems(final int items)
    {
        return false;
    }


    /**
     * Allows reordering by default.
     */
    protected boolean isReorderable()
    {
        return true;
    }

    protected boolean isRowAxis()
    {
        return rowAxis;
    }

    /**
     * Bit set of hit flags, read and written through the getHit, setHit, isHit and clearHit
     * family; starts at 0.
     */
    private int hitMask;

    protected void setRowAxis(final boolean rowAxis)
    {
        this.rowAxis = rowAxis;
    }

    protected PivotFieldList getArea2()
    {
        return area;
    }

    protected void setArea(final PivotFieldList area)
    {
        this.area = area;
    }

    /**
     * A summary on the row axis takes its index from the data field's list of summary items. Any
     * other field uses its index in its own area. A field with no area reports 0, the same value
     * as a field at the front of an area.
     */
    public int getPosition()
    {
        if (isSummary()
            && isRowAxis())
        {
            return getPivotTable().getDataField2().indexOfSummaryItem((PivotSummary)this);
        }
        else
        {
            return area != null ? area.indexOfField(this) : 0;
        }
    }

    protected boolean canMove(final PivotSelection.EMoveType moveType)
    {
        final PivotFieldList area = getArea2();
        // A field outside any area cannot move in any direction.
        if (area == null)
        {
            return false;
        }
        final int nFields = area.getFieldCount2();
        final int position = getPosition();
        // With three fields the positions are 0 to 2: position 0 cannot move back or to the start,
        // and position 2 cannot move forward or to the end.
        if (moveType == PivotSelection.EMoveType.eToBeginning
            || moveType == PivotSelection.EMoveType.eToPrevious)
        {
            return position > 0;
        }
        else if (moveType == PivotSelection.EMoveType.eToEnd
                 || moveType == PivotSelection.EMoveType.eToNext)
        {
            return position < nFields - 1;
        }
        // Move types other than the four handled above are refused.
        return false;
    }

    // creates the filter drop-down shape anchored at the given range
    protected void addFilterShape(final Sheet s, final int col0, final int row0,
                                  final int col1, final int row1, final boolean hide)
        throws CellException
    {
        // The anchor spans the given cell range. Its no-move flag is set before the shape is built
        // from it.
        final ClientAnchorImpl pAnchor = new ClientAnchorImpl();
        pAnchor.set(col0, row0, col1, row1);
        pAnchor.m_bDontMove = true;
        FormControlShape shp = new FormControlShape(s, pAnchor, hide);
        shp.setUsedByFilter(true);
        FormControlShape.Model m = (FormControlShape.Model) shp.getModel();
        m.setType(2);
        m.getHandler().setType((short) 1);
        // The shape joins the sheet's drawing before the field records it. setShape with a
        // non-null shape only stores the reference.
        s.getDrawingImpl().addShape(shp);
        setShape(shp);
    }

    protected void deleteShape()
        throws CellException
    {
        // A shape already deleted elsewhere is not deleted twice. The reference is cleared in
        // every case, so getShape returns null afterwards.
        if (shape != null && !shape.isDeleted())
        {
            shape.deleteNoCheck();
        }
        shape = null;
    }

    protected void setShape(final FormControlShape shape)
        throws CellException
    {
        // Passing null is how callers drop the filter shape; it deletes the current one through
        // deleteShape.
        if (shape == null)
        {
            deleteShape();
        }
        else
        {
            this.shape = shape;
        }
    }

    protected FormControlShape getShape()
    {
        return this.shape;
    }

    /**
     * Default type queries: a plain field is not a summary, not a data field and not calculated,
     * but counts as numeric. Subclasses override these.
     */
    protected boolean isSummary()
    {
        return false;
    }

    protected boolean isDataField2()
    {
        return false;
    }

    protected boolean isCalculated()
    {
        return false;
    }

    protected boolean isNumeric2()
    {
        return true;
    }

    public CharBuffer getName()
    {
        return this.name;
    }

    /**
     * Copies the characters in. When a name already exists its buffer object is reused through
     * init, so anyone holding the result of getName sees the new text.
     */
    public void setName(final CharBuffer name)
    {
        if (this.name == null)
        {
            this.name = new CharBuffer(name);
        }
        else
        {
            this.name.init(name);
        }
    }

    /**
     * Looks the name up among the table's fields. A match that is this same field is accepted, so
     * a field can be renamed to its current name. A match on any other field throws
     * eDuplicateFieldName.
     */
    public void checkName(final CharBuffer name)
        throws PivotDuplicateNameException
    {
        final PivotRangeImpl cj = getPivotTable();
        final PivotField bf = cj.getFieldByName(name);
        if (bf != null && bf != this)
        {
            throw new PivotDuplicateNameException(PivotDuplicateNameException.eDuplicateFieldName);
        }
    }

    /**
     * Comes from the pivot table's listener group. Array.indexOf uses it when comparing names, and
     * the API class uses it to get locale settings.
     */
    public final com.mirafen.util.ThreadLocale getGroup()
    {
        return getPivotTable().getListenerGroup();
    }


    /**
     * Empty hooks called on attach and detach; subclasses may override them.
     */
    protected void onAttach()
        throws CellException
    {
    }

    protected void onDetach()
    {
    }

    protected abstract void bind(PivotRangeImpl pivotTable);

    protected boolean isInner2()
    {
        return false;
    }

    protected abstract boolean isFilterable();

    protected abstract boolean isSortable();

    protected abstract boolean isSubtotalable();

    protected abstract boolean isAllowedDefault();

    /**
     * With no target area the answer comes from isAllowedDefault. Area types 1, 2 and 3 each defer
     * to one capability check. Any other area type accepts every field.
     */
    protected boolean canAddTo(final PivotFieldList area)
    {
        if (area == null)
        {
            return isAllowedDefault();
        }
        switch (area.getAreaType())
        {
            case 1:
                return isFilterable();
            case 2:
                return isSortable();
            case 3:
                return isSubtotalable();
            default:
                return true;
        }
    }

    public void setPosition(int position)
        throws CellException
    {
        // Moving to the current slot is a no-op. It does not mark the table dirty.
        final int currentPosition = getPosition();
        if (currentPosition == position)
        {
            return;
        }

        // correct the target index when moving to a later position
        if (currentPosition < position)
        {
            // Example: a field at 1 asked to go to 3 is passed on as 4, while a field at 3 asked
            // to go to 1 stays at 1. A target of -1 is never raised, because the current position
            // is not below -1.
            position++;
        }

        PivotFieldList area;
        // A summary's position is changed within the table's page area, and only while it is on
        // the row axis. Any other field moves within its own area.
        if (isSummary())
        {
            if (!isRowAxis())
            {
                // a summary not on the row axis cannot be moved
                throw new PivotException(PivotException.eCannotReorder);
            }
            area = getPivotTable().getPageArea();
        }
        else
        {
            area = getArea2();
        }
        if (area == null)
        {
            // cannot move, not attached
            throw new PivotException(PivotException.eCannotReorder);
        }
        final int nFields = area.getFieldCount2();

        // After the adjustment, any index outside 0 to nFields - 1 becomes -1, which appends. With
        // 4 fields, moving from 1 to 3 gives 4, which then turns into -1.
        if (position < 0 || position >= nFields)
        {
            position = -1; // append
        }

        area.insertField(area, this, position);

        // Every change of order marks the whole table dirty, not only this field.
        getPivotTable().markAllDirty();

    }

    protected void moveToBeginning()
        throws CellException
    {
        // The four move helpers all go through setPosition. moveToEnd passes -1, which setPosition
        // always turns into an append.
        setPosition(0);
    }

    protected void moveToEnd()
        throws CellException
    {
        setPosition(-1);
    }

    protected void moveToNext()
        throws CellException
    {
        // Passing getPosition() + 1 is raised once more by setPosition, so a field at 1 is
        // inserted at index 3.
        setPosition(getPosition() + 1);
    }

    protected void moveToPrevious()
        throws CellException
    {
        setPosition(getPosition() - 1);
    }

    /**
     * The base versions of the settings, summary, calculated-item, grouping, formula and item
     * operations below throw NotSupportedException. Only subclasses that support an operation
     * override it.
     */
    protected DataFieldSettings getDataFieldSettings2()
    {
        throw new NotSupportedException();
    }

    protected void setDataFieldSettings(final DataFieldSettings settings)
        throws CellException
    {
        throw new NotSupportedException();
    }

    protected int getSummaryCount2()
    {
        throw new NotSupportedException();
    }

    protected PivotSummary getSummary2(final int n)
    {
        throw new NotSupportedException();
    }

    protected PivotShowAsField getSummaryFieldSettings2()
    {
        throw new NotSupportedException();
    }

    protected void checkSummaryFieldSettings(final PivotShowAsField caf)
        throws FillException
    {
        throw new NotSupportedException();
    }

    protected void setSummaryFieldSettings2(final PivotShowAsField field)
        throws CellException
    {
        throw new NotSupportedException();
    }

    protected SD addCalculatedItemImpl(final String name, final String formula, final com.mirafen.util.LocaleSettings locale)
        throws CellException
    {
        throw new NotSupportedException();
    }

    protected void applyFieldGroupDef2(final FieldGroupDef def)
        throws CellException
    {
        throw new NotSupportedException();
    }

    protected void checkCanAddCalculatedItem2()
        throws FillException
    {
        throw new NotSupportedException();
    }

    protected FieldGroupDef createFieldGroupDef2()
    {
        throw new NotSupportedException();
    }

    protected FieldGroupDef getFieldGroupDef2()
    {
        throw new NotSupportedException();
    }

    protected void deleteCalculatedItem2(final String sItemName)
        throws CellException
    {
        throw new NotSupportedException();
    }

    protected int getCalculatedItemCount2()
        throws FillException
    {
        throw new NotSupportedException();
    }

    protected SD getCalculatedItem2(final int offset)
        throws FillException
    {
        throw new NotSupportedException();
    }

    protected String getFormula(com.mirafen.util.LocaleSettings locale)
    {
        throw new NotSupportedException();
    }

    /**
     * Unlike its neighbours, this default answers false instead of throwing, so the API can ask
     * any field.
     */
    protected boolean hasCalculatedItems()
        throws FillException
    {
        return false;
    }

    protected void setFormula(final String formula, final com.mirafen.util.LocaleSettings locale)
        throws CellException
    {
        throw new NotSupportedException();
    }

    protected FieldSettings getFieldSettings2()
    {
        throw new NotSupportedException();
    }

    protected void setFieldSettings2(final FieldSettings settings)
        throws CellException
    {
        throw new NotSupportedException();
    }

    public PivotCell getAbstractItem(final int offset)
    {
        throw new NotSupportedException();
    }

    protected PivotCell getItemByName(final CharBuffer name)
    {
        throw new NotSupportedException();
    }

    protected abstract int indexOfItem(PivotCell item);

    protected int getItemCount2()
        throws FillException
    {
        throw new NotSupportedException();
    }

    /**
     * A summary with no area is taken out of the page area when it is on the row axis. Otherwise
     * the field's own area is used. With no area at all, nothing changes and the table is not
     * marked dirty.
     */
    protected void hideField()
        throws CellException
    {
        final PivotRangeImpl cj = getPivotTable();
        PivotFieldList area = getArea2();
        if (isSummary() && area == null)
        {
            if (isRowAxis())
            {
                area = cj.getPageArea();
            }
        }
        if (area != null)
        {
            area.removeField(this);
            cj.markAllDirty();
        }
    }

    protected boolean isGrouped2()
    {
        return false;
    }

    /**
     * By default a field is treated as outside the page area, so every page operation throws
     * FillException eFieldNotInPageArea.
     */
    protected PivotCell getPage2()
        throws FillException
    {
        throw new FillException(FillException.eFieldNotInPageArea);
    }

    protected void setPage2(final String page)
        throws FillException
    {
        throw new FillException(FillException.eFieldNotInPageArea);
    }

    protected void setPageItem(final SD item)
        throws FillException
    {
        throw new FillException(FillException.eFieldNotInPageArea);
    }

    protected PivotCell.Array getPageItemArray()
        throws FillException
    {
        throw new FillException(FillException.eFieldNotInPageArea);
    }

    /**
     * True only for a field in an area of type 1 or 2 whose position equals that area's last
     * index. Fields in other areas, and fields without an area, report false.
     */
    protected boolean isLastInArea()
    {
        final PivotFieldList area = getArea2();
        if (area != null)
        {
            if (area.getAreaType() == 1
                || area.getAreaType() == 2)
            {
                return this.getPosition() == area.getLastIndex();
            }
        }
        return false;
    }

    protected CharBuffer getSourceName()
    {
        throw new NotSupportedException();
    }

    /**
     * Created on first request and then reused, so each field hands out one API object. Being
     * transient, Java's default serialization leaves it out.
     */
    private transient API fieldApi;

    public FieldApi getFieldAPI()
    {
        if (fieldApi == null)
        {
            fieldApi = new API();
        }
        return fieldApi;
    }

    /**
     * Unwraps an API object back to the field it was created for.
     */
    public static PivotField fromAPI(final FieldApi api)
    {
        return api.getField();
    }

    /**
     * One-way flag. Once set, nearly every API call throws DeletedObjectException.
     */
    private boolean deleted = false;
    /**
     * The owning pivot table, fixed for the field's lifetime. It supplies the book, the lock, the
     * areas and the dirty marking.
     */
    private final PivotRangeImpl bookContext;

    /**
     * One placeholder per field; getNullItem returns this same instance each time.
     */
    private final NullItem nullItem = new NullItem();

    protected final PivotRangeImpl getPivotTable()
    {
        return bookContext;
    }

    protected final Book getBook2()
    {
        return bookContext.getBook();
    }

    protected ValueFormat getDefaultValueFormat2()
    {
        return null;
    }

    protected ValueFormat getValueFormat3(final boolean showAll)
    {
        return null;
    }

    protected PivotCell getNullItem()
    {
        return nullItem;
    }

    /**
     * Null until a name is given, either at construction or through setName.
     */
    private CharBuffer name;

    // drop-down shape used for filtering this field
    private FormControlShape shape;

    /**
     * Set through setRowAxis or setAxis(4). Summaries rely on it, in getPosition, setPosition and
     * hideField, to find their place when they have no area.
     */
    private boolean rowAxis;

    /**
     * The area list this field sits in, or null when the field is not placed in one.
     */
    private PivotFieldList area;

    public void setDeleted()
    {
        deleted = true;
        // Besides setting the flag, informs the owning table through suppressOverwriteCheck.
        bookContext.suppressOverwriteCheck();
    }

    private class NullItem extends ValueNode
        implements PivotCell
    {
        public com.mirafen.util.ThreadLocale getGroup()
        {
            return null;
        }

        public int getPosition()
        {
            return -1;
        }

        public void setPosition(final int position)
        {
        }

        public boolean isVisible()
        {
            return false;
        }

        public void setVisibility(final boolean b)
        {
        }

        public void setShowDetail(final boolean show)
        {
        }

        public boolean isShowingDetail()
        {
            return false;
        }

        public void setFormula(final String formula, com.mirafen.util.LocaleSettings locale)
        {
        }

        public String getFormula(com.mirafen.util.LocaleSettings locale)
        {
            return null;
        }

        public void setName(final CharBuffer buffer)
        {
        }

        public CharBuffer getName()
        {
            return null;
        }

        public void checkName(final CharBuffer buffer)
        {
        }

        public CharBuffer getSourceName()
        {
            return null;
        }

        @Override
        public com.mirafen.util.CloneableNode sharedNewInstance(com.mirafen.util.CopyContext msgContext)
        {
            return null;
        }

        public boolean isSummary()
        {
            return false;
        }

        public boolean isNullItem()
        {
            return true;
        }

        /**
         * A single boolean of its own, separate from the field's hit bit mask.
         */
        private boolean hit;

        public boolean isHit()
        {
            return this.hit;
        }

        public void setHit()
        {
            this.hit = true;
        }

        public void clearHit()
        {
            this.hit = false;
        }

        public ItemApi getItemAPI()
        {
            return null;
        }

        public boolean isCalculated()
        {
            return false;
        }
    }

    /**
     * Each public method brackets its work with getLock and releaseLock on the owning table's
     * book. Edits also check isCacheInvalid and open an UndoScope before changing anything, then
     * call begin and end once the change is done.
     */
    protected class API implements FieldApi
    {
        public final PivotField getField()
        {
            return PivotField.this;
        }

        /**
         * Locks through the owning table; each use is paired with releaseLock.
         */
        public void getLock()
        {
            PivotField.this.getPivotTable().lockBook();
        }

        /**
         * Opens the undo scope before adding the item, and wraps only the lookup of its API in
         * begin and end. The caller holds the lock and releases it.
         */
        private ItemApi addCalcItem(final String name, final String formula, final com.mirafen.util.LocaleSettings locale)
            throws CellException
        {
            if (getField().getPivotTable().isCacheInvalid())
            {
                throw new PivotRangeException(PivotRangeException.eInvalidPivotRange);
            }
            final UndoScope undoScope = UndoScope.open(getField().getPivotTable().getPivotGroup(), getField().getPivotTable().getBook());
            final SD item = getField().addCalculatedItemImpl(name, formula, locale);
            undoScope.begin();
            final ItemApi itemApi = item.getItemAPI();
            undoScope.end();
            return itemApi;
        }

        public ItemApi addCalculatedItem(final String name, final String formula)
            throws CellException
        {
            getLock();
            if (getField().isDeleted())
            {
                throw new DeletedObjectException();
            }
            final ItemApi api;
            try
            {
                // Same as addCalculatedItemLocal except for the locale settings: this one passes
                // the fixed argument to getBasicLocaleInfo, while the local variant uses the
                // no-argument form. The finally block releases the lock also when the add throws.
                api = addCalcItem(name, formula, getField().getGroup().getBasicLocaleInfo(536870912));
            }
            finally
            {
                releaseLock();
            }
            return api;
        }

        public ItemApi addCalculatedItemLocal(final String name, final String formula)
            throws CellException
        {
            getLock();
            if (getField().isDeleted())
            {
                throw new DeletedObjectException();
            }
            final ItemApi api;
            try
            {
                api = addCalcItem(name, formula, getField().getGroup().getBasicLocaleInfo());
            }
            finally
            {
                releaseLock();
            }
            return api;
        }


        public void applyFieldGroupDef(final FieldGroupDef ycPublic)
            throws CellException
        {
            getLock();
            if (getField().isDeleted())
            {
                throw new DeletedObjectException();
            }
            // An invalid cache is refused before any undo scope is opened, so nothing is recorded.
            if (getField().getPivotTable().isCacheInvalid())
            {
                throw new PivotRangeException(PivotRangeException.eInvalidPivotRange);
            }
            final UndoScope undoScope = UndoScope.open(getField().getPivotTable().getPivotGroup(), getField().getPivotTable().getBook());
            getField().applyFieldGroupDef2(ycPublic);
            undoScope.begin();
            undoScope.end();
            releaseLock();
        }

        public boolean canAddToArea(final AxisPainter area)
        {
            getLock();
            if (getField().isDeleted())
            {
                throw new DeletedObjectException();
            }
            // The API area is turned back into its internal list before canAddTo decides.
            final boolean canAdd = getField().canAddTo(PivotFieldList.fromAPI(area));
            releaseLock();
            return canAdd;
        }

        public void checkCanAddCalculatedItem()
            throws FillException, PivotRangeException
        {
            getLock();
            if (getField().isDeleted())
            {
                throw new DeletedObjectException();
            }
            if (getField().getPivotTable().isCacheInvalid())
            {
                throw new PivotRangeException(PivotRangeException.eInvalidPivotRange);
            }
            getField().checkCanAddCalculatedItem2();
            releaseLock();
        }

        /**
         * The four checkCanShow methods perform only the deleted and cache checks; returning
         * without an exception means the dialog may be shown.
         */
        public void checkCanShowDateGroupDialog()
            throws PivotRangeException
        {
            getLock();
            if (getField().isDeleted())
            {
                throw new DeletedObjectException();
            }
            if (getField().getPivotTable().isCacheInvalid())
            {
                throw new PivotRangeException(PivotRangeException.eInvalidPivotRange);
            }
            releaseLock();
        }

        public void checkCanShowFieldSettings()
            throws PivotRangeException
        {
            getLock();
            if (getField().isDeleted())
            {
                throw new DeletedObjectException();
            }
            if (getField().getPivotTable().isCacheInvalid())
            {
                throw new PivotRangeException(PivotRangeException.eInvalidPivotRange);
            }
            releaseLock();
        }

        public void checkCanShowItemFilterDlg()
            throws PivotRangeException
        {
            getLock();
            if (getField().isDeleted())
            {
                throw new DeletedObjectException();
            }
            if (getField().getPivotTable().isCacheInvalid())
            {
                throw new PivotRangeException(PivotRangeException.eInvalidPivotRange);
            }
            releaseLock();
        }

        public void checkCanShowNumericGroupDialog()
            throws PivotRangeException
        {
            getLock();
            if (getField().isDeleted())
            {
                throw new DeletedObjectException();
            }
            if (getField().getPivotTable().isCacheInvalid())
            {
                throw new PivotRangeException(PivotRangeException.eInvalidPivotRange);
            }
            releaseLock();
        }

        public FieldGroupDef createFieldGroupDef()
            throws PivotRangeException
        {
            getLock();
            if (getField().isDeleted())
            {
                throw new DeletedObjectException();
            }
            if (getField().getPivotTable().isCacheInvalid())
            {
                throw new PivotRangeException(PivotRangeException.eInvalidPivotRange);
            }
            final FieldGroupDef def = getField().createFieldGroupDef2();
            releaseLock();
            return def;
        }

        public void deleteCalculatedItem(final String sItemName)
            throws CellException
        {
            getLock();
            if (getField().isDeleted())
            {
                throw new DeletedObjectException();
            }
            if (getField().getPivotTable().isCacheInvalid())
            {
                throw new PivotRangeException(PivotRangeException.eInvalidPivotRange);
            }
            final UndoScope undoScope = UndoScope.open(getField().getPivotTable().getPivotGroup(), getField().getPivotTable().getBook());
            getField().deleteCalculatedItem2(sItemName);
            undoScope.begin();
            undoScope.end();
            releaseLock();
        }

        public int getCalculatedItemCount()
        {
            getLock();
            int result;
            if (getField().isDeleted())
            {
                throw new DeletedObjectException();
            }
            try
            {
                // A FillException from the count is not passed on: the caller gets 0, the same as
                // a field with no calculated items.
                result = getField().getCalculatedItemCount2();
                releaseLock();
                return result;
            }
            catch (FillException jc)
            {
            }
            result = 0;
            releaseLock();
            return result;
        }

        public ItemApi getCalculatedItem(final int offset)
        {
            getLock();
            ItemApi api;
            if (getField().isDeleted())
            {
                throw new DeletedObjectException();
            }
            try
            {
                // A FillException gives null instead of an item.
                api = getField().getCalculatedItem2(offset).getItemAPI();
                releaseLock();
                return api;
            }
            catch (FillException jc)
            {
            }
            api = null;
            releaseLock();
            return api;
        }

        public boolean hasCalculatedItem()
        {
            getLock();
            boolean result;
            if (getField().isDeleted())
            {
                throw new DeletedObjectException();
            }
            try
            {
                // A FillException gives false.
                result = getField().hasCalculatedItems();
                releaseLock();
                return result;
            }
            catch (FillException jc)
            {
            }
            result = false;
            releaseLock();
            return result;
        }

        public DataFieldSettings getDataFieldSettings()
        {
            getLock();
            if (getField().isDeleted())
            {
                throw new DeletedObjectException();
            }
            final DataFieldSettings settings = getField().getDataFieldSettings2();
            releaseLock();
            return settings;
        }

        public FieldGroupDef getFieldGroupDef()
        {
            getLock();
            if (getField().isDeleted())
            {
                throw new DeletedObjectException();
            }
            final FieldGroupDef def = getField().getFieldGroupDef2();
            releaseLock();
            return def;
        }

        /**
         * Shared by getFormula and getFormulaLocal; they differ only in the locale settings they
         * pass.
         */
        private String getFormulaFor(final com.mirafen.util.LocaleSettings locale)
        {
            return getField().getFormula(locale);
        }

        public String getFormula()
        {
            getLock();
            if (getField().isDeleted())
            {
                throw new DeletedObjectException();
            }
            // Uses the same fixed-argument locale settings as setFormula and addCalculatedItem.
            // The Local variants use the no-argument form.
            final String sFormula = getFormulaFor(getField().getGroup().getBasicLocaleInfo(536870912));
            releaseLock();
            return sFormula;
        }

        public String getFormulaLocal()
        {
            getLock();
            if (getField().isDeleted())
            {
                throw new DeletedObjectException();
            }
            final String sFormula = getFormulaFor(getField().getGroup().getBasicLocaleInfo());
            releaseLock();
            return sFormula;
        }

        public Subtotal getFieldSettings()
        {
            getLock();
            if (getField().isDeleted())
            {
                throw new DeletedObjectException();
            }
            // Returned as the Subtotal type of the API; setFieldSettings casts it back to
            // FieldSettings.
            final FieldSettings settings = getField().getFieldSettings2();
            releaseLock();
            return settings;
        }

        public ItemApi getItem(final int offset)
            throws InvalidIndexException
        {
            ItemApi item;
            getLock();
            if (getField().isDeleted())
            {
                throw new DeletedObjectException();
            }
            // Indexes go from 0 up to getItemCount() minus one; anything outside that range throws
            // InvalidIndexException.
            if (offset < 0 || offset >= getItemCount())
            {
                // getItemCount takes and releases the lock itself inside this call. If counting
                // fails it reports 0, so every offset is rejected here.
                releaseLock();
                throw new InvalidIndexException();
            }
            item = getField().getAbstractItem(offset).getItemAPI();
            releaseLock();
            return item;
        }

        public ItemApi getItem(final String name)
        {
            getLock();
            if (getField().isDeleted())
            {
                throw new DeletedObjectException();
            }

            // Fills the field's shared scratch buffer while the book lock is held, rather than
            // allocating a buffer for each lookup.
            lookupBuffer.init(name);
            final PivotCell item = getField().getItemByName(lookupBuffer);
            // An unknown name yields null, not an exception.
            final ItemApi api = item != null ? item.getItemAPI() : null;

            releaseLock();
            return api;
        }

        public int getItemCount()
        {
            getLock();

            // The deleted check sits inside the try, but DeletedObjectException is not a
            // FillException here, so it still reaches the caller.
            try
            {
                if (getField().isDeleted())
                {
                    throw new DeletedObjectException();
                }

                int items = getField().getItemCount2();
                releaseLock();
                return items;
            }
            catch (FillException jc)
            {
                // fall through and report no items
            }

            int items = 0;
            releaseLock();
            return items;
        }

        public String getName()
        {
            getLock();
            if (getField().isDeleted())
            {
                throw new DeletedObjectException();
            }

            // A field whose name was never set has no name, as in getNameString.
            final CharBuffer field = getField().getName();
            final String result = field != null ? field.toString() : null;
            releaseLock();
            return result;
        }

        /**
         * Unlike the other accessors, it takes no lock and makes no deleted check; it returns the
         * internal area list directly.
         */
        public PivotFieldList getArea()
        {
            return getField().getArea2();
        }

        public PivotTable.EArea getOrientation()
        {
            getLock();
            if (getField().isDeleted())
            {
                throw new DeletedObjectException();
            }
            // The orientation is the area's type code when the field has an area. A field without
            // an area on the row axis gets code 4, and any other unplaced field gets code 0.
            PivotTable.EArea orientation = PivotTable.EArea.fromCode((short) 0);
            final PivotFieldList area = getArea();
            if (area != null)
            {
                orientation = PivotTable.EArea.fromCode(area.getAreaType());
            }
            else
            {
                if (getField().isRowAxis())
                {
                    orientation = PivotTable.EArea.fromCode((short) 4);
                }
            }
            releaseLock();
            return orientation;
        }

        public int getPosition()
        {
            getLock();
            if (getField().isDeleted())
            {
                throw new DeletedObjectException();
            }

            int position = getField().getPosition();
            releaseLock();
            return position;
        }

        public String getSourceName()
        {
            getLock();
            if (getField().isDeleted())
            {
                throw new DeletedObjectException();
            }

            final CharBuffer field = getField().getSourceName();
            final String result = field.toString();
            releaseLock();
            return result;
        }

        public FieldApi getSummary(final int index)
            throws FillException, InvalidIndexException
        {
            FieldApi summary;
            getLock();
            if (getField().isDeleted())
            {
                throw new DeletedObjectException();
            }
            // The index is checked against getItemCount, which takes and releases the lock itself
            // and reports 0 when counting fails.
            if (index < 0 || index >= getItemCount())
            {
                throw new InvalidIndexException();
            }
            summary = getField().getSummary2(index).getFieldAPI();
            releaseLock();
            return summary;
        }

        public int getSummaryCount()
        {
            getLock();
            if (getField().isDeleted())
            {
                throw new DeletedObjectException();
            }
            final int count = getField().getSummaryCount2();
            releaseLock();
            return count;
        }

        public PivotShowAsField getSummaryFieldSettings()
        {
            getLock();
            if (getField().isDeleted())
            {
                throw new DeletedObjectException();
            }
            final PivotShowAsField result = getField().getSummaryFieldSettings2();
            releaseLock();
            return result;
        }

        public void hide()
            throws CellException
        {
            getLock();
            if (getField().isDeleted())
            {
                throw new DeletedObjectException();
            }
            if (getField().getPivotTable().isCacheInvalid())
            {
                throw new PivotRangeException(PivotRangeException.eInvalidPivotRange);
            }
            // Unlike the calculated-item and grouping edits, which scope their undo on the pivot
            // group, this and the later settings, page and position edits scope it on the pivot
            // table.
            final UndoScope undoScope = UndoScope.open(getField().getPivotTable(), getField().getPivotTable().getBook());
            getField().hideField();
            undoScope.begin();
            undoScope.end();
            releaseLock();
        }

        public boolean isCalculated()
        {
            getLock();
            if (getField().isDeleted())
            {
                throw new DeletedObjectException();
            }
            final boolean calculated = getField().isCalculated();
            releaseLock();
            return calculated;
        }

        public boolean isDataField()
        {
            getLock();
            if (getField().isDeleted())
            {
                throw new DeletedObjectException();
            }
            final boolean dataField = getField().isDataField2();
            releaseLock();
            return dataField;
        }

        /**
         * A deleted field reports true here instead of throwing.
         */
        public boolean isDeleted()
        {
            getLock();
            final boolean deleted = getField().isDeleted();
            releaseLock();
            return deleted;
        }

        public boolean isGrouped()
        {
            getLock();
            if (getField().isDeleted())
            {
                throw new DeletedObjectException();
            }
            final boolean grouped = getField().isGrouped2();
            releaseLock();
            return grouped;
        }

        public boolean isInner()
        {
            getLock();
            if (getField().isDeleted())
            {
                throw new DeletedObjectException();
            }
            // Answers from isLastInArea, so only the last field of an area of type 1 or 2 reports
            // true.
            final boolean isInner = getField().isLastInArea();
            releaseLock();
            return isInner;
        }

        public boolean isNumeric()
        {
            getLock();
            if (getField().isDeleted())
            {
                throw new DeletedObjectException();
            }
            final boolean numeric = getField().isNumeric2();
            releaseLock();
            return numeric;
        }

        public boolean isSummary()
        {
            getLock();
            if (getField().isDeleted())
            {
                throw new DeletedObjectException();
            }
            final boolean summary = getField().isSummary();
            releaseLock();
            return summary;
        }

        /**
         * Unlocks the owning table's book, ending the hold taken by getLock.
         */
        public void releaseLock()
        {
            PivotField.this.getPivotTable().unlockBook();
        }

        public void setDataFieldSettings(final DataFieldSettings settings)
            throws CellException
        {
            getLock();
            // The try/finally releases the lock even when the deleted or cache check, or the
            // change itself, throws.
            try
            {
                if (getField().isDeleted())
                {
                    throw new DeletedObjectException();
                }
                if (getField().getPivotTable().isCacheInvalid())
                {
                    throw new PivotRangeException(PivotRangeException.eInvalidPivotRange);
                }
                final UndoScope undoScope = UndoScope.open(getField().getPivotTable(), getField().getPivotTable().getBook());
                getField().setDataFieldSettings(settings);
                undoScope.begin();
                undoScope.end();
            }
            finally
            {
                releaseLock();
            }
        }

        public void setFieldSettings(final Subtotal subtotal)
            throws CellException
        {
            getLock();
            try
            {
                if (getField().isDeleted())
                {
                    throw new DeletedObjectException();
                }
                if (getField().getPivotTable().isCacheInvalid())
                {
                    throw new PivotRangeException(PivotRangeException.eInvalidPivotRange);
                }
                final UndoScope undoScope = UndoScope.open(getField().getPivotTable(), getField().getPivotTable().getBook());
                // The settings object must be a FieldSettings; any other Subtotal implementation
                // fails this cast with ClassCastException.
                getField().setFieldSettings2((FieldSettings) subtotal);
                undoScope.begin();
                undoScope.end();
            }
            finally
            {
                releaseLock();
            }
        }

        /**
         * Shared by setFormula and setFormulaLocal. The caller holds the lock and has already
         * checked for deletion.
         */
        private void setFormulaInternal(final String formula, final com.mirafen.util.LocaleSettings locale)
            throws CellException
        {
            if (getField().getPivotTable().isCacheInvalid())
            {
                throw new PivotRangeException(PivotRangeException.eInvalidPivotRange);
            }
            final UndoScope undoScope = UndoScope.open(getField().getPivotTable().getPivotGroup(), getField().getPivotTable().getBook());
            getField().setFormula(formula, locale);
            undoScope.begin();
            undoScope.end();
        }

        public void setFormula(final String formula)
            throws CellException
        {
            getLock();
            try
            {
                if (getField().isDeleted())
                {
                    throw new DeletedObjectException();
                }

                setFormulaInternal(formula, getField().getGroup().getBasicLocaleInfo(536870912));
            }
            finally
            {
                releaseLock();
            }
        }

        public void setFormulaLocal(final String formula)
            throws CellException
        {
            getLock();
            try
            {
                if (getField().isDeleted())
                {
                    throw new DeletedObjectException();
                }
                setFormulaInternal(formula, getField().getGroup().getBasicLocaleInfo());
            }
            finally
            {
                releaseLock();
            }
        }

        public void setName(final String name)
            throws CellException
        {
            getLock();

            if (getField().isDeleted())
            {
                throw new DeletedObjectException();
            }

            if (getField().getPivotTable().isCacheInvalid())
            {
                throw new PivotRangeException(PivotRangeException.eInvalidPivotRange);
            }

            // A null name is refused as eInvalidFieldName before any buffer is built.
            if (name == null)
                throw new PivotNameException(PivotNameException.eInvalidFieldName);

            final CharBuffer field = new CharBuffer(name);

            // The duplicate check runs before setName, so a name already used by another field
            // throws and leaves this field's name as it was.
            PivotField.this.checkName(field);

            getField().setName(field);
            releaseLock();
        }

        public void setSummaryFieldSettings(final PivotShowAsField field)
            throws CellException
        {
            getLock();
            if (getField().isDeleted())
            {
                throw new DeletedObjectException();
            }
            if (getField().getPivotTable().isCacheInvalid())
            {
                throw new PivotRangeException(PivotRangeException.eInvalidPivotRange);
            }
            // Settings are validated before the undo scope opens, so a rejected setting leaves
            // nothing recorded.
            getField().checkSummaryFieldSettings(field);
            final UndoScope undoScope = UndoScope.open(getField().getPivotTable(), getField().getPivotTable().getBook());
            getField().setSummaryFieldSettings2(field);
            undoScope.begin();
            undoScope.end();
            releaseLock();
        }

        public ItemApi getPage()
            throws FillException
        {
            getLock();
            if (getField().isDeleted())
            {
                throw new DeletedObjectException();
            }
            final PivotCell item = getField().getPage2();
            final ItemApi api = item != null ? item.getItemAPI() : null;
            releaseLock();
            return api;
        }

        public void setPage(final String page)
            throws CellException
        {
            getLock();
            if (getField().isDeleted())
            {
                throw new DeletedObjectException();
            }
            if (getField().getPivotTable().isCacheInvalid())
            {
                throw new PivotRangeException(PivotRangeException.eInvalidPivotRange);
            }
            final UndoScope undoScope = UndoScope.open(getField().getPivotTable(), getField().getPivotTable().getBook());
            getField().setPage2(page);
            undoScope.begin();
            undoScope.end();
            releaseLock();
        }

        public void setPage(final ItemApi item)
            throws CellException
        {
            getLock();
            if (getField().isDeleted())
            {
                throw new DeletedObjectException();
            }
            if (getField().getPivotTable().isCacheInvalid())
            {
                throw new PivotRangeException(PivotRangeException.eInvalidPivotRange);
            }
            final UndoScope undoScope = UndoScope.open(getField().getPivotTable(), getField().getPivotTable().getBook());
            // The API item is unwrapped to its internal item before being set as the page.
            getField().setPageItem(SD.fromAPI(item));
            undoScope.begin();
            undoScope.end();
            releaseLock();
        }

        public ItemApi[] getPageItems()
            throws FillException
        {
            getLock();
            if (getField().isDeleted())
            {
                throw new DeletedObjectException();
            }
            final PivotCell.Array array = getField().getPageItemArray();
            ItemApi[] items;
            try
            {
                // Any exception from the conversion gives null rather than an array.
                items = SD.toApis(array);
                releaseLock();
                return items;
            }
            catch (final Exception jm)
            {
            }
            items = null;
            releaseLock();
            return items;
        }

        public void setPosition(final int index)
            throws CellException
        {
            getLock();
            if (getField().isDeleted())
            {
                throw new DeletedObjectException();
            }
            if (getField().getPivotTable().isCacheInvalid())
            {
                throw new PivotRangeException(PivotRangeException.eInvalidPivotRange);
            }
            // The undo scope opens before the try, and the finally releases the lock once the move
            // is done.
            final UndoScope undoScope = UndoScope.open(getField().getPivotTable(), getField().getPivotTable().getBook());
            try
            {
                getField().setPosition(index);
                undoScope.begin();
                undoScope.end();
            }
            finally
            {
                releaseLock();
            }
        }

        public void ungroup()
            throws CellException
        {
            getLock();
            if (getField().isDeleted())
            {
                throw new DeletedObjectException();
            }
            // A field that is not grouped returns at once, with no cache check and no undo scope.
            if (!getField().isGrouped2())
            {
                releaseLock();
                return;
            }
            if (getField().getPivotTable().isCacheInvalid())
            {
                throw new PivotRangeException(PivotRangeException.eInvalidPivotRange);
            }
            final UndoScope undoScope = UndoScope.open(getField().getPivotTable(), getField().getPivotTable().getBook());
            ((CachePivotField) getField()).ungroup();

            undoScope.begin();
            undoScope.end();

            releaseLock();
        }
    }

    /**
     * Typed table of fields. setArray keeps a PivotField[] view of the backing array so get can
     * index it without a cast on each call.
     */
    public static class Array extends com.mirafen.util.IndexedTable
    {
        private PivotField[] items;

        @Override
        protected com.mirafen.util.CloneableNode sharedNewInstance(final com.mirafen.util.CopyContext ycApi)
        {
            return new Array();
        }

        @Override
        protected void setArray(final Object[] items)
        {
            super.setArray(items);
            // Requires the array's runtime type to be PivotField[] or a subtype; anything else
            // fails this cast.
            this.items = (PivotField[]) items;
        }

        protected PivotField get(final int offset)
        {
            return items[offset];
        }

        protected int indexOf(final CharBuffer name)
        {
            // Scans from the last offset down to 0, so when two fields share a name the higher
            // offset is found. Names are compared through each field's group, and no match returns
            // -1.
            for (int offset = getSize(); --offset >= 0;)
            {
                final PivotField field = get(offset);
                if (field.getName().compare(field.getGroup(), name, true) == 0)
                {
                    return offset;
                }
            }
            return -1;
        }

        public Array()
        {
            super(PivotField.class);
        }
    }

    /**
     * Delegates to the inherited getLegacyNewIndex.
     */
    public int getIndex()
    {
        return getLegacyNewIndex();
    }

    public void setAxis(final int tag)
    {
        // Code 4 sets only the row-axis flag and leaves the area alone. Codes 1, 2 and 3 set the
        // area and leave the flag alone. Code 0 changes nothing, and any other code throws
        // AssertionError, whether or not assertions are enabled.
        switch (tag)
        {
            case 4:
                setRowAxis(true);
                break;
            case 1:
                setArea(getPivotTable().getRowArea());
                break;
            case 2:
                setArea(getPivotTable().getColumnArea());
                break;
            case 3:
                setArea(getPivotTable().getPageFields());
                break;
            case 0:
                break;
            default:
                throw new AssertionError();
        }
    }

    /**
     * Returns null for a field that has never been named, rather than an empty string.
     */
    public String getNameString()
    {
        final CharBuffer name = getNameBuffer();
        return name != null ? name.toString() : null;

    }

    private CharBuffer getNameBuffer()
    {
        return name;
    }

}
