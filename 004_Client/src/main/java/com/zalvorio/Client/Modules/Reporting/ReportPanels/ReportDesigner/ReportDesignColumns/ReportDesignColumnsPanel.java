/*
 * Builds the report designer page for columns, with the column table and its move-up and move-down
 * buttons on top and a tabbed area below holding the formats, details and limitations sub-panels.
 * Selecting a column goes through rowObjectChanged, which stores it as the report definition's
 * current column and hands it to all three sub-panels. Refresh, model-sync and state calls run on
 * the superclass first, then on each sub-panel in the same fixed order. setupPanel must run first,
 * because it creates the sub-panels that every other method uses.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignColumns;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportAbstractDesignComponentPanel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignWiredDataModel;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.Toolbar.ThinSeparator;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportColumn;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ReportDesignColumnsPanel extends ReportAbstractDesignComponentPanel
{
  private ReportColumnsTableModel reportColumnsTableModel;
  private ReportColumnFormatsPanel reportColumnFormatsPanel;
  private ReportColumnDetailsPanel reportColumnDetailsPanel;
  private ReportColumnLimitationsPanel reportColumnLimitationsPanel;
  
	private JPanel columnsDetailsPanel;
  
  public ReportDesignColumnsPanel(Application application, ReportDesignWiredDataModel wiring)
  {
  	super(application, wiring);
  }

  protected void setupPanel()
  {
    JPanel columnsPanel = new JPanel(new BorderLayout());
    reportColumnsTableModel = new ReportColumnsTableModel(getApplication(), this, getWiring(), 3400);
    BaseTable columnsTable = new BaseTable(reportColumnsTableModel);
    columnsTable.setRowHeight(20);
    columnsTable.setHeaderHeight(20);
		BaseTableAssembly columnsAssembly = new BaseTableAssembly(getApplication(), columnsTable);
				 columnsPanel.add(columnsAssembly, BorderLayout.WEST);
		columnsAssembly.setMenuManager(getWiring().getDataModel().getModule().getMenuManager());
		// The up and down buttons are created here so that getMoveUp and getMoveDown return them
		// when they are added to the toolbar just below.
		reportColumnsTableModel.createUpDownButtons();
		JToolBar tb = columnsAssembly.getToolBar();
						 tb.add(new ThinSeparator());
						 tb.add(reportColumnsTableModel.getMoveUp());
						 tb.add(reportColumnsTableModel.getMoveDown());
		// Registers the table model with the base panel under the model's own base component id.
		addWiredComponent(reportColumnsTableModel, reportColumnsTableModel.getBaseComponentId());
		columnsTable.setPreferredHeight(240);

		reportColumnFormatsPanel = new ReportColumnFormatsPanel(getApplication(), getWiring());
		// Only the details panel also gets the table model; the formats and limitations panels
		// work from the wiring alone.
		reportColumnDetailsPanel = new ReportColumnDetailsPanel(getApplication(), getWiring(), reportColumnsTableModel);
		reportColumnLimitationsPanel = new ReportColumnLimitationsPanel(getApplication(), getWiring());

		columnsDetailsPanel = new JPanel(new BorderLayout());
		JTabbedPane columnsTabbedPane = new JTabbedPane(JTabbedPane.TOP);
								columnsTabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
								columnsTabbedPane.setFont(Application.getStandardFont());
								columnsTabbedPane.add(getApplication().getLocalName("Formats / Display"), reportColumnFormatsPanel);
								columnsTabbedPane.add(getApplication().getLocalName("Column Details"), reportColumnDetailsPanel);
								columnsTabbedPane.add(getApplication().getLocalName("Limitations"), reportColumnLimitationsPanel);
								// Tab indexes 0 to 2 follow the add order above: formats, details,
								// limitations.
								columnsTabbedPane.setIconAt(0, getApplication().getImage(UIConstants.FORMAT));
								columnsTabbedPane.setIconAt(1, getApplication().getImage(UIConstants.DETAILS_SMALL));
								columnsTabbedPane.setIconAt(2, getApplication().getImage(UIConstants.ELEMENT_SMALL));
							 columnsDetailsPanel.add(columnsTabbedPane, BorderLayout.WEST);

		// Any tab switch re-runs setComponentStates on all three sub-panels, not only on the tab
		// now shown.
		columnsTabbedPane.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				setSubComponentStates();
			}
		});
		
		columnsPanel.setPreferredSize(new Dimension(450, 260));
		columnsDetailsPanel.setPreferredSize(new Dimension(450, 300));
		columnsDetailsPanel.setMinimumSize(new Dimension(450, 150));
		JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, columnsPanel, columnsDetailsPanel);
		// A resize weight of 0.25 gives a quarter of any extra height to the column table and
		// three quarters to the tabbed details.
		splitter.setResizeWeight(0.25);
		add(splitter, BorderLayout.CENTER);

		// The page starts with no column selected, so the sub-panels get null and
		// updateWiredComponents is skipped; this must come after the sub-panels are created.
		rowObjectChanged(null);
  }
  
  public int getIndex()
  {
    return 7;
  }
  
  /**
   * Refreshes the details panel's lists and widgets and then reloads the table. When there is at
   * least one row, the first cell is selected; with zero rows nothing is selected here.
   */
  public void enter()
  {
  	reportColumnDetailsPanel.setComponentLists();
  	reportColumnDetailsPanel.updateWiredComponents();
  	reportColumnsTableModel.fireTableDataChanged();
  	if (reportColumnsTableModel.getRowCount() > 0)
  	{
  		reportColumnsTableModel.getBaseTable().setSelectedCell(0, 0);
  	}
  	setComponentStates();
  }
  
  public void exit()
  {
  	
  }

	public void setComponentStates()
	{
		setSubComponentStates();
	}

	public void setSubComponentStates()
	{
		reportColumnFormatsPanel.setComponentStates();
		reportColumnDetailsPanel.setComponentStates();
		reportColumnLimitationsPanel.setComponentStates();
	}

	public void updateWiredComponents()
	{
		super.updateWiredComponents();
		reportColumnFormatsPanel.updateWiredComponents();
		reportColumnDetailsPanel.updateWiredComponents();
		reportColumnLimitationsPanel.updateWiredComponents();
	}

	public void updateWiredModel()
	{
		super.updateWiredModel();
		reportColumnFormatsPanel.updateWiredModel();
		reportColumnDetailsPanel.updateWiredModel();
		reportColumnLimitationsPanel.updateWiredModel();
	}

	protected void setComponentLists()
	{
	}

	/**
	 * reportColumn may be null. The current column and all sub-panels are then set to null and the
	 * wired refresh is skipped, but component states are still updated.
	 */
	public void rowObjectChanged(ReportColumn reportColumn)
	{
		getWiring().getReport().getReportDefinition().setCurrentColumn(reportColumn);
		reportColumnFormatsPanel.setReportColumn(reportColumn);
		reportColumnDetailsPanel.setReportColumn(reportColumn);
		reportColumnLimitationsPanel.setReportColumn(reportColumn);
		if (reportColumn != null)
		{
			updateWiredComponents();
		}
		setComponentStates();
	}

}
