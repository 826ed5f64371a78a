/*
 * Shows and edits three settings of one Position in a fixed three-row, two-column grid: column 0
 * holds localized labels and column 1 holds the position's pay cycle override, home group and
 * standard hours. Each row gets its own editor and renderer through a row-keyed VariableRowEditor
 * and VariableRowRenderer. An edit writes into the Position, sets the matching override flag by
 * comparing against the current group, and marks the position, the data model and the component
 * state as changed. A standard-hours edit also recalculates the figures on every step and comp,
 * then refreshes the linked steps and comp-types table models, so all three setters must be called
 * before such an edit.
 */
package com.zalvorio.Client.Modules.Salary.EmployeePositionAdmin.PositionsComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.Salary.SalaryPlanDataModel;
import com.zalvorio.Client.Modules.Salary.SalaryPlanTableModel;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTableTextField;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTextFieldCellEditor;
import com.zalvorio.Client.UIComponents.Table.Editors.VariableRowEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.BaseTextFieldCellRenderer;
import com.zalvorio.Client.UIComponents.Table.Renderers.VariableRowRenderer;
import com.zalvorio.Client.UIComponents.Text.DecimalField;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Position;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.PositionStep;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.PositionStepComp;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.Group;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.PayCycle;

import java.awt.Component;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class OtherInformationTableModel extends SalaryPlanTableModel
{
    /**
     * Stays null until setPosition is called; while it is null, getValueAt returns null and
     * setValueAt does nothing.
     */
    private Position position;
    /**
     * Used only by the standard-hours branch of setValueAt, together with compTypesTableModel, to
     * redraw the tables that show the recalculated figures.
     */
    private PositionStepsTableModel stepsTableModel;
    private CompTypesTableModel     compTypesTableModel;

    public OtherInformationTableModel(Application application, SalaryPlanDataModel dm, ComponentState componentState)
    {
        super(application, dm, componentState);
    }

    /**
     * Row indexes 0 to 2 must line up with the row order used in getValueAt and setValueAt.
     */
    public TableCellEditor getCellEditor()
    {
        VariableRowEditor cellEditor = new VariableRowEditor(getBaseTable());

        cellEditor.setEditorAt(0, getRowEditor(0));
        cellEditor.setEditorAt(1, getRowEditor(1));
        cellEditor.setEditorAt(2, getRowEditor(2));

        return cellEditor;
    }

    public TableCellRenderer getCellRenderer()
    {
        VariableRowRenderer cellRenderer = new VariableRowRenderer();

        cellRenderer.add(0, getRowRenderer(0));
        cellRenderer.add(1, getRowRenderer(1));
        cellRenderer.add(2, getRowRenderer(2));

        return cellRenderer;
    }

    /**
     * Returns null for rows outside 0 to 2, which is consistent with isCellEditable never allowing
     * an edit there.
     */
    public TableCellEditor getRowEditor(int row)
    {
        switch (row)
        {
            // The combo box is refilled from dm.getPayCycles() each time an edit starts, so it
            // lists the data model's current pay cycles, and the cell value is set again
            // afterwards so that it is selected in the refreshed list.
            case 0:
            {
                return new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10, 10, new Vector()))
                {
                    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
                    {
                        SearchableComboBox comboBox = (SearchableComboBox) super.getTableCellEditorComponent(table, value, isSelected, row, column);
                        comboBox.setVector(dm.getPayCycles());
                        delegate.setValue(value);
                        return comboBox;
                    }
                };
            }

            // Same pattern as row 0, but the list is refilled from dm.getGroups().
            case 1:
            {
                return new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10, 10, new Vector()))
                {
                    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
                    {
                        SearchableComboBox comboBox = (SearchableComboBox) super.getTableCellEditorComponent(table, value, isSelected, row, column);
                        comboBox.setVector(dm.getGroups());
                        delegate.setValue(value);
                        return comboBox;
                    }
                };
            }

            case 2:
            {
                // Create textfield for the editor
                DecimalField df = new DecimalField(0.0, 15, new DecimalFormat("#,##0;"), 0.0, 99999.0);
                // The text field is wrapped for table use, and the editor works on that wrapper.
                BaseTableTextField ctf = new BaseTableTextField(getApplication(), getBaseTable(), df);

                return new BaseTextFieldCellEditor(getApplication(), getBaseTable(), ctf);
            }

            default:
            {
                return null;
            }
        }
    }

    /**
     * Only the standard-hours row gets a formatted, right-aligned numeric renderer, configured
     * like the editor for that row; the other rows use a plain BaseTextFieldCellRenderer.
     */
    public TableCellRenderer getRowRenderer(int row)
    {
        switch (row)
        {
            case 2:
            {
                // Create textfield for the renderer
                DecimalField df = new DecimalField(0.0, 15, new DecimalFormat("#,##0;"), 0.0, 99999.0);

                BaseTextFieldCellRenderer cr = new BaseTextFieldCellRenderer(getApplication(), df);
                cr.getLabel().setHorizontalAlignment(JLabel.RIGHT);
                return cr;
            }

            default:
            {
                return new BaseTextFieldCellRenderer(getApplication());
            }
        }
    }

    /**
     * Editing needs the superclass's permission first, then only column 1 of rows 0 to 2
     * qualifies, so the label column is never editable.
     */
    public boolean isCellEditable(int rowIndex, int colIndex)
    {
        if (super.isCellEditable(rowIndex, colIndex) == false)
        {
            return false;
        }
        if (rowIndex < 0 || rowIndex > 2 || colIndex == 0)
        {
            return false;
        }

        return true;
    }

    public int getColumnCount()
    {
        return 2;
    }

    public int getPreferredColumnWidth(int columnIndex)
    {
        switch (columnIndex)
        {
            case 0:
                return 250;
            case 1:
                return 150;
        }
        // Any column other than 0 or 1 gets -1.
        return -1;
    }

    public String getColumnName(int columnIndex)
    {
        switch (columnIndex)
        {
            case 0:
            {
                return getApplication().getLocalName("Category");
            }
            case 1:
            {
                return getApplication().getLocalName("");
            }
        }
        return null;
    }

    /**
     * The grid always has three rows, even with no position set; in that case every cell shows
     * null.
     */
    public int getRowCount()
    {
        return getPopulatedRowCount();
    }

    public int getPopulatedRowCount()
    {
        return 3;
    }

    public Object getValueAt(int row, int col)
    {
        if (position == null)
        {
            return null;
        }

        if (col == 0)
        {
            if (row == 0)
            {
                return getApplication().getLocalName("Pay Cycle");
            }
            else if (row == 1)
            {
                return getApplication().getLocalName("Home Group");
            }
            else if (row == 2)
            {
                return getApplication().getLocalName("Standard Hours");
            }
        }
        // Each value comes straight from the position's override getters, so what is shown is the
        // stored override and not the group default.
        if (col == 1)
        {
            if (row == 0)
            {
                return position.getPayCycleOverride();
            }
            else if (row == 1)
            {
                return position.getHomeGroup();
            }
            else if (row == 2)
            {
                return position.getStdHrsOverride();
            }
        }
        return null;
    }

    public void setValueAt(Object aValue, int row, int col)
    {
        // Only column 1 of rows 0 to 2 is written, and only when a position is set.
        if (position == null || row < 0 || row > 2 || col != 1)
        {
            return;
        }

        switch (row)
        {
            case 0:
            {
                position.setPayCycleOverride((PayCycle) aValue);
                // The flag is set only when the chosen pay cycle is not equal to the current
                // group's default pay cycle, so choosing the default again clears it.
                position.setOverridePayCycle(position.getCurrentGroup().getDefaultPayCycle().equals(position.getPayCycleOverride()) == false);
                break;
            }
            case 1:
            {
                position.setHomeGroup((Group) aValue);
                // The home group counts as overridden when it is not equal to the position's
                // current group.
                position.setOverrideHomeGroup(position.getCurrentGroup().equals(position.getHomeGroup()) == false);
                break;
            }
            case 2:
            {
                // Set the new standard hours, then recalculate the dollar components of every step
                position.setStdHrsOverride(Double.parseDouble(aValue.toString()));
                // The value is parsed from its string form, so a Double or a numeric string both
                // work, and non-numeric text throws NumberFormatException.
                position.setOverrideStdHrs(position.getCurrentGroup().getDefaultStdHrs() != position.getStdHrsOverride());

                // For hourly positions the hourly rate is the source and the annual figure is
                // derived: 20.0 per hour with 2080 hours gives 41600.0. Salaried positions derive
                // hourly from annual: 52000 / 2080 gives 25.0. With zero hours, salaried positions
                // skip the division and keep their old hourly figures.
                for (PositionStep ps : position.getPositionSteps())
                {
                    for (PositionStepComp psc : ps.getPositionStepComp())
                    {
                        if (position.getHrlyOrSalary().equals("Hourly"))
                        {
                            psc.setAnnualCompPerFTE(psc.getHrlyCompPerFTE() * position.getStdHrsOverride());
                        }
                        else
                        {
                            if (position.getStdHrsOverride() != 0)
                            {
                                psc.setHrlyCompPerFTE(psc.getAnnualCompPerFTE() / position.getStdHrsOverride());
                            }
                        }
                    }

                    // The step's maximum follows the same hourly-versus-salaried rule as its
                    // comps.
                    if (position.getHrlyOrSalary().equals("Hourly"))
                    {
                        ps.setMaxAnnual(ps.getMaxHourly() * position.getStdHrsOverride());
                    }
                    else
                    {
                        if (position.getStdHrsOverride() != 0)
                        {
                            ps.setMaxHourly(ps.getMaxAnnual() / position.getStdHrsOverride());
                        }
                    }
                }

                // Update total of steps table and also refresh comp table
                int selectedRow = stepsTableModel.getBaseTable().getSelectedRow();

                // A full data change makes JTable clear its selection, which is why the selected
                // row is captured before this call and restored after it.
                stepsTableModel.fireTableDataChanged();

                // Reselect row after modifying data
                stepsTableModel.getBaseTable().getSelectionModel().setSelectionInterval(selectedRow, selectedRow);

                // Redraws the comp-types table so it shows the recalculated comp figures.
                compTypesTableModel.fireTableDataChanged();
                break;
            }
        }
        // Runs after each of the three edits, so any change marks the position, the positions data
        // and the component as dirty.
        position.setChanged(true);

        dm.setPositionsDirty(true);
        componentState.setDirty(true);
    }

    /**
     * The rows are fixed properties rather than list entries, so there is no object behind a row.
     */
    public Object getRowObject(int rowNo)
    {
        return null;
    }

    /**
     * The row structure is fixed: these checks refuse every insert, delete and append, and the
     * matching action methods below do nothing.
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
     * Only stores the reference and fires no table event.
     */
    public void setPosition(Position position)
    {
        this.position = position;
    }

    public void setStepsTableModel(PositionStepsTableModel stepsTableModel)
    {
        this.stepsTableModel = stepsTableModel;
    }

    public void setCompTypesTableModel(CompTypesTableModel compTypesTableModel)
    {
        this.compTypesTableModel = compTypesTableModel;
    }
}
