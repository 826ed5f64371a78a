/*
 * Builds request-list datasources for this report and loads the project descriptions they read.
 * createDatasource lets the base factory build the datasource first, then loads the model data
 * set, fetches request descriptions into the report parameters' project list, and sorts that list
 * in place. setProjectLoadingParams turns on description loading on top of the base settings.
 */
package com.zalvorio.AddIns.Norfolk.RequestReport;

import com.zalvorio.ClientServer.Data.CapitalPlan.ModelDataSet;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.CapitalProjectReportInfoLoadParams;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.CapitalReportParams;
import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.FreeFormReporting.FreeFormReportDatasource;
import com.zalvorio.Server.Datasource.PlanRequestDatasource;
import com.zalvorio.Server.Datasource.PlanRequestDatasourceComponents.Reporting.RequestListDatasourceFactory;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class NorfolkRequestListDatasourceFactory extends RequestListDatasourceFactory {
	@Override
	public FreeFormReportDatasource createDatasource( Application application, DBConnection connection, Locale locale, Session session, FreeFormReport report ) throws Exception 
	{
		FreeFormReportDatasource ds = super.createDatasource( application, connection, locale, session, report );
		// The cast assumes the report carries CapitalReportParams, and any other params type
		// throws ClassCastException here.
		CapitalReportParams pdParams = (CapitalReportParams) report.getParams();
		
		PlanRequestDatasource prds = application.getPlanRequestDataSource();
		ModelDataSet modelDataSet = prds.getModelDataSet( application, connection, session, locale, false, false );
		
		List<CapitalProject> projects = pdParams.getProjects();
		
		// The description lookup is given a stripped clone of the model's project element, marked
		// as having no relationship info loaded.
		Element projectElement = modelDataSet.getProjectElement().cloneStripped();
		projectElement.setRelationshipInfoLoaded( false );
		prds.getRequestDescriptions( application, connection, session, projectElement, projects, modelDataSet.getYears(), modelDataSet.getDescriptionTemplates() );
		// Sorting runs after descriptions are loaded and reorders the same list the params hold,
		// using CapitalProject's natural ordering.
		Collections.sort( projects );

		return ds;
	}
	
	protected FreeFormReportDatasource getDataSource(Application application, Locale locale, FreeFormReport report) 
	{
		// Returns the subclass so that its field and row overrides serve the report.
		NorfolkRequestListDatasource ds = new NorfolkRequestListDatasource( application, locale, report );
		return ds;
	}
	
	@Override
	protected void setProjectLoadingParams( CapitalReportParams cParams, CapitalProjectReportInfoLoadParams rparams, Vector<CapitalProject> filteredProjects )
	{
		super.setProjectLoadingParams( cParams, rparams, filteredProjects );
		// Descriptions are needed by the ProjectLongDesc field, which reads description user
		// cells.
		rparams.setLoadDescriptions( true );
	}
}
