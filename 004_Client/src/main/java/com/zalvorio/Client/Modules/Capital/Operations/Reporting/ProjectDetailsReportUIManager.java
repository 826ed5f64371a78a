/*
 * Project-details variant: starts from ProjectDetailsReportParams, shows the project list and the
 * no-financial-data check box, and disables the class-columns tab.
 */
package com.zalvorio.Client.Modules.Capital.Operations.Reporting;

import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.CapitalReportParams;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.ProjectDetailsReportParams;
import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReportParams;

public class ProjectDetailsReportUIManager extends CapitalReportUIManager
{
    public ProjectDetailsReportUIManager()
    {
	this.setParameters(new ProjectDetailsReportParams());
        this.setShowClassColumns(false);
        this.setShowProjectList(true);
        this.setShowExcludeProjectsWithNoBudget(true);
        
    }
    
    /**
     * A ProjectDetailsReportParams replaces the current object. Any other CapitalReportParams only
     * has its run-time values merged into the existing object, so the details-specific type is
     * kept.
     */
    @Override
    public void setParameters(FreeFormReportParams iparams)
    {
	if(iparams==null) return;
	if (iparams instanceof ProjectDetailsReportParams)
	{
	    super.setParameters(iparams);
	    return;
	}		
	if (this.getParameters() instanceof CapitalReportParams && iparams instanceof CapitalReportParams)
	    ((CapitalReportParams)this.getParameters()).mergeRunTimeParams((CapitalReportParams)iparams);
    }
}
