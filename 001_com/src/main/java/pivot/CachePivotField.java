/*
 * Keeps a pivot field's ordered item list in step with the cache field it wraps, and answers the
 * layout's questions about those items: which are hit, shown, calculated, selected as the page
 * item, or reached by a cache index. updateItems, or rebuildFromSource for text groups, rebuilds
 * itemList from the cache field's derived items. Existing entries keep their place, and subtotal
 * entries go at the tail, their number held in subtotalItemCount. Calculated-item and formula
 * operations borrow the table's name source and hand it back afterwards. AutoSort reorders
 * itemList by summary values, and AutoShow borrows its settings to pick the top or bottom
 * itemPageCount items into a separate view that lookups use while it exists. Most other methods
 * are flag accessors and settings-style setters and getters over the private fields, often under
 * different names.
 */
package pivot;

import com.mirafen.ss.ReferenceException;
import com.mirafen.CellException;
import com.mirafen.ss.Formula;
import com.mirafen.ss.FormulaEvaluator;
import com.mirafen.util.CellValue;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.CryptException;
import com.mirafen.util.LocaleUtil;
import com.mirafen.util.TextSink;
import com.mirafen.util.ThreadLocale;
import com.mirafen.util.DateTimeValue;
import com.mirafen.util.ValueFormat;

/**
 * Registers with its cache field through formatListener, which is built with this as the listener,
 * and drops that registration and the two summary listeners in sharedDispose.
 */
public class CachePivotField extends PivotField implements CacheField.Listener {

    /**
     * Scratch buffer that setPage2, addCalculatedItemImpl, deleteCalculatedItem2 and setFormula
     * re-init from a String on each call, so its contents last only until the next of these calls.
     */
    private final CharBuffer nameBuffer = new CharBuffer();

    /**
     * Scratch buffer for the formula text in addCalculatedItemImpl, re-initialised on each call.
     */
    private final CharBuffer formulaBuffer = new CharBuffer();

    /**
     * Reused by formatValue for every value it formats, so its contents are only meaningful during
     * one call.
     */
    private final CellValue cellValue;

    /**
     * The one sink that formatValue writes into; formatValue returns getBufferWithSpaces() of this
     * sink.
     */
    private final TextSink stringSink;

    /**
     * Created on first use by getAutoSorter and then kept; AutoShow's constructor uses it to sort
     * and to relink.
     */
    private AutoSort autoSorter;

    /**
     * Non-null between startAutoShow and stopAutoShow; while set, getVisibleItem, getVisibleCount
     * and getShownItem read its snapshot instead of itemList.
     */
    private AutoShow autoShow;

    /**
     * Raised around the sort inside AutoShow's constructor and lowered there again, even when the
     * sort fails; read by isClearPending, written by setClear.
     */
    private boolean autoShowPending;

    /**
     * True only while AutoSort.sort runs itemList.sort; read by isClearHitPending, written by
     * setClearHit.
     */
    private boolean sortPending;

    /**
     * Workbook format index set by setClone; refresh resolves it into valueFormat.
     */
    private int valueFormatIndex;

    /**
     * Holds the regular entries followed by subtotalItemCount subtotal entries at the tail;
     * appendItem inserts before that tail, createItem adds after it.
     */
    private final SD.Array itemList;

    private Subtotal.ESubtotalType subtotalType; // automatic, custom, none

    /**
     * Indexed 0 to 10 in the order of the setWant...Subtotal methods (0 sum, 1 countA, 2 average,
     * 3 max, 4 min, 5 product, 6 count, 7 stdDev, 8 stdDevP, 9 var, 10 varP); addSubtotalItems
     * reads it only when subtotalType is eCustom.
     */
    private boolean[] subtotals; // 11 subtotal types

    /**
     * Number of subtotal entries at the tail of itemList; getItemCount2 subtracts it, appendItem
     * inserts before those entries, and removeUnusedItems resets it to 0.
     */
    private int subtotalItemCount;

    /**
     * Read by isInner2 and wantAllItemsShown; written by setDispose and setWantAllItemsShown.
     */
    private boolean allItemsShown;

    /**
     * Read by isFilterable and allowDragToRow; written by setAllItemsHidden and setAllowDragToRow.
     */
    private boolean dragToRow;

    /**
     * Read by isSortable and allowDragToColumn; written by setAutomatic and setAllowDragToColumn.
     */
    private boolean dragToColumn;

    /**
     * Read by isSubtotalable and allowDragToPage; written by setCannotGroup and
     * setAllowDragToPage.
     */
    private boolean dragToPage;

    /**
     * Read by isAllowedDefault and allowDragOff; written by setCannotUseAlternateBifStorage and
     * setAllowDragOff.
     */
    private boolean dragOff;

    /**
     * Read by isCannotUseCustomSubtotals. setSortType sets it for any nonzero type, and
     * getSortType returns 0 while it is false. Removing the sort summary resets it to false.
     */
    private boolean autoSort;

    /**
     * Read by isCustom. With autoSort set, it picks getSortType 1 when true and 2 when false;
     * AutoSort.sort passes its negation to itemList.sort.
     */
    private boolean sortAscending;

    /**
     * Read by isDate. startAutoShow builds an AutoShow only when it is true, and removing the rank
     * summary clears it.
     */
    private boolean autoShowEnabled;

    /**
     * Read by isFieldNotCalcField and wantTopAutoShow; AutoShow sorts with sortAscending set to
     * its negation.
     */
    private boolean topAutoShow;

    /**
     * Read by isFieldNotInPageArea and isCalculated; getFormula and setFormula act on the cache
     * field only when it is true.
     */
    private boolean calculatedField;

    private boolean usedMultipleTimes;

    /**
     * Read by isGeneric and wantOutline; written by setGeneric and setWantOutline.
     */
    private boolean outline;

    /**
     * Read by isItemFormulaWithIndexName and wantBlankRows; written by setItemFormulaWithIndexName
     * and setWantBlankRows.
     */
    private boolean blankRows;

    /**
     * Read by isNoComplexSummariesAndCalcItems and wantTopSubtotals; written by their matching
     * setters.
     */
    private boolean topSubtotals;

    /**
     * Number of candidates AutoShow keeps before ties are added; the primary constructor sets it
     * to 10.
     */
    private int itemPageCount;

    /**
     * Cached position of the rank summary among the summaries of the layout from getPageArea, or
     * -1 without one. It is recomputed only when getNameSourceIndex is called with compute true.
     */
    private int rankByIndex;

    /**
     * Cached position of the sort summary, kept the same way as rankByIndex through
     * getCacheSourceIndex.
     */
    private int sortByIndex;

    /**
     * Stored and returned by setNotAnItemName and getNotAnItemName; getName does not consult it.
     */
    private String caption;

    /**
     * The field's own number format, used whenever the grouped format is not asked for or the
     * field is not grouped.
     */
    private ValueFormat valueFormat;

    /**
     * Derived record count of the cache field when itemList was last built; updateItems clears the
     * list when the count differs.
     */
    private int cacheVersion;

    /**
     * Can be set true freely, but setTwiceEnteredFieldsAndCalcItems keeps it true while any entry
     * is still collapsed.
     */
    private boolean hasCollapsedItems;

    /**
     * Can be set true freely, but setEquals keeps it true while any entry is still hidden.
     */
    private boolean hasHiddenItems;

    /**
     * True after prepare has hit every entry; while it is true, createItem and insertItem hit new
     * entries too. apply and updateItems reset it.
     */
    private boolean allHit;

    /**
     * Registration of this field with cacheField as a CacheField.Listener, disposed in
     * sharedDispose.
     */
    private final com.mirafen.util.ListenerBase formatListener;

    /**
     * Follows the summary that AutoShow ranks by. If that summary is removed, the source is
     * dropped and autoShowEnabled goes false, so startAutoShow stops building AutoShow.
     */
    private com.mirafen.util.ListenerEntry autoShowSource = new com.mirafen.util.ListenerEntry( new PivotSummary.Listener() {
        public void onSummaryRemoved( PivotSummary summary ) {
            CachePivotField.this.setNameSource( null );
            CachePivotField.this.autoShowEnabled = false;
        }
    } );

    /**
     * Follows the summary that AutoSort sorts by. If that summary is removed, the source is
     * dropped and autoSort goes false, so getSortType then reports 0.
     */
    private com.mirafen.util.ListenerEntry sortSource = new com.mirafen.util.ListenerEntry( new PivotSummary.Listener() {
        public void onSummaryRemoved( PivotSummary summary ) {
            CachePivotField.this.setCacheSource( null );
            CachePivotField.this.autoSort = false;
        }
    } );

    private final CacheField cacheField;

    /**
     * The selected page item, or null for none; getPageItemIndex reports null as 32765.
     */
    private SD pageItem;

    /**
     * Stored and returned only; nothing else in this class reads it.
     */
    private int pageHierarchyIndex = 0;

    /**
     * Counts the entries made by makeItem whose isNewItem is true; entries beyond that count are
     * taken as subtotal entries.
     */
    private int defaultItemCount = 0;

    /**
     * Primary constructor: derives the subtotal type, drag flags and initial format from the cache
     * field.
     */
    CachePivotField( PivotRangeImpl table, CacheField cacheField ) {
        super( table );
        this.cacheField = cacheField;
        formatListener = new com.mirafen.util.ListenerEntry( this, cacheField );
        subtotalItemCount = 0;
        PivotCache cache = cacheField.getGroupItem();
        // A field whose group item has a source field starts with no subtotal; any other field
        // starts with the automatic one.
        if( ( cache != null ? cache.getSourceField() : null ) != null ) {
            subtotalType = Subtotal.ESubtotalType.eNone;
        } else {
            subtotalType = Subtotal.ESubtotalType.eAutomatic;
        }
        subtotals = new boolean[11];
        itemList = new SD.Array();
        allItemsShown = false;
        // Formula fields keep the three drag flags false, so allowDragToRow, allowDragToColumn and
        // allowDragToPage report false for them.
        if( !cacheField.isFormulaField() ) {
            this.dragToRow = true;
            this.dragToColumn = true;
            this.dragToPage = true;
        }
        dragOff = true;
        autoSort = false;
        sortAscending = true;
        autoShowEnabled = false;
        topAutoShow = true;
        itemPageCount = 10;
        calculatedField = cacheField.isFormulaField();
        usedMultipleTimes = false;
        outline = false;
        blankRows = false;
        topSubtotals = false;
        // Grouped fields take their first format from the group item, others the workbook default;
        // formatValue tests for that default by identity.
        if( isGrouped2() ) {
            valueFormat = this.cacheField.getGroupItem().getNumberFormat( getBook2() );
        } else {
            valueFormat = getBook2().getDefaultValueFormat();
        }
        cellValue = new CellValue();
        stringSink = new TextSink();
    }

    /**
     * Secondary constructor that only sets up the collections and no subtotal. The drag, sort and
     * display flags keep the Java defaults of false or 0, valueFormat stays null until
     * setValueFormat or refresh assigns it, and itemList is pre-sized for index entries.
     */
    CachePivotField( PivotRangeImpl table, CacheField cacheField, int index, CharBuffer itemName ) {
        super( table, itemName );
        this.cacheField = cacheField;
        formatListener = new com.mirafen.util.ListenerEntry( this, cacheField );
        this.subtotalItemCount = 0;
        subtotalType = Subtotal.ESubtotalType.eNone;
        subtotals = new boolean[11];
        itemList = new SD.Array();
        cellValue = new CellValue();
        stringSink = new TextSink();
        itemList.preAllocate( index );
    }

    /**
     * Appends a new SD to the very end of itemList, after any subtotal entries. A negative
     * offsetToHead gives it no cache item, which addSubtotalItems uses for subtotal entries;
     * otherwise it takes the cache field's derived item at that offset.
     */
    protected SD createItem( int x, int offsetToHead, CharBuffer itemName ) {
        CacheItem cacheItem = null;
        if( offsetToHead >= 0 ) {
            cacheItem = cacheField.getDerivedItemAt( offsetToHead );
        }
        SD item = new SD( this, x, cacheItem, itemName );
        if( allHit == true ) item.setHit();
        itemList.add( item );
        return item;
    }

    protected SD insertItem( CacheItem cacheItem, int offset ) {
        SD item = new SD( this, cacheItem );
        if( allHit == true ) item.setHit();
        itemList.insert( item, offset );
        return item;
    }

    /**
     * Inserts before the subtotal tail: with 7 entries, 2 of them subtotals, the new entry lands
     * at index 5.
     */
    protected SD appendItem( CacheItem cacheItem ) {
        return insertItem( cacheItem, itemList.getSize() - subtotalItemCount );
    }

    /**
     * Appends the subtotal entries for the current type and sets subtotalItemCount to match.
     * Custom adds one entry per enabled flag, so flags 0 and 3 give two entries and a count of 2.
     * Automatic adds one entry. None adds nothing and leaves the count alone, which updateItems
     * and rebuildFromSource zero first through removeUnusedItems.
     */
    protected void addSubtotalItems() {
        if( subtotalType == Subtotal.ESubtotalType.eCustom ) {
            subtotalItemCount = 0;
            for( int i = 0; i < 11; i++ ) {
                if( subtotals[i] == true ) {
                    createItem( SD.legacyIndexAt( i ), -1, null );
                    subtotalItemCount++;
                }
            }
        } else {
            if( subtotalType == Subtotal.ESubtotalType.eAutomatic ) {
                subtotalItemCount = 1;
                createItem( 1, -1, null );
            }
        }
    }

    @Override
    public com.mirafen.util.CloneableNode sharedNewInstance( com.mirafen.util.CopyContext context ) {
        return new CachePivotField( (PivotRangeImpl)getPivotTable().getDstCopy( context ), (CacheField)cacheField
                .getDstCopy( context ) );
    }

    @Override
    public void sharedCopy( com.mirafen.util.BufferKey source, com.mirafen.util.CopyContext context ) {
        CachePivotField field = (CachePivotField)source;
        itemList.copy( field.itemList, context );
        subtotalType = field.subtotalType;
        System.arraycopy( field.subtotals, 0, subtotals, 0, 11 );
        subtotalItemCount = field.subtotalItemCount;
        allItemsShown = field.allItemsShown;
        dragToRow = field.dragToRow;
        dragToColumn = field.dragToColumn;
        dragToPage = field.dragToPage;
        dragOff = field.dragOff;
        autoSort = field.autoSort;
        sortAscending = field.sortAscending;
        autoShowEnabled = field.autoShowEnabled;
        topAutoShow = field.topAutoShow;
        calculatedField = field.calculatedField;
        usedMultipleTimes = field.usedMultipleTimes;
        outline = field.outline;
        blankRows = field.blankRows;
        topSubtotals = field.topSubtotals;
        itemPageCount = field.itemPageCount;
        rankByIndex = field.rankByIndex;
        sortByIndex = field.sortByIndex;
        caption = field.caption;
        valueFormat = (ValueFormat)field.valueFormat.getDstCopy( context );
        cacheVersion = field.cacheVersion;
        hasCollapsedItems = field.hasCollapsedItems;
        hasHiddenItems = field.hasHiddenItems;
        allHit = field.allHit;
        autoShowSource.copy( field.autoShowSource, context );
        sortSource.copy( field.sortSource, context );
        super.sharedCopy( source, context );
        // Mapped after super.sharedCopy, and left null when the source has no page item.
        pageItem = field.pageItem != null ? (SD)field.pageItem.getDstCopy( context ) : null;
    }

    @Override
    protected void sharedDispose() {
        // Releases the cache-field registration and both summary listeners.
        formatListener.dispose();
        autoShowSource.dispose();
        sortSource.dispose();
    }

    @Override
    void prepare() {
        if( allHit == false ) {
            int i = getItemsSize();
            while( --i >= 0 ) {
                SD x = getItemAt( i );
                x.setHit();
            }
            getNullItem().setHit();
            allHit = true;
        }
    }

    @Override
    void apply() {
        allHit = false;
        int i = getItemsSize();
        while( --i >= 0 ) {
            SD x = getItemAt( i );
            x.clearHit();
        }
        getNullItem().clearHit();
    }

    @Override
    boolean isValid() {
        return allHit;
    }

    @Override
    public boolean setHitItems( int code ) {
        boolean hit = false;
        int i, items = getItemsSize();
        if( code == 15 ) {
            prepare();
            hit = true;
        } else if( code == 0 ) {
            apply();
            if( items == 1 ) {
                getItemAt( 0 ).setHit();
                hit = true;
            }
        } else if( code == 8 ) {
            apply();
            i = items;
            while( --i >= 0 ) {
                SD item = getItemAt( i );
                if( item.isVisible() ) {
                    item.setHit();
                    return true;
                }
            }
        } else {
            // Example: code 3 with shown A, B, C hits A (bit 1) and B (bit 2); C falls on bit 4,
            // which is clear, so C stays unhit and the result is true.
            apply();
            boolean alive = ( code & 1 ) != 0;
            boolean side = false;
            SD backup = null;
            i = 0;
            // Skips to the first shown entry and keeps it in backup; whether it is hit is settled
            // only once the next shown entry is found.
            while( i < items && ( backup = getItemAt( i ) ).isVisible() == false )
                i++;
            while( ++i < items ) {
                SD x = getItemAt( i );
                if( x.isVisible() == true ) {
                    if( alive == true ) {
                        hit = true;
                        backup.setHit();
                    }
                    backup = x;
                    // The bit for each following shown entry alternates 2, 4, 2, 4 and so on.
                    alive = ( code & ( side == true ? 4 : 2 ) ) != 0;
                    side = side == true ? false : true;
                }
            }
            // The last shown entry needs both its alternating bit and bit 8.
            if( alive == true ) {
                if( ( code & 8 ) != 0 ) {
                    hit = true;
                    backup.setHit();
                }
            }
        }
        return hit;
    }

    @Override
    protected boolean isReorderable() {
        return cacheField.getItemSize() < 32500;
    }

    protected final Subtotal.ESubtotalType getSubtotalType() {
        return subtotalType;
    }

    protected final void setSubtotalType( Subtotal.ESubtotalType r ) {
        subtotalType = r;
    }

    protected final int getSubtotalItemCount() {
        return subtotalItemCount;
    }

    protected final void setSubtotalItemCount( int value ) {
        subtotalItemCount = value;
    }

    protected final boolean isSubtotalEnabled( int index ) {
        return subtotals[index];
    }

    /**
     * Turning a flag on is refused while the table's cache has any calculated item; turning it off
     * is always allowed. index must be 0 to 10.
     */
    protected final void setSubtotalEnabled( int index, boolean yes ) throws SubtotalException {
        if( yes == true && getPivotTable().getCache().getCalculatedItemCount() > 0 ) throw new SubtotalException(
                SubtotalException.eNoCustomTotalsAndCalcItems );
        subtotals[index] = yes;
    }

    /**
     * True when any of the 11 flags is on, whatever subtotalType is.
     */
    protected final boolean hasSubtotalEnabled() {
        int i = -1;
        while( ++i < 11 ) {
            if( subtotals[i] == true ) return true;
        }
        return false;
    }

    /**
     * The name source is the summary AutoShow ranks by, which AutoShow hands to the sorter; the
     * cache source is the summary AutoSort sorts by.
     */
    protected void setNameSource( PivotSummary source ) {
        autoShowSource.setSource( source );
    }

    protected void setCacheSource( PivotSummary source ) {
        sortSource.setSource( source );

    }

    protected boolean hasNameSource() {
        return autoShowSource.hasSource();
    }

    protected boolean hasCacheSource() {
        return sortSource.hasSource();
    }

    protected PivotSummary getNameSource() {
        return (PivotSummary)autoShowSource.getSource();
    }

    protected PivotSummary getCacheSource() {
        return (PivotSummary)sortSource.getSource();
    }

    protected final int getItemPageCount2() {
        return itemPageCount;
    }

    protected final void setItemPageCount2( int value ) {
        itemPageCount = value;
    }

    /**
     * With compute true, looks up the rank summary's current position among the layout's summaries
     * and caches it, or -1 without a source. With false, returns the cached value, which
     * setNameSourceIndex may have set directly.
     */
    protected final int getNameSourceIndex( boolean compute ) {
        if( compute == true ) {
            if( !hasNameSource() ) {
                rankByIndex = -1;
            } else {
                PivotLayout layout = getPivotTable().getPageArea();
                rankByIndex = layout.indexOfSummary( getNameSource() );
            }
        }
        return rankByIndex;
    }

    /**
     * Same as getNameSourceIndex, for the sort summary, cached in sortByIndex.
     */
    protected final int getCacheSourceIndex( boolean compute ) {
        if( compute == true ) {
            if( !hasCacheSource() ) {
                sortByIndex = -1;
            } else {
                PivotLayout layout = getPivotTable().getPageArea();
                sortByIndex = layout.indexOfSummary( getCacheSource() );
            }
        }
        return sortByIndex;
    }

    protected final void setNameSourceIndex( int value ) {
        rankByIndex = value;
    }

    protected final void setCacheSourceIndex( int value ) {
        sortByIndex = value;
    }

    protected final void setNotAnItemName( String value ) {
        caption = value;
    }

    protected final String getNotAnItemName() {
        return caption;
    }

    /**
     * The boolean accessors from here on read and write fields with different names; the field
     * comments record each pairing.
     */
    protected final boolean isCannotUseCustomSubtotals() {
        return autoSort;
    }

    protected final boolean isCustom() {
        return sortAscending;
    }

    protected final boolean isDate() {
        return autoShowEnabled;
    }

    protected final boolean isFieldNotCalcField() {
        return topAutoShow;
    }

    protected final boolean isFieldNotInPageArea() {
        return calculatedField;
    }

    protected final boolean isFieldUsedMultipleTimes() {
        return usedMultipleTimes;
    }

    protected final boolean isClearPending() {
        return autoShowPending;
    }

    protected final boolean isClearHitPending() {
        return sortPending;
    }

    protected final void setDispose( boolean yes ) {
        allItemsShown = yes;
    }

    protected final void setAllItemsHidden( boolean yes ) {
        dragToRow = yes;
    }

    protected final void setAutomatic( boolean yes ) {
        dragToColumn = yes;
    }

    protected final void setCannotGroup( boolean yes ) {
        dragToPage = yes;
    }

    protected final void setCannotUseAlternateBifStorage( boolean yes ) {
        dragOff = yes;
    }

    protected final void setCannotUseCustomSubtotals( boolean yes ) {
        autoSort = yes;
    }

    protected final void setCustom( boolean yes ) {
        sortAscending = yes;
    }

    protected final void setDate( boolean yes ) {
        autoShowEnabled = yes;
    }

    protected final void setFieldNotCalcField( boolean yes ) {
        topAutoShow = yes;
    }

    protected final void setFieldNotInPageArea( boolean yes ) {
        calculatedField = yes;
    }

    protected final void setFieldUsedMultipleTimes( boolean yes ) {
        usedMultipleTimes = yes;
    }

    protected final void setClear( boolean value ) {
        autoShowPending = value;
    }

    protected final void setClearHit( boolean value ) {
        sortPending = value;
    }

    protected final boolean isGeneric() {
        return outline;
    }

    protected final boolean isItemFormulaWithIndexName() {
        return blankRows;
    }

    protected final boolean isNoComplexSummariesAndCalcItems() {
        return topSubtotals;
    }

    /**
     * True only for custom subtotals that have produced tail entries, so it stays false until
     * addSubtotalItems has run with at least one flag on.
     */
    protected final boolean isCustomSubtotalsActive() {
        return subtotalItemCount > 0 && subtotalType == Subtotal.ESubtotalType.eCustom;
    }

    protected final void setGeneric( boolean yes ) {
        outline = yes;
    }

    protected final void setItemFormulaWithIndexName( boolean yes ) {
        blankRows = yes;
    }

    protected final void setNoComplexSummariesAndCalcItems( boolean yes ) {
        topSubtotals = yes;
    }

    @Override
    protected void refresh() {
        refreshValueFormat();
    }

    protected final void setClone( int value ) {
        valueFormatIndex = value;
    }

    private void refreshValueFormat() {
        valueFormat = getBook2().getValueFormat( valueFormatIndex );
    }

    @Override
    protected final ValueFormat getValueFormat3( boolean fGrouped ) {
        if( fGrouped && isGrouped2() ) {
            PivotCache cacheItem = cacheField.getGroupItem();
            return cacheItem.getNumberFormat( getBook2() );
        } else {
            return valueFormat;
        }
    }

    @Override
    protected final ValueFormat getDefaultValueFormat2() {
        return getValueFormat3( false );
    }

    protected final void setValueFormat( ValueFormat format ) {
        this.valueFormat = format;
    }

    /**
     * Puts value into the shared cellValue, formats it with the chosen format into stringSink, and
     * returns that sink's buffer.
     */
    protected CharBuffer formatValue( double value, boolean computed ) {
        cellValue.setValue( value );
        ValueFormat fmt = getDefaultValueFormat2();
        // Applies only when the caller supplies a computed value and the field still uses the
        // workbook default format. A value below 1 gets format 19. A whole number gets format 14,
        // and any other value gets format 22. For example, 3.0 uses 14 and 3.5 uses 22. The format
        // indexes are used exactly as they stand (a book read from a file makes the built-in
        // format when it does not hold it yet).
        if( computed && fmt == getBook2().getDefaultValueFormat() ) {
            if( value < 1 ) {
                fmt = getBook2().makeValueFormat( 19, 19, true );
            } else {
                // IEEEremainder against 1 is zero only for whole numbers; 2.25 gives 0.25, so it
                // takes format 22.
                if( Math.IEEEremainder( value, 1 ) == 0 ) {
                    fmt = getBook2().makeValueFormat( 14, 14, true );
                } else {
                    fmt = getBook2().makeValueFormat( 22, 22, true );
                }
            }
        }
        fmt.format( getGroup(), cellValue, stringSink );
        return stringSink.getBufferWithSpaces();
    }

    protected SD getFirstItem() {
        return itemList.itemAt( 0 );
    }

    /**
     * Returns the last shown regular entry that is not hidden. It starts just before the subtotal
     * tail of the shown list, so 6 shown with 1 subtotal starts at offset 4, and steps back past
     * hidden entries until getVisibleItem returns null.
     */
    protected SD findLastItem() {
        int offset = getVisibleCount() - ( getSubtotalItemCount() + 1 );
        SD hd = getVisibleItem( offset );
        while( hd != null && hd.isHidden() ) {
            hd = getVisibleItem( --offset );
        }
        return hd;
    }

    /**
     * Calculated items apply only to text or mixed cache fields.
     */
    protected boolean isCalcItemsAvailable() {
        CacheField datach = getCacheField();
        return datach.isText() || datach.isMixed();
    }

    /**
     * Returns the page item if it is still in itemList; otherwise the entry now at the position
     * given by its legacy new index. Null when there is no page item.
     */
    protected SD getCharBufferItem() {
        SD hd = null;
        if( pageItem != null ) {
            if( indexOfItem( (PivotCell)pageItem ) < 0 ) {
                hd = getItemAt( pageItem.getLegacyNewIndex() );
            } else {
                hd = pageItem;
            }
        }
        return hd;
    }

    /**
     * Valid only on page fields, which it asserts; maps the 32765 no-selection value to -1.
     */
    public int getPageItem000() {
        if( getArea2() != getPivotTable().getPageFields() ) throw new AssertionError();
        int index = getPageItemIndex();
        return index != 32765 ? index : -1;
    }

    /**
     * Null clears the selection; a non-null entry must belong to itemList, or eNotAnItem is
     * thrown.
     */
    protected void setPageItemValue( SD hd ) throws FillException {
        if( hd != null && indexOfItem( (PivotCell)hd ) == -1 ) throw new FillException( FillException.eNotAnItem );
        pageItem = hd;
    }

    /**
     * 32765 means no page item; any other value is a position in itemList.
     */
    protected void setPageItemIndex( int value ) throws FillException {
        if( value == 32765 )
            pageItem = null;
        else
            setPageItemValue( getItemAt( value ) );
    }

    /**
     * 32765 stands for no page item; otherwise the item's legacy new index is returned.
     */
    protected int getPageItemIndex() {
        return pageItem != null ? pageItem.getLegacyNewIndex() : 32765;
    }

    protected SD getItemAt( int i ) {
        return itemList.itemAt( i );
    }

    protected SD getVisibleItem( int i ) {
        return autoShow != null ? autoShow.getItemAt( i ) : itemList.itemAt( i );
    }

    protected int findItemIndex( CharBuffer itemName ) {
        return itemList.indexOfName( itemName );
    }

    /**
     * to is a position in the list after the removal: moving index 0 to 3 in A B C D gives B C D
     * A.
     */
    protected void moveItem( int to, int from ) {
        SD move = getItemAt( from );
        itemList.delete( from, 1 );
        itemList.insert( move, to );
    }

    protected CharBuffer getItemName() {
        return super.getName();
    }

    protected boolean isTwiceEnteredFieldsAndCalcItems() {
        return hasCollapsedItems;
    }

    /**
     * Setting true always sticks; clearing is ignored while any entry in itemList is still
     * collapsed.
     */
    protected void setTwiceEnteredFieldsAndCalcItems( boolean yes ) {
        if( this.hasCollapsedItems && !yes ) {
            int i = getItemsSize();
            while( --i >= 0 ) {
                if( itemList.itemAt( i ).isCollapsed() == true ) {
                    yes = true;
                    break;
                }
            }
        }
        hasCollapsedItems = yes;
    }

    protected boolean isEquals() {
        return hasHiddenItems;
    }

    /**
     * Same rule as the collapsed flag, applied to hidden entries.
     */
    protected void setEquals( boolean yes ) {
        if( this.hasHiddenItems && !yes ) {
            int i = getItemsSize();
            while( --i >= 0 ) {
                if( itemList.itemAt( i ).isHidden() == true ) {
                    yes = true;
                    break;
                }
            }
        }
        this.hasHiddenItems = yes;
    }

    protected AutoSort getAutoSorter() {
        if( autoSorter == null ) autoSorter = new AutoSort();
        return autoSorter;
    }

    /** Takes the grouping off the field's cache field: the grouped values become the items again. */
    protected void ungroup() throws CellException {
        getCacheField().ungroup( true );
        getPivotTable().markAllDirty();
    }

    /** The field's values are computed by a formula (a calculated field), not read from the source. */
    protected boolean hasDataItems() {
        return getCacheField().isFormulaField();
    }

    protected CacheField getCacheField() {
        return cacheField;
    }

    /**
     * Returns the first entry whose cache item is item2 itself. With createCompatible, it also
     * accepts an entry whose key is the same reference, or equal and of exactly the same class, so
     * a Double 3.0 key does not match an Integer 3 key.
     */
    private SD findMatchingItem( CacheItem item2, boolean createCompatible ) {
        Object data2 = item2.getKey();
        int size = getItemsSize();
        for( int i = 0; i < size; i++ ) {
            SD item1 = itemList.itemAt( i );
            CacheItem item1b = item1.getField();
            if( item1b == item2 ) return item1;
            if( createCompatible == true ) {
                Object data1 = item1b.getKey();
                if( data2 == data1 || data2 != null && data1 != null && data2.getClass() == data1.getClass()
                        && data2.equals( data1 ) ) return item1;
            }
        }
        return null;
    }

    protected SD findItem( CacheItem cacheItem ) {
        return findMatchingItem( cacheItem, false );
    }

    /**
     * Counts every entry, the subtotal tail included; getItemCount2 leaves the tail out.
     */
    protected int getItemsSize() {
        return itemList.getSize();
    }

    protected int getVisibleCount() {
        return autoShow != null ? autoShow.getShownCount() : itemList.getSize();
    }

    /**
     * Counts non-hidden regular entries; through getItemCount2 it may first build the list and can
     * throw FillException.
     */
    protected int countVisibleItems() throws FillException {
        int count = 0;
        int i = getItemCount2();
        while( --i >= 0 ) {
            if( getItemAt( i ).isHidden() == false ) {
                count++;
            }
        }
        return count;
    }

    /**
     * Walks from the end so that removals do not shift entries not yet checked. Keeps only entries
     * whose isNewItem is true, and resets subtotalItemCount for addSubtotalItems to recount.
     */
    protected void removeUnusedItems() {
        int row = getItemsSize();
        while( --row >= 0 ) {
            SD item = itemList.itemAt( row );
            if( item.isNewItem() == true ) continue;
            itemList.remove( item );
        }
        subtotalItemCount = 0;
    }

    /**
     * For each entry with a cache item, calls setFieldNotCalcItem(item) on the entry that
     * getObject returns for the cache item's legacy new index. getLegacyItem and getShownItem read
     * that link back, so the slots must be numbered first, as rebuildItems does.
     */
    protected void relinkItems() {
        int i = getItemsSize();
        while( --i >= 0 ) {
            SD item = itemList.itemAt( i );
            CacheItem cacheItem = item.getField();
            if( cacheItem == null ) continue;
            ( (SD)itemList.getObject( cacheItem.getLegacyNewIndex() ) ).setFieldNotCalcItem( item );
        }
    }

    /**
     * Follows the link that relinkItems stored on the slot with index id.
     */
    protected SD getLegacyItem( int id ) {
        SD item = (SD)itemList.getObject( id );
        return item.getFieldNotCalcItem();
    }

    /**
     * With AutoShow active, reads its table of shown entries by cache index, which holds null for
     * cache items it left out; otherwise follows the relinkItems link.
     */
    protected SD getShownItem( int id ) {
        return autoShow != null ? autoShow.getShownItemByIndex( id ) : itemList.itemAt( id ).getFieldNotCalcItem();
    }

    protected void resetNewIndexes() {
        itemList.setNewIndexToUnused();
    }

    /**
     * Clears the add-filter flag, which findNextVisibleIndex honours for hidden entries.
     */
    protected void clearItemFlags() {
        for( int i = 0; i < itemList.getSize(); i++ ) {
            SD item = getItemAt( i );
            item.setAddFilter( false );
        }
    }

    /**
     * Runs after updateItems has emptied slots with setObject(i, null), and at the end of
     * rebuildFromSource.
     */
    protected void compactItems() {
        itemList.compact( 0 );
    }

    protected void rebuildItems() throws FillException {
        updateItems( false, false );
        // The items are numbered by their place (the lines of the table are keyed by it), and
        // getShownItem finds the item of a cache item through the slot of the cache item's index.
        itemList.setNewIndexToIdentity();
        relinkItems();
    }

    /**
     * Rebuilds itemList from the cache field's derived items. Existing entries keep their place,
     * stale ones are dropped, each derived item without an entry gets a new one, and subtotal
     * entries are added at the end. isForComputeFormulae forces a build for a field outside every
     * area.
     */
    protected void updateItems( boolean isForComputeFormulae, boolean isForManualEditing ) throws FillException {
        // New entries made during the rebuild are not hit on creation.
        allHit = false;
        // A field format at index 0 is replaced by a workbook copy of the cache field's own
        // format, when the cache field has one.
        if( getValueFormat3( false ).getLegacyNewIndex() == 0 ) {
            ValueFormat format = getCacheField().getValueFormat();
            if( format != null ) setValueFormat( getBook2().newValueFormat(
                    (ValueFormat)format.clone( getBook2().getNullCopyInfo() ) ) );
        }
        // A field outside every area is emptied, unless a formula computation asks for it or it
        // already holds calculated items.
        if( isForComputeFormulae == false && getArea2() == null
                && ( getItemsSize() == 0 || hasCalculatedItems() == false ) ) {
            itemList.clear();
            return;
        }
        int b = getCacheField().getDerivedItemCount();
        // More than 32500 derived items is refused before the list is touched.
        if( b > 32500 ) throw new FillException( FillException.eTooManyItems );
        CacheField data = getCacheField();
        // For group fields, an entry whose cache item is flagged uninitialized is dropped as well
        // as one flagged unused.
        boolean heedUninitialized = data.isGroupField();
        if( data.getGroupItem() instanceof TextGroup ) {
            rebuildFromSource();
        } else {
            // A changed derived record count means the held entries are stale, so the list starts
            // empty.
            if( cacheVersion != getCacheField().getDerivedRecordCount() ) {
                itemList.clear();
                cacheVersion = getCacheField().getDerivedRecordCount();
            }
            // Only a list built from empty is sorted; an existing list keeps its order.
            boolean doSort = itemList.getSize() == 0 ? true : false;
            removeUnusedItems();
            // Marks which derived indexes already have an entry; each kept cache item's legacy new
            // index must be below b.
            boolean[] used = new boolean[b];
            for( int i = 0, n = itemList.getSize(); i < n; i++ ) {
                SD item = getItemAt( i );
                CacheItem cacheItem = item.getField();
                if( cacheItem.isUnusedIndexFlag() == false && ( heedUninitialized == false || cacheItem.isUninitializedIndexFlag() == false ) ) {
                    used[cacheItem.getLegacyNewIndex()] = true;
                    item.setMissing( cacheItem.getAppend() ? true : false );
                } else {
                    // Emptied here and removed by compactItems below.
                    itemList.setObject( i, null );
                }
                item.setUsed();
            }
            // Each derived item without an entry is added before the subtotal tail, which is empty
            // at this point.
            for( int i = 0; i < b; i++ ) {
                if( !used[i] ) {
                    CacheItem key = data.getDerivedItemAt( i );
                    SD item = appendItem( key );
                    item.setMissing( key.getAppend() ? true : false );
                    item.setCalcFlag( key.isCalculated() ? true : false );
                    item.setUsed();
                }
            }
            // Group fields keep their derived order.
            if( doSort == true && getCacheField().isGroupField() == false ) itemList.sort();
            compactItems();
            addSubtotalItems();
        }
    }

    /**
     * Builds the list of a text-grouped field from the items of the field its group item draws
     * from. With an empty list, each source item is inserted at its source position; otherwise
     * only source items without a compatible entry are inserted, using this field's matching cache
     * item when one exists. Each derived item is then matched: found entries are refreshed, a new
     * composite item goes in front of the entry for its first member, and any other new item goes
     * before the subtotal tail.
     */
    protected void rebuildFromSource() throws FillException {
        boolean doSort = itemList.getSize() == 0 ? true : false;
        removeUnusedItems();
        CacheField data = getCacheField();
        PivotCache cache = data.getGroupItem();
        CacheField orig = cache.getSourceField();
        // findField locates the table field that shows the source cache field.
        CachePivotField field = getPivotTable().findField( orig );
        for( int i = 0, n = field.getItemCount2(); i < n; i++ ) {
            CacheItem key = field.getItemAt( i ).getField();
            SD item = doSort == true ? null : findMatchingItem( key, true );
            if( item == null ) {
                CacheItem dest = doSort == true ? null : data.findMatchingItem( key );
                insertItem( dest != null ? dest : key, i );
            }
        }
        // Marks all new indexes unused before the derived pass.
        resetNewIndexes();
        int b = data.getDerivedItemCount();
        for( int i = 0; i < b; i++ ) {
            CacheItem key = data.getDerivedItemAt( i );
            SD item = findItem( key );
            if( item == null ) {
                if( key instanceof CompositeItem ) {
                    CompositeItem group = (CompositeItem)key;
                    item = insertItem( key, indexOfItem( (PivotCell)findMatchingItem( group.getItem( 0 ), true ) ) );
                } else {
                    item = appendItem( key );
                }
            } else {
                item.setMissing( key.getAppend() ? true : false );
                key.setUsed();
            }
            item.setUsed();
        }
        compactItems();
        addSubtotalItems();
    }

    protected int parseFieldValue( CellValue out ) {
        System.out.println( "unfinished fieldImpl" );
        ThreadLocale ic = getPivotTable().getLocale();
        LocaleUtil.getStringComparator( ic );
        CharBuffer result = out.getCharBuffer( ic );
        boolean convert = false;
        boolean isNumber = out.isNumber();
        boolean isError = out.isError();
        boolean isEmpty = out.isEmpty();
        boolean isLogical = out.isLogical();
        boolean isDate = false;
        double x = out.m_nNumber;
        long time = 0;
        if( out.isText() ) {
            if( out.stringToNumber( ic, result, null ) == true ) {
                isNumber = out.isNumber();
                isError = out.isError();
                isLogical = out.isLogical();
                x = out.m_nNumber;
                convert = true;
            }
        }
        if( isNumber == true && DateTimeValue.isValidDate( x ) == true ) {
            DateValue.packDate( ic, x );
            isDate = true;
        }
        int retval = 0;
        if( convert ) {
            out.setType( (short)2 );
        }
        return retval;
    }

    /**
     * Removes the entry found by identity.
     */
    protected void removeItem( SD item ) {
        int idx = itemList.find( item );
        itemList.delete( idx, 1 );
    }

    /**
     * Adds a calculated item named code with formula to the cache field and returns its entry,
     * looked up by name. The table's name source is borrowed for parsing and handed back in
     * finally, so an error does not leave it taken.
     */
    public SD putCalculatedItem( CharBuffer code, CharBuffer formula, com.mirafen.util.LocaleSettings settings ) throws CellException {
        PtSource account = getPivotTable().swapNameSource( null );
        try {
        int i, size = getPivotTable().getItemCount();
        // Stops at the first field that uses AutoShow or an auto sort with a sort summary; i <
        // size afterwards means such a field exists.
        for( i = 0; i < size; i++ ) {
            CachePivotField field = getPivotTable().getItem( i );
            if( field.isDate() == true
                    || ( field.isCannotUseCustomSubtotals() == true && field.getCacheSource() != null ) ) break;
        }

        FormulaEvaluator calcEngine = getBook2().getCalcEngine();
        // A leading '=' is dropped, so "=A+B" is parsed as "A+B".
        if( formula.charAt( 0 ) == '=' ) formula = formula.substring( 1 );

        account.setClipEnabled( true );
        account.clearPending();
        account.setCurrentField( this );
        Formula f = calcEngine.parse( formula, getBook2(), account, null, settings );
        // When such a field exists, any item reference given by index in the formula is refused
        // with eItemFormulaWithIndexName; tokens with name errors are skipped.
        if( i < size ) {
            int j = -1;
            while( ++j < account.getTokenCount() ) {
                Name z = account.getToken( j );
                if( z.isNameError() == true ) continue;
                if( z.isItemReference() == true ) {
                    if( z.isIndexed() == true )
                        throw new FillException( FillException.eItemFormulaWithIndexName );
                }
            }
        }
        cacheField.putCalculatedItem( code, f, account, settings );
        SD hd = getItemAt( findItemIndex( code ) );
        return hd;
        } finally {
            getPivotTable().releaseNameSource( account );
        }
    }

    /**
     * Looks the entry up by name and removes its cache item through the cache field, borrowing the
     * table's name source and then releasing it.
     */
    public void deleteCalculatedItem( CharBuffer code ) throws CellException {
        SD hd = getItemAt( findItemIndex( code ) );
        PtSource account = getPivotTable().swapNameSource( null );
        cacheField.removeCalculatedItem( hd.getField(), account );
        getPivotTable().releaseNameSource( account );
    }

    /**
     * Returns the next regular entry after offset that is shown, present and has a cache item, or
     * -1 when none is left. Unlike nextVisibleIndex, a hidden entry still counts when its
     * add-filter flag is set.
     */
    protected int findNextVisibleIndex( int offset ) {
        for( int i = offset + 1; i < getItemsSize(); i++ ) {
            SD item = getItemAt( i );
            if( item.isHidden() == true && item.getAddFilter() == false ) continue;
            if( item.isMissing() == true ) continue;
            if( item.getField() == null ) continue;
            return i;
        }
        return -1;
    }

    /**
     * Zero-based: n = 0 returns the first entry that is not hidden, not missing and has a cache
     * item; null when fewer exist.
     */
    protected SD getNthAvailableItem( int n ) {
        int count = 0;
        for( int i = 0; i < itemList.getSize(); i++ ) {
            SD item = itemList.itemAt( i );
            if( item.isHidden() == true ) continue;
            if( item.isMissing() == true ) continue;
            if( item.getField() == null ) continue;
            if( n == count++ ) return item;
        }
        return null;
    }

    /**
     * The index of the first item after index (-1: from the start) that shows and stands for a
     * value of the cache, as findAdjacentItem counts them; -1 when there is none.
     */
    protected int nextVisibleIndex( int index ) {
        for( int i = index + 1; i < getItemsSize(); i++ ) {
            SD item = getItemAt( i );
            if( item.isHidden() || item.isMissing() || item.getField() == null ) continue;
            return i;
        }
        return -1;
    }

    /**
     * Steps from the list position given by from's legacy new index over entries that are shown,
     * present and have a cache item. Offset -2 returns the second such entry before it, and offset
     * 1 the next one after it; null when the list ends first.
     */
    protected SD findAdjacentItem( SD from, int offset ) {
        int ll = from.getLegacyNewIndex();
        if( offset < 0 ) {
            while( true ) {
                if( --ll < 0 ) return null;
                SD item = itemList.itemAt( ll );
                if( item.isHidden() == true ) continue;
                if( item.isMissing() == true ) continue;
                if( item.getField() == null ) continue;
                if( ++offset == 0 ) return item;
            }
        } else {
            while( true ) {
                if( ++ll >= itemList.getSize() ) return null;
                SD item = itemList.itemAt( ll );
                if( item.isHidden() == true ) continue;
                if( item.isMissing() == true ) continue;
                if( item.getField() == null ) continue;
                if( --offset == 0 ) return item;
            }
        }
    }

    /**
     * Builds a one-time AutoShow snapshot only when autoShowEnabled (isDate) is true; later item
     * changes are not seen until it is rebuilt.
     */
    protected void startAutoShow() {
        if( this.isDate() == true ) autoShow = new AutoShow();
    }

    /**
     * Lookups go back to itemList.
     */
    protected void stopAutoShow() {
        autoShow = null;
    }

    @Override
    protected final boolean isInner2() {
        return this.allItemsShown;
    }

    @Override
    protected final boolean isFilterable() {
        return this.dragToRow;
    }

    @Override
    protected final boolean isSortable() {
        return this.dragToColumn;
    }

    @Override
    protected final boolean isSubtotalable() {
        return this.dragToPage;
    }

    @Override
    protected final boolean isAllowedDefault() {
        return this.dragOff;
    }

    /**
     * True for fields built from formula cache fields, which the primary constructor sets, or
     * after setFieldNotInPageArea(true).
     */
    @Override
    protected boolean isCalculated() {
        return this.isFieldNotInPageArea();
    }

    @Override
    protected boolean isGrouped2() {
        return getCacheField().isGroup();
    }

    @Override
    protected boolean isNumeric2() {
        return !getCacheField().isText();
    }

    /**
     * The field's own name when one is set; otherwise the cache field's name.
     */
    @Override
    public CharBuffer getName() {
        CharBuffer caption = super.getName();
        return caption == null ? cacheField.getName() : caption;
    }

    @Override
    public CharBuffer getSourceName() {
        return getCacheField().getName();
    }

    @Override
    protected int indexOfItem( PivotCell item ) {
        return itemList.find( item );
    }

    /**
     * Area type 3 is refused for fields with calculated items, and also when counting them throws.
     */
    @Override
    protected boolean canAddTo( PivotFieldList area ) {
        boolean yes = super.canAddTo( area );
        if( yes == true ) {
            if( area.getAreaType() == 3 )
                try {
                    yes = hasCalculatedItems() ? false : true;
                } catch( FillException e ) {
                    yes = false;
                }
        }
        return yes;
    }

    @Override
    protected void checkCanAddCalculatedItem2() throws FillException {
        CacheField fd = getCacheField();
        fd.checkCanAddCalculatedItem();
    }

    /**
     * Resets item numbering to list positions once detached.
     */
    @Override
    protected void onDetach() {
        super.onDetach();
        itemList.setNewIndexToIdentity();
    }

    /**
     * Marks the field's own valueFormat as used.
     */
    @Override
    protected void bind( PivotRangeImpl table ) {
        valueFormat.setUsed();
    }

    protected void markEngineDirty() throws CellException {
        cacheField.setDirty( true );
    }

    /**
     * Only page fields have a page item; returns the current one or null.
     */
    @Override
    protected PivotCell getPage2() throws FillException {
        if( getArea2() != getPivotTable().getPageFields() ) {
            throw new FillException( FillException.eFieldNotInPageArea );
        }
        SD page = getCharBufferItem();
        return page != null ? (PivotCell)page : null;
    }

    /**
     * Selects the page item by name. An item name selects that item. A name equal to the page
     * area's owner, when it is no item, clears the selection (32765). Any other unknown name
     * renames the current page item instead, or fails with eNotAnItem when there is none. Null or
     * empty names are refused.
     */
    @Override
    protected void setPage2( String itemName ) throws FillException {
        PivotPageFieldList area = getPivotTable().getPageFields();
        if( getArea2() != area ) {
            throw new FillException( FillException.eFieldNotInPageArea );
        }
        if( itemName == null || itemName.length() == 0 ) {
            throw new FillException( FillException.eNoNullName );
        }
        // Tested before the item lookup, but an item with that name still wins.
        boolean setAllPages = area.getOwner().equals( itemName );
        int index = findItemIndex( nameBuffer.init( itemName ) );
        SD hd = getCharBufferItem();
        if( index == -1 ) {
            if( setAllPages == true ) {
                index = 32765;
            } else if( hd == null ) {
                throw new FillException( FillException.eNotAnItem );
            } else {
                // The selection stays on the renamed entry.
                hd.setName( new CharBuffer( itemName ) );
            }
        }
        if( index != -1 ) {
            setPageItemIndex( index );
        }
        getPivotTable().markAllDirty();
    }

    /**
     * Selects item on a page field, or clears the selection for null, and marks the table dirty.
     */
    @Override
    protected void setPageItem( SD item ) throws FillException {
        if( getArea2() != getPivotTable().getPageFields() ) {
            throw new FillException( FillException.eFieldNotInPageArea );
        }
        setPageItemValue( item );
        getPivotTable().markAllDirty();
    }

    /**
     * Covers regular entries only, since getItemCount2 leaves out the subtotal tail, and skips
     * hidden and missing ones.
     */
    @Override
    protected PivotCell.Array getPageItemArray() throws FillException {
        if( getArea2() != getPivotTable().getPageFields() ) {
            throw new FillException( FillException.eFieldNotInPageArea );
        }
        PivotCell.Array result = new PivotCell.Array();
        int i = -1, size = getItemCount2();
        while( ++i < size ) {
            SD hd = getItemAt( i );
            if( hd.isHidden() == false && hd.isMissing() == false ) result.add( hd );
        }
        return result;
    }

    /**
     * Refuses a calculated item unless every field's subtotal is none or the single automatic
     * entry. Every summary in the layout must also use a function other than 2 or above 7, belong
     * to a field outside all areas, and be the only summary of its field. Example: a field with
     * custom sum and max subtotals fails with eNoCustomTotalsAndCalcItems.
     */
    @Override
    protected SD addCalculatedItemImpl( String code, String formula, com.mirafen.util.LocaleSettings settings ) throws FillException,
            ReferenceException, CellException {
        nameBuffer.init( code );
        formulaBuffer.init( formula );
        for( int i = 0; i < getPivotTable().getItemCount(); i++ ) {
            CachePivotField field = getPivotTable().getItem( i );
            if( field.getSubtotalItemCount() == 0 ) continue;
            if( field.getSubtotalItemCount() == 1 && field.getSubtotalType() == Subtotal.ESubtotalType.eAutomatic ) continue;
            throw new SubtotalException( SubtotalException.eNoCustomTotalsAndCalcItems );
        }
        PivotLayout layout = getPivotTable().getPageArea();
        int i = -1;
        while( ++i < layout.getSummaryCount() ) {
            PivotSummary summary = layout.getSummary( i );
            short nFunction = summary.getSubtotalType();
            if( nFunction == 2 || nFunction > 7 )
                throw new SubtotalException( SubtotalException.eNoComplexSummariesAndCalcItems );
            // A summary whose field is also placed in an area counts as entered twice.
            if( summary.getParentField().getArea2() != null )
                throw new SubtotalException( SubtotalException.eTwiceEnteredFieldsAndCalcItems );
            int k = i;
            while( ++k < layout.getSummaryCount() ) {
                if( summary.getParentField() == layout.getSummary( k ).getParentField() )
                    throw new SubtotalException( SubtotalException.eTwiceEnteredFieldsAndCalcItems );
            }
        }
        return putCalculatedItem( nameBuffer, formulaBuffer, settings );
    }

    /**
     * Only an entry with the calc flag may be deleted; an unknown name or a regular item fails
     * with eGeneric.
     */
    @Override
    protected void deleteCalculatedItem2( String itemName ) throws CellException {
        nameBuffer.init( itemName );
        int index = findItemIndex( nameBuffer );
        if( index == -1 || getItemAt( index ).isCalcFlag() == false )
            throw new SubtotalException( SubtotalException.eGeneric );
        deleteCalculatedItem( nameBuffer );
    }

    /**
     * Counts regular entries whose isCalculated is true; it may build the list first.
     */
    @Override
    protected int getCalculatedItemCount2() throws FillException {
        int n = 0, i = -1, size = getItemCount2();
        while( ++i < size ) {
            if( getItemAt( i ).isCalculated() == true ) n++;
        }
        return n;
    }

    /**
     * With entries, asks them; with an empty list, asks the cache field, so an answer exists
     * before the first build.
     */
    protected boolean hasCalculatedItems() throws FillException {
        return getItemsSize() > 0 ? getCalculatedItemCount2() > 0 ? true : false : cacheField.hasCalculatedItems();
    }

    @Override
    protected SD getCalculatedItem2( int n ) throws FillException {
        int i = -1, count = 0, size = getItemCount2();
        while( ++i < size ) {
            SD hd = getItemAt( i );
            if( hd.isCalculated() == false ) continue;
            if( n == count++ ) return hd;
        }
        return null;
    }

    /**
     * Refuses null, a field that can group neither numbers nor dates, and a text field with no
     * items. After applying, the cache's item indexes are reset.
     */
    @Override
    protected void applyFieldGroupDef2( FieldGroupDef source ) throws FillException, PivotException,
            CellException {
        if( source == null ) throw new com.mirafen.util.CellUtilException();
        CacheField datach = getCacheField();
        if( datach.canGroupNumbers() == false && datach.canGroupDates() == false ) throw new PivotException( PivotException.eCannotGroup );
        if( datach.isText() == true && datach.getItemSize() < 1 ) throw new PivotException( PivotException.eCannotGroup );
        source.apply( this );
        getPivotTable().getCache().resetItemIndexes();
    }

    /**
     * Numeric grouping wins when both are possible; null when neither is.
     */
    @Override
    protected FieldGroupDef createFieldGroupDef2() {
        FieldGroupDef result = null;
        CacheField calcEngine = getCacheField();
        if( calcEngine.canGroupNumbers() == true ) result = FieldGroupDef.forGroup( getGroup() );
        else if( calcEngine.canGroupDates() == true ) result = FieldGroupDef.forDateGroup( getGroup() );
        if( result != null ) result.attach( this );
        return result;
    }

    /**
     * Null unless the field is a group field. The definition is attached to the table field of the
     * group's source cache field when there is one, otherwise to this field; a SeriesFill group
     * item makes it a date grouping.
     */
    @Override
    protected FieldGroupDef getFieldGroupDef2() {
        CachePivotField root = this;
        CacheField datach = root.getCacheField();
        if( datach.isGroupField() == false ) return null;
        PivotCache cache = datach.getGroupItem();
        CacheField groupField = cache.getSourceField();
        if( groupField != null ) root = getPivotTable().findField( groupField );
        FieldGrouping.EType type = cache instanceof SeriesFill ? FieldGrouping.EType.eDate
                : FieldGrouping.EType.eNumeric;
        FieldGroupDef def = new FieldGroupDef( getGroup(), type );
        def.attach( root );
        return def;
    }

    /**
     * Text of the calculated field's formula, or null for a field that is not calculated; the name
     * source is handed back in finally even if rendering throws.
     */
    @Override
    protected String getFormula( com.mirafen.util.LocaleSettings settings ) {
        if( isFieldNotInPageArea() == true ) {
            PivotTableField calcField = (PivotTableField)getCacheField();
            PtSource account = getPivotTable().swapNameSource( null );
            try {
                return calcField.getTableField().toText( account, settings ).toString();
            } finally {
                getPivotTable().releaseNameSource( account );
            }
        }
        return null;
    }

    /**
     * Only calculated fields accept a formula, others fail with eFieldNotCalcField; the table sets
     * it by the cache field's name.
     */
    @Override
    protected void setFormula( String formula, com.mirafen.util.LocaleSettings settings ) throws CryptException, FillException, ReferenceException,
            CellException {
        if( isFieldNotInPageArea() == false ) throw new FillException( FillException.eFieldNotCalcField );
        PivotTableField calcField = (PivotTableField)getCacheField();
        getPivotTable().setCalculatedFieldFormula( calcField.getName(), nameBuffer.init( formula ), settings );
    }

    @Override
    protected FieldSettings getFieldSettings2() {
        FieldSettings export = new FieldSettings( getGroup() );
        export.load( this );
        return export;
    }

    /**
     * At least one item must be visible. The scan stops at the first visible one, and zero items
     * counts as all hidden, so both cases throw eAllItemsHidden before anything is applied.
     */
    @Override
    protected void setFieldSettings2( FieldSettings options ) throws FillException, CellException {
        int size = options.getItemCount();
        boolean anyVisible = false;
        while( --size >= 0 ) {
            anyVisible = options.isVisible( size );
            if( anyVisible == true ) break;
        }
        if( anyVisible == false ) throw new FillException( FillException.eAllItemsHidden );
        options.applyTo( this );
        getPivotTable().markAllDirty();
    }

    /**
     * Integer.MAX_VALUE selects the null item; any other n is a position in itemList.
     */
    @Override
    public PivotCell getAbstractItem( int n ) {
        return n != Integer.MAX_VALUE ? getItemAt( n ) : getNullItem();
    }

    @Override
    protected PivotCell getItemByName( CharBuffer code ) {
        int n = findItemIndex( code );
        return n == -1 ? null : getItemAt( n );
    }

    /**
     * A field outside every area with no entries is built on demand. The result leaves out the
     * subtotal tail, so 8 entries with 1 subtotal give 7.
     */
    @Override
    protected int getItemCount2() throws FillException {
        if( getArea2() == null && getItemsSize() == 0 ) updateItems( true, false );
        return getItemsSize() - getSubtotalItemCount();
    }

    /**
     * Unlike getItemCount2, counts the subtotal entries and never builds the list.
     */
    public int getItemCount000() {
        return getItemsSize();
    }

    /**
     * Refuses when any table field is used more than once, or when a field with custom subtotals
     * has none of flags 0, 1, 3, 4, 5 and 6 on. For example, custom with only average (flag 2)
     * throws eCannotUseCustomSubtotals.
     */
    public void onAddCalcItemEvent() throws CalcItemException {
        PivotRangeImpl table = getPivotTable();
        if( table.hasFieldUsedMultipleTimes() == true )
            throw new ItemSettingException( ItemSettingException.eFieldUsedMultipleTimes );
        for( int i = 0, size = table.getItemCount(); i < size; i++ ) {
            CachePivotField field = table.getItem( i );
            if( field.getSubtotalType() != Subtotal.ESubtotalType.eCustom ) continue;
            if( !field.isSubtotalEnabled( 0 )
                    && !field.isSubtotalEnabled( 1 )
                    && !field.isSubtotalEnabled( 3 )
                    && !field.isSubtotalEnabled( 4 )
                    && !field.isSubtotalEnabled( 5 )
                    && !field.isSubtotalEnabled( 6 ) )
                throw new ItemSettingException( ItemSettingException.eCannotUseCustomSubtotals );
        }
    }

    /**
     * Refused once the field holds any entry.
     */
    public void onAlternateBifValueStorageEvent() throws CalcItemException {
        int v;
        if( ( v = itemList.getSize() ) > 0 )
            throw new ItemSettingException( ItemSettingException.eCannotUseAlternateBifStorage );
    }

    public void setPageHierarchyIndex( int value ) {
        pageHierarchyIndex = value;
    }

    public int getPageHierarchyIndex() {
        return pageHierarchyIndex;
    }

    public void setPageName( String value ) {
        // not used
    }

    public void setPageCaption( String value ) {
        // not used
    }

    /**
     * Passed to setRowAxis; getAxis returns 4 when isRowAxis holds and the field is in none of the
     * three areas.
     */
    public void setIsInDataArea( boolean value ) {
        setRowAxis( value );
    }

    public void setShowDropDowns( boolean value ) {
        // not used
    }

    public void setHasHiddenLevel( boolean value ) {
        // not used
    }

    public void setWantCompact( boolean value ) {
        // not used
    }

    public void setAllItemsAreExpanded( boolean value ) {
        // not used
    }

    /**
     * The settings-style setters and getters map onto the fields under other names; for example,
     * setAllowDragToRow writes dragToRow through setAllItemsHidden, and allowDragToRow reads it
     * back through isFilterable.
     */
    public void setWantOutline( boolean value ) {
        setGeneric( value );
    }

    public void setWantTopSubtotals( boolean value ) {
        setNoComplexSummariesAndCalcItems( value );
    }

    public void setAllowDragToRow( boolean value ) {
        this.setAllItemsHidden( value );
    }

    public void setAllowDragToColumn( boolean value ) {
        this.setAutomatic( value );
    }

    public void setAllowMultipleItemsSelection( boolean value ) {
        // not used
    }

    public void setAllowDragToPage( boolean value ) {
        this.setCannotGroup( value );
    }

    public void setAllowDragToData( boolean value ) {
        // not used
    }

    public void setAllowDragOff( boolean value ) {
        this.setCannotUseAlternateBifStorage( value );
    }

    public void setWantAllItemsShown( boolean value ) {
        this.setDispose( value );
    }

    public void setWantBlankRows( boolean value ) {
        this.setItemFormulaWithIndexName( value );
    }

    public void setIsServerField( boolean value ) {
        // not used
    }

    public void setWantTopAutoShow( boolean value ) {
        this.setFieldNotCalcField( value );
    }

    public void setWantNewItemsHidden( boolean flag ) {
        // not used
    }

    public boolean wantNewItemsHidden() {
        return false;
    }

    public void setHasMeasureFilter( boolean value ) {
        // not used
    }

    public void setWantNewItemsInFilter( boolean value ) {
        // not used
    }

    public void setWantPageBreak( boolean value ) {
        // not used
    }

    public void setItemPageCount( int value ) {
        setItemPageCount2( value );
    }

    public void setWantDataSourceOrder( boolean value ) {
        // not used
    }

    public void setIsNonAutoSortDefault( boolean value ) {
        // not used
    }

    /**
     * true picks automatic and false picks none, replacing a custom type; the custom flags
     * themselves stay as they are.
     */
    public void setWantDefaultSubtotal( boolean want ) {
        setSubtotalType( want ? Subtotal.ESubtotalType.eAutomatic : Subtotal.ESubtotalType.eNone );
    }

    public void setWantSumSubtotal( boolean value ) {
        setSubtotal( 0, value );
    }

    public boolean wantSumSubtotal() {
        return isSubtotalEnabled( 0 );
    }

    public void setWantCountASubtotal( boolean value ) {
        setSubtotal( 1, value );
    }

    public boolean wantCountASubtotal() {
        return isSubtotalEnabled( 1 );
    }

    public void setWantAverageSubtotal( boolean value ) {
        setSubtotal( 2, value );
    }

    public boolean wantAverageSubtotal() {
        return isSubtotalEnabled( 2 );
    }

    public void setWantMaxSubtotal( boolean value ) {
        setSubtotal( 3, value );
    }

    public boolean wantMaxSubtotal() {
        return isSubtotalEnabled( 3 );
    }

    public void setWantMinSubtotal( boolean value ) {
        setSubtotal( 4, value );
    }

    public boolean wantMinSubtotal() {
        return isSubtotalEnabled( 4 );
    }

    public void setWantProductSubtotal( boolean value ) {
        setSubtotal( 5, value );
    }

    public boolean wantProductSubtotal() {
        return isSubtotalEnabled( 5 );
    }

    public void setWantCountSubtotal( boolean value ) {
        setSubtotal( 6, value );
    }

    public boolean wantCountSubtotal() {
        return isSubtotalEnabled( 6 );
    }

    public void setWantStdDevSubtotal( boolean value ) {
        setSubtotal( 7, value );
    }

    public boolean wantStdDevSubtotal() {
        return isSubtotalEnabled( 7 );
    }

    public void setWantStdDevPSubtotal( boolean value ) {
        setSubtotal( 8, value );
    }

    public boolean wantStdDevPSubtotal() {
        return isSubtotalEnabled( 8 );
    }

    public void setWantVarSubtotal( boolean value ) {
        setSubtotal( 9, value );
    }

    public boolean wantVarSubtotal() {
        return isSubtotalEnabled( 9 );
    }

    public void setWantVarPSubtotal( boolean value ) {
        setSubtotal( 10, value );
    }

    /**
     * Enabling a flag also switches the field to custom subtotals, so setWantMaxSubtotal(true)
     * sets subtotals[3] and eCustom. A refusal from setSubtotalEnabled is swallowed, leaving flag
     * and type unchanged; disabling never changes the type.
     */
    private void setSubtotal( int code, boolean value ) {
        try {
            setSubtotalEnabled( code, value );
            if( value == true ) setSubtotalType( Subtotal.ESubtotalType.eCustom );
        } catch( SubtotalException e ) {
        }
    }

    public boolean wantVarPSubtotal() {
        return isSubtotalEnabled( 10 );
    }

    public void setShowPropertyCell( boolean value ) {
        // not used
    }

    public void setShowPropertyTip( boolean value ) {
        // not used
    }

    public void setSubtotalCaption( String caption ) {
        // not used
    }

    public void setUniqueMemberProperty( String memberProperty ) {
        // not used
    }

    public void setNumFmtId( int id ) {
        // not used
    }

    /**
     * Stores the index only. getAutoShowRankBy recomputes it from the rank summary and overwrites
     * it, giving -1 when there is no such summary.
     */
    public void setAutoShowRankBy( int byIndex ) {
        setNameSourceIndex( byIndex );
    }

    /**
     * 0 turns auto sort off, 1 turns it on ascending, and any other value turns it on descending,
     * so setSortType(5) reads back as 2.
     */
    public void setSortType( int type ) {
        setCannotUseCustomSubtotals( type != 0 );
        setCustom( type == 1 );
    }

    /**
     * partialCount is the derived-item offset, negative for none. Entries whose isNewItem is true
     * are counted as regular; any other entry sets subtotalItemCount to all entries beyond that
     * count, so 5 regular entries and then one more give 1.
     */
    public SD makeItem( int index, int partialCount ) throws FillException {
        SD item = createItem( index, partialCount, null );
        if( item.isNewItem() == true ) {
            defaultItemCount++;
        } else {
            setSubtotalItemCount( getItemsSize() - defaultItemCount );
        }
        return item;
    }

    /**
     * 1 for row, 2 for column, 3 for page; outside those, 4 when the row-axis flag is set, else 0.
     */
    public int getAxis() {
        PivotFieldList area = getArea2();
        if( area == getPivotTable().getRowArea() ) {
            return 1;
        }
        if( area == getPivotTable().getColumnArea() ) {
            return 2;
        }
        if( area == getPivotTable().getPageFields() ) {
            return 3;
        }
        if( isRowAxis() ) {
            return 4;
        }
        return 0;
    }

    public String getSubtotalCaption() {
        return null;
    }

    public boolean showDropDowns() {
        return true;
    }

    public boolean hasHiddenLevel() {
        return false;
    }

    public String getUniqueMemberProperty() {
        return null;
    }

    public boolean wantCompact() {
        return false;
    }

    public boolean allItemsAreExpanded() {
        return false;
    }

    public int getNumFmtId() {
        return 0;
    }

    public boolean wantOutline() {
        return this.isGeneric();
    }

    public boolean wantTopSubtotals() {
        return this.isNoComplexSummariesAndCalcItems();
    }

    public boolean allowDragToRow() {
        return this.isFilterable();
    }

    public boolean allowDragToColumn() {
        return this.isSortable();
    }

    public boolean allowMultipleItemsSelection() {
        return false;
    }

    public boolean allowDragToPage() {
        return this.isSubtotalable();
    }

    public boolean allowDragToData() {
        return true;
    }

    public boolean allowDragOff() {
        return this.isAllowedDefault();
    }

    public boolean wantAllItemsShown() {
        return this.isInner2();
    }

    public boolean wantBlankRows() {
        return this.isItemFormulaWithIndexName();
    }

    public boolean isServerField() {
        return false;
    }

    public boolean wantTopAutoShow() {
        return this.isFieldNotCalcField();
    }

    /** AutoShow keeps the bottom items (lowest first) unless it is set to the top items. */
    protected boolean isAutoShowAscending() {
        return !wantTopAutoShow();
    }

    public boolean hasMeasureFilter() {
        return false;
    }

    public boolean wantNewItemsInFilter() {
        return true;
    }

    public int getItemPageCount() {
        return this.getItemPageCount2();
    }

    /**
     * 0 when auto sort is off, else 1 for ascending and 2 for descending.
     */
    public int getSortType() {
        return this.isCannotUseCustomSubtotals() ? ( this.isCustom() ? 1 : 2 ) : 0;
    }

    public boolean wantDataSourceOrder() {
        return false;
    }

    public boolean isNonAutoSortDefault() {
        return false;
    }

    public int getAutoShowRankBy() {
        return this.getNameSourceIndex( true );
    }

    public boolean showPropertyCell() {
        return false;
    }

    public boolean showPropertyTip() {
        return false;
    }

    public String getPageName() {
        return null;
    }

    public String getPageCaption() {
        return null;
    }

    /**
     * True for custom as well as automatic subtotals.
     */
    public boolean wantDefaultSubtotal() {
        return this.getSubtotalType() != Subtotal.ESubtotalType.eNone;
    }

    /**
     * Sorts itemList, by summary values when the field has a sort summary. sortValues is filled
     * only in that case, with one value per derived item indexed by cache item legacy new index,
     * which is how AutoShow reads it.
     */
    protected class AutoSort {

        private transient double[] sortValues;

        protected double getValueAt( int index ) {
            return sortValues[index];
        }

        /**
         * Numbers the entries by position, computes values from the sort summary's field and
         * function when there is one, then sorts with sortPending raised. itemList.sort receives
         * true when sortAscending is false.
         */
        protected void sort() throws FillException {
            itemList.setNewIndexToIdentity();
            sortValues = null;
            CacheField main = cacheField, other;
            boolean flag = hasCacheSource();
            if( flag == true ) {
                getCacheField().prepareValues();
                PivotSummary source = getCacheSource();
                other = source.getParentField().getCacheField();
                short operator = source.getSubtotalType();
                sortValues = new double[getCacheField().getDerivedItemCount()];
                getPivotTable().computeSortValues( CachePivotField.this, other, operator, sortValues );
            }
            setClearHit( true );
            itemList.sort( sortAscending == false ? true : false );
            setClearHit( false );
        }

        /**
         * Moves each entry to the slot given by its getAnyIndex, following each cycle; inside a
         * cycle a negative index n is read as -n-1. Example: entries X0, X1, X2 with indexes 2, 0,
         * 1 end as X1, X2, X0.
         */
        protected void linkItems() {
            for( int i = 0; i < itemList.getSize(); i++ ) {
                SD current = getItemAt( i );
                int index = current.getAnyIndex();
                if( index != i ) {
                    SD item = current;
                    do {
                        current = getItemAt( index );
                        itemList.setObject( index, item );
                        item = current;
                        index = item.getAnyIndex();
                        if( index < 0 ) index = -index - 1;
                    } while( index != i );
                    itemList.setObject( i, item );
                }
            }
        }
    }

    /**
     * A snapshot of the entries AutoShow keeps: shownItems in list order, and itemsByIndex keyed
     * by cache item legacy new index.
     */
    protected class AutoShow {

        private transient SD.Array shownItems;

        private transient SD[] itemsByIndex;

        protected SD getItemAt( int n ) {
            return shownItems.itemAt( n );
        }

        protected int getShownCount() {
            return shownItems.getSize();
        }

        protected SD getShownItemByIndex( int n ) {
            return itemsByIndex[n];
        }

        /**
         * Saves autoSort, sortAscending and the sort summary, then sorts by the rank summary,
         * ascending when topAutoShow is false. It marks the first itemPageCount candidates plus
         * later ones tying the last value, moves entries back with linkItems, and records the
         * marked entries and every entry whose isNewItem is false. The saved settings are restored
         * in finally.
         */
        protected AutoShow() {
            AutoSort sort = getAutoSorter();
            shownItems = new SD.Array();
            itemsByIndex = new SD[itemList.getSize()];
            boolean bCacheSource = autoSort, bCustom = sortAscending;
            PivotSummary source = getCacheSource();
            autoSort = true;
            sortAscending = topAutoShow == false;
            sortSource.setSource( getNameSource() );
            try {
                setClear( true );
                sort.sort();
                setClear( false );
                // NaN is unequal to every value, so with itemPageCount 0 and a rank summary the
                // first candidate already breaks.
                double last = Double.NaN;
                int count = 0;
                for( int i = 0; i < itemList.getSize(); i++ ) {
                    SD item = itemList.itemAt( i );
                    if( item.isNewItem() == false ) continue;
                    if( item.isMissing() == true ) continue;
                    if( item.isHidden() == true ) continue;
                    // Past the page count, only ties with the last kept value go on: a count of 2
                    // with values 9, 7, 7, 5 keeps three.
                    if( count >= itemPageCount ) {
                        if( hasNameSource() == false
                                || sort.sortValues[item.getField().getLegacyNewIndex()] != last ) break;
                    }
                    if( hasNameSource() == true ) {
                        last = sort.sortValues[item.getField().getLegacyNewIndex()];
                    }
                    // Marks the entry kept; the loop below tests it with isApplicationIndex.
                    item.setApplicationIndex( item.getLegacyNewIndex() );
                    count++;
                }
                // Moves entries back to the slots given by getAnyIndex before the snapshot is
                // taken.
                sort.linkItems();
                for( int i = 0; i < itemList.getSize(); i++ ) {
                    SD item = itemList.itemAt( i );
                    if( item.isApplicationIndex() == false && item.isNewItem() == true ) continue;
                    shownItems.add( item );
                    item.setLegacyNewIndex( item.getAnyIndex() );
                    if( item.getField() == null ) continue;
                    itemsByIndex[item.getField().getLegacyNewIndex()] = item;
                }
            } catch( FillException e ) {
                getAutoSorter().linkItems();
            } finally {
                autoSort = bCacheSource;
                sortAscending = bCustom;
                sortSource.setSource( source );
                setClear( false );
            }
        }
    }

}
