/*
 * Wraps the class element range table model in a fixed-size panel. The constructor builds the
 * model, shows it in a BaseTable inside a BaseTableAssembly with the tool bar and row selection
 * indicator removed, and places that on the west side. Every other method forwards to that one
 * table model, so listener registration, wiring to the data model, list-provider resets and
 * editing control all reach the same instance.
 */
package com.zalvorio.Client.Modules.UIShared.ClassElementRangeSelector;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.ModelAdmin.UIShared.ElementItemListProviderManager;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.Wiring.WiredComponent;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class ClassElementRangePanel
    extends JPanel implements WiredComponent {

  private ClassElementRangeTableModel tableModel;

  public ClassElementRangePanel(
      Application application, int id, WiredDataModel wiredModel,
      ModelAdminDataModel modelAdminDataModel) {
    // Builds an ElementItemListProviderManager from the application and model admin data, then
    // delegates to the second constructor.
    this(application, id, wiredModel, new ElementItemListProviderManager(
        application,
        modelAdminDataModel ));
  }

  public ClassElementRangePanel(
      Application application, int id, WiredDataModel wiredModel,
      ElementItemListProviderManager listProviderManager) {

    super(new BorderLayout());

    tableModel = new ClassElementRangeTableModel(application, id, wiredModel,
        listProviderManager);

    BaseTable table = new BaseTable(tableModel);
    table.setPreferredHeight(120);

    BaseTableAssembly assembly = new BaseTableAssembly(application, table);
    assembly.removeToolBar();
    assembly.removeRowSelectionIndicator();

    // BorderLayout gives a WEST component its preferred width, so the table keeps its column
    // widths instead of stretching across the panel.
    add(assembly, BorderLayout.WEST);
  }

  /**
   * Listeners are held by the list provider manager's ActionListenerManager and fire after each
   * cell edit or pruning of stale ranges.
   */
  public void addActionListener(ActionListener list) {
    tableModel.getListenerManager().addActionListener(list
        );
  }

  public void removeActionListener(ActionListener list) {
    tableModel.getListenerManager().removeActionListener(list
        );
  }

  public void resetLists() {
    tableModel.resetListProviders();
  }

  public void updateModelFromComponent() {
    tableModel.updateModelFromComponent();
  }

  public void updateComponentFromModel() {
    tableModel.updateComponentFromModel();
  }

  public WiredDataModel getDataModel() {
    return tableModel.getDataModel();
  }

  public int getBaseComponentId() {
    return tableModel.getBaseComponentId();
  }

  public JComponent getBaseComponent() {
    return tableModel.getBaseComponent();
  }

  /**
   * Only the table is switched, and the panel itself is not; the model's isCellEditable checks the
   * table's enabled state, so disabling locks every cell.
   */
  public void setEnabled(boolean state) {
    tableModel.getBaseTable().setEnabled(state);
  }

  public void endEditing(){
    tableModel.endEdit();
  }

  public void cancelEditing(){
    tableModel.cancelEdit();
  }
}
