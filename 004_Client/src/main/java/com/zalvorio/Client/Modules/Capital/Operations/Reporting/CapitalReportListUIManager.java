/*
 * Capital report options panel variant that hides the projects tab and keeps the periods/groups
 * tab enabled.
 */
package com.zalvorio.Client.Modules.Capital.Operations.Reporting;

public class CapitalReportListUIManager extends CapitalReportUIManager
{	
	public CapitalReportListUIManager()
	{
		this.setShowProjectList(false);
		this.setShowClassColumns(true);
	}
}
