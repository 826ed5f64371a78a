package pivot;

import com.mirafen.util.BufferKey;
import com.mirafen.util.CellValue;
import com.mirafen.util.CopyContext;
import com.mirafen.util.ThreadLocale;

/**
 * A grouping of numbers or dates into ranges: from an initial to a final value by an increment,
 * each either set by the user or taken from the values (the defaults). The derived items are the
 * range labels; every record is linked to the label of its range. Date groupings chain the fields
 * of their date parts: each part field links to the one before it (the group link), and the head
 * of the chain knows its next and last field.
 */
public abstract class AutoFillBase extends PivotCache
{
    private final CacheItem.Array derivedItems = new CacheItem.Array();
    private CacheItem[] recordItems = new CacheItem[0];
    private double increment = 1;
    private double initialValue;
    private double finalValue;
    private boolean defaultInitial = true;
    private boolean defaultFinal = true;
    private CacheField groupLink;
    private CacheField next;
    private CacheField last;

    protected AutoFillBase(CacheField baseField, CacheField derivedField, int numDerivedItems, int recordCount)
    {
        super(baseField, derivedField);
        derivedItems.growSize(numDerivedItems);
        setRecordCount(recordCount);
    }

    protected AutoFillBase(AutoFillBase source, CopyContext context)
    {
        super(source, context);
    }

    @Override
    protected void sharedCopy(BufferKey source, CopyContext context)
    {
        AutoFillBase other = (AutoFillBase) source;
        increment = other.increment;
        initialValue = other.initialValue;
        finalValue = other.finalValue;
        defaultInitial = other.defaultInitial;
        defaultFinal = other.defaultFinal;
        derivedItems.copy(other.derivedItems, context);
        recordItems = new CacheItem[other.recordItems.length];
        for (int i = 0; i < recordItems.length; i++)
            recordItems[i] = (CacheItem) com.mirafen.util.ArrayUtil.getDstCopy(other.recordItems[i], context);
        groupLink = (CacheField) com.mirafen.util.ArrayUtil.getDstCopy(other.groupLink, context);
        next = (CacheField) com.mirafen.util.ArrayUtil.getDstCopy(other.next, context);
        last = (CacheField) com.mirafen.util.ArrayUtil.getDstCopy(other.last, context);
        super.sharedCopy(source, context);
    }

    public double getIncrement() {return increment;}
    public void setIncrement(double value) {increment = value;}
    public double getInitialValue() {return initialValue;}
    public void setInitialValue(double value) {initialValue = value;}
    public double getFinalValue() {return finalValue;}
    public void setFinalValue(double value) {finalValue = value;}
    public boolean useDefaultInitialValue() {return defaultInitial;}
    public void setUseDefaultInitialValue(boolean value) {defaultInitial = value;}
    public boolean useDefaultFinalValue() {return defaultFinal;}
    public void setUseDefaultFinalValue(boolean value) {defaultFinal = value;}

    /** The bounds and the increment of this grouping itself are set back; the user sets them. */
    protected void clearDefaults()
    {
        defaultInitial = false;
        defaultFinal = false;
        initialValue = 0;
        finalValue = 0;
        increment = 1;
    }

    /** True when the records grouped are the base field's own (not those of the field it derives from). */
    protected boolean usesBaseField() {return getDerivedField() == null;}

    @Override
    protected CacheField getDataField() {return usesBaseField() ? getBaseField() : getDerivedField();}

    @Override
    protected boolean isBaseGroup() {return usesBaseField();}

    @Override
    protected boolean allowsReuse() {return true;}

    // ---------------------------------------------------------------- derived items (labels)

    @Override
    protected CacheItem getDerivedItem(int index)
    {
        return index < 0 || index >= derivedItems.getSize() ? null : derivedItems.getItem(index);
    }

    @Override
    protected int getNumDerivedItems() {return derivedItems.getSize();}

    @Override
    protected void addLabel(StringItem item) {derivedItems.add(item);}

    @Override
    protected void setDerivedItem(CacheItem item, int index)
    {
        if (index >= derivedItems.getSize())
            derivedItems.setSize(index + 1);
        derivedItems.setObject(index, item);
    }

    @Override
    protected void insertDerivedItem(StringItem item, int index) {derivedItems.insert(item, index);}

    @Override
    protected void resetNewIndexes() {derivedItems.setNewIndexToIdentity();}

    /** The label with the text of item, null when there is none. */
    protected CacheItem findDerivedItem(StringItem item)
    {
        ThreadLocale locale = getBaseField().getCache().getGroupInfo();
        for (int i = 0; i < derivedItems.getSize(); i++)
        {
            CacheItem label = derivedItems.getItem(i);
            if (label != null && label.compare(locale, item, true, false) == 0)
                return label;
        }
        return null;
    }

    /** The label of the range that holds value. */
    protected abstract CacheItem findDerivedItem(CellValue value, ThreadLocale locale);

    /** The labels are built again from scratch. */
    protected void beginReset() {derivedItems.clear();}

    /** The labels are built again over the old ones: those not used again are discarded after. */
    protected void beginUpdate() {derivedItems.setNewIndexToUnused();}

    protected void discardUnusedItems() {derivedItems.compact(0);}

    protected void reserveItems(int count) {derivedItems.growSize(derivedItems.getSize() + count);}

    /** The ranges cannot be labelled in the format the grouping needs. */
    protected void reportFormatError()
    {
        System.err.println("pivot: no date format for the day ranges of " + getBaseField().getName());
    }

    // ---------------------------------------------------------------- records

    protected void setBaseRecordCount(int count) {recordItems = new CacheItem[count];}

    protected void setBaseRecordItem(int index, CacheItem item) {recordItems[index] = item;}

    @Override
    protected CacheItem getDerivedRecord(int index)
    {
        return index < 0 || index >= recordItems.length ? null : recordItems[index];
    }

    /** Every record is linked to the label of its range. */
    @Override
    protected void finishRead()
    {
        int count = getBaseField().getCache().getRecordCount();
        setBaseRecordCount(count);
        CellValue value = new CellValue();
        ThreadLocale locale = getBaseField().getCache().getGroupInfo();
        for (int i = 0; i < count; i++)
        {
            CacheItem record = getBaseRecord(i);
            if (record == null)
                continue;
            record.getValueInValue(value);
            setBaseRecordItem(i, findDerivedItem(value, locale));
        }
    }

    /** Called when the grouping was read completely from a file. */
    protected void completeRead() {finishRead();}

    // ---------------------------------------------------------------- chain of date part fields

    protected CacheField getGroupLink() {return groupLink;}
    protected void setGroupLink(CacheField field) {groupLink = field;}
    protected CacheField getNext() {return next;}
    protected void setNext(CacheField field) {next = field;}
    protected CacheField getLast() {return last;}
    protected void setLast(CacheField field) {last = field;}
}
