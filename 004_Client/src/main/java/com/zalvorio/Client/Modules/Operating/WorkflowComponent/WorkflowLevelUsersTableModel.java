/*
 * Read-only table model listing the participants of one workflow routing level, one row per user,
 * with columns for an icon, the user's name and whether that user may edit. setUsers swaps in the
 * list, enables or disables the table from getBaseTable() and fires a data change so the view
 * reloads. Every editing, insert, delete, append and sort hook either does nothing or returns
 * false, so the rows can only change through setUsers.
 */
package com.zalvorio.Client.Modules.Operating.WorkflowComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Renderers.CheckBoxCellRenderer;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowRoutingLevelUser;

import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class WorkflowLevelUsersTableModel extends BaseTableModel {

  /**
   * Loaded once in the constructor and returned for column 0 of every row.
   */
  private ImageIcon usersImage;
  private Vector<WorkflowRoutingLevelUser> users;

  public WorkflowLevelUsersTableModel(Application application) {
    super(application);
    this.users = new Vector<WorkflowRoutingLevelUser>();
    // image registry index of the users icon
    usersImage = application.getImage(UIConstants.USERS_SMALL);
  }

  /**
   * A null list disables the table and is replaced by an empty vector, so getValueAt can call
   * users.size() without a null check.
   */
  public void setUsers(Vector<WorkflowRoutingLevelUser> users) {
    getBaseTable().setEnabled(users != null);
    this.users = users;
    if (users == null) {
      this.users = new Vector<WorkflowRoutingLevelUser>();
    }
    fireTableDataChanged();
  }


  /**
   * Column 0 is typed ImageIcon for the icon and column 2 Boolean for the check box; column 1
   * falls back to the base class.
   */
  public Class getColumnClass(int col) {
    if (col == 0) {
      return ImageIcon.class;
    } else if (col == 2) {
      return Boolean.class;
    }
    return super.getColumnClass(col);
  }

  public TableCellEditor getColumnEditor(int col) {
    return null;
  }

  /**
   * Column 2 gets a new CheckBoxCellRenderer on each call.
   */
  public TableCellRenderer getColumnRenderer(int col) {
    if (col == 0) {
      return null;
    } else if (col == 2) {
      return new CheckBoxCellRenderer(getApplication());
    }
    return super.getColumnRenderer(col);
  }

  public int getColumnCount() {
    return 3;
  }

  /**
   * Any index outside 0 to 2 returns -1.
   */
  public int getPreferredColumnWidth(int columnIndex) {
    switch (columnIndex) {
      case 0:
        return 20;
      case 1:
        return 170;
      case 2:
        return 60;
    }
    return -1;
  }

  public String getColumnName(int columnIndex) {
    switch (columnIndex) {
      case 0:
        return getApplication().getLocalName(" ");
      case 1:
        return getApplication().getLocalName("Users");
      case 2:
        return getApplication().getLocalName("Can Edit?");
    }
    return null;
  }

  public int getRowCount() {
    return getPopulatedRowCount();
  }

  public int getPopulatedRowCount() {
    if (users == null) {
      return 0;
    }
    return users.size();
  }

  /**
   * Indexes outside the list return null instead of throwing; with 3 users, row 3 gives null.
   * Column 2 returns the autoboxed isAllowEditing value.
   */
  public Object getValueAt(int rowIndex, int columnIndex) {
    if (rowIndex < 0 || rowIndex >= users.size()) {
      return null;
    }

    WorkflowRoutingLevelUser user = users.elementAt(rowIndex);
    if (columnIndex == 0) {
      return usersImage;
    } else if (columnIndex == 1) {
      return user.getUser().toString();
    } else if (columnIndex == 2) {
      return user.isAllowEditing();
    } else {
      return null;
    }
  }

  public boolean isCellEditable(int row, int col) {
    return false;
  }

  public void setValueAt(Object value, int rowIndex, int colIndex) {
  }

  public boolean canInsertRowAbove(int row) {
    return false;
  }

  public boolean canInsertRowBelow(int row) {
    return false;
  }

  public boolean canDeleteRow(int row) {
    return false;
  }

  public boolean shouldAppend(int row, int col) {
    return false;
  }

  public void insertRowAbove(int row) {
  }

  public void insertRowBelow(int row) {
  }

  public void deleteRow(int row, boolean warning) {
  }

  public void appendRow(int row) {
  }

  public Object getRowObject(int rowIndex) {
    return null;
  }

  public boolean isColumnSortable(int col) {
    return false;
  }

  public void sortColumn(int col) {
  }


  public void checkRow(int row) {
    super.checkRow(row);
  }

}
