/*
 * Lays out the delete-scenario panel as two stacked rows: the program chooser and the scenario
 * table backed by ScenarioDeleteTableModel. getDeletes returns a new list holding the scenarios
 * that the table model has marked for deletion.
 */
package com.zalvorio.AddIns.GrandPrarie.OpScenarios;

import com.zalvorio.Client.Application;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.util.ArrayList;
import java.util.List;

public class ScenarioDeletePanel extends ScenarioPanel
{
    public ScenarioDeletePanel(Application application, List<Scenario> scenarios, List<ElementItem> programs, List<Version> postingVersions)
    {
        super(application, "Delete scenario", scenarios, programs, postingVersions);
    }

    @Override
    public void initPanel()
    {
        add(createProgramsComboBox());
        add(createScenariosPanel());

        // Two rows by one column, matching the two components added above.
        SpringUtilities.makeCompactGrid(this, 2, 1, 0, 0, 10, 10);

        setTableData();
    }

    @Override
    protected ScenarioTableModel createTableModel()
    {
        return new ScenarioDeleteTableModel(getApplication());
    }

    public List<Scenario> getDeletes()
    {
        ScenarioDeleteTableModel tableModel = (ScenarioDeleteTableModel)getTableModel();
        ArrayList<Scenario> txns = new ArrayList<Scenario>();
        // The marked scenarios are copied into a new list, so the caller can change it without
        // altering the model's own collection.
        txns.addAll(tableModel.getDeletes());
        return txns;
    }

}
