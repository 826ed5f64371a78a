package pivot;

import com.mirafen.ss.Book;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CopyContext;
import com.mirafen.util.HintedBase;
import com.mirafen.util.ValueFormat;

/**
 * The grouping of a cache field: the base items and records it groups, and the derived items
 * (group labels) and the derived item of each record. A grouping links the fields it joins: the
 * base field, the derived field, the parent field (the group field one level up) and its child
 * fields. By default a grouping derives nothing: derived items and records are the base ones.
 */
public abstract class PivotCache extends HintedBase
{
    private CacheField baseField;
    private CacheField derivedField;
    private CacheField parentField;
    private final CacheField.Array childFields = new CacheField.Array();
    private int recordCount;

    protected PivotCache(CacheField baseField, CacheField derivedField)
    {
        this.baseField = baseField;
        this.derivedField = derivedField;
    }

    /** Copy constructor: the fields are mapped through the copy context; the rest is copied by sharedCopy. */
    protected PivotCache(PivotCache source, CopyContext context)
    {
        super(source, context);
        baseField = (CacheField) com.mirafen.util.ArrayUtil.getDstCopy(source.baseField, context);
        derivedField = (CacheField) com.mirafen.util.ArrayUtil.getDstCopy(source.derivedField, context);
    }

    @Override
    protected void sharedCopy(BufferKey source, CopyContext context)
    {
        PivotCache other = (PivotCache) source;
        parentField = (CacheField) com.mirafen.util.ArrayUtil.getDstCopy(other.parentField, context);
        childFields.clear();
        for (int i = 0; i < other.childFields.getSize(); i++)
            childFields.add(com.mirafen.util.ArrayUtil.getDstCopy(other.childFields.getObject(i), context));
        recordCount = other.recordCount;
        super.sharedCopy(source, context);
    }

    protected CacheField getBaseField() {return baseField;}
    protected CacheField getDerivedField() {return derivedField;}
    protected void setDerivedField(CacheField field) {derivedField = field;}
    protected CacheField getParentField() {return parentField;}
    protected void setParentField(CacheField field) {parentField = field;}
    protected void addChildField(CacheField field) {childFields.add(field);}

    /** The field whose items a group field is built from; null when the grouping builds on none. */
    protected CacheField getSourceField() {return null;}

    /** True when the grouping is the base of its group (requests are not forwarded elsewhere). */
    protected boolean isBaseGroup() {return true;}

    /** True when a refresh may keep the field and its items. */
    protected boolean allowsReuse() {return false;}

    protected int getRecordCount() {return recordCount;}
    protected void setRecordCount(int count) {recordCount = count;}

    // the field that holds the grouped values and records
    protected CacheField getDataField() {return baseField;}

    protected CacheItem getBaseItem(int index) {return getDataField().getItemAt(index);}
    protected int getNumBaseItems() {return getDataField().getItemSize();}
    protected CacheItem getBaseRecord(int index) {return getDataField().getRecordItem(index);}

    protected CacheItem getDerivedItem(int index) {return getBaseItem(index);}
    protected int getNumDerivedItems() {return getNumBaseItems();}
    protected CacheItem getDerivedRecord(int index) {return getBaseRecord(index);}

    protected void addLabel(StringItem item) {throw new UnsupportedOperationException();}
    protected void setDerivedItem(CacheItem item, int index) {throw new UnsupportedOperationException();}
    protected void insertDerivedItem(StringItem item, int index) {throw new UnsupportedOperationException();}

    /** Each item of the grouping learns its position again. */
    protected void resetNewIndexes() {}

    /** Rebuilds the derived items (bReset: from scratch) before unused entries are removed. */
    protected void resetEntries(boolean bReset) throws FillException {}

    /** Rebuilds the derived items and maps every record to its derived item again. */
    protected void resetEntries2(boolean bReset) throws FillException {resetEntries(bReset);}

    /** After the cache was refreshed: the records are mapped to the new entries. */
    protected void finish() {finishRead();}

    /** After the field was read from a file. */
    protected void finishRead() {}

    /** Drops the grouping of the field. */
    protected void cancel() {ungroup();}

    protected void ungroup() {}

    /** The format the group labels are shown with. */
    protected ValueFormat getNumberFormat(Book book) {return book.getDefaultValueFormat();}
}
