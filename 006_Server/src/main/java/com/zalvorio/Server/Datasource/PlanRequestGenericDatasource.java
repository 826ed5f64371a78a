/*
 * Implements PlanRequestDatasource as a pass-through with no fields. Each overridden method hands
 * its arguments unchanged to a static method of AdministrationMethods, except the reporting query,
 * which goes to ReportingMethods. The application, database connection, session and locale arrive
 * with every call, so no state is shared between calls at this level. Only getRequests does work
 * of its own: it first loads the model data set so that the request query gets the years,
 * description templates and capital class. Checked exceptions from the helpers are not caught here
 * and reach the caller as thrown.
 */
package com.zalvorio.Server.Datasource;

import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.DescriptionTemplates;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.CapitalProjectReportInfoLoadParams;
import com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin.CapitalRollover;
import com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin.Mapping;
import com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin.Users;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowContext;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Requests.RequestModelDataSet;
import com.zalvorio.ClientServer.Data.Requests.SystemAdmin.RequestMapping;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.PlanRequestDatasourceComponents.AdministrationMethods;
import com.zalvorio.Server.Datasource.PlanRequestDatasourceComponents.ReportingMethods;

import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class PlanRequestGenericDatasource implements PlanRequestDatasource {

	@Override
	public RequestModelDataSet getModelDataSet(Application application, DBConnection dbConnection, final Session session, Locale locale, boolean descriptions,
			boolean reloadProjectList) throws Exception {
			// Both flags are forwarded exactly as the caller chose them, unlike getRequests below,
			// which always passes false for descriptions and reloadProjectList.
			return AdministrationMethods.getModelDataSet(application, dbConnection, session, locale, descriptions, reloadProjectList);
	}

	@Override
	public void updateModelDataSet(Application application, DBConnection dbConnection, final Session session, Locale locale, RequestModelDataSet requestModelDataSet) throws Exception {
			// The data set is handed on as the caller built it; nothing is checked here before the
			// helper runs.
			AdministrationMethods.updateModelDataSet(application, dbConnection, session, locale, requestModelDataSet);
	}

	@Override
	public RequestMapping getMapping(Application application, DBConnection dbConnection, List<ClassOutline> allClasses, List<Version> allVersions, List<Year> allYears, List<WorkflowContext> contexts, List<AddIn> uiAddins, List<AddIn> serverAddins, List<AddIn> postRequestAddins) throws Exception {
			// The three List<AddIn> arguments share one type, so swapping UI, server and
			// post-request add-ins would still compile; their order must match the helper's
			// parameters.
			return AdministrationMethods.getMapping(application, dbConnection, allClasses, allVersions, allYears, contexts, uiAddins, serverAddins, postRequestAddins);
	}

	@Override
	public Element getRequests(Application application, DBConnection dbConnection, Session session, Locale locale, Element elementObject, boolean includeLineItem) throws Exception {
		// Loads the model data set with both flags false, so descriptions are not requested and
		// the project list is not reloaded; this runs on every call, adding one extra helper call
		// before each request query.
		RequestModelDataSet modelDataSet = AdministrationMethods.getModelDataSet(application,dbConnection,  session, locale, false, false);
		// Uses only the years, description templates and capital class of the freshly loaded data
		// set; a null data set here would raise NullPointerException before the request query
		// starts.
		return AdministrationMethods.getRequests(application, dbConnection,  session, locale, elementObject, modelDataSet.getYears(), modelDataSet.getDescriptionTemplates(), includeLineItem, modelDataSet.getCapitalClass());
	}

	@Override
	public void getRequestAddInfo(Application application, DBConnection dbConnection, Session session, CapitalProject capitalProject) throws Exception {
		// The method returns nothing, so any information the helper adds can reach the caller only
		// through the capitalProject object passed in.
		AdministrationMethods.getRequestAddInfo(application, dbConnection,  session, capitalProject);
	}

	@Override
	public boolean duplicateRequest(Application application, DBConnection dbConnection, Session session, Element rootElement, ElementItem elementItem, ElementItem parentElementItem, boolean allVersions, boolean allYears, boolean allClasses, Version version, Year year) throws Exception {
		// The three booleans and the specific version and year are forwarded together; the helper
		// decides how they combine, and its boolean result is returned unchanged.
		return AdministrationMethods.duplicateRequest(application, dbConnection,  session, rootElement, elementItem, parentElementItem, allVersions, allYears, allClasses, version, year);
	}

	@Override
	public String renameRequest(Application application, DBConnection dbConnection, Session session, Locale locale, ElementItem sourceRequestItem, String newName) throws Exception {
		// Returns the helper's String without change; newName is not checked here for null or
		// emptiness.
		return AdministrationMethods.renameRequest(application, dbConnection, session, locale, sourceRequestItem, newName);
	}

	@Override
	public Element getRequestReportingInfo(Application application, DBConnection dbConnection, Session session, Locale locale, CapitalProjectReportInfoLoadParams requestReportInfoLoadParams, boolean returnProjectStatus, Vector<CapitalProject> requests) throws Exception{
		// This is the only method routed to ReportingMethods; the requests Vector is passed as the
		// same reference, so the helper sees the caller's collection.
		return ReportingMethods.getRequestReportingInfo(application, dbConnection, session, locale, requestReportInfoLoadParams, returnProjectStatus, requests);
	}

	@Override
	public void getRequestDescriptions(Application application, DBConnection dbConnection, Session session, Element element, List<CapitalProject> capitalProjects, List<Year> enabledYears, DescriptionTemplates descriptionTemplates) throws Exception{
			// Void like getRequestAddInfo, so results can only come back through the element or
			// the capitalProjects list the caller supplies.
			AdministrationMethods.getRequestDescriptions(application, dbConnection,  session, element, capitalProjects, enabledYears, descriptionTemplates);
	}

	@Override
	public boolean executeRollover(Application application, DBConnection dbConnection, Session session, Locale locale, StringBuffer msgBuff) throws Exception {
		// Any text the helper appends to msgBuff stays visible to the caller afterwards, because
		// the caller's StringBuffer object itself is passed, alongside the boolean result.
		return AdministrationMethods.executeRollover(application, dbConnection,  session, locale, msgBuff);
	}

	@Override
	public boolean processPostRequests(Application application, DBConnection dbConnection, com.zalvorio.ClientServer.Data.Session.User user, AddIn addin, Version version, ClassOutline classOutline, Year year, StringBuffer msgBuff) throws Exception{
			// Takes a User instead of a Session, written with its full package name because only
			// Session is imported from that package.
			return AdministrationMethods.processPostRequests(application, dbConnection, user, addin, version, classOutline, year, msgBuff );
	}
	@Override
	public Users getUsers(Application application, DBConnection dbConnection, com.zalvorio.ClientServer.Data.Session.User user) throws Exception{
			return AdministrationMethods.getUsers(application, dbConnection, user);
	}

	@Override
	public boolean executePostRequestsOnLine(Application application, DBConnection dbConnection, Session session, Locale locale, Version version, Year year, StringBuffer msgBuff) throws Exception{
			// The online variant reports through msgBuff, while the scheduler variant below takes
			// a ProcessRecord and no buffer.
			return AdministrationMethods.executePostRequestsOnLine(application, dbConnection, session, locale, version, year,  msgBuff);
	}

	@Override
	public boolean executePostRequestsScheduler(Application application, DBConnection dbConnection, Session session, Locale locale,  com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord processRecord, Version version, Year year) throws Exception{
			return AdministrationMethods.executePostRequestsScheduler(application,dbConnection, session,  locale, processRecord, version, year);
	}

	@Override
	public CapitalRollover getRollover(Application application, DBConnection dbConnection, Mapping mapping, List<ClassOutline> allClasses, List<Attribute> allAttributes) throws Exception{
			// Receives a Mapping and attribute list but no Session or User, so it can be called
			// without any user context.
			return AdministrationMethods.getRollover( application, dbConnection, mapping, allClasses, allAttributes);
	}

}
