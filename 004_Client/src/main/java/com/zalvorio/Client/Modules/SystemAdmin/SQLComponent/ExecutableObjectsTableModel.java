/*
 * A Swing table model that shows the data model's vector of ExecutableObject rows as eight
 * editable columns and writes cell edits straight back into those objects. Each change sets the
 * SQLComponent dirty flag and the object's changed flag, and selection changes and key edits are
 * passed to SQLComponent.rowObjectChanged. Row insert, append and delete work directly on the
 * shared vector and then fire a full data change so the table rereads it. Through the
 * WiredDataModel methods, linked components read and write the statement texts of whichever row
 * the table has selected.
 */
package com.zalvorio.Client.Modules.SystemAdmin.SQLComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.SystemAdmin.SystemAdminDataModel;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Misc.LocalId;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTableTextField;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTextFieldCellEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.BaseTextFieldCellRenderer;
import com.zalvorio.Client.UIComponents.Table.Renderers.CheckBoxCellRenderer;
import com.zalvorio.Client.UIComponents.Text.DecimalField;
import com.zalvorio.Client.UIComponents.Text.LimitedTextField;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.ClientServer.Data.SystemAdmin.ExecutableObject;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class ExecutableObjectsTableModel extends BaseTableModel implements WiredDataModel
{
  /**
   * Owns the vector of rows being edited and the vector that collects rows removed after a
   * confirmed delete.
   */
  private SystemAdminDataModel dm;
  /**
   * Combo box choices for column 2, with ids 0 and 1; the same ids are tested in isCellEditable
   * and setValueAt.
   */
  private Vector types;
  /**
   * Combo box choices for column 3, where id 1 marks a row whose result set and cache columns are
   * locked and reset to zero.
   */
  private Vector actions;
  private Vector categories;
  /**
   * Receives the dirty flag and row change notices so the surrounding SQL screen can follow the
   * table.
   */
  private SQLComponent sqlComponent;
  
  /**
   * Constructor sets up parent
   * @param a
   */
  public ExecutableObjectsTableModel(Application a, SystemAdminDataModel dm, SQLComponent sql)
  {
    super(a);
    
    types = new Vector();
    actions = new Vector();
    categories = new Vector();
    this.dm = dm;
    sqlComponent = sql;
    
    // Labels are passed to LocalId with the application, and ids are what setValueAt stores on the
    // object.
    types.addElement(new LocalId(a, 0, "Statement"));
    types.addElement(new LocalId(a, 1, "Procedure"));
    
    actions.addElement(new LocalId(a, 0, "Query"));
    actions.addElement(new LocalId(a, 1, "Update"));
    
    categories.addElement(new LocalId(a, 0, "System"));
    categories.addElement(new LocalId(a, 1, "User"));
  }
  
  /**
   * @see javax.swing.table.TableModel#getColumnClass(int)
   */
  public Class getColumnClass(int col) 
  {
    //Return parameter column is a check box
    if (col == 5)
      return Boolean.class;
    // Only column 5 is given a Boolean class so the table treats it as a check box; all other
    // columns use the base class type.
    return super.getColumnClass(col);
  }
  
  /**
   * @see com.zalvorio.Client.UIComponents.Table.BaseTableModel#getColumnEditor(int)
   */
  public TableCellEditor getColumnEditor(int col)
  {
    //Key
    if (col == 0)
    {
      // Keys are limited to 50 characters and forced to upper case while typed.
      LimitedTextField tf = new LimitedTextField(50);
      tf.setUpperOnly(true);
      BaseTableTextField bttf = new BaseTableTextField(getApplication(), getBaseTable(), tf);
      return new BaseTextFieldCellEditor(getApplication(), getBaseTable(), bttf);
    }
    else
    //Category
    if (col == 1)
    {
      // Each call builds a new combo box over the shared choice vector, so the editor always shows
      // the current LocalId list.
      return new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10, 10, categories));
    }
    else
    //Type
    if (col == 2)
    {
      return new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10, 10, types));
    }
    else
    //Action
    if (col == 3)
    {
      return new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10, 10, actions));
    }
    else
    //Num. Input Parameters, Num. Result Sets, Cache Size
    if (col == 4 || col == 6 || col == 7)
    {
      // Whole numbers from 0 to 99999 with at most 5 digits; setValueAt later parses the edited
      // text back to an int.
      DecimalField df = new DecimalField(0.0, 5, new DecimalFormat("##,###"), 0.0, 99999.0);
      BaseTableTextField btftf = new BaseTableTextField(getApplication(), getBaseTable(), df);
      return new BaseTextFieldCellEditor(getApplication(), getBaseTable(), btftf);
    }
    else
    //Check box
    if (col == 5)
    {
      JCheckBox cb = new JCheckBox();
      cb.setHorizontalAlignment(JCheckBox.CENTER);
      return new DefaultCellEditor(cb);
    }
    
    // Unreachable for columns 0 to 7, which are all handled above; any other index gets no editor.
    return null;
  }
  
  /**
  * @see com.zalvorio.Client.UIComponents.Table.BaseTableModel#getColumnRenderer(int)
  */
  public TableCellRenderer getColumnRenderer(int col)
  {
    //Return parameter
    if (col == 5)
    {
      // Column 5 is drawn as a check box to match the Boolean class from getColumnClass.
      return new CheckBoxCellRenderer(getApplication());
    }
    else
    //Numeric columns
    if (col == 4 || col == 6 || col == 7)
    {
      BaseTextFieldCellRenderer cr = new BaseTextFieldCellRenderer(getApplication());
      // Numeric columns are right aligned so digits line up.
      cr.getLabel().setHorizontalAlignment(SwingConstants.RIGHT);
      return cr;
    }
    
    // Columns 0 to 3 get no specific renderer here.
    return null;
  }
  
  /**
   * @see javax.swing.table.TableModel#getColumnCount()
   */
  public int getColumnCount() 
  {
    // Must match the eight column indexes handled in every switch of this class.
    return 8;
  }

  /**
   * @see com.zalvorio.Client.UIComponents.Table.BaseTableModel#getPreferredColumnWidth(int)
   */
  public int getPreferredColumnWidth(int columnIndex)
  {
    // Key
    if (columnIndex == 0)
      return 220;
    else
    // Category
    if (columnIndex == 1)
      return 65;
    else
    // Type
    if (columnIndex == 2)
      return 65;
    else
    // Action
    if (columnIndex == 3)
      return 65;
    else
    // No. Input Parameters
    if (columnIndex == 4)
      return 65;
    else
    // Return Parameter?
    if (columnIndex == 5)
      return 65;
    else
    // No. Result Sets
    if (columnIndex == 6)
      return 65;
    else
    // Cache Size
    if (columnIndex == 7)
      return 65;
    
    // Any index outside 0 to 7 returns -1.
    return -1;
  }

  
  /**
   * @see javax.swing.table.TableModel#getColumnName(int)
   */
  public String getColumnName(int columnIndex) 
  {
    // Key
    if (columnIndex == 0)
      return getApplication().getLocalName("Key");
    else
    // Category
    if (columnIndex == 1)
      return getApplication().getLocalName("Category");
    else
    // Type
    if (columnIndex == 2)
      return getApplication().getLocalName("Type");
    else
    // Action
    if (columnIndex == 3)
      return getApplication().getLocalName("Action");
    else
    // No. Input Parameters
    if (columnIndex == 4)
      return getApplication().getLocalName("No. Input\nParameters");
    else
    // Return Parameter?
    if (columnIndex == 5)
      return getApplication().getLocalName("Return\nParameter?");
    else
    // No. Result Sets
    if (columnIndex == 6)
      return getApplication().getLocalName("No. Result\nSets");
    else
    // Cache Size
    if (columnIndex == 7)
      return getApplication().getLocalName("Cache\nSize");
    
    // Embedded newlines in the names above split each header over two lines.
    return null;
  }

  /**
   * @see javax.swing.table.TableModel#getRowCount()
   */
  public int getRowCount() 
  {
    // Ten blank rows always follow the real ones, so there is space to type a new row; for 3
    // objects the table shows 13 rows.
    return getPopulatedRowCount() + 10;
  }

  /**
   * @see com.zalvorio.Client.UIComponents.Table.BaseTableModel#getPopulatedRowCount()
   */
  public int getPopulatedRowCount() 
  {
    // Counts only real objects, without the blank rows added by getRowCount.
    return dm.getExecutableObjects().size();
  }
  

  /**
   * @see javax.swing.table.TableModel#getValueAt(int, int)
   */
  public Object getValueAt(int rowIndex, int columnIndex) 
  {
    // Blank rows past the end of the vector read as null in every column.
    if (rowIndex >= dm.getExecutableObjects().size() || rowIndex < 0)
      return null;
    
    ExecutableObject eo = (ExecutableObject)dm.getExecutableObjects().elementAt(rowIndex);
    
    // Holds the index found by each indexOf lookup in columns 1 to 3.
    int i = 0;
    // Key
    if (columnIndex == 0)
      return eo.getKey();
    else
    // Category
    if (columnIndex == 1)
    {
      // The lookup LocalId has an empty label; indexOf compares it using LocalId equality, and the
      // stored, labelled element is returned so the combo shows its text.
      LocalId cat = new LocalId(getApplication(), eo.getCategory(), "");
      i=categories.indexOf(cat);
      if (i < 0)
        return null;
      // An id that has no match returns null, leaving the cell empty.
      return categories.elementAt(i);
    }
    else
    // Type
    if (columnIndex == 2)
    {
      LocalId type = new LocalId(getApplication(), eo.getType(), "");
      i=categories.indexOf(type);
      if (i < 0)
        return null;
      return types.elementAt(i);
    }
    else
    // Statement Action
    if (columnIndex == 3)
    {
      LocalId action = new LocalId(getApplication(), eo.getStmtAction(), "");
      i=categories.indexOf(action);
      if (i < 0)
        return null;
      return actions.elementAt(i);
    }
    else
    // No. Input Parameters
    if (columnIndex == 4)
      return new Integer(eo.getNoParameters());
    else
    // Return Parameter?
    if (columnIndex == 5)
      return eo.isReturnParameter() ? Boolean.TRUE : Boolean.FALSE;
    else
    // No. Result Sets
    if (columnIndex == 6)
      return new Integer(eo.getNoResultSets());
    else
    // Cache Size
    if (columnIndex == 7)
      return new Integer(eo.getCacheSize());
    
    return null;
  }
  
  /**
   * @see com.zalvorio.Client.UIComponents.Table.BaseTableModel#isCellEditable(int, int)
   */
  public boolean isCellEditable(int rowIndex, int colIndex)
  {
    // Blank rows and negative indexes fall straight through to the base rule.
    if (rowIndex >= dm.getExecutableObjects().size() || rowIndex < 0)
      return super.isCellEditable(rowIndex, colIndex);
    
    ExecutableObject eo = (ExecutableObject)dm.getExecutableObjects().elementAt(rowIndex);
    
    switch (colIndex) {
    
    //Return parameter only applicable for stored procedures
    case 5:
      // Column 5 is locked while the row's type id is 0, the same id whose selection clears the
      // return parameter in setValueAt.
      if (eo.getType() == 0)
        return false;
      break;
      
    //No Result sets and cache only for queries
    case 6:
    case 7:
      // Columns 6 and 7 are locked while the action id is 1, matching the reset of those values to
      // zero in setValueAt.
      if (eo.getStmtAction() == 1)
        return false;
      break;
    }
    
    return super.isCellEditable(rowIndex, colIndex);
  }

  /**
   * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
   */
  public void setValueAt(Object value, int rowIndex, int columnIndex) 
  {
    // Edits on blank rows are dropped, so a blank row holds nothing until a real object is put
    // there.
    if (rowIndex >= dm.getExecutableObjects().size() || rowIndex < 0)
      return;
    
    ExecutableObject eo = (ExecutableObject)dm.getExecutableObjects().elementAt(rowIndex);
    
    // Key
    if (columnIndex == 0)
    {
      // The key is also sent to SQLComponent so views showing the selected row pick up the new
      // value.
      eo.setKey(value.toString());
      sqlComponent.rowObjectChanged(eo);
    }
    else
    // Category
    if (columnIndex == 1)
    {
      // A value that is not a LocalId leaves the category unchanged, but the row is still marked
      // dirty and changed below.
      if (value instanceof LocalId)
        eo.setCategory(((LocalId)value).getId());
    }
    else
    // Type
    if (columnIndex == 2)
    {
      if (value instanceof LocalId)
      {
        eo.setType(((LocalId)value).getId());
        // Changing to type id 0 clears the return flag, and the full data change below repaints
        // column 5 and updates its editable state.
        if (eo.getType() == 0)
          eo.setReturnParameter(false);
        fireTableDataChanged();
      }
    }
    else
    // Statement Action
    if (columnIndex == 3)
    {
      if (value instanceof LocalId)
      {
        eo.setStmtAction(((LocalId)value).getId());
        if (eo.getStmtAction() == 1) //Update
        {
          // Selecting action id 1 zeroes the result set count and cache size, since those columns
          // then become read only.
          eo.setNoResultSets(0);
          eo.setCacheSize(0);
        }
        fireTableDataChanged();
      }
    }
    else
    // No. Input Parameters
    if (columnIndex == 4)
    {
      // The text is parsed as a double and cut to an int, so an entry of "5" gives 5.0 and stores
      // 5.
      eo.setNoParameters((int)Double.parseDouble(value.toString().trim()));
    }
    else
    // Return Parameter?
    if (columnIndex == 5)
    {
      if (value instanceof Boolean)
        eo.setReturnParameter(((Boolean)value).booleanValue());
    }
    else
    // No. Result Sets
    if (columnIndex == 6)
    {
      eo.setNoResultSets((int)Double.parseDouble(value.toString().trim()));
    }
    else
    // Cache Size
    if (columnIndex == 7)
    {
      eo.setCacheSize((int)Double.parseDouble(value.toString().trim()));
    }
    
    // Runs for every column on a real row, even when the value was ignored because of its type.
    sqlComponent.setIsDirty(true);
    eo.setChanged(true);
  }
  
  /**
   * @see com.zalvorio.Client.UIComponents.Table.BaseTableModel#canInsertRowAbove(int)
   */
  public boolean canInsertRowAbove(int row)
  {
    // Row structure can only change while the model is locked for update; otherwise insert is
    // refused before the base check runs.
    if (!isLockedForUpdate())
      return false;
    
    return super.canInsertRowAbove(row);
  }
  
  /**
   * @see com.zalvorio.Client.UIComponents.Table.BaseTableModel#canInsertRowBelow(int)
   */
  public boolean canInsertRowBelow(int row)
  {
    if (!isLockedForUpdate())
      return false;
    
    return super.canInsertRowBelow(row);
  }
  
  /**
   * @see com.zalvorio.Client.UIComponents.Table.BaseTableModel#canDeleteRow(int)
   */
  public boolean canDeleteRow(int row)
  {
    if (!isLockedForUpdate())
      return false;
    
    return super.canDeleteRow(row);
  }
  
  /**
   * @see com.zalvorio.Client.UIComponents.Table.BaseTableModel#shouldAppend(int, int)
   */
  public boolean shouldAppend(int row, int col)
  {
    // Appending on edit is refused when the model is not locked, so the blank rows cannot grow the
    // list.
    if (!isLockedForUpdate())
      return false;
    
    return super.shouldAppend(row, col);
  }

  /**
   * @see com.zalvorio.Client.UIComponents.Table.BaseTableModel#checkRow(int)
   */
  public void checkRow(int row)
  {
    // Only passes the row through to the base class check.
    super.checkRow(row);
  }
  
  /**
   * Inserts a new executable object at the given row
   */
  public void insertRowAbove(int row)
  {
    // The new object goes into the shared vector itself, moving later rows down one index.
    dm.getExecutableObjects().insertElementAt(createExecutableObject(), row);
    sqlComponent.setIsDirty(true);
    fireTableDataChanged();
  }
  
  /**
   * Inserts a new executable object after the given row
   */
  public void insertRowBelow(int row)
  {
    // Inserting above the next row places the new object directly after the given row; for row 4
    // it lands at index 5.
    insertRowAbove(row + 1);
  }
  

  /**
   * @see com.zalvorio.Client.UIComponents.Table.BaseTableModel#deleteRow(int, boolean)
   */
  public void deleteRow(int row, boolean warning)
  {
    // Blank rows give no object, so deleting them does nothing.
    Object o = getRowObject(row);
    if (o == null)
      return;
    
    ExecutableObject eo = (ExecutableObject)o;
    
    // Confirmation is asked only when warning is set and the key is not blank; choosing No or
    // closing the dialog cancels the delete.
    if (eo.getKey().trim().length() > 0 && warning)
    {
      int ret = JOptionPane.showConfirmDialog(getApplication().getFrame(), 
                        getApplication().getLocalName("Are you sure you want to delete") + "\n" +
                        eo.toString() + 
                        getApplication().getLocalName("?"), 
                        getApplication().getLocalName("Warning"), 
                        JOptionPane.YES_NO_OPTION);
      
      if (ret != JOptionPane.YES_OPTION)
      {
        return;
      }
    }
    
    // Only warned deletes are put on the deletes list; with warning false the object is just
    // removed from the vector.
    if (warning)
      dm.getExecutableObjectsDeletes().addElement(eo);
    dm.getExecutableObjects().removeElementAt(row);
    sqlComponent.setIsDirty(true);
    fireTableDataChanged();
  }
  
  /**
   * Appends a new executable object to the end of the list
   */
  public void appendRow(int row)
  {
    // The row argument is ignored; the new object always goes at the end of the vector.
    dm.getExecutableObjects().addElement(createExecutableObject());
    sqlComponent.setIsDirty(true);
    fireTableDataChanged();
  }

  /**
   * Creates a new statement object
   * @return
   */
  private ExecutableObject createExecutableObject()
  {
    ExecutableObject eo = new ExecutableObject(0, "", 0, 0, 0, false, 1, 100, "", "");
    // Marked changed from the start, the same flag setValueAt sets on edited rows.
    eo.setChanged(true);
    
    return eo;
  }

  /**
   * @see com.zalvorio.Client.UIComponents.Wiring.WiredDataModel#getObject(int)
   */
  public Object getObject(int objectId)
  {
    // Reads from the currently selected row, not from a row given by the caller.
    Object o = getRowObject(getSelectedRow());
    if (o == null)
    {
      // With no real row selected an empty string is returned, while an unknown objectId on a real
      // row returns a single space.
      return "";
    }
    
    ExecutableObject eo = (ExecutableObject)o;
    
    //100 = standard statement, 200 = local statement
    if (objectId == 100)
      return eo.getStdStatement();
    else
    if (objectId == 200)
      return eo.getLocalStatement();
    
    return " ";
  }

  /**
   * Not required
   * @see com.zalvorio.Client.UIComponents.Wiring.WiredDataModel#registerChange(boolean)
   */
  public void registerChange(boolean state)
  {
    
  }

  /**
   * @see com.zalvorio.Client.UIComponents.Wiring.WiredDataModel#updateObject(int, java.lang.Object)
   */
  public void updateObject(int objectId, Object newObject)
  {
    Object o = getRowObject(getSelectedRow());
    // Does nothing without a selected real row or a value to store.
    if (o == null || newObject == null)
    {
      return;
    }
    
    ExecutableObject eo = (ExecutableObject)o;
    
    //100 = standard statement, 200 = local statement
    if (objectId == 100)
      eo.setStdStatement(newObject.toString());
    
    if (objectId == 200)
      eo.setLocalStatement(newObject.toString());
    // The row is marked dirty and changed even when objectId matches neither 100 nor 200.
    sqlComponent.setIsDirty(true);
    eo.setChanged(true);
  }

  /**
   * @see com.zalvorio.Client.UIComponents.Table.BaseTableModel#getRowObject(int)
   */
  public Object getRowObject(int rowIndex)
  {
    // Shared by deleteRow and the wiring methods; null means a blank row or an index out of range.
    if (rowIndex >= dm.getExecutableObjects().size() || rowIndex < 0)
      return null;
    
    ExecutableObject eo = (ExecutableObject)dm.getExecutableObjects().elementAt(rowIndex);
    
    return eo;
  }

  /**
   * @see com.zalvorio.Client.UIComponents.Table.BaseTableModel#rowSelectionChanged(java.lang.Object, int)
   */
  public void rowSelectionChanged(Object ro, int row)
  {
    // A blank or foreign selection clears SQLComponent's row and skips the base class handling.
    if (ro == null || !(ro instanceof ExecutableObject))
    {
      sqlComponent.rowObjectChanged(null);
    }
    else
    {
      sqlComponent.rowObjectChanged((ExecutableObject)ro);
      super.rowSelectionChanged(ro, row);
    }
  }
  
  /**
   * @see com.zalvorio.Client.UIComponents.Table.BaseTableModel#isColumnSortable(int)
   */
  public boolean isColumnSortable(int col)
  {
    return true;
  }
  
  /**
   * @see com.zalvorio.Client.UIComponents.Table.BaseTableModel#sortColumn(int)
   */
  public void sortColumn(int col)
  {
    // The base class is told first, so that isColumnSorted below returns the order it has just
    // set.
    super.sortColumn(col);
    
    if (!isColumnSortable(col))
      return;
      
    // Sorts the shared vector in place, so row indexes now follow the new order.
    Collections.sort(dm.getExecutableObjects(), new SortExecutableObjects(col, isColumnSorted(col)));
    fireTableDataChanged();
  }
  
  /**
   * Class sorts supplied objects
   */
  private class SortExecutableObjects implements Comparator
  {
    /**
     * Column index chosen from the sort switch in compare.
     */
    private int col;
    /**
     * Order from isColumnSorted: 0 leaves rows as they are, 1 gives descending, and any other
     * value ascending.
     */
    private int order;
    
    /**
     * Constructor takes values
     */
    public SortExecutableObjects(int col, int order)
    {
      this.col = col;
      this.order = order;
    }
    
    /**
     * Compare function
     */
    public int compare(Object o1, Object o2)
    {
      //exit if not comparable
      if (!(o1 instanceof ExecutableObject && o1 instanceof ExecutableObject))
        return 0;
      
      //exit if not sorting (order 0)
      if (order == 0)
        return 0;
      
      ExecutableObject s1 = (ExecutableObject)o1;
      ExecutableObject s2 = (ExecutableObject)o2;
      
      //order 1 reverses the comparison
      if (order == 1)
      {
        // Swapping the operands flips the result of each rule below, giving descending order.
        s1 = (ExecutableObject)o2;
        s2 = (ExecutableObject)o1;
      }
      
      if (col == 0)
      {
        // Keys use String order, which is case sensitive, although keys typed in column 0 are
        // already upper case.
        return s1.getKey().compareTo(s2.getKey());
      }
      else
      if (col == 1)
      {
        // Explicit comparisons rather than subtraction give -1, 0 or 1; e.g. categories 1 and 0
        // compare as 1.
        return s1.getCategory() > s2.getCategory() ? 1 : s1.getCategory() < s2.getCategory() ? -1 : 0;
      }
      else
      if (col == 2)
      {
        return s1.getType() > s2.getType() ? 1 : s1.getType() < s2.getType() ? -1 : 0;
      }
      else
      if (col == 3)
      {
        return s1.getStmtAction() > s2.getStmtAction() ? 1 : s1.getStmtAction() < s2.getStmtAction() ? -1 : 0;
      }
      else
        if (col == 4)
      {
        return s1.getNoParameters() > s2.getNoParameters() ? 1 : s1.getNoParameters() < s2.getNoParameters() ? -1 : 0;
      }
      else
        if (col == 5)
      {
        // In ascending order true sorts before false; when both are false no branch matches and
        // the final return gives 0.
        if (s1.isReturnParameter() && s2.isReturnParameter())
          return 0;
        else
        if (s1.isReturnParameter() == false && s2.isReturnParameter() == true)
          return 1;
        else
        if (s1.isReturnParameter() == true && s2.isReturnParameter() == false)
          return -1;
      }
      else
        if (col == 6)
      {
        return s1.getNoResultSets() > s2.getNoResultSets() ? 1 : s1.getNoResultSets() < s2.getNoResultSets() ? -1 : 0;
      }
      else
        if (col == 7)
      {
        return s1.getCacheSize() > s2.getCacheSize() ? 1 : s1.getCacheSize() < s2.getCacheSize() ? -1 : 0;
      }
      
      // Reached when column 5 has two false values or the column index is outside 0 to 7.
      return 0;
    }
  }


}
