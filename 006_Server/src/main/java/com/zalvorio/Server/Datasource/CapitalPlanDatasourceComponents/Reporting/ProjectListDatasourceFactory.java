package com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting;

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
import com.zalvorio.Server.Datasource.CapitalPlanDatasource;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.FreeFormReporting.FreeFormReportDatasource;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.FreeFormReporting.FreeFormReportDatasourceFactory;

import java.util.List;
import java.util.Locale;
import java.util.Vector;

import net.sf.jasperreports.engine.design.JasperDesign;

/**
 * This is a datasource factory BASE CLASS since several datasources share the same way to 
 * create the datasources/reports from the reportparams. Baseclass will do this and delegation of
 * deriving datasources is executed by getDataSource
 */
public abstract class ProjectListDatasourceFactory implements FreeFormReportDatasourceFactory
{
	/** 
	 * dummy here...
	 */
	public boolean transformReportDesign (Application application, DBConnection dbConnection,
			Session session, Locale locale, String reportPath, JasperDesign jdesign,FreeFormReport report)
			throws Exception 
	{
		return false;
	}

	/** 
	 * No test datasource;
	 * we create a datasource on the model datasource and not on dummy model...
	 */
	public FreeFormReportDatasource createTestDatasource () throws Exception 
	{
		return null;
	}
	
	/**
	 * Create a datasource
	 */
	public FreeFormReportDatasource createDatasource (Application application,DBConnection dbConnection,	Locale locale,
			Session session, FreeFormReport report) throws Exception
	{
		// Any params that are not CapitalReportParams, including null, stop the report here.
		if (report.getParams() == null || !(report.getParams() instanceof CapitalReportParams))
			throw new Exception("Must pass CommonReportParams");

		CapitalReportParams cParams = (CapitalReportParams) report.getParams();
		CapitalPlanDatasource cpds = application.getCapitalPlanDataSource();

		//>> establish modeldata set based on dbConnection, session and locale
		ModelDataSet modelDataSet = cpds.getModelDataSet (application, dbConnection,	session, locale, false, true);

		// now get the projectlist filtered by the params in cParams
		List<ElementItem> projectItems = cParams.filter(modelDataSet.getCapitalProjects().getElement().getElementItems(), 
				modelDataSet.getAttributes().getAttributes(), modelDataSet.getCapitalProjects().getElement());
		
		// build up a list of CapitalProjects from the filtered ElementItems
		Vector<CapitalProject> filteredProjects = new Vector<CapitalProject>();
		for (ElementItem item : projectItems)
		{	if (!(item instanceof CapitalProject)) continue;
			filteredProjects.add((CapitalProject) item);
		}

		CapitalProjectReportInfoLoadParams rparams = new CapitalProjectReportInfoLoadParams();
		
		// create the load params which are delegated to below methods
		setProjectLoadingParams (cParams, rparams, filteredProjects);
		
		// now get the project details (project cell data and project attributes...)
		Element reportingElement = cpds.getProjectReportingInfo(application, dbConnection, session, locale,
				rparams, false, filteredProjects);

		// re-populate the report params with the filtered projects with all necessary detail from above loading
		cParams.getProjects().clear();

		//now restore all the Capital Projects from report into the report parameters again...
		for (ElementItem item : reportingElement.getElementItems()) 
		{	if (!(item instanceof CapitalProject)) continue;
			cParams.getProjects().add ((CapitalProject) item);
		}

		// The model data set must be set before getDataSource, since the datasource constructor
		// reads chart, priorities and attributes from it.
		cParams.setModelDataSet (modelDataSet);

		FreeFormReportDatasource ds = getDataSource (application, locale, report);
		return ds;
	}
	
	/**
	 * Set the load params  for project load
	 * @param cParams
	 * @param rparams
	 * @param filteredProjects
	 */
	protected void setProjectLoadingParams (CapitalReportParams cParams, CapitalProjectReportInfoLoadParams rparams, Vector<CapitalProject> filteredProjects)
	{
		// Subclasses may override to change what is loaded; the filtered projects are passed but
		// not used here.
		rparams.setVersion (cParams.getVersion ());
		rparams.setYear (cParams.getYear ());
		rparams.setLoadWorkflow (true);
		rparams.setLoadCelldata (true);
		rparams.setLoadPriorities (true);
		rparams.setLoadAttributes (true);
		// The existing filtered list is kept rather than reloaded.
		rparams.setReloadProjectList (false);
	}
	
	/**
	 * Derived datasource class must only implement this function.
	 * @param application
	 * @param locale
	 * @param report
	 * @return
	 */
	protected abstract FreeFormReportDatasource getDataSource (Application application, Locale locale, FreeFormReport report);
}
