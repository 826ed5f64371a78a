/*
 * Hosts a ProjectsPanel as a capital-plan sub-component and wires it to a fresh
 * AdministrationWiredDataModel in the constructor. On enter() it reloads the project list when the
 * data model asks for that and snapshots the projects element's lock. It then runs the base enter,
 * restores that lock holder and only then enters the panel. exit() leaves the panel before the
 * base class.
 */
package com.zalvorio.Client.Modules.Capital.Administration.Projects;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.Modules.Capital.CapitalPlanDataModel;
import com.zalvorio.Client.Modules.Capital.CapitalPlanModule;
import com.zalvorio.Client.Modules.Capital.CapitalPlanSubComponentBase;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Interfaces.Lockable;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class ProjectsSubComponent extends CapitalPlanSubComponentBase {

    protected ProjectsPanel projectsPanel;
    private Lockable lockable;

    public ProjectsSubComponent(Application application,
                                      CapitalPlanModule module,
                                      CapitalPlanDataModel dataModel) {
      super(application, module, dataModel);
      initialize();
    }
    /**
     * Returns the stripped clone taken in enter(), or null before enter() has first run.
     */
    protected Lockable getLockable() {
      return lockable;
    }
    public void enter() {
        if (getDataModel().isReloadProjectList()) {
           getDataModel().loadProjects();
        }
        // The clone is taken before super.enter(), so the lock holder copied back below is the one
        // recorded at this point, whatever the base class does in between.
        lockable = getDataModel().getModelDataSet().getCapitalProjects().getElement().cloneStripped();
        super.enter();
        if (lockable != null) {
          Element e = getDataModel().getModelDataSet().getCapitalProjects().getElement();
          e.setLock(lockable.whoHasLock());
        }
        projectsPanel.enter();
    }
    public void exit() {
        projectsPanel.exit();
        super.exit();
    }
   public boolean save() {
       return true;
   }
    public void initialize() {
        projectsPanel = new ProjectsPanel(getApplication(),
                new AdministrationWiredDataModel(getApplication(), getDataModel()), getModule());
        add(projectsPanel,  BorderLayout.CENTER);
    }

    public ImageIcon getImageIcon() {
        return getApplication().getImage(UIConstants.PROJECT_SMALL);
    }

    public String getId() {
      return "Projects";
    }

    public String getDisplayName() {
      return getApplication().getLocalName("Projects");
    }

    public void endEditing() {

    }

    public void menuSelected(ActionEvent e,int id) {

    }
}
