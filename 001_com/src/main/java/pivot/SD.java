/*
 * Models one pivot item that wraps a cache item (which may be null) inside its owning
 * CachePivotField, with an optional custom caption, a linked item and a byte of state flags. The
 * hidden and collapsed setters first change the flag and then report the new state to the owning
 * collection; the public setters also mark the whole pivot range dirty. Display names come from
 * the caption when set, otherwise from formatting the cache item's value. Copying runs
 * sharedNewInstance, which gives no caption, and then sharedCopy, which fills in flags, caption
 * and linked item. The nested Array holds items and defines their sort order.
 */
package pivot;

import com.mirafen.CellException;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CellValue;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.ClassUtil;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CompareOptions;
import com.mirafen.util.CopyContext;
import com.mirafen.util.NodeArray;
import com.mirafen.util.ValueNode;

/**
 * This class represents item in the pivot table.
 */
public class SD extends ValueNode implements PivotCell
   {
   /**
    * legacyIndexAt reads this table directly, so index 0 gives 2 and index 10 gives 12; any index
    * outside 0..10 throws ArrayIndexOutOfBoundsException.
    */
   private static final int[] legacyIndexes = {2, 3, 4, 5, 6, 7, 8, 9, 10, 11,12};
   private boolean filterAdded;
   /**
    * Zero marks the item as new (isNewItem), and only new items report a cache index in
    * getCacheIndex; the two-argument constructor always passes 0.
    */
   private final int itemState;
   private CharBuffer caption;
   
   // bit flags: 0x01 hidden, 0x02 collapsed, 0x04 calculated, 0x08 summary, 0x10 hit
   private byte flags = 0;
   /**
    * Owning collection; it receives the hidden and collapsed notifications and supplies the pivot
    * range and the ThreadLocale group used for text comparison.
    */
   private final CachePivotField collection;

   /**
    * May be null, in which case getSourceName returns null and fillDataSource writes an empty
    * value.
    */
   private final CacheItem field;
   private SD linkedItem;
   /**
    * Created lazily by getItemAPI, so each item hands out one API object after the first call.
    */
   private transient SD.API api;

   static Class arrayClass;

   protected SD(CachePivotField collection, int itemState,
         CacheItem field, CharBuffer caption)
      {
      this.collection = collection;
      this.itemState = itemState;
      this.field = field;
      this.caption = caption;
      }

   /**
    * Passes itemState 0 and a null caption, so the item counts as new and shows its source name.
    */
   protected SD(CachePivotField collection,
                       CacheItem field)
      {
      this(collection, 0, field, null);
      }

/**
 * Creates a copy of this item in the destination context, without the custom
 * caption.
 */
   @Override
   public CloneableNode sharedNewInstance(CopyContext context)
      {
      // The copy refers to the destination counterparts of the collection and cache item found
      // through the context; flags, caption and linked item are left for sharedCopy to fill.
      CachePivotField collection = (CachePivotField) this.collection.getDstCopy(
            context);

      CacheItem field = null;

      if (this.field != null)
         field = (CacheItem) this.field.getDstCopy(context);

      return new SD(collection, itemState, field, null);
      }

/**
 * Copy the value of the item from the source object to this.
 */
   @Override
   public void sharedCopy(BufferKey item, CopyContext callback)
      {
      SD source = (SD) item;

      flags = source.flags;
      // A null caption stays null, so the copy keeps showing its source name.
      caption = (source.caption != null) ? new CharBuffer(source.caption) : null;

      super.sharedCopy(item, callback);

      // The linked item is mapped to its counterpart in the destination context rather than
      // pointing back into the source tree.
      linkedItem = (source.linkedItem != null) ? (SD) source.linkedItem.getDstCopy(callback) : null;
      }

   @Override
   public int compare(BufferKey compareTo, com.mirafen.util.CompareOptions options)
      {
      SD item = (SD) compareTo;

      // Items are ordered by their cache items alone; captions play no part.
      return getField().compare(item.getField(), options);
      }

   protected static int legacyIndexAt(int index)
      {
      return legacyIndexes[index];
      }

   protected final void setHiddenFlag(boolean flag)
      {
      setFlag((byte) 0x0001, flag);

      // The flag is set first so isHidden already reports the new state when the collection is
      // told about it.
      collection.setEquals(isHidden());
      }

   protected final void setCollapsedFlag(boolean flag)
      {
      setFlag((byte) 0x0002, flag);

      collection.setTwiceEnteredFieldsAndCalcItems(isCollapsed());
      }

   /** The position the item had before a sort (setNewIndexToIdentity), also while it is chosen. */
   protected int getAnyIndex()
      {
      int index = getLegacyNewIndex();
      // Decodes the value stored by setApplicationIndex: a stored -4 gives -(-4)-1 = 3, while a
      // non-negative value is returned unchanged.
      return index < 0 ? -index - 1 : index;
      }

   /** Marks the item chosen (AutoShow), keeping its position (index) for getAnyIndex. */
   protected void setApplicationIndex(int index)
      {
      // Stores the position as a negative number so isApplicationIndex can tell it apart; index 0
      // becomes -1 and index 3 becomes -4, both negative.
      setLegacyNewIndex(-index - 1);
      }

   protected boolean isApplicationIndex()
      {
      return getLegacyNewIndex() < 0;
      }

   protected final void setCalcFlag(boolean flag)
      {
      setFlag((byte) 0x0004, flag);
      }

   protected final void setMissing(boolean flag)
      {
      setFlag((byte) 0x0008, flag);
      }

   private void setFlag(byte flag, boolean toggle)
      {
      // Sets or clears only the given bits; for example flags 0x03 with setFlag(0x01, false)
      // becomes 0x02.
      if (toggle)
         this.flags |= flag;
      else
         this.flags &= ~flag;
      }

   /**
    * This method is provided for the purpose of internal use.
    */
   public void setHit()
      {
      this.flags |= 0x0010;
      }

   /**
    * This method is provided for the purpose of internal use.
    */
   public void clearHit()
      {
      // Masking with 0xef clears only the 0x10 bit, so 0x13 becomes 0x03.
      this.flags &= 0xef;
      }

   protected final boolean isHidden()
      {
      return (flags & 0x0001) != 0;
      }

   protected final boolean isCollapsed()
      {
      return (flags & 0x0002) != 0;
      }

   protected final boolean isCalcFlag()
      {
      return (flags & 0x0004) != 0;
      }

   protected final boolean isMissing()
      {
      return (flags & 0x0008) != 0;
      }

   public final boolean isHit()
      {
      return (flags & 0x0010) != 0;
      }

   protected boolean getAddFilter()
      {
      return filterAdded;
      }

   protected void setAddFilter(boolean addFilter)
      {
      this.filterAdded = addFilter;
      }

   protected boolean isNewItem()
      {
      return itemState == 0;
      }

   protected int getAddItem()
      {
      return itemState;
      }

   protected CacheItem getField()
      {
      return field;
      }

   protected void setFieldNotCalcItem(SD fieldNotCalcItem)
      {
      this.linkedItem = fieldNotCalcItem;
      }

   protected SD getFieldNotCalcItem()
      {
      return linkedItem;
      }

   protected final CachePivotField getItemCollection()
      {
      return collection;
      }

   public boolean isNullItem()
      {
      return false;
      }

   public boolean isSummary()
      {
      return false;
      }

   public void checkName(CharBuffer name) throws DuplicateNameException
      {
      // Any existing item with that name in the collection counts as a clash, the item being named
      // included.
      if (getItemCollection().findItemIndex(name) > -1)
         throw new DuplicateNameException(DuplicateNameException.eDuplicateItemName);
      }

/**
 * Sets the display caption.
 */
   public void setName(CharBuffer caption)
      {
      // With a caption already present the existing buffer is reinitialised rather than replaced,
      // so references returned earlier by getName or getNameBuffer still point to the caption
      // object.
      if (this.caption == null)
         this.caption = new CharBuffer(caption);
      else
         this.caption.init(caption);
      }

   protected boolean hasCustomName()
      {
      return caption != null;
      }

   protected CharBuffer getNameBuffer()
      {
      return caption;
      }

   protected final PivotRangeImpl getRange()
      {
      return getItemCollection().getPivotTable();
      }

   public final com.mirafen.util.ThreadLocale getGroup()
      {
      return getItemCollection().getGroup();
      }

   public CharBuffer getName()
      {
      CharBuffer name = caption;

      return (name != null) ? name : getSourceName();
      }

   public String getFormula(final com.mirafen.util.LocaleSettings iec)
      {
      // Only calculated items have a formula; other items get null. The rule built here limits the
      // cache's data items to this item's cache item, and the last matching rule found by the
      // evaluator holds the calculated formula.
      if (isCalcFlag())
         {
         StringItem field = (StringItem) getField();

         Cache cache = getRange().getCache();

         final FormatRule sheetFilters = FormatRule.createDataItemsRule(cache,
               false, true);

         final ItemFilter pivotFilter = new ItemFilter(sheetFilters, getItemCollection().getCacheField(),
               true);

         pivotFilter.setHitFlags(1);
         sheetFilters.addFilter(pivotFilter);
         pivotFilter.addItem(field);

         FormatRule evaluated = cache.createLastRelevantEvaluator(getRange()).findLastMatching(sheetFilters);

         if (evaluated != null)
            {
            PtSource swapNameSource = getRange().swapNameSource(null);
            String formula = ((CalcFormulas.Item) evaluated.getData()).toText(swapNameSource, iec).toString();
            return formula;
            }

         // A calculated item with no matching rule yields a bare "=".
         return "=";
         }

      return null;
      }

/**
 * Method to set the internal formula for a calculated item.
 * 
 * @param value
 *            String containing formula to be parsed.
 * @exception FillException
 *                thrown if this item is not a calculated item.
 */
   public void setFormula(String value, com.mirafen.util.LocaleSettings settings)
         throws FillException, DuplicateNameException, CellException
      {
      // The formula text is stored under the cache item's key in the collection; a non-calculated
      // item throws FillException instead.
      if (isCalcFlag())
         {
         StringItem field = (StringItem) getField();

         getItemCollection().putCalculatedItem(field.getItemKey(),
               new CharBuffer(value), settings);
         }
      else
         throw new FillException(FillException.eFieldNotCalcItem);
      }

   public CharBuffer getSourceName()
      {
      CharBuffer caption = null;

      CacheItem field = getField();

      if (field != null)
         {
         CachePivotField collection = getItemCollection();
         PivotRangeImpl range = getRange();
         com.mirafen.util.ThreadLocale group = getGroup();

         // Date values and summary rows are formatted from their number, the second argument being
         // true for dates and false for summary rows; every other value uses its text.
         if (field instanceof DateValue)
            caption = collection.formatValue(field.getNumber
                  (), true);
         else if (field.isSummaryRow())
            caption = collection.formatValue(field.getNumber
                  (), false);
         else
            {
            caption = field.getValueAsCharBuffer(group);

            // A null or empty text falls back to the range's missing-item caption, and if that is
            // null, to its copy label.
            if (caption == null || caption.isEmpty())
               {
               caption = range.getMissingCaptionBuffer();

               if (caption == null)
                  caption = range.getCopyLabelBuffer();
               }
            }
         }

      return caption;
      }

   public int getPosition()
      {
      return getItemCollection().indexOfItem((PivotCell) this);
      }

   public void setPosition(int newPosition) throws FillException
      {
      // Returning early here means an unchanged position never hits the sorting restriction below.
      if (getPosition() == newPosition)
         return;

      CachePivotField collection = getItemCollection();

      if (collection.isCannotUseCustomSubtotals())
         throw new FillException(FillException.eCantMoveItemsWhenSorting);

      int count = collection.getItemsSize();

      // Out-of-range targets go to the end: with 5 items, -1 or 7 both become 4.
      if (newPosition < 0 || newPosition >= count)
         newPosition = count - 1;

      collection.moveItem(newPosition, getPosition());

      // The whole range is marked dirty after any accepted move.
      getRange().markAllDirty();
      }

   public boolean isCalculated()
      {
      return isCalcFlag();
      }

   public boolean isVisible()
      {
      return !isHidden();
      }

   public void setVisibility(boolean visible)
      {
      // Unlike setIsShowingDetail, which only changes the flag and notifies the collection, the
      // public visibility and detail setters also mark the range dirty.
      setHiddenFlag(!visible);

      getRange().markAllDirty();
      }

   public boolean isShowingDetail()
      {
      return !isCollapsed();
      }

   public void setShowDetail(boolean showDetail)
      {
      setCollapsedFlag(!showDetail);

      getRange().markAllDirty();
      }

   protected void fillDataSource(CellValue valueInterface)
      {
      if (field != null)
         {
         // A custom caption takes precedence over the cache item's own value.
         if (caption != null)
            valueInterface.setCharBuffer(caption);
         else
            field.getValueInValue(valueInterface);
         }
      else
         valueInterface.setEmpty();
      }

public ItemApi getItemAPI()
      {
      if (api == null)
         api = new SD.API();

      return api;
      }

public static SD fromAPI(ItemApi item)
      {
      // A null API gives null; an ItemApi that is not an SD.API throws ClassCastException on the
      // cast.
      return (item != null) ? (SD) (((SD.API)item).getItem()) : null;
      }

protected static ItemApi[] toApis(PivotCell.Array data)
      {
      int size = data.getSize();
      ItemApi[] apis = new ItemApi[size];

      for (int i = 0; i < size; ++i)
         apis[i] = data.itemAt(i).getItemAPI();

      return apis;
      }

   /**
    * Sets the caption of the item.
    * 
    * @param caption
    *           The new caption of the item.
    */
   public void setUserCaption(String caption)
      {
      setName(new CharBuffer(caption));
      }

   public void setIsString(boolean set)
      {
      }

   public void setIsShowingDetail(boolean set)
      {
      setCollapsedFlag(!set);
      }

   public void setIsCalculated(boolean set)
      {
      setCalcFlag(set);
      }

   public void setHasChildItems(boolean set)
      {
      }

   public void setIsExpanded(boolean set)
      {
      }

   public void setAllowsDrilling(boolean set)
      {
      }

   public String getUserCaption()
      {
      CharBuffer caption = getNameBuffer();

      return (caption != null) ? caption.toString() : null;
      }

   public boolean isString()
      {
      return false;
      }

   public boolean hasChildItems()
      {
      return false;
      }

   public int getCacheIndex()
      {
      // Non-new items have no cache index and report -1.
      return isNewItem() ? getField().getLegacyNewIndex() : -1;
      }

   public boolean isExpanded()
      {
      return false;
      }

   public boolean allowsDrilling()
      {
      return true;
      }

   /**
    * Inner API object bound to its SD; its group, item and range all come from that outer item.
    */
   protected class API extends PivotCell.API
   {
   	private SD getOuter()
   		{ return SD.this; }

      @Override
      protected com.mirafen.util.ThreadLocale getGroup() {
   		return getOuter().getGroup();
   	}

      @Override
      protected PivotCell getItem() {
      	return getOuter();
      }

      @Override
   	protected PivotRangeImpl getPivotRange()
   		{ return getOuter().getRange(); }
   }

   //----------------- Array of SD objects ----------------//
/**
 *  Array interface for list of SD objects.
 */
   public static class Array extends NodeArray
      {
      private SD[] items;

    /**
     * Creates an array of type SD.
     */
      public Array()
         {
         // The class is kept in the static arrayClass for later arrays.
         super(SD.arrayClass == null ? (SD.arrayClass = SD.class) : SD.arrayClass
         );
         }

      @Override
      protected CloneableNode createInstance(CopyContext callback)
         {
         return new Array();
         }

      @Override
      protected void setArray(Object[] bufferArray)
         {
         super.setArray(bufferArray);

         // Keeps a typed view of the backing array so itemAt can index it without casting each
         // element.
         items = (SD[]) bufferArray;
         }

      protected SD itemAt(int index)
         {
         return items[index];
         }

      protected int indexOfName(CharBuffer name)
         {
         com.mirafen.util.ThreadLocale group = null;

         // Scans from the last item down, so with duplicate names the highest index wins, and an
         // empty array returns -1; the group is taken from the first item examined.
         for (int i = getSize(); --i >= 0;)
            {
            SD item = itemAt(i);

            if (group == null)
               group = item.getGroup();

            CharBuffer field = item.getName();
            
            if (field != null && (field.compare(group, name, true) == 0))
               return i;
            }

         return -1;
         }

      @Override
      protected int compareItems(BufferKey key1,
                                    BufferKey key2, com.mirafen.util.CompareOptions options)
         {
         SD item1 = (SD) key1;
         SD item2 = (SD) key2;

         CachePivotField pi = item1.getItemCollection();
         com.mirafen.util.ThreadLocale group = pi.getGroup();

         // Missing items are handled first, unless a clear-hit is pending without a clear: two
         // missing items are equal, and a missing item sorts first in a normal collection and last
         // when isCustom is true, so missing against present gives -1 unless custom.
         if (item1.isMissing() && ((pi.isClearHitPending() && pi.isClearPending()) || !pi.isClearHitPending()))
            return item2.isMissing() ? 0 : (pi.isCustom() ? 1 : -1);
               
         if (item2.isMissing() && ((pi.isClearHitPending() && pi.isClearPending()) || !pi.isClearHitPending()))
            return pi.isCustom() ? -1 : 1;

         // Among the rest, an item that is not new sorts before a new one (after it when
         // isCustom); two non-new items compare equal.
         if (!item1.isNewItem())
               return item2.isNewItem() ? (pi.isCustom() ? 1 : -1) : 0;

         else if (!item2.isNewItem())
            {
            return  pi.isCustom() ? -1 : 1;
            }

         else if (pi.isGrouped2() && !pi.isClearPending())
            {
            // Grouped collections with no clear pending keep the cache order by legacy index;
            // equal indexes return -1, so only the missing and non-new cases above ever return 0.
            int priority1 = item1.getField().getLegacyNewIndex();
            int priority2 = item2.getField().getLegacyNewIndex();
            return priority1 <= priority2 ? -1 : 1;
            }

         else if (!pi.isClearPending() && item1.getField().getSortingPriority() != item2.getField().getSortingPriority())
            {
            // A difference in sorting priority decides next, the lower priority coming first.
            int priority1 = item1.getField().getSortingPriority();
            int priority2 = item2.getField().getSortingPriority();
            return priority1 <= priority2 ? -1 : 1;
            }
         else if (pi.getCacheSource() == null)
            {
            // Without a cache source the cache items are compared directly, ties resolving to -1.
            return item1.getField().compare(group, item2.getField(), true, true
                  ) <= 0 ? -1 : 1;

            }
         else
            {
            // With a cache source the auto-sorter values, looked up by legacy index, decide first:
            // the higher value sorts later. Ties then fall back to priority, grouped index or
            // direct comparison.
            double priority1 = pi.getAutoSorter().getValueAt(item1.getField().getLegacyNewIndex());
            double priority2 = pi.getAutoSorter().getValueAt(item2.getField().getLegacyNewIndex());

            if (priority1 > priority2)
               return 1;
            else if (priority1 < priority2)
               return -1;

            if (item1.getField().getSortingPriority() == item2.getField().getSortingPriority())
               {
               if (pi.isGrouped2())
                  {
                  int index1 = item1.getField().getLegacyNewIndex();
                  int index2 = item2.getField().getLegacyNewIndex();

                  return index1 <= index2 ? -1 : 1;
                  }

               return item1.getField().compare(group, item2.getField(), true, true
                     ) <= 0 ? -1 : 1;
               }

            else
               {
               int priorityA = item1.getField().getSortingPriority();
               int priorityB = item2.getField().getSortingPriority();

               return priorityA <= priorityB ? -1 : 1;
               }
            }
         }
      }//class Array
   }  // class SD
