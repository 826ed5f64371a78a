/*
 * Backs a three-column table that lists every compensation type in the salary-plan data model,
 * together with whether the current group includes it and from which date. A group holds
 * GroupCompType pairs of a compensation type and an effective date. Each lookup builds a probe
 * with a null date and searches the group's list with indexOf, so a match depends on how
 * GroupCompType defines equality. Checking a box adds a pair dated at the start of the selected
 * plan year, and unchecking removes it. The date column can be edited only for types the group
 * already includes. Edits mark the groups data and the owning component dirty, and row insertion
 * and deletion are refused.
 */
package com.zalvorio.Client.Modules.Salary.ModelAdmin.GroupsComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.Salary.ModelAdmin.PayCyclesComponent.AutoGenPayCyclePeriods;
import com.zalvorio.Client.Modules.Salary.SalaryPlanDataModel;
import com.zalvorio.Client.Modules.Salary.SalaryPlanTableModel;
import com.zalvorio.Client.UIComponents.Table.Editors.DatePickerCellEditorPanel;
import com.zalvorio.Client.UIComponents.Table.Editors.DialogCellEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.CheckBoxCellRenderer;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.CompensationType;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.Group;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.GroupCompType;

import java.text.DateFormat;
import java.util.Date;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class GroupCompTypesTableModel extends SalaryPlanTableModel
{
    /**
     * Group whose compensation types are shown; while it is null, every cell is blank and
     * read-only.
     */
    private Group group;

    public GroupCompTypesTableModel(Application application, SalaryPlanDataModel dm,
            ComponentState componentState)
    {
        super(application, dm, componentState);
    }

    public void setGroup(Group group)
    {
        this.group = group;
    }

    /**
     * Column 1 edits with a centred checkbox. Column 2 opens a date-picker dialog set to start
     * only on the second click. Other columns get null.
     */
    public TableCellEditor getColumnEditor(int col)
    {
        switch(col)
        {
            case 1:
                JCheckBox cb = new JCheckBox();
                cb.setHorizontalAlignment(JCheckBox.CENTER);
                return new DefaultCellEditor(cb);
            case 2:
                DatePickerCellEditorPanel panel = new DatePickerCellEditorPanel(getApplication());
                DialogCellEditor dlg = new DialogCellEditor(getApplication(), panel);
                dlg.setClickCountToStart(2);
                return dlg;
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
     * Column 2 is editable only when the group already has an entry for this type, since otherwise
     * there is no stored date to change. Columns 0 and 1 depend only on the base class once a
     * group and a row exist.
     */
    public boolean isCellEditable(int rowIndex, int colIndex)
    {
        CompensationType compType = (CompensationType)getRowObject(rowIndex);
        if(group == null || compType == null)
            return false;

        if (!super.isCellEditable(rowIndex, colIndex))
            return false;

        if (colIndex == 2) {
            return group.getGroupCompTypes().indexOf(new GroupCompType(compType, null)) >= 0;
        }

        return true;
    }

    public int getColumnCount()
    {
        return 3;
    }

    public int getPreferredColumnWidth(int columnIndex)
    {
        switch(columnIndex)
        {
        case 0:
            return 150;
        case 1:
            return 60;
        case 2:
            return 120;
        }
        return -1;
    }

    public String getColumnName(int columnIndex)
    {
        switch(columnIndex)
        {
        case 0:
            return getApplication().getLocalName("Compensation\nType");
        case 1:
            return getApplication().getLocalName("");
        case 2:
            return getApplication().getLocalName("Effective\nDate");
        }
        return null;
    }

    public int getPopulatedRowCount()
    {
        return dm.getCompTypes().size();
    }

    public Object getValueAt(int row, int col)
    {
        CompensationType compType = (CompensationType)getRowObject(row);
        if(group == null || compType == null)
            return null;

        switch(col)
        {
        case 0:
            return compType.getCompTypeId();
        case 1:
            return group.getGroupCompTypes().indexOf(new GroupCompType(compType, null)) >= 0;
        // Shows the stored effective date when the type is in the group. Otherwise it shows the
        // start of the selected year, computed from the year number and the organization's year
        // end, which is the same date that checking the box would assign. The value returned is a
        // medium-style date string in the application's locale, not a Date.
        case 2:
            int i = group.getGroupCompTypes().indexOf(new GroupCompType(compType, null));
            Date date;
            if (i >= 0)
                date = group.getGroupCompTypes().get(i).getEffectiveDate();
            else
                date = AutoGenPayCyclePeriods.getYearStartDate(dm.getSelectedYear().getYear().getYear(),
                        dm.getOrganization().getYearEnd());
            return DateFormat.getDateInstance(DateFormat.MEDIUM,getApplication().getLocaleManager().getLocale()).format(date);
        }
        return null;
    }

    public void setValueAt(Object aValue, int row, int col)
    {
        CompensationType compType = (CompensationType)getRowObject(row);
        if(group == null || compType == null)
            return;

        switch(col)
        {
        case 0:
            break;
        case 1:
            if (!(aValue instanceof Boolean)) {
                return;
            }

            // The year-start date is computed before the add or remove branch, even when
            // unchecking, and it becomes the effective date of a newly added entry. Checking a
            // type that is already present keeps its existing date instead of resetting it.
            int i = this.group.getGroupCompTypes().indexOf(new GroupCompType(compType, null));
            {
                Date startDate = AutoGenPayCyclePeriods.getYearStartDate(dm.getSelectedYear().getYear().getYear(),
                        dm.getOrganization().getYearEnd());
                if (((Boolean)aValue).booleanValue()) {
                    if (i < 0) {
                        this.group.getGroupCompTypes().add(new GroupCompType(compType, startDate));
                    }
                }
                if ((!((Boolean)aValue).booleanValue()) &&
                        (i >= 0)) {
                    this.group.getGroupCompTypes().remove(i);
                }
            }
            // Refreshes the whole row, so the date column switches between a stored date and the
            // year-start default and its editability is checked again.
            fireTableRowsUpdated(row, row);
            break;
        case 2:
            // Only an existing entry can take a date. A non-Date value, or a type the group does
            // not hold, returns without setting any dirty flag.
            i = this.group.getGroupCompTypes().indexOf(new GroupCompType(compType, null));
            if ((aValue instanceof Date) && (i >= 0)) {
                group.getGroupCompTypes().get(i).setEffectiveDate((Date)aValue);
            }
            else return;
        }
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
     * Row n is the n-th compensation type of the data model; an out-of-range index gives null,
     * which blanks and locks the row.
     */
    public Object getRowObject(int rowNo)
    {
        if (rowNo >= 0 && rowNo < dm.getCompTypes().size()) {
            return dm.getCompTypes().get(rowNo);
        }
        return null;
    }
}
