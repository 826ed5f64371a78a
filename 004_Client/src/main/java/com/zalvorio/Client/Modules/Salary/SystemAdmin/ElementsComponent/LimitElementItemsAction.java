/*
 * Lets the user limit which element items are displayed, by editing either the account or the
 * department RangeInfo of the salary plan's element mapping, chosen by isAccount. Each run opens a
 * new modal StdDialog but reuses one lazily built inner panel. setInitialState loads a copy of the
 * stored ranges into a RangesTableModel. Only when the dialog closes with OK does updateRangeInfo
 * write the check box state and the edited ranges back and mark the mapping and component dirty.
 * The OK button stays disabled until the panel receives an event from the check box or the table.
 */
package com.zalvorio.Client.Modules.Salary.SystemAdmin.ElementsComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.ModelAdmin.UIShared.ElementItemListProvider;
import com.zalvorio.Client.Modules.Salary.SalaryPlanDataModel;
import com.zalvorio.Client.Modules.UIShared.RangeSelector.RangesTableModel;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.RangeInfo;
import com.zalvorio.ClientServer.Interfaces.RangeItem;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

public class LimitElementItemsAction extends AbstractAction {
  private Application application;
  private SalaryPlanDataModel dm;
  private ComponentState componentState;
  private boolean isAccount;
  private LimitElementItemsPanel limitPanel;
  private StdDialog dlg;

  public LimitElementItemsAction(Application application, SalaryPlanDataModel dm, ComponentState componentState,
      boolean isAccount) {
    super("...");
    this.application = application;
    this.dm = dm;
    this.componentState = componentState;
    this.isAccount = isAccount;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    showDialog();
  }

  private void showDialog() {
    // The dialog is rebuilt on every run, and the panel's listener enables OK through the shared
    // dlg field, so that always reaches the dialog now showing.
    dlg = new StdDialog(application.getAppFrame(), application, application.getLocalName("Limit Element Items"), true);

    try {
      dlg.setupWindow();

      // The panel is built once and kept between runs; setInitialState below resets its contents
      // from the model each time.
      if (limitPanel == null) {
        limitPanel = new LimitElementItemsPanel();
      }

      // Ends any edit still pending in the table before its contents are replaced.
      limitPanel.getRangesTableModel().endEdit();
      limitPanel.setInitialState();

      // The panel takes the place of the dialog's tabbed pane.
      dlg.getTopPanel().remove(dlg.getTabbedPane());
      dlg.getTopPanel().add(limitPanel, BorderLayout.CENTER);

      dlg.getOkButton().setEnabled(false);

      dlg.pack();
      dlg.centerDialog();
      dlg.setVisible(true);

      // On cancel or close nothing is written back, because the table was working on a copy of the
      // ranges.
      if (dlg.getStatus().getCode() != StdDialog.ST_OK) {
        return;
      }

      // Commits a cell that may still be under edit, so its value is included in getRanges.
      limitPanel.getRangesTableModel().endEdit();
      limitPanel.updateRangeInfo();

      application.repaintAppPanelNow();
    } catch (Exception ex) {
      ex.printStackTrace();
      application.setCursorDefault();
    }
  }

  private RangeInfo getRangeInfo() {
    return (isAccount ? dm.getElementMapping().getAcctRangeInfo() : dm.getElementMapping().getDeptRangeInfo());
  }

  private class LimitElementItemsPanel extends JPanel implements ActionListener {
    private JCheckBox limitCheckBox;
    private RangesTableModel rangesTableModel;

    public LimitElementItemsPanel() {

      setLayout(new SpringLayout());
      setBorder(ComponentFactory.createStandardTitledBorder(application.getLocalName("Limit")));

      limitCheckBox = new JCheckBox(application.getLocalName("Limit displayed element items"));
      ComponentFactory.createFixedSizeComponent(230, 20, limitCheckBox);

      add(ComponentFactory.createLeftPanel(limitCheckBox));

      rangesTableModel = new RangesTableModel(application);
      BaseTable rangesTable = new BaseTable(getRangesTableModel());
      rangesTable.setRowHeight(20);
      rangesTable.setHeaderHeight(40);
      rangesTable.setPreferredHeight(120);

      BaseTableAssembly assembly = new BaseTableAssembly(application, rangesTable);

      add(assembly);

      SpringUtilities.makeCompactGrid(this, 2, 1, 0, 0, 0, 2);

    }

    public void setInitialState() {
      // Listeners are detached while the state is loaded, so that setSelected and setRanges do not
      // fire events that would enable OK; they are attached again at the end.
      limitCheckBox.removeActionListener(this);
      getRangesTableModel().removeActionListener(this);

      RangeInfo rangeInfo = getRangeInfo();

      getRangesTableModel().setRangeElement(rangeInfo.getElement());
      getRangesTableModel()
          .setRangeItemListProvider(new ItemListProvider(application, null, rangeInfo.getElement()));

      getRangesTableModel().getInvalidRanges().clear();
      // Vector.clone is a shallow copy, so adding or removing rows does not touch the stored list
      // until updateRangeInfo.
      getRangesTableModel().setRanges((Vector) rangeInfo.getRanges().clone());

      // Ranges can be edited only while limiting is on.
      getRangesTableModel().setEditable(rangeInfo.isLimited());
      limitCheckBox.setSelected(rangeInfo.isLimited());

      limitCheckBox.addActionListener(this);
      getRangesTableModel().addActionListener(this);
    }

    public void updateRangeInfo() {
      RangeInfo rangeInfo = getRangeInfo();
      rangeInfo.setLimited(limitCheckBox.isSelected());
      // Clearing and refilling keeps the same Vector instance that RangeInfo already holds.
      rangeInfo.getRanges().clear();
      rangeInfo.getRanges().addAll(getRangesTableModel().getRanges());

      dm.setElementMappingDirty(true);
      componentState.setDirty(true);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // Any event from the table or the check box enables OK, but only the check box switches the
      // table's editability.
      if (e.getSource() == limitCheckBox) {
        getRangesTableModel().setEditable(limitCheckBox.isSelected());
        getRangesTableModel().getBaseTable().repaint();
      }

      dlg.getOkButton().setEnabled(true);
    }

    public RangesTableModel getRangesTableModel() {
      return rangesTableModel;
    }
  }

  /**
   * Ignores its data model and element arguments, which are passed as null and the current
   * element. Each getItemList call builds a new list from the element of whichever RangeInfo is
   * current.
   */
  private class ItemListProvider extends ElementItemListProvider {
    public ItemListProvider(Application application, ModelAdminDataModel dm, Element element) {
      super(application, dm, element);
    }

    @Override
    public Vector<RangeItem> getItemList() {
      Vector<RangeItem> itemList = new Vector<RangeItem>();
      itemList.addAll(getRangeInfo().getElement().getElementItems());

      return itemList;
    }
  }
}
