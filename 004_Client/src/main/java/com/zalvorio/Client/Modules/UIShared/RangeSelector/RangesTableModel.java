package com.zalvorio.Client.Modules.UIShared.RangeSelector;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Misc.LocalString;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTableTextField;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTextFieldCellEditor;
import com.zalvorio.Client.UIComponents.Table.Editors.DialogCellEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.ButtonRenderer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Range;
import com.zalvorio.ClientServer.Interfaces.RangeElement;
import com.zalvorio.ClientServer.Utilities.CommonLists;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JFormattedTextField;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.MaskFormatter;

/**
 * Table model of ranges for a range selector element: from, to, wildcard and natural account type,
 * plus a reference column. Ranges that fail the current mask are held aside in invalidRanges and
 * come back when a later element accepts them.
 */
public class RangesTableModel extends BaseTableModel
{
  private Vector<Range> ranges = new Vector<Range>();
  private Vector<Range> invalidRanges = new Vector<Range>();
  private RangeElement rangeElement;
  private boolean editable = true;
  private Vector<ActionListener> actionListeners = new Vector<ActionListener>();
  private RangeItemListProvider rangeItemListProvider = null;

  public RangesTableModel(Application application)
  {
    super(application);
  }

  /**
   * Replaces the local ranges with the given ranges.
   *
   * @param ranges the ranges to be used by this model.
   */
  public void setRanges(Vector<Range> ranges)
  {
    // Ends any edit in progress first, so a pending cell value is not written into the replaced
    // vector.
    getBaseTable().endEdit();
    // The given vector is kept, not copied, so later edits change the caller's vector.
    this.ranges = ranges;
    // With no element there is no mask to check against, so the ranges are kept unchecked and no
    // event is fired.
    if(getRangeElement() == null)
      return;
    adjustRangesOnMask();
    fireTableDataChanged();
  }

  /**
   * Gets the current range selector element.
   *
   * @return the current range selector element.
   */
  public RangeElement getRangeElement()
  {
    return rangeElement;
  }

  /**
   * Sets the range element for this model.
   *
   * @param re The range selector element for this model.
   */
  public void setRangeElement(RangeElement re)
  {
    getBaseTable().endEdit();
    this.rangeElement = re;
    // Editors depend on the element's mask, length and natural account flag, so all five columns
    // are rebuilt whenever the element changes.
    for(int c = 0;c <= 4;c++)
    {
      getBaseTable().getColumnModel().getColumn(c).setCellEditor(getColumnEditor(c));
    }
    adjustRangesOnMask();
    fireTableDataChanged();
  }

  /**
   * Sets the range item list provider, which can be used to call
   * a list dialog editor in the reference column.
   *
   * @param rangeItemListProvider The range item list provider for this model.
   */
  public void setRangeItemListProvider(RangeItemListProvider rangeItemListProvider)
  {
    this.rangeItemListProvider = rangeItemListProvider;
    // The reference column editor and renderer take their icon and dialog from the provider, so
    // they are rebuilt when it changes.
    getBaseTable().getColumnModel().getColumn(0).setCellEditor(getColumnEditor(0));
    getBaseTable().getColumnModel().getColumn(0).setCellRenderer(getColumnRenderer(0));
    fireTableDataChanged();
  }

  /**
   * Removes any range that doesn't match the mask and
   * adds back any range that does match the mask.
   */
  private void adjustRangesOnMask()
  {
    // re-add any invalid ranges that now conform to the mask
    int s = getInvalidRanges().size();
    // Because removing an element shifts the rest down, i and s both step back so the next element
    // is not skipped. Restored ranges are appended at the end, not at their old positions.
    for(int i = 0;i < s;i++)
    {
      Range range = getInvalidRanges().elementAt(i);
      if(isRangeValid(range))
      {
        ranges.addElement(range);
        getInvalidRanges().removeElementAt(i);
        reportAction(ranges.size() - 1, "Append");
        i--;
        s--;
      }
    }
    // Runs after the restore pass, so a range just added back is checked again against the same
    // element.
    s = ranges.size();
    for(int i = 0;i < s;i++)
    {
      Range range = ranges.elementAt(i);
      // remove any range that no longer conforms to the mask
      if(!isRangeValid(range))
      {
        getInvalidRanges().addElement(range);
        ranges.removeElementAt(i);
        // Each removal is reported at the index it had at that moment, so listeners see indexes
        // that shift as rows go.
        reportAction(i, "Delete");
        i--;
        s--;
      }
    }
  }

  /**
   * Gets the column editor for the given column.
   *
   * @param col zero based index of the column to change.
   */
  @Override
  public TableCellEditor getColumnEditor(int col)
  {
    if(rangeElement == null)
      return null;
    switch(col)
    {
      case 0:
        // The text field is removed and the button fills the cell, so a click only opens the list
        // dialog. The cell cannot be typed into.
        RangeSelectorCellEditorPanel panel = new RangeSelectorCellEditorPanel(getApplication(), rangeItemListProvider);
        DialogCellEditor dce = new DialogCellEditor(getApplication(), panel);
        dce.getEditorComponent().remove(dce.getEditorComponent().getTextField());
        dce.getEditorComponent().remove(dce.getEditorComponent().getButton());
        dce.getEditorComponent().add(dce.getEditorComponent().getButton(), BorderLayout.CENTER);
        if(rangeItemListProvider != null)
          dce.setButtonImage(rangeItemListProvider.getDisplayImage());
        dce.getEditorComponent().getButton().setText(null);
        dce.setIsEditable(false);
        dce.setInvokeDialogImmediately(true);
        return dce;
      case 1:
      case 2:
      case 3:
        // The limit of 40 is later replaced by the element's max length, but only when the element
        // is not masked.
        getBaseTable().setColumnInputLimit(col, 40);
        if(rangeElement.isMasked())
        {
          String mask = rangeElement.getMask().trim();
          if(col == 3)
          {
            // In the wildcard column every mask position except '-' and '.' becomes '*', so any
            // character is accepted there.
            mask = getWildCardMask(rangeElement.getMask().trim());
          }
          try
          {
            MaskFormatter mf = new MaskFormatter(mask);
            if(col == 3)
            {
              // A space placeholder leaves unfilled wildcard positions blank, not shown with the
              // default placeholder.
              mf.setPlaceholderCharacter(' ');
            }
            JFormattedTextField mtf = new JFormattedTextField(mf);
            BaseTableTextField bttf = new BaseTableTextField(getApplication(), getBaseTable(), mtf);
            return new BaseTextFieldCellEditor(getApplication(), getBaseTable(), bttf);
          }
          catch(Exception ex)
          {
            // An invalid mask leaves the column with no custom editor, so the table falls back to
            // its default editor.
            ex.printStackTrace();
            return null;
          }
        }
        else
        {
          getBaseTable().setColumnInputLimit(col, rangeElement.getMaxLength());
          return new BaseTextFieldCellEditor(getApplication(), getBaseTable());
        }
      case 4:
        if(rangeElement.isNaturalAccount())
        {
          // "N/A" is always the first choice, ahead of the common natural account list.
          Vector<LocalString> naList = new Vector<LocalString>();
          naList.addElement(new LocalString("N/A", getApplication()));
          for(String na : CommonLists.getNaturalAccountList())
            naList.addElement(new LocalString(na, getApplication()));
          return new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(
                  10, 10, naList));
        }
    }
    return null;
  }

  /**
   * Gets the column renderer for the given column.
   *
   * @param col zero based index of the column to change.
   */
  @Override
  public TableCellRenderer getColumnRenderer(int col)
  {
    if(col == 0)
    {
      ButtonRenderer br = new ButtonRenderer(getApplication());
      if(rangeItemListProvider != null)
        br.setIcon(this.rangeItemListProvider.getDisplayImage());
      return br;
    }
    return null;
  }

  /**
   * Gets the number of columns.
   *
   * @return the column count.
   */
  public int getColumnCount()
  {
    return 5;
  }

  /**
   * Gets the column name.
   *
   * @param columnIndex column zero based index.
   * @return column name.
   */
  public String getColumnName(int columnIndex)
  {
    switch(columnIndex)
    {
      case 0:
        return getApplication().getLocalName("");
      case 1:
        return getApplication().getLocalName("From");
      case 2:
        return getApplication().getLocalName("To");
      case 3:
        return getApplication().getLocalName("Wildcard");
      case 4:
        return getApplication().getLocalName("Natural\nAcct. Type");
      default:
        return "";
    }
  }

  /**
   * Gets the column's preferred width.
   *
   * @param columnIndex zero based index of the column.
   * @return the column width.
   */
  public int getPreferredColumnWidth(int columnIndex)
  {
    if(columnIndex == 0)
      return 25;
    if(columnIndex <= 3)
      return 90;
    if(columnIndex == 4)
      return 80;
    return 10;
  }

  /**
   * Gets the current row count.
   *
   * @return count of rows in the model.
   */
  public int getPopulatedRowCount()
  {
    if(rangeElement == null)
      return 0;
    return getRanges().size();
  }

  /**
   * Gets the row count. In addition to the records in the model, the table row
   * count is increased by 10 regardless of the number of populated rows.
   *
   * @return the row count
   */
  public int getRowCount()
  {
    // Ten blank rows always follow the data, and the first of them is the append row.
    return getPopulatedRowCount() + 10;
  }

  /**
   * Determines if the row in the table model should be appended.
   *
   * @param row row number in the ui table.
   * @param col column number in the ui table.
   */
  public boolean shouldAppend(int row, int col)
  {
    if(row == getPopulatedRowCount())
      return true;
    return false;
  }

  /**
   * Determines if a cell is editable.
   *
   * @param rowIndex row zero based row index.
   * @param colIndex column zero based index.
   * @return true if the cell can be changed.
   */
  public boolean isCellEditable(int rowIndex, int colIndex)
  {
    if(!isEditable())
      return false;
    if(!isEnabled())
      return false;
    if(rangeElement == null)
      return false;
    if(this.rangeItemListProvider == null && colIndex == 0)
      return false;
    if(!rangeElement.isNaturalAccount() && colIndex == 4)
      return false;

    // A row that has a wildcard locks its from and to cells, because a wildcard and a from/to
    // range are not used together.
    if(rowIndex <= getPopulatedRowCount() - 1)
    {
      Range range = getRanges().elementAt(rowIndex);
      if(range.getWildCard().trim().length() > 0 && colIndex <= 2 && colIndex >= 1)
        return false;
      return true;
    }
    else
    {
      // Only the first blank row can be edited, and only while no append is in progress. This
      // stops gaps from forming in the list.
      if(!this.getBaseTable().isAppending() && rowIndex == getPopulatedRowCount())
      {
        // first empty row while not appending
        return true;
      }
      else
        return false;
    }
  }

  /**
   * Gets the value at a certain row and column.
   *
   * @param rowIndex row zero based number.
   * @param columnIndex the column index.
   * @return item in that row and column.
   */
  public Object getValueAt(int rowIndex, int columnIndex)
  {
    // The append row shows an empty string in the reference column, so its button is drawn while
    // the other blank rows show nothing.
    if(rowIndex == getPopulatedRowCount() && columnIndex == 0)
      return "";
    if(rowIndex >= getPopulatedRowCount())
      return null;
    if(rangeElement == null)
      return null;

    Range range = getRanges().elementAt(rowIndex);
    switch(columnIndex)
    {
      case 0:
        return range;
      case 1:
        return rangeElement.getMaskedItem(range.getFromRange());
      case 2:
        return rangeElement.getMaskedItem(range.getToRange());
      case 3:
        if(rangeElement.isMasked())
        {
          String wmask = getWildCardMask(rangeElement.getMask());
          return CommonUtilities.getMaskedString(range.getWildCard(), wmask);
        }
        else
          return range.getWildCard();
      case 4:
        if(!rangeElement.isNaturalAccount())
          return new LocalString("N/A", getApplication());
        return new LocalString(range.getNatAccountType(), getApplication());
    }
    return null;
  }

  /**
   * Sets a value in the table.
   *
   * @param value value to be stored in the table.
   * @param rowIndex row zero based number.
   * @param columnIndex column zero based number.
   */
  public void setValueAt(Object value, int rowIndex, int columnIndex)
  {
    if(rowIndex >= getPopulatedRowCount())
      return;
    Range range = getRanges().elementAt(rowIndex);
    switch(columnIndex)
    {
      case 0:
        if(value == null)
          return;
        if(!(value instanceof Range))
          return;
        Range rangeList = (Range) value;

        range.setFromRange(rangeList.getFromRange());
        range.setToRange(rangeList.getToRange());
        // Choosing from the list dialog sets from and to and clears any wildcard.
        range.setWildCard("");
        fireTableRowsUpdated(rowIndex, rowIndex);
        break;
      case 1:
        // Blank input is ignored. A value that is not blank replaces the field and clears the
        // wildcard, so column 3 is repainted.
        if(value.toString().trim().length() > 0)
        {
          range.setFromRange(getStrippedValue(value.toString()));
          range.setWildCard("");
          this.fireTableCellUpdated(rowIndex, 3);
        }
        break;
      case 2:
        if(value.toString().trim().length() > 0)
        {
          range.setToRange(getStrippedValue(value.toString()));
          range.setWildCard("");
          this.fireTableCellUpdated(rowIndex, 3);
        }
        break;
      case 3: // wildcard
        if(value.toString().trim().length() > 0)
        {
          String swc = value.toString().trim();
          // Mask literals are stripped from the input, so only the typed characters are stored.
          // Setting a wildcard clears from and to.
          for(Character c : CommonUtilities.getMaskLiterals(rangeElement.getMask().trim()))
          {
            swc = CommonUtilities.stripMask(swc, c).trim();
          }
          range.setWildCard(swc);
          range.setFromRange("");
          range.setToRange("");
          this.fireTableCellUpdated(rowIndex, 1);
          this.fireTableCellUpdated(rowIndex, 2);
        }
        break;
      case 4:
        // This cast assumes the combo editor supplied the value, so anything else here throws
        // ClassCastException.
        LocalString ls = (LocalString) value;
        range.setNatAccountType(ls.getKey());
        break;
    }
    reportAction(rowIndex, "Change");
    // While appending, the row is left in place even if invalid; checkRow validates it once the
    // append ends.
    if(!this.getBaseTable().isAppending() && removeInvalidRow(rowIndex))
      reportAction(rowIndex, "Delete");
    // Any edit drops the held invalid ranges, so they cannot be restored by a later mask change.
    getInvalidRanges().removeAllElements();
  }

  /**
   * Gets a stripped value from a masked value.
   *
   * @param maskedValue The masked value to strip
   *
   * @return The stripped value.
   */
  private String getStrippedValue(String maskedValue)
  {
    if(rangeElement != null && rangeElement.isMasked())
    {
      try
      {
        MaskFormatter mf = new MaskFormatter(rangeElement.getMask().trim());
        mf.setValueContainsLiteralCharacters(false);
        // With literals left out of the value, "12-34" under mask "##-##" becomes "1234"; trailing
        // spaces are trimmed.
        return CommonUtilities.rtrim(mf.stringToValue(maskedValue.toString()).toString());
      }
      catch(Exception ex)
      {
        // When parsing fails, a message is shown only if something other than '-' and spaces was
        // typed. In every failure case an empty string is returned, which leaves the field
        // unchanged.
        String partialValue = CommonUtilities.rtrim(CommonUtilities.stripMask(maskedValue, '-'));
        if(partialValue.length() > 0)
        {
          getApplication().Msg(getApplication().getLocalName("Item does not conform to mask") + "\n"
                  + rangeElement.getMask());
        }
        return "";
      }
    }
    return maskedValue;
  }

  /**
   * Gets the wildcard mask for a given mask.
   *
   * @param mask The mask to be used to get the wildcard mask.
   * @return The wildcard mask.
   */
  private String getWildCardMask(String mask)
  {
    StringBuilder wmask = new StringBuilder();
    for(int i = 0;i < mask.length();i++)
    {
      // For example, "##-##.#" becomes "**-**.*".
      if(mask.charAt(i) == '-')
        wmask.append("-");
      else if(mask.charAt(i) == '.')
        wmask.append(".");
      else
        wmask.append("*");
    }
    return wmask.toString();
  }

  /**
   * Appends an empty range to the table.
   *
   * @param row the zero based row number.
   */
  public void appendRow(int row)
  {
    // The row argument is ignored; the new empty range always goes at the end.
    Range range = new Range();
    getRanges().addElement(range);
  }

  /**
   * Checks a row; an invalid row is removed, otherwise the row is reported as appended.
   *
   * @param rowIndex row index to the ui table.
   */
  public void checkRow(int rowIndex)
  {
    // An invalid new row is dropped without sending "Append", so listeners never see it.
    if(removeInvalidRow(rowIndex))
      return;
    reportAction(rowIndex, "Append");
    fireTableDataChanged();
  }

  /**
   * Removes the row if its range is invalid.
   *
   * @param rowIndex zero based index of the row.
   *
   * @return true when the row is removed.
   */
  private boolean removeInvalidRow(int rowIndex)
  {
    if(rowIndex >= getPopulatedRowCount())
      return false;
    if(rangeElement == null)
      return false;
    Range range = getRanges().elementAt(rowIndex);
    if(!isRangeValid(range))
    {
      getRanges().removeElementAt(rowIndex);
      fireTableDataChanged();
      return true;
    }
    return false;
  }

  /**
   * Deletes a row.
   *
   * @param row row index of the row to be deleted.
   * @param warning not used.
   */
  public void deleteRow(int row, boolean warning)
  {
    if(row >= getPopulatedRowCount() || row < 0)
      return;
    // The model is notified before listeners are, so listeners already see the shortened vector.
    getRanges().removeElementAt(row);
    fireTableDataChanged();
    reportAction(row, "Delete");

    getInvalidRanges().removeAllElements();
  }

  /**
   * Returns true if the row can be inserted above the given row.
   *
   * @param row row zero based index.
   * @return true if the row can be inserted above.
   */
  public boolean canInsertRowAbove(int row)
  {
    return false;
  }

  /**
   * Returns true if the row can be inserted below the given row.
   *
   * @param row row zero based index.
   * @return true if the row can be inserted below.
   */
  public boolean canInsertRowBelow(int row)
  {
    return false;
  }

  /**
   * Inserts a row above the given row.
   *
   * @param row the row to insert before.
   */
  public void insertRowAbove(int row)
  {

  }

  /**
   * Inserts a row below the given row.
   *
   * @param row the row to insert after.
   */
  public void insertRowBelow(int row)
  {

  }

  /**
   * Gets the row object for the model's row number.
   *
   * @param rowNo the row number.
   * @return the row's object.
   */
  public Object getRowObject(int rowNo)
  {
    if(rowNo >= getPopulatedRowCount() || rowNo < 0)
      return null;
    return getRanges().elementAt(rowNo);
  }

  /**
   * Determines if the column is able to be sorted.
   *
   * @param col the column index.
   * @return true if the column is sortable.
   */
  public boolean isColumnSortable(int col)
  {
    if(col == 0)
      return false;
    return true;
  }

  /**
   * Direct access to the row vector.
   *
   * @return vector of ranges.
   */
  public Vector<Range> getRanges()
  {
    return ranges;
  }

  private class SortRanges implements Comparator
  {
    private int col;
    private int order;

    public SortRanges(int col, int order)
    {
      this.col = col;
      this.order = order;
    }

    public int compare(Object o1, Object o2)
    {
      if(!(o1 instanceof Range))
        return 0;
      if(!(o1 instanceof Range))
        return 0;

      // 0: not sorted
      if(this.order == 0)
        return 0;

      Range s1 = (Range) o1;
      Range s2 = (Range) o2;

      // 1: descending
      if(this.order == 1)
      {
        // For descending order the operands are swapped; order 0 keeps the current order.
        s1 = (Range) o2;
        s2 = (Range) o1;
      }

      if(col == 1)
        return s1.getFromRange().compareTo(s2.getFromRange());
      if(col == 2)
        return s1.getToRange().compareTo(s2.getToRange());
      if(col == 3)
        return s1.getWildCard().compareTo(s2.getWildCard());
      if(col == 4)
        return s1.getNatAccountType().compareTo(s2.getNatAccountType());
      return 0;
    }
  }

  /**
   * Sort a column.
   *
   * @param col the column to sort.
   */
  public void sortColumn(int col)
  {
    super.sortColumn(col);
    // super.sortColumn runs first so that isColumnSorted returns the new sort state.
    Collections.sort(getRanges(), new SortRanges(col, this.isColumnSorted(col)));
    fireTableDataChanged();
  }

  /**
   * Gets editable property for the ranges table model.
   *
   * @return The current editable property for the ranges table model.
   */
  public boolean isEditable()
  {
    return editable;
  }

  /**
   * Sets editable property on the ranges table model.
   *
   * @param editable The editable property for the ranges table model.
   */
  public void setEditable(boolean editable)
  {
    this.editable = editable;
  }

  /**
   * Checks whether a range contains valid data. A range is invalid when it is
   * empty, when it doesn't fit into the field or when it doesn't match the mask.
   *
   * @param range the range to be validated.
   * @return true if the range is valid.
   */
  private boolean isRangeValid(Range range)
  {
    if(rangeElement == null)
      return false;
    // A range counts as empty only if from, to and wildcard are blank and the type is "N/A"; a
    // range with just a natural account type set is kept.
    if(range.getFromRange().trim().length() == 0
            && range.getToRange().trim().length() == 0
            && range.getWildCard().trim().length() == 0
            && range.getNatAccountType().equals("N/A"))
      return false;
    if(range.getFromRange().trim().length() > rangeElement.getMaxLength())
      return false;
    if(range.getToRange().trim().length() > rangeElement.getMaxLength())
      return false;
    if(!rangeElement.isMasked())
      return true;
    try
    {
      // The formatter is used only to check that each part fits the mask; any exception makes the
      // range invalid.
      MaskFormatter mf = new MaskFormatter(rangeElement.getMask().trim());
      mf.setValueContainsLiteralCharacters(false);
      if(range.getFromRange().trim().length() > 0)
        mf.valueToString(range.getFromRange().trim());
      if(range.getToRange().trim().length() > 0)
        mf.valueToString(range.getToRange().trim());
      if(range.getWildCard().trim().length() > 0)
      {
        String wmask = this.getWildCardMask(rangeElement.getMask());
        MaskFormatter wmf = new MaskFormatter(wmask);
        wmf.setValueContainsLiteralCharacters(false);
        wmf.valueToString(range.getWildCard().trim());
      }
      return true;
    }
    catch(Exception ex)
    {
      return false;
    }
  }

  /**
   * Adds a hook listener.
   *
   * @param al The hook listener to be added.
   */
  public void addActionListener(ActionListener al)
  {
    this.actionListeners.addElement(al);
  }

  /**
   * Removes a hook listener.
   *
   * @param al The hook listener to be removed.
   */
  public void removeActionListener(ActionListener al)
  {
    this.actionListeners.removeElement(al);
  }

  /**
   * Notify all listeners of a particular event.
   *
   * @param row The row represented by this action.
   * @param action The action to be performed.
   */
  private void reportAction(int row, String action)
  {
    // The row index is passed as the event id, which listeners can read back with getID().
    ActionEvent ae = new ActionEvent(getBaseTable(), row, action);
    for(ActionListener al : actionListeners)
    {
      al.actionPerformed(ae);
    }
  }

  /**
   * Gets the current vector of invalid ranges.
   *
   * @return The invalid ranges set aside until they become valid.
   */
  public Vector<Range> getInvalidRanges()
  {
    return invalidRanges;
  }
}
