/*
 * Shows and edits one salary-plan user's access to each department in the current ranged
 * department list. The rows come from setRangedDepartments and the user from setUser, and both are
 * pushed in by the owning component before the table is redrawn. For each row, the access values
 * are read from the department's DepartmentUserAccess record for the selected year and version,
 * and they are shown as entries of two localized choice lists. An edit writes the chosen id back
 * into that record, creating the record if it is missing. It then marks the record, the
 * department, the data model and the component state dirty so the change can be saved.
 */
package com.zalvorio.Client.Modules.Salary.SystemAdmin.UsersComponent;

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
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class DeptAccessTableModel extends SalaryPlanTableModel {

    /**
     * User whose access is shown; while null, every cell is blank and nothing is editable.
     */
    private SalaryPlanUser user;
    private Vector<SalaryPlanElementItem> rangedDepartments;
    private Vector<LocalId> empPosAccessList = new Vector<LocalId>();
    private Vector<LocalId> distAccessList = new Vector<LocalId>();
    
    public DeptAccessTableModel(Application application, SalaryPlanDataModel dm, ComponentState componentState) {
        super(application, dm, componentState);

        SecurityUtilities securityUtilities = new SecurityUtilities(application);
        // Choice list for the employee/position column; getValueAt returns entries of this list so
        // the combo box editor can match the current value.
        empPosAccessList = securityUtilities.createList(new String[] {"None", "View", "Modify", "Unlimited"});
        distAccessList = securityUtilities.createList(new String[] {"None", "Unlimited"});
    }
    
    /**
     * Column 2 gets a combo box over the employee/position levels, column 3 a combo box over the
     * distribution levels, and column 4 a centered checkbox; a new editor is built on each call.
     */
    public TableCellEditor getColumnEditor(int col) {
        if (col == 2) {
            return new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10, 10, empPosAccessList));
        } else if (col == 3) {
            return new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10, 10, distAccessList));
        } else if (col == 4) {
            JCheckBox cb = new JCheckBox();
            cb.setHorizontalAlignment(SwingConstants.CENTER);
            return new DefaultCellEditor(cb);
        }

        return null;
    }

    public TableCellRenderer getColumnRenderer(int columnIndex) {
        if (columnIndex != 4) return null;
        
        return new CheckBoxCellRenderer(getApplication());
    }

    /**
     * Only columns 2 and 3 are editable, and only for an existing row while a user is set; column
     * 4 is always read-only because its value follows from the other two.
     */
    public boolean isCellEditable(int rowIndex, int colIndex) {
        if (!super.isCellEditable(rowIndex, colIndex)) return false;
        if (this.user == null) return false;

        int rowCount = rangedDepartments.size();
        if (rowIndex < 0 || rowIndex >= rowCount) return false;
        
        if (colIndex == 4) return false;

        return colIndex > 1;
    }

    public int getColumnCount() {
        return 5;
    }

    public int getPreferredColumnWidth(int columnIndex) {
        switch(columnIndex) {
            case 0: return 80;
            case 1: return 140;
            case 2: return 80;
            case 3: return 80;
            case 4: return 50;
        }
        return -1;
    }

    public String getColumnName(int columnIndex) {
        switch(columnIndex) {
            case 0: return getApplication().getLocalName("Department ID");
            case 1: return getApplication().getLocalName("Department Name");
            // The embedded line breaks give two-line headers, which the 40-pixel header height set
            // by the owning component leaves room for.
            case 2: return getApplication().getLocalName("Employee /\nPosition");
            case 3: return getApplication().getLocalName("Distribution\nAccess");
            case 4: return getApplication().getLocalName("Std.\nSecurity");
        }
            
        return null;
    }

    public int getPopulatedRowCount() {
        return rangedDepartments == null ? 0 : rangedDepartments.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        // A row outside the department list yields null here, so every column reads as empty.
        SalaryPlanElementItem dept = (SalaryPlanElementItem) getRowObject(rowIndex);
        if (dept == null || this.user == null) return null;
        
        // Whether the shown user is the logged-in user is passed on to the access lookup for the
        // two level columns, but not for the standard-security column or for writes.
        boolean isCurrentUser = this.user.equals(getApplication().getSessionManager().getUser());
        DepartmentUserAccess userAccess;
        int type; 
        LocalId localId; 
        int listIndex; 

        switch(columnIndex) {
            case 0: return dept.getElementItem().getMaskedElementItem();
            case 1: return dept.getElementItem().getDescription();
            case 2:
                userAccess = dept.getUserAccessForUser(this.user, isCurrentUser, dm.getSelectedYear(), dm.getSelectedVersion());
                // With no access record the level is id 0; the probe LocalId is then matched
                // against the list through LocalId equality, and the list's own entry is returned
                // so its display text is used.
                type = userAccess == null ? 0 : userAccess.getEmpPosAccess();
                localId = new LocalId(getApplication(), type, "");
                listIndex = empPosAccessList.indexOf(localId);
                if (listIndex >= 0) return empPosAccessList.get(listIndex); 
                break;
            case 3: 
                userAccess = dept.getUserAccessForUser(this.user, isCurrentUser, dm.getSelectedYear(), dm.getSelectedVersion());
                type = userAccess == null ? 0 : userAccess.getDistributionAccess();
                localId = new LocalId(getApplication(), type, "");
                listIndex = distAccessList.indexOf(localId);
                if (listIndex >= 0) return distAccessList.get(listIndex); 
                break;
            case 4:
                userAccess = dept.getUserAccessForUser(this.user, false, dm.getSelectedYear(), dm.getSelectedVersion());
                // True means no department-specific record exists for the user in the selected
                // year and version, so the standard security applies.
                return userAccess == null; 
        }
        
        return null;
    }
    
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // Reading the current value first makes edits to empty cells, and edits that choose the
        // value already shown, do nothing and leave the dirty flags untouched.
        Object value = getValueAt(rowIndex, columnIndex);
        if (value == null || value.equals(aValue)) return;
        
        SalaryPlanElementItem dept = (SalaryPlanElementItem) getRowObject(rowIndex);
        if (dept == null) return;

        if (columnIndex < 2) return;
        
        DepartmentUserAccess userAccess = dept.getUserAccessForUser(this.user, false, dm.getSelectedYear(), dm.getSelectedVersion());
        
        // A first edit of either level creates a record that starts at 0 for both levels, and the
        // record is added to the department's list so later reads find it.
        if (userAccess == null && (columnIndex == 2 || columnIndex == 3)) {
            userAccess = new DepartmentUserAccess(dm.getSelectedYear(), dm.getSelectedVersion(), this.user, 0, 0);
            dept.getUserAccess().add(userAccess);
        } 

        switch(columnIndex) {
            case 2: 
                if (!(aValue instanceof LocalId)) return;
                userAccess.setEmpPosAccess(((LocalId)aValue).getId());
                // Creating or changing a record changes what column 4 derives, so that cell is
                // repainted as well.
                fireTableCellUpdated(rowIndex, 4);
                break;
            case 3:
                if (!(aValue instanceof LocalId)) return;
                userAccess.setDistributionAccess(((LocalId)aValue).getId());
                fireTableCellUpdated(rowIndex, 4);
                 break;
            case 4: // Standard Security is handle by colIndex 2 & 3
                break;
           default: return;
        }

        // Dirty flags are set from the narrowest scope to the widest, so a save can find the
        // changed record through the department and the data model.
        userAccess.setChanged(true);
        dept.setUserAccessDirty(true);
        dm.setDepartmentsDirty(true);
        
        componentState.setDirty(true);
    }
    
    /**
     * Rows mirror the fixed department list, so inserting, deleting and appending rows are all
     * disabled and the matching operations do nothing.
     */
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
    public void deleteRow(int row, boolean adjust) {
    }
    public void appendRow(int row) {
    }

    public Object getRowObject(int rowNo) {
        if (rowNo < 0 || rowNo >= rangedDepartments.size()) return null;
        return rangedDepartments.get(rowNo);
    }

    public void setUser(SalaryPlanUser user) {
        this.user = user;
    }
    
    /**
     * The vector is held as given, not copied, so the table reflects whatever the data model later
     * puts in it.
     */
    public void setRangedDepartments(Vector<SalaryPlanElementItem> rangedDepartments) {
        this.rangedDepartments = rangedDepartments;
    }
    
}
