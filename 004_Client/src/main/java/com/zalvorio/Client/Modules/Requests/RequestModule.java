/*
 * Builds and drives the Plan Requests screen. initializeModule creates the request data model and
 * a tab group of four components, and enterModule and exitModule forward the lifecycle to each of
 * them. enterModule reloads the model set on every entry. When the data cannot initialize the
 * capital plan, it shows a cover panel instead and stops.
 */
package com.zalvorio.Client.Modules.Requests;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.CapitalPlanModule;
import com.zalvorio.Client.Modules.ModuleComponentGroup;
import com.zalvorio.Client.Modules.Operating.WorkflowComponent.WorkflowComponent;
import com.zalvorio.Client.Modules.Requests.Administration.AdministrationComponent;
import com.zalvorio.Client.Modules.Requests.Operations.OperationsComponent;
import com.zalvorio.Client.Modules.Requests.Planning.ReqPlanningComponent;
import com.zalvorio.Client.UIComponents.ComponentFactory;

import java.awt.BorderLayout;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

/**
 * Main module for accessing Plan Requests for administrating, planning, and
 * workflow.
 * 
 */
public class RequestModule extends CapitalPlanModule
{
  private AdministrationComponent systemAdminComponent;
  private ReqPlanningComponent planningComponent;
  private WorkflowComponent workflowComponent;
  private OperationsComponent operationsComponent;

  public RequestModule(Application application)
  {
    super(application);
  }

  @Override
  protected boolean initializeModule()
  {
    // The data model is created first because each tab constructor takes it, except the workflow
    // tab, which gets the planning data model.
    this.dm = new RequestDataModel(application);
    this.dm.getPlanningDataModel().setModule(this);
    this.dm.addDataModelListener(this);

    application.setMessageBarMessage("Creating Plan Requests Components...");
    grp = new ModuleComponentGroup(application, this);
    grp.setBorder(null);
    grp.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
    systemAdminComponent = new AdministrationComponent(application, this,
        this.getDataModel());
    planningComponent = new ReqPlanningComponent(application, this,
        this.getDataModel());
    workflowComponent = new WorkflowComponent(application, this,
        this.dm.getPlanningDataModel(), new BorderLayout());
    operationsComponent = new OperationsComponent(application, this,
        this.getDataModel());

    grp.add(systemAdminComponent);
    grp.add(planningComponent);
    grp.add(workflowComponent);
    grp.add(operationsComponent);
    grp.initialize();
    this.getPanel().add(grp, BorderLayout.CENTER);
    // Index 1 is the planning tab, the second one added.
    grp.setSelectedIndex(1);
    application.setMessageBarReset();
    application.setCursorDefault();
    return true;
  }

  @Override
  public void enterModule()
  {
    // The planning cache is released before the model set reloads. The dirty flag is cleared once
    // fresh data is in.
    this.dm.getPlanningDataModel().releaseCache();
    application.setCursorWait();
    application.setMessageBarMessage("Loading Plan Requests data model...");
    this.dm.loadModelSet();
    setIsDirty(false);
    application.setMessageBarReset();
    application.setCursorDefault();

    int role = this.dm.getCapitalPlanRole();
    // With too little data, the panel is emptied and shows a localized cover message, and no tab
    // is entered.
    if (!this.dm.canInitializeCapitalPlan())
    {
      String title = this.getApplication().getLocalName(
          "Insufficient data to initialize Plan Requests module");
      this.getPanel().removeAll();
      this.getPanel().add(ComponentFactory.createCoverPanel(this.getPanel(), title));
      this.setLauncherToolbar(this);
      return;
    }
    // The tab group is restored before the current tab is entered. The planning tab is reselected
    // after every component's enterModule.
    restoreComponentGroup();
    if (grp != null && grp.getCurrentComponent() != null)
      grp.getCurrentComponent().enter();
    // Administration tab is only enabled for roles below 3
    grp.setEnabledAt(0, role < 3);
    systemAdminComponent.enterModule();
    planningComponent.enterModule();
    workflowComponent.enterModule();
    operationsComponent.enterModule();
    grp.setSelectedIndex(1);
  }

  @Override
  public void exitModule()
  {
    // The current tab exits first, then the data model, then each component.
    if (grp != null && grp.getCurrentComponent() != null)
      grp.getCurrentComponent().exit();
    this.dm.exit();
    this.getApplication().setMessageBarMessage("Closing versions...");
    systemAdminComponent.exitModule();
    planningComponent.exitModule();
    workflowComponent.exitModule();
    operationsComponent.exitModule();
    this.getApplication().setMessageBarMessage(" ");
  }

  public String getId()
  {
    return "Request";
  }

  public String getDisplayName()
  {
    return application.getLocalName("Plan Requests");
  }

  public ImageIcon getImageIconLarge()
  {
    return application.getImage(APP_REQUEST);
  }

  public boolean save()
  {
    application.setMessageBarMessage("Saving Plan Requests module ...");
    application.setCursorWait();
    // Editing in the tab group ends before the data model saves. Afterwards the dirty flag is
    // cleared and true is always returned.
    this.grp.endEditing();
    this.dm.save();
    setIsDirty(false);
    application.setMessageBarReset();
    application.setCursorDefault();
    application.repaintAppPanelNow();
    return true;
  }

  protected int askSave()
  {
    // A clean module returns NO_OPTION without a dialog. Otherwise the user's yes, no or cancel
    // choice from a localized "Save?" prompt is returned.
    if (!this.isDirty())
    {
      return JOptionPane.NO_OPTION;
    }
    int ret = JOptionPane
        .showConfirmDialog(this.getApplication().getAppFrame(), this
            .getApplication().getLocalName("Save")
            + this.getApplication().getLocalName("?"), this.getDisplayName(),
            JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
            this.getApplication().getImage(APP_REQUEST));
    return ret;
  }

  @Override
  public int getAppId()
  {
    return 10;
  }

  public RequestDataModel getDataModel()
  {
    return (RequestDataModel) this.dm;
  }
}
