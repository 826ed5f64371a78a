/*
 * Implements CapitalPlanDatasource by delegating each call, with the same arguments, to a static
 * method in AdministrationMethods, ReportingMethods or FundManagerMethods. getCapitalProjects is
 * the one method that does extra work. It first loads the model data set without structures, then
 * passes that set's years, description templates and capital class to the project loader. The
 * class keeps no state of its own, and any Exception from the helpers reaches the caller
 * unchanged.
 */
package com.zalvorio.Server.Datasource;

import com.zalvorio.ClientServer.Data.CapitalPlan.FundManager.CellLink;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.DescriptionTemplates;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelDataSet;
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
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.AdministrationMethods;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.FundManagerMethods;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.ReportingMethods;

import java.util.List;
import java.util.Vector;

/**
 * Holds no fields, so each result depends only on the arguments and on the helper classes.
 */
public class CapitalPlanGenericDatasource implements CapitalPlanDatasource {
	// Administration 
    public ModelDataSet getModelDataSet(Application application, DBConnection connection, Session session, java.util.Locale locale, boolean doStructures, boolean getmd) throws Exception {
		// doStructures and getmd are passed through. getCapitalProjects below calls this same
		// helper with both set to false.
		return AdministrationMethods.getModelDataSet(application, connection, session, locale, doStructures, getmd);
	}
	public Mapping getMapping(Application application, DBConnection connection, List<ClassOutline> classList, List<Version> versionList, List<Year> dateRangeList, List<WorkflowContext> contextList, List<AddIn> uiAddInList, List<AddIn> serverAddInList) throws Exception {
		// The only method without a Session; the lists reach AdministrationMethods.getMapping in
		// the same order.
		return AdministrationMethods.getMapping(application, connection, classList, versionList, dateRangeList, contextList, uiAddInList, serverAddInList);
	}
	public void updateModelDataSet(Application application, DBConnection connection, Session session, java.util.Locale locale, ModelDataSet modelDataSet) throws Exception {
		AdministrationMethods.updateModelDataSet(application, connection, session, locale, modelDataSet);
	}
	public Element getCapitalProjects(Application application, DBConnection connection, Session session, java.util.Locale locale, Element parent, boolean loadLevel) throws Exception {
		// Every call reloads the model data set, with doStructures and getmd both false, just to
		// obtain years, description templates and the capital class. A caller that already holds a
		// ModelDataSet still pays for this load.
		ModelDataSet modelDataSet = AdministrationMethods.getModelDataSet(application, connection, session, locale, false, false);
		// The parent and loadLevel come from the caller; the years, templates and capital class
		// come from the set loaded above.
		return AdministrationMethods.getCapitalProjects(application, connection, session, locale, parent, modelDataSet.getYears(), modelDataSet.getDescriptionTemplates(), loadLevel, modelDataSet.getCapitalClass());
	}
	public void getProjectAddInfo(Application application, DBConnection connection, Session session, CapitalProject project) throws Exception {
		AdministrationMethods.getProjectAddInfo(application, connection, session, project);
	}
	public boolean duplicateProject(Application application, DBConnection connection, Session session, Element parent, ElementItem srcProject, ElementItem tgtProject, boolean allVersions, boolean overwrite, boolean allLevels, Version srcVersion, Year srcYear) throws Exception {
		// The flags and the source version and year go through unchanged, and the boolean result
		// is the helper's own.
		return AdministrationMethods.duplicateProject(application, connection, session, parent, srcProject, tgtProject, allVersions, overwrite, allLevels, srcVersion, srcYear);
	}
	public String renameProject(Application application, DBConnection connection, Session session, java.util.Locale locale, ElementItem project, String newName) throws Exception {
		// Returns whatever String the helper produces for the new name.
		return AdministrationMethods.renameProject(application, connection, session, locale, project, newName);
	}
	public com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element getProjectReportingInfo(Application application, DBConnection connection, Session session, java.util.Locale locale, CapitalProjectReportInfoLoadParams loadParams, boolean getAll, Vector<CapitalProject> projectsList) throws Exception {
		// The only method routed to ReportingMethods; the projectsList Vector is handed over as
		// is.
		return ReportingMethods.getProjectReportingInfo(application, connection, session, locale, loadParams, getAll, projectsList);
	}
	public void getProjectDescriptions(Application application, DBConnection connection, Session session, Element parent, List<CapitalProject> projectList, List<Year> allYears, DescriptionTemplates allTemplates) throws Exception {
		// Years and templates are supplied by the caller here, whereas getCapitalProjects takes
		// them from the model data set.
		AdministrationMethods.getProjectDescriptions(application, connection, session, parent, projectList, allYears, allTemplates);
	}
	public boolean executeRollover(Application application, com.zalvorio.Server.Database.DBConnection connection, Session session, java.util.Locale locale, StringBuffer message) throws Exception {
		// The message StringBuffer is the same object the helper receives, so any text the helper
		// appends is visible to the caller after return.
		return AdministrationMethods.executeRollover(application, connection, session, locale, message);
	}
	public	void addVirtualCellData(Application application, com.zalvorio.Server.Database.DBConnection connection, Session session, CellData cellData, Version selectionVersion, ClassOutline classOutline, Year selectionYear, Vector<ElementItem> selectedElements, boolean bRollUps, boolean mdFilter, boolean bModelChange, boolean bSetup) throws Exception {
		// All twelve arguments, including the four flags, are forwarded in declaration order.
		AdministrationMethods.addVirtualCellData(application, connection, session, cellData, selectionVersion, classOutline, selectionYear, selectedElements, bRollUps, mdFilter, bModelChange, bSetup);
	}
	// Fund Mgmt 
	public double getCellLinkValue(Application application, com.zalvorio.Server.Database.DBConnection connection, Session session, java.util.Locale locale, CellLink cellLink, Version selectionVersion, Year selectionYear) throws Exception {
		// The only method routed to FundManagerMethods; the double is returned unchanged.
		return FundManagerMethods.getCellLinkValue(application, connection, session, locale, cellLink, selectionVersion, selectionYear);
	}
}
