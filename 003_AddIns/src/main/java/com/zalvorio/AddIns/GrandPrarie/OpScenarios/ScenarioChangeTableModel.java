/*
 * Records the edits made in the change-scenarios table as pending transactions instead of sending
 * them straight away. Editing a description queues a CHANGE_DESCRIPTION clone, keeping at most one
 * per scenario because equal keys replace the earlier copy. Ticking a scenario as current makes it
 * the only current row and queues a single CHANGE_CURRENT clone that replaces any earlier one.
 * Column 0 and rows beyond the populated count cannot be edited.
 */
package com.zalvorio.AddIns.GrandPrarie.OpScenarios;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Table.Editors.CheckBoxCellEditor;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableCellEditor;

public class ScenarioChangeTableModel extends ScenarioTableModel
{
    /**
     * Holds the latest current-scenario choice, or null if none has been made.
     */
    private Scenario changeCurrent;
    /**
     * Holds one queued description change per scenario key.
     */
    private List<Scenario> changeDescription = new ArrayList<Scenario>();

    public ScenarioChangeTableModel(Application application)
    {
        super(application);
    }

    @Override
    public boolean isCellEditable(int rowIndex, int colIndex)
    {
        // Rows past the populated data, such as blank filler rows, cannot be edited.
        if(rowIndex >= super.getPopulatedRowCount()) return false;

        if(colIndex > 0) return true;
        else return false;
    }

    @Override
    public void setScenarios(List<Scenario> scenarios)
    {
        // Queued description changes are dropped when a new scenario list is loaded.
        changeDescription.clear();
        super.setScenarios(scenarios);
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
        Object o = super.getRowObject(rowIndex);
        if(o == null || !(o instanceof Scenario)) return;
        
        Scenario scenario = (Scenario) o;
        switch(columnIndex)
        {
           case 1 :
           {
               // The text is trimmed before comparing, so typing " Budget " over "Budget" queues
               // nothing.
               if(aValue.toString().trim().equals(scenario.getDescription())) return;
               scenario.setDescription(aValue.toString().trim());
               // Removal matches on the scenario keys, so a second edit of the same row replaces
               // the first and the last edit wins.
               changeDescription.remove(scenario);
               // The queued clone snapshots the new description, and later edits to the row
               // replace it on the next pass.
               Scenario dScenario = scenario.clone();
               dScenario.setTxnType(Scenario.CHANGE_DESCRIPTION);
               changeDescription.add(dScenario);
               break;
           }

           case 2 :
           {
               boolean current = (Boolean)aValue;
               // Clearing the tick is ignored, so some scenario always stays current once one is
               // chosen.
               if(!current) return;
               for(Scenario xscenario : getScenarios())
               {
                   xscenario.setCurrent(false);
               }
               scenario.setCurrent(true);
               // A new choice replaces any earlier queued current change.
               changeCurrent = scenario.clone();
               changeCurrent.setTxnType(Scenario.CHANGE_CURRENT);
               // Column 0 is repainted on every row and column 2 on every row except the edited
               // one, so the flags that were just cleared show up.
               for(int r = 0; r < getPopulatedRowCount(); r++)
               {
                   fireTableCellUpdated(r, 0);
                   if(r != rowIndex) fireTableCellUpdated(r, 2);
               }
               break;
            }
        }
    }

    @Override
    public TableCellEditor getColumnEditor(int col)
    {
        // The current flag column is edited with a check box.
        if(col == 2) return new CheckBoxCellEditor();
        return super.getColumnEditor(col);
    }

    public Scenario getChangeCurrent()
    {
        return changeCurrent;
    }

    public List<Scenario> getChangeDescriptions()
    {
        return changeDescription;
    }

}
