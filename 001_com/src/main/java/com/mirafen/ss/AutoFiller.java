/*
 * Holds a book's auto-fill lists as ItemList entries and extends a selection by continuing
 * whichever list its cells follow. The constructor seeds the lists from the resource strings of
 * the book's group. Each list gets that group's collation weight table and the default locale's
 * auto-fill separator. fillSeries asks findListMatch for the list and position matched by the
 * cells ending at the start cell, then writes the following items cyclically into the new cells.
 */
package com.mirafen.ss;

import com.mirafen.CellException;
import com.mirafen.util.Array;
import com.mirafen.util.CloneableNode;

public class AutoFiller extends Array {
  /**
   * Supplies the group used for resources and collation weights; newInstance passes the
   * destination book instead when copying between books.
   */
  Book book;

  public void addItems(String newItems) {
    // Passing the current size as index appends the new list after the last one, as
    // growAndSetObject in setItems accepts it.
    setItems(getSize(), newItems);
  }

  public void deleteItems(int index) {
    delete(index, 1);
    shrink();
  }

  public String getItems(int index) {
    com.mirafen.util.ItemList CT = (com.mirafen.util.ItemList) getObject(index);
    return new String(CT.m_items);
  }

  public void setItems(int index, String newItems) {
    com.mirafen.util.ItemList CT = new com.mirafen.util.ItemList(
        com.mirafen.util.
        CollationWeightTable.getWeightTable(book.getGroup()),
        com.mirafen.util.LocaleUtil.getDefaultBasicLocaleInfo().
        m_ctAutoFillSeparator);
    CT.setItems(newItems);
    growAndSetObject(index, CT);
  }

  // implements
  @Override
  public CloneableNode newInstance(com.mirafen.util.CopyContext copyContext) {
    SheetCopyInfo sci = (SheetCopyInfo) copyContext;
    // The copy is built against the destination book when copying between books, so its lists use
    // that book's group.
    return new AutoFiller(sci.isCopyBetweenBooks() ? sci.getDstBook() : book);
  }

  // constructor
  AutoFiller(Book book) {
    super(com.mirafen.util.ItemList.class);
    this.book = book;

    SpreadsheetResources resources = SpreadsheetResources.getResources(book.
        getGroup());

    int[] resourceAutoFillIds = {
        1073741870,
        1073741871,
        1073741872,
        1073741873,
        1073741874,
        1073741875,
        1073741876,
        1073741877,
        1073741878,
        1073741879,
        1073741880,
        1073741881
    };

    for (int i = 0; i < resourceAutoFillIds.length; i++) {
      String items = resources.getString(resourceAutoFillIds[i]);
      // Resource entries equal to ";" are skipped, so fewer than twelve lists may be seeded.
      if (!items.equals(";"))
        addItems(items);
    }
  }

  void fillSeries(Sheet sheet, int row, int col, int nrAutoRows,
                  int nrAutoCols, int inputWidth, int inputHeight, int itemLen) throws
      CellException {
    com.mirafen.util.ItemList[] CT = new com.mirafen.util.ItemList[1];
    int[] index = new int[1];
    int[] len = new int[1];

    // Filling proceeds only when the matched run covers at least itemLen cells; otherwise the
    // exception is raised and nothing is written.
    if (findListMatch(sheet, row, col, CT, index, len, inputWidth, inputHeight) &&
        len[0] >= itemLen) {
      int nrItems = CT[0].getNrItems();
      do {
        // Steps down while rows remain, then to the right; the loop expects at least one of the
        // two counts to be positive.
        if (nrAutoRows > 0) {
          row++;
          nrAutoRows--;
        }
        else {
          col++;
          nrAutoCols--;
        }
        sheet.setText(row, col, CT[0].getItem(index[0]));
        // Wraps to the list's first item after its last, e.g. with 7 items index 6 becomes 0.
        index[0] = ((index[0] + 1) % nrItems);
      }
      while ( (nrAutoRows | nrAutoCols) != 0);
      return;
    }
    com.mirafen.util.ObjectUtil.throwSXException((short) 1);
  }

  boolean findListMatch(Sheet sheet, int row, int col, com.mirafen.util.ItemList[] CT,
                        int[] index, int[] len,
                        int inputWidth, int inputHeight) throws CellException {
    Cell cell = sheet.getCell(row, col);
    com.mirafen.util.ItemList item = null;
    int offsetSum = 0;
    int longestOffset = 0;
    if (cell != null && cell.isText()) {
      // Each list is scored by how many consecutive cells, ending at the start cell, follow it
      // backwards from its first item equal to the start cell's text.
      for (int jj = 0; jj < getSize(); jj++) {
        com.mirafen.util.ItemList testItem = (com.mirafen.util.ItemList) getObject(jj);
        int nrItems = testItem.getNrItems();
        for (int offset_jj = 0; offset_jj < nrItems; offset_jj++) {
          if (testItem.equalsItem(cell.m_text, offset_jj)) {
            int currentOffset = 1;
            // Walks back along the column when inputWidth <= inputHeight, otherwise along the row,
            // taking at most the larger dimension's count of steps and at most nrItems - 1 steps.
            int wrawAroundAt = (inputWidth <= inputHeight) ? inputHeight :
                inputWidth;
            int itemIndex = offset_jj;
            int currentRow = row;
            int currentCol = col;
            // walk back over the preceding cells while they follow the list
            for (; currentOffset < nrItems; currentOffset++) {
              if ( (wrawAroundAt--) <= 0) {
                break;
              }
              if (inputWidth <= inputHeight) {
                currentRow--;
              }
              else {
                currentCol--;
              }
              Cell prevCell = sheet.getCell(currentRow, currentCol);
              if (prevCell == null || !prevCell.isText()) {
                break;
              }
              // Moves to the previous item, wrapping from the first to the last.
              if (itemIndex == 0) {
                itemIndex = nrItems;
              }
              itemIndex--;
              if (!testItem.equalsItem(prevCell.m_text, itemIndex)) {
                break;
              }
            }
            // Strictly greater keeps the earlier list on ties. Example: 7 items, the cell matches
            // index 6 and the two cells before match 5 and 4, so currentOffset is 3 and the next
            // index is (6+1)%7 = 0.
            if ( (currentOffset) > longestOffset) {
              offsetSum = (offset_jj + 1) % nrItems;
              item = testItem;
              longestOffset = currentOffset;
            }
            // Only the first matching item of each list is examined.
            break;
          }
        }
      }
    }
    if (len != null) {
      len[0] = longestOffset;
    }
    CT[0] = item;
    index[0] = offsetSum;
    // With no text cell or no match, CT[0] is null, index[0] is 0 and false is returned.
    return (longestOffset != 0);
  }

}
