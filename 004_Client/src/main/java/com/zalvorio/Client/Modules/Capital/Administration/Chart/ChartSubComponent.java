package com.zalvorio.Client.Modules.Capital.Administration.Chart;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.Modules.Capital.CapitalPlanDataModel;
import com.zalvorio.Client.Modules.Capital.CapitalPlanModule;
import com.zalvorio.Client.Modules.Capital.CapitalPlanSubComponentBase;
import com.zalvorio.Client.UIComponents.UIConstants;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class ChartSubComponent extends CapitalPlanSubComponentBase
{

  protected ProjectChartPanel chartPanel;

  public ChartSubComponent(Application application, CapitalPlanModule module,
                           CapitalPlanDataModel dataModel)
  {
    super(application, module, dataModel);
    // initialize runs inside the constructor after the base class is set up, so chartPanel exists
    // before enter or exit can be called.
    initialize();
  }

  /**
   * Called when the subcomponent comes into focus.
   */
  public void enter()
  {
    super.enter();
    // The base class enters before the chart panel. exit reverses this order so the chart panel
    // leaves first.
    chartPanel.enter();
  }

  /**
   * Called when the subcomponent is removed from focus.
   */
  public void exit()
  {
    chartPanel.exit();
    super.exit();
  }

  /**
   * Called to save changes.
   */
  public boolean save()
  {
    // There is nothing to persist here, so save always reports success.
    return true;
  }

  /**
   * Called to initialize the sub component.
   */
  public void initialize()
  {
    // Create the top level panel for the module.
    chartPanel = new ProjectChartPanel(
        getApplication(), new AdministrationWiredDataModel(getApplication(),
        getDataModel()), getModule());

    add(chartPanel, BorderLayout.CENTER);
  }

  /**
   * Returns an associated image for use by the navigation panel.
   */
  public ImageIcon getImageIcon()
  {
    return getApplication().getImage(UIConstants.CHART);
  }

  /**
   * Returns the ID of the sub component.
   */
  public String getId()
  {
    // This id is the navigation key for the subcomponent. The display name is localized
    // separately.
    return "Chart";
  }

  /**
   * Returns the display name of the sub component.
   */
  public String getDisplayName()
  {
    return getApplication().getLocalName("Chart");
  }

  public void endEditing()
  {
  }

  public void menuSelected(ActionEvent e, int actionId)
  {
  }

}
