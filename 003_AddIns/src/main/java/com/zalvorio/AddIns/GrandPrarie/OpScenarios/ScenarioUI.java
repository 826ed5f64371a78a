/*
 * Client side of the scenario add-in. getRunTimeDialogPanel validates the routine's class and
 * version and collects Program items from the view's cell keys. It then asks the server to run
 * action 0 and hands the returned scenarios, programs and posting versions to a subclass's
 * createScenarioPanel. On failure it shows the message in a label and clears ok. setRunTimeDialog
 * then disables the dialog's OK button, so it must be called after the panel is built.
 */
package com.zalvorio.AddIns.GrandPrarie.OpScenarios;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInRoutineUI;
import com.zalvorio.Client.Transactions.CoreTransactions.ModelAdminTransactions;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineReturnValue;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineStaticParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

public abstract class ScenarioUI implements AddInRoutineUI
{
    private StdDialog dlg;

    /**
     * Starts true and is reset on each getRunTimeDialogPanel call; setRunTimeDialog reads it.
     */
    protected boolean ok = true;

    @Override
    public boolean isRunTimeParameters(AddInRoutine addIn)
    {
        return true;
    }

    @Override
    public boolean isStaticParameters(AddInRoutine addIn)
    {
        return false;
    }

    protected boolean check(Application app, AddInRoutine addIn, StringBuilder message)
    {
        // The class check reports through app.Msg, while the version check below appends to the
        // caller's message.
        if (!"Operating".equals(addIn.getVersionClassYear().getClassOutline().getClassId()))
        {
            app.Msg("Class must be Operating");
            return false;
        }

        Version version = addIn.getVersionClassYear().getVersion();
        // Same storage-version test as the server: the reversed, trimmed id must start with ")"
        // and have "(" at index 4.
        String vs = new StringBuffer(version.getVersionId()).reverse().toString().trim();
        // Scenario storage versions have ids ending in "(xxx)"
        if (vs.length() >= 5 && vs.startsWith(")") && vs.substring(4).startsWith("("))
        {
            message.append("Cannot create / change / delete scenarios in a version used to store scenarios");
            return false;
        }

        return true;
    }

    /**
     * Collects each distinct Program item from the view's cell keys, then sorts them. When none
     * are found, "No Programs defined" is appended to the message and an empty list is returned.
     */
    protected List<ElementItem> extractProgramsFromKeys(Application app, AddInRoutine addIn, StringBuilder message)
    {
        List<ElementItem> programs = new ArrayList();
        Element programElement = new Element("Program");

        if (addIn.getKeysFromView() != null)
        {
            for (CellKey cellKey : addIn.getKeysFromView().getCellKeysList())
            {
                ElementItem program = cellKey.getKeySegmentItem(programElement);
                if (program != null && !programs.contains(program))
                {
                    programs.add(program);
                }
            }
        }

        if (programs.isEmpty())
        {
            message.append("No Programs defined");
        }
        Collections.sort(programs);

        return programs;
    }

    protected ScenarioRunTimeParams getRunTimeSetupParameters(Application app, AddInRoutine addIn, StringBuilder message)
    {
        if (!check(app, addIn, message))
        {
            return null;
        }

        List<ElementItem> programs = extractProgramsFromKeys(app, addIn, message);
        if (programs.isEmpty())
        {
            return null;
        }

        // Action 0 asks the server to retrieve scenarios. The params go on the routine before it
        // is executed so the server receives them.
        ScenarioRunTimeParams params = new ScenarioRunTimeParams(0);
        addIn.setRunTimeParams(params);
        params.setPrograms(programs);

        // Run-time keys are turned off and the view keys dropped, so only the program list goes to
        // the server.
        addIn.setRunTimeKeys(false);
        addIn.setKeysFromView(null);

        // Retrieve all the scenarios
        AddInRoutineReturnValue sparams = (new ModelAdminTransactions(app)).executeAddInRoutine(app.getMainPipe(), addIn);

        if (sparams != null && sparams instanceof ScenarioRunTimeParams)
        {
            ((ScenarioRunTimeParams)sparams).setPrograms(programs);
            return (ScenarioRunTimeParams)sparams;
        }

        message.append("Cannot retrieve scenarios");

        return null;
    }

    @Override
    public JPanel getRunTimeDialogPanel(Application app, AddInRoutine addIn)
    {
        StringBuilder message = new StringBuilder();

        ScenarioRunTimeParams params = getRunTimeSetupParameters(app, addIn, message);

        if (params == null)
        {
            // Show the error message instead of the scenario panel
            JLabel label = ComponentFactory.createFixedSizeLabel(message.toString(), 600, 40, 0, false);
            label.setFont(CommonUtilities.largeFontBold);

            JPanel panel = new JPanel();
            panel.add(label);
            ok = false;
            return panel;
        }

        ok = true;

        List<Scenario> scenarios = params.getScenarios();
        List<ElementItem> programs = params.getPrograms();
        List<Version> versions = params.getPostingVersions();

        return createScenarioPanel(app, scenarios, programs, versions);
    }

    public abstract JPanel createScenarioPanel(Application app, List<Scenario> scenarios, List<ElementItem> programs, List<Version> versions);

    public abstract void setSelectedProgram(ElementItem selectedProgram);

    public abstract ElementItem getSelectedProgram();

    protected void setActive(boolean isActive)
    {

    }

    @Override
    public JPanel getStaticDialogPanel(Application app, AddInRoutine addIn)
    {
        return new JPanel();
    }

    @Override
    public AddInRoutineStaticParams getStaticParameters(Application app, AddInRoutine addIn)
    {
        return null;
    }

    @Override
    public void setRunTimeDialog(Application app, AddInRoutine addIn, StdDialog dlg)
    {
        // The dialog is stored in every case; OK is disabled only when the panel could not be
        // built.
        this.dlg = dlg;
        if(dlg != null && !ok)
        {
            dlg.getOkButton().setEnabled(false);
        }
    }

    @Override
    public void setStaticDialog(Application app, AddInRoutine addIn, StdDialog dlg)
    {

    }

    @Override
    public void processPostAddInRoutine(Application app, AddInRoutine addIn)
    {

    }
}
