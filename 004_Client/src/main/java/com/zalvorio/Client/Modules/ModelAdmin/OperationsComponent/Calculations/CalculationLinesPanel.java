/*
 * Wraps the calculation lines table in a panel that takes part in the wiring as a component with
 * its own id. resetTable clears the panel and builds a fresh table model and table inside a table
 * assembly. Its calculation argument only decides whether the first cell gets selected; it is not
 * handed to the new model.
 */
package com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.Calculations;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.Wiring.WiredComponent;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.Calculation;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public class CalculationLinesPanel extends JPanel implements WiredComponent {  
  private CalculationLinesTableModel tableModel;
  private int componentId;
  private Application application;
  private ModelAdminDataModel dataModel;
  private CalculationWiredDataModel wiredDataModel;

  public CalculationLinesPanel(Application application , int componentId , CalculationWiredDataModel wiredDataModel, ModelAdminDataModel dataModel) {
  	super(new BorderLayout());
    this.componentId = componentId;
    this.application = application;
    this.wiredDataModel = wiredDataModel;
    this.dataModel = dataModel;

    // The constructor builds an empty table right away, so tableModel is never null once the panel
    // exists.
    resetTable(null);
  }

  public void resetTable(Calculation calc) {
    removeAll();

    // Each reset creates a new model instance, so callers should fetch it again through
    // getTableModel rather than keep an old reference.
    tableModel = new CalculationLinesTableModel(application, dataModel, wiredDataModel);

    BaseTable table = new BaseTable(tableModel);
    table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    // With auto-resize off, the columns keep their own widths instead of being stretched to fit
    // the panel.
    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    table.setPreferredHeight(120);
    table.setRowHeight(22);

    BaseTableAssembly assembly = new BaseTableAssembly(application , table);

    // select the first cell when a calculation is given
    if(calc != null)
      table.setSelectedCell(0, 0);
 
    // In the WEST position of BorderLayout, the assembly keeps its preferred width and is
    // stretched only vertically. revalidate and repaint are needed because the children are
    // replaced after the panel may already be on screen.
    add(assembly,BorderLayout.WEST);
    revalidate();
    repaint();
  }

  public void updateModelFromComponent() {
  }

  public void updateComponentFromModel() {
  }

  public WiredDataModel getDataModel() {
    return wiredDataModel;
  }

  public int getBaseComponentId() {
    return componentId;
  }

  public JComponent getBaseComponent() {
    return this;
  }

  /**
   * This enables or disables only the table; the panel's own enabled flag is never changed,
   * because super.setEnabled is not called.
   */
  public void setEnabled(boolean state) {
    tableModel.getBaseTable().setEnabled(state);
  }

  public CalculationLinesTableModel getTableModel() {
    return tableModel;
  }

}
