/*
 * Builds and holds a pivot cache: a list of fields (columns of source data), calculated-field
 * formulas in calcFields, and calculated-item rules in rules. As a DataConsumer it is filled by a
 * producer through start, startRow, the put methods and done, in that order. start matches each
 * incoming column name to a reusable field or a new one and lines them up in currentFields by
 * column index. The put methods append values to those fields, and done updates them, asks
 * listeners which fields are used, prunes and renumbers, then fires cacheChanged. Listeners get
 * six kinds of notification through Event objects built once per cache and reused for every fire.
 */
package pivot;

import com.mirafen.CellException;
import com.mirafen.ss.Book;
import com.mirafen.ss.DataProducer;
import com.mirafen.ss.FormulaEvaluator;
import com.mirafen.ss.Formula;
import com.mirafen.ss.RangeSource;
import com.mirafen.ss.TArea;
import com.mirafen.util.ArrayUtil;
import com.mirafen.util.BufferBase;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.CloneableBase;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.CopyStrategy;
import com.mirafen.util.DataConsumer;
import com.mirafen.util.DateTimeValue;
import com.mirafen.util.EventMulticaster;
import com.mirafen.util.LocaleSettings;
import com.mirafen.util.LocaleUtil;
import com.mirafen.util.StringComparator;
import com.mirafen.util.ThreadLocale;
import com.mirafen.util.ValueFormat;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Two field lists coexist. fields holds every cache field, and its position is the index
 * getCalculatedItem uses. currentFields holds only the columns of the load in progress.
 */
public class Cache extends CloneableBase implements PivotCacheModel, DataConsumer
{
    /**
     * Scratch value reused by every putDateTime call and created on the first one.
     */
    private DateTimeValue dateTime;
    /**
     * Built once per cache from the workbook group's locale on first use in getStringComparator.
     */
    private StringComparator stringComparator;
    /**
     * Column i of the current load maps to entry i. It is filled by start, indexed by the put
     * methods, and cleared at the start of start and near the end of done.
     */
    private final CacheField.Array currentFields=new CacheField.Array();
    /**
     * Set by markAssigning when start compacts fields away, and cleared by finishAssigning in done
     * after expired rules are removed.
     */
    private boolean assigning;
    private boolean borrowed;
    private boolean borrowedFinal;
    private boolean refreshOnLoad;
    private boolean clear;
    private boolean cloned;
    private boolean compact;
    private final ListenerList listeners=new ListenerList();
    private boolean copy;
    /**
     * Order matters: start moves fields so that the first itemCount entries follow the columns of
     * the last load.
     */
    private final CacheField.Array fields=new CacheField.Array();
    /**
     * Each rule's data is a CalcFormulas.Item, as releaseItems and visitAllFormulas cast it.
     */
    private final RuleList rules=new RuleList();
    private final CalcFormulas.Array calcFields=new CalcFormulas.Array();
    /**
     * 0 goes with a RangeSource producer and 3 with a BookLink, as set by setProducer.
     * getSourceTypeEnum and compare only recognise these two values.
     */
    private short sourceType;
    /**
     * Reset to 0 by start and incremented once per startRow() call.
     */
    private int rowCount;
    private int storedRows;
    /**
     * Set to the number of columns given to start. done and replaceFormula walk only the first
     * itemCount fields.
     */
    private int itemCount;
    private CharBuffer userName;
    /**
     * Stamped by refreshEngine with the current time from DateTimeValue, or set directly through
     * setRefreshedDate.
     */
    private double refreshedDate;
    private BookLink bookLink;
    private final Book workbook;
    private DataProducer producer;
    /**
     * Each event is an anonymous subclass whose notify calls one Listener method. The group events
     * carry a field only while they are being fired.
     */
    private Event cacheChangedEvent, usedFieldsEvent, calcItemDeletedEvent, startGroupEvent, finishGroupEvent, finishUngroupEvent;
    /**
     * All three versions start at 3, and refreshEngine resets refreshedVersion to 3 after every
     * refresh.
     */
    private int createdVersion=3;
    private int refreshedVersion=3;
    private int minRefreshableVersion=3;
    private String connectionId;
    private boolean invalid;
    private boolean backgroundQuery;

    /**
     * Each callback matches one Event built in the constructors. The group callbacks receive the
     * field set on the event while it is fired.
     */
    public static interface Listener extends EventListener
    {
        /** Fired after cache data changes. */
        void onCacheChanged(Cache cache);
        void onFindUsedFields(Cache cache);
        void onCalcItemDeleted();
        void onStartGroup(CacheField item);
        void onFinishGroup(CacheField item);
        void onFinishUngroup(CacheField item);
    }

    public static class ListenerList extends EventMulticaster
    {
        /**
         * The multicaster hands back each stored listener with the event. The Event itself picks
         * which Listener method to call.
         */
        protected void notifyListener(EventListener listener, EventObject event)
        {
            ((Event)event).notify((Listener)listener);
        }

        public ListenerList()
        {
            // The listener class is kept in a static field.
            super(listenerClass!=null ? listenerClass : (listenerClass = Listener.class));
        }
    }
    /**
     * Shared by all ListenerList instances. It stays null until the first ListenerList constructor
     * stores Listener.class.
     */
    static Class listenerClass;

    /**
     * The event source is always the owning Cache, as the constructors pass this. item is an
     * optional field payload used only by the group events.
     */
    protected abstract static class Event extends EventObject
    {
        protected abstract void notify(Listener listener);
        public Cache getCache()
        {
            return (Cache)getSource();
        }
        private CacheField item;
        protected CacheField getItem()
        {
            return item;
        }
        protected void setItem(CacheField item)
        {
            this.item = item;
        }
        Event(Cache cache)
        {
            super(cache);
        }
    }

    /** Creates a new cache stored in the given workbook. */
    public Cache(Book book)
    {
        // The events are created before any other state, so every notification path is ready as
        // soon as the cache exists.
        cacheChangedEvent = new Event(this)
        {
            protected void notify(Listener listener)
            {
                listener.onCacheChanged(getCache());
            }
        };
        usedFieldsEvent = new Event(this)
        {
            protected void notify(Listener listener)
            {
                listener.onFindUsedFields(getCache());
            }
        };
        calcItemDeletedEvent = new Event(this)
        {
            protected void notify(Listener listener)
            {
                listener.onCalcItemDeleted();
            }
        };
        startGroupEvent = new Event(this)
        {
            protected void notify(Listener listener)
            {
                listener.onStartGroup(getItem());
            }
        };
        finishGroupEvent = new Event(this)
        {
            protected void notify(Listener listener)
            {
                listener.onFinishGroup(getItem());
            }
        };
        finishUngroupEvent = new Event(this)
        {
            protected void notify(Listener listener)
            {
                listener.onFinishUngroup(getItem());
            }
        };

        // Default flags: borrowed and compact start true, while borrowedFinal, refreshOnLoad,
        // clear and cloned start false.
        workbook = book;
        borrowed = true;
        borrowedFinal = false;
        refreshOnLoad = false;
        clear = false;
        cloned = false;
        compact = true;
    }

    /** Creates a new copy of this cache */
    protected Cache(Cache source, CopyContext context)
    {
        // The events are rebuilt rather than copied so their source is the new cache. The
        // remaining state is copied in copyFrom.
        super(source,context);
        cacheChangedEvent = new Event(this)
        {
            protected void notify(Listener listener)
            {
                listener.onCacheChanged(getCache());
            }
        };
        usedFieldsEvent = new Event(this)
        {
            protected void notify(Listener listener)
            {
                listener.onFindUsedFields(getCache());
            }
        };
        calcItemDeletedEvent = new Event(this)
        {
            protected void notify(Listener listener)
            {
                listener.onCalcItemDeleted();
            }
        };
        startGroupEvent = new Event(this)
        {
            protected void notify(Listener listener)
            {
                listener.onStartGroup(getItem());
            }
        };
        finishGroupEvent = new Event(this)
        {
            protected void notify(Listener listener)
            {
                listener.onFinishGroup(getItem());
            }
        };
        finishUngroupEvent = new Event(this)
        {
            protected void notify(Listener listener)
            {
                listener.onFinishUngroup(getItem());
            }
        };

        // workbook is final and so must be set here. getDstCopy maps the source's workbook into
        // the copy context.
        workbook = (Book)ArrayUtil.getDstCopy(source.workbook, context);
    }

    /** Creates a new cache, with the specified engine producing data. */
    public Cache(Book workbook, RangeSource producer)
    {
        // this(workbook) first builds the events and default flags. Type 0 marks a range producer,
        // and bookLink stays null on this path.
        this(workbook);
        sourceType = 0;
        this.producer = producer;
    }

    /** Returns a new copy of this cache. */
    public CloneableNode newInstanceEx(CopyContext context)
    {
        return new Cache(this, context);
    }

    /**
     * Each member is copied through the strategy the selector assigns to it: borrowedFinal for the
     * workbook, full for the listeners, flags, counts, versions and collections. userName is
     * always given a new CharBuffer whatever the strategy. dateTime, stringComparator,
     * currentFields, assigning and connectionId are not touched here.
     */
    protected void copyFrom(BufferKey source, CopyContext context, CopyStrategy selector)
    {
        Cache from = (Cache)source;

        selector.borrowedFinal().copy(from.workbook,this.workbook,context);
        CopyStrategy.CopyMethod sc=selector.full();
        sc.copy(from.listeners,this.listeners,context);
        borrowed = sc.assign(from.borrowed,borrowed,context);
        borrowedFinal = sc.assign(from.borrowedFinal,borrowedFinal,context);
        refreshOnLoad = sc.assign(from.refreshOnLoad,refreshOnLoad,context);
        clear = sc.assign(from.clear,clear,context);
        cloned = sc.assign(from.cloned,cloned,context);
        compact = sc.assign(from.compact,compact,context);
        copy = sc.assign(from.copy,copy,context);
        sourceType = sc.assign(from.sourceType,sourceType,context);
        rowCount = sc.assign(from.rowCount,rowCount,context);
        storedRows = sc.assign(from.storedRows,storedRows,context);
        invalid = sc.assign(from.invalid,invalid,context);
        backgroundQuery = sc.assign(from.backgroundQuery,backgroundQuery,context);
        itemCount = sc.assign(from.itemCount,itemCount,context);
        userName = from.userName!=null ? new CharBuffer(from.userName) : null;
        refreshedDate = sc.assign(from.refreshedDate,refreshedDate,context);
        createdVersion = sc.assign(from.createdVersion,createdVersion,context);
        refreshedVersion = sc.assign(from.refreshedVersion,refreshedVersion,context);
        minRefreshableVersion = sc.assign(from.minRefreshableVersion,minRefreshableVersion,context);
        sc.copy(from.calcFields,this.calcFields,context);
        sc.copy(from.fields,this.fields,context);
        sc.copy(from.rules,this.rules,context);
        bookLink = (BookLink)sc.clone(from.bookLink,bookLink,context);

        super.copyFrom(source, context, selector);
        // The producer is cloned with the borrowed strategy, after the base class has copied its
        // own state.
        producer = (DataProducer)selector.borrowed().clone(from.producer,producer,context);
    }

    /**
     * Works as an equality test, not an ordering: it returns 0 only when the state matches and the
     * producers agree, and 1 otherwise. invalid, backgroundQuery, the versions, rules and
     * calcFields are not compared. For a source type other than 0 or 3 the result is always 1.
     */
    public int compare(BufferKey source, CopyContext context)
    {
        Cache other = (Cache)source;
        if( this.refreshedDate!=other.refreshedDate ) return 1;
        if( this.rowCount!=other.rowCount ) return 1;
        if( this.copy!=other.copy ) return 1;
        if( this.storedRows!=other.storedRows) return 1;
        if( this.itemCount!=other.itemCount ) return 1;
        if( this.sourceType!=other.sourceType) return 1;
        // userName is compared with the group's settings. A null name matches only another null
        // name.
        if( this.userName!=null ? this.userName.compare(getGroupInfo(),other.userName,true)!=0 : other.userName!=null ) return 1;

        if( this.borrowed!=other.borrowed ) return 1;
        if( this.borrowedFinal!=other.borrowedFinal ) return 1;

        if( this.refreshOnLoad!=other.refreshOnLoad ) return 1;
        if( this.clear!=other.clear ) return 1;
        if( this.cloned!=other.cloned ) return 1;
        if( this.compact!=other.compact ) return 1;

        if( !this.fields.equals(other.fields) ) return 1;

        switch( sourceType )
        {
        case 0:
            // Both producers are cast to RangeSource, so a type-0 cache is expected to hold a
            // range producer.
            if( ((RangeSource)producer).isCopyOfSame((RangeSource)other.producer) ) return 0;
            break;
        case 3:
            // The BookLink result is returned as is, so it may differ from 0 and 1.
            return ((BookLink)producer).compare((BookLink)other.producer,context);
        }

        return 1;
    }

    /**
     * bookLink is cleared first so that it is set only when the new producer is a BookLink. A
     * producer of any other type leaves sourceType as it was.
     */
    public void setProducer(DataProducer producer)
    {
        this.producer = producer;
        this.bookLink = null;

        if (producer instanceof RangeSource)
        {
            setSourceType((short)0);
        }
        else if (producer instanceof BookLink)
        {
            this.bookLink = (BookLink)producer;

            setSourceType((short)3);
            ((BookLink)producer).setView(this);
        }
    }

    /**
     * Drops the producer and bookLink together. sourceType keeps its value, so getRef and getSheet
     * still branch on it.
     */
    protected void clearCalcEngine()
    {
        if( producer!=null )
        {
            producer = null;
            bookLink = null;
        }
    }

    /** Returns true if this cache has listeners. */
    protected boolean hasListeners()
    {
        return listeners.size()>0;
    }

    /** Retrieves the source type as a value in an enumeration. */
    protected PivotRecord.EType getSourceTypeEnum()
    {
        // Any value other than 0 or 3 maps to null.
        switch (this.sourceType)
        {
        case 0:
            return PivotRecord.EType.eList;
        case 3:
            return PivotRecord.EType.eSXExternalData;
        default:
            return null;
        }
    }

    /**
     * Inverse of the copy flag that start clears and updateCopyFlag sets.
     */
    protected final boolean needsCopy()
    {
        return !copy;
    }

    protected final boolean isBorrowed()
    {
        return borrowed;
    }

    protected final boolean isBorrowedFinal()
    {
        return borrowedFinal;
    }

    protected final boolean refreshOnLoad()
    {
        return refreshOnLoad;
    }

    protected final boolean isClear()
    {
        return clear;
    }

    protected final boolean isCloned()
    {
        return cloned;
    }

    protected final boolean isCompact()
    {
        return compact;
    }

    protected final RuleList getItemList()
    {
        return rules;
    }

    protected final void setBorrowed(boolean value)
    {
        this.borrowed = value;
    }

    protected final void setBorrowedFinal(boolean value)
    {
        this.borrowedFinal = value;
    }

    protected final void setRefreshOnLoad(boolean value)
    {
        this.refreshOnLoad = value;
    }

    protected final void setClear(boolean value)
    {
        this.clear = value;
    }

    protected final void setCloned(boolean value)
    {
        this.cloned = value;
    }

    /** Marks whether this should be compacted */
    protected final void setCompact(boolean value)
    {
        this.compact = value;
    }

    protected final void markAssigning()
    {
        this.assigning = true;
    }

    /**
     * Runs inside done: rules that have expired are dropped before listeners hear of the change.
     */
    private void finishAssigning()
    {
        rules.removeExpired();
        assigning = false;
    }

    protected final void setRowCount(int value)
    {
        this.rowCount = value;
    }

    protected final void setStoredRows(int value)
    {
        this.storedRows = value;
    }

    protected final void setItemCount(int value)
    {
        this.itemCount = value;
    }

    protected final void setUserName(CharBuffer value)
    {
        this.userName = value;
    }

    protected final void setRefreshedDateValue(double value)
    {
        this.refreshedDate = value;
    }

    protected final void setSourceType(short value)
    {
        this.sourceType = value;
    }

    /** Marks the cache as one that must be refreshed before its data is used. */
    protected final void setInvalid(boolean value)
    {
        this.invalid = value;
    }

    /** Marks the cache as one whose source query runs in the background. */
    protected final void setBackgroundQuery(boolean value)
    {
        this.backgroundQuery = value;
    }

    /**
     * Ends the reading of the cache from a file: each field's groupings link the records to their
     * labels, the rules of the calculated items find their fields and items by the indexes read,
     * and the fields and items are numbered.
     */
    protected void finishLoading()
    {
        // Runs once all records are read. The rules are finished after the fields, and
        // resetItemIndexes then numbers everything finishRead produced.
        for( int i=0; i<fields.getSize(); i++ )
        {
            fields.fieldAt(i).finishRead();
        }
        for( int i=0, n=getItemListSize(); i<n; i++ )
        {
            getItemAt(i).finishRead();
        }
        resetItemIndexes();
    }

    /** Ensures enough space is available internally for specified number of fields. */
    protected void preAllocateItems(int count)
    {
        fields.preAllocate(count);
    }

    /** Returns the object providing source data. */
    protected DataProducer getCalcEngine3()
    {
        return producer;
    }

    /** Returns the workbook where this cache is stored. */
    protected final Book getWorkbook()
    {
        return workbook;
    }

    /** Returns the workbook's group. */
    protected final ThreadLocale getGroupInfo()
    {
        return getWorkbook().getGroup();
    }

    /** Retrieves number of rows available for a source area. */
    protected int getRowCount()
    {
        return this.rowCount;
    }

    /** Retrieves number of fields in this cache. */
    protected int getCalculatedCount()
    {
        return fields.getSize();
    }

    /** Retrieves number of items in this cache. */
    protected int getItemCount()
    {
        return this.itemCount;
    }

    protected int getItemListSize()
    {
        return rules.size();
    }

    /** Retrieves the specified item. */
    protected FormatRule getItemAt(int index)
    {
        return rules.ruleAt(index);
    }

    protected void addItem(FormatRule item)
    {
        rules.insertRule(item);
    }

    protected int getFieldListSize()
    {
        return calcFields.getSize();
    }

    protected CalcFormulas.Field getFieldAt(int index)
    {
        return calcFields.elementAt(index);
    }

    protected void setFieldAt(CalcFormulas.Field field, int index)
    {
        // An index equal to the size appends. Otherwise the new formula takes over the old one's
        // cache field, and that field is pointed back at the new formula before the slot is
        // replaced.
        if( index==getFieldListSize() )
        {
            calcFields.add(field);
        }
        else
        {
            CacheField cacheField = this.calcFields.elementAt(index).getCacheField();
            field.setCacheField(cacheField);
            ((PivotTableField)cacheField).setTableField(field);
            calcFields.setObject(index,field);
        }
    }

    protected short getSourceTypeValue()
    {
        return this.sourceType;
    }

    protected double getRefreshedDateValue()
    {
        return this.refreshedDate;
    }

    /** Stores the current system user name and returns it. */
    protected String getUserName()
    {
        // The stored name is overwritten with the system property on every call. A value set
        // through setRefreshedBy is therefore replaced when read back.
        if (this.userName == null)
        {
            this.userName = new CharBuffer();
        }
        this.userName.init(System.getProperty("user.name"));

        return this.userName.toString();
    }

    protected final StringComparator getStringComparator()
    {
        if (this.stringComparator == null)
        {
            this.stringComparator = LocaleUtil.getStringComparator(getGroupInfo());
        }

        return this.stringComparator;
    }

    /** Returns the field at the given index. */
    protected CacheField getCalculatedItem(int index)
    {
        return (CacheField)this.fields.getObject(index);
    }

    /** Adds a new field and returns it.
        @param isPivotField create a pivot field.
     */
    protected CacheField addCalculatedItem(boolean isPivotField)
    {
        // Appends at the end, then renumbers all fields so their indexes match their positions.
        CacheField other = isPivotField ? new PivotTableField(this) : new CacheField(this);

        fields.add(other);
        fields.setNewIndexToIdentity();

        return other;
    }

    /** Adds a new field with the given name at the end and returns it. */
    protected CacheField addNamedItem(CharBuffer name)
    {
        CacheField other = new CacheField(this, name);
        // The new index is the size before adding, i.e. the field's own future position. For
        // example, with 4 fields the new one gets 4. Other fields are not renumbered.
        other.setLegacyNewIndex(fields.getSize());
        fields.add(other);
        return other;
    }

    /** Removes the specified field. */
    protected void removeCalculatedItem(CacheField cacheField)
    {
        // Removing shifts later fields down, so indexes are renumbered to match positions.
        fields.remove(cacheField);
        fields.setNewIndexToIdentity();
    }

    public EventMulticaster getListenerList()
    {
        return listeners;
    }

    /** Notifies the given listener that this cache has changed. */
    protected void fireCacheChanged(Listener whom)
    {
        // Calls the single listener directly, bypassing the listener list.
        cacheChangedEvent.notify(whom);
    }

    /** Prepares all fields. */
    protected void refreshItems()
    {
        for( int i=0; i<fields.getSize(); i++ )
        {
            fields.fieldAt(i).resetCalculatedItems();
        }
    }

    /** Releases all fields, calculated fields and calculated item rules. */
    protected void releaseItems()
    {
        // Field read-finishing and the release of calculated fields come first. The rules are
        // ended, then each rule's item is released from the last to the first.
        for( int i=0; i<fields.getSize(); i++ )
        {
            fields.fieldAt(i).finishRead();
        }

        for( int i=0; i<getFieldListSize(); i++ )
        {
            getFieldAt(i).release();
        }

        rules.endAllRules();
        int size = getItemListSize();
        for( int i=size; --i>=0; )
        {
            CalcFormulas.Item item = (CalcFormulas.Item)getItemAt(i).getData();
            item.release(this);
        }
        // The fields' items (and the group labels finishRead made) are numbered for the tables.
        resetItemIndexes();
    }

    /** Sets up mapping so an item may be accessed by an index. */
    protected void resetItemIndexes()
    {
        // Field order is numbered first, then each field's own items, walking from the last field.
        fields.setNewIndexToIdentity();
        for( int i=getCalculatedCount(); --i>=0; )
        {
            fields.fieldAt(i).resetIdentity();
        }
    }

    /** Marks formulas used for calculated items. */
    public void visitAllFormulas(boolean doVisitNames, boolean doVisitFonts, boolean doVisitCellStyles,
        boolean doVisitCellFormats, short doVisitStyles) throws InterruptedException
    {
        // The range producer is marked used only for source type 0.
        if (this.producer != null && getSourceTypeValue() == (short)0)
        {
            ((RangeSource)this.producer).setUsed();
        }

        for (int i = 0; i < this.rules.size(); ++i)
        {
            // Rules without data, or whose item has no formula, are skipped.
            CalcFormulas.Item f = (CalcFormulas.Item)this.rules.ruleAt(i).getData();
            if (f != null)
            {
                if (f.getFormula() != null)
                {
                    f.getFormula().setUsed();
                }
            }
        }
        calcFields.markUsed();
    }

    protected void refreshEngine() throws CellException
    {
        // Hands this cache to the producer. The date and version are stamped only if refresh
        // returns without throwing, and producer must not be null.
        this.producer.refresh(this);
        this.refreshedDate = DateTimeValue.getCurrentExcelTime();
        this.refreshedVersion = 3;
    }

    /** Starts a new set of data. */
    public void start(CharBuffer groupByValues[], ValueFormat[] groupByFormats)
    {
        // Clearing copy makes needsCopy true until updateCopyFlag runs. Every field is marked
        // unused so that only fields matched to a column, or formula fields, survive the
        // compaction below.
        copy = false;

        getGroupInfo();
        fields.setNewIndexToUnused();
        currentFields.clear();

        for( int i=0; i<groupByValues.length; i++ )
        {
            CacheField other;

            CharBuffer name=groupByValues[i];
            int counter=0;

            // The first pass tries the raw column name, and each retry appends the counter. For a
            // column named A, the tries are A, then A2, then A3, because counter is already 2 on
            // the first retry.
            do
            {
                // retries append a counter to the column name
                if( counter++>0 )
                {
                    name = new CharBuffer(groupByValues[i]);
                    name.append(counter);
                }

                int j = this.fields.indexOfName(name, i-1);
                other = j>=0 ? this.fields.fieldAt(j) : null;

                // An existing field is reused only if it is not a formula field, and either is not
                // grouped or its group allows reuse.
                if( other!=null && (!other.isGroup() || other.getGroupItem().allowsReuse()) && !other.isFormulaField())
                {
                    // reused field, moved to the column's position
                    if( i!=j )
                    {
                        // The field is moved so that its position equals the column index i.
                        fields.delete(j,1);
                        fields.insert(i,other);
                    }
                    other.setUsedIndexFlag();
                    other.rebuildGroupMaps();
                }
                else
                {
                    // a name already taken by an earlier column is retried with another suffix
                    int dup=0;
                    for( ; dup<i; dup++ )
                    {
                        if( name.compare(getGroupInfo(),getCalculatedItem(dup).getName(),true)==0 )
                        {
                            break;
                        }
                    }

                    // Clearing other forces another pass of the loop with the next suffix.
                    if( dup<i )
                    {
                        other = null;
                    }
                    else
                    {
                        // New fields are appended and then moved into position i when the end is
                        // not already i.
                        other = addNamedItem(name);
                        other.setUninitializedIndexFlag();

                        if( (fields.getSize()-1) != i )
                        {
                            fields.delete(fields.getSize()-1,1);
                            fields.insert(i,other);
                        }
                    }
                }
            }
            while(other==null);

            // Position i of currentFields now holds column i's field, which the put methods rely
            // on.
            currentFields.add(other);

            other.resetNewIndexToUnused();
            // The field's records are cleared so the new load starts empty, and groupByFormats,
            // when given, must have one entry per column.
            other.clearRecords();
            if( groupByFormats!=null )
            {
                other.setValueFormat(groupByFormats[i]);
            }
        }

        // mark needed calculated items
        for( int i=0; i<fields.getSize(); i++ )
        {
            CacheField cacheField = getCalculatedItem(i);
            if( cacheField.isFormulaField() )
            {
                cacheField.setUsed();
            }
        }

        // remove unused
        int size = fields.getSize();
        // If the compaction dropped any field, markAssigning arranges for done to purge expired
        // rules through finishAssigning.
        fields.compact(0);
        if( fields.getSize()!=size )
        {
            markAssigning();
        }
        this.fields.setNewIndexToIdentity();

        setItemCount(groupByValues.length);
        rowCount = 0;
    }

    /** Signals start of a new sequence of data. */
    public void start(int groupByValues)
    {
        // Only the CharBuffer overload of start is supported.
        throw new UnsupportedOperationException();
    }

    /** Signals start of a new row of data. */
    public void startRow(CharBuffer rowCaption)
    {
    }

    /** Signals start of a new row of data. */
    public void startRow()
    {
        ++rowCount;
    }

    /** Signals that data collection is done. */
    public void done(boolean delayUpdate)
    {
        // delayUpdate forces every field to update, otherwise only modified ones do. Entries are
        // then reset, unused entries are removed with the listeners' help, and the fields are
        // compacted, group-finished and renumbered. After that the cache fires cacheChanged and
        // tidies the fields. A CellException from any step stops the rest and is not passed on,
        // leaving currentFields uncleared.
        try
        {
            int size0 = fields.getSize();
            for( int i=0; i<size0; i++ )
            {
                CacheField field = fields.fieldAt(i);
                if( delayUpdate || field.isModified() ) field.update();
            }
            for( int i=size0; --i>=0; ) fields.fieldAt(i).resetEntries();
            removeUnusedEntries();

            int size = fields.getSize();
            for( int i=0; i<size; i++ )
            {
                fields.fieldAt(i).compactUnused();
            }

            for( int i=0; i<size; i++ )
            {
                fields.fieldAt(i).finishGroup();
            }

            // Only the first itemCount fields, the columns of this load, are notified.
            for (int i = 0; i < this.getItemCount(); ++i)
            {
                fields.fieldAt(i).notifyAlternateStorage();
            }

            for( int i=0; i<size; i++ )
            {
                fields.fieldAt(i).resetIdentity();
            }
            // finishAssigning runs before cacheChanged, so listeners see the rule list already
            // purged.
            finishAssigning();
            listeners.notifyAll(cacheChangedEvent);

            for( int i=size; --i>=0; )
            {
                CacheField cacheField = fields.fieldAt(i);
                // Only fields flagged as reused in start compact their items, and every field
                // drops its caches.
                if( cacheField.isUsedIndexFlag() )
                {
                    cacheField.compactItems();
                }
                cacheField.clearCaches();
            }

            currentFields.clear();
        }
        catch( CellException e_ )
        {
            // ignored
        }
    }

    /** Clears the used flags of all fields. */
    private void clearFieldMarks()
    {
        for( int i=0, n=getCalculatedCount(); i<n; i++ )
        {
            CacheField cacheField = fields.fieldAt(i);
            cacheField.setUsedInPivotRangeXXXtodo(false);
        }
    }

    /**
     * Marks must be cleared before the event, or stale marks would keep fields. Listeners mark the
     * fields they use, and any field left unmarked drops its unused entries.
     */
    private void removeUnusedEntries() throws CellException
    {
        clearFieldMarks();
        listeners.notifyAll(usedFieldsEvent);
        for( int i=0, n=getCalculatedCount(); i<n; i++ )
        {
            CacheField field = fields.fieldAt(i);
            if( !field.isFieldUsed() ) field.removeUnused();
        }
    }

    /** Stores a boolean value */
    public void putBoolean(int cacheField, boolean value)
    {
        // cacheField is a column index into currentFields, valid only between start and done.
        currentFields.fieldAt(cacheField).addBoolean(value,true);
    }

    /** Stores a date and time value */
    public void putDateTime(int cacheField, double datetime)
    {
        CacheField target=currentFields.fieldAt(cacheField);
        if( dateTime==null ) dateTime = new DateTimeValue();
        // The serial value is split into calendar parts with the workbook group's locale before it
        // is stored.
        dateTime.numberToDateTime(getWorkbook().getGroup().getBasicLocaleInfo(),datetime,3);
        target.addDate(dateTime.m_nYear,dateTime.m_nMonth,dateTime.m_nDay,
            dateTime.m_nHour,dateTime.m_nMinute,dateTime.m_nSecond,true);
    }

    /** Stores a double value */
    public void putDouble(int cacheField, double value)
    {
        currentFields.fieldAt(cacheField).addNumber(value,true);
    }

    /** Stores an error value */
    public void putError(int cacheField, int value)
    {
        currentFields.fieldAt(cacheField).addError(value,false,true);
    }

    /** Stores a string value */
    public void putText(int cacheField, CharBuffer value)
    {
        // truncated to 255 characters
        if (value.m_nLength > 255)
        {
            // Text longer than 255 characters is replaced by a buffer over its first 255; for
            // example, 300 characters keep characters 0 to 254.
            value = new CharBuffer(value.m_chars, 0, 255);
        }

        currentFields.fieldAt(cacheField).addStringItem(value,true);
    }

    /** Stores an empty value. */
    public void putEmpty(int cacheField)
    {
        currentFields.fieldAt(cacheField).addBlank(true);
    }

    /** Determines whether this accepts row labels. */
    public boolean wantsRowLabels()
    {
        // These answers tell the producer what to send: column labels and per-column formats are
        // accepted, row labels are not.
        return false;
    }

    /** Determines whether this accepts column labels. */
    public boolean wantsColLabels()
    {
        return true;
    }

    /** Determines whether this requires labels for headers. */
    public boolean requiresLabels()
    {
        return true;
    }

    /** Determines whether this accepts value formats for each column. */
    public boolean wantsValueFormats()
    {
        return true;
    }

    /** Resets the field index mapping. */
    protected void resetIndexing()
    {
        fields.setNewIndexToIdentity();
    }

    /** Fires notification that cache has changed. */
    protected void notifyCacheChanged() throws CellException
    {
        listeners.notifyAll(cacheChangedEvent);
    }

    /** Fires notification that grouping of a field starts. */
    protected void fireStartGroup(CacheField field) throws CellException
    {
        // The shared event holds the field only while listeners run, then drops it.
        startGroupEvent.setItem(field);
        listeners.notifyAll(startGroupEvent);
        startGroupEvent.setItem(null);
    }

    /** Fires notification that grouping of a field is finished. */
    protected void fireFinishGroup(CacheField field) throws CellException
    {
        finishGroupEvent.setItem(field);
        listeners.notifyAll(finishGroupEvent);
        finishGroupEvent.setItem(null);
    }

    /** Fires notification that ungrouping of a field is finished. */
    protected void fireFinishUngroup(CacheField field) throws CellException
    {
        finishUngroupEvent.setItem(field);
        listeners.notifyAll(finishUngroupEvent);
        finishUngroupEvent.setItem(null);
    }

    /** Returns the suggested name with the first numeric suffix, from 2 on, not used by any field. */
    protected CharBuffer makeUniqueName(CharBuffer suggest)
    {
        // Suffixes start at 2, so the bare name is never returned. For "Sum" with a field named
        // "Sum2", "Sum2" is taken and "Sum3" is returned. Fields without a name are ignored.
        int size = getCalculatedCount();

        CharBuffer full=new CharBuffer();
        for( int suffix=2; true; suffix++ )
        {
            full.init(suggest);
            full.append(suffix);

            boolean test=false;
            for (int i = 0; i < size; i++)
            {
                CharBuffer buffer = getCalculatedItem(i).getName();
                if (buffer != null && getStringComparator().compare(full.m_chars,full.m_nLength,
                    buffer.m_chars,buffer.m_nLength,true)==0)
                {
                    test=true;
                    break;
                }
            }
            if( !test ) break;
        }

        return full;
    }

    protected void removeItem(int index, int newIndex) throws CellException
    {
        // The rule is moved within the list, then listeners are told.
        rules.moveRule(newIndex,index);
        this.notifyCacheChanged();
    }

    /**
     * The rule at index is removed and all indexes are marked unused. The remaining rules are
     * invalidated, then each column field drops calculated items no longer used, as judged with
     * the parser, before renumbering and notifying.
     */
    protected void replaceFormula(int index, PtSource parser) throws CellException
    {
        rules.removeRule(rules.ruleAt(index));
        fields.setNewIndexToUnused();

        for( int i=0; i<itemCount; ++i )
        {
            getCalculatedItem(i).resetNewIndexToUnused();
        }

        for( int i=0, n=getItemListSize(); i<n; i++ )
        {
            getItemAt(i).invalidate();
        }

        for( int i=0; i<itemCount; ++i )
        {
            getCalculatedItem(i).removeUnusedCalculatedItems(parser);
        }
        resetItemIndexes();

        this.notifyCacheChanged();
    }

    protected void defineName(CharBuffer source, CharBuffer formula, PtSource parser,
        LocaleSettings localeSettings) throws CellException
    {
        PivotTableField cacheField = null;
        PivotRangeImpl context = parser.getContext();
        // An existing field with this name is redefined. It is rejected with eCalcName when
        // isFieldNotInPageArea is false.
        int id = context.indexOfField(source);
        if( id>=0 )
        {
            CachePivotField fieldItem = context.getItem(id);
            if( !fieldItem.isFieldNotInPageArea() ) throw new FillException(FillException.eCalcName);
            cacheField = (PivotTableField)fieldItem.getCacheField();
        }
        // A leading '=' is stripped before parsing.
        if( formula.charAt(0)=='=' ) formula=formula.substring(1);

        parser.clear();
        parser.setDigitsAllowed(true);
        parser.setPageEnabled(false);
        parser.setClipEnabled(false);
        parser.setUsePendingFields(false);
        Formula f2 = getWorkbook().getCalcEngine().parse(formula,getWorkbook(), parser, null, localeSettings);
        CalcFormulas.Field field = new CalcFormulas.Field(null,f2,parser.copyTokens());

        // check for circular references
        if( cacheField!=null )
        {
            // Depth-first search for cycles: sets holds the chain of field indexes from the field
            // being defined, and current holds the next name to scan at each level. For example,
            // when redefining X (index 5) to use Y (7), whose formula uses X, the chain becomes
            // [5,7], and X's 5 is found in it, so eCircularFields is thrown.
            int[] sets = new int[this.getFieldListSize()+1];
            int[] current = new int[this.getFieldListSize()+1];

            int selected=0;
            calcFields.find(cacheField.getTableField());

            sets[0] = cacheField.getLegacyNewIndex();
            current[0]=0;
            CalcFormulas.Field f=field;
            do
            {
                if( f.getNameCount()>0 )
                {
                    // find the next calculated field referenced by the formula
                    int nameIndex;
                    for( nameIndex=current[selected]; nameIndex<f.getNameCount(); nameIndex++ )
                    {
                        Name link = f.getName(nameIndex);
                        if( !link.isNameError() )
                        {
                            CacheField other = link.getCacheField();
                            if( other.isFormulaField() )
                            {
                                int newIndex=other.getLegacyNewIndex();

                                {
                                    int test=0;
                                    for( ; test<=selected; test++ )
                                    {
                                       if( newIndex==sets[test] )
                                       {
                                           throw new PivotException(PivotException.eCircularFields);
                                       }
                                    }
                                }

                                // Pushing advances selected twice, because the loop condition
                                // takes one back. The net effect is one level deeper.
                                current[selected] = nameIndex+1;
                                selected++;
                                current[selected]=0;
                                sets[selected]=newIndex;
                                selected++;
                                break;
                            }
                        }
                    }
                }

                // When the scan finds nothing, the loop steps back. Level 1 resumes on the formula
                // being defined, because its field still holds the old formula.
                if( selected>0 )
                {
                    cacheField = (PivotTableField)getCalculatedItem(sets[selected-1]);
                    f = selected!=1 ? cacheField.getTableField() : field;
                }
            }
            while( selected-- > 0 );
        }

        // A new name creates a pivot field and appends its formula. An existing one has its
        // formula replaced in the old formula's slot.
        if( cacheField==null )
        {
            cacheField = (PivotTableField)addCalculatedItem(true);
            cacheField.setGroupName(source);
            calcFields.add(field);
        }
        else
        {
            int index = calcFields.find(cacheField.getTableField());
            calcFields.setObject(index,field);
        }

        // The field and its formula are linked both ways before listeners are told.
        cacheField.setTableField(field);

        field.setCacheField(cacheField);

        notifyCacheChanged();
    }

    protected void removeField(PivotTableField field) throws CellException
    {
        // Both the formula and the field are removed, then indexes are renumbered to the new
        // positions.
        calcFields.remove(field.getTableField());
        fields.remove(field);
        fields.setNewIndexToIdentity();

        notifyCacheChanged();
    }

    /** Updates flags relating to whether a copy is needed. */
    protected void updateCopyFlag(int rows)
    {
        // copy ends true when there are no fields, itemCount is not positive, or rowCount differs
        // from rows. For example, 100 rows stored with rows 120 gives true.
        copy = false;
        if( getCalculatedCount()<=0 || itemCount <= 0 || rowCount!=rows )
        {
            copy = true;
        }
    }

    public int findFieldIndex(RgbColor color)
    {
        return this.fields.find(color);
    }

    protected RuleList.LastRelevantEvaluator createLastRelevantEvaluator(PivotRangeImpl context)
    {
        // The evaluator is an inner instance bound to this cache's rule list.
        return rules.new LastRelevantEvaluator(context);
    }

    /**
     * A missing class prints its stack trace and yields null.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch( ClassNotFoundException e )
        {
            e.printStackTrace();
            return null;
        }
    }

	public void setEnableRefresh(boolean enableRefresh)
    {
		// not used
	}

	public void setRefreshedBy(String refreshedBy)
    {
		// getUserName later replaces this value with the system user name.
		setUserName(new CharBuffer(refreshedBy));
	}

	public void setRefreshedDate(double refreshedDate)
    {
        setRefreshedDateValue(refreshedDate);
	}

	public void setCreatedVersion(int createdVersion)
    {
        this.createdVersion = createdVersion;
	}

	public void setRefreshedVersion(int refreshedVersion)
    {
        this.refreshedVersion = refreshedVersion;
	}

	public void setMinRefreshableVersion(int minRefreshableVersion)
    {
        this.minRefreshableVersion = minRefreshableVersion;
	}

	public void setRecordCount(int recordCount)
    {
        setRowCount(recordCount);
	}

	public void setSheetSource(String sheet, TArea consolidationRange) throws PlotValues, SheetSourceException
    {
        // The calc engine resolves the range. setProducer sets type 0 only if the result is a
        // RangeSource.
        setProducer(getWorkbook().getCalcEngine().getConsolidationRange(getWorkbook(),sheet,consolidationRange));
	}

    public void setFormula(String formula) throws CellException
    {
        CharBuffer buffer = new CharBuffer(formula);
        LocaleSettings ls = this.getGroupInfo().getBasicLocaleInfo();
        FormulaEvaluator calcEngine = this.getWorkbook().getCalcEngine();
        // the parser is created but not used further
        new PtSource(
            new PivotRangeImpl(this.getWorkbook(),this.getWorkbook().getSheetImpl(0),this));

        // A null formula still adds a rule, whose item has no formula; visitAllFormulas skips such
        // items. Parsing is done against the first sheet.
        Formula f = (formula != null) ?
            calcEngine.parse(buffer, this.getWorkbook(), this.getWorkbook().getSheetImpl(0),
                                     0, 0, 0, null, ls) : null;
        CalcFormulas.Item item = new CalcFormulas.Item(f, new Name.Array());

        // The rule is appended through addItem with the item as its data.
        FormatRule rule = FormatRule.createCalculatedItemsRule(this);
        rule.setData(item);
        addItem(rule);
    }

    public CacheField makeField(String name, boolean isPivotField)
    {
        return createField(new CharBuffer(name), isPivotField);
    }

    CacheField createField(CharBuffer caption, boolean isPivotField)
    {
        // Like addCalculatedItem, but the new field is named through setGroupName before it is
        // added.
        CacheField other = isPivotField ? new PivotTableField(this) : new CacheField(this);
        other.setGroupName(caption);
        fields.add(other);
        fields.setNewIndexToIdentity();

        return other;
    }
    int getCreatedVersion() { return this.createdVersion; }

    //
    // JavaBeans properties
    //

    public int getIndex() { return this.getLegacyNewIndex(); }

    /** Retrieves the number of entries contained in the cache. */
    public int getRecordCount() { return this.getRowCount(); }

    /** Retrieves the number of calculated items defined in the cache. */
    public int getCalculatedItemCount() { return getItemListSize(); }

    /**
     * Compares the first field's record count with rowCount, so at least one field must exist.
     */
    boolean hasAllRecords() { return this.getCalculatedItem(0).getRecordCount()==getRowCount(); }

    public int getSourceType() { return getSourceTypeValue(); }

    /**
     * Through getUserName, which stores and returns the current system user name rather than the
     * stored value.
     */
    public String getRefreshedBy() { return getUserName(); }
    public double getRefreshedDate() { return getRefreshedDateValue(); }
    /** Version of last refresh. */
    public int getRefreshedVersion() { return refreshedVersion; }

    /** Minimum version that can refresh this cache definition. */
    public int minRefreshableVersion() { return this.minRefreshableVersion; }

    /** Retrieves the cells source, that is used if this is a consolidation range. */
    public TArea getRef()
    {
        TArea area=new TArea();
        // Only range sources fill the area; other types return a fresh, unfilled TArea.
        if( getSourceTypeValue()==(short)0 ) ((RangeSource)getCalcEngine3()).getFormula(getWorkbook()).getRange(area);
        return area;
    }

    /** Retrieves the sheet, that is used if this is a consolidation range. */
    public String getSheet()
    {
        if( getSourceTypeValue()==(short)0 )
        {
            return ((RangeSource)getCalcEngine3()).getSheet();
        }
        else
        {
            // Non-range sources report the name of the workbook's first sheet.
            return getWorkbook().getSheet(0).getName();
        }
    }

    int getMinRefreshableVersion() { return this.minRefreshableVersion; }

    /** Clears the field marks and notifies listeners to find the used fields. */
    public void findUsedFields() throws CellException
    {
        // The same first two steps as removeUnusedEntries, without removing anything.
        clearFieldMarks();
        listeners.notifyAll(usedFieldsEvent);
    }

    public void setConnectionID(String connectionID)
    {
        this.connectionId = connectionID;
    }

    public String getConnectionID()
    {
        return connectionId;
    }

    public class UnitTestInterface extends BufferBase
    {
    }

}
