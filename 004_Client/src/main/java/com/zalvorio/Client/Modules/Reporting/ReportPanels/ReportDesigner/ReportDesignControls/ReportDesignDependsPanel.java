/*
 * Shows a dependencies tree for the report being designed. setupPanel puts the tree in a scroll
 * pane at the centre of the layout, and enter fills it from the wiring's current report, so enter
 * must follow setupPanel. The state and list hooks do nothing.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignControls;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportAbstractDesignComponentPanel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignWiredDataModel;
import com.zalvorio.Client.Modules.UIShared.DependenciesTree.DependenciesTree;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportDefinition;
import com.zalvorio.ClientServer.Data.Reporting.Report;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;

/**
 * Provides a dependencies tree.
 */
public class ReportDesignDependsPanel extends ReportAbstractDesignComponentPanel
{

	private DependenciesTree dependenciesTree; 
	
	public ReportDesignDependsPanel(Application application, ReportDesignWiredDataModel wiring)
	{
		super(application, wiring);

	}

	protected void setupPanel()
	{
		dependenciesTree = new DependenciesTree(getApplication());
		add(new JScrollPane(dependenciesTree), BorderLayout.CENTER);
	}

	protected void setComponentStates()
	{
		// nothing to do
		
	}

	protected void setComponentLists()
	{
		// nothing to do
		
	}

	public int getIndex()
	{
		return 2;
	}

	public void enter()
	{
		// create tree data 
		
		Report report = getWiring().getReport();
		ReportDefinition reportDefinition = getWiring().getReport().getReportDefinition();
		
		// The tree is rebuilt each time the panel is entered, from the report's object type, id
		// and the depends-on list of its definition, so it shows the dependencies as they are at
		// that moment.
		dependenciesTree.setTreeData(report.getObjectType(), report.getReportId(), reportDefinition.getReportDependsOn());
		
		setComponentStates();
		
	}

	public void exit()
	{
		// nothing to do
		
	}

}
