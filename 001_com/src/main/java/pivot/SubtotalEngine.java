/*
 * Accumulates pivot subtotals for each data cell in a grid of NaN-filled blocks that are allocated
 * on first use, then turns those accumulators into sort keys or result values and evaluates
 * calculated fields and items over them. build or buildForField must run before any cell access.
 * Through markField and allocateIndexes they decide which of seven statistic columns each cache
 * field gets a slot for: sum, non-blank count, max, min, product, numeric count, and sum of
 * squares, which also holds an error code. They also fix cellCount, the slot tables and the block
 * size. accumulate and mergeData fill the slots through getData and getOffset, where NaN means no
 * value yet and a negative value in column 6 is an error code. statisticValue and
 * setStatisticResult read the columns back, while recalcField, evaluateItem, initNaNs and
 * fillChildren write formula results and seeded item values into the same cells.
 */
package pivot;

import com.mirafen.ss.FormulaEvaluator;
import com.mirafen.util.BitSetIterator;
import com.mirafen.util.CellValue;

import java.util.Arrays;

public class SubtotalEngine
{
   // helper flags for subtotals
   private static final int[] FLAG_BITS_ALL    = { 0, 67, 65, 2, 97, 100, 104, 112, 32, 97, 97, 97, 97 };
   /**
    * Indexed by subtotal type in markField and by custom subtotal function (0 to 10) in build; the
    * chosen mask is OR'ed into a field's flag word, whose set bits allocateIndexes turns into
    * statistic slots. Index 0 also seeds a formula field's own word.
    */
   private static final int[] FLAG_BITS_FILTER = { 65, 2, 97, 100, 104, 112, 32, 97, 97, 97, 97 };
   /**
    * Indexed the same way as the filter masks but OR'ed into statFlags rather than a field's flag
    * word; isFlagSet tests an index against these masks.
    */
   private static final int[] FLAG_BITS_ITEM   = { 1, 2, 33, 4, 8, 16, 32, 97, 97, 97, 97 };

   /**
    * Maps a subtotal type (0 to 10) to the statistic column that holds its main accumulator,
    * matching what setStatisticResult reads: type 3 gives column 2 (max), type 6 gives column 5
    * (numeric count), and types 2 and 7 to 10 give column 6.
    */
   private static final int[] STAT_SLOT = { 0, 1, 6, 2, 3, 4, 5, 6, 6, 6, 6 };

   /**
    * Row-major grid of blocks with gridCols blocks per grid row; an entry stays null until
    * blockData first touches it.
    */
   private double[][] cellData;
   /**
    * Cells per block in each direction; every cell owns cellCount consecutive doubles, so a block
    * holds blockRows * blockCols * cellCount values.
    */
   private int blockRows, blockCols;
   /**
    * Grid size in blocks; ensureCapacity only ever grows these, by doubling.
    */
   private int gridRows, gridCols;

   private PivotRangeImpl context;
   /**
    * Union of the FLAG_BITS_ITEM masks requested during a build, tested through isFlagSet.
    */
   private int statFlags;
   /**
    * For each slot, the cache field index and statistic column it belongs to; accumulate and
    * mergeData walk these for slots 0 to cellCount-1.
    */
   private int[] cellRowIndex, cellStatIndex;
   /**
    * For each cache field, the slot of each of the seven statistic columns, or -1 when that column
    * was not allocated.
    */
   private int[][] slotIndex;
   /**
    * For each cache field, the statistic column holding the field's own subtotal, taken from
    * STAT_SLOT; null when the cache has no item list, and 0 (the sum column) for fields not found
    * in the layout.
    */
   private int[] itemSlot;
   /**
    * Marks cache fields placed on a row group or page list, or referenced from there; null when
    * built without a field list or, in buildForField, for a non-formula field. evaluateItem skips
    * referenced fields marked here, and initNaNs and fillChildren seed only marked ones.
    */
   private boolean[] usedItems;
   /**
    * Number of formula-referenced fields not in usedItems, never below 1; initNaNs and
    * fillChildren multiply seeded item numbers by it.
    */
   private int itemWeight;
   /**
    * Doubles per cell, one per allocated slot; also the stride between neighbouring cells in a
    * block.
    */
   private int cellCount;
   /**
    * Single CellValue that evaluateItem fills and returns on every call, so a caller must read it
    * before the next call overwrites it.
    */
   private CellValue resultValue;
   /**
    * True when build got a row group; this limits marking to that group's fields and skips the
    * per-item subtotal flags.
    */
   private boolean hasTable;

   protected SubtotalEngine(PivotRangeImpl context)
   {
      this.context = context;
      // Allocated once here and reused by every evaluateItem call.
      resultValue = new CellValue();
   }

   /**
    * True only when every bit of FLAG_BITS_ITEM[index] is present in statFlags; index 1 always
    * holds after a build that passes the empty-summary check, since build seeds statFlags with
    * that mask.
    */
   protected boolean isFlagSet(int index)
   {
      return (statFlags & FLAG_BITS_ITEM[index]) == FLAG_BITS_ITEM[index];
   }

   /**
    * Prepares the engine for a whole layout. It marks the statistics each data field needs, then
    * marks which fields the row groups and page list use, then allocates slots and picks the block
    * size. A null pivot lets every row group take part and adds statistics from each item's
    * subtotal setting; a non-null pivot restricts marking to that group. FillException comes from
    * markField when formula fields form a cycle.
    */
   protected void build(RowGroup pivot) throws FillException
   {
      hasTable = pivot != null;

      // The grid starts at 512 by 2 blocks; ensureCapacity doubles it once rows or columns outrun
      // it.
      gridRows = 512;
      gridCols = 2;
      cellData = new double[gridRows * gridCols][];

      PivotLayout p_l;
      int cfc;
      Cache p_c;
      CachePivotField p_f;
      CacheField f2;
      int[] filterFlags;
      boolean[] f2yet = null;
      int i, j, k;
      PivotField d;
      CachePivotField f;
      int sp;
      PivotSummary p_s;

      // allocate for all subtotals
      p_l = context.getPageArea();
      // With no data fields there is nothing to accumulate, and the method returns before any slot
      // table is rebuilt, leaving those from an earlier build in place.
      if ((k = p_l.getSummaryCount()) == 0)
         return;
      p_c = context.getCache();
      cfc = p_c.getCalculatedCount();
      // One flag word per calculated cache item, all zero until markField and the loop below set
      // bits.
      filterFlags = new int[p_c.getCalculatedCount()];
      // statFlags restarts from the index-1 mask on every build, dropping bits from any earlier
      // build.
      statFlags = FLAG_BITS_ITEM[1];
      // usedItems and f2yet exist only when the cache has a field list; the null f2yet is checked
      // by allocateIndexes and by the non-formula branch of markField.
      if (p_c.getFieldListSize() > 0)
      {
         usedItems = new boolean[p_c.getCalculatedCount()];
         f2yet = new boolean[p_c.getCalculatedCount()];
      }
      else
         usedItems = null;
      if (p_c.getItemListSize() > 0)
      {  // get slot info
         // Each item found in the layout records the column of its summary's subtotal type; e.g. a
         // summary of type 4 gives STAT_SLOT[4] = 3, the min column. Items not found keep column
         // 0.
         itemSlot = new int[p_c.getCalculatedCount()];
         for (i = 0; i < p_c.getCalculatedCount(); i++)
         {
            int big;

            p_f = context.getItem(i);
            if ((big = p_l.indexOfField(p_f)) >= 0)
            {
               PivotSummary p_ss = p_l.getSummary(big);
               itemSlot[i] = STAT_SLOT[p_ss.getSubtotalType()];
            }
         }
      }
      else
         itemSlot = null;

      // Each data field gets the flags of its own subtotal type; formula data fields instead pull
      // in every field their formula names.
      for (i = 0; i < k; i++)
      {
         p_s = p_l.getSummary(i);
         markField(p_l.getSummary(i).getParentField().getCacheField(), p_s.getSubtotalType(), filterFlags, f2yet);
      }

      // Walks the calculated items, marks those placed in row groups or the page list as used, and
      // without a table adds flags for their subtotal settings.
      loop:
         for (i = 0; i < cfc; i++)
         {
            // Only items in a row group take part here, and with a table only those in that same
            // group.
            if ((f = context.getItem(i)).getArea2() instanceof RowGroup && (!hasTable || f.getArea2() == pivot))
            {
               ol:
               {
                  // The innermost field of the group, or the second-to-last one when
                  // findOwnerIndex returns the last position, gets the checks below; any other
                  // field leaves the labelled block and is marked.
                  if (f.getArea2().getField2(f.getArea2().getFieldCount2() - 1) == f
                        || (f.getArea2().getFieldCount2() >= 2 && f.getArea2().findOwnerIndex() == f.getArea2().getFieldCount2() - 1
                        && f.getArea2().getField2(f.getArea2().getFieldCount2() - 2) == f))
                  {
                     // With outer fields present, the innermost field is marked only if none of
                     // the first count-2 fields is a non-data field for which
                     // isTwiceEnteredFieldsAndCalcItems holds; a lone field, or one paired only
                     // with the owner position, is skipped by the continue below. Example: three
                     // fields with no owner position check only field 0.
                     if (f.getArea2().getFieldCount2() != 1
                           && (f.getArea2().getFieldCount2() != 2 || f.getArea2().findOwnerIndex() == -1))
                     {
                        for (sp = 0; sp < f.getArea2().getFieldCount2() - 2; sp++)
                        {
                           d = f.getArea2().getField2(sp);
                           if (!d.isDataField2() && ((CachePivotField)d).isTwiceEnteredFieldsAndCalcItems())
                              continue loop;
                        }
                        // Leaving the labelled block goes straight on to marking this item.
                        break ol;
                     }
                     continue;
                  }
               }
               // usedItems is indexed by getLegacyNewIndex, the same index used for flag words and
               // slot tables.
               if (usedItems != null)
                  usedItems[f.getCacheField().getLegacyNewIndex()] = true;

               if (!hasTable)
               {
                  Subtotal.ESubtotalType si = f.getSubtotalType();
                  // Automatic subtotals add the FLAG_BITS_ALL[1] mask to every non-formula data
                  // field, not to the item itself.
                  if (si == Subtotal.ESubtotalType.eAutomatic)
                  {
                     for (j = 0; j < k; j++)
                     {
                        f2 = p_l.getSummary(j).getParentField().getCacheField();
                        if (!f2.isFormulaField())
                           filterFlags[f2.getLegacyNewIndex()] |= FLAG_BITS_ALL[1];
                     }
                  }
                  else if (si == Subtotal.ESubtotalType.eCustom)
                  {
                     // Custom subtotals add, for each of the 11 functions the item enables, that
                     // function's mask to every non-formula data field.
                     for (j = 0; j < k; j++)
                     {
                        f2 = p_l.getSummary(j).getParentField().getCacheField();
                        if (!f2.isFormulaField())
                        {
                           for (int l = 0; l < 11; l++)
                           {
                              if (f.isSubtotalEnabled(l))
                              {
                                 filterFlags[f2.getLegacyNewIndex()] |= FLAG_BITS_FILTER[l];
                                 // The function also enters statFlags, but only when this item is
                                 // the innermost field of a group with more than one field and an
                                 // owner position.
                                 if (f == f.getArea2().getField2(f.getArea2().getFieldCount2()-1)
                                       && f.getArea2().getFieldCount2() != 1
                                       && f.getArea2().findOwnerIndex() != -1)
                                    statFlags |= FLAG_BITS_ITEM[l];
                              }
                           }
                        }
                     }
                  }
               }
            }
            else if (f.getArea2() instanceof PivotPageFieldList && usedItems != null)
               usedItems[f.getCacheField().getLegacyNewIndex()] = true;
         }

      // Slots must be allocated before the block size is chosen, since both branches below depend
      // on cellCount.
      allocateIndexes(filterFlags, f2yet);
      if (hasTable)
      {
         // A row-group build uses blocks of 8192 rows by cellCount columns.
         blockRows = 8192;
         blockCols = cellCount;
      }
      else
      {
         // Otherwise blocks are square, halving from 128 until blockRows*blockRows*cellCount is at
         // most 132000 doubles. For cellCount 10, 128 gives 163840, so it halves to 64 (40960) and
         // blocks are 64 by 64. A cellCount of 0 keeps 128.
         blockRows = 128;
         while (blockRows * blockRows * cellCount > 132000L)
         {
            blockRows >>= 1;
         }
         blockCols = blockRows;
      }
   }

   /**
    * Turns flag words into slots. A formula-referenced field (f2yet) whose word is still zero gets
    * 0x41, which by the bit rule below allocates columns 0 and 6. itemWeight counts referenced
    * fields absent from usedItems, whether or not they got 0x41; e.g. two such fields give 2, and
    * none still gives 1.
    */
   private void allocateIndexes(int[] filterFlags, boolean[] f2yet)
   {
      int cfc;
      int i;

      cfc = context.getCache().getCalculatedCount();
      itemWeight = 0;
      for (i = 0; i < cfc; i++)
      {
         if (f2yet != null && f2yet[i])
         {
            if (filterFlags[i] == 0)
               filterFlags[i] |= 0x41;
            if (usedItems != null && usedItems[i] == false)
               itemWeight++;
         }
      }
      if (itemWeight <= 0)
         itemWeight = 1;

      // Sized for seven slots per field, one per statistic column.
      cellRowIndex = new int[cfc * 7];
      cellStatIndex = new int[cfc * 7];
      slotIndex = new int[cfc][];
      // Slot numbers run from 0 and are handed out field by field, so a field's slots sit next to
      // each other within a cell.
      cellCount = 0;

      for (int row = 0; row < cfc; row++)
      {
         // -1 marks a column with no slot; setStatisticResult and initNaNs test column 6 against
         // it.
         slotIndex[row] = new int[7];
         for (int col = 0; col < 7; col++)
            slotIndex[row][col] = -1;
      }
      // Each set bit of a field's flags becomes one slot; bit b (counted from 1 for 0x01) maps to
      // statistic column b-1, and slotIndex keeps -1 for statistics the field never asked for.
      for (int row = 0; row < cfc; row++)
      {
         BitSetIterator stats = new BitSetIterator(filterFlags[row]);
         while (stats.hasNext())
         {
            int stat = stats.next() + 1;
            cellRowIndex[cellCount] = row;
            cellStatIndex[cellCount] = stat - 1;
            slotIndex[row][stat - 1] = cellCount++;
         }
      }

   }

   /**
    * Adds the flags one data field needs. A plain field ORs its subtotal type's masks into
    * statFlags and into its own flag word. A formula field gets FLAG_BITS_FILTER[0]. Every field
    * its formula names, directly or through nested formula fields, gets 0x41 and an f2yet mark,
    * and plain referenced fields placed in a row group or page list are marked used. A cycle among
    * formula fields throws FillException with eBadFormula.
    */
   private void markField(CacheField f1, int statType, int[] filterFlags, boolean[] f2yet)
         throws FillException
   {
      Cache p_c;
      int[] stackIds, resume;
      int i, sp;
      CacheField f, f2;
      Name t;

      f2 = f1;
      p_c = context.getCache();
      i = f2.getLegacyNewIndex();
      if (f2.isFormulaField())
      {
         // walk the fields referenced by the formula with an explicit stack
         stackIds = new int[p_c.getFieldListSize()];
         resume = new int[p_c.getFieldListSize()];
         f = f2;
         // The root formula field's word is assigned, not OR'ed, so bits set earlier for it are
         // replaced.
         filterFlags[i] = FLAG_BITS_FILTER[0];
         sp = 0;
         stackIds[0] = f.getLegacyNewIndex();
         resume[0] = 0;
         do
         {
            CalcFormulas.Field tf = ((PivotTableField) f).getTableField();
            if (tf.getNameCount() > 0)
            {
               for (int j = resume[sp]; j < tf.getNameCount(); j++)
               {
                  t = tf.getName(j);
                  if (!t.isNameError())
                  {
                     f = t.getCacheField();
                     int ix = f.getLegacyNewIndex();
                     // Every valid referenced field, formula or not, is marked as referenced and
                     // asks for the sum and error columns.
                     f2yet[ix] = true;
                     filterFlags[ix] |= 0x41;
                     if (f.isFormulaField())
                     {
                        int proofIdx = f.getLegacyNewIndex();
                        // A referenced formula already on the chain below the current depth means
                        // a cycle. A formula that names itself is caught one level deeper, when it
                        // is met again.
                        for (int k = 0; k < sp; k++)
                        {
                           if (proofIdx == stackIds[k])
                              throw new FillException(FillException.eBadFormula);
                        }
                        // Saves where to resume in the current formula, then pushes the child. sp
                        // rises by two because the do-while test decrements it once: from depth 0,
                        // sp becomes 2, f becomes the child, and the test leaves sp at 1, the
                        // child's depth.
                        resume[sp] = j + 1;
                        sp++;
                        stackIds[sp] = proofIdx;
                        sp++;
                        break;
                     }
                     PivotFieldList area = context.getItem(ix).getArea2();
                     if ((area instanceof RowGroup || area instanceof PivotPageFieldList)
                           && usedItems != null)
                        usedItems[ix] = true;
                  }
               }
            }
            // When a formula is exhausted without a push, sp still points at it, so this picks its
            // parent and the test pops back to the parent's depth, which resumes at
            // resume[parent]. At depth 0 the test fails and the walk ends.
            if (sp > 0)
               f = p_c.getCalculatedItem(stackIds[sp - 1]);
         }
         while (sp-- > 0);
      }
      else
      {
         // A plain field takes the statistic directly; f2yet may be null on this path.
         statFlags |= FLAG_BITS_ITEM[statType];
         filterFlags[f2.getLegacyNewIndex()] |= FLAG_BITS_FILTER[statType];
         if (f2yet != null)
            f2yet[f2.getLegacyNewIndex()] = true;
      }
   }

   /**
    * Single-field variant: a fresh grid, and flags and slots for this field alone (plus referenced
    * fields for a formula), with blocks of 8192 rows by one column. usedItems and f2yet exist only
    * for a formula field. statFlags is not reset here, so it keeps earlier bits and gains this
    * type's mask.
    */
   protected void buildForField(CacheField f1, int statType)
         throws FillException
   {
      gridRows = 512;
      gridCols = 2;
      cellData = new double[gridRows * gridCols][];
      Cache p_c;
      int[] filterFlags;
      boolean[] f2yet = null;

      p_c = context.getCache();
      cellCount = 0;
      filterFlags = new int[p_c.getCalculatedCount()];
      usedItems = null;
      if (f1.isFormulaField())
      {
         usedItems = new boolean[p_c.getCalculatedCount()];
         f2yet = new boolean[p_c.getCalculatedCount()];
      }

      markField(f1, statType, filterFlags, f2yet);
      allocateIndexes(filterFlags, f2yet);

      blockRows = 8192;
      blockCols = 1;
   }

   /**
    * Makes sure the grid has a block entry for (row, col). Rows and columns double independently
    * until the block index fits. Example: gridRows 512, blockRows 8192, row 5000000 gives block
    * row 610, so the grid grows to 1024 block rows.
    */
   private final void ensureCapacity(int row, int col)
   {
      int s2, grow, grow_cols, gi, row2, col2;
      double[][] big;

      row2 = row / blockRows;
      col2 = col / blockCols;
      grow = row2 >= gridRows ? 1 : 0;
      grow_cols = col2 >= gridCols ? 1 : 0;
      if (grow != 0 || grow_cols != 0)
      {
         int stepRows, stepCols;

         stepRows = gridRows;
         stepCols = gridCols;
         if (grow != 0)
         {
            do
            {
               stepRows <<= 1;
            }
            while (row2 >= stepRows);
         }
         if (grow_cols != 0)
         {
            do
            {
               stepCols <<= 1;
            }
            while (col2 >= stepCols);
         }

         // Only block references move into the wider array, so stored values survive and unused
         // entries stay null.
         big = new double[stepRows * stepCols][];
         s2 = stepCols / gridCols;
         int gridSize = gridRows * gridCols;
         // The copy runs with the old gridCols, so the dimensions are updated only after it.
         for (gi = gridSize; --gi >= 0;)
         {
            // Old block gi keeps its row and column when the grid widens by s2. Example:
            // gridCols=2, stepCols=4, s2=2: gi=3 (row 1, col 1) moves to 1*4+1=5, which is row 1,
            // col 1 of the wider grid.
            big[(gi / gridCols) * stepCols + gi % gridCols] = cellData[gi];
         }
         releaseData();
         releaseBlocks(big, stepRows, stepCols);
         gridRows = stepRows;
         gridCols = stepCols;
         cellData = big;
      }
   }

   protected void releaseData()
   {
      releaseBlocks(cellData, gridRows, gridCols);
   }

   private void releaseBlocks(double[][] big, int newRows, int newCols)
   {
   }

   private int blockIndex(int row, int col, int stepRows, int stepCols)
   {
      return (row / blockRows) * stepCols + (col / blockCols);
   }

   /**
    * Allocates a block on first touch and fills it with NaN, the empty marker every reader tests.
    * For example, 64 by 64 blocks with cellCount 10 hold 40960 doubles.
    */
   private double[] blockData(double[][] big, int row, int col, int stepRows, int stepCols)
   {
      int i = blockIndex(row, col, stepRows, stepCols);
      if (big[i] == null)
      {
         big[i] = new double[blockRows * blockCols * cellCount];
         Arrays.fill(big[i], Double.NaN);
      }
      return big[i];
   }

   /**
    * Entry point for reading or writing a cell: grows the grid if needed and returns its block.
    * Pair it with getOffset for the same row and col.
    */
   protected double[] getData(int row, int col)
   {
      ensureCapacity(row, col);
      return blockData(cellData, row, col, gridRows, gridCols);
   }

   /**
    * Index of the cell's first slot within its block; slot s is at offset + s. Example: blockRows
    * = blockCols = 64, cellCount 10, row 70, col 3 give r 6, c 3 and (6*64+3)*10 = 3870.
    */
   protected int getOffset(int row, int col)
   {
      int r = row % blockRows;
      int c = col % blockCols;
      return (r * blockCols + c) * cellCount;
   }

   /**
    * Returns -1 when the field has no slot for that column.
    */
   protected int slotOf(int cacheIndex, short slot)
   {
      return slotIndex[cacheIndex][slot];
   }

   /**
    * Folds one cache record into a cell: each slot of a non-formula field is updated from that
    * field's value at record summaryIndex. Cases 0, 2, 3, 4 and 6 break out of the switch on an
    * error item, which stores the negated error code in column 6 unless a negative code is already
    * there, so the first error is kept. Cases 1 and 5 never break.
    */
   protected void accumulate(int row, int col, int summaryIndex)
   {
      double[] data = getData(row, col);
      int offset = getOffset(row, col);
      Cache cache = context.getCache();
      for (int col1 = 0; col1 < cellCount; ++col1)
      {
         CacheField calcItem = cache.getCalculatedItem(cellRowIndex[col1]);
         if (!calcItem.isFormulaField())
         {
            int part = cellStatIndex[col1];
            double accumulated = data[offset + col1];
            // The record's own value: a field grouped by ranges is summed by its values, not its labels.
            CacheItem item = calcItem.getRecordAt(summaryIndex);
            switch (part)
            {
            // Sum. The first item sets the value if it is a number, 0 if it is any other non-blank
            // value (so the cell stops being empty), and nothing if it is blank. Example: 3,
            // blank, 4 give 3, 3, 7.
            case 0:
            {
               if (Double.isNaN(accumulated))
               {
                  if ((item instanceof NumberItem || item instanceof DateValue))
                     data[offset + col1] = item.getNumber();
                  else if (!(item instanceof ErrorItem))
                  {
                     if (!(item instanceof BlankItem))
                        data[offset + col1] = 0;
                  }
                  else
                     break;
               }
               else if (item instanceof NumberItem || item instanceof DateValue)
                  data[offset + col1] += item.getNumber();
               else if (!(item instanceof ErrorItem))
               {
               }
               else
                  break;
               continue;
            }

            // Count of non-blank items, text and errors included; a blank first item leaves NaN.
            case 1:
               if (Double.isNaN(accumulated))
               {
                  if (!(item instanceof BlankItem))
                     data[offset + col1] = 1;
               }
               else if (!(item instanceof BlankItem))
                  data[offset + col1]++;
               continue;

            // Max. A non-numeric first item stores 0 as a placeholder, and while column 5 still
            // reads zero, the next number replaces it instead of being compared with it.
            case 2:
            {
               if (Double.isNaN(accumulated))
               {
                  if ((item instanceof NumberItem || item instanceof DateValue))
                     data[offset + col1] = item.getNumber();
                  else if (!(item instanceof ErrorItem))
                  {
                     if (!(item instanceof BlankItem))
                        data[offset + col1] = 0;
                  }
                  else
                     break;
               }
               else if (item instanceof NumberItem || item instanceof DateValue)
               {
                  double big = item.getNumber();
                  if ((accumulated < big) || (accumulated == 0 && data[offset + slotOf(cellRowIndex[col1], (short)5)] == 0))
                     data[offset + col1] = big;
               }
               else if (!(item instanceof ErrorItem))
               {
               }
               else
                  break;
               continue;
            }

            // Min, using the same placeholder rule as max.
            case 3:
            {
               if (Double.isNaN(accumulated))
               {
                  if ((item instanceof NumberItem || item instanceof DateValue))
                     data[offset + col1] = item.getNumber();
                  else if (!(item instanceof ErrorItem))
                  {
                     if (!(item instanceof BlankItem))
                        data[offset + col1] = 0;
                  }
                  else
                     break;
               }
               else if (item instanceof NumberItem || item instanceof DateValue)
               {
                  if ((accumulated > item.getNumber()) || (accumulated == 0 && data[offset + slotOf(cellRowIndex[col1], (short)5)] == 0))
                     data[offset + col1] = item.getNumber();
               }
               else if (!(item instanceof ErrorItem))
               {
               }
               else
                  break;
               continue;
            }

            // Product. A number replaces the 0 placeholder rather than multiplying it.
            case 4:
               if (Double.isNaN(accumulated))
               {
                  if ((item instanceof NumberItem || item instanceof DateValue))
                     data[offset + col1] = item.getNumber();
                  else if (!(item instanceof ErrorItem))
                  {
                     if (!(item instanceof BlankItem))
                        data[offset + col1] = 0;
                  }
                  else
                     break;
               }
               else if (item instanceof NumberItem || item instanceof DateValue)
               {
                  if (accumulated == 0 && data[offset + slotOf(cellRowIndex[col1], (short)5)] == 0)
                     data[offset + col1] = item.getNumber();
                  else
                     data[offset + col1] *= item.getNumber();
               }
               else if (!(item instanceof ErrorItem))
               {
               }
               else
                  break;
               continue;

            // Numeric count: the first number gives 1, the first non-blank non-number gives 0, and
            // each later number adds 1. Errors never reach the error marking through this column.
            case 5:
               if (Double.isNaN(accumulated))
               {
                  if ((item instanceof NumberItem || item instanceof DateValue))
                     data[offset + col1] = 1;
                  else if (!(item instanceof BlankItem))
                     data[offset + col1] = 0;
               }
               else if (item instanceof NumberItem || item instanceof DateValue)
                  data[offset + col1]++;
               continue;

            // Sum of squares, e.g. 3 then 4 give 9 then 25. Once the value is negative it is an
            // error code and no more squares are added.
            case 6:
              if (Double.isNaN(accumulated))
               {
                  if ((item instanceof NumberItem || item instanceof DateValue))
                  {
                     double big = item.getNumber();
                     data[offset + col1] = big * big;
                  }
                  else if (!(item instanceof ErrorItem))
                  {
                     if (!(item instanceof BlankItem))
                        data[offset + col1] = 0;
                  }
                  else
                     break;
               }
               else if (!(accumulated < 0))
               {
                  if (item instanceof NumberItem || item instanceof DateValue)
                  {
                     double big = item.getNumber();
                     data[offset + col1] += big * big;
                  }
                  else if (!(item instanceof ErrorItem))
                  {
                  }
                  else
                     break;
               }
               continue;
            }
            // an error value marks the cell's error slot
            if (Double.isNaN(data[offset + slotOf(cellRowIndex[col1], (short)6)])
                  || data[offset + slotOf(cellRowIndex[col1], (short)6)] >= 0)
               data[offset + slotOf(cellRowIndex[col1], (short)6)] = -(((ErrorItem)item).getErrorCode());
         }
      }
   }

   /**
    * Merges the cell at src/srcOffset into dest/destOffset0 for each slot of a non-formula field;
    * NaN on either side means there is nothing to combine. Sums and counts add, max and min
    * compare, and products multiply.
    */
   protected void mergeData(double[] dest0, int destOffset0, double[] src, int srcOffset)
   {
      Cache cache = context.getCache();
      for (int col = 0; col < cellCount; ++col)
         if(!cache.getCalculatedItem(cellRowIndex[col]).isFormulaField())
         {
         int part = cellStatIndex[col];
         double destData = dest0[destOffset0 + col];
         double sourceData = src[srcOffset + col];
         switch (part)
         {
         case 0:
         case 1:
         case 5:
         {
            if (Double.isNaN(destData))
            {
               if (!Double.isNaN(sourceData))
                  dest0[destOffset0 + col] = sourceData;
            }
            else if (!Double.isNaN(sourceData))
               dest0[destOffset0 + col] += sourceData;
            break;
         }

         case 2:
         {
            if (Double.isNaN(destData))
            {
               if (!Double.isNaN(sourceData))
                  dest0[destOffset0 + col] = sourceData;
            }
            else if (!Double.isNaN(sourceData) && destData < sourceData)
               dest0[destOffset0 + col] = sourceData;
            break;
         }

         case 3:
         {
            if (Double.isNaN(destData))
            {
               if (!Double.isNaN(sourceData))
                  dest0[destOffset0 + col] = sourceData;
            }
            else if (!Double.isNaN(sourceData) && destData > sourceData)
               dest0[destOffset0 + col] = sourceData;
            break;
         }

         case 4:
         {
            if (Double.isNaN(destData))
            {
               if (!Double.isNaN(sourceData))
                  dest0[destOffset0 + col] = sourceData;
            }
            else if (!Double.isNaN(sourceData))
               dest0[destOffset0 + col] *= sourceData;
            break;
         }

         // An error already in dest wins, an error in src replaces a sum of squares, and otherwise
         // squares add, e.g. 25 and 9 give 34.
         case 6:
         {
            if (Double.isNaN(destData))
            {
               if (!Double.isNaN(sourceData))
                  dest0[destOffset0 + col] = sourceData;
            }
            else if (!(destData < 0) && !Double.isNaN(sourceData))
            {
               if (!(sourceData < 0))
                  dest0[destOffset0 + col] += sourceData;
               else
                  dest0[destOffset0 + col] = sourceData;
            }
         }
         }
      }
   }

   /**
    * Returns a sort key for the cell's statistic. An empty cell returns noNumber (MAX_VALUE when
    * max, otherwise -MAX_VALUE), and an error returns 0.999999999999999 times that, just inside
    * the empty key. Types 2 and 7 to 10 are computed from the sum, the numeric count and column 6.
    */
   protected double statisticValue(int row, int col, int cfInd, int subtotal, boolean max)
   {
      double[] data;
      int offset, mainSlot, subSlot, slot6, slot1;
      double noNumber;

      data = getData(row, col);
      offset = getOffset(row, col);
      mainSlot = 0;

      // Types 1 and 3 to 6 read their own column; types 0, 2 and 7 to 10 read column 0, the sum.
      switch (subtotal)
      {
      case 1:
         mainSlot = slotIndex[cfInd][1];
         break;
      case 3:
         mainSlot = slotIndex[cfInd][2];
         break;
      case 4:
         mainSlot = slotIndex[cfInd][3];
         break;
      case 5:
         mainSlot = slotIndex[cfInd][4];
         break;
      case 6:
         mainSlot = slotIndex[cfInd][5];
         break;
      default:
         mainSlot = slotIndex[cfInd][0];
         break;
      }

      // slot6 and slot1 both address column 6, read as the error marker and as the sum of squares.
      slot6 = slotIndex[cfInd][6];
      subSlot = slotIndex[cfInd][5];
      slot1 = slotIndex[cfInd][6];
      noNumber = max ? Double.MAX_VALUE : -Double.MAX_VALUE;

      switch (subtotal)
      {
      case 0:
      case 3:
      case 4:
      case 5:
         // For sum, max, min and product, column 6 decides whether the cell is empty or an error.
         if (Double.isNaN(data[offset + slot6]))
            return noNumber;
         if (data[offset + slot6] < 0)
            return 0.999999999999999 * noNumber;
         else
            break;

      // Counts have no error test here; only an empty main column returns the empty key.
      case 1:
      case 6:
         if (Double.isNaN(data[offset + mainSlot]))
            return noNumber;
         else
            break;

      // Average is sum over numeric count, e.g. 3 and 4 give 7/2 = 3.5.
      case 2:
         if (Double.isNaN(data[offset + slot6]))
            return noNumber;
         if (data[offset + slot6] < 0)
            return 0.999999999999999 * noNumber;
         else
            return data[offset + mainSlot] / data[offset + subSlot];

      // Sample standard deviation sqrt((sumsq*n - sum*sum)/(n*(n-1))), treated as an error below
      // two numbers. Values 2 and 4 give (20*2 - 36)/(2*1) = 2, so the result is sqrt(2).
      case 7:
         if (Double.isNaN(data[offset + slot6]))
            return noNumber;
         if (data[offset + slot6] < 0 || data[offset + subSlot] <= 1)
            return 0.999999999999999 * noNumber;
         else
            return Math.sqrt((data[offset + slot1] * data[offset + subSlot] - data[offset + mainSlot] * data[offset + mainSlot])
                  / (data[offset + subSlot] * (data[offset + subSlot] - 1)));

      // Population standard deviation divides by n*n instead; values 2 and 4 give 4/4 = 1, so the
      // result is 1.
      case 8:
         if (Double.isNaN(data[offset + slot6]))
            return noNumber;
         if (data[offset + slot6] < 0)
            return 0.999999999999999 * noNumber;
         else
            return Math.sqrt((data[offset + slot1] * data[offset + subSlot] - data[offset + mainSlot] * data[offset + mainSlot])
                  / (data[offset + subSlot] * data[offset + subSlot]));

      // Sample variance: the same quotient as type 7 without the square root.
      case 9:
         if (Double.isNaN(data[offset + slot6]))
            return noNumber;
         if (data[offset + slot6] < 0 || data[offset + subSlot] <= 1)
            return 0.999999999999999 * noNumber;
         else
            return (data[offset + slot1] * data[offset + subSlot] - data[offset + mainSlot] * data[offset + mainSlot])
                  / (data[offset + subSlot] * (data[offset + subSlot] - 1));

      // Population variance: the same quotient as type 8 without the square root.
      case 10:
         if (Double.isNaN(data[offset + slot6]))
            return noNumber;
         if (data[offset + slot6] < 0)
            return 0.999999999999999 * noNumber;
         else
            return (data[offset + slot1] * data[offset + subSlot] - data[offset + mainSlot] * data[offset + mainSlot])
                  / (data[offset + subSlot] * data[offset + subSlot]);

      default:
         break;
      }

      return data[offset + mainSlot];
   }

   /**
    * Writes the cell's statistic into result. A NaN in column 6 makes it empty. A negative column
    * 6 makes it that error code, though for the two counts only when max is true. Otherwise it
    * gets the value. A field with no column 6 reads as 0 there, so it never reports an error.
    */
   protected void setStatisticResult(CellValue result, int row, int col, int cfInd, int subtotal, boolean max)
   {
      double[] data;
      int offset, statStep;
      double floor, number;

      data = getData(row, col);
      offset = getOffset(row, col);

      floor = 0;
      statStep = slotIndex[cfInd][6];
      if (statStep != -1)
         floor = data[offset + statStep];

      if (Double.isNaN(floor))
      {
         result.setEmpty();
         return;
      }

      switch (subtotal)
      {
      case 0:
      case 2:
      case 3:
      case 4:
      case 5:
      case 7:
      case 8:
      case 9:
      case 10:
         if (floor < 0)
         {
            result.setError((short)-floor);
            return;
         }
         break;

      case 1:
      case 6:
         if (max && floor < 0)
         {
            result.setError((short)-floor);
            return;
         }
         break;
      }

      number = 0;
      switch (subtotal)
      {
      case 0:
         result.setValue(data[offset + slotIndex[cfInd][0]]);
         break;

      case 3:
         result.setValue(data[offset + slotIndex[cfInd][2]]);
         break;

      case 4:
         result.setValue(data[offset + slotIndex[cfInd][3]]);
         break;

      case 5:
      {
         number = data[offset + slotIndex[cfInd][4]];
         // A product that overflowed to infinity reports error 6.
         if (Double.isInfinite(number))
            result.setError((short) 6);
         else
            result.setValue(number);
         break;
      }

      case 1:
      {
         // The count column can still be NaN when every item was blank.
         number = data[offset + slotIndex[cfInd][1]];
         if (Double.isNaN(number))
            result.setEmpty();
         else
            result.setValue(number);
         break;
      }

      case 2:
      {
         number = data[offset + slotIndex[cfInd][5]];
         // An average with no numbers reports error 2.
         if (number == 0)
            result.setError((short) 2);
         else
            result.setValue(data[offset + slotIndex[cfInd][0]] / number);
         break;
      }

      case 6:
      {
         number = data[offset + slotIndex[cfInd][5]];
         if (Double.isNaN(number))
            result.setEmpty();
         else
            result.setValue(number);
         break;
      }

      case 7:
      case 8:
      case 9:
      case 10:
      {
         double cnt = data[offset + slotIndex[cfInd][5]];
         // At least one number is needed, and two for the sample types 7 and 9; otherwise error 2.
         if (cnt != 0 && !(cnt == 1 && (subtotal == 7 || subtotal == 9)))
         {
            double sum = data[offset + slotIndex[cfInd][0]];
            double sum2 = data[offset + slotIndex[cfInd][6]];

            switch (subtotal)
            {
            case 7:
               result.setValue(Math.sqrt((sum2 * cnt - sum * sum) / (cnt * (cnt - 1))));
               break;
            case 8:
               result.setValue(Math.sqrt((sum2 * cnt - sum * sum) / (cnt * cnt)));
               break;
            case 9:
               result.setValue((sum2 * cnt - sum * sum) / (cnt * (cnt - 1)));
               break;
            case 10:
               result.setValue((sum2 * cnt - sum * sum) / (cnt * cnt));
               break;
            }
         }
         else
            result.setError((short) 2);
         break;
      }
      }
   }

   /**
    * Computes a calculated field's formula for one cell and stores it in the owner field's column
    * 0 and error column, first computing any formula field it names that has no value yet. axis
    * selects the lines: 0 uses row and column items, 1 the row item, 2 a column item found by row,
    * and 3 none, using row and col as data indices directly.
    */
   protected void recalcField(int row, int col, PivotFormula f, RowGroup caller, int axis)
   {
      // ask other axes
      int row2, col2;

      LineItem r = axis != 3
            ? (axis != 2
                  ? context.getRowArea().getItem(row)
                  : context.getColumnArea().getItem(row))
            : null;
      LineItem c = axis != 0
            ? null
            : context.getColumnArea().getItem(col);
      row2 = r != null ? r.getDataIndex() : row;
      col2 = c != null ? c.getDataIndex() : col;
      PivotTableField zc = ((CalcFormulas.Field)f).getOwnerField();
      double[] data = getData(row2, col2);
      int offset = getOffset(row2, col2);
      int slot = slotIndex[zc.getLegacyNewIndex()][0];
      int slot6 = slotIndex[zc.getLegacyNewIndex()][6];

      // A cell that already holds a value or an error has been computed, so each cell is evaluated
      // once.
      if ((!Double.isNaN(data[offset + slot6]) && data[offset + slot6] < 0)
            || (!Double.isNaN(data[offset + slot])))
         return;

      // zero forces every operand to 0. It is set for a level-1 row total against a column total
      // not at level 1, or against a blank column item, when there is one data field or the row
      // area holds it. It is also set for a summary line whose data field isFieldNotInPageArea
      // against such a column.
      boolean zero = false;
      if (axis == 0) // cell
      {
         if (r.isTotal() && ((c.isTotal() && c.getLevel() != 1)
                       || (c.isBlank())))
         {
            if (context.getPageArea().getSummaryCount() == 1)
            {
               if (r.getLevel() == 1)
                  zero = true;
            }
            else if (context.getRowArea().containsDataField())
            {
               if (r.getLevel() == 1)
                  zero = true;
            }
         }
         else if (r.isSummaryLine()
               && (context.getRowArea().containsDataField() || context.getPageArea().getSummaryCount() == 1)
               && context.getPageArea().getSummary(r.getSummaryIndex()).getParentField().isFieldNotInPageArea()
               && ((c.isTotal() && c.getLevel() != 1)
                     || (c.isBlank())))
         {
            zero = true;
         }
      }

      FormulaEvaluator calcEngine = context.getBook().getCalcEngine();
      Name.Array nf = f.getTokens();
      PtSource n;

      // The name source comes from the context and is handed back through releaseNameSource at the
      // end.
      n = context.getPTNameSource(true, false, false, false);
      if (nf != null && nf.getSize() != 0)
         n.setTokens(nf);
      else
         n.clear();

      for (int ix = 0; ix < n.getIndexCount(); ix++)
      {
         Name t = n.getToken(ix);
         // A name that failed to resolve reads as 0 with error code 4.
         if (t.isNameError())
         {
            t.setValue(0);
            t.setErrorCode(4.0);
         }
         else
         {
            CacheField i;
            int ix2;

            i = t.getCacheField();
            ix2 = i.getLegacyNewIndex();
            int slot2;
            // On subtotal lines where subtotals are applied, an operand reads its field's own
            // subtotal column (itemSlot); elsewhere it reads the sum column.
            if (axis != 3 && ((r.isSubtotal())
                  || (c != null && c.isSubtotal()))
                  && (c == null || c.isSubtotalApplied())
                  && r.isSubtotalApplied())
               slot2 = slotIndex[ix2][itemSlot[ix2]];
            else
               slot2 = slotIndex[ix2][0];
            int slot6x = slotIndex[ix2][6];
            if (zero)
            {
               t.setValue(0);
               t.setErrorCode(0);
            }
            else if ((!Double.isNaN(data[offset + slot6x]) && data[offset + slot6x] < 0) || (!Double.isNaN(data[offset + slot2])))
            {
               // Stored errors are passed to the operand as positive codes; a value column without
               // an error gives code 0.
               t.setValue(data[offset + slot2]);
               double internalError = data[offset + slot6x];
               t.setErrorCode((internalError >= 0) ? 0 : -internalError);
            }
            else if (i.isFormulaField())
            {
               // do recalc
               recalcField(row, col, ((PivotTableField)i).getTableField(), caller, axis);
               // The nested call filled the referenced field's columns in this same cell, so they
               // are read after it.
               t.setValue(data[offset + slot2]);
               double internalError = data[offset + slot6x];
               t.setErrorCode((internalError >= 0) ? 0 : -internalError);
            }
            else
            {
               t.setValue(0);
               t.setErrorCode(0);
            }
         }
      }
      // After evaluation, a non-zero getCompareValue is an error code, stored negated in the error
      // column with 0 as the value.
      calcEngine.evaluate(f.getFormula(), context.getSheet(), n);

      if (n.getCompareValue() != 0)
      {
         data[offset + slot6] = -n.getCompareValue();
         data[offset + slot] = 0;
      }
      else
      {
         data[offset + slot6] = 0.0;
         data[offset + slot] = n.getNumericValue();
      }
      // Hands the name source back to the context.
      context.releaseNameSource(n);
   }

   /**
    * Evaluates a calculated item's formula for a cell, caches the result in the cell's slot column
    * and returns the shared resultValue. The data field comes from the summary on the line that
    * holds the data field, or from the base item's name source, unless pcdiIndex is 0 or more,
    * which selects that calculated item directly. For a formula data field, the evaluation repeats
    * for each name its formula references that is valid and not in usedItems.
    */
   protected CellValue evaluateItem(int row, int col, FormatRule fr,
         int pcdiIndex, CachePivotField defaultBaseItem, int axis)
   {
      RowGroup p_pj, p_gd;
      int row2, col2;

      // The row area serves axes 0 and 1, the column area axis 2, and nothing axis 3; only axis 0
      // also uses the column area for c.
      p_pj = axis != 0 && axis != 1
         ? (axis != 2 ? null : context.getColumnArea())
         : context.getRowArea();
      p_gd = axis != 0
         ? null
         : context.getColumnArea();
      LineItem r = axis != 3 ? p_pj.getItem(row) : null;
      LineItem c = p_gd != null ? p_gd.getItem(col) : null;
      row2 = axis != 3 ? r.getDataIndex() : row;
      col2 = p_gd != null ? c.getDataIndex() : col;
      CalcFormulas.Item d = (CalcFormulas.Item)fr.getData();
      CacheField i;
      i = (axis != 0
          ? (axis != 3
              ? (p_pj.containsDataField()
                       ? context.getPageArea().getSummary(r.getSummaryIndex())
                       : defaultBaseItem.getNameSource())
              : defaultBaseItem.getNameSource())
          : context.getPageArea().getSummary(p_pj.containsDataField()
                     ? r.getSummaryIndex()
                     : p_gd.containsDataField() ? c.getSummaryIndex() : 0)).getParentField().getCacheField();

      Name.Array nf = null;
      int k = 1;
      boolean f2 = false;

      if (pcdiIndex >= 0)
      {
         i = context.getCache().getCalculatedItem(pcdiIndex);
      }
      else if (f2 = (i.isFormulaField()))
      {
         PivotTableField zc = (PivotTableField)i;
         k = zc.getTableField().getNameCount();
         // A formula field with no names returns resultValue unchanged from the previous call.
         if (k <= 0)
            return resultValue;
         nf = zc.getTableField().getTokens();
      }
      else
         pcdiIndex = i.getLegacyNewIndex();

      for (int lar = 0; lar < k; lar++)
      {
         if (nf != null)
         {
            Name t = nf.get(lar);

            if (t.isNameError())
               continue;
            i = t.getCacheField();

            if (usedItems != null && usedItems[i.getLegacyNewIndex()])
               continue;
         }

         double[] data = getData(row2, col2);
         int offset = getOffset(row2, col2);
         int ix2 = i.getLegacyNewIndex();
         // slot is the column of the field's own subtotal type, slot2 the sum column and slot6 the
         // error column.
         int slot = slotIndex[ix2][itemSlot[ix2]];
         int slot2 = slotIndex[ix2][0];
         int slot6 = slotIndex[ix2][6];
         double internalError = data[offset + slot6];
         if ((!Double.isNaN(internalError) && internalError < 0)
               || (!Double.isNaN(data[offset + slot])))
         {
            // This exact stored value becomes error 4, switches on the create-data-items rule and
            // requests a field rebuild before returning.
            if (internalError == -1.23456789E08)
            {
               resultValue.setError((short) 4);
               context.getPageArea().setCreateDataItemsRule(true);
               context.setNeedsFieldRebuild(true);
            }
            else if (internalError < 0)
               resultValue.setError((short)-internalError);
            else
               resultValue.setValue(data[offset + slot]);
            return resultValue;
         }
         else if (context.getPageArea().getCreateDataItemsRule())
         {
            resultValue.setError((short) 4);
            data[offset + slot6] = -4.0;
         }

         FormulaEvaluator calcEngine = context.getBook().getCalcEngine();
         Name.Array nf2 = d.getTokens();
         PtSource n = context.getPTNameSource(true, false, false, false);

         if (nf2 != null && nf2.getSize() != 0)
            n.setTokens(nf2);
         else
            n.clear();

         for (int ix = 0; ix < n.getIndexCount(); ix++)
         {
            Name t = n.getToken(ix);

            if (t.isNameError())
            {
               t.setValue(0);
               t.setErrorCode(4.0);
               continue;
            }

            long result;
            // On axis 3 the key's row is the referenced item's index and its column 0; otherwise
            // getCellKey supplies it, with -1 for an error operand and -2 for a zero operand.
            if (axis == 3)
               result = (long)t.getValueRef().getLegacyNewIndex() << 32;
            else
               result = context.getPageArea().getCellKey(row, col, t, axis);
            if (result == -1)
            {
               t.setValue(0);
               t.setErrorCode(4.0);
            }
            else if (result == -2)
            {
               t.setValue(0);
               t.setErrorCode(0);
            }
            else
            {
               // The row is in the high 32 bits and the column in the low 32; e.g. (5L << 32) | 3
               // gives row 5, column 3.
               int row3 = (int)(result >> 32);
               int col3 = (int)(result);

               // An operand that resolves to this same cell reads as error 4 and requests a
               // rebuild, so the evaluation does not recurse into itself.
               if (row3 == row && col3 == col)
               {
                  // circular reference
                  t.setValue(0);
                  t.setErrorCode(4.0);
                  context.getPageArea().setCreateDataItemsRule(true);
                  context.setNeedsFieldRebuild(true);
               }
               else
               {
                  // On axis 3, a referenced calculated item is evaluated first through a
                  // one-filter rule for the base item, so its row holds a value before it is read.
                  if (axis == 3)
                  {
                     CacheItem pevOldCal;
                     Cache cache;
                     pevOldCal = t.getValueRef();
                     cache = context.getCache();
                     FormatRule nrItemL = FormatRule.createDataItemsRule(cache, false, true);
                     ItemFilter nfi = new ItemFilter(nrItemL, defaultBaseItem, true);
                     nfi.setHitFlags(1);
                     nrItemL.addFilter(nfi);
                     RuleList.LastRelevantEvaluator nlre = cache.createLastRelevantEvaluator(context);

                                       if (pevOldCal.isCalculated())
                     {
                        nfi.addItem(pevOldCal);
                        evaluateItem(row3, 0,
                              nlre.findLastMatching(nrItemL),
                              pcdiIndex, defaultBaseItem, axis);
                     }
                  }
                  else
                     context.getPageArea().applyRule(row3, col3, pcdiIndex, defaultBaseItem, axis);

                  double[] data2;
                  int offset2;

                  // Without a base item, grid positions are turned into data indices through the
                  // line items; with one, row3 is used directly at column 0.
                  if (defaultBaseItem == null)
                  {
                     int row4 = p_pj.getItem(row3).getDataIndex();
                     int col4 = p_gd.getItem(col3).getDataIndex();
                     data2 = getData(row4, col4);
                     offset2 = getOffset(row4, col4);
                  }
                  else
                  {
                     data2 = getData(row3, 0);
                     offset2 = getOffset(row3, 0);
                  }
                  double internalError2 = data2[offset2 + slot6];
                  // An operand takes a stored value or error, and reads as 0 when its cell is
                  // still empty.
                  if ((!Double.isNaN(internalError2) && internalError2 < 0) || (!Double.isNaN(data2[offset2 + slot])))
                  {
                     t.setValue(data2[offset2 + slot]);
                     t.setErrorCode((internalError2 >= 0) ? 0 : -internalError2);
                  }
                  else
                  {
                     t.setValue(0);
                     t.setErrorCode(0);
                  }
               }
            }
         }

         if (d.getFormula() != null)
         {
            calcEngine.evaluate(d.getFormula(), context.getSheet(), n);

            // For a formula data field (f2), the result is also copied into the sum column when
            // that column is allocated and distinct, so readers of column 0 see it.
            if (n.getCompareValue() != 0)
            {
               data[offset + slot6] = -n.getCompareValue();
               data[offset + slot] = 0;
               resultValue.setError((short)n.getCompareValue());
               if (slot2 != -1 && slot2 != slot && f2)
                  data[offset + slot2] = 0;
            }
            else
            {
               data[offset + slot6] = 0.0;
               data[offset + slot] = n.getNumericValue();
               resultValue.setValue(n.getNumericValue());
               if (slot2 != -1 && slot2 != slot && f2)
                  data[offset + slot2] = n.getNumericValue();
            }
         }
         else
         {
            // Without a formula only the name source is zeroed; the cell and resultValue keep what
            // they had.
            n.setNumericValue(0);
            n.setCompareValue(0);
         }
         // The name source is handed back on each pass of the loop.
         context.releaseNameSource(n);
      }

      return resultValue;
   }

   /**
    * Seeds a cell from its line items. This happens only when the cell's data field
    * isFieldNotInPageArea and a non-data item on the row or column line carries isCalcFlag. Then
    * each used non-data field on the row area, then the column area, whose error column is still
    * NaN gets the item's error code, or itemWeight times the item's number (0 for non-numbers) in
    * its own subtotal column. Example: weight 2 and item 5 give 10.
    */
   protected void initNaNs(LineItem r, LineItem c)
   {
      PivotLayout fc = context.getPageArea();
      if (fc.getSummaryCount() == 0 || context.getCache().getFieldListSize() == 0)
         return;
      PivotSummary fi;

      // The data field is read from whichever area holds it, falling back to the first summary.
      if (context.getRowArea().containsDataField())
         fi = fc.getSummary(r.getSummaryIndex());
      else if (context.getColumnArea().containsDataField())
         fi = fc.getSummary(c.getSummaryIndex());
      else
         fi = fc.getSummary(0);

      if (!fi.getParentField().isFieldNotInPageArea())
         return;

      boolean flag_detected = false;
      RowGroup pj = context.getRowArea();
      LineItem lar = r;

      // Scans the row line, then the column line, stopping at the first flagged item.
      ol: for (int axis = 0; axis < 2; axis++)
      {
         for (int i = 0; i < lar.getItemCount(); i++)
         {
            if (!pj.getField2(i).isDataField2())
            {
               PivotCell field = lar.getItem(i);
               if (!field.isNullItem())
               {
                  SD sd = (SD)field;
                  if (sd != null && sd.getField() != null && sd.isCalcFlag())
                  {
                     flag_detected = true;
                     break ol;
                  }
               }
            }
         }
         pj = context.getColumnArea();
         lar = c;
      }

      if (!flag_detected)
         return;

      int row2 = r.getDataIndex();
      int col2 = c.getDataIndex();
      double[] data = getData(row2, col2);
      int offset = getOffset(row2, col2);
      CachePivotField df;
      PivotField d;
      RowGroup p_pj0 = context.getRowArea();
      pj = p_pj0;

      for (int axis = 0; axis < 2; axis++)
      {
         for (int i = 0; i < pj.getFieldCount2(); i++)
         {
            d = pj.getField2(i);
            if (!d.isDataField2())
            {
               df = (CachePivotField)d;
               if (!usedItems[df.getCacheField().getLegacyNewIndex()])
                  continue;
               int originalItemIndex = df.getCacheField().getLegacyNewIndex();
               int slot = slotIndex[originalItemIndex][itemSlot[originalItemIndex]];
               int slot6 = slotIndex[originalItemIndex][6];

               // Fields with no error column, or with one already set, are left alone, so a seed
               // is written once.
               if ((slot6 == -1) || (!Double.isNaN(data[offset + slot6])))
                  continue;

               SD sd = null;
               CacheItem fld;
               if (pj.isTooManyItems())
                  sd = (SD)r.getItem(i);
               else
                  sd = (SD)c.getItem(i);
               if (sd != null)
               {
                  fld = sd.getField();
                  if (fld != null)
                  {
                     if (fld instanceof ErrorItem)
                        data[offset + slot6] = -((ErrorItem)fld).getErrorCode();
                     else
                     {
                        data[offset + slot6] = 0.0;
                        data[offset + slot] = (fld instanceof NumberItem || fld instanceof DateValue)
                              ? itemWeight * fld.getNumber()
                              : 0.0;
                     }
                  }
               }
            }
         }
         pj = context.getColumnArea();
      }
   }

   /**
    * Single-line variant of initNaNs for line r of area pj, using grid column 0 and the given data
    * field. It seeds only used non-data fields whose error column is still NaN, in the same way.
    */
   protected void fillChildren(RowGroup pj, LineItem r, PivotSummary fi)
   {
      if (context.getCache().getFieldListSize() == 0 || !fi.getParentField().isFieldNotInPageArea())
         return;

      boolean flag_detected = false;
      for (int i = 0; i < r.getItemCount(); i++)
      {
         if (!pj.getField2(i).isDataField2())
         {
            SD sd = (SD)r.getItem(i);
            if (sd != null && sd.getField() != null && sd.isCalcFlag())
            {
               flag_detected = true;
               break;
            }
         }
      }

      if (!flag_detected)
         return;

      int row2 = r.getDataIndex();
      // Column 0 is the only grid column read here, which matches the one-column blocks from
      // buildForField.
      double[] data = getData(row2, 0);
      int offset = getOffset(row2, 0);
      CachePivotField df;
      PivotField d;

      for (int i = 0; i < pj.getFieldCount2(); i++)
      {
         d = pj.getField2(i);
         if (!d.isDataField2())
         {
            df = (CachePivotField)d;
            if (usedItems[df.getCacheField().getLegacyNewIndex()])
            {
               int originalItemIndex = df.getCacheField().getLegacyNewIndex();
               int slot = slotIndex[originalItemIndex][itemSlot[originalItemIndex]];
               int slot6 = slotIndex[originalItemIndex][6];

               if (Double.isNaN(data[offset + slot6]))
               {
                  SD sd = (SD)r.getItem(i);
                  CacheItem fld;
                  if (sd != null)
                  {
                     fld = sd.getField();
                     if (fld != null)
                     {
                        if (fld instanceof ErrorItem)
                           data[offset + slot6] = -((ErrorItem)fld).getErrorCode();
                        else
                        {
                           data[offset + slot6] = 0.0;
                           data[offset + slot] = (fld instanceof NumberItem || fld instanceof DateValue)
                                 ? itemWeight * fld.getNumber()
                                 : 0.0;
                        }
                     }
                  }
               }
            }
         }
      }
   }
}
