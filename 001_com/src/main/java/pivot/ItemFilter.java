/*
 * Holds a set of pivot cells chosen from one field, and tests areas, rows, columns and records
 * against that set. The field is kept in addItem and resolved by resolveAddItem. When the source
 * rule is cache based, the field is looked up in the range; otherwise it is cast to PivotField
 * directly. Items live in a growable array with an explicit count. While reading, item indexes
 * collect in a transient int array that finishRead turns into items, so fieldIndex and the indexes
 * must be set before finishRead runs. hitFlags is a per-level bit mask that hitItems pushes onto
 * the field.
 */
package pivot;

import com.mirafen.util.ArrayUtil;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CollationWeightTable;
import com.mirafen.util.CopyContext;

class ItemFilter extends ItemCriteria
{
   /**
    * Its isCacheBased result picks between the two field and item models in every method that
    * resolves the field or its items.
    */
   private final FormatRule source;
   /**
    * When true, hitItems also passes 31 to setHit after hitFlags; it is also compared in matches
    * and carried over by newInstance.
    */
   private final boolean append;

   // in classic model, points to PivotField that holds items,
   // in new model points to CacheField, where item indexes will
   // be resolved to BaseItems
   private RgbColor addItem;
   /**
    * Bit n stands for level n, so setHitFlag(3, true) on a zero mask gives 8.
    */
   private int hitFlags;
   private int itemCount = 0;
   /**
    * Only the first itemCount slots are meaningful; the capacity starts at 2 and doubles in
    * growItems.
    */
   private PivotCell[] items = new PivotCell[2];

   // transient data used only to read file
   private transient int fieldIndex;
   private transient int indexCount = 0;
   /**
    * Stays null until preallocateItemIndexes runs, so that call must come before setItemIndex or
    * addItemIndex.
    */
   private transient int[] itemIndexes = null;

   /**
    * The item list starts empty and hitFlags starts at zero; copy fills both for duplicates.
    */
   ItemFilter(FormatRule pt, RgbColor addItem, boolean append)
   {
      super();
      source = pt;
      this.addItem = addItem;
      this.append = append;
   }

   @Override
   public CloneableNode newInstance(CopyContext si) {
      // Only the source rule and field are mapped to their destination copies here; hit flags and
      // items are filled in afterwards by copy.
      FormatRule dstpt = (FormatRule) source.getDstCopy(si);
      RgbColor dstAddItem = (RgbColor) addItem.getDstCopy(si);
      ItemFilter result = new ItemFilter(dstpt, dstAddItem, append);
      return result;
   }

   @Override
   public void copy(BufferKey from, CopyContext si) {
      ItemFilter dd = (ItemFilter) from;
      hitFlags = dd.hitFlags;
      super.copy(from, si);
      // own copyable stuff
      itemCount = dd.itemCount;
      // A fresh array of the same length is used, so later adds and removes on one instance do not
      // touch the other's array.
      items = new PivotCell[dd.items.length];
      ArrayUtil.shallowCopy(dd.items, items, si);
   }

   /**
   * Returns if this item filter is invalid and may be safely pruned
   * @return true if this item filter is invalid and may be safely pruned
   */
   @Override
   boolean isUnused()
   {
      // A null field gives false. In the non-cache model, a field that is not placed in any area
      // counts as unused.
      return addItem != null && (addItem.isDeleted() ||
         (!source.isCacheBased() && ((PivotField)addItem).getArea2() == null));
   }

   @Override
   boolean hitItems(PivotRangeImpl pRange)
   {
      // Returns true only when the field sits in an area of type 1, 2 or 3 and hits were applied;
      // a missing field or area, or any other type, gives false.
      PivotField bf = resolveAddItem(pRange);
      PivotFieldList layout = bf == null ? null : bf.getArea2();

      if (layout != null)
      {
         switch (layout.getAreaType())
         {
            case 1:
            case 2:
               // The level mask is applied first, and the append mask after it.
               bf.setHit(hitFlags);
               if (append)
               {
                  bf.setHit((short) 31);
               }

               // With items, the field is applied and each item is marked; with no items, the
               // field is only prepared.
               if (getItemCount() > 0)
               {
                  bf.apply();
                  // Counts down, visiting itemCount-1 to 0.
                  for (int i = getItemCount(); i-- > 0;)
                  {
                     getItem(i).setHit();
                  }
               }
               else
               {
                  bf.prepare();
               }
               return true;
            case 3:
               bf.setHit(hitFlags);
               if (append)
               {
                  bf.setHit((short) 31);
               }
               if (getItemCount() > 0)
               {
                  bf.apply();

                  // Only the field's current item is marked, and only if it is identical to one of
                  // the items.
                  SD pivotItem = ((CachePivotField) bf).getCharBufferItem();
                  for (int i = 0; i < getItemCount(); i++) {
                     if (pivotItem == getItem(i)) {
                        pivotItem.setHit();
                        return true;
                     }
                  }
                  // Leaves the switch, so a current item that is not among the items ends in
                  // false.
                  break;
               }
               else
               {
                  bf.prepare();
               }
               return true;
         }
      }
      return false;
   }

   @Override
   boolean appliesToLineItems(PivotRangeImpl pRange, int irow, int icol)
   {
      // An index of -1 for the field's own axis means the whole line, so it matches at once;
      // otherwise the cell at that index is compared with the items.
      PivotField bf = resolveAddItem(pRange);
      if (bf != null)
      {
         PivotFieldList layout = bf.getArea2();
         if (layout != null)
         {
            PivotCell cell = null;
            switch (layout.getAreaType())
            {
               case 1:
                  if (irow == -1)
                  {
                     return true;
                  }
                  cell = ((RowGroup)layout).getCellItem(bf, irow);
                  break;

               case 2:
                  if (icol == -1)
                  {
                     return true;
                  }
                  cell = ((RowGroup)layout).getCellItem(bf, icol);
                  break;
               case 3:
                  cell = ((CachePivotField) bf).getCharBufferItem();
                  break;

               default:
                  return false;
            }

            // In the cache model the cell's field is compared with each item; otherwise the cell
            // itself is compared. An empty item list gives false.
            for (int i = 0; i < getItemCount(); ++i)
            {
               if (source.isCacheBased()) {
                  if (cell instanceof SD && ((SD)cell).getField() == getItem(i)) {
                     return true;
                  }
               } else {
                  if (cell == getItem(i)) {
                     return true;
                  }
               }
            }
         }
      }
      return false;
   }

   protected void setHitFlag(short level, boolean set)
   {
      if (set)
      {
         // For example, level 2 sets the bit worth 4. Java masks int shift counts to five bits, so
         // level 33 also hits bit 1.
         hitFlags |= (1 << level);
      }
      else
      {
         hitFlags &= ~(1 << level);
      }
   }

   void toggleHit(short level)
   {
      // level 0 is never toggled
      if (level != 0)
      {
         hitFlags ^= (1 << level);
      }
   }

   /**
    * An item already present is removed unless it is the only one, so toggling never empties the
    * list; an absent item is appended. Identity comparison is used.
    */
   void toggleItem(PivotCell item)
   {
      for (int i = getItemCount(); i-- > 0;)
      {
         if (getItem(i) == item)
         {
            if (getItemCount() > 1)
            {
               removeItem(i);
            }
            return;
         }
      }
      addItem(item);
   }

   protected void setHitFlags(int flags)
   {
      hitFlags = flags;
   }

   protected void setFieldIndex(int fieldIndex)
   {
      this.fieldIndex = fieldIndex;
   }

   protected int getHitFlags()
   {
      return hitFlags;
   }

   /**
    * In the cache model this returns whatever findField gives, and callers treat null as no field.
    */
   PivotField resolveAddItem(PivotRangeImpl pRange)
   {
      if (source.isCacheBased()) {
         return pRange.findField((CacheField) addItem);
      } else {
         return (PivotField) addItem;
      }
   }

   protected boolean isAppend()
   {
      return append;
   }

   public void preallocateItems(int size)
   {
      // Grows to exactly itemCount + size rather than doubling; with 2 items and size 5 the
      // capacity becomes 7.
      if (items == null || itemCount + size > items.length)
      {
         PivotCell[] temp = new PivotCell[itemCount + size];
         if (items != null)
         {
            System.arraycopy(items, 0, temp, 0, itemCount);
         }
         items = temp;
      }
   }

   public void preallocateItemIndexes(int size)
   {
      // Same sizing rule as preallocateItems, and it also creates the array when it is still null.
      if (itemIndexes == null || indexCount + size > itemIndexes.length)
      {
         int[] temp = new int[indexCount + size];
         if (itemIndexes != null)
         {
            System.arraycopy(itemIndexes, 0, temp, 0, indexCount);
         }
         itemIndexes = temp;
      }
   }

   public PivotCell getItem(int i)
   {
      return items[i];
   }

   public int getItemCount()
   {
      return itemCount;
   }

   /**
    * An index at or past itemCount raises the count by one only, so addItem passes itemCount to
    * append; smaller indexes replace in place.
    */
   public void setItem(int i, PivotCell item)
   {
      if (i >= itemCount)
      {
         itemCount++;
         if (itemCount > items.length)
         {
            growItems();
         }
      }
      items[i] = item;
   }

   /**
    * Same counting and doubling rule as setItem, but for the transient index array.
    */
   public void setItemIndex(int i, int ii)
   {
      if (i >= indexCount)
      {
         indexCount++;
         if (indexCount > itemIndexes.length)
         {
            growItemIndexes();
         }
      }
      itemIndexes[i] = ii;
   }

   public void addItem(PivotCell item)
   {
      setItem(itemCount, item);
   }

   public void addItemIndex(int ii)
   {
      setItemIndex(indexCount, ii);
   }

   /**
    * Shifts later entries left and clears the freed slot: [a, b, c] with i = 0 becomes [b, c,
    * null] with count 2.
    */
   public void removeItem(int i)
   {
      System.arraycopy(items, i + 1, items, i, itemCount - i - 1);
      items[--itemCount] = null;
   }

   protected void growItems()
   {
      // Doubles the capacity, so repeated appends cost amortised constant time.
      PivotCell[] temp = new PivotCell[items.length * 2];
      System.arraycopy(items, 0, temp, 0, items.length);
      items = temp;
   }

   protected void growItemIndexes()
   {
      int[] temp = new int[itemIndexes.length * 2];
      System.arraycopy(itemIndexes, 0, temp, 0, itemIndexes.length);
      itemIndexes = temp;
   }

   @Override
   RgbColor getAbstractField()
   {
      return addItem;
   }

   @Override
   protected boolean isDefaultCriteria()
   {
      return true;
   }

   @Override
   boolean matches(ItemCriteria i)
   {
      if (i instanceof ItemFilter)
      {
         ItemFilter dd = (ItemFilter) i;
         // The field, append mode, level mask and item count must all agree before item order is
         // ignored and membership is checked.
         if (addItem != dd.addItem || append != dd.append ||
            hitFlags != dd.hitFlags || itemCount != dd.itemCount)
         {
            return false;
         }
         else
         {
            int j = 0;
            // Each of this filter's items is looked up by identity in the other's items. Only this
            // side is scanned, so with duplicates [a, a] matches [a, b].
            for (; j < itemCount; j++)
            {
               int k = 0;
               for (; k < itemCount && items[j] != dd.items[k]; k++)
                  ;
               // Reaching itemCount means no match was found; breaking leaves j below itemCount,
               // so the result is false.
               if (k == itemCount)
               {
                  break;
               }
            }
            return (j == itemCount ? true : false);
         }
      }
      return false;
   }

   @Override
   boolean anyMatch(RgbColor pf, PivotCell item)
   {
      // Both the field and the item are compared by identity.
      if (addItem == pf)
      {
         for (int i = 0; i < itemCount; i++)
         {
            if (items[i] == item)
            {
               return true;
            }
         }
      }
      return false;
   }

   @Override
   void setItemsUsed()
   {
      for (int i = 0; i < itemCount; i++)
      {
         items[i].setUsedIndexFlag();
      }
   }

   @Override
   CharBuffer getName(PivotRangeImpl pRange)
   {
      // Builds a space-separated list of item names. Each name is wrapped in single quotes when
      // the weight table says so or its first character is not a letter. A name also found in
      // another field of the range is prefixed with its own field name and bracketed, for example
      // Region[East].
      CharBuffer name = new CharBuffer();
      CollationWeightTable wt = pRange.getListenerGroup().getWeightTable();

      RgbColor pf = addItem;
      if (source.isCacheBased()) {
         // In the cache model, the field and each item are mapped through getLegacyNewIndex to the
         // range's field and that field's item.
         pf = pRange.getItem(((CacheField) pf).getLegacyNewIndex());
      }

      for (int i = 0; i < itemCount; i++)
      {
         if (i > 0)
         {
            name.append(' ');
         }

         PivotCell item = items[i];
         if (source.isCacheBased()) {
            item = ((CachePivotField)pf).getItemAt(item.getLegacyNewIndex());
         }

         CharBuffer cb = item.getName();
         boolean quote = false;
         char ch = cb.charAt(0);
         if (wt.needsQuotes(cb) || !wt.isLetter(wt.getParseWeight(ch)))
         {
            quote = true;
         }
         // does the item appear in any other field?
         boolean more = false;
         // Skips the item's own field by identity, so only other fields can force the field
         // prefix.
         for (int j = 0; j < pRange.getFieldCount(); j++)
         {
            CachePivotField bf = pRange.getItem(j);
            if (bf != pf && bf.findItemIndex(cb) != -1)
            {
               more = true;
               break;
            }
         }

         if (more)
         {
            CharBuffer fieldName = pf.getName();
            boolean quote2 = false;
            if (wt.needsQuotes(fieldName) || !wt.isLetter(wt.getParseWeight(fieldName.charAt(0))))
            {
               quote2 = true;
            }
            if (quote2)
            {
               name.append('\'');
            }
            name.concat3dPart(wt, fieldName, quote2);
            if (quote2)
            {
               name.append('\'');
            }
            name.append('[');
         }
         if (quote)
         {
            name.append('\'');
         }
         name.concat3dPart(wt, cb, quote);
         if (quote)
         {
            name.append('\'');
         }
         if (more)
         {
            name.append(']');
         }
      }
      return name;
   }

   @Override
   boolean meetsCriteria(RowGroup pt, LineItem.Record rec, int maxIndex)
   {
      // A missing field places no restriction and gives true.
      PivotField bf = resolveAddItem(pt.getOwner());
      if (bf != null)
      {
         PivotFieldList layout = bf.getArea2();
         if (layout == pt)
         {
            // When the field lies in this row group beyond maxIndex, control falls to the final
            // true. Within range, the record's cell must belong to one of the items.
            int ind = pt.indexOfField(bf);
            if (ind <= maxIndex)
            {
               PivotCell cell = rec.getCell(ind);
               if (cell instanceof SD)
               {
                  for (int i = 0; i < getItemCount(); i++)
                  {
                     if (((SD)cell).getField() == getItem(i))
                     {
                        return true;
                     }
                  }
               }
               return false;
            }
         } else if (layout instanceof RowGroup) {
            // For a field in another row group, passes if any item maps to a pivot item that is
            // not hidden, not missing and has a field.
            for (int i = 0; i < getItemCount(); i++)
            {
               SD pivotItem = ((CachePivotField) bf).getItemAt(getItem(i).getLegacyNewIndex());
               if (pivotItem.isHidden() || pivotItem.isMissing() || pivotItem.getField() == null)
               {
                  continue;
               }
               else
               {
                  return true;
               }
            }
            return false;
         }
         else if (layout instanceof PivotPageFieldList)
         {
            // For a page field with no current item, passes if any mapped item is visible or
            // multiple selection is allowed. Otherwise the current item must equal one of the
            // mapped items.
            SD pivotItem = ((CachePivotField) bf).getCharBufferItem();
            for (int i = 0; i < getItemCount(); i++)
            {
               SD pivotItem2 = ((CachePivotField) bf).getItemAt(getItem(i).getLegacyNewIndex());
               if (pivotItem == null)
               {
                  if (!pivotItem2.isHidden() || ((CachePivotField) bf).allowMultipleItemsSelection())
                  {
                     return true;
                  }
               }
               else if (pivotItem == pivotItem2)
               {
                  return true;
               }
            }
            return false;
         }
         else
         {
            // Any other layout, including none, rejects.
            return false;
         }
      }
      return true;
   }

   @Override
   void finishRead()
   {
      // Only the cache model needs this. The field becomes the calculated item at fieldIndex, and
      // each read index becomes a base item appended after any existing items, with the array
      // sized once up front.
      if (source.isCacheBased()) {
         CacheField calculatedField = ((Cache) source.getFieldContainer()).getCalculatedItem(fieldIndex);
         addItem = calculatedField;
         if (indexCount > 0) {
            preallocateItems(indexCount);
            for (int i = 0; i < indexCount; i++) {
               addItem(calculatedField.getBaseItemAt(itemIndexes[i]));
            }
         }
      }
   }
}
