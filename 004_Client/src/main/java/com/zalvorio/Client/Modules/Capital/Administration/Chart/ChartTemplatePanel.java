package com.zalvorio.Client.Modules.Capital.Administration.Chart;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationAbstractWiredPanel;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.Modules.Capital.CapitalPlanSubComponentBase;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.Toolbar.ThinSeparator;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;

/**
 * This class represents the main panel for the administration chart templates.
 */
public class ChartTemplatePanel extends AdministrationAbstractWiredPanel
{

  /**
   * These strings are localized for the tab and chart titles. The localized forms also serve as
   * card names in the card panel.
   */
  public static final String EXPENDITURES = "Expenditures";
  public static final String FINANCING = "Financing";

  // components
  private ChartTemplateTableModel expendituresTableModel;
  private ChartTemplateTableModel financesTableModel;
  private JList classColumnsList;
  private WiredPieChart expendituresChart;
  private WiredPieChart financesChart;
  private JTabbedPane stp;
  private JPanel cards;

  // parent subcomponent
  private CapitalPlanSubComponentBase subComponent;

  /**
   * Class constructor.
   *
   * @param application  The main application class.
   * @param wiring       The component wiring class.
   * @param module       The parent module.
   * @param subComponent The parent sub compoment.
   */
  public ChartTemplatePanel(Application application,
                            AdministrationWiredDataModel wiring, Module module,
                            CapitalPlanSubComponentBase subComponent)
  {
    super(application, wiring, module);
    this.subComponent = subComponent;
  }

  /**
   * Sets up the panel.
   */
  protected void setupPanel()
  {
    // Create the expenditures and finances table models.
    expendituresTableModel = new ChartTemplateTableModel(getApplication(),
        getWiring(), 80100,
        true);
    // The numbers 80100 to 80500 are the wiring ids for the components. Each must stay distinct
    // within this wiring.
    JPanel expendituresPanel = createTablePanel(expendituresTableModel);
    financesTableModel = new ChartTemplateTableModel(getApplication(),
        getWiring(), 80200,
        false);
    JPanel financesPanel = createTablePanel(financesTableModel);

    // Class columns list.
    classColumnsList = new JList(new Vector())
    {
      public Dimension getPreferredSize()
      {
        Dimension d = super.getPreferredSize();
        // The list width is held at a minimum of 150 pixels so it does not collapse while it is
        // empty.
        return new Dimension(d.width < 150 ? 150 : d.width, d.height);
      }

    };
    classColumnsList.setCellRenderer(new ListCellRenderer());
    classColumnsList.setVisibleRowCount(15);
    classColumnsList.setSelectionMode(ListSelectionModel.
                                      MULTIPLE_INTERVAL_SELECTION);
    JPanel listPanel = new JPanel(new BorderLayout());
    listPanel.add(new JScrollPane(classColumnsList), BorderLayout.WEST);
    addWiredComponent(classColumnsList, 80300);

    // Add the expenditures and finances panels to a
    // tabbed panel and also add class columns panel.
    stp = new JTabbedPane();
    stp.setFont(getApplication().getStandardFont());
    stp.setTabPlacement(SwingConstants.TOP);
    stp.add(getApplication().getLocalName(EXPENDITURES), expendituresPanel);
    stp.add(getApplication().getLocalName(getFinanceString()), financesPanel);
    stp.add(getApplication().getLocalName("Class Columns"), listPanel);
    // Tab changes reach stateChanged, which switches the chart card to match the selected tab.
    stp.addChangeListener(this);

    // Create the charts.
    expendituresChart = new WiredPieChart(getWiring(),
                                          80400,
                                          getApplication().
                                          getLocalName(EXPENDITURES));
    expendituresChart.setFixedSize(600, 300);
    addWiredComponent(expendituresChart, expendituresChart.getBaseComponentId());
    financesChart = new WiredPieChart(getWiring(),
                                      80500,
                                      getApplication().
                                      getLocalName(getFinanceString()));
    financesChart.setFixedSize(600, 300);
    addWiredComponent(financesChart, financesChart.getBaseComponentId());

    // Use a card panel
    cards = new JPanel(new CardLayout());
    // The card names must match the tab titles that stateChanged reads back. Those titles are
    // localized, so the card names are localized the same way.
    cards.add(expendituresChart.getChartPanel(),
              getApplication().getLocalName(EXPENDITURES));
    cards.add(financesChart.getChartPanel(),
              getApplication().getLocalName(getFinanceString()));


    JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                                         ComponentFactory.createLeftPanel(stp),
                                         ComponentFactory.
                                         createTopLeftScrollPane(cards));
    splitter.setBorder(null);

    // Layout the panel.
    add(splitter, BorderLayout.CENTER);
  }

  /**
   * Creates a table panel.
   */
  private JPanel createTablePanel(ChartTemplateTableModel tableModel)
  {
    BaseTable table = new BaseTable(tableModel);
    addWiredComponent(tableModel, tableModel.getBaseComponentId());

    // Update the table row and header heights.
    table.setRowHeight(20);
    table.setHeaderHeight(20);


    // Input in column 0 is limited to 80.
    table.setColumnInputLimit(0, 80);

    // Basic setup
    table.setPreferredHeight(200);




    BaseTableAssembly ret = new BaseTableAssembly(getApplication(), table);
    ret.setMenuManager(getModule().getMenuManager());


    // Add the move buttons to the table.
    tableModel.createUpDownButtons();
    JToolBar tb = ret.getToolBar();
    tb.add(new ThinSeparator());
    tb.add(tableModel.getMoveUp());
    tb.add(tableModel.getMoveDown());

    return ret;
  }

  /**
   * Called when the panel comes into focus in the navigation panel.
   */
  public void enter()
  {
    // Ensure the component list are set
    setComponentLists();
    // Update the comopnents.
    updateWiredComponents();
    // Ensure the component states are set
    setComponentStates();
  }

  /**
   * Called when the panel loses focus in the navigation panel.
   */
  public void exit()
  {
  }

  /**
   * Sets the editor lists for the panel.
   */
  protected void setComponentLists()
  {
    // Capital plan class.
    ClassOutline capitalClass = getWiring().getDataModel().getModelDataSet().
        getMapping()
        .getTargetClass(getWiring().getDataModel().getModelDataSet().
                        getClasses());

    // Ensure updates not propagated back to model.
    getWiring().processChange(false);

    // Set class columns list.
    classColumnsList.setListData(capitalClass.getClassColumns());

    // Turn on update propagation back.
    getWiring().processChange(true);

  }

  /**
   * Sets the component states.
   */
  protected void setComponentStates()
  {


    // Project must be locked, else disable all edit components.
    if (!subComponent.isComponentLockedByMe())
    {
      // Without this subcomponent's lock held by the current user, the whole panel is read-only.
      setEnabled(false);
      return;
    }

    // Enable.
    setEnabled(true);
  }

  public void stateChanged(ChangeEvent e)
  {
    super.stateChanged(e);
    if (e.getSource().equals(stp))
    {
      CardLayout cl = (CardLayout)cards.getLayout();
      // The card is chosen by the selected tab's title. Selecting the Class Columns tab shows no
      // matching card, so the previous chart stays visible.
      cl.show(cards, stp.getTitleAt(stp.getSelectedIndex()));
    }
  }

  /**
   * This class represents the list cell renderer.
   */
  private class ListCellRenderer extends DefaultListCellRenderer
  {

    public Component getListCellRendererComponent(JList list, Object value,
                                                  int index, boolean isSelected,
                                                  boolean cellHasFocus)
    {
      super.getListCellRendererComponent(list, value, index, isSelected,
                                         cellHasFocus);

      // Class Column.
      if (value instanceof ClassColumn)
      {
        setIcon(getApplication().getImageManager().
                getImage(UIConstants.CLASS_COLUMNS));
      }
      setFont(getApplication().getStandardFont());
      return this;
    }
  }

  /**
   * Returns the name of the financing tab; subclasses may override this.
   */
  public String getFinanceString()
  {
    return FINANCING;
  }

}
