/*
 * Builds the datasource for request task reports through the shared request-list flow, loading
 * tasks and attributes and returning a RequestTasksDatasource.
 */
package com.zalvorio.Server.Datasource.PlanRequestDatasourceComponents.Reporting;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.CapitalProjectReportInfoLoadParams;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.CapitalReportParams;
import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.FreeFormReporting.FreeFormReportDatasource;

import java.util.Locale;
import java.util.Vector;

public class RequestTasksDatasourceFactory extends RequestListDatasourceFactory {


	/**
	 * Sets its own flags instead of the base ones, so workflow, cell data and priorities are not
	 * loaded, and the project list is not reloaded.
	 */
	@Override
	protected void setProjectLoadingParams(CapitalReportParams cParams, CapitalProjectReportInfoLoadParams rparams, Vector<CapitalProject> filteredProjects) {
		rparams.setVersion(cParams.getVersion());
		rparams.setYear(cParams.getYear());
		rparams.setLoadTasks(true);
		rparams.setLoadAttributes(true);
		rparams.setReloadProjectList(false);
		// Iterates from the end so that removal by index does not skip the next element. Projects
		// absent from the params' list are dropped before loading.
		for(int i=filteredProjects.size()-1; i>=0; i--){
			if(!(cParams.getProjects().contains(filteredProjects.get(i))))
				filteredProjects.remove(i);
		}					
	}


	@Override
	protected FreeFormReportDatasource getDataSource(Application application, Locale locale, FreeFormReport report) {
		return new RequestTasksDatasource(application, locale, report);
	}
	
	
}
