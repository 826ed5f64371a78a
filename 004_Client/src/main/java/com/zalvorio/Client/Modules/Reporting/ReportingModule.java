/*
 * Module shell for reporting. On first initialize it builds a bordered main panel, creates the
 * ReportingDataModel and then the ReportingComponent, and places the component in the centre.
 * enter, exit and save forward to the component and the data model in a fixed order, and
 * subclasses can supply another component by overriding createReportingComponent.
 */
package com.zalvorio.Client.Modules.Reporting;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.MenuManager.MenuManager;
import com.zalvorio.Client.Modules.ModuleBase;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class ReportingModule extends ModuleBase
{

    public ReportingModule(Application application)
    {
        super(application);
    }

    public boolean initialize()
    {
        // A second call returns true at once, so the model and component are built only once.
        if (isInitialized())
        {
            return true;
        } else
        {
            application.setCursorWait();
            super.initialize();
            JPanel mainPanel = new JPanel(new BorderLayout());
            mainPanel.setBorder(BorderFactory.createLineBorder(Color.lightGray, 1));
            getPanel().add(mainPanel, "Center");
            // The model has to exist before createReportingComponent, which passes it to the
            // component.
            dataModel = new ReportingDataModel(application, this);
            application.setMessageBarMessage("Creating Reporting component...");
            reportingComponent = createReportingComponent();
            reportingComponent.initialize();
            mainPanel.add(reportingComponent, "Center");
            application.setMessageBarReset();
            application.setCursorDefault();
            return true;
        }
    }

    /**
     * Called from initialize after dataModel is set.
     */
    protected ReportingComponent createReportingComponent()
    {
        return new ReportingComponent(application, this, dataModel, new BorderLayout());
    }

    public void enter()
    {
        // Records the state before the base enter runs; only a module already initialized at that
        // point gets the extra enter call ahead of enterModule.
        boolean init = isInitialized();
        enterBase();
        if (init)
            reportingComponent.enter();
        reportingComponent.enterModule();
        reportingComponent.enter();
        // Server caches are dropped on every entry, and the model's exited flag is then cleared.
        dataModel.releaseCache();
        dataModel.enter();
    }

    public final void enterBase()
    {
        super.enter();
    }

    public void exit()
    {
        getApplication().setMessageBarMessage("Releasing locked / cached data...");
        reportingComponent.exit();
        reportingComponent.exitModule();
        // The model releases locks and caches after the component has left.
        dataModel.exit();
        getApplication().setMessageBarMessage("Closing reports...");
        reportingComponent.exitModule();
        exitBase();
        getApplication().setMessageBarReset();
    }

    public final void exitBase()
    {
        super.exit();
    }

    public boolean save()
    {
        // Ends editing first so pending edits are in the model before it saves.
        reportingComponent.endEditing();
        application.setMessageBarMessage("Saving Reporting module ...");
        application.setCursorWait();
        boolean ret = dataModel.save();
        if (ret)
            setIsDirty(false);
        application.setCursorDefault();
        application.setMessageBarReset();
        application.repaintAppPanelNow();
        return ret;
    }

    public void endEditing()
    {
        reportingComponent.endEditing();
    }

    public String getId()
    {
        return "Reporting";
    }

    public String getDisplayName()
    {
        return application.getLocalName("Reporting");
    }

    public ImageIcon getImageIconLarge()
    {
        return application.getImage(APP_REPORTING);
    }

    public ImageIcon getImageIconSmall()
    {
        return null;
    }

    public JComponent getInitialFocusComponent()
    {
        return null;
    }

    public MenuManager getMenuManager()
    {
        return super.getMenuManager();
    }

    public void setInitialFocusComponent(JComponent comp)
    {
    }

    public boolean canExit()
    {
        // Before initialize there is no component, so the module can always exit.
        if (reportingComponent == null)
            return true;
        else
            return reportingComponent.canExit();
    }

    public void deInitialize()
    {
        super.deInitialize();
    }

    public int getAppId()
    {
        return 5;
    }

    public ReportingDataModel getDataModel()
    {
        return dataModel;
    }

    /**
     * Null until initialize runs; protected so subclasses can reach them.
     */
    protected ReportingDataModel dataModel;
    protected ReportingComponent reportingComponent;
}
