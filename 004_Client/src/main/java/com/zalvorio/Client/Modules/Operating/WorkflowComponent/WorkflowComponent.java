/*
 * Operating-module page that hosts a WorkflowPanel bound to the shared OperatingDataModel.
 * initialize must run before enter or exit, since it creates the panel they call. On enter, the
 * data model's workflow set is loaded under a wait cursor and status message before the panel
 * refreshes, and the base class is told last. On exit the panel finishes before the base class
 * does. Save always reports success, and menu actions are ignored.
 */
package com.zalvorio.Client.Modules.Operating.WorkflowComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.Modules.Operating.OperatingComponentBase;
import com.zalvorio.Client.Modules.Operating.OperatingDataModel;
import com.zalvorio.Client.UIComponents.UIConstants;

import java.awt.BorderLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class WorkflowComponent extends OperatingComponentBase
{
    private OperatingDataModel dm;
    private WorkflowPanel workflowPanel;

    public WorkflowComponent(Application application, Module module, OperatingDataModel dm, LayoutManager lm)
    {
        super(application, module, lm);
        this.dm = dm;
    }

    public void initialize()
    {
        super.initialize();
        // Clears earlier children, so repeated initialization leaves a single panel.
        removeAll();
        workflowPanel = new WorkflowPanel(getApplication(), this, dm);
        add(workflowPanel, BorderLayout.CENTER);
    }

    public void enterModule()
    {
    }

    public void enter()
    {
        getApplication().setMessageBarMessage("Loading Workflow parameters...");
        getApplication().setCursorWait();
        // Loaded before workflowPanel.enter so the panel works from the current workflow set.
        dm.loadWorkflowSet();
        workflowPanel.enter();
        getApplication().setCursorDefault();
        getApplication().setMessageBarReset();
        super.enter();
    }

    public void endEditing()
    {
    }

    public void exitModule()
    {
        
    }

    public void exit()
    {
        workflowPanel.exit();
        super.exit();
    }

    public void abandon()
    {
        
    }

    public String getDisplayName()
    {
        return getApplication().getLocalName("Workflow");
    }

    public String getId()
    {
        // Fixed identifier, not localized, unlike the display name.
        return "Operating - Workflow";
    }

    public ImageIcon getImageIcon()
    {
        return getApplication().getImage(UIConstants.WORKFLOW);
    }

    public void menuSelected(ActionEvent e, int actionId)
    {

    }

    public boolean save()
    {
        return true;
    }

    public WorkflowPanel getWorkflowPanel()
    {
        return workflowPanel;
    }
}
