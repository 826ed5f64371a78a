/*
 * Hosts a ProjectDetailsPanel as the centre of a capital-plan sub-component, built once from the
 * constructor with its own AdministrationWiredDataModel over the shared data model. Lifecycle
 * calls reach the panel in mirrored order: enter() runs the base class first and then the panel,
 * exit() runs the panel first and then the base class, and endEditing() goes straight to the
 * panel. save() reports success without doing any work, and menu selections are ignored.
 */
package com.zalvorio.Client.Modules.Capital.Administration.Projects;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.Modules.Capital.CapitalPlanDataModel;
import com.zalvorio.Client.Modules.Capital.CapitalPlanModule;
import com.zalvorio.Client.Modules.Capital.CapitalPlanSubComponentBase;
import com.zalvorio.Client.UIComponents.UIConstants;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class ProjectDetailsSubComponent extends CapitalPlanSubComponentBase {

    protected ProjectDetailsPanel projectDetailsPanel;

    public ProjectDetailsSubComponent(Application application,
                                      CapitalPlanModule module,
                                      CapitalPlanDataModel dataModel) {
      super(application, module, dataModel);
      initialize();
    }
    public void enter() {
        super.enter();
        projectDetailsPanel.enter();
    }
    public void exit() {
        projectDetailsPanel.exit();
        super.exit();
    }
   public boolean save() {
       return true;
   }
    public void initialize() {
        projectDetailsPanel = new ProjectDetailsPanel(getApplication(),
                new AdministrationWiredDataModel(getApplication(), getDataModel()), getModule());
        add(projectDetailsPanel,  BorderLayout.CENTER);
    }

    public ImageIcon getImageIcon() {
        return getApplication().getImage(UIConstants.REPORT_SMALL);
    }

    /**
     * The same literal serves as the fixed id here and, in getDisplayName, as the key looked up
     * for the localized name.
     */
    public String getId() {
      return "Project Report";
    }

    public String getDisplayName() {
      return getApplication().getLocalName("Project Report");
    }

    public void endEditing() {
        projectDetailsPanel.endEditing();
    }

    public void menuSelected(ActionEvent e,int id) {

    }
}
