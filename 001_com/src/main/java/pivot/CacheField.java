/*
 * Keeps one field of a pivot cache: its distinct values as items, the item of each record in
 * order, and an optional grouping that derives range, date or text items from them. While a file
 * is read, the add methods either store records in a compact item list or turn each value into an
 * item, reusing an existing one through per-type lookup maps. ensureItemList turns a pending item
 * list into real items, and most operations call it before touching items. finishRead recomputes
 * the type flags, widens group ranges and drops the lookup maps, so grouping and calculated-item
 * operations rebuild the maps before a lookup and clear them again afterwards. Listeners hear two
 * events: one before a calculated item is allowed, one when the field switches to alternate
 * storage.
 */
package pivot;


import com.mirafen.CellException;
import com.mirafen.ss.Book;
import com.mirafen.ss.FormulaEvaluator;
import com.mirafen.ss.Formula;
import com.mirafen.ss.Cell;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.BitSetIterator;
import com.mirafen.util.EventMulticaster;
import com.mirafen.util.BorderFormatting;
import com.mirafen.util.IndexedTable;
import com.mirafen.util.BufferBase;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.StringComparator;
import com.mirafen.util.CopyContext;
import com.mirafen.util.ValueFormat;
import com.mirafen.util.ValueNode;
import com.mirafen.util.BufferKey;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.Calendar;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Field state falls into the item list and its lookup maps, the per-record items, the grouping,
 * and boolean flags that refreshFlags derives from the item types. compare and sharedCopy work on
 * this same state.
 */
public class CacheField extends ValueNode implements RgbColor, EventMulticaster.Source
{

    /**
     * Distinct items in list order; getItemAt and getBaseItemAt index into it. compactUnused may
     * leave null slots here until compactItems squeezes them out.
     */
    private CacheItem.Array items = new CacheItem.Array();
    private Cache cache;
    private CharBuffer groupName;
    /**
     * The flags from here through derivedRecordCount are copied one by one in sharedCopy and
     * checked one by one in compare. refreshFlags rewrites finishReadFlag, getFlag,
     * calcEngineFlag, baseItemFlag, basicLocaleFlag and formatStringFlag from the item types,
     * while findFlag chooses between range grouping and text grouping.
     */
    private boolean calcName; // passed compare
    private boolean incrementNotPositive; // passed compare
    private boolean mustUngroup; // passed compare
    private boolean equalsFlag; // passed compare
    private boolean findFlag; // passed compare
    private boolean finishReadFlag; // passed compare
    private boolean formatStringFlag; // passed compare
    private boolean getFlag; // passed compare
    private boolean baseItemFlag; // passed compare
    private boolean baseRecordFlag; // passed compare
    private boolean basicLocaleFlag; // passed compare
    private boolean calcEngineFlag; // passed compare
    private boolean classFlag; // passed compare
    /**
     * Not copied and not compared; hasSharedItems reads it, and setCopying sets it.
     */
    private boolean copying;
    private boolean derivedItemFlag; // passed compare
    /**
     * Grows by one each time setNumericGroup, makeGrouping or ungroup changes the grouping, and
     * compare checks it.
     */
    private int derivedRecordCount; // passed compare
    private boolean deleted;

    /**
     * Null while the field is not grouped, which is what isGroup tests. setupGroup,
     * setNumericGroup, makeGrouping and groupItems store a NumericGroup, SeriesItem, SeriesFill,
     * TextGroup or DerivedGroup here.
     */
    private PivotCache grouping;

    /**
     * Filled with Listener.class on the first MediatedListenerList construction and reused
     * afterwards.
     */
    static Class listenerClass;
    /**
     * Filled with CacheField.class on the first Array construction and reused afterwards.
     */
    static Class arrayClass;
    
    /**
     * Copy constructor used by sharedNewInstance: it builds the two events, maps the cache
     * reference through the copy context and leaves the rest of the state to sharedCopy. Any
     * Throwable is rethrown unchecked through rethrow.
     */
    protected CacheField(CacheField cf, CopyContext ci) {try {
        groupEvent = new Event(cf)                         { @Override protected void dispatch(Listener l) throws CalcItemException { l.onAddCalcItemEvent(); } };
        incrementEvent = new Event(cf)                     { @Override protected void dispatch(Listener l) throws CalcItemException { l.onAlternateBifValueStorageEvent(); } };
        this.cache = (Cache)com.mirafen.util.ArrayUtil.getDstCopy(cf.cache, ci);
    } catch (Throwable err) { throw rethrow(err); }}

    /**
     * Compact record storage that addNumber creates for the first record of an empty field. While
     * it exists, record lookups go through it and items can be empty; ensureItemList turns it into
     * items and nulls it once it is done.
     */
    private ItemList itemList; // item list
	/**
	 * One entry for each record, in record order, each pointing at the item of that record;
	 * allowDups is true because many records share one item.
	 */
	private CacheItem.Array recordItems = new CacheItem.Array() {
		public boolean allowDups() { return true; }
	};
    /**
     * The single blank item of the field, shared by every blank record.
     */
    private CacheItem blankItem;
    /**
     * Each of rebuildMaps, copyItem, removeAt, findItem and addBoolean uses the same index rule,
     * so slot 0 always means the true item and slot 1 the false item.
     */
    private CacheItem[] booleanItems = new CacheItem[2]; // false = 1, true = 0
    /**
     * The four maps stay null until a value of that type is added or rebuildMaps runs, and
     * clearCaches sets them back to null.
     */
    private Map dateItems; // Map<packed date, DateValue>
    private Map numberItems; // Map<Double, NumberItem>
    private Map errorItems; // Map<Integer, ErrorItem>
    private Map stringItems; // Map<CharBuffer, StringItem>
    /**
     * The record count passed to preAllocate before any item exists; addNumber uses it to size a
     * new DoubleItemList and then sets it back to 0.
     */
    private int initialCount;
    /**
     * Each of the three capacities starts at 1024, and clearCaches sets it to the size of the map
     * it drops, so a map with 3000 entries comes back sized for 3000 when it is rebuilt.
     */
    private int dateCapacity; // initial capacity of date items collection
    private int numberCapacity; // initial capacity of number items collection
    private int stringCapacity; // initial capacity of string items collection
    /**
     * While true, the add methods skip both the item-list path and the call to ensureItemList.
     * ensureItemList sets it around makeItemList, so items rebuilt from the list go straight into
     * items and the maps and are not fed back into the list.
     */
    private boolean compact; // set while items are built from the item list
    /**
     * Set only through setHasDate; isUsed and hasSharedItems read it.
     */
    private boolean hasDate;

    /**
     * sharedCopy maps it through the copy context with getDstCopy.
     */
    private ValueFormat valueFormat; // formatting string

    // listeners

    public interface Listener extends EventListener
    {
        /**
         * Reached through groupEvent once checkUngroup finds no grouping that blocks a calculated
         * item.
         */
        void onAddCalcItemEvent() throws CalcItemException;
        /**
         * Reached through incrementEvent from notifyAlternateStorage. If a listener throws a
         * CellException, that method reports false.
         */
        void onAlternateBifValueStorageEvent() throws CalcItemException;
    }

    // Events

    public static class Event extends EventObject{protected void dispatch(Listener l) throws CalcItemException{} Event(CacheField field) {super(field);}}
        /**
         * Each event is an anonymous Event subclass whose dispatch picks the Listener method to
         * call; both constructors build the pair.
         */
        private Event groupEvent;
        private Event incrementEvent;

    /**
     * Its notifyListener casts every event to Event and calls dispatch, so the Event subclass, not
     * the multicaster, decides which Listener method runs.
     */
    private MediatedListenerList listeners = new MediatedListenerList();
	
	// constructors

    protected CacheField(Cache cache, CharBuffer name) {this(cache); groupName = name;}
    /**
     * Starts out ungrouped, with no items and no maps. semiMixed, basicLocaleFlag and baseItemFlag
     * start true, which matches what refreshFlags reports for an empty field, and all three
     * capacities start at 1024.
     */
    protected CacheField(Cache cache) {try {
        groupEvent = new Event(this)                         { @Override protected void dispatch(Listener l) throws CalcItemException { l.onAddCalcItemEvent(); } };
        incrementEvent = new Event(this)                     { @Override protected void dispatch(Listener l) throws CalcItemException { l.onAlternateBifValueStorageEvent(); } };
        this.cache = cache;
        groupName = null;
        semiMixed = true;
        basicLocaleFlag = true;
        baseItemFlag = true;
        blankItem = null;
        dateItems = null;
        numberItems = null;
        errorItems = null;
        stringItems = null;
        dateCapacity = 1024;
        numberCapacity = 1024;
        stringCapacity = 1024;
        itemList = null;
    } catch (Throwable err) { throw rethrow(err); }}

    // methods

    // clear caches
    protected void clearCaches() {
        // Drops the lookup structures and keeps every item. Each map's size is stored first as the
        // capacity for its next rebuild. Once every structure is null and items is not empty,
        // findItem and findMatchingItem fall back to a linear scan of items.
        blankItem = null;
        booleanItems[0] = booleanItems[1] = null;
        errorItems = null;
        if (dateItems != null) {
            dateCapacity = dateItems.size();
            dateItems = null;
        }
        if (numberItems != null) {
            numberCapacity = numberItems.size();
            numberItems = null;
        }
        if (stringItems != null) {
            stringCapacity = stringItems.size();
            stringItems = null;
        }
    }

    // rebuild the lookup maps from the item list
    private void rebuildMaps() {
        // Walks the items from last to first and adds each one to the structure for its type,
        // creating maps as needed. Existing entries are overwritten, not cleared, so when two
        // items share a key the one with the lower index ends up mapped.
        for (int i = items.getSize(); --i >= 0; ) {
            CacheItem item = items.getItem(i);
            Object key = item.getKey();
            if (item instanceof NumberItem) {
                if (numberItems == null)
                    numberItems = new Hashtable(numberCapacity);
                numberItems.put(key, item);
            } else if (item instanceof StringItem) {
                if (stringItems == null)
                    stringItems = new StringItem.Hashtable(stringComparator(), stringCapacity);
                stringItems.put(key, item);
            } else if (item instanceof DateValue) {
                if (dateItems == null)
                    dateItems = new Hashtable(dateCapacity);
                dateItems.put(key, item);
            } else if (item instanceof BlankItem) {
                blankItem = item;
            } else if (item instanceof BooleanItem) {
                BooleanItem boolItem = (BooleanItem)item;
                // True goes to slot 0 and false to slot 1, matching addBoolean.
                int index = boolItem.booleanValue() ? 0 : 1;
                booleanItems[index] = boolItem;
            } else if (item instanceof ErrorItem) {
                if (errorItems == null)
                    errorItems = new Hashtable();
                errorItems.put(key, item);
            }
        }
    }

    // drops unused items; while the list is small they are kept at the end instead
    protected void compactUnused() {
        // Runs only when no item list is pending. Used items lose their append mark. Unused items
        // leave their slot, and while the list held at most 32500 items they are added back at the
        // end, marked append and used again. The loop stops at the original size, so items added
        // back are not visited again. Example: five items with items 1 and 3 unused give
        // [0,null,2,null,4,1,3], which compacts to [0,2,4,1,3].
        if (itemList == null) {
            int size = items.getSize();
            boolean addBack = size <= 32500;
            for (int i = 0; i < size; ++i) {
                CacheItem item = items.getItem(i);
                if (!item.isUnusedIndexFlag())
                    item.setAppend(false);
                else {
                    items.setObject(i, null);
                    if (addBack) {
                        items.add(item);
                        item.setAppend(true);
                        item.setUsedIndexFlag();
                    }
                }
            }
        }

        // Compacts and refreshes the flags even when an item list is pending.
        compactItems();
    }

    // resize item collection to remove null items
    protected void compactItems() {
        // Squeezes out the null slots left by compactUnused. Changing the items can change the
        // type mix, so the flags are recomputed from the compacted list.
        items.compact(0);
        refreshFlags();
    }

    // remove unused items
    protected void removeUnused() {
        // With any calculated item present the field is left as it is.
        if (hasCalculatedItems())
            return; // don't delete items from calculated fields

        // Items marked append, the ones compactUnused moved to the end, become unused; all other
        // items become used.
        for (int i = items.getSize(); --i >= 0; ) {
            CacheItem item = items.getItem(i);
            if (item.getAppend()) {
                item.setUnusedIndexFlag();
            } else {
                item.setUsedIndexFlag();
            }
        }

        compactItems();
        resetIdentity();
    }

    // returns whether cache field contains computed items
    protected boolean hasCalculatedItems() {
        // A pending item list gives false without a scan; otherwise the first calculated item
        // found gives true.
        if (itemList != null)
            return false;
        for (int i = 0; i < items.getSize(); ++i)
            if (items.getItem(i).isCalculated())
                return true;
        return false;
    }

    /**
     * Grow size is the current size clamped to 100..25000: size 50 grows by 100, size 4000 by
     * 4000, and size 60000 by 25000.
     */
    public static class CacheDoubleArray extends BorderFormatting
    {
        @Override
        public final CloneableNode newInstance(CopyContext ci) {return new CacheDoubleArray();}
        @Override
        public final void copy(BufferKey src, CopyContext ci) {super.copy(src, ci);}
        @Override
        public int getGrowSize() {return Math.min(25000, Math.max(100, getSize()));}
    }

    // resetIdentity
    //
    // used to clear new indexes to default values.

    protected void resetIdentity()
    {
        // Resets the new-index mapping of the items and, for a grouped field, that of the grouping
        // too.
        items.setNewIndexToIdentity();
        if (isGroup())
            grouping.resetNewIndexes();
    }

    protected void resetEntries() throws CalcException, FillException
    {
        // Does nothing for an ungrouped field; the flag passed to the grouping is false here,
        // while setNumericGroup and makeGrouping pass true.
        if (!isGroup()) return;
        grouping.resetEntries(false);
    }

    protected void resetEntries2() throws CalcException, FillException
    {
        if (!isGroup()) return;
        grouping.resetEntries2(false);
    }

    // getItemAt
    //
    // returns the item at the given index of the item list

    protected CacheItem getItemAt(int index) {
        // The whole item list is converted first so that the index refers to items. A negative
        // index gives null, and an index past the end is not checked here.
        ensureItemList(true, false);
        return index < 0 ? null : (CacheItem)items.getObject(index);
    }
    public CacheItem getAbstractItem(int index) {return index < 0 ? null : getItemAt(index);}

    protected int getItemSize() {
        // Converts only part of the item list (all is false) and drops the maps. If the list is
        // still pending, its size, which is the number of records in it, is returned, not the size
        // of items.
        if (ensureItemList(false, true))
            return items.getSize();
        else
            return itemList.getSize();
    }

    // getBaseItemAt

    protected CacheItem getBaseItemAt(int index)
    {
        // For a grouped field the index goes to the grouping's base items; otherwise it works like
        // getItemAt.
        ensureItemList(true, false);
        if (isGroup())
            return grouping.getBaseItem(index);
        else 
	        return index < 0 ? null : (CacheItem)items.getObject(index);
    }

    // getRecordItem

    protected CacheItem getRecordItem(int index)
    {
        // Out-of-range indexes, judged against the cache's row count, give null before any list is
        // read.
        if (index < 0 || index >= cache.getRowCount())
            return null;
        return itemList != null ? itemList.getItemFromRecord(index) : (CacheItem)recordItems.getObject(index);
    }

    // getRecordAt
    //
    // if itemList exists use itemList first

    protected CacheItem getRecordAt(int index)
    {
        // Order of lookup: pending item list first, then the grouping's base record, then
        // recordItems. Only negative indexes are checked, and only on the last path.
        if (itemList != null)
            return itemList.getItemFromRecord(index);
        else if (isGroup())
            return grouping.getBaseRecord(index);
        else
            return index < 0 ? null : (CacheItem)recordItems.getObject(index);
    }

    // getBaseItemCount

    protected int getBaseItemCount() {
        // Counts the grouping's base items when grouped and the plain items otherwise; it does not
        // convert a pending item list.
        if (isGroup())
            return grouping.getNumBaseItems();
        else
            return items.getSize();
    }

    // getDerivedItemAt

    protected CacheItem getDerivedItemAt(int index){ensureItemList(true, false);if (isGroup())return grouping.getDerivedItem(index);else return index < 0 ? null : items.getItem(index);}

    // getDerivedRecordAt

    protected CacheItem getDerivedRecordAt(int index) {
        // Unlike getRecordAt, the grouping is consulted before a pending item list.
        if (isGroup())
            return grouping.getDerivedRecord(index);
        else if (itemList != null)
            return itemList.getItemFromRecord(index);
        else
            return index < 0 ? null : recordItems.getItem(index);
    }

    // getDerivedItemCount

    protected int getDerivedItemCount()
    {
        // The item list is fully converted and the maps dropped before counting.
        ensureItemList(true, true);
        if (isGroup())
            return grouping.getNumDerivedItems();
        else
            return items.getSize();
    }

    // checkUngroup
    //
    // throws if a numeric/date group exists, or this field is a text group

    protected void checkUngroup() throws CalcException
    {
        // Scans every field of the cache, this one included. Any range grouping (AutoFillBase)
        // anywhere in the cache blocks the request, while a text group blocks it only when this
        // field owns it. Example: a date-grouped field elsewhere makes adding a calculated item to
        // this field fail with eMustUngroup.
        for (int i = getCache().getCalculatedCount(); --i >= 0; ) {
            CacheField field = getCache().getCalculatedItem(i);
            PivotCache group = field.getGroupItem();
            if (group != null && (group instanceof AutoFillBase ||
                                  field == this && group instanceof TextGroup))
            {
                throw new CalcException(CalcException.eMustUngroup);
            }
        }
        // Listeners run only after the check passes; a CellException from one of them leaves as an
        // UndeclaredThrowableException, so callers see it unchecked.
        try {
            listeners.notifyAll(groupEvent);
        } catch (CellException e) {
            throw new UndeclaredThrowableException(e);
        }
    }

    // getName

    public CharBuffer getName(){return groupName;}

    /**
     * Counts records in the pending item list when there is one, otherwise in recordItems.
     */
    int getRecordCount() {
        if (itemList != null)
            return itemList.getSize();
        else
            return recordItems.getSize();
    }

    /**
     * These accessors read the type flags that refreshFlags last computed; none of them scans the
     * items.
     */
    boolean containsSemiMixedTypes() { return semiMixed; }
    boolean containsNonDate() { return nonDate; }
    boolean containsString() { return hasString; }
    boolean containsNumber() { return hasNumber; }
    boolean containsBlank() { return hasBlank; }
    boolean containsMixedTypes() { return mixedTypes; }
    boolean containsInteger() { return hasInteger; }

    /** The field holds text (booleans and errors count as text). */
    protected boolean isText() { return containsString(); }
    /** The field holds more than one kind of value (text, numbers, dates). */
    protected boolean isMixed() { return containsMixedTypes(); }
    /**
     * A grouped field of any kind, range or text.
     */
    protected boolean isGroupField() { return isGroup(); }
    /** Numbers only (blanks allowed), or already grouped by number ranges. */
    protected boolean canGroupNumbers() { return grouping instanceof NumericGroup || containsNumber() && !containsString() && !containsDate(); }
    /** Dates only (blanks allowed), or already grouped by date parts. */
    protected boolean canGroupDates() { return isDateGroup() || containsDate() && !containsString() && !containsNumber(); }

    /**
     * The four bounds require a field holding numbers or dates and throw AssertionError otherwise.
     * The Date and Value variants return the same number.
     */
    public double getMinDate() {if (!containsNumber()&&!containsDate()) throw new AssertionError(); return getItemBound(true);}
    public double getMaxDate() {if (!containsNumber()&&!containsDate()) throw new AssertionError(); return getItemBound(false);}
    public double getMinValue() {if (!containsNumber()&&!containsDate()) throw new AssertionError(); return getItemBound(true);}
    public double getMaxValue() {if (!containsNumber()&&!containsDate()) throw new AssertionError(); return getItemBound(false);}

    // the lowest or highest number or date (as a serial number) among the items
    private double getItemBound(boolean lowest)
    {
        // Starts at an infinity so that the first number or date replaces it. With items 3, 7.5
        // and a blank, the lowest bound is 3 and the highest 7.5. If no item is numeric, the
        // infinity itself comes back.
        double bound = lowest ? Double.POSITIVE_INFINITY : Double.NEGATIVE_INFINITY;
        // getItemSize may report the size of a pending item list, so the bound is capped by the
        // real size of items.
        for (int i = 0, size = Math.min(getItemSize(), items.getSize()); i < size; ++i) {
            CacheItem item = items.getItem(i);
            if (item instanceof NumberItem || item instanceof DateValue)
                bound = lowest ? Math.min(bound, item.getNumber()) : Math.max(bound, item.getNumber());
        }
        return bound;
    }

    /**
     * True for a field with the hasDate mark or any grouping.
     */
    public boolean isUsed() {return hasDate() || isGroup();}
    /**
     * Besides the conditions of isUsed, the item-list size of the cache, a small item count (30 or
     * fewer) or an active copy each make this true.
     */
    public boolean hasSharedItems() {return hasDate() || isGroup() || getCache().getItemListSize()>0 || getItemSize()<=30 || isCopying();}

    public int getItemCount() {return getItemSize();}

    // creates the grouping that fits the field's flags

    protected void setupGroup(int numRecords, CacheField baseField, int beginIndex)
    {
        // The grouping follows the flags. A field with the range mark (findFlag) whose items are
        // only dates, or which is empty, gets SeriesItem when it holds dates and a SeriesFill tied
        // to baseField otherwise; a field of numbers gets NumericGroup. Any other type mix gets no
        // grouping.
        if (isFindFlag()) {
	        if (isBasicLocaleFlag()) {
                if (isCalcEngineFlag())
	                grouping = new SeriesItem(this, beginIndex, getCache().getRowCount());
                else
	                grouping = new SeriesFill(this, baseField, beginIndex, getCache().getRowCount());
            } else if (isFinishReadFlag())
                grouping = new NumericGroup(this, beginIndex, getCache().getRowCount());
        } else {
	        // Without the range mark, a field gets a text grouping when it is already marked
	        // grouped, or when it is not a formula field and its index is at or past the cache's
	        // item count. A field holding any numbers, strings, blanks, booleans, errors or dates
	        // (needsFinish) gets a DerivedGroup; otherwise it gets a TextGroup over baseField.
	        if (isEqualsFlag() || !isFormulaField() && getLegacyNewIndex() >= getCache().getItemCount()) {
	            if (needsFinish())
	                grouping = new DerivedGroup(this);
	            else {
	                grouping = new TextGroup(this, baseField);
					// A base field read with a parent group (its derived grouping) is linked to this
					// group field, as groupItems links the two it makes.
					if (baseField != null && baseField.getGroupItem() instanceof DerivedGroup
					        && baseField.getGroupItem().getParentField() == null) {
					    baseField.getGroupItem().setDerivedField(this);
					    baseField.getGroupItem().setParentField(this);
					    grouping.addChildField(baseField);
					}
					// A text group read with records counts as grouped; one made with no records
					// (groupItems passes 0) does not.
					setEqualsFlag(numRecords > 0);
					setCalcName(true);
				}
	        }
	    }

	    // Every new grouping learns the record count; a field left ungrouped skips this.
	    if (isGroup())
            grouping.setRecordCount(numRecords);
    }

    /**
     * Only meaningful for a grouped field, since it reads the grouping directly.
     */
    public boolean hasParent() {return getGroupItem().getParentField() != null;}

    /**
     * Returns the cache index of the parent field, after asserting that the field is grouped and
     * has a parent.
     */
    public int getParent()
    {
        if (!isGroup())
            throw new AssertionError();
        if (!hasParent())
            throw new AssertionError();
        return getGroupItem().getParentField().getLegacyNewIndex();
    }

    public boolean isTextGroup()
    {
        // A grouped field without the range mark; setIsTextGroup sets that mark as the inverse of
        // its argument.
        return isGroup() && !isFindFlag();
    }

    public int getGroupLabelCount()
    {
        if (isTextGroup())
            throw new AssertionError("Field is a text group!");
        // The cast holds because a grouped field that is not a text group carries a range
        // grouping.
        return ((AutoFillBase)getGroupItem()).getNumDerivedItems();
    }

    public CacheItem getGroupLabel(int i)
    {
        if (isTextGroup())
            throw new AssertionError("Field is a text group!");
        return ((AutoFillBase)getGroupItem()).getDerivedItem(i);
    }

    // refreshFlags
    //
    // determine the types of the items and the number type for optimization

    public void refreshFlags()
    {
        // Every flag is first set to its default, so the results depend only on the present items
        // and never on an earlier call.
        setFinishReadFlag(false);
        setGetFlag(false);
        setCalcEngineFlag(false);
        setBaseItemFlag(true);
        setBasicLocaleFlag(true);
        setFormatString(true);
        setNonDate(false);
        setContainsMixedTypes(false);

        setSemiMixed(false);
        setHasString(false);
        setHasNumber(false);
        setHasInteger(false);
        setHasBlank(false);
        // Items path: every item is classified by its type. The item-list path below assumes the
        // list holds numbers and blanks only.
        if (itemList == null) {
            boolean otherString = false;
            int size = getItemSize();
            // An empty field counts as blank and semi-mixed.
            if (size == 0) {
                setHasBlank(true);
                setSemiMixed(true);
            }
            for (int i = 0; i < size; ++i) {
                CacheItem item = items.getItem(i);
	            if (item instanceof StringItem) {
	                setBasicLocaleFlag(false);
					setGetFlag(true);
                    setHasString(true);
                    setSemiMixed(true);
                    setNonDate(true);
                } else if (item instanceof NumberItem) {
	                setHasNumber(true);
                    setBasicLocaleFlag(false);
                    setBaseItemFlag(false);
	                setFinishReadFlag(true);
                    setNonDate(true);
                    double d = item.getNumber();
                    // Any number with a fractional part clears formatStringFlag, which later also
                    // rules out hasInteger.
                    if (d != Math.rint(d))
                        setFormatString(false);
                } else if (item instanceof DateValue) {
	                setCalcEngineFlag(true);
                    setBaseItemFlag(false);
                } else if (item instanceof BlankItem) {
	                setHasBlank(true);
                    setNonDate(true);
                    setBasicLocaleFlag(false);
	                setGetFlag(true);
                    setSemiMixed(true);
                } else { // bool and error types
                    otherString = true;
	                setBasicLocaleFlag(false);
					setGetFlag(true);
                    setHasString(true);
                    setSemiMixed(true);
                    setNonDate(true);
                }
            }

            // Mixed when strings, booleans or errors meet numbers or dates, or when numbers meet
            // dates. Example: strings plus dates is mixed; strings plus blanks is not; a boolean
            // plus a number is mixed.
            setContainsMixedTypes(
	            containsString() && (containsNumber() || isCalcEngineFlag()) ||
	            otherString && (containsNumber() || isCalcEngineFlag()) ||
	            containsNumber() && isCalcEngineFlag());

            // Integer-only means numbers, none of them fractional, and no dates. Items 1, 2, 3
            // give true, and 1, 2.5 give false.
            setHasInteger(containsNumber() && isFormatString() && !isCalcEngineFlag());

            // an empty base date group keeps its date flag
            if (size == 0 && grouping instanceof SeriesFill && grouping.getBaseField() == null)
                setCalcEngineFlag(isBasicLocaleFlag());

            // formatStringFlag is left true only for a field that holds numbers.
            if (!isFinishReadFlag()) {
                setFormatString(false);
            }
            // Dates take precedence over numbers, so a field with both reports dates and no
            // numbers or integers.
            if (isCalcEngineFlag()) {
                setFinishReadFlag(false);
                setHasNumber(false);
                setHasInteger(false);
            }
        } else {
            // Item-list path: numbers and integers are assumed until a fractional record is found,
            // and the loop stops at the first one. Blank records set the same flags as blank items
            // do on the items path.
            itemList.setFlags(this);
            setHasNumber(true);
            setHasInteger(true); // ok if not, revert later
            setBasicLocaleFlag(false);
            setBaseItemFlag(false);
            setFinishReadFlag(true);
            setNonDate(true);

            for (int i = 0, size = itemList.getSize(); i < size; ++i) {
            	CacheItem item = itemList.getItemFromRecord(i);
	            if (item instanceof NumberItem) {
                    double d = item.getNumber();
                    releaseItemList();
                    if (d != Math.rint(d)) {
                        setFormatString(false);
                        setHasInteger(false);
                        return;
                    }
                } else if (item instanceof BlankItem) {
	                setNonDate(true);
	                setGetFlag(true);
                    setSemiMixed(true);
                }
            }
        }
    }

    // updateRange
    //
    // widens the default start and end values of the group to the item values

    private void updateRange()
    {
        // Only range groups (findFlag) are widened: a default start moves down to the smallest
        // item and a default end up to the largest. Example: default start 10 and default end 15
        // with items 4 and 20 become start 4 and end 20. A start or end set by the user is never
        // moved.
        if (isFindFlag()) {
            AutoFillBase group = (AutoFillBase)getGroupItem();
            for (int i = 0, size = getItemSize(); i < size; ++i) {
                CacheItem item = items.getItem(i);
                double d = item.getNumber();
                if (group.useDefaultInitialValue() && d < group.getInitialValue())
                    group.setInitialValue(d);
                if (group.useDefaultFinalValue() && d > group.getFinalValue())
                    group.setFinalValue(d);
            }
        }
    }

    protected void addBlank(boolean addToRecords)
    {
        // A blank record added while the item list is active only lengthens the list. Every other
        // case converts the list and reuses the single BlankItem, creating it on first use.
        if (itemList != null && addToRecords && !compact) {
            itemList.add();
        } else {
            if (itemList != null && !compact)
                ensureItemList(true, false);

            CacheItem blank = blankItem;
            if (blank == null) {
                items.add(blank = new BlankItem());
                blankItem = blank;
            }
            blank.setUsedIndexFlag();
            if (addToRecords)
                addRecord(blank);
        }
    }

    protected void addNumber(double value, boolean addToRecords)
    {
        // The first record of an empty field, added outside compact mode, starts a DoubleItemList
        // sized by initialCount, so a field of plain numbers stores values instead of items.
        if (itemList == null && items.getSize() == 0 && addToRecords && !compact) {
	        itemList = new DoubleItemList();
            itemList.preAllocate(initialCount);
            initialCount = 0;
        }

        // Later records go to that list while it is the pending DoubleItemList. Otherwise the list
        // is converted and the value is looked up in numberItems.
        if (itemList != null && addToRecords && !compact && itemList instanceof DoubleItemList) {
	        ((DoubleItemList)itemList).addValue(value);
        } else {
            if (itemList != null && !compact)
                ensureItemList(true, false);

            if (numberItems == null)
                numberItems = new Hashtable(numberCapacity);

            // Keys are boxed Doubles, so equality follows Double.equals: 0.0 and -0.0 become two
            // items, and NaN matches NaN. Adding 5, 5, 7 with records on this path gives two items
            // and three records.
            Object key = new Double(value);
            CacheItem item = (CacheItem)numberItems.get(key);
            if (item == null) {
                items.add(item = new NumberItem(value));
                numberItems.put(key, item);
            }

            if (addToRecords)
                addRecord(item);
            item.setUsedIndexFlag();
        }
    }

    /**
     * Dates are always stored as items; the packed date fields act as the key, so equal date-times
     * share one item.
     */
    protected void addDate(int year, int month, int dayOfMonth, int hour, int minute, int second, boolean addToRecords)
    {
        if (itemList != null && !compact)
            ensureItemList(true, false);
        
        if (dateItems == null)
            dateItems = new Hashtable(dateCapacity);

        // The same packed key lets findItem find the item from a Long.
        Object key = DateValue.packFields(year, month, dayOfMonth, hour, minute, second);
        CacheItem item = (CacheItem)dateItems.get(key);
        if (item == null) {
            items.add(item = new DateValue(year, month, dayOfMonth, hour, minute, second));
            dateItems.put(key, item);
        }

        if (addToRecords)
            addRecord(item);
        item.setUsedIndexFlag();
    }

    /**
     * Adds text to the grouping of the field, not to items. A negative index appends a new label
     * without checking for duplicates.
     */
    protected CacheItem addString(CharBuffer text, int index, boolean addToRecords)
    {
        if (index < 0) { // no derived index known, add as a new label
            StringItem item = new StringItem(text);
            grouping.addLabel(item);
            item.setUsedIndexFlag();
            return item;
        } else if (addToRecords) {
	        // reuse the derived item when it already has this text
	        CacheItem item = grouping.getDerivedItem(index);
	        // A record at a known index reuses the derived item there when it is a StringItem
	        // whose text compares equal under the cache's group info; otherwise a new item
	        // replaces it at that index.
	        if (!(item instanceof StringItem) ||
	            item.getValueAsCharBuffer(getCache().getGroupInfo()).compare(getCache().getGroupInfo(), text) != 0)
	        {
	            item = new StringItem(text);
	            grouping.setDerivedItem(item, index);
	        }
	        // Marks whichever item now sits at the index, reused or new.
	        grouping.getDerivedItem(index).setUsedIndexFlag();
	        return item;
        } else {
            // Without a record, a new item is inserted at the index, moving later derived items.
            StringItem item = new StringItem(text);
            grouping.insertDerivedItem(item, index);
            item.setUsedIndexFlag();
            return item;
        }
    }

    /**
     * Unless dontCheck is set, an equal label already in the range grouping is returned and marked
     * used. The cast means this path needs an AutoFillBase grouping.
     */
    protected CacheItem addDerivedString(CharBuffer text, boolean dontCheck)
    {
        StringItem item = new StringItem(text);

        if (!dontCheck) {
            CacheItem derivedItem = ((AutoFillBase)grouping).findDerivedItem(item);
            if (derivedItem != null) {
                derivedItem.setUsedIndexFlag();
                return derivedItem;
            }
        }
        grouping.addLabel(item);

        item.setUsedIndexFlag();
        return item;
    }

    /**
     * Strings always become items. The map compares keys with the cache's string comparator, so
     * texts that the comparator treats as equal share one item.
     */
    protected void addStringItem(CharBuffer text, boolean addToRecords)
    {
        if (itemList != null && !compact)
            ensureItemList(true, false);

        if (stringItems == null)
            stringItems = new StringItem.Hashtable(stringComparator(), stringCapacity);

        CacheItem item = (CacheItem)stringItems.get(text);
        if (item == null) {
            items.add(item = new StringItem(text));
            stringItems.put(text, item);
        }

        if (addToRecords)
            addRecord(item);
        item.setUsedIndexFlag();
    }

    /**
     * Cooked codes are converted with Cell.cvtFromExcelError before they serve as the key, while
     * the ErrorItem keeps the code as given along with the cooked mark.
     */
    protected void addError(int errCode, boolean cooked, boolean addToRecords)
    {
        if (itemList != null && !compact)
            ensureItemList(true, false);

        if (errorItems == null)
            errorItems = new Hashtable();

        Object key = new Integer(cooked ? (int)Cell.cvtFromExcelError((short)errCode) : errCode);
        CacheItem item = (CacheItem)errorItems.get(key);
        if (item == null) {
            items.add(item = new ErrorItem(errCode, cooked));
            errorItems.put(key, item);
        }

        if (addToRecords)
            addRecord(item);
        item.setUsedIndexFlag();
    }

    /**
     * At most two boolean items exist, and each is created on first use.
     */
    protected void addBoolean(boolean value, boolean addToRecords)
    {
        if (itemList != null && !compact)
            ensureItemList(true, false);

        int index = value ? 0 : 1;
        CacheItem item = booleanItems[index];
        if (item == null) {
            items.add(item = new BooleanItem(value));
            booleanItems[index] = item;
        }

        if (addToRecords)
            addRecord(item);
        item.setUsedIndexFlag();
    }

    // addCombined
    //
    // combines the given items, and the parts of combined ones, into one CompositeItem

    protected CacheItem addCombined(CharBuffer name, CacheItem.Array array, int arraySize)
    {
        // Builds one CompositeItem from the first arraySize items. A composite in the array
        // contributes its parts instead of itself, so one level of nesting is flattened.
        if (itemList != null && !compact)
            ensureItemList(true, false);

        // Without a name, copy picks the first numbered form of a resource text that no string or
        // composite item uses yet.
        if (name == null)
            name = copy(PivotResources.getResources(getCache().getGroupInfo()).getString(1073741867));
        CompositeItem compItem;
	    if (stringItems == null)
    	    stringItems = new StringItem.Hashtable(stringComparator(), stringCapacity);

        compItem = new CompositeItem(name);

	    for (int i = 0; i < arraySize; ++i) {
		    CacheItem sitem = array.getItem(i);
		    if (sitem instanceof CompositeItem) {
	            CompositeItem compItemT = (CompositeItem)sitem;
			    for (int z = 0, innerSize = compItemT.getItemCount(); z < innerSize; ++z)
				    compItem.addItem(compItemT.getItem(z));
	        } else
	            compItem.addItem(array.getItem(i));
	    }

        // The composite is registered under its name, so findItem with that text finds it.
        items.add(compItem);
        stringItems.put(name, compItem);
        compItem.setUsedIndexFlag();
		return compItem;
    }

    // newStringItem
    //
    // used to create items for calculated items

    private CacheItem newStringItem(CharBuffer text)
    {
        // The item is added to items but not to stringItems, so a map lookup by its text does not
        // reach it; putCalculatedItem finds calculated items by scanning items instead.
        if (stringItems == null)
            stringItems = new StringItem.Hashtable(stringComparator(), stringCapacity);

        StringItem item = new StringItem(text);
        item.setCalculated(true);
        items.add(item);
        item.setUsedIndexFlag();
        return item;
    }

    // copyItem
    //
    // adds a copy of the item, flags are not changed

    protected CacheItem copyItem(CacheItem item)
    {
        // The clone is registered under the original item's key in the map for its type, replacing
        // any entry already there; booleans and the blank go to their slots.
        if (itemList != null && !compact)
            ensureItemList(true, false);

        Object key = item.getKey();
        CacheItem sitem = (CacheItem)item.clone(getCache().getWorkbook().getNullCopyInfo());
        items.add(sitem);

	    if (item instanceof NumberItem) {
            if (numberItems == null)
                numberItems = new Hashtable(numberCapacity);
            numberItems.put(key, sitem);
        } else if (item instanceof StringItem) {
            if (stringItems == null)
                stringItems = new StringItem.Hashtable(stringComparator(), stringCapacity);
            stringItems.put(key, sitem);
        } else if (item instanceof DateValue) {
            if (dateItems == null)
                dateItems = new Hashtable(dateCapacity);
            dateItems.put(key, sitem);
        } else if (item instanceof BlankItem) {
            blankItem = sitem;
        } else if (item instanceof BooleanItem) {
            BooleanItem boolItem = (BooleanItem)sitem;
            int index = boolItem.booleanValue() ? 0 : 1;
            booleanItems[index] = boolItem;
        } else if (item instanceof ErrorItem) {
            if (errorItems == null)
                errorItems = new Hashtable();
            errorItems.put(key, sitem);
        }
	    return sitem;
    }

    // returns the formatted name with the first number that no string or composite item uses yet

    protected CharBuffer copy(String name)
    {
	    // Tries 1, 2, 3 and so on until the formatted name matches no string or composite item
	    // under the cache's comparator. If the names for 1 and 2 are taken, the name for 3 comes
	    // back. The loop ends only when a free name is found.
	    CharBuffer newName = new CharBuffer();
	    for (int i = 1; ; ++i) {
			newName.init(PivotResources.formatString(name, Integer.toString(i)));
	        int z;
	        for (z = 0; z < items.getSize(); ++z) {
		        CacheItem item = items.getItem(z);
				if (item instanceof StringItem || item instanceof CompositeItem) {
                    CharBuffer existingName = item.getValueAsCharBuffer(getCache().getGroupInfo());
		            if (stringComparator().compare(newName.m_chars, newName.m_nLength, existingName.m_chars, existingName.m_nLength, true) == 0)
		                break;
		        }
		    }
            // The inner scan ran to the end without a match, so the name is free.
            if (z >= items.getSize())
                break;
        }
        return newName;
	}

    /**
     * Resets the new indexes of all items to the unused state.
     */
    protected final void resetNewIndexToUnused() {items.setNewIndexToUnused();}

    /**
     * Removes the item at the index. When notUsingRecord is set, the item is also dropped from
     * the lookup maps and, if calculated, from the calculated item rules.
     */
    private void removeAt(int i, boolean notUsingRecord, PtSource parser)
    {
        // The key is read before the item leaves the list. With notUsingRecord false only the list
        // entry goes, and maps and calculated rules are left alone.
        CacheItem item = items.getItem(i);

        Object key = item.getKey();
        items.delete(i, 1);

        if (!notUsingRecord)
            return;
        
        // remove from hashtable
        if (item instanceof NumberItem) {
            if (numberItems != null)
                numberItems.remove(key);
        } else if (item instanceof StringItem) {
            if (stringItems != null)
                stringItems.remove(key);
        } else if (item instanceof DateValue) {
            if (dateItems != null)
                dateItems.remove(key);
        } else if (item instanceof BlankItem) {
            blankItem = null;
        } else if (item instanceof BooleanItem) {
            BooleanItem boolItem = (BooleanItem)item;
            int index = boolItem.booleanValue() ? 0 : 1;
            booleanItems[index] = null;
        } else if (item instanceof ErrorItem) {
            if (errorItems != null)
                errorItems.remove(key);
        }

        // Runs only on the notUsingRecord path, after the map entry is gone.
        propagateItem(item, parser);
    }
    private void propagateItem(CacheItem item, PtSource parser)
    {
        // Plain items need no propagation; for a calculated item, each rule the cache's item list
        // holds for this field is told through onItemRemoved, with the parser passed along.
        if (!item.isCalculated())
            return;

        Iterator iter = getCache().getItemList().iteratorFor(this);
        while (iter.hasNext())
            ((CalcFormulas.Item)((FormatRule)iter.next()).getData()).onItemRemoved(item, parser);
    }
    private void removeAndPropagate(CacheItem item, PtSource parser)
    {
        // The index comes from items.find, so the item must be in items.
        removeAt(items.find(item), true, parser);
    }
    private void removeValue(CacheItem item)
    {
        // Same as removeAndPropagate but with no parser.
        removeAt(items.find(item), true, null);
    }

    protected void finishGroup()
    {
        // Both this and ungroupAll do nothing for an ungrouped field.
        if (isGroup())
            grouping.finish();
    }

    protected void ungroupAll()
    {
        if (isGroup())
            grouping.cancel();
    }

    /**
     * Order: flags from the final items, then range widening, then dropping the maps; the grouping
     * finishes last, after the field's own state is final.
     */
    protected void finishRead()
    {
        refreshFlags();
        updateRange();
        clearCaches();

        if (isGroup())
            grouping.finishRead();
    }

    // setNumericGroup

    protected void setNumericGroup(boolean useInitialDefault, boolean useFinalDefault, double initialValue, double finalValue, double increment)throws CalcException, FillException
    {
        // The item list is converted and the maps dropped first. Increments of 0 or below are
        // rejected before anything changes.
        ensureItemList(true, true);
        if (increment <= 0)
            throw new CalcException(CalcException.eIncrementNotPositive);
	    // An ungrouped field gets a new NumericGroup; a field already grouped keeps its grouping,
	    // and the cast below needs it to be a NumericGroup.
	    if (!isGroup())
		    grouping = new NumericGroup(this, 0, getCache().getRowCount());

		NumericGroup ng = (NumericGroup)grouping;
		ng.setUseDefaultInitialValue(useInitialDefault);
		ng.setUseDefaultFinalValue(useFinalDefault);
		ng.setInitialValue(initialValue);
		ng.setFinalValue(finalValue);
        ng.setIncrement(increment);

        // Entries are rebuilt with the new bounds before derivedRecordCount grows.
        ng.resetEntries2(true);
        incrementDerivedRecordCount();
    }

    // setIncrement

    protected void setIncrement(double value)
    {
        // This and the next two setters do nothing unless the field has a range grouping; the date
        // setters below need a SeriesFill.
        if (grouping instanceof AutoFillBase)
            ((AutoFillBase)grouping).setIncrement(value);
    }

    // setInitialValue

    protected void setInitialValue(double value)
    {
        if (grouping instanceof AutoFillBase)
            ((AutoFillBase)grouping).setInitialValue(value);
    }

    // setFinalValue

    protected void setFinalValue(double value)
    {
        if (grouping instanceof AutoFillBase)
            ((AutoFillBase)grouping).setFinalValue(value);
    }

    // setInitialDate

    protected void setInitialDate(int year, int month, int dayOfMonth, int hour, int minute, int second)
    {
        if (grouping instanceof SeriesFill)
            ((SeriesFill)grouping).setInitialValue(year, month, dayOfMonth, hour, minute, second);
    }

    // setFinalDate

    protected void setFinalDate(int year, int month, int dayOfMonth, int hour, int minute, int second)
    {
        if (grouping instanceof SeriesFill)
            ((SeriesFill)grouping).setFinalValue(year, month, dayOfMonth, hour, minute, second);
    }

    // getBaseField: the field whose values the grouping groups (a date part field's is the head field)

    protected CacheField getBaseField() {return isGroup() ? grouping.getDataField() : null;}

    // creates a date grouping on this field, plus one extra field for each further date part

    protected void makeGrouping(int baseRecordType, boolean useInitialDefault, boolean useFinalDefault, double initialValue, double finalValue, double increment)throws CellException
    {
		// A field that is a derived part of a date grouping forwards the request to the field
		// heading the grouping, which owns it.
		if (isGroup() && !grouping.isBaseGroup()) {
			grouping.getDerivedField().makeGrouping(baseRecordType, useInitialDefault, useFinalDefault, initialValue, finalValue, increment);
			return;
		}

        // Converts the item list and drops the maps once the request is known to belong to this
        // field.
        ensureItemList(true, true);

        // The increment is checked only when baseRecordType equals 8; other values skip the check.
        if (baseRecordType == 8 && increment <= 0)
	    	throw new CalcException(CalcException.eIncrementNotPositive);

	    Cache cache = getCache();
        // fireStartGroup here and fireFinishGroup at the end bracket the whole regrouping.
        cache.fireStartGroup(this);

        // Any earlier grouping is undone before the new one replaces it.
        if (isGroup())
            grouping.ungroup();

		// Each value the BitSetIterator yields names one date part. The first goes to this field's
		// SeriesItem, and each further one gets a new cache field whose SeriesFill points back at
		// this field. With three values, this field plus two new fields are grouped.
		BitSetIterator derivedTypes = new BitSetIterator(baseRecordType);
		grouping = new SeriesItem(this, 0, cache.getRowCount());
		SeriesFill fillGroup = (SeriesFill)grouping;
	    fillGroup.setDateGroupType(derivedTypes.next());
		fillGroup.setUseDefaultInitialValue(useInitialDefault);
		fillGroup.setUseDefaultFinalValue(useFinalDefault);
		fillGroup.setInitialValue(initialValue);
		fillGroup.setFinalValue(finalValue);
        fillGroup.setIncrement(increment);
		fillGroup.resetEntries2(true);

		while (derivedTypes.hasNext()) {
			// The new field is added with no name, and its grouping is set directly.
			CacheField derivedField = getCache().addNamedItem((CharBuffer)null);
			derivedField.grouping = new SeriesFill(derivedField, this, 0, cache.getRowCount());
			SeriesFill derivedGroup = (SeriesFill)derivedField.grouping;
			derivedGroup.setDateGroupType(derivedTypes.next());
			// Derived parts drop the default bounds, and their entries are rebuilt before their
			// record counts grow.
			derivedGroup.clearDefaults();
            derivedGroup.resetEntries2(true);
		    derivedField.incrementDerivedRecordCount();
		}
        incrementDerivedRecordCount();

        cache.notifyCacheChanged();
        cache.fireFinishGroup(this);
    }

    // shell sort of the items by their index, reversed when descending is set

    private static void sortByIndex(CacheItem.Array array, int size, boolean descending)
    {
        // Shell sort with the gap halved each pass, ordering by getLegacyNewIndex. For size 5 the
        // gaps are 2 and then 1, and the final pass of gap 1 is a plain insertion sort.
        if (size > 1) {
            int gap = size;
            do {
                gap /= 2;
                for (int i = gap; i < size; i++) {
                    CacheItem item = array.getItem(i);
                    int j = i;
                    // XOR with descending flips the comparison, so the same loop sorts in either
                    // direction.
                    while (array.getItem(j - gap).getLegacyNewIndex() > item.getLegacyNewIndex() ^ descending) {
                        array.setObject(j, array.getItem(j - gap));
                        j -= gap;
                        // Stops before j - gap would go below 0 on the next test.
                        if (j < gap)
                            break;
                    }
                    array.setObject(j, item);
                }
            } while (gap > 1);
        }
    }

    // groups the given items into one combined item of a text group field

    protected void groupItems(CacheItem.Array array) throws CellException
    {
        // Prepares the field: converts the item list, resets the new indexes, takes the item
        // count, and rebuilds the maps that findMatchingItem uses below. The selection is then
        // sorted by index so that the combined item lists its parts in field order.
        ensureItemList(true, true);
        resetIdentity();
        int itemCount = getItemSize();
        rebuildMaps();
        CacheField derivedField = null;
        int size = array.getSize();
        sortByIndex(array, array.getSize(), false);
        CacheItem[] composites = new CacheItem[size];
        int compositeCount = 0;
        CacheItem[] affected = new CacheItem[size];
        int affectedCount = 0;
        // An existing text group only notes which selected items are already combined. A field
        // marked grouped (equalsFlag) instead finds selected items that its derived field lacks
        // and gathers the derived field's composites containing any of them, since those
        // composites must be split before regrouping.
        if (isGroup() && grouping instanceof TextGroup) {
            for (int i = 0; i < size; i++) {
                if (array.getItem(i) instanceof CompositeItem)
                    composites[compositeCount++] = array.getItem(i);
            }
        } else if (isEqualsFlag()) {
            derivedField = grouping.getDerivedField();
            derivedField.rebuildMaps();
            // keys runs in parallel with missing, so keys[k] is the key of missing[k].
            CacheItem[] missing = new CacheItem[items.getSize()];
            Object[] keys = new Object[items.getSize()];
            int missingCount = 0;
            for (int i = 0; i < size; i++) {
                if (derivedField.findMatchingItem(array.getItem(i)) == null) {
                    keys[missingCount] = array.getItem(i).getKey();
                    missing[missingCount++] = array.getItem(i);
                }
            }
            if (missingCount > 0) {
                int derivedCount = derivedField.getItemSize();
                for (int i = 0; i < derivedCount; i++) {
                    if (derivedField.getItemAt(i) instanceof CompositeItem) {
                        boolean found = false;
                        CompositeItem composite = (CompositeItem)derivedField.getItemAt(i);
                        int partCount = composite.getItemCount();
                        for (int j = 0; j < partCount; j++) {
                            Object key = composite.getItem(j).getKey();
                            for (int k = 0; k < missingCount; k++) {
                                Object o = keys[k];
                                // Keys match when they are the same reference, or equal objects of
                                // the same class; a null key, which is a blank's, matches only
                                // null.
                                if (key == o || key != null && o != null && key.getClass() == o.getClass() && key.equals(o)) {
                                    // A composite is counted once, on its first matching part,
                                    // thanks to the two breaks.
                                    affected[affectedCount++] = composite;
                                    found = true;
                                    break;
                                }
                            }
                            if (found)
                                break;
                        }
                    }
                }
            }
        }
        Cache pivotCache = getCache();
        CacheField groupField;
        // Four cases follow: regroup within an existing text or derived group; make a new group
        // field for an ungrouped field; regroup a text group linked to a derived field; or make a
        // new group field for the base field.
        if (grouping instanceof TextGroup && compositeCount == 0 && !isEqualsFlag() || grouping instanceof DerivedGroup) {
            if (grouping instanceof TextGroup) {
                grouping.getBaseField().rebuildMaps();
                groupField = this;
            } else {
                groupField = grouping.getDerivedField();
                if (derivedField == null)
                    groupField.rebuildMaps();
                derivedField = groupField;
            }
            // Affected composites are removed first and their parts copied back in, so every part
            // is a single item again before the selection is combined.
            if (affectedCount > 0) {
                for (int i = affectedCount - 1; i >= 0; i--)
                    groupField.removeValue(affected[i]);
                for (int i = 0; i < affectedCount; i++) {
                    CompositeItem composite = (CompositeItem)affected[i];
                    for (int j = 0; j < composite.getItemCount(); j++)
                        groupField.copyItem(composite.getItem(j));
                }
            }
            // Each selected entry is replaced by the group field's own matching item, which then
            // leaves that field, so the composite holds items of the group field.
            for (int i = 0; i < size; i++) {
                CacheItem item = groupField.findMatchingItem(array.getItem(i));
                array.setObject(i, item);
                groupField.removeValue(item);
            }
            groupField.addCombined(((TextGroup)groupField.getGroupItem()).getGroupName(), array, size);
        } else if (!isGroup()) {
            // New group field for an ungrouped field: it takes a unique name based on this field
            // and gets a text grouping over this field, while this field gets a DerivedGroup
            // pointing at it.
            pivotCache.markAssigning();
            CharBuffer name = pivotCache.makeUniqueName(getName());
            groupField = pivotCache.addNamedItem((CharBuffer) null);
            groupField.setGroupName(name);
            groupField.setupGroup(0, this, pivotCache.getRowCount());
            grouping = new DerivedGroup(this);
            grouping.setDerivedField(groupField);
            grouping.setParentField(groupField);
            groupField.getGroupItem().addChildField(this);
            // Unselected items are copied one by one, so the group field lists every base item
            // either alone or inside the new combined item.
            for (int i = 0; i < itemCount; i++) {
                if (array.find(getItemAt(i)) == -1)
                    groupField.copyItem(getItemAt(i));
            }
            groupField.addCombined(((TextGroup)groupField.getGroupItem()).getGroupName(), array, array.getSize());
        } else if (grouping.getDerivedField() != null) {
            grouping.getBaseField().rebuildMaps();
            groupField = this;
            for (int i = 0; i < size; i++)
                removeValue(array.getItem(i));
            // replace combined items by their parts
            for (int i = size - 1; i >= 0; i--) {
                if (array.getItem(i) instanceof CompositeItem) {
                    CompositeItem composite = (CompositeItem)array.getItem(i);
                    int partCount = composite.getItemCount();
                    for (int j = 0; j < partCount; j++)
                        array.add(composite.getItem(j));
                    array.delete(i, 1);
                }
            }
            groupField.addCombined(((TextGroup)grouping).getGroupName(), array, array.getSize());
        } else {
            // Same as the ungrouped case, but the new group field is built over the grouping's
            // base field.
            pivotCache.markAssigning();
            CacheField baseField = grouping.getBaseField();
            baseField.rebuildMaps();
            groupField = pivotCache.addNamedItem((CharBuffer) null);
            groupField.setGroupName(pivotCache.makeUniqueName(baseField.getName()));
            groupField.setupGroup(0, baseField, pivotCache.getRowCount());
            grouping.setDerivedField(groupField);
            grouping.setParentField(groupField);
            groupField.getGroupItem().addChildField(this);
            for (int i = 0; i < itemCount; i++) {
                if (array.find(getItemAt(i)) == -1)
                    groupField.copyItem(getItemAt(i));
            }
            groupField.addCombined(((TextGroup)groupField.getGroupItem()).getGroupName(), array, array.getSize());
        }
        // Finish: reset the group base's indexes, rebuild the group entries, notify, then drop the
        // maps of every field touched, each field only once.
        CacheField groupBase = groupField.getBaseField();
        groupBase.resetIdentity();
        groupField.resetEntries2();
        pivotCache.notifyCacheChanged();
        pivotCache.fireFinishGroup(this);
        groupField.clearCaches();
        if (derivedField != null && groupField != derivedField)
            derivedField.clearCaches();
        if (groupBase != this)
            groupBase.clearCaches();
        clearCaches();
    }

    /**
     * A field holding a DerivedGroup is left as it is. Otherwise the grouping is undone, and for a
     * text group the base field and, when the base is grouped, its parent get their maps rebuilt
     * and later cleared.
     */
    protected void ungroup(boolean rebuild) throws CellException
    {
        if (grouping instanceof DerivedGroup)
            return;
        ensureItemList(true, true);
        grouping.ungroup();
        incrementDerivedRecordCount();
        if (rebuild)
            rebuildMaps();
        Cache pivotCache = getCache();
        CacheField parentField = null;
        CacheField baseField = null;
        if (grouping instanceof TextGroup) {
            baseField = grouping.getBaseField();
            if (baseField != null) {
                baseField.rebuildMaps();
                if (baseField.isGroup()) {
                    parentField = baseField.getGroupItem().getParentField();
                    parentField.rebuildMaps();
                }
                baseField.resetIdentity();
            }
        }
        // Removes this field from the cache's list that checkUngroup scans.
        pivotCache.removeCalculatedItem(this);
        pivotCache.notifyCacheChanged();
        if (parentField != null)
            parentField.clearCaches();
        if (baseField != null)
            baseField.clearCaches();
        clearCaches();
    }

    // splits the combined items of the array back into their parts

    protected void ungroupItems(CacheItem.Array array) throws CellException
    {
        // Each selected composite is removed and its parts added back as single items, in reverse
        // order of the selection.
        if (grouping instanceof DerivedGroup)
            return;
        ensureItemList(true, true);
        rebuildMaps();
        for (int i = array.getSize() - 1; i >= 0; i--) {
            CacheItem item = array.getItem(i);
            if (item instanceof CompositeItem) {
                CompositeItem composite = (CompositeItem)item;
                removeValue(item);
                int partCount = composite.getItemCount();
                for (int j = 0; j < partCount; j++)
                    copyItem(composite.getItem(j));
            }
        }
        int itemCount = getItemSize();
        int compositeCount = 0;
        for (int i = 0; i < itemCount; i++) {
            if (getItemAt(i) instanceof CompositeItem)
                compositeCount++;
        }
        Cache pivotCache = getCache();
        // Ungrouping the whole field happens only when no composite at all remains; rebuild is
        // false because the maps were just rebuilt.
        if (compositeCount == 0)
            ungroup(false);
        else
            pivotCache.notifyCacheChanged();
        resetIdentity();
        clearCaches();
    }

    public void putCalculatedItem(CharBuffer name, Formula formula, PtSource parser, com.mirafen.util.LocaleSettings localeInfo) throws CellException
    {
        // Grouping that blocks calculated items makes this throw first, and the item list is
        // converted before the name is checked.
        checkUngroup();
        cache.markAssigning();
        ensureItemList(true, true);
        CacheItem existing = null;
        if (name != null && name.length() != 0) {
            int index = items.getSize();
            // Scans from the end for a calculated item with the same name. index ends at -1 when
            // there is none.
            while (--index >= 0 && !(items.getItem(index).isCalculated()
                    && items.getItem(index).getValueAsCharBuffer(cache.getGroupInfo()).compare(cache.getGroupInfo(), name, true) == 0)) {
            }
            // A calculated item of that name is replaced. A plain item of that name makes the call
            // fail with eCalcName.
            if (index >= 0) {
                existing = items.getItem(index);
            } else {
                existing = findItem(name);
                if (existing != null)
                    throw new CalcItemException(CalcItemException.eCalcName);
            }
        } else {
            // Without a name, copy numbers a resource text until it is unused.
            name = copy(PivotResources.getResources(cache.getWorkbook().getGroup()).getString(1073741825));
        }
        // The formula and a copy of the parser's tokens form the rule data. The filter ties the
        // rule to this field and to the one item it defines.
        CalcFormulas.Item item = new CalcFormulas.Item(formula, parser.copyTokens());
        FormatRule rule = FormatRule.createDataItemsRule(getCache(), false, true);
        rule.setData(item);
        ItemFilter filter = new ItemFilter(rule, this, true);
        filter.setHitFlags(1);
        rule.addFilter(filter);
        // A new name creates a calculated string item and inserts the rule; an existing one reuses
        // its item and replaces the rule.
        if (existing == null) {
            CacheItem newItem = newStringItem(name);
            getCache().getItemList().insertRule(rule);
            filter.addItem(newItem);
        } else {
            filter.addItem(existing);
            getCache().getItemList().replaceRule(rule);
        }
        // Flags, cache item indexes and listeners are updated before the maps are dropped.
        refreshFlags();
        cache.resetItemIndexes();
        cache.notifyCacheChanged();
        clearCaches();
    }

    /**
     * Matching rules are removed before the item, so propagation reaches only the rules that
     * remain.
     */
    protected void removeCalculatedItem(CacheItem item, PtSource parser) throws CellException
    {
        ensureItemList(true, true);
        cache.getItemList().removeMatching(this, item);
        removeAndPropagate(item, parser);
        item.setUnusedIndexFlag();
        refreshFlags();
        cache.resetItemIndexes();
        cache.notifyCacheChanged();
    }

    // finds the item for a key; searches the list directly when no lookup map is built

    protected CacheItem findItem(Object key)
    {
        // noMaps holds when items is not empty and every lookup structure is empty, the state
        // after clearCaches; then items are scanned. If any structure exists only the maps are
        // consulted, so a key whose own map is null gives null.
        boolean noMaps = items.getSize() > 0 && numberItems == null && stringItems == null && dateItems == null
                && booleanItems[0] == null && booleanItems[1] == null && errorItems == null && blankItem == null;
        int size = items.getSize();
        CacheItem found = null;
        // The key's class picks the item type: Double for numbers, CharBuffer for strings, Long
        // for packed dates, null for the blank, Boolean for booleans and Integer for error codes.
        if (key instanceof Double) {
            if (noMaps) {
                double value = (Double)key;
                for (int i = 0; i < size; i++) {
                    CacheItem item = items.getItem(i);
                    if (item instanceof NumberItem && item.getNumber() == value)
                        return item;
                }
            } else if (numberItems != null) {
                found = (CacheItem)numberItems.get(key);
            }
        } else if (key instanceof CharBuffer) {
            if (noMaps) {
                for (int i = 0; i < size; i++) {
                    CacheItem item = items.getItem(i);
                    if (item instanceof StringItem && item.getValueAsCharBuffer(cache.getGroupInfo()).compare((CharBuffer)key) == 0)
                        return item;
                }
            } else if (stringItems != null) {
                found = (CacheItem)stringItems.get(key);
            }
        } else if (key instanceof Long) {
            if (noMaps) {
                long value = (Long)key;
                for (int i = 0; i < size; i++) {
                    CacheItem item = items.getItem(i);
                    if (item instanceof DateValue && ((DateValue)item).getPacked() == value)
                        return item;
                }
            } else if (dateItems != null) {
                found = (CacheItem)dateItems.get(key);
            }
        } else if (key == null) {
            // With maps, the stored blank (or null) is returned without a scan.
            if (!noMaps)
                return blankItem != null ? blankItem : null;
            for (int i = 0; i < size; i++) {
                if (items.getItem(i) instanceof BlankItem)
                    return items.getItem(i);
            }
        } else if (key instanceof Boolean) {
            if (noMaps) {
                for (int i = 0; i < size; i++) {
                    CacheItem item = items.getItem(i);
                    if (item instanceof BooleanItem && ((BooleanItem)item).booleanValue() == ((Boolean)key).booleanValue())
                        return items.getItem(i);
                }
            } else {
                found = booleanItems[((Boolean)key).booleanValue() ? 0 : 1];
            }
        } else if (key instanceof Integer) {
            if (noMaps) {
                for (int i = 0; i < size; i++) {
                    CacheItem item = items.getItem(i);
                    if (item instanceof ErrorItem && ((ErrorItem)item).getErrorCode() == ((Integer)key).intValue())
                        return items.getItem(i);
                }
            } else if (errorItems != null) {
                found = (CacheItem)errorItems.get(key);
            }
        }
        return found;
    }

    protected CacheItem findMatchingItem(CacheItem item)
    {
        // An empty field gives null. Without any map, each item is compared with the given one;
        // otherwise the lookup goes by the item's key through findItem.
        if (items.getSize() == 0)
            return null;
        if (numberItems == null && stringItems == null && dateItems == null && booleanItems[0] == null && booleanItems[1] == null
                && errorItems == null && blankItem == null) {
            int size = items.getSize();
            for (int i = 0; i < size; i++) {
                if (items.getItem(i).compare(getCache().getGroupInfo(), item, false, true) == 0)
                    return items.getItem(i);
            }
            return null;
        }
        return findItem(item.getKey());
    }

    protected void removeUnusedCalculatedItems(PtSource parser)
    {
        // Counting down keeps unvisited indexes valid as items are removed; a pending item list
        // skips the whole pass.
        if (itemList == null) {
            for (int i = getBaseItemCount(); --i >= 0; ) {
                CacheItem item = getBaseItemAt(i);
                if (item.isCalculated() && item.isUnusedIndexFlag()) {
                    item.setUnusedIndexFlag();
                    removeAt(i, true, parser);
                }
            }
        }
    }

    // turns the item list into items; returns whether no item list is left

    private boolean ensureItemList(boolean all, boolean clearAfter)
    {
        // makeItemList reports true once the list is fully turned into items; only then is
        // itemList dropped and the range widened. With all false it may stop early and leave the
        // list in place, which getItemSize relies on.
        if (itemList != null) {
            compact = true;
            if (itemList.makeItemList(this, all)) {
                itemList = null;
                updateRange();
            }
            compact = false;
            if (clearAfter)
                clearCaches();
        }
        return itemList == null;
    }

    protected void releaseItemList()
    {
        // Does nothing when no item list is pending.
        if (itemList != null)
            itemList.releaseItem();
    }

    protected void resetCalculatedItems()
    {
        // Calculated items lose their append mark and are marked used, so compactUnused and
        // removeUnused leave them in place.
        if (itemList == null) {
            for (int i = 0; i < items.getSize(); i++) {
                CacheItem item = items.getItem(i);
                if (item != null && item.isCalculated()) {
                    item.setAppend(false);
                    item.setUsedIndexFlag();
                }
            }
            compactItems();
        }
    }

    protected void rebuildGroupMaps()
    {
        // Besides this field, each field up the parent chain of the grouping is marked and gets
        // its maps rebuilt.
        rebuildMaps();
        PivotCache group = getGroupItem();
        if (group != null) {
            for (CacheField field = group.getParentField(); field != null; field = field.getGroupItem().getParentField()) {
                field.setUsedIndexFlag();
                field.rebuildMaps();
            }
        }
    }

    protected boolean notifyAlternateStorage()
    {
        // A small pending list, under 250 records, is turned into items first.
        if (itemList != null && itemList.getSize() < 250) {
            ensureItemList(true, true);
            items.setNewIndexToIdentity();
        }
        // An ungrouped field qualifies when its list is still pending, or when it has over 250
        // items that make up at least 95% of the rows and no calculated item. Example: 1000 rows
        // with 960 items qualify, but 900 items do not.
        if (!isGroup() && (itemList != null
                || items.getSize() > 250 && items.getSize() >= 0.95 * cache.getRowCount() && !hasCalculatedItems())) {
            try {
                listeners.notifyAll(incrementEvent);
                return true;
            } catch (CellException e) {
                return false;
            }
        }
        return false;
    }

    public boolean isDateGroup() {return isGroup() && getGroupItem() instanceof SeriesFill;}
    /** The date part grouped by, counted from 0 (seconds) to 6 (years) as a file names it; the grouping counts from 1. */
    public int getGroupBy()
    {
        if (!isGroup())
            throw new AssertionError();

        if (isTextGroup())
            throw new AssertionError();

        // Valid when this field's own grouping holds dates or its base field holds dates; the
        // stored type is one higher than the value returned.
        if (hasNewIndex() && isCalcEngineFlag() || getBaseField().isCalcEngineFlag()) {
	        return ((SeriesFill)getGroupItem()).getBaseRecordType() - 1;
		} else
	        throw new AssertionError();
    }

    public Calendar getStartDate()
    {
        if (!isGroup())
            throw new AssertionError();
        if (isTextGroup())
            throw new AssertionError();
        // Reads this field's grouping when hasNewIndex holds and the base field's grouping
        // otherwise, and turns the packed start into a Calendar.
        if (hasNewIndex() && isCalcEngineFlag() || getBaseField().isCalcEngineFlag())
	        return DateValue.toCalendar(((SeriesFill)(hasNewIndex() ? getGroupItem() : getBaseField().getGroupItem())).getInitialValueAsLong());
        else
	        throw new AssertionError();
	}
    public Calendar getEndDate()
    {
        if (!isGroup())
            throw new AssertionError();
        if (isTextGroup())
            throw new AssertionError();
        // Same source choice as getStartDate, using the final value.
        if (hasNewIndex() && isCalcEngineFlag() || getBaseField().isCalcEngineFlag())
	        return DateValue.toCalendar(((SeriesFill)(hasNewIndex() ? getGroupItem() : getBaseField().getGroupItem())).getFinalValueAsLong());
        else
	        throw new AssertionError();
	}
    public double getGroupInterval()
    {
        if (!isGroup())
            throw new AssertionError();
        if (isTextGroup())
            throw new AssertionError();
        // Works for any range grouping, numeric or date.
        return ((AutoFillBase)getGroupItem()).getIncrement();
	}
    public double getStartNum()
    {
        if (!isGroup())
            throw new AssertionError();
        if (isTextGroup())
            throw new AssertionError();
        // Needs numbers in this field or its base field, and a NumericGroup for the cast.
        if (hasNewIndex() && containsNumber() || getBaseField().containsNumber())
	        return ((NumericGroup)getGroupItem()).getInitialValue();
        else
	        throw new AssertionError();
	}
    public double getEndNum()
    {
        if (!isGroup())
            throw new AssertionError();
        if (isTextGroup())
            throw new AssertionError();
        if (hasNewIndex() && containsNumber() || getBaseField().containsNumber())
	        return ((NumericGroup)getGroupItem()).getFinalValue();
        else
	        throw new AssertionError();
	}
    public boolean wantAutoStart()
    {
        if (!isGroup())
            throw new AssertionError();
        if (isTextGroup())
            throw new AssertionError();
        return ((AutoFillBase)getGroupItem()).useDefaultInitialValue();
	}
    public boolean wantAutoEnd()
    {
        if (!isGroup())
            throw new AssertionError();
        if (isTextGroup())
            throw new AssertionError();
        return ((AutoFillBase)getGroupItem()).useDefaultFinalValue();
	}

    /**
     * Only for fields where hasNewIndex is false; returns the cache index of the base field.
     */
    public int getBase00()
    {
        if (!isGroup())
            throw new AssertionError();
		if (hasNewIndex())
			throw new AssertionError();
	    return getBaseField().getLegacyNewIndex();
    }
	
	/**
	 * This setter and the three that follow share the assertions of their getters and write
	 * straight to the range grouping.
	 */
	public void setWantAutoStart(boolean value) {
        if (!isGroup())
            throw new AssertionError();
        if (isTextGroup())
            throw new AssertionError();
		((AutoFillBase)getGroupItem()).setUseDefaultInitialValue(value);
	}	
		
	public void setWantAutoEnd(boolean value) {
        if (!isGroup())
            throw new AssertionError();
        if (isTextGroup())
            throw new AssertionError();
		((AutoFillBase)getGroupItem()).setUseDefaultFinalValue(value);
	}
	
	public void setGroupInterval(double value) {
		if (!isGroup())
            throw new AssertionError();
        if (isTextGroup())
            throw new AssertionError();
		((AutoFillBase)getGroupItem()).setIncrement(value);
	}
	
	public void setGroupBy(int value) {
		if (!isGroup())
            throw new AssertionError();
        if (isTextGroup())
            throw new AssertionError();
		// Adds one, the inverse of getGroupBy: 2 is stored as 3.
		if (hasNewIndex() && isCalcEngineFlag() || getBaseField().isCalcEngineFlag())
			((SeriesFill)getGroupItem()).setBaseRecordType(value + 1);
		else
	        throw new AssertionError();
	}
	
	public void setStartDate(Calendar value) {
		if (!isGroup())
            throw new AssertionError();
        if (isTextGroup())
            throw new AssertionError();
		// Calendar months count from 0, hence the +1. When hasNewIndex is false nothing is
		// written, and no error is raised.
		if (hasNewIndex() && isCalcEngineFlag() || getBaseField().isCalcEngineFlag()) {
			if (hasNewIndex())
				((SeriesItem)getGroupItem()).setInitialValue(value.get(Calendar.YEAR), value.get(Calendar.MONTH) + 1, value.get(Calendar.DAY_OF_MONTH), value.get(Calendar.HOUR_OF_DAY), value.get(Calendar.MINUTE), value.get(Calendar.SECOND));
		} else
	        throw new AssertionError();
	}
				
	public void setEndDate(Calendar value) {
		if (!isGroup())
            throw new AssertionError();
        if (isTextGroup())
            throw new AssertionError();
		if (hasNewIndex() && isCalcEngineFlag() || getBaseField().isCalcEngineFlag()) {
			if (hasNewIndex())
				((SeriesItem)getGroupItem()).setFinalValue(value.get(Calendar.YEAR), value.get(Calendar.MONTH) + 1, value.get(Calendar.DAY_OF_MONTH), value.get(Calendar.HOUR_OF_DAY), value.get(Calendar.MINUTE), value.get(Calendar.SECOND));
		} else
	        throw new AssertionError();
	}
				
	public void setStartNum(double value) {
		if (!isGroup())
            throw new AssertionError();
        if (isTextGroup())
            throw new AssertionError();
		// Same conditions as getStartNum.
		if (hasNewIndex() && containsNumber() || getBaseField().containsNumber())
			((NumericGroup)getGroupItem()).setInitialValue(value);
		else
	        throw new AssertionError();
	}
					
	public void setEndNum(double value) {
		if (!isGroup())
            throw new AssertionError();
        if (isTextGroup())
            throw new AssertionError();
		if (hasNewIndex() && containsNumber() || getBaseField().containsNumber())
			((NumericGroup)getGroupItem()).setFinalValue(value);
		else
	        throw new AssertionError();
	}
					
	public void setMinValue(double value) {}
	public void setMaxValue(double value) {}
	public void setMinDate(Calendar value) {}
	public void setMaxDate(Calendar value) {}
	public void setUsedInPivotRangeXXXtodo(boolean usedInAnyPivotXXXtodo) {usedInPivotRange = usedInAnyPivotXXXtodo;}
	
	/**
	 * A text group is a grouped field without the range mark.
	 */
	public void setIsTextGroup(boolean value) {
        setFindFlag(!value);
	}
	
	public void setDiscreteItems(int[] itemIndices) {
		if (!isTextGroup())
            throw new AssertionError("Field is not a text group!");
		// Only group fields whose hasNewIndex is false carry discrete items.
		if (hasNewIndex())
            throw new AssertionError("Base text group does not have discrete items!");
		((TextGroup)getGroupItem()).setDiscreteItems(itemIndices);
	}
	
	/**
	 * A negative base-field index means no base field; the begin index passed on is 1.
	 */
	public void makeGroup(int massFactor, int indexOfBaseField) {
		if (isGroup())
            throw new AssertionError("We're already a group!");
		setupGroup(massFactor, indexOfBaseField >= 0 ? getCache().getCalculatedItem(indexOfBaseField) : null, 1);
	}

    public int getIndex() {return getLegacyNewIndex();}
    public boolean containsDate() {return isCalcEngineFlag();}

    public int getDiscreteItemCount() {
	    if (!isTextGroup())
	        throw new AssertionError("Field is not a text group!");
		if (hasNewIndex())
	        throw new AssertionError("Base text group does not have discrete items!");
		TextGroup textGroup = ((TextGroup)getGroupItem());
		// There must be one entry for each item of the base field, or the call fails.
		if (textGroup.getDiscreteItems().length != getBaseField().getItemSize())
	        throw new AssertionError();
		return textGroup.getDiscreteItems().length;
	}

	public int getDiscreteItem(int i) {
		if (!isTextGroup())
	        throw new AssertionError("Field is not a text group!");
		if (hasNewIndex())
	        throw new AssertionError("Base text group does not have discrete items!");
		// Indexes outside 0..count-1 fail with AssertionError.
		if (i < 0 || i >= getDiscreteItemCount())
	        throw new AssertionError();
		return ((TextGroup)getGroupItem()).getDiscreteItems()[i];
	}

    /**
     * No record is added, so the number always goes through the item path.
     */
    public CacheItem makeNumber(double value) {addNumber(value, false); return lastAdded();}
    /**
     * Range groups return their last derived item and other fields their last item; an empty
     * result fails with AssertionError.
     */
    private CacheItem lastAdded() {
        if (!isFindFlag() && getItemSize() <= 0)
            throw new AssertionError();
        if (isFindFlag() && getDerivedItemCount() <= 0)
            throw new AssertionError();
        return isFindFlag() ? getDerivedItemAt(getDerivedItemCount() - 1) : getItemAt(getItemSize() - 1);
    }
    /**
     * Maps are dropped first; newStringItem then rebuilds only an empty string map and adds a
     * calculated item.
     */
    public CacheItem makeCalculated(String value) {CharBuffer text = new CharBuffer(); text.init(value); clearCaches(); newStringItem(text); return lastAdded();}

    /**
     * Range groups get a new label with no duplicate check; other fields reuse an equal string
     * item.
     */
    public CacheItem makeString(String value) {
	    CharBuffer newValue = new CharBuffer();
		newValue.init(value);

        if (isFindFlag())
			addString(newValue, -1, false);
		else
			addStringItem(newValue, false);
		return lastAdded();
	}

	/**
	 * Calendar months count from 0, so one is added; makeBoolean, makeBlank and makeError below
	 * likewise add no record.
	 */
	public CacheItem makeDate(Calendar value) {addDate(value.get(Calendar.YEAR), value.get(Calendar.MONTH) + 1, value.get(Calendar.DAY_OF_MONTH), value.get(Calendar.HOUR_OF_DAY), value.get(Calendar.MINUTE), value.get(Calendar.SECOND), false); return lastAdded();}
	public CacheItem makeBoolean(boolean value) {addBoolean(value, false); return lastAdded();}
	public CacheItem makeBlank() {addBlank(false); return lastAdded();}
	public CacheItem makeError(int value) {addError(value, false, false); return lastAdded();}

    /**
     * Only for formula fields. The text is parsed with the basic locale settings, not the user's,
     * against a temporary table view of this cache on the first sheet; the result is appended at
     * the end of the cache's field list and attached to the field.
     */
    public void setFormula(String value) throws com.mirafen.ss.ReferenceException {
   		if (!isFormulaField()) throw new AssertionError();
		PivotTableField field = ((PivotTableField)this);
		CharBuffer formula = new CharBuffer(value);
		com.mirafen.util.LocaleSettings noLocalization = getThreadLocale().getBasicLocaleInfo();
		FormulaEvaluator cv = getBook().getCalcEngine();
		// The field names of the formula are read against a table over this cache, as getFormula00
		// writes them.
		PivotRangeImpl doc = new PivotRangeImpl(getBook(), getBook().getSheetImpl(0), cache);
		doc.onCacheChanged(cache);
		PtSource parser = new PtSource(doc);
		Formula ordinaryFormula = cv.parse(formula, getBook(), parser, null, noLocalization);
		CalcFormulas.Field item = new CalcFormulas.Field(field, ordinaryFormula, parser.copyTokens());
		getCache().setFieldAt(item, getCache().getFieldListSize());
		field.setTableField(item);
    }

    /**
     * The reverse of setFormula: field names are copied into a context built the same way, and the
     * formula is written out with the basic locale settings.
     */
    public String getFormula00() {
   		if (!isFormulaField()) throw new AssertionError();
		PivotTableField field = ((PivotTableField)this);
		PivotRangeImpl doc = new PivotRangeImpl(getBook(), getBook().getSheetImpl(0), cache);
		doc.onCacheChanged(cache);
		PtSource context = new PtSource(doc);
		getThreadLocale().getBasicLocaleInfo();
		context.copyNames(field.getTableField());
		Formula formula = field.getTableField().getFormula();
		return getBook().getCalcEngine().unparse(formula, getBook(), context, getBook().getGroup().getBasicLocaleInfo()).toString();
	}

	/**
	 * These setters only store a value; refreshFlags calls them with what it derives.
	 */
	public void setContainsMixedTypes(boolean b) {mixedTypes = b;}
	public void setContainsDate(boolean b) {setCalcEngineFlag(b);}
	void setNonDate(boolean b) {nonDate = b;}
	void setHasString(boolean b) {hasString = b;}
	void setHasNumber(boolean b) {hasNumber = b;}
	void setHasInteger(boolean b) {hasInteger = b;}
	void setHasBlank(boolean b) {hasBlank = b;}
	void setSemiMixed(boolean b) {semiMixed = b;}

    public boolean isDeleted() {return deleted;}
    protected boolean hasDate() {return hasDate;}
    protected void setHasDate(boolean b) {this.hasDate = b;}

    protected final Cache getCache() {return cache;}

    private Book getBook() {return getCache().getWorkbook();}
    private com.mirafen.util.ThreadLocale getThreadLocale() {return getBook().getGroup();}

    protected ValueFormat getValueFormat() {return valueFormat;}
    /**
     * The copy constructor builds the events and maps the cache, and sharedCopy fills the rest.
     */
    @Override
    public CloneableNode sharedNewInstance(CopyContext ci) {return new CacheField(this, ci);}
    @Override
    public void sharedCopy(BufferKey src, CopyContext ci)
    {
        // Items and listeners are copied through the context, the name into a new buffer, and the
        // flags by value; grouping and item list are cloned. The lookup maps are not copied, so on
        // an undo rollback clearCaches drops the ones this object held, and they are rebuilt from
        // the copied items.
        CacheField o = (CacheField)src;
		items.copy(o.items, ci);
		listeners.copy(o.listeners, ci);
        groupName = o.groupName != null ? new CharBuffer(o.groupName) : null;
        calcName = o.calcName;
        incrementNotPositive = o.incrementNotPositive;
        mustUngroup = o.mustUngroup;
        equalsFlag = o.equalsFlag;
        findFlag = o.findFlag;
        finishReadFlag = o.finishReadFlag;
        formatStringFlag = o.formatStringFlag;
        getFlag = o.getFlag;
        baseItemFlag = o.baseItemFlag;
        baseRecordFlag = o.baseRecordFlag;
        basicLocaleFlag = o.basicLocaleFlag;
        calcEngineFlag = o.calcEngineFlag;
		this.nonDate = o.nonDate;
		this.mixedTypes = o.mixedTypes;
		this.semiMixed = o.semiMixed;
		this.hasString = o.hasString;
		this.hasNumber = o.hasNumber;
		this.hasInteger = o.hasInteger;
		this.hasBlank = o.hasBlank;
        classFlag = o.classFlag;
        derivedItemFlag = o.derivedItemFlag;
        derivedRecordCount = o.derivedRecordCount;
        allAtoms = o.allAtoms; someUnhashed = o.someUnhashed; noMinMax = o.noMinMax;
        shortItems = o.shortItems; spareFlag1 = o.spareFlag1; spareFlag2 = o.spareFlag2;
        grouping = o.grouping != null ? (PivotCache)o.grouping.clone(ci) : null;
        itemList = o.itemList != null ? (ItemList)o.itemList.clone(ci) : null;

        // The base class copy runs after the field's own state and before the records and value
        // format.
        super.sharedCopy(src, ci);

        recordItems.shallowCopy(o.recordItems, ci);
        valueFormat = o.valueFormat != null ? (ValueFormat)o.valueFormat.getDstCopy(ci) : null;
        if (ci.isUndoRollback())
            clearCaches();
    }
    @Override
    public int compare(BufferKey o, CopyContext ci)
    {
        CacheField field = (CacheField)o;
        // Returns 0 when equal and 1 otherwise, so it tests equality and does not order fields.
        // The type flags such as hasString, and copying and deleted, are not part of it.
        return (groupName == null && field.groupName == null || groupName != null && field.groupName != null && groupName.equals(field.groupName))
                && calcName == field.calcName && incrementNotPositive == field.incrementNotPositive
                && mustUngroup == field.mustUngroup && equalsFlag == field.equalsFlag && findFlag == field.findFlag
                && finishReadFlag == field.finishReadFlag && formatStringFlag == field.formatStringFlag && getFlag == field.getFlag
                && baseItemFlag == field.baseItemFlag && baseRecordFlag == field.baseRecordFlag
                && basicLocaleFlag == field.basicLocaleFlag && calcEngineFlag == field.calcEngineFlag
                && classFlag == field.classFlag && derivedItemFlag == field.derivedItemFlag
                && derivedRecordCount == field.derivedRecordCount && items.equals(field.items, ci)
                && (itemList != null ? field.itemList != null && itemList.equals(field.itemList)
                : field.itemList == null) ? 0 : 1;
    }

    protected boolean isCalcName() {return calcName;}
    protected boolean isMustUngroup() {return mustUngroup;}
    protected boolean isEqualsFlag() {return equalsFlag;}
    protected boolean isFindFlag() {return findFlag;}
    protected boolean isFinishReadFlag() {return finishReadFlag;}
    protected boolean isFormatString() {return formatStringFlag;}
    protected boolean isGetFlag() {return getFlag;}
    protected boolean isBaseItemFlag() {return baseItemFlag;}
    protected boolean isBaseRecordFlag() {return baseRecordFlag;}
    protected boolean isBasicLocaleFlag() {return basicLocaleFlag;}
    protected boolean isCalcEngineFlag() {return calcEngineFlag;}
    protected boolean isClassFlag() {return classFlag;}
    /** A calculated field: its values come from a formula over the other fields (PivotTableField). */
    public boolean isFormulaField() {return derivedItemFlag;}
    /**
     * After refreshFlags this is true whenever the field holds numbers, strings, blanks, booleans,
     * errors or dates; setupGroup then picks a DerivedGroup.
     */
    protected boolean needsFinish() {return finishReadFlag || getFlag || calcEngineFlag;}
    /**
     * True for a field of numbers with no text, blanks or dates.
     */
    protected boolean isFinishOnly() {return isFinishReadFlag() && !isGetFlag() && !isCalcEngineFlag();}
    protected int getDerivedRecordCount() {return derivedRecordCount;}

    /**
     * Compares the field's index with the cache's item count.
     */
    protected boolean hasNewIndex() {return getLegacyNewIndex() < cache.getItemCount();}

    protected final StringComparator stringComparator() {return getCache().getStringComparator();}

    /**
     * Each change of grouping bumps it; compare checks it, so two fields regrouped a different
     * number of times differ.
     */
    protected void incrementDerivedRecordCount() {++derivedRecordCount;}

    void setCopying(boolean b) {copying = b;}
    boolean isCopying() {return copying;}

    // the flags of the field record of a file's cache stream
    private boolean allAtoms, someUnhashed, noMinMax, shortItems, spareFlag1, spareFlag2;
    /** The field lists all its items, so that each record of the stream gives its item by index. */
    protected void setAllAtoms(boolean value) {allAtoms = value;}
    /**
     * The read-back is named differently from the setter but returns the same flag.
     */
    protected boolean isIndexed() {return allAtoms;}
    /** The item indexes of the records take two bytes, not one. */
    protected void setShortItems(boolean value) {shortItems = value;}
    protected boolean usesWideIndexes() {return shortItems;}
    protected void setSomeUnhashed(boolean value) {someUnhashed = value;}
    protected void setNoMinMax(boolean value) {noMinMax = value;}
    protected void setSpareFlag1(boolean value) {spareFlag1 = value;}
    protected void setSpareFlag2(boolean value) {spareFlag2 = value;}

    protected void setCalcName(boolean value) {calcName = value;}
    protected void setIncrementNotPositive(boolean value) {incrementNotPositive = value;}
    protected void setMustUngroup(boolean value) {mustUngroup = value;}
    protected void setEqualsFlag(boolean value) {equalsFlag = value;}
    protected void setFindFlag(boolean value) {findFlag = value;}
    protected void setFinishReadFlag(boolean value) {finishReadFlag = value;}
    protected void setFormatString(boolean value) {formatStringFlag = value;}
    protected void setGetFlag(boolean value) {getFlag = value;}
    protected void setBaseItemFlag(boolean value) {baseItemFlag = value;}
    protected void setBaseRecordFlag(boolean value) {baseRecordFlag = value;}
    protected void setBasicLocaleFlag(boolean value) {basicLocaleFlag = value;}
    protected void setCalcEngineFlag(boolean value) {calcEngineFlag = value;}
    protected void setClassFlag(boolean value) {classFlag = value;}
    protected void setFormulaField(boolean value) {derivedItemFlag = value;}

    protected void setValueFormat(ValueFormat newFormat) {valueFormat = newFormat;}

    protected void preAllocateItems(int initialCount) {items.preAllocate(initialCount);}
    /**
     * Before any item exists, the count waits in initialCount for addNumber's DoubleItemList;
     * otherwise recordItems grows to fit.
     */
    protected void preAllocate(int numRecords)
    {
        if (items.getSize() > 0 || compact)
            recordItems.preAllocate(numRecords);
        else
            initialCount = numRecords;
    }

    protected void setGroupName(CharBuffer s) {groupName = s;}
        
    protected final PivotCache getGroupItem() {return grouping;}
    /** The range grouping of the field, which links the fields of a date grouping. */
    protected AutoFillBase getLinkNode() {return grouping instanceof AutoFillBase ? (AutoFillBase)grouping : null;}
    /** True when the field heads its chain of date fields or is linked into one. */
    protected boolean isLinked() {return getLinkNode() instanceof SeriesItem || getLinkNode() != null && getLinkNode().getGroupLink() != null;}
    /** The records are linked to the labels of their ranges again. */
    protected void resetLinks() {if (getLinkNode() != null) getLinkNode().setBaseRecordCount(0);}
    /**
     * These three give the grouping marks plain names: range base (findFlag), grouped (equalsFlag)
     * and has-derived-field (baseRecordFlag).
     */
    protected void setGroupedBase(boolean value) {setFindFlag(value);}
    protected void setGrouped(boolean value) {setEqualsFlag(value);}
    protected void setHasDerivedField(boolean value) {setBaseRecordFlag(value);}
    protected final void setGrouping(PivotCache grouping) {this.grouping = grouping;}
    protected final boolean isGroup() {return grouping != null;}    

    protected void addRecord(CacheItem item) {recordItems.add(item);}
    /**
     * Appends the item at index i as the next record.
     */
    protected void addRecordAt(int i) {recordItems.add(items.getObject(i));}

    /**
     * Records and any pending item list go, the items stay, and the field is marked modified.
     */
    protected final void clearRecords() {recordItems.clear(); itemList = null; modified = true;}
    /**
     * Empties records and items and drops the maps; a pending item list is left in place.
     */
    protected void clearAll() {recordItems.clear(); items.clear(); clearCaches();}

    public EventMulticaster getListenerList() {return listeners;}
    public static class MediatedListenerList extends EventMulticaster {
        @Override
        protected void notifyListener(EventListener l, EventObject e) throws CellException{((Event)e).dispatch((Listener)l);}
        /**
         * The listener class comes from the shared static field, set once on first use.
         */
        public MediatedListenerList() {super(CacheField.listenerClass == null ? (CacheField.listenerClass = Listener.class) : CacheField.listenerClass);}
    }

    /**
     * Generic rethrow: the unchecked cast lets a checked Throwable pass without a throws clause.
     * It never returns, and callers write throw rethrow(err) so the compiler sees a throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T)thrown;
    }

    public static class Array extends com.mirafen.util.NodeArray
    {
        private CacheField[] elements;

        public Array() {super(CacheField.arrayClass == null? (CacheField.arrayClass=CacheField.class):CacheField.arrayClass);}
        @Override
        protected void setArray(Object[] elements) {super.setArray(elements); this.elements = (CacheField[])elements;}
        @Override
        protected CloneableNode sharedNewInstance(CopyContext ci) {return new Array();}
        protected CacheField fieldAt(int index) {return elements[index];}

        protected int indexOfName(CharBuffer text, int startIndex)
        {
	        // The search starts after startIndex, so -1 searches from the start; -1 also comes
	        // back when no field matches.
	        for (int i = startIndex + 1; i < getSize(); ++i) {
		        CacheField field = fieldAt(i);
			    if (field.getName().compare(field.getCache().getGroupInfo(), text, true) == 0)
	                return i;
	        }
	        return -1;
	    }
    }

    /**
     * Written by refreshFlags through the setters and copied in sharedCopy, but not checked in
     * compare.
     */
    private boolean nonDate;
	private boolean mixedTypes;
	private boolean semiMixed;
    private boolean hasString;
    private boolean hasNumber;
    private boolean hasInteger;
    private boolean hasBlank;
	/**
	 * isFieldUsed reads it.
	 */
	private boolean usedInPivotRange;
    /**
     * clearRecords and setDirty(true) set it; update sets it false again.
     */
    private boolean modified;

    /** True when the field's records were loaded again since its last update. */
    protected boolean isModified() {return modified;}
    /** After a load: the type flags and ranges follow the new items (the pivot fields keep their items' settings). */
    protected void update() {modified = false; refreshFlags(); updateRange();}
    protected boolean isFieldUsed() {return usedInPivotRange;}
    protected void setDirty(boolean value) {modified = value;}
    /** The items are made of the item list, so that values can be read by item. */
    protected void prepareValues() {ensureItemList(true, false);}
    /** A calculated item cannot be added to a field grouped by ranges, nor to a text group field. */
    protected void checkCanAddCalculatedItem() throws FillException
    {
        try {
            checkUngroup();
        } catch (CalcException e) {
            throw new FillException(CalcException.eMustUngroup);
        }
    }
    
    public class UnitTestInterface extends BufferBase
    {}
}
