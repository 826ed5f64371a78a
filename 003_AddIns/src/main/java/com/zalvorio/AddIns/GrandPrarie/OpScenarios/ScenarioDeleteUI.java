/*
 * Supplies the delete panel to the add-in routine and turns its ticked rows into run-time
 * parameters. Before building them, it counts open application instances by their localized
 * display name. It refuses to run while any Salary Plan instance or more than one Operating Plan
 * instance is open.
 */
package com.zalvorio.AddIns.GrandPrarie.OpScenarios;

import com.zalvorio.Client.Application;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineRunTimeParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;

import java.util.List;

import javax.swing.JPanel;

public class ScenarioDeleteUI extends ScenarioUI {
    private ScenarioDeletePanel deletePanel;

    public JPanel createScenarioPanel(Application application, List<Scenario> scenarios, List<ElementItem> programs, List<Version> versions) {
        deletePanel = new ScenarioDeletePanel(application, scenarios, programs, versions);
        return deletePanel;
    }

    public AddInRoutineRunTimeParams getRunTimeParameters(Application application, AddInRoutine addInRoutine) {
        int noSalaryPlanInstances = 0;
        int noOperatingPlanInstances = 0;
        // Example: two Operating Plan instances give a count of 2 and block the run. One Operating
        // Plan instance and no Salary Plan instance pass.
        for (Application.RunningInstance ri : Application.getRunningInstances()) {
            if (ri.toString().equals(application.getLocalName("Operating Plan")))
                noOperatingPlanInstances++;
            if (ri.toString().equals(application.getLocalName("Salary Plan")))
                noSalaryPlanInstances++;
        }
        if (noSalaryPlanInstances > 0 || noOperatingPlanInstances > 1) {
            application.Msg("Please close other Operating / Salary Plan instances when creating / switching scenarios");
            // A null return here, and also when nothing is ticked, means no parameters are
            // produced.
            return null;
        }
        ScenarioRunTimeParams params = new ScenarioRunTimeParams(ScenarioRunTimeParams.CHANGE_SCENARIOS);
        // The program list is emptied so that only the ticked scenarios are passed on.
        params.getPrograms().clear();
        if (deletePanel != null)
        {
            if (deletePanel.getDeletes().isEmpty())
                return null;
            // Passes the panel's live delete list rather than a copy.
            params.setScenarios(deletePanel.getDeletes());
        }
        return params;
    }

    /**
     * Requires createScenarioPanel to have run first; until then deletePanel is null.
     */
    public void setSelectedProgram(ElementItem program) {
        deletePanel.setSelectedProgram(program);
    }

    public ElementItem getSelectedProgram() {
        return deletePanel.getSelectedProgram();
    }
}
