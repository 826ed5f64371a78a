/*
 * Contract for the capital request operations run against a DBConnection, parallel to
 * CapitalPlanDatasource but working on requests. It loads and saves a RequestModelDataSet, reads a
 * RequestMapping and a CapitalRollover, and loads, describes, duplicates, renames and reports on
 * requests. It also runs rollovers, posts requests and lists users. Requests are carried in the
 * same CapitalProject, ElementItem and Element types the capital-plan side uses. Post requests
 * come in three forms: one driven by a User and an AddIn, an online form taking a StringBuffer,
 * and a scheduler form taking a ProcessRecord. Every method may throw Exception.
 */
package com.zalvorio.Server.Datasource;

import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.DescriptionTemplates;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.CapitalProjectReportInfoLoadParams;
import com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin.CapitalRollover;
import com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin.Mapping;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowContext;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.Requests.RequestModelDataSet;
import com.zalvorio.ClientServer.Data.Requests.SystemAdmin.RequestMapping;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;

import java.util.List;
import java.util.Vector;

public interface PlanRequestDatasource {
	// Administration
	public RequestModelDataSet getModelDataSet(Application application, com.zalvorio.Server.Database.DBConnection connection, Session session, java.util.Locale locale, boolean doStructures, boolean getmd) throws Exception;
	/**
	 * Takes the RequestModelDataSet to save; it is the counterpart of getModelDataSet above.
	 */
	public void updateModelDataSet(Application application, com.zalvorio.Server.Database.DBConnection connection, Session session, java.util.Locale locale, RequestModelDataSet requestModelDataSet) throws Exception;
	/**
	 * Takes a third add-in list, postAddInList, beyond the UI and server lists of
	 * CapitalPlanDatasource.getMapping, and returns a RequestMapping without any Session or
	 * Locale.
	 */
	public RequestMapping getMapping(Application application, com.zalvorio.Server.Database.DBConnection connection, List<ClassOutline> classList, List<Version> versionList, List<Year> dateRangeList, List<WorkflowContext> contextList, List<AddIn> uiAddInList, List<AddIn> serverAddInList, List<AddIn> postAddInList) throws Exception;
	/**
	 * Takes the capital-plan Mapping, not a RequestMapping, along with class and attribute lists
	 * and no Session.
	 */
	public CapitalRollover getRollover(Application application, com.zalvorio.Server.Database.DBConnection connection, Mapping mapping, List<ClassOutline> classList, List<Attribute> attrList) throws Exception;
	public Element getRequests(Application application, com.zalvorio.Server.Database.DBConnection connection, Session session, java.util.Locale locale, Element parent, boolean loadLevel) throws Exception;
	/**
	 * The request is typed as CapitalProject, matching getProjectAddInfo on the capital-plan side.
	 */
	public void getRequestAddInfo(Application application, com.zalvorio.Server.Database.DBConnection connection, Session session, CapitalProject request) throws Exception;
	public void getRequestDescriptions(Application application, DBConnection connection, Session session, Element parent, List<CapitalProject> projectList, List<Year> allYears, DescriptionTemplates allTemplates) throws Exception;
	/**
	 * Same arguments as CapitalPlanDatasource.duplicateProject, with requests as source and
	 * target.
	 */
	public boolean duplicateRequest(Application application, com.zalvorio.Server.Database.DBConnection connection, Session session, Element parent, ElementItem srcRequest, ElementItem tgtRequest, boolean allVersions, boolean overwrite, boolean allLevels, Version srcVersion, Year srcYear) throws Exception;
	public String renameRequest(Application application, com.zalvorio.Server.Database.DBConnection connection, Session session, java.util.Locale locale, ElementItem request, String newName) throws Exception;
	public com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element getRequestReportingInfo(Application application, DBConnection connection, Session session, java.util.Locale locale, CapitalProjectReportInfoLoadParams loadParams, boolean getAll, Vector<CapitalProject> projectsList) throws Exception;
	public boolean executeRollover(Application application,	com.zalvorio.Server.Database.DBConnection connection, Session session, java.util.Locale locale, StringBuffer message) throws Exception;
	/**
	 * Takes a User rather than a Session, plus a single AddIn and the modified Version,
	 * ClassOutline and year.
	 */
	public boolean processPostRequests(Application application, com.zalvorio.Server.Database.DBConnection connection, User user, AddIn addIn, Version modifiedVersion, ClassOutline classOutline, Year selectionYear, StringBuffer message) throws Exception;
	/**
	 * Online variant: takes the selection version and year plus a StringBuffer for the server
	 * message.
	 */
	public boolean executePostRequestsOnLine(Application application, com.zalvorio.Server.Database.DBConnection connection, Session session, java.util.Locale locale, Version selectionVersion, Year selectionYear, StringBuffer serverMessage) throws Exception;
	/**
	 * Scheduler variant: takes a ProcessRecord in place of the message buffer.
	 */
	public boolean executePostRequestsScheduler(Application application,	com.zalvorio.Server.Database.DBConnection connection, Session session, java.util.Locale locale, ProcessRecord processRecord, Version selectionVersion, Year selectionYear) throws Exception;
	/**
	 * Takes a User and no Session, and returns the capital-plan SystemAdmin Users type.
	 */
	public com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin.Users getUsers(Application application, com.zalvorio.Server.Database.DBConnection connection, User user) throws Exception;
}
