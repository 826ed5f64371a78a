/*
 * Swing table model for a scenario list with three columns: scenario id, description and a current
 * flag drawn as a checkbox. It always reports at least five rows; rows past the list have no
 * object and show empty cells.
 */
package com.zalvorio.AddIns.GrandPrarie.OpScenarios;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModelStatic;
import com.zalvorio.Client.UIComponents.Table.Renderers.CheckBoxCellRenderer;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableCellRenderer;

public class ScenarioTableModel extends BaseTableModelStatic
{
    /**
     * The model keeps the list it is given without copying. Changes made through getScenarios are
     * not announced to the table; only setScenarios fires a data change.
     */
    private List<Scenario> scenarios = new ArrayList();

    public ScenarioTableModel(Application app)
    {
        super(app);
    }

    public void setScenarios(List<Scenario> scenarios)
    {
        this.scenarios = scenarios;
        fireTableDataChanged();
    }

    protected List<Scenario> getScenarios()
    {
        return scenarios;
    }

    @Override
    public int getColumnCount()
    {
        return 3;
    }

    @Override
    public int getPreferredColumnWidth(int columnIndex)
    {
        switch (columnIndex)
        {
            case 0:
                return 40;   // scenario number

            case 1:
                return 400;   // scenario description

            case 2:
                return 40;   // current

            default:
                return 0;
        }
    }

    @Override
    public String getColumnName(int columnIndex)
    {
        switch (columnIndex)
        {
            case 0:
                return getApplication().getLocalName("Sc.");

            case 1:
                return getApplication().getLocalName("Scenario description");

            case 2:
                return getApplication().getLocalName("Curr.");

            default:
                return "";

        }
    }

    @Override
    public int getPopulatedRowCount()
    {
        return scenarios.size();
    }

    @Override
    public int getRowCount()
    {
        // Example: with two scenarios the table shows five rows, and rows 2 to 4 return null from
        // getRowObject.
        return Math.max(5, getPopulatedRowCount());
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        Object o = getRowObject(rowIndex);

        if (o != null && o instanceof Scenario)
        {
            Scenario scenario = (Scenario) o;
            switch (columnIndex)
            {
                case 0:
                    // The current scenario shows a blank id; its checkbox in column 2 marks it
                    // instead.
                    if(scenario.isCurrent())
                    {
                        return " ";
                    }
                    return scenario.getScenarioId();

                case 1:
                    return scenario.getDescription();

                case 2:
                    return scenario.isCurrent();

                default:
                    return null;
            }
        }

        return null;
    }

    @Override
    public Object getRowObject(int rowNo)
    {
        if (rowNo >= 0 && rowNo < getPopulatedRowCount())
        {
            return scenarios.get(rowNo);
        }

        return null;
    }

    @Override
    public TableCellRenderer getColumnRenderer(int col)
    {
        // A new checkbox renderer is created on each call for column 2; the other columns return
        // null.
        if(col == 2)
            return new CheckBoxCellRenderer(getApplication());

        return null;
    }
}
