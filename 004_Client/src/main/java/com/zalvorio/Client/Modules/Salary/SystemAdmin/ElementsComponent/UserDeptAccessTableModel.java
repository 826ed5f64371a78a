/*
 * Table model that shows every salary plan user, one per row, with that user's access to the one
 * department set through setDepartment. It covers the selected year and version. While no
 * department is set, every cell is null and nothing can be edited. Columns 2 and 3 show LocalId
 * entries from two fixed lists. Editing either one adds a DepartmentUserAccess for the user if
 * none exists, then marks the entry, the department, the data model and the component dirty.
 * Column 4 is a read-only flag that is true when the user has no explicit entry. Rows cannot be
 * inserted, deleted or appended.
 */
package com.zalvorio.Client.Modules.Salary.SystemAdmin.ElementsComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.Salary.SalaryPlanDataModel;
import com.zalvorio.Client.Modules.Salary.SalaryPlanTableModel;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityUtilities;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Misc.LocalId;
import com.zalvorio.Client.UIComponents.Table.Renderers.CheckBoxCellRenderer;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.DepartmentUserAccess;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanUser;

import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class UserDeptAccessTableModel extends SalaryPlanTableModel {
  private SalaryPlanElementItem department;
  private Vector<LocalId> empPosAccessList = new Vector<LocalId>();
  private Vector<LocalId> distAccessList = new Vector<LocalId>();

  public UserDeptAccessTableModel(Application application, SalaryPlanDataModel dm, ComponentState componentState) {
    super(application, dm, componentState);

    // getValueAt looks up values in these lists with Vector.indexOf, which relies on
    // LocalId.equals.
    SecurityUtilities securityUtilities = new SecurityUtilities(application);
    String[] strs = {"None", "View", "Modify", "Unlimited"};
    empPosAccessList = securityUtilities.createList(strs);
    strs = new String[] {"None", "Unlimited"};
    distAccessList = securityUtilities.createList(strs);
  }

  @Override
  public TableCellEditor getColumnEditor(int col) {
    // Column 2 uses the four-value list and column 3 the two-value list; column 4 gets a check box
    // editor even though isCellEditable never allows that column.
    if (col == 2) {
      return new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10, 10, empPosAccessList));
    } else if (col == 3) {
      return new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10, 10, distAccessList));
    } else if (col == 4) {
      JCheckBox cb = new JCheckBox();
      cb.setHorizontalAlignment(JCheckBox.CENTER);
      return new DefaultCellEditor(cb);
    }

    return null;
  }

  @Override
  public TableCellRenderer getColumnRenderer(int columnIndex) {
    // Only the Std. Security column gets a custom renderer.
    if (columnIndex != 4) {
      return null;
    }

    return new CheckBoxCellRenderer(getApplication());
  }

  @Override
  public boolean isCellEditable(int rowIndex, int colIndex) {
    if (!super.isCellEditable(rowIndex, colIndex)) {
      return false;
    }

    if (department == null) {
      return false;
    }

    // Rows past the user list, used as padding, cannot be edited.
    if (rowIndex < 0 || rowIndex >= dm.getUsers().size()) {
      return false;
    }

    if (colIndex == 4) {
      return false;
    }

    // With column 4 ruled out above, only columns 2 and 3 can be edited.
    return colIndex > 1;
  }

  @Override
  public int getColumnCount() {
    return 5;
  }

  @Override
  public int getPreferredColumnWidth(int columnIndex) {
    switch (columnIndex) {
    case 0:
      return 80;
    case 1:
      return 140;
    case 2:
      return 80;
    case 3:
      return 80;
    case 4:
      return 50;
    }

    return -1;
  }

  @Override
  public String getColumnName(int columnIndex) {
    switch (columnIndex) {
    case 0:
      return getApplication().getLocalName("User ID");
    case 1:
      return getApplication().getLocalName("User\nFull Name");
    case 2:
      return getApplication().getLocalName("Employee /\nPosition");
    case 3:
      return getApplication().getLocalName("Distribution\nAccess");
    case 4:
      return getApplication().getLocalName("Std.\nSecurity");
    }

    return null;
  }

  @Override
  public int getPopulatedRowCount() {
    return dm.getUsers().size();
  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex) {
    SalaryPlanUser user = (SalaryPlanUser) getRowObject(rowIndex);
    if (department == null || user == null) {
      return null;
    }

    // isCurrentUser only affects the lookups for display. Column 4 and setValueAt always pass
    // false.
    boolean isCurrentUser = user.equals(getApplication().getSessionManager().getUser());

    switch (columnIndex) {
    case 0:
      return user.getUserName();
    case 1:
      return user.getUserLongName();
    case 2: {
      DepartmentUserAccess userAccess = department.getUserAccessForUser(user, isCurrentUser, dm.getSelectedYear(),
          dm.getSelectedVersion());
      // A user with no entry is shown as id 0. For example, no entry gives LocalId(0), which is
      // then searched for in the list.
      int type = (userAccess == null ? 0 : userAccess.getEmpPosAccess());

      LocalId localId = new LocalId(getApplication(), type, "");
      type = empPosAccessList.indexOf(localId);
      // An id that is not in the list falls through to the break and the cell shows null.
      if (type >= 0) {
        return empPosAccessList.get(type);
      }
    }
      break;
    case 3: {
      DepartmentUserAccess userAccess = department.getUserAccessForUser(user, isCurrentUser, dm.getSelectedYear(),
          dm.getSelectedVersion());
      int type = (userAccess == null ? 0 : userAccess.getDistributionAccess());

      LocalId localId = new LocalId(getApplication(), type, "");
      type = distAccessList.indexOf(localId);
      if (type >= 0) {
        return distAccessList.get(type);
      }
    }
      break;
    case 4: {
      // Standard security applies when the user has no explicit access entry
      DepartmentUserAccess userAccess = department.getUserAccessForUser(user, false, dm.getSelectedYear(),
          dm.getSelectedVersion());
      return (userAccess == null);
    }
    }

    return null;
  }

  @Override
  public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    // The cell's current displayed value is compared first, so a null value stops the edit; this
    // covers a missing department or user, or an id not in the list.
    Object value = getValueAt(rowIndex, columnIndex);

    if (value == null || value.equals(aValue)) {
      return;
    }

    SalaryPlanUser user = (SalaryPlanUser) getRowObject(rowIndex);

    // Only LocalId values, which come from the combo box editors, are accepted.
    if ((department == null) || (columnIndex < 2) || !(aValue instanceof LocalId)) {
      return;
    }

    DepartmentUserAccess userAccess = department.getUserAccessForUser(user, false, dm.getSelectedYear(),
        dm.getSelectedVersion());
    // A new entry for the selected year and version starts with both access values at 0 and is
    // appended to the department's list. For example, setting column 2 to Modify for a user with
    // no entry leaves distribution access at 0.
    if (userAccess == null) {
      userAccess = new DepartmentUserAccess(dm.getSelectedYear(), dm.getSelectedVersion(), user,
          0, 0);
      department.getUserAccess().add(userAccess);
    }

    switch (columnIndex) {
    case 2:
      userAccess.setEmpPosAccess(((LocalId) aValue).getId());
      break;
    case 3:
      userAccess.setDistributionAccess(((LocalId) aValue).getId());
      break;
    default:
      return;
    }

    // The entry, the department, the data model and the component are all flagged so the change is
    // picked up as unsaved.
    userAccess.setChanged(true);

    department.setUserAccessDirty(true);
    dm.setDepartmentsDirty(true);

    componentState.setDirty(true);
  }

  @Override
  public boolean canInsertRowAbove(int row) {
    return false;
  }

  @Override
  public boolean canInsertRowBelow(int row) {
    return false;
  }

  @Override
  public boolean canDeleteRow(int row) {
    return false;
  }

  @Override
  public boolean shouldAppend(int row, int col) {
    return false;
  }

  public void insertRowAbove(int row) {
  }

  public void insertRowBelow(int row) {
  }

  @Override
  public void deleteRow(int row, boolean warning) {
  }

  public void appendRow(int row) {
  }

  @Override
  public Object getRowObject(int rowNo) {
    // An out-of-range row gives null, and getValueAt then returns null.
    if (rowNo >= 0 && rowNo < dm.getUsers().size()) {
      return dm.getUsers().get(rowNo);
    }

    return null;
  }

  public void setDepartment(SalaryPlanElementItem department) {
    // Only stores the reference; cells read it on their next getValueAt call.
    this.department = department;
  }
}
