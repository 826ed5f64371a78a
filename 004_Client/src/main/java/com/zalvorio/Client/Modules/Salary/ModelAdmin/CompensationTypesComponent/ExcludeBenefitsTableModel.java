/*
 * Lists every benefit from the data model as a row with its ID, description and an Exclude
 * checkbox. The checkbox shows whether the benefit is in the exclusion list of the comp type set
 * through setCompType. Toggling the checkbox rewrites that list and marks both the data model and
 * the ComponentState dirty. With no comp type set, every cell reads as null and edits are ignored.
 * Rows cannot be inserted, appended or deleted.
 */
package com.zalvorio.Client.Modules.Salary.ModelAdmin.CompensationTypesComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.Salary.SalaryPlanDataModel;
import com.zalvorio.Client.Modules.Salary.SalaryPlanTableModel;
import com.zalvorio.Client.UIComponents.Table.Renderers.CheckBoxCellRenderer;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.Benefit;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.CompensationType;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Class to implement the table model for displaying the Benefits available for exclusion for a compensation type
 */
public class ExcludeBenefitsTableModel extends SalaryPlanTableModel
{
    /**
     * Comp type whose exclusions are shown. The sub component sets it on each row selection, and
     * it may be null.
     */
    private CompensationType compType;
    public ExcludeBenefitsTableModel(Application application, SalaryPlanDataModel dm, ComponentState componentState)
    {
        super(application, dm, componentState);
    }

    public void setCompType(CompensationType compType)
    {
        this.compType = compType;
    }

    /**
     * Declaring column 2 as Boolean matches the checkbox editor, and setValueAt casts the values
     * it receives to Boolean.
     */
    public Class getColumnClass(int col)
    {
        if (col==2)
        {
            return Boolean.class;
        }
        return super.getColumnClass(col);
    }

    /**
     * The ID and description columns get no editor. Column 2, and any higher index, gets a
     * checkbox.
     */
    public TableCellEditor getColumnEditor(int col)
    {
        if (col < 2)
        {
            return null;
        }
        JCheckBox cb = new JCheckBox();
        cb.setHorizontalAlignment(JCheckBox.CENTER);
        return new DefaultCellEditor(cb);
    }

    public TableCellRenderer getColumnRenderer(int col)
    {
        if (col < 2)
        {
            return null;
        }
        return new CheckBoxCellRenderer(getApplication());
    }

    /**
     * The base class decides first. Within the benefit rows only column 2 is editable, and rows
     * past the benefits never are.
     */
    public boolean isCellEditable(int rowIndex, int colIndex)
    {
        if (super.isCellEditable(rowIndex, colIndex) == false)
            return false;
        if (rowIndex >= 0 && rowIndex < dm.getBenefits().size())
            return colIndex > 1;
        return false;
    }

    public int getColumnCount()
    {
        return 3;
    }

    public int getPreferredColumnWidth(int columnIndex)
    {
        switch (columnIndex)
        {
        case 0:
            return 160;
        case 1:
            return 210;
        case 2:
            return 70;
        default:
            return -1;
        }
    }

    public String getColumnName(int columnIndex)
    {
        switch (columnIndex)
        {
        case 0:
            return getApplication().getLocalName("Benefit");
        case 1:
            return getApplication().getLocalName("Description");
        case 2:
            return getApplication().getLocalName("Exclude");
        default:
            return null;
        }
    }

    public int getPopulatedRowCount()
    {
        return dm.getBenefits().size();
    }

    public Object getValueAt(int rowIndex, int columnIndex)
    {
        Benefit benefit = (Benefit)getRowObject(rowIndex);
        if (benefit == null || compType == null)
        {
            return null;
        }
        switch (columnIndex)
        {
        case 0:
            return benefit.getBenefitId();
        case 1:
            return benefit.getBenefitDescription();
        case 2:
            // Membership is tested with indexOf, so a benefit counts as excluded when any entry
            // compares equal to it.
            return compType.getBenefitsExclusions().indexOf(benefit) >= 0;
        default:
            return null;
        }
    }

    /**
     * Ignores the two text columns. Removing the benefit first and adding it back only when
     * checked keeps one entry per toggle; for example, checking an already excluded benefit
     * removes it and adds it again, leaving one entry.
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
        Benefit benefit = (Benefit)getRowObject(rowIndex);
        if (benefit == null || compType == null || aValue == null || columnIndex < 2)
            return;

        Boolean selected = (Boolean)aValue;
        compType.getBenefitsExclusions().remove(benefit);
        if (selected.booleanValue())
            compType.getBenefitsExclusions().add(benefit);
        dm.setCompTypesDirty(true);    //Set the dataModel dirty to allow saving
        componentState.setDirty(true); //Fire a change of state so that the module and component save buttons are enabled
        fireTableDataChanged();
    }

    /**
     * The rows mirror the data model's benefits, so every structural change is refused and the
     * matching insert, append and delete methods do nothing.
     */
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
     * Returns null for rows outside the benefit list, which getValueAt and setValueAt treat as
     * blank.
     */
    public Object getRowObject(int rowNo)
    {
        if (rowNo >= 0 && rowNo < dm.getBenefits().size())
        {
            return dm.getBenefits().get(rowNo);
        }
        return null;
    }
}
