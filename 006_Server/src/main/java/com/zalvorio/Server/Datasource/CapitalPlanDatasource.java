/*
 * Contract for the capital-plan operations run against a DBConnection: loading and saving the
 * model data set, reading the mapping, and loading, describing, duplicating, renaming and
 * reporting on capital projects. It also covers running a rollover, adding virtual cell data and
 * reading a fund-manager cell link value. All methods but getMapping take the calling Application,
 * connection and Session, and every method may throw Exception. CapitalPlanGenericDatasource
 * implements it by forwarding each call to static methods of AdministrationMethods,
 * ReportingMethods or FundManagerMethods.
 */
package com.zalvorio.Server.Datasource;

import com.zalvorio.ClientServer.Data.CapitalPlan.FundManager.CellLink;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.DescriptionTemplates;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.CapitalProjectReportInfoLoadParams;
import com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin.Mapping;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowContext;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;

import java.util.List;
import java.util.Vector;

public interface CapitalPlanDatasource {
	// Administration
	public com.zalvorio.ClientServer.Data.CapitalPlan.ModelDataSet getModelDataSet(Application application, com.zalvorio.Server.Database.DBConnection connection, Session session, java.util.Locale locale, boolean doStructures, boolean getmd) throws Exception;
	/**
	 * Takes no Session or Locale, only the class, version, year-range and workflow-context lists
	 * plus the UI and server add-in lists.
	 */
	public Mapping getMapping(Application application, com.zalvorio.Server.Database.DBConnection connection, List<ClassOutline> classList, List<Version> versionList, List<Year> dateRangeList, List<WorkflowContext> contextList, List<AddIn> uiAddInList, List<AddIn> serverAddInList) throws Exception;
	public void updateModelDataSet(Application application, com.zalvorio.Server.Database.DBConnection connection, Session session, java.util.Locale locale, com.zalvorio.ClientServer.Data.CapitalPlan.ModelDataSet modelDataSet) throws Exception;
	/**
	 * The generic implementation loads the model data set itself before fetching projects, so
	 * callers pass only the parent Element and loadLevel.
	 */
	public Element getCapitalProjects(Application application, com.zalvorio.Server.Database.DBConnection connection, Session session, java.util.Locale locale, Element parent, boolean loadLevel) throws Exception;
	public void getProjectAddInfo(Application application, com.zalvorio.Server.Database.DBConnection connection, Session session, CapitalProject project) throws Exception;
	/**
	 * Years and templates come from the caller here, while getCapitalProjects takes the same two
	 * values from a freshly loaded model data set.
	 */
	public void getProjectDescriptions(Application application, DBConnection connection, Session session, Element parent, List<CapitalProject> projectList, List<Year> allYears, DescriptionTemplates allTemplates) throws Exception;
	/**
	 * Source and target are ElementItems. The three flags and the source Version and Year are
	 * passed on unchanged by the generic implementation.
	 */
	public boolean duplicateProject(Application application, com.zalvorio.Server.Database.DBConnection connection, Session session, Element parent, ElementItem srcProject, ElementItem tgtProject, boolean allVersions, boolean overwrite, boolean allLevels, Version srcVersion, Year srcYear) throws Exception;
	public String renameProject(Application application, com.zalvorio.Server.Database.DBConnection connection, Session session, java.util.Locale locale, ElementItem project, String newName) throws Exception;
	public Element getProjectReportingInfo(Application application, com.zalvorio.Server.Database.DBConnection connection, Session session, java.util.Locale locale, CapitalProjectReportInfoLoadParams loadParams, boolean getAll, Vector<CapitalProject> projectsList) throws Exception;
	/**
	 * Takes a StringBuffer alongside the boolean result, which the generic implementation hands
	 * straight to its helper.
	 */
	public boolean executeRollover(Application application, com.zalvorio.Server.Database.DBConnection connection, Session session, java.util.Locale locale, StringBuffer message) throws Exception;
	/**
	 * Takes the CellData, the selected Version, Year, ClassOutline and elements, and four flags,
	 * all forwarded unchanged by the generic implementation.
	 */
	public void addVirtualCellData(Application application, com.zalvorio.Server.Database.DBConnection connection, Session session, CellData cellData, Version selectionVersion, ClassOutline classOutline, Year selectionYear, Vector<ElementItem> selectedElements, boolean bRollUps, boolean mdFilter, boolean bModelChange, boolean bSetup) throws Exception;
	// Fund Mgmt
	public double getCellLinkValue(Application application, com.zalvorio.Server.Database.DBConnection connection, Session session, java.util.Locale locale, CellLink cellLink, Version selectionVersion, Year selectionYear) throws Exception;
}
