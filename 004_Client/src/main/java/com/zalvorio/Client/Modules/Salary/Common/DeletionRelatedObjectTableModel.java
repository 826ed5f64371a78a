/*
 * Exposes a list of DeletionRelatedObject as a read-only two-column table: column 0 is the
 * localized object type and column 1 is the related value's toString. Every edit, insert and
 * delete hook is either an empty method or returns false, so rows only change through the list
 * passed in.
 */
package com.zalvorio.Client.Modules.Salary.Common;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;

import java.util.ArrayList;
import java.util.List;

public class DeletionRelatedObjectTableModel extends BaseTableModel {
  private List<DeletionRelatedObject> relatedObjects = new ArrayList<DeletionRelatedObject>();
  
  public DeletionRelatedObjectTableModel(Application application,List<DeletionRelatedObject> relatedObjects) {
    super(application);
    // Keeps the caller's list reference rather than a copy, so later changes to that list show up
    // in the table.
    this.relatedObjects = relatedObjects;
  }

  public boolean isCellEditable(int rowIndex, int colIndex) {
    return false;
  }
  
  public int getColumnCount() {
    return 2;
  }

  public int getPreferredColumnWidth(int columnIndex) {
    switch (columnIndex) {
      // The two widths add up to 400, which matches the 400-pixel viewport DeletionMessagePanel
      // sets for the table.
      case 0: return 100;
      case 1: return 300;
    }
    return -1;
  }

  public String getColumnName(int columnIndex) {
    switch(columnIndex) {
      case 0: return getApplication().getLocalName("Object Type");
      case 1: return getApplication().getLocalName("Object ID");
    }
    return null;
  }

  public int getRowCount() {
    // The row count is exactly the list size, with no blank trailing rows.
    return getPopulatedRowCount();
  }

  public int getPopulatedRowCount() {
    return relatedObjects.size();
  }
  
  public Object getValueAt(int row, int col) {
    // A row outside 0 to size-1 yields null instead of an exception.
    if (relatedObjects==null || row<0 || row>=relatedObjects.size()) return null;
    
    if (col==0) return getApplication().getLocalName(relatedObjects.get(row).getObjectType());
    if (col==1) return relatedObjects.get(row).getObjectRelated().toString();
        
    return null;
  }
  
  public void setValueAt(Object value, int row, int col) {
  }
  
  public void deleteRow(int rowNo, boolean warning) {
  }

  public void appendRow(int row) {
  }

  public void insertRowAbove(int row) {
  }

  public void insertRowBelow(int row) {
  }

  public boolean canDeleteRow(int row) {
    return false;
  }

  public boolean canInsertRowAbove(int row) {
    return false;
  }

  public boolean canInsertRowBelow(int row) {
    return false;
  }

  public boolean shouldAppend(int row, int col) {
    return false;
  }

  public Object getRowObject(int rowNo) {
    return null;
  }
}
