/*
 * Lets the designer limit which element items a report level shows, using a checkbox and a table
 * of ranges. setReportLevel clears the ranges, then picks the range element and item-list provider
 * from the level type. It reuses a cached provider when an equal one was seen before, then
 * refreshes the wired components and the component states. setupPanel must run before
 * setReportLevel or setComponentStates, because createElementPanel builds limitRange and
 * rangesTableModel.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignLevels;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.ModelAdmin.UIShared.ElementItemListProvider;
import com.zalvorio.Client.Modules.ModelAdmin.UIShared.TreeLevelListProvider;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportAbstractDesignSubComponentPanel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignWiredDataModel;
import com.zalvorio.Client.Modules.UIShared.RangeSelector.RangeItemListProvider;
import com.zalvorio.Client.Modules.UIShared.RangeSelector.RangesWiredTableModel;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.TreeLevel;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportLevel;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Title:        ReportLevelsLimitationsPanel<p>
 * Description:  This panel is used to limit the value range for a specific level in the report.
 */
public class ReportLevelsLimitationsPanel extends ReportAbstractDesignSubComponentPanel {
  private JCheckBox                   limitRange;
  private BaseTable                   rangesTable;
  private RangesWiredTableModel       rangesTableModel;
  /**
   * This is a cache of providers already created. When the user returns to an earlier level, the
   * stored instance is used instead of the new equal one.
   */
  private Vector<RangeItemListProvider> itemListProviders = new Vector<RangeItemListProvider>();
  private ReportLevel                 reportLevel;
  /**
   * The model is created once in the constructor and given to every provider.
   */
  private ModelAdminDataModel         modelAdminDataModel;

  public ReportLevelsLimitationsPanel(Application appl, ReportDesignWiredDataModel wiredDataModel) {
    super(appl, wiredDataModel);
    modelAdminDataModel = new ModelAdminDataModel(appl);
  }

  public void setupPanel() {
    add(createElementPanel(), BorderLayout.WEST);
  }

  public void setReportLevel(ReportLevel reportLevel) {
    this.reportLevel = reportLevel;
    // The ranges are cleared even when the level is null, so the table never shows ranges from the
    // previous level.
    rangesTableModel.setRanges(new Vector<>());
    if (reportLevel != null) {
      RangeItemListProvider elp = null;
      // Types 0 and 1 both use the level's element, and type 2 uses its tree level. For any other
      // type elp stays null and no provider is set.
      switch (reportLevel.getType()) {
        case 0:
        case 1: {
          Element el = reportLevel.getElement();
          rangesTableModel.setRangeElement(el);
          elp = new ElementItemListProvider(getApplication(), modelAdminDataModel, el);
          break;
        }
        case 2: {
          TreeLevel treeLevel = reportLevel.getTreeLevel();
          rangesTableModel.setRangeElement(treeLevel);
          // The tree-level provider also receives the level's base element.
          elp = new TreeLevelListProvider(getApplication(), modelAdminDataModel, treeLevel, reportLevel.getBaseElement());
          break;
        }

      }
      if (elp != null) {
        // This relies on the provider's equality. If a match is cached, that instance replaces the
        // newly built one; otherwise the new one is stored.
        if (itemListProviders.contains(elp))
          elp = itemListProviders.elementAt(itemListProviders.indexOf(elp));
        else
          itemListProviders.addElement(elp);
        rangesTableModel.setRangeItemListProvider(elp);
      }
    }
    // The wired values are refreshed first so that limitRange holds the new level's value before
    // setComponentStates reads it.
    updateWiredComponents();
    setComponentStates();
  }

  /**
   * setComponentStates - sets the states of the panel's components.
   * The components are only enabled when a report level is assigned.
   */
  public void setComponentStates() {
      // Everything starts disabled, so each early return below leaves the panel and table off.
      setEnabled(false);
      rangesTableModel.getBaseTable().setEnabled(false);
      if (reportLevel == null)
        return;
      if (!getWiring().getDataModel().canDesignReport(getWiring().getReport()))
        return;
      if (reportLevel.getType() == 3)
        return;
      // A type 2 level is editable only when its tree level is a node id.
      if (reportLevel.getType() == 2 && !reportLevel.getTreeLevel().isNodeId())
        return;
      // For example, a pivot level that is not single-row stays disabled.
      if (reportLevel.isPivot() && !reportLevel.isSingleRow())
        return;

      setEnabled(true);
      // The table needs limitRange to be checked as well as the panel being enabled.
      rangesTableModel.getBaseTable().setEnabled(limitRange.isSelected()); // in addition to others
   }

  private JPanel createElementPanel() {
    JPanel limitPanel = new JPanel();
    limitPanel.setLayout(new BorderLayout());
    JPanel containerPanel = new JPanel(new BorderLayout());
    limitPanel.add(containerPanel, BorderLayout.WEST);
    limitRange = new JCheckBox(getApplication().getLocalName("Limit displayed element items"));
    ComponentFactory.createFixedSizeComponent(200, 20, limitRange);
    containerPanel.add(limitRange, BorderLayout.NORTH);

    // The table model is wired with the same id that is passed to addWiredComponent below.
    rangesTableModel = new RangesWiredTableModel(getApplication(), getWiring(), 3242);
    rangesTable = new BaseTable(rangesTableModel);
    rangesTable.setRowHeight(20);
    rangesTable.setHeaderHeight(40);
    rangesTable.setPreferredHeight(80);
    BaseTableAssembly rpt = new BaseTableAssembly(getApplication(), rangesTable);
    // The insert-before and insert-after row buttons are removed from the table's toolbar.
    rpt.getToolBar().remove(rpt.getInsertAfterRowButton());
    rpt.getToolBar().remove(rpt.getInsertBeforeRowButton());
    containerPanel.add(rpt, BorderLayout.CENTER);

    addWiredComponent(limitRange, 3240);
    addWiredComponent(rangesTableModel, 3242);
    
    return limitPanel;
  }


}
