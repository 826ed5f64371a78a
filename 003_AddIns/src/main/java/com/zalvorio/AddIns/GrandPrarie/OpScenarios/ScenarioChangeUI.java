/*
 * Builds the change-scenarios panel and turns its state into ScenarioRunTimeParams for the add-in
 * routine. Before anything else it refuses to run while any Salary Plan instance, or more than one
 * Operating Plan instance, is open, showing a message and returning null. It also returns null
 * when no panel exists, or when there are no queued changes and no promotion. Promotion adds
 * stripped copies of the chosen version and program.
 */
package com.zalvorio.AddIns.GrandPrarie.OpScenarios;

import com.zalvorio.Client.Application;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineRunTimeParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;

import java.util.List;

import javax.swing.JPanel;

public class ScenarioChangeUI extends ScenarioUI
{
    /**
     * Remains null until createScenarioPanel runs, and the program accessors below need it to be
     * set.
     */
    private ScenarioChangePanel changePanel;

    @Override
    public JPanel createScenarioPanel(Application application, List<Scenario> scenarios, List<ElementItem> programs, List<Version> versions)
    {
        changePanel = new ScenarioChangePanel(application, scenarios, programs, versions);
        return changePanel;
    }

    public AddInRoutineRunTimeParams getRunTimeParameters(Application application, AddInRoutine addInRoutine)
    {
        // Running instances are counted by matching their display text against the localised
        // application names.
        int noSalaryPlanInstances = 0;
        int noOperatingPlanInstances = 0;
        for(Application.RunningInstance ri : Application.getRunningInstances())
        {
            if(ri.toString().equals(application.getLocalName("Operating Plan"))) noOperatingPlanInstances++;
            if(ri.toString().equals(application.getLocalName("Salary Plan"))) noSalaryPlanInstances++;
        }
        // One Operating Plan instance is allowed and two are refused, while a single Salary Plan
        // instance is enough to refuse.
        if(noSalaryPlanInstances > 0 || noOperatingPlanInstances > 1)
        {
            application.Msg("Please close other Operating / Salary Plan instances when creating / switching scenarios");
            return null;
        }

        ScenarioRunTimeParams params = new ScenarioRunTimeParams(2);
        // The panel is read here before the null check further down; a null panel yields no
        // promotion and no version.
        boolean isPromote = changePanel != null && changePanel.isPromote();
        Version promoteVersion = changePanel != null ? changePanel.getPromoteVersion() : null;

        // No programs are sent for a change; the program travels only as the promoted program.
        params.getPrograms().clear();
        if(changePanel != null)
        {
            // With no queued changes and promotion left unticked there is nothing to run, so null
            // is returned.
            if(changePanel.getChanges().isEmpty() && !isPromote) return null;
            params.setScenarios(changePanel.getChanges());
            params.setPromote(isPromote);
            if(isPromote)
            {
                // The promoted version and program are sent as stripped copies made by
                // cloneStripped.
                params.setPromoteVersion(promoteVersion.cloneStripped());
                params.setPromoteProgram(changePanel.getPromotedProgram().cloneStripped());
            }
            return params;
        }
        return null;
    }

    @Override
    public void setSelectedProgram(ElementItem program)
    {
        // Requires the panel to have been created, since it is used without a null check.
        changePanel.setSelectedProgram(program);
    }

    @Override
    public ElementItem getSelectedProgram()
    {
        return changePanel.getSelectedProgram();
    }

}
