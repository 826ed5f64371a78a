/*
 * Builds the System Administration module as a scrolling tab group of ten components that all
 * share one SystemAdminDataModel, created on the first initialize. enter, exit, endEditing and
 * save are forwarded to the group: enter reaches only the current component, while exit reaches
 * every one. save ends editing, saves the group, and clears the module's dirty flag only when that
 * succeeds.
 */
package com.zalvorio.Client.Modules.SystemAdmin;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.MenuManager.MenuManager;
import com.zalvorio.Client.Modules.ModuleBase;
import com.zalvorio.Client.Modules.ModuleComponent;
import com.zalvorio.Client.Modules.ModuleComponentBase;
import com.zalvorio.Client.Modules.ModuleComponentGroup;
import com.zalvorio.Client.Modules.SystemAdmin.AddInsComponent.AddInsComponent;
import com.zalvorio.Client.Modules.SystemAdmin.CacheComponent.CacheComponent;
import com.zalvorio.Client.Modules.SystemAdmin.LocalizationComponent.LocalizationComponent;
import com.zalvorio.Client.Modules.SystemAdmin.LocksComponent.LocksComponent;
import com.zalvorio.Client.Modules.SystemAdmin.ModulesComponent.ModulesComponent;
import com.zalvorio.Client.Modules.SystemAdmin.ParametersComponent.ParametersComponent;
import com.zalvorio.Client.Modules.SystemAdmin.ReportsComponent.ReportsComponent;
import com.zalvorio.Client.Modules.SystemAdmin.SQLComponent.SQLComponent;
import com.zalvorio.Client.Modules.SystemAdmin.SessionsComponent.SessionsComponent;
import com.zalvorio.Client.Modules.SystemAdmin.UsersComponent.UsersComponent;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class SystemAdminModule extends ModuleBase
{
    /**
     * Holds every component tab; stays null until initialize runs.
     */
    private ModuleComponentGroup grp;
    /**
     * A single instance is passed to each component so they all work on the same data.
     */
    private SystemAdminDataModel dm;

    public SystemAdminModule(Application application)
    {
        super(application);
    }

    public void enter()
    {
        // Before initialization there is no group or current component to enter, so only the base
        // enter runs.
        if (isInitialized() && grp != null && grp.getCurrentComponent() != null)
        {
            grp.getCurrentComponent().enter();
        }
        super.enter();
    }

    public void endEditing()
    {
        grp.endEditing();
    }

    public void exit()
    {
        // Each component's dirty flag is cleared before its exit, so a component such as
        // AddInsComponent, which keeps its lock while dirty, releases it here.
        if (grp != null)
        {
            for (ModuleComponent c : grp.getModuleComponents())
            {
                if (c instanceof ModuleComponentBase)
                {
                    ((ModuleComponentBase) c).setIsDirty(false);
                }
                c.exit();
            }
        }
        super.exit();
    }

    public String getId()
    {
        return "SystemAdmin";
    }

    public String getDisplayName()
    {
        return application.getLocalName("System Administration");
    }

    public ImageIcon getImageIconLarge()
    {
        return application.getImage(APP_SYSADMIN);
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

    public boolean initialize()
    {
        // Repeated calls return at once, so the data model and tabs are built only once.
        if (isInitialized())
        {
            return true;
        }
        application.setCursorWait();
        super.initialize();
        dm = new SystemAdminDataModel(application);

        application.setMessageBarMessage("Creating System Administration components...");

        grp = new ModuleComponentGroup(application, this);
        grp.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);

        // Tab order follows add order; each component gets its own BorderLayout and the same data
        // model.
        grp.add(new ModulesComponent(application, this, dm, new BorderLayout()));
        grp.add(new UsersComponent(application, this, dm, new BorderLayout()));
        grp.add(new LocalizationComponent(application, this, dm, new BorderLayout()));
        grp.add(new SQLComponent(application, this, dm, new BorderLayout()));
        grp.add(new LocksComponent(application, this, dm, new BorderLayout()));
        grp.add(new SessionsComponent(application, this, dm, new BorderLayout()));
        grp.add(new ParametersComponent(application, this, dm, new BorderLayout()));
        grp.add(new AddInsComponent(application, this, dm, new BorderLayout()));
        grp.add(new CacheComponent(application, this, dm, new BorderLayout()));
        grp.add(new ReportsComponent(application, this, dm, new BorderLayout()));

        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.setBorder(BorderFactory.createLineBorder(Color.lightGray, 1));
        mainPanel.add(grp, BorderLayout.CENTER);

        getPanel().add(mainPanel, BorderLayout.CENTER);

        application.setMessageBarReset();
        application.setCursorDefault();

        // The group is initialized only after all ten components are added and it has been placed
        // in the module panel.
        grp.initialize();
        return true;
    }

    public boolean save()
    {
        application.setMessageBarMessage("Saving System Administration module ...");
        application.setCursorWait();

        // Ends open edits first so the group's save runs with no edit in progress.
        grp.endEditing();

        boolean ret = false;
        try
        {
            ret = grp.save();
        }
        catch (Exception ex)
        {
            // An exception is printed and leaves ret false, so it counts as a failed save; the
            // message bar and cursor are reset either way.
            ex.printStackTrace();
        }
        application.setMessageBarReset();
        application.setCursorDefault();

        // On failure the module keeps its dirty flag.
        if (!ret)
        {
            return false;
        }

        setIsDirty(false);
        return true;
    }

    public void setInitialFocusComponent(JComponent comp)
    {

    }

    public boolean canExit()
    {
        return super.canExit();
    }

    public void deInitialize()
    {
        super.deInitialize();
    }

    public int getAppId()
    {
        return 1;
    }

}
