package com.zalvorio.Client.Modules.Capital.Operations.Reporting;

/**
 * Parameters UI manager for Project Events report.
 * 
 */
public class ProjectEventsReportUIManager extends ProjectDetailsReportUIManager {

	/***************************************************************************
	 * CONSTRUCTOR.
	 **************************************************************************/
	public ProjectEventsReportUIManager() {
		// The Project Events report does not offer the option to exclude projects with no budget,
		// so its checkbox is hidden.
		setShowExcludeProjectsWithNoBudget(false);
	}

} // end class ProjectEventsReportUIManager
