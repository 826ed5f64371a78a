package com.zalvorio.Client.Modules.Capital.Administration.Chart;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.Modules.Capital.CapitalPlanDataModel;
import com.zalvorio.Client.Modules.Capital.CapitalPlanModule;
import com.zalvorio.Client.Modules.Capital.CapitalPlanSubComponentBase;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.Locking.CapitalPlanComponentLock;
import com.zalvorio.ClientServer.Interfaces.Lockable;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class ChartTemplateSubComponent extends CapitalPlanSubComponentBase
{

  protected ChartTemplatePanel chartTemplatePanel;

  public ChartTemplateSubComponent(Application application, CapitalPlanModule
                                   module,
                                   CapitalPlanDataModel dataModel)
  {
    super(application, module, dataModel);
    initialize();
  }

  /**
   * Returns a lockable object representing the locking for the sub component.
   */
  public Lockable getLockable()
  {
    // The lock is keyed by getId, so this subcomponent locks under "Groupings". ChartTemplatePanel
    // checks this lock before it allows edits.
    return new CapitalPlanComponentLock(getId());
  }

  /**
   * Called when the subcomponent comes into focus.
   */
  public void enter()
  {
    super.enter();
    chartTemplatePanel.enter();
  }

  /**
   * Called when the subcomponent is removed from focus.
   */
  public void exit()
  {
    chartTemplatePanel.exit();
    super.exit();
  }

  /**
   * Called to save changes.
   */
  public boolean save()
  {
    // Edits go through the wiring as they happen, so save has nothing left to do and always
    // succeeds.
    return true;
  }

  /**
   * Called to initialize the sub component.
   */
  public void initialize()
  {
    // Create the top level panel for the module.
    chartTemplatePanel = new ChartTemplatePanel(
        getApplication(), new AdministrationWiredDataModel(getApplication(),
        getDataModel()), getModule(), this);

    add(chartTemplatePanel, BorderLayout.CENTER);
  }

  /**
   * Returns an associated image for use by the navigation panel.
   */
  public ImageIcon getImageIcon()
  {
    return getApplication().getImage(UIConstants.ELEMENT_RELATED_SMALL);
  }

  /**
   * Returns the ID of the sub component.
   */
  public String getId()
  {
    // The id, "Groupings", differs from the class name. It is also used as the lock key in
    // getLockable.
    return "Groupings";
  }

  /**
   * Returns the display name of the sub component.
   */
  public String getDisplayName()
  {
    return getApplication().getLocalName("Groupings");
  }

  public void endEditing()
  {
  }

  public void menuSelected(ActionEvent e, int actionId)
  {
  }

}
