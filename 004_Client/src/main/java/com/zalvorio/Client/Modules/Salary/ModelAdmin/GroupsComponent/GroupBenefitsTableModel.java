/*
 * Backs a two-column checkbox table that lists every benefit in the salary-plan data model. Column
 * 1 shows and toggles whether the current group includes that benefit. Rows are read from
 * dm.getBenefits() by index, and setGroup picks which Group's benefit list is read and edited.
 * Until a group is set, every cell is empty and read-only. Toggling a box edits the group's list
 * in place and marks both the groups data and the owning component dirty. Row insertion, deletion
 * and appending are all refused, so the rows only follow the data model.
 */
package com.zalvorio.Client.Modules.Salary.ModelAdmin.GroupsComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.Salary.SalaryPlanDataModel;
import com.zalvorio.Client.Modules.Salary.SalaryPlanTableModel;
import com.zalvorio.Client.UIComponents.Table.Renderers.CheckBoxCellRenderer;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.Benefit;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.Group;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class GroupBenefitsTableModel extends SalaryPlanTableModel
{
    /**
     * Group whose benefit list the checkboxes reflect; while it is null, every cell returns null
     * and none can be edited.
     */
    private Group group;

    public GroupBenefitsTableModel(Application application, SalaryPlanDataModel dm,
            ComponentState componentState)
    {
        super(application, dm, componentState);
    }

    public void setGroup(Group group)
    {
        this.group = group;
    }

    /**
     * Only column 1 gets an editor, a centred checkbox; every other column gets null.
     */
    public TableCellEditor getColumnEditor(int col)
    {
        switch(col)
        {
            case 1:
                JCheckBox cb = new JCheckBox();
                cb.setHorizontalAlignment(JCheckBox.CENTER);
                return new DefaultCellEditor(cb);
        }
        return null;

    }

    public TableCellRenderer getColumnRenderer(int col)
    {
        switch(col)
        {
            case 1:
                return new CheckBoxCellRenderer(getApplication());
        }
        return null;
   }

    /**
     * A missing group, or a row with no benefit behind it, makes the cell read-only before the
     * base class is asked.
     */
    public boolean isCellEditable(int rowIndex, int colIndex)
    {
        Benefit benefit = (Benefit)getRowObject(rowIndex);
        if(group == null || benefit == null)
            return false;

        return super.isCellEditable(rowIndex, colIndex);
    }

    public int getColumnCount()
    {
        return 2;
    }

    public int getPreferredColumnWidth(int columnIndex)
    {
        switch(columnIndex)
        {
        case 0:
            return 150;
        case 1:
            return 60;
        }
        return -1;
    }

    public String getColumnName(int columnIndex)
    {
        switch(columnIndex)
        {
        case 0:
            return getApplication().getLocalName("Benefits");
        case 1:
            return getApplication().getLocalName("");
        }
        return null;
    }

    public int getPopulatedRowCount()
    {
        return dm.getBenefits().size();
    }

    /**
     * Column 1 is true when indexOf finds this benefit in the group's list; column 0 shows the
     * benefit's text form.
     */
    public Object getValueAt(int row, int col)
    {
        Benefit benefit = (Benefit)getRowObject(row);
        if(group == null || benefit == null)
            return null;

        switch(col)
        {
        case 0:
            return benefit.toString();
        case 1:
            return group.getGroupBenefits().indexOf(benefit) >= 0;
        }
        return null;
    }

    public void setValueAt(Object aValue, int row, int col)
    {
        Benefit benefit = (Benefit)getRowObject(row);
        if(group == null || benefit == null)
            return;

        switch(col)
        {
        case 0:
            break;
        case 1:
            if (!(aValue instanceof Boolean)) {
                return;
            }
            // i is the benefit's position in the group list, or -1 when it is absent. Checking
            // adds only when i < 0 and unchecking removes only when i >= 0, so checking a benefit
            // already at index 2 changes nothing and no duplicate appears. A non-Boolean value
            // returns before any dirty flag is set.
            int i = this.group.getGroupBenefits().indexOf(benefit);
            if (((Boolean)aValue).booleanValue()) {
                if (i < 0) {
                    this.group.getGroupBenefits().add(benefit);
                }
            }
            if ((!((Boolean)aValue).booleanValue()) &&
                    (i >= 0)) {
                this.group.getGroupBenefits().remove(i);
            }

        }
        // Reached for column 0 and for every Boolean toggle, so both the shared data model and the
        // screen record a pending group change.
        dm.setGroupsDirty(true);
        componentState.setDirty(true);
    }

    public boolean canInsertRowAbove(int row)
    {
        return false;
    }

    public boolean canInsertRowBelow(int row)
    {
        return false;
    }

    public boolean canDeleteRow(int row)
    {
        return false;
    }

    public boolean shouldAppend(int row, int col)
    {
        return false;
    }

    public void insertRowAbove(int row)
    {

    }

    public void insertRowBelow(int row)
    {

    }

    public void deleteRow(int row, boolean warning)
    {

    }

    public void appendRow(int row)
    {

    }

    /**
     * Row n maps to the benefit at index n of the data model; a negative or past-the-end index
     * gives null, which the other methods treat as an empty row.
     */
    public Object getRowObject(int rowNo)
    {
        if (rowNo >= 0 && rowNo < dm.getBenefits().size()) {
            return dm.getBenefits().get(rowNo);
        }
        return null;
    }
}
