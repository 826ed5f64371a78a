/*
 * Shows the data model's group list as a four-column editable table: group id, description,
 * default pay cycle and default standard annual hours. Each row is the Group at the same index in
 * dm.getGroups(), so reads, edits, inserts and deletes all work directly on that shared vector.
 * Accepted edits flag both the data model's groups and the component state as dirty. Structural
 * changes are offered only when the selected year/version access level is above 4 and the model is
 * locked for update. Deleting with a warning first looks up positions tied to the group and
 * refuses while any exist.
 */
package com.zalvorio.Client.Modules.Salary.ModelAdmin.GroupsComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.Salary.Common.DeletionMessagePanel;
import com.zalvorio.Client.Modules.Salary.Common.DeletionRelatedObject;
import com.zalvorio.Client.Modules.Salary.SalaryPlanDataModel;
import com.zalvorio.Client.Modules.Salary.SalaryPlanTableModel;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTableTextField;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTextFieldCellEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.BaseTextFieldCellRenderer;
import com.zalvorio.Client.UIComponents.Text.DecimalField;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.LoadEmployeePositionParameter;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Position;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.Group;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.PayCycle;

import java.awt.Component;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class GroupsTableModel extends SalaryPlanTableModel {

    public GroupsTableModel(Application rda, SalaryPlanDataModel dm, ComponentState cs) {
        super(rda, dm, cs);
    }

    /**
     * Column 2 gets a combo editor whose items are reloaded from dm.getPayCycles() each time
     * editing starts, so pay cycles added later still appear; the delegate is then set to the
     * cell's current PayCycle so it starts selected. Column 3 edits a whole-number DecimalField
     * limited to 0..9999. Other columns get null.
     */
    public javax.swing.table.TableCellEditor getColumnEditor(int col) {
        switch(col) {
            case 2:
                return new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10, 10, new Vector())) {
                    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
                        SearchableComboBox comboBox = (SearchableComboBox)super.getTableCellEditorComponent(table, value, isSelected, row, column);
                        comboBox.setVector(dm.getPayCycles());
                        delegate.setValue(value);
                        return comboBox;
                    }
                };
            case 3:
                DecimalField df = new DecimalField(0, 15, new DecimalFormat("###0;"), 0, 9999);
                BaseTableTextField btftf = new BaseTableTextField(getApplication(), getBaseTable(), df);
                return new BaseTextFieldCellEditor(getApplication(), getBaseTable(), btftf);
            default:
                return null;
        }
    }

    /**
     * Column 3 is drawn with the same 0..9999 whole-number field its editor uses, right-aligned;
     * other columns get null.
     */
    public javax.swing.table.TableCellRenderer getColumnRenderer(int col) {
        switch(col) {
            case 3:
               DecimalField df = new DecimalField(0, 15, new DecimalFormat("###0;"), 0, 9999);
               BaseTextFieldCellRenderer cr = new BaseTextFieldCellRenderer(getApplication(), df);
               cr.getLabel().setHorizontalAlignment(SwingConstants.RIGHT);
               return cr;
            default:
                return null;
        }
    }

    public boolean isCellEditable(int rowIndex, int colIndex) {
        return super.isCellEditable(rowIndex, colIndex);
    }

    public int getColumnCount() {
        return 4;
    }

    public int getPreferredColumnWidth(int columnIndex) {
        switch(columnIndex) {
            case 0: return 120;
            case 1: return 200;
            case 2: return 100;
            case 3: return 80;
            default:
                return -1;
        }
    }

    /**
     * Keys go through getLocalName, so the shown text depends on the application's localization;
     * the two longer keys contain a line break.
     */
    public String getColumnName(int columnIndex) {
        switch(columnIndex) {
            case 0: return getApplication().getLocalName("Group");
            case 1: return getApplication().getLocalName("Description");
            case 2: return getApplication().getLocalName("Default\nPay Cycle");
            case 3: return getApplication().getLocalName("Default\nStd. Ann. Hrs.");
            default: return null;
        }
    }

    public int getPopulatedRowCount() {
        return dm.getGroups().size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        // getRowObject gives null for an index outside the group vector, which comes back here as
        // an empty cell.
        Group group = (Group)getRowObject(rowIndex);
        if(group == null) {
            return null;
        }
        switch(columnIndex) {
            case 0: return group.getGroupId();
            case 1: return group.getGroupDescription();
            case 2: return group.getDefaultPayCycle();
            case 3: return group.getDefaultStdHrs();
            default: return null;
        }
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // Out-of-range rows and null values are ignored without setting any dirty flag.
        Group group = (Group)getRowObject(rowIndex);
        if(group == null || aValue == null) {
            return;
        }

        switch(columnIndex) {
            case 0:
                 group.setGroupId(aValue.toString());
                 break;
            case 1:
                 group.setGroupDescription(aValue.toString());
                 break;
            case 2:
                 group.setDefaultPayCycle((PayCycle)aValue);
                 break;
            case 3:
                 // Column 3 expects the editor to hand over a String; a non-numeric one throws
                 // NumberFormatException from parseDouble before any dirty flag is set.
                 group.setDefaultStdHrs(Double.parseDouble((String)aValue));
                break;
        }
        // Every accepted edit flags both the group list and the component state, even when the new
        // value equals the old one.
        dm.setGroupsDirty(true);
        componentState.setDirty(true);
    }

    /**
     * Only a Group row object is passed on to the superclass; anything else, including an empty
     * row, clears the component state's current row object.
     */
    public void rowSelectionChanged(Object ro, int row)
    {
       if(ro != null && ro instanceof Group) {
           componentState.rowObjectChanged(ro);
           super.rowSelectionChanged(ro, row);
       }
       else {
           componentState.rowObjectChanged(null);
       }
    }

    public boolean canInsertRowAbove(int row) {
        // Access levels 4 and below cannot change structure; the same two checks guard
        // canInsertRowBelow, canDeleteRow and shouldAppend before the superclass decides.
        if(dm.getSelectedYearVersionAccess() <= 4) {
            return false;
        }
        if(!isLockedForUpdate()) {
            return false;
        }
        return super.canInsertRowAbove(row);
    }

    public boolean canInsertRowBelow(int row) {
        if(dm.getSelectedYearVersionAccess() <= 4) {
            return false;
        }

        if(!isLockedForUpdate()) {
            return false;
        }

        return super.canInsertRowBelow(row);
    }

    public boolean canDeleteRow(int row) {
        if(dm.getSelectedYearVersionAccess() <= 4) {
            return false;
        }

        if(!isLockedForUpdate()) {
            return false;
        }
        return super.canDeleteRow(row);
    }

    public boolean shouldAppend(int row, int col) {
        if(dm.getSelectedYearVersionAccess() <= 4) {
            return false;
        }
        if(!isLockedForUpdate()) {
            return false;
        }
        return super.shouldAppend(row, col);
    }

    public void insertRowAbove(int row) {
        // Inserting at index size() appends, so insertRowBelow on the last row works; the new
        // blank group then becomes the component state's current row object.
        dm.getGroups().insertElementAt(createGroup(), row);
        fireTableDataChanged();
        componentState.rowObjectChanged(dm.getGroups().get(row));
    }

    public void insertRowBelow(int row) {
        // Example: inserting below row 3 inserts at index 4.
        insertRowAbove(row + 1);
    }

    public void deleteRow(int row, boolean warning) {
        Group group = (Group)getRowObject(row);
        if(group == null) {
            return;
        }
        if(!warning) {
            // With warning false the group is removed at once, without the related-position check
            // or any dialog.
            dm.getGroups().removeElementAt(row);
            fireTableDataChanged();
            return;
        }

        Vector<DeletionRelatedObject> relatedObjects = new Vector();
        DeletionRelatedObject dro;

        // Positions
        LoadEmployeePositionParameter parameter = new LoadEmployeePositionParameter(9);
        // Positions are looked up with two parameter kinds, 9 and 10, each filtered by the group
        // id and the mapped department; the indexOf check skips any entry equal to one already
        // collected.
        parameter.setSelection(group.getGroupId());
        parameter.setDepartment(dm.getElementMapping().getDepartment());
        Vector<Position> positions = dm.loadPositions(dm.getSelectedYear(), dm.getSelectedVersion(), parameter, false);
        for(Position position : positions) {
            dro = new DeletionRelatedObject("Position", position);
            if(relatedObjects.indexOf(dro) < 0) {
                relatedObjects.add(dro);
            }
        }

        // Positions
        parameter = new LoadEmployeePositionParameter(10);
        parameter.setSelection(group.getGroupId());
        parameter.setDepartment(dm.getElementMapping().getDepartment());
        positions = dm.loadPositions(dm.getSelectedYear(), dm.getSelectedVersion(),  parameter, false);
        for(Position position : positions) {
            dro = new DeletionRelatedObject("Position", position);
            if(relatedObjects.indexOf(dro) < 0) {
                relatedObjects.add(dro);
            }
        }

        // show message
        if(relatedObjects.size()> 0) {
            // While any related position exists, the group is kept and the dialog lists those
            // positions.
            String message = "Cannot delete this Group because it is attached to object(s) below";
            DeletionMessagePanel messagePanel = new DeletionMessagePanel(getApplication(),message, true, true, relatedObjects);
            JOptionPane.showMessageDialog(getApplication().getFrame(), messagePanel, group.toString(), JOptionPane.WARNING_MESSAGE);
            return;
        }

         // Ask for confirmation
        if(group.getGroupId().trim().length() > 0) {
            if(warning) {
                int ret = JOptionPane.showConfirmDialog(getApplication().getFrame(),  getApplication().getLocalName("Are you sure you want to delete") + "\n" + group.getGroupId() + getApplication().getLocalName("?"), getApplication().getLocalName("Warning"), JOptionPane.YES_NO_OPTION);
                if(ret != JOptionPane.YES_OPTION) {
                    return;
                }
            }
        }

        // Rows after the index shift up, so fireTableDataChanged refreshes the whole table.
        dm.getGroups().removeElementAt(row);
        dm.setGroupsDirty(true);
        componentState.setDirty(true);
        fireTableDataChanged();
    }

    public void appendRow(int row) {
        // Adds a blank group at the end of the vector and makes it the current row object.
        dm.getGroups().addElement(createGroup());
        componentState.rowObjectChanged(dm.getGroups().lastElement());
    }

    public Object getRowObject(int rowNo) {
        if(rowNo >= 0 && rowNo < dm.getGroups().size()) {
            return dm.getGroups().get(rowNo);
        }
        else {
            return null;
        }
    }

    /**
     * New groups carry the selected year and version, a blank id and description, zero standard
     * hours, and a new placeholder PayCycle named by the localized "<Undefined>" text rather than
     * one taken from dm.getPayCycles().
     */
    private Group createGroup() {
        PayCycle payCycle = new PayCycle(dm.getSelectedYear(), dm.getSelectedVersion(), getApplication().getLocalName("<Undefined>"), "", false);
        Group group = new Group(dm.getSelectedYear(), dm.getSelectedVersion(), "", "",  payCycle, 0);
        return group;
    }
}
