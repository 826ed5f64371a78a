/*
 * Groups a date/time base field into derived items by one unit, chosen by baseRecordType: 1
 * seconds up to 7 years, with days split into ranges when the increment exceeds 1.
 * buildSeriesEntries lays out the entries list in order: first the initial-value label, then one
 * bucket per unit value, then the final-value label. finishRead rebuilds that list (unless
 * resetEntries2 already did), links the base field into the derived field's chain, and maps every
 * base record to an entry through findEntry. The initial, final, increment and default-value
 * settings live on the derived SeriesItem when one exists. ensureUniqueName gives the group a name
 * that no other calculated field uses.
 */
package pivot;


import com.mirafen.util.Array;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.CellValue;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.DateTimeValue;
import com.mirafen.util.ExtendedLocaleInfo;
import com.mirafen.util.LocaleUtil;
import com.mirafen.util.StringComparator;
import com.mirafen.util.TextSink;
import com.mirafen.util.ThreadLocale;
import com.mirafen.util.ValueFormat;

public  class SeriesFill extends AutoFillBase {
    protected static final int[] bitMasks = {
		1, 2, 4, 8, 16, 32, 64};
    
    // Lookup table to map a single bit value to its bit position
    private static final int[] codeToIndex = {
         0, 1, 2, 0, 3, 0, 0, 0, 4, 0, 
         0, 0, 0, 0, 0, 0, 5, 0, 0, 0, 
         0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
         0, 0, 6, 0, 0, 0, 0, 0, 0, 0, 
         0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
         0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
         0, 0, 0, 0, 7 };

    private static final int[] unitLimits =  {0, 62, 62, 26, 368, 14, 6, 2 };
    private static final int[] cumulativeDays = {0, 0, 31, 60, 91,
		121, 152, 182, 213, 244, 274, 305, 335};
  
    
    protected static final int[] resourceIds = {0, 0, 
        1073741861, 1073741862,
		1073741863, 1073741864,
		1073741865, 1073741866 };
    

    /**
     * Holds the date of the initial value. finishRead sets it; year and day-range lookups measure
     * from it.
     */
    private transient DateTimeValue baseDateTime = new DateTimeValue();
    /**
     * Scratch holder for the date unpacked inside findEntry; reused on every call.
     */
    private transient DateTimeValue scratchDateTime = new DateTimeValue();
    private transient CellValue scratchValue = new CellValue((byte) 1,0.0);
    /**
     * Set while resetEntries2 links the records (finishRead), so that finishRead() does not rebuild the entries a second time
     * during that pass.
     */
    private boolean resetting = false;
    /**
     * Set when the day-range format is not a date format; completeRead then still runs finishRead.
     */
    private boolean eEndingLessThanStart = false;
    /**
     * The bucket layout that findEntry indexes into. It is rebuilt by every buildSeriesEntries
     * call.
     */
    private final Array entries = new Array(CacheItem.class);
    private final Array timeUnits = new Array(CacheItem.class);
    /**
     * Per-unit caches of bucket items. They are kept across rebuilds so a non-reset pass can reuse
     * them instead of creating new items.
     */
    private final Array hourEntries = new Array(CacheItem.class);
    private final Array dayEntries = new Array(CacheItem.class);
    private final Array monthEntries = new Array(CacheItem.class);
    private final Array quarterEntries = new Array(CacheItem.class);
    /**
     * The grouping unit, 1 to 7; any other value makes findEntry return null.
     */
    private int baseRecordType;
    /**
     * Null when no derived field was given. The delegating accessors then fall back to the
     * superclass.
     */
    private final SeriesItem derivedItem;

  
    public SeriesFill( CacheField baseField,
		       CacheField derivedField,
		       int numDerivedItems,
		       int recordCount ) {
		super( baseField, derivedField, numDerivedItems, recordCount );
		// The base field is marked as grouped before any entries exist.
		getBaseField().setGroupedBase(true);
		if (derivedField != null) {
		    this.derivedItem = (SeriesItem)(derivedField.getLinkNode());
		    getBaseField().setHasDerivedField(true);
		} else {
		    this.derivedItem = null;
		}
    }

    @Override
    public CloneableNode sharedNewInstance( CopyContext context ) {
        // The copy is built from the destination copies of both fields. sharedCopy then carries
        // the unit over.
        return new SeriesFill((CacheField)getBaseField().getDstCopy(context),
						(CacheField)getDerivedField().getDstCopy(context),
						this.getNumDerivedItems(),
						getBaseField().getCache().getRecordCount());
    }

    @Override
    public void sharedCopy(BufferKey src,CopyContext context) {
		this.baseRecordType = ((SeriesFill)src).baseRecordType;
		super.sharedCopy(src, context);
    }

    protected int getBaseRecordType() {
		return this.baseRecordType;
    }
  
    protected void setBaseRecordType(int type) {
		this.baseRecordType = type;
    }
  
    /** The date part of the grouping, by the position of its bit (0 for seconds ... 6 for years). */
    protected void setDateGroupType(int bit) {
		// Turns a bit position into a unit index. For example, bit 4 gives 1 << 4 = 16, which the
		// table maps to 5 (months).
		this.baseRecordType = codeToIndex[1 << bit];
		if (getDerivedField() != null)
		    ensureUniqueName();
    }

    protected void resetBaseRecordType(int newIndex) {
		this.baseRecordType = newIndex;
    }
  
    @Override
    protected CacheItem findDerivedItem(CellValue value, ThreadLocale threadlocale) {

		 // For time units the number already holds the unit value, so it is used directly as an
		 // index.
		 short itemIndex = (short)(value.m_nNumber);
		// This is used to find the item for a particular base record.
		// It has a lot of internal knowledge of the structure of a series fill
		
		switch( baseRecordType ) {
		    case 1: // seconds
		    case 2: // minutes
		    case 3: // hours
				// Entry 0 is the initial-value label, so unit value v lives at entry v + 1.
				return getDerivedItem( itemIndex+1 );
				  
		    case 6: // quarters
		    case 5: // months
				return getDerivedItem( itemIndex );
				  
		    case 7: // years
				// Years count from the initial year, which sits at entry 1.
				return getDerivedItem( itemIndex+1-baseDateTime.m_nYear );
		    
		    default:		
				// Other units (days) pack the date and use the full, unclamped lookup.
				long key = DateValue.packDate(threadlocale, value.m_nNumber);
				return findEntry(key,value.m_nNumber,false);
		}
    }

    @Override
    public double getIncrement() {
		// With a derived item, the setting is read from and written to that item rather than this
		// fill.
		if (derivedItem != null) {
		    return derivedItem.getIncrement();
		} else {
		    return super.getIncrement();
		}
    }

    @Override
    public void setIncrement(double dIncrement) {
		if (derivedItem != null) {
		    derivedItem.setIncrement(dIncrement);
		} else {
		    super.setIncrement(dIncrement);
		}
    }

    @Override
    public boolean useDefaultInitialValue() {
		if (derivedItem != null) {
		    return derivedItem.useDefaultInitialValue();
		} else {
		    return super.useDefaultInitialValue();
		}
    }

    @Override
    public void setUseDefaultInitialValue(boolean bDefault) {
		if (derivedItem != null) {
		    derivedItem.setUseDefaultInitialValue(bDefault);
		} else {
	    	super.setUseDefaultInitialValue(bDefault);
		}
    }

    @Override
    public boolean useDefaultFinalValue() {
		if (derivedItem != null) {
		    return derivedItem.useDefaultFinalValue();
		} else {
	    	return super.useDefaultFinalValue();
		}
    }

    @Override
    public void setUseDefaultFinalValue(boolean bDefault) {
		if (derivedItem != null) {
		    derivedItem.setUseDefaultFinalValue(bDefault);
		} else {
			super.setUseDefaultFinalValue(bDefault);
		}
    }

    @Override
    public double getInitialValue() {
		// The initial and final values are read only from derivedItem, so the setters below leave
		// them unchanged.
		return derivedItem.getInitialValue();
    }

    public long getInitialValueAsLong() {
		return derivedItem.getInitialValueAsLong();
    }

    @Override
    public void setInitialValue(double dInitialValue) {
	// do nothing
    }

    public void setInitialValue(int year,int month,int day,int hour,int minute,int second) {
	// do nothing
    }

    @Override
    public double getFinalValue() {
		return derivedItem.getFinalValue();
    }

    public long getFinalValueAsLong() {
		return derivedItem.getFinalValueAsLong();
    }

    @Override
    public void setFinalValue(double dFinalValue) {
    	// do nothing
    }

    public void setFinalValue(int year,int month,int day,int hour,int minute,int second) {
    	// do nothing
    }

    @Override
    protected void resetEntries( boolean bReset ) throws FillException {}

    @Override
    protected void resetEntries2( boolean bReset ) throws FillException {
        // The entries must be rebuilt before the records are linked again (finishRead), so that its
        // lookups see the new buckets.
        buildSeriesEntries(bReset);
        // The flag stops finishRead from running buildSeriesEntries again and resetting bReset to
        // false.
        this.resetting = true;
        finishRead();
        this.resetting = false;
    }

    private void buildSeriesEntries(boolean bReset) throws FillException {
		ThreadLocale threadlocale = getBaseField().getCache().getGroupInfo();
		ExtendedLocaleInfo extendedLocaleInfo = threadlocale.getExtendedLocaleInfo();
		ValueFormat valueFormat = new ValueFormat();
		TextSink textSink = new TextSink();
		TextSink textSink2 = new TextSink();
		// The previous range is kept so that only items outside it, or changed end labels, get
		// true as addDerivedString's second argument.
		double dOldInitial = getInitialValue();
		double dOldFinal = getFinalValue();
		long nOldInitialDate = getInitialValueAsLong();
		long nOldFinalDate = getFinalValueAsLong();
		double dUserMin = Double.MAX_VALUE;
		double dUserMax = Double.MIN_VALUE;
		
		entries.clear();
		
		// if the initial or final value is not set by the user,
		// calculate it here
		if (useDefaultInitialValue() || useDefaultFinalValue()) {
		    int nNumViewItems = getBaseField().getItemCount();
		    for (int i=0; i<nNumViewItems; i++) {
				double dValue = getBaseField().getItemAt(i).getNumber();
				if (dValue < dUserMin)
				    dUserMin = dValue;
				if (dValue > dUserMax)
				    dUserMax = dValue;
		    }
		}
		if (useDefaultInitialValue()) {
		    double dInitialValue = Math.floor(dUserMin);
		    setInitialValue(dInitialValue);
		}
		if (useDefaultFinalValue()) {
		    double dFinalValue = Math.floor(dUserMax + 1);
		    setFinalValue(dFinalValue);
		}
		// An inverted range ungroups the field before throwing, so the caller sees it ungrouped.
		if (getInitialValue() > getFinalValue()) {
		    ungroup();
		    throw new FillException(FillException.eEndingLessThanStart);
		}

		// The reset or update mode chosen here decides the cleanup at the end: resetLinks or
		// discardUnusedItems.
		if (bReset) 
		    beginReset();
	    else 
		    beginUpdate();
		
		double dInitial = getInitialValue();
		double dFinal = getFinalValue();
		long nInitialDate = getInitialValueAsLong();
		long nFinalDate = getFinalValueAsLong();

		// Add the initial value to the group
		scratchValue.setValue(dInitial);
		valueFormat.parse(threadlocale,
				  new CharBuffer( extendedLocaleInfo.getAutomaticFormat(
					  (short) 16)),
				  null, extendedLocaleInfo);
		valueFormat.format(threadlocale, scratchValue, textSink);
		// The initial-value label always becomes entry 0.
		CacheItem item = getBaseField().addDerivedString(textSink, bReset || nInitialDate != nOldInitialDate ? true : false);
		entries.add(item);
		
		boolean bPerformStandardGrouping = true;
		if (baseRecordType == 7) {
		    // The year is held in bits 48 to 63 of the packed date.
		    int nFinalYear = (int)((nFinalDate >> 48) & 0xFFFF);
		    int nInitialYear = (int)((nInitialDate >> 48) & 0xFFFF);
		    int njOldInitialYear = (int)((nOldInitialDate >> 48) & 0xFFFF);
		    int njOldFinalYear = (int)((nOldFinalDate >> 48) & 0xFFFF);
		   		    
		    // One entry per year, inclusive of both ends. For example, 2001 to 2003 adds three
		    // entries after the initial label.
		    for (int i=nInitialYear; i<=nFinalYear; i++) {
				textSink.clear();
				textSink.append(i);
				item = getBaseField().addDerivedString(textSink, bReset || (i < njOldInitialYear || i > njOldFinalYear) ? true : false);
				entries.add(item);
		    }
		    bPerformStandardGrouping = false;
		} else if (baseRecordType == 4 && getIncrement() > 1) {
		    ValueFormat dayFormat = getBaseField().getCache().getWorkbook().getValueFormat(14);
		    if (dayFormat.isDate()) {
				// If the start moved by a whole number of increments, the old range labels still
				// line up. Otherwise the pass switches to a reset.
				if (!bReset && (((int) dInitial) - ((int) dOldInitial)) % getIncrement() != 0) {
				    bReset = true;
				    discardUnusedItems();
				}
				// Counts the ranges plus the two end labels. For example, initial 100, final 120
				// and increment 7 give (int)(26 / 7 + 2) = 5, matching the three ranges starting
				// at 100, 107 and 114.
				int iterations = (int) ((dFinal + (getIncrement() - 1) - dInitial) / getIncrement() + 2);
				if (iterations > 32500) {
				    ungroup();
				    throw new FillException(FillException.eTooManyItems);
				}
				reserveItems( iterations );
		
				int nFinal = (int) dFinal;
				int nInitial = (int) dInitial;
				int njOldFinal = (int) dOldFinal;
				int njOldInitial = (int) dOldInitial;
				
				// Each label reads start, separator resource, end. The loop advances by the
				// increment truncated to int.
				for (int i = nInitial; i <= dFinal; i = (int)(i+this.getIncrement())) {
				    scratchValue.m_nNumber = i;
				    dayFormat.format(threadlocale, scratchValue, textSink);
				    textSink.append(PivotResources.getResources( threadlocale ).getString(1073741862));
				    scratchValue.m_nNumber = i + (getIncrement()-1);
				    // The last range stops at the final value: for the range from 114, the end 120
				    // stays 120 rather than 114 + 6.
				    if (scratchValue.m_nNumber > dFinal)
						scratchValue.m_nNumber = (int)dFinal;
				    dayFormat.format(threadlocale, scratchValue, textSink2);
				    textSink.append(textSink2);
				    item = getBaseField().addDerivedString(textSink, bReset || (i < njOldInitial || i > njOldFinal) ? true : false);
				    entries.add(item);
				}
		    } else {
				// A non-date day format adds no ranges, so only the two end labels remain.
				reportFormatError();
				eEndingLessThanStart =true;
		    }
		    bPerformStandardGrouping = false;	
		} 
		
		if (bPerformStandardGrouping) {
		    scratchValue.setValue(0.0);
		    switch( baseRecordType ) {
			
				case 6: // quarters
		
				    // If we're adding to existing entries, then just mark the
				    // ones we want as used and get out
				    if (!bReset && !quarterEntries.isEmpty()) {
					// On update, the cached quarter items are flagged and reappended in their
					// original order, keeping the layout findEntry expects.
					markExistingUsed(quarterEntries);
					break;
				    }
		
					quarterEntries.clear();
					String str = PivotResources.getResources( threadlocale ).getString( 1073741844 );
					textSink.init( str );
					// The four quarter labels come from consecutive resources and become entries 1
					// to 4.
					addEntry( textSink, quarterEntries );
					
					str = PivotResources.getResources( threadlocale ).getString( 1073741845 );
					textSink.init( str );
					addEntry( textSink, quarterEntries );
					
					str = PivotResources.getResources( threadlocale ).getString( 1073741846 );
					textSink.init( str );
					addEntry( textSink, quarterEntries );
					
					str = PivotResources.getResources( threadlocale ).getString( 1073741847 );
					textSink.init( str );
					addEntry( textSink, quarterEntries );
					break;
		    
				case 5: // months
				    // If we're adding to existing entries, then just mark the
				    // ones we want as used and get out
				    if (!bReset && !monthEntries.isEmpty()) {
					markExistingUsed(monthEntries);
					break;
				    }
		
					monthEntries.clear();
					// Month names 1 to 12 become entries 1 to 12, so a month number is its own
					// index.
					for (int i = 1; i <= 12; i++) {
					    textSink.init( extendedLocaleInfo.getShortMonthName( i ));
					    addEntry( textSink, monthEntries );
					}
					break;
					
				case 4: // days
					scratchValue.setValue(35065.0); // first day of 1996
		
					valueFormat.parse(threadlocale,
								  new CharBuffer(extendedLocaleInfo.
										 getAutomaticFormat( (short) 13 )),
								  null, extendedLocaleInfo);
		
					// If we're adding to existing entries, then just mark the
					// ones we want as used and get out
					if (!bReset && !dayEntries.isEmpty()) {
					    markExistingUsed(dayEntries);
					    break;
					}
		
					dayEntries.clear();
					// 366 labels are made by stepping one day at a time from the start value
					// above, so day d of the year lands at entry d.
					for (int i = 0; i < 366; i++) {
					    valueFormat.format(threadlocale, scratchValue, textSink);
					    addEntry(textSink, dayEntries);
					    scratchValue.m_nNumber++; // increment the day
					}
					break;
					
				case 3: // hours
				
					valueFormat.parse(threadlocale,
								  new CharBuffer(extendedLocaleInfo.
										 getAutomaticFormat( (short) 12 )),
								  null, extendedLocaleInfo);
		
					// If we're adding to existing entries, then just mark the
					// ones we want as used and get out
					if (!bReset && !hourEntries.isEmpty()) {
					    markExistingUsed(hourEntries);
					    break;
					}
		
					hourEntries.clear();
					double oneHour = 1.0/24.0;
					scratchValue.m_nNumber = 0.0;
					// Each hour is 1/24 of a day, so 24 steps cover hours 0 to 23 at entries 1 to
					// 24.
					for (int i = 0; i < 24; i++) {
					    valueFormat.format(threadlocale, scratchValue, textSink);
					    addEntry(textSink, hourEntries);
					    scratchValue.m_nNumber += oneHour; // increment the hour
					}
					break;
		
				// Minutes and seconds share one list of 60 labels, built from the locale time
				// separator and a two-digit value.
				case 2: // minutes
				case 1: // seconds
				    // If we're adding to existing entries, then just mark the
				    // ones we want as used and get out
				    if (!bReset && !timeUnits.isEmpty()) {
					markExistingUsed(timeUnits);
					break;
				    }
		
					timeUnits.clear();
		
					char timeChar = extendedLocaleInfo.m_ctTimeSeparator.m_ch;
					for (int i = 0; i < 60; i++) {
					    textSink.init( timeChar );
					    textSink.appendZeroFill(i, 2);
					    addEntry(textSink, timeUnits);
					}
					break;
		    }
		}
		
		scratchValue.setValue(dFinal);
		valueFormat.parse(threadlocale,
				  new CharBuffer(extendedLocaleInfo.
						 getAutomaticFormat( (short) 17)),
				  null, extendedLocaleInfo);
		valueFormat.format(threadlocale, scratchValue, textSink);
		// The final-value label always closes the layout, so it is the entry that clamped high
		// values map to.
		item = getBaseField().addDerivedString(textSink, bReset || nFinalDate != nOldFinalDate ? true : false);
		entries.add(item);
		if (bReset)
		    getBaseField().resetLinks();
		else 
		    discardUnusedItems();
    }

	private void addEntry(CharBuffer text, Array collection) {
	    boolean bMustUse = true;  
	    // Bucket items are always added with true as the second argument.
	    CacheItem item = getBaseField().addDerivedString(text, bMustUse);
	    entries.add(item);
	    collection.add(item);
	}

    private void markExistingUsed(final Array collection) {
		int nSize = collection.getSize();
		for (int i=0; i<nSize; i++) {
		    CacheItem item = (CacheItem)collection.getObject(i);
		    // The item is flagged through setUsedIndexFlag, and the entries layout is rebuilt in
		    // the cached order.
		    item.setUsedIndexFlag();
		    entries.add(item);
		}
    }
  
    @Override
    protected void completeRead() {
        // don't indicate finished
        if (eEndingLessThanStart)
            finishRead();
    }

    @Override
    protected void finishRead() {
		// During resetEntries2 the entries were just built with the caller's reset flag, so they
		// are not rebuilt here.
		if (!resetting) {
		    // failures while rebuilding end the read here
		    try {
				// finishRead must not throw, so a failed rebuild skips linking the records.
				buildSeriesEntries(false);
		    } catch (FillException e) {
				return;
		    }
		}
		CacheField field = getBaseField();
		// The base field joins the derived chain only once. It goes at the head if the chain is
		// empty, otherwise after the current last field, and then becomes the new last.
		if (!field.isLinked()) {
		    if (getGroupLink()==null) {
				if (this.derivedItem.getNext() == null)  {
					this.derivedItem.setNext(field);
				    setGroupLink(getDerivedField());
				} else {
				    setGroupLink(this.derivedItem.getLast());
				    this.derivedItem.getLast().getLinkNode().setNext(field);
				}
		    }
			getDerivedField().getLinkNode().setLast(field);
		}

		// baseDateTime must be set before the record loop, because year and day-range lookups
		// subtract its values.
		baseDateTime.numberToDateTime(getInitialValue(),0);
		
		int count = field.getCache().getRecordCount();		
		this.setBaseRecordCount(count);
		for (int i=0; i<count; i++) {
		    DateValue date = (DateValue)getBaseRecord(i);
		    // Lookups here clamp, so records outside the range fall into the first or last entry
		    // instead of a bucket.
		    CacheItem item = findEntry(date.getPacked(), date.getNumber(), true);
		    setBaseRecordItem(i, item);
		}
    }

	private CacheItem getEntry(int index) {
		return (CacheItem)entries.getObject( index );
	}

    private CacheItem findEntry(long nDate, double dNumber, boolean clamp)  {
		CacheItem item = null;
		
		// values outside the range map to the first or last entry
		if (clamp){
		    // Whole days are compared, so a time later on the final day still counts as inside the
		    // range.
		    if (Math.floor(dNumber) < Math.floor(getInitialValue()))
			return getEntry( 0 );
		    if (Math.floor(dNumber) > Math.floor(getFinalValue()))
			return getEntry( getNumDerivedItems() -1 );
		}
		// Unpacks the date: second, minute, hour, day and month sit in consecutive bytes from bit
		// 0, and the year sits in bits 48 to 62.
		scratchDateTime.m_nSecond = (short) ((int)(nDate & 0xff));
		scratchDateTime.m_nMinute = (short) ((int)((nDate & 0xff00) >> 8));
		scratchDateTime.m_nHour =   (short) ((int)((nDate & 0xff0000) >> 16));
		scratchDateTime.m_nDay =    (short) ((int)((nDate & 0xff000000L) >> 24));
		scratchDateTime.m_nMonth =  (short) ((int)((nDate & 0xff00000000L) >> 32));
		scratchDateTime.m_nYear =   (short) ((int)((nDate & 0x7fff000000000000L) >> 48));
		scratchDateTime.m_nNumber = dNumber;
		
		// This is used to find the item for a particular base record.
		// It has a lot of internal knowledge of the structure of a series fill
		
		switch( baseRecordType ) {
		    case 1: // seconds
		    	item = getEntry( scratchDateTime.m_nSecond+1 );
		    	break;
		    	
		    case 2: // minutes
		    	item = getEntry( scratchDateTime.m_nMinute+1 );
		    	break;
		    	
		    case 3: // hours
		    	item = getEntry( scratchDateTime.m_nHour+1 );
		    	break;
		    
		    case 4: // days
		    	if (getIncrement() > 1)
		    		item = getEntry( (int)((Math.floor(scratchDateTime.m_nNumber)-Math.floor(baseDateTime.m_nNumber))/getIncrement()) +1);
		    	else
		    		item = getEntry( scratchDateTime.m_nDay + cumulativeDays[scratchDateTime.m_nMonth]);
		    	break;
		    	
		    case 5: // months
		    	item = getEntry( scratchDateTime.m_nMonth );
		    	break;
		    
		    case 6: // quarters
		    	// Maps months to quarters 1 to 4. For example, month 4 gives (4 + 2) / 3 = 2.
		    	item = getEntry((scratchDateTime.m_nMonth+2)/3 );
		    	break;
		    	
		    case 7: // years
		    	item = getEntry( scratchDateTime.m_nYear +1-baseDateTime.m_nYear );
		    	break;
		    	
		    default:
		    	item = null;
		    	break;
		}
		return item;
    }

    @Override
    protected void ungroup() {
		// Works on whichever field usesBaseField selects. It resets that field's links, then walks
		// the chain from the node after the head, removing each field from the cache's calculated
		// items.
		CacheField field = usesBaseField() ? this.getBaseField() : this.getDerivedField();
		Cache cache = field.getCache();
		field.resetLinks();
		CacheField linkedField = field.getLinkNode().getNext(); // one forward from the head
		while (linkedField != null) {
		    cache.removeCalculatedItem(linkedField);
		    linkedField = linkedField.getLinkNode().getNext();
		}
		
		// All grouping state is cleared once the chain is gone.
		field.setGroupedBase(false);
		field.setGrouped(false);
		field.setGrouping((PivotCache)null);
    }

    protected void ensureUniqueName() {
        int nCount = getBaseField().getCache().getCalculatedCount();
        // The unit picks the name resource; units 0 and 1 share index 0 in the table.
        int resourceId = resourceIds[baseRecordType];
        StringComparator comparator = LocaleUtil.getStringComparator(getBaseField().getCache().getGroupInfo());
        CharBuffer appendage1 = 
                new CharBuffer(PivotResources.getResources( getBaseField().getCache().getGroupInfo() ).getString(resourceId));
        // Suffix 1 means no number. Each clash with another calculated field's name bumps the
        // suffix and restarts the scan. For example, if the plain name is taken, the next try
        // carries 2.
        int lSuffix = 1;
        nextSuffix:
        while (true) {
            String appendage2 = null;
            if (lSuffix != 1) {
                appendage2 = Integer.toString(lSuffix);
            } else {
                appendage2 = "";
            }
        	
            CharBuffer testName = 
                new CharBuffer(PivotResources.formatString(appendage1.toString(), appendage2));
            for (int i=0; i<nCount; i++) {
                CacheField field = getBaseField().getCache().getCalculatedItem(i);
                if (field != getBaseField()) {
                    CharBuffer name = field.getName();
                    if (comparator.compare(testName.m_chars, testName.m_nLength, name.m_chars, name.m_nLength, true) == 0){
                        lSuffix++;
                        continue nextSuffix;
                    }
                }
            }
            // Reached only when no other calculated field matched, so the name is unique among
            // them.
            getBaseField().setGroupName(testName);
            return;
        }
    }
}
