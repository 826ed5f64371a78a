/*
 * Backs a four-column scenario table whose last column is a checkbox for marking scenarios to
 * delete. Marks are not stored on the scenarios themselves; they are kept as copies in a separate
 * list. setScenarios empties that list whenever the rows are replaced, and getDeletes hands the
 * list to the code that builds the request. The other columns fall through to the parent model,
 * except for rendering.
 */
package com.zalvorio.AddIns.GrandPrarie.OpScenarios;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Table.Editors.CheckBoxCellEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.CheckBoxCellRenderer;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class ScenarioDeleteTableModel extends ScenarioTableModel
   {
    /**
     * Holds clones, not the row objects. contains and remove on this list go through
     * Scenario.equals, so a row shows as ticked only if its clone compares equal to it.
     */
    private List<Scenario> deletes = new ArrayList<Scenario>();

    public ScenarioDeleteTableModel(Application application){
         super(application);
    }

    /**
     * Clearing first drops any marks made on the previous program's rows when a new set of rows is
     * loaded.
     */
    public void setScenarios(List<Scenario> scenarios){
        deletes.clear();
        super.setScenarios(scenarios);
    }

    public int getColumnCount() {
        return 4;
    }

    public int getPreferredColumnWidth(int columnIndex) {
        switch (columnIndex) {
            case 3:
                return 40;
            default:
                return super.getPreferredColumnWidth(columnIndex);
        }
    }

    public String getColumnName(int columnIndex) {
        switch (columnIndex) {
            case 3:
                return getApplication().getLocalName("Delete");
        }
        return super.getColumnName(columnIndex);
    }

    public TableCellEditor getColumnEditor(int col){
        if (col == 3)
            return new CheckBoxCellEditor();
        return super.getColumnEditor(col);
    }

    /**
     * Columns 0 and 1 get null here rather than the parent's renderer. Column 2 is drawn as a
     * checkbox as well as column 3.
     */
    public TableCellRenderer getColumnRenderer(int col){
        if (col == 3 || col ==2)
            return new CheckBoxCellRenderer(getApplication());
        return null;
    }

      public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Rows beyond the populated count are never editable.
        if (rowIndex >= getPopulatedRowCount())
            return false;
        if (columnIndex == 3) {
           Object o = getRowObject(rowIndex);
           if (o != null && o instanceof Scenario) {
               Scenario scenario = (Scenario) o;
               // The current scenario can never be marked for deletion. setValueAt repeats this
               // check, so a value set without going through the editor is refused too.
               if (scenario.isCurrent())
                    return false;
               return true;
           }
           return false;
        }
       return super.isCellEditable(rowIndex, columnIndex);
    }


    public Object getValueAt(int rowIndex, int columnIndex) {
        Object o = getRowObject(rowIndex);
        if (o != null && o instanceof Scenario) {
            Scenario scenario = (Scenario) o;
            switch (columnIndex) {
                case 3:
                    return deletes.contains(scenario);
            }
            return super.getValueAt(rowIndex, columnIndex);
        }
        return null;
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        Object o= getRowObject(rowIndex);
        if (o == null || !(o instanceof Scenario))
            return;
        Scenario scenario = (Scenario) o;
        switch (columnIndex) {
            case 3:
                if (scenario.isCurrent())
                    return;
                // The editor must supply a Boolean. The existing entry is removed first, so
                // ticking twice leaves a single copy and unticking just removes it.
                boolean delete = ((Boolean) aValue).booleanValue();
                deletes.remove(scenario);
                if (delete) {
                    // a copy of the scenario marked with the delete transaction type
                    Scenario dScenario = scenario.clone();
                    dScenario.setTxnType((short) 3);
                    deletes.add(dScenario);
                }
            return;
        }
    }

    /**
     * Returns the live list, not a copy, so later ticks still change what the caller holds.
     */
    public List<Scenario> getDeletes() {
        return deletes;
    }
}
