/*
 * Panel that hosts the view designer, with the toolbar at the top and the column-and-row body
 * panel in the centre. setComponentStates clears and rebuilds everything, and builds nothing when
 * there is no view definition. A ScrollingSynchronizer keeps the header table scrolled in step
 * with the body table.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions.ViewDesigner;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions.ViewAbstractPanel;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions.ViewDefinitionWiring;
import com.zalvorio.Client.UIComponents.Misc.ScrollingSynchronizer;

import java.awt.BorderLayout;

public class ViewDesignerPanel extends ViewAbstractPanel 
{
  /**
   * Created once per panel and passed to every rebuilt body panel, so the same toolbar is reused
   * across rebuilds.
   */
  private ViewVisualizerToolbarManager toolbarManager = new ViewVisualizerToolbarManager(getApplication());

  public ViewDesignerPanel(Application application, ViewDefinitionWiring wiring, ModelAdminDataModel dataModel) 
  {
    super(application, wiring, dataModel);
  }

  @Override
  public void setComponentStates()
  {
    // Clears the old components first; otherwise each call would add another toolbar and body
    // panel.
    removeAll();
    if (getWiring().getViewDefinition() == null) return;
    setupPanel();
  }
  
  @Override
  protected void setupPanel()
  {
    if (getWiring().getViewDefinition() == null) return;
    
    VisualizerColumnRowsPanel bodyPanel = new VisualizerColumnRowsPanel(getApplication(), getWiring(), toolbarManager);

    //Keep the header table scrolled in step with the body table
    ScrollingSynchronizer ss = new ScrollingSynchronizer(bodyPanel.getBodyTable().getScrollTable(), bodyPanel.getBodyTable().getScrollPane(), 0);

    ss.add(bodyPanel.getHeaderTable().getScrollTable(), bodyPanel.getHeaderTable().getScrollPane(), false, 0);

    add(toolbarManager.getToolBar(), BorderLayout.NORTH);
    add(bodyPanel, BorderLayout.CENTER);
  }

  @Override
  public void setComponentLists() 
  {
    
  }
}
