/*
 * Builds the create-scenario panel and turns its state into ScenarioRunTimeParams for the add-in
 * routine. It applies the same instance guard as the change routine, showing a message and
 * returning null while any Salary Plan instance or a second Operating Plan instance is open.
 * Otherwise it always returns parameters holding the selected program, if any, and the trimmed
 * description. It also passes the dialog's buttons and the active state on to the panel so that OK
 * tracks the description.
 */
package com.zalvorio.AddIns.GrandPrarie.OpScenarios;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineRunTimeParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;

import java.util.List;

import javax.swing.JPanel;

public class ScenarioCreateUI extends ScenarioUI
{
    /**
     * Remains null until createScenarioPanel runs, and the program accessors below use it without
     * a check.
     */
    private ScenarioCreatePanel createPanel;

    @Override
    public JPanel createScenarioPanel(Application application, List<Scenario> scenarios, List<ElementItem> programs, List<Version> versions)
    {
        createPanel = new ScenarioCreatePanel(application, scenarios, programs, versions);
        return createPanel;
    }

    public AddInRoutineRunTimeParams getRunTimeParameters(Application application, AddInRoutine addInRoutine)
    {
        int noSalaryPlanInstances = 0;
        int noOperatingPlanInstances = 0;
        for(Application.RunningInstance ri : Application.getRunningInstances())
        {
            if(ri.toString().equals(application.getLocalName("Operating Plan"))) noOperatingPlanInstances++;
            if(ri.toString().equals(application.getLocalName("Salary Plan"))) noSalaryPlanInstances++;
        }
        if(noSalaryPlanInstances > 0 || noOperatingPlanInstances > 1)
        {
            application.Msg("Please close other Operating / Salary Plan instances when creating / switching scenarios");
            return null;
        }
        // The program list is cleared first, so it holds at most the one selected program.
        ScenarioRunTimeParams params = new ScenarioRunTimeParams(1);
        params.getPrograms().clear();
        if(createPanel != null)
        {
            ElementItem program = createPanel.getSelectedProgram();
            // When no program is selected, the list stays empty and only the description is sent.
            if(program != null) params.getPrograms().add(program);
            params.setDescription(createPanel.getDescription());
        }
        // Parameters are returned even without a panel, in which case they carry no program and no
        // description.
        return params;
    }

    @Override
    public void setRunTimeDialog(Application application, AddInRoutine addInRoutine, StdDialog dlg)
    {
        // Base dialog setup runs first, and then the panel takes over the OK and Cancel buttons.
        super.setRunTimeDialog(application, addInRoutine, dlg);
        if(createPanel != null)
            createPanel.refDialogButtons(dlg.getOkButton(), dlg.getCancelButton());
    }

    @Override
    public void setSelectedProgram(ElementItem program)
    {
        createPanel.setSelectedProgram(program);
    }

    @Override
    public ElementItem getSelectedProgram()
    {
        return createPanel.getSelectedProgram();
    }

    @Override
    protected void setActive(boolean active)
    {
        // Before the panel exists, changes to the active state are ignored.
        if(createPanel == null) return;
        createPanel.setActive(active);
    }

}
