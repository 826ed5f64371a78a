/*
 * Shared flow for building plan request report datasources. createDatasource checks the report
 * params and filters the model's capital projects through them. It then lets a subclass set the
 * loading flags and trim the project list, and loads reporting info for the remaining projects.
 * Finally it writes the loaded projects and the model data set back into the params.
 * getDataSource, supplied by each subclass, runs last to build the concrete datasource.
 */
package com.zalvorio.Server.Datasource.PlanRequestDatasourceComponents.Reporting;

import com.zalvorio.ClientServer.Data.CapitalPlan.ModelDataSet;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.CapitalProjectReportInfoLoadParams;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.CapitalReportParams;
import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.FreeFormReporting.FreeFormReportDatasource;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.FreeFormReporting.FreeFormReportDatasourceFactory;
import com.zalvorio.Server.Datasource.PlanRequestDatasource;

import java.util.List;
import java.util.Locale;
import java.util.Vector;

import net.sf.jasperreports.engine.design.JasperDesign;

public abstract class RequestListDatasourceFactory implements FreeFormReportDatasourceFactory {

	
	
	/**
	 * Leaves the design untouched and returns false.
	 */
	@Override
	public boolean transformReportDesign(Application application, DBConnection con, Session session, Locale locale, String culture, JasperDesign design, FreeFormReport report) throws Exception{
	
		
		return false;
	}
	
	
	@Override
	public FreeFormReportDatasource createTestDatasource() throws Exception {return null;}

	
	/**
	 * Throws unless the report carries CapitalReportParams, because the whole flow reads filters,
	 * version, year and the project list from them.
	 */
	@Override
	public FreeFormReportDatasource createDatasource(Application application, DBConnection con, Locale locale, Session session, FreeFormReport report) throws Exception {
		if (report.getParams()==null || !(report.getParams() instanceof CapitalReportParams)) throw new Exception("Must pass CommonReportParams");
		
		CapitalReportParams cParams = (CapitalReportParams)report.getParams();
		PlanRequestDatasource prds = application.getPlanRequestDataSource();
		application.getCoreDataSource();
		
		ModelDataSet ds = prds.getModelDataSet(application, con, session, locale, false, true);		
		// Applies the params' filter to the capital project element's items, using the model's
		// attributes. The loop below drops any item that is not a CapitalProject.
		List<ElementItem> projectItems = cParams.filter(ds.getCapitalProjects().getElement().getElementItems(), ds.getAttributes().getAttributes(), ds.getCapitalProjects().getElement());
		Vector<CapitalProject> filteredProjects = new Vector<CapitalProject>();
		for(ElementItem item:projectItems){
			if(!(item instanceof CapitalProject)) continue;
			filteredProjects.add((CapitalProject)item);		
		}
		CapitalProjectReportInfoLoadParams rparams = new CapitalProjectReportInfoLoadParams();
		// Runs before the project list in the params is replaced, so an override that trims
		// filteredProjects compares against the projects the caller selected.
		setProjectLoadingParams(cParams, rparams, filteredProjects);
		
		Element element = prds.getRequestReportingInfo(application, con, session, locale, rparams, false, filteredProjects);
		
		// The params' project list is emptied and refilled with only the CapitalProject items of
		// the loaded element. From here on it holds the loaded projects, not the caller's
		// selection.
		cParams.getProjects().clear();
		for(ElementItem item:element.getElementItems()){
			if(!(item instanceof CapitalProject)) continue;
			cParams.getProjects().add((CapitalProject)item);		
		}

		// The params now carry both the loaded projects and the model data set before
		// getDataSource builds the datasource from the report.
		cParams.setModelDataSet(ds);
		
		
		return this.getDataSource(application, locale, report);
	}


	/**
	 * Default flags load workflow, cell data, priorities and attributes for the params' version
	 * and year, without reloading the project list. The filtered list is left unchanged.
	 */
	protected void setProjectLoadingParams(CapitalReportParams cParams, CapitalProjectReportInfoLoadParams rparams, Vector<CapitalProject> filteredProjects) {
		rparams.setVersion(cParams.getVersion());
		rparams.setYear(cParams.getYear());
		rparams.setLoadWorkflow(true);
		rparams.setLoadCelldata(true);
		rparams.setLoadPriorities(true);
		rparams.setLoadAttributes(true);
		rparams.setReloadProjectList(false);					
	}
	
	
	protected abstract FreeFormReportDatasource getDataSource(Application application, Locale locale, FreeFormReport report);
	

	
}
