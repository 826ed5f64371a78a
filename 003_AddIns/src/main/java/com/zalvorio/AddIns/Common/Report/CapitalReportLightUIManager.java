/*
 * Capital report UI manager whose constructor hides the project list and class columns after base
 * setup.
 */
package com.zalvorio.AddIns.Common.Report;

import com.zalvorio.Client.Modules.Capital.Operations.Reporting.CapitalReportUIManager;

public class CapitalReportLightUIManager extends CapitalReportUIManager {

	public CapitalReportLightUIManager() {
		super();
		setShowProjectList(false);
		setShowClassColumns(false);
	}

}
