/*
 * When section 1 is selected and projects are chosen, this factory rebuilds each selected
 * project's priority list from the camb_pr_ret_vw view after the superclass has built the report
 * datasource. It clears each project's priorities and turns the "Priority Criteria" element items
 * into Priority objects. It then queries the view for version "Priority", the report year and the
 * selected jobs, and attaches each matching row to its project. Last, it adds a blank entry for
 * every priority to each project. The projects in the report params are changed in place, and the
 * datasource returned is always the one the superclass created.
 */
package com.zalvorio.AddIns.Cambridge.CapitalDetailReport;

import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Priority;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelDataSet;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectPriority;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.ProjectDetailsReportParams;
import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBExecutableObject;
import com.zalvorio.Server.Database.DBResults;
import com.zalvorio.Server.Database.DBRow;
import com.zalvorio.Server.Database.DBStatement;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectDetailsReportDatasourceFactory;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.FreeFormReporting.FreeFormReportDatasource;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CambridgeProjectDetailsReportDatasourceFactory extends ProjectDetailsReportDatasourceFactory {

	/**
	 * Builds a new CambridgeProjectDetailsReportDatasource on each call.
	 */
	protected FreeFormReportDatasource getDataSource(Application application, Locale locale, FreeFormReport report) {
		return new CambridgeProjectDetailsReportDatasource(application, locale, report);
	}

	@Override
	public FreeFormReportDatasource createDatasource( Application application, DBConnection connection, Locale locale, Session session, FreeFormReport report) throws Exception {
		FreeFormReportDatasource ds = super.createDatasource( application, connection, locale, session, report);
		ProjectDetailsReportParams pdParams = (ProjectDetailsReportParams) report.getParams();

		// See if our section is included.
		if ( !pdParams.isSectionIncluded( 1)) {
			return ds;
		}

		// Need to make sure there are projects.
		if ( pdParams.getProjects().isEmpty()) {
			return ds;
		}

		ModelDataSet mds = pdParams.getModelDataSet();

		// Clear all data from the project priorities.
		for ( CapitalProject cp : pdParams.getProjects()) {
			// Clearing first means each project's priorities hold only what the query and the fill
			// loop below add.
			cp.getCapitalProjectInfo().getProjectPriorities().getProjectPriorities().clear();
		}

		// Get the list of priorities. We'll have to loop over them for each item.
		List<ElementItem> criteria = application.getCoreDataSource().getElementItems( application, connection, new Element( "Priority Criteria"), session.getUser(), false, true, -1).getAllElementItems();
		List<Priority> priorities = new ArrayList<Priority>();
		for ( ElementItem item : criteria) {
			Priority priority = new Priority( item.getElementItem());
			// The element item code must parse as an integer, or NumberFormatException ends
			// createDatasource; for example, item "3" gets sequence number 3.
			priority.setSeqNo( Integer.parseInt( item.getElementItem()));
			priority.setDescription( item.getDescription());
			// Every priority gets the same range, 0 to 1,000,000,000.
			priority.setHighestRange( 1000000000);
			priority.setLowestRange( 0);
			priorities.add( priority);
		}

		// Get the data for the priorities.
		StringBuilder query = new StringBuilder( "select * from camb_pr_ret_vw where version = ? and year = ? ");
		// One project gives "and job = ?", and n projects give one placeholder each, so three
		// projects produce "and job in (?,?,?)".
		if ( pdParams.getProjects().size() == 1) {
			query.append( "and job = ").append( "?");
		} else {
			query.append( "and job in (");
			for ( int i = 0; i < pdParams.getProjects().size(); i++) {
				if ( i > 0) {
					query.append( ",");
				}
				query.append( "?");
			}
			query.append( ")");
		}
		query.append( " order by 1,2,3,4,6");
		// The parameter count, 2 plus the number of projects, has to match the placeholders:
		// version, year, then one per job.
		DBExecutableObject eo = new DBExecutableObject( 0, "", 0, 0, 2 + pdParams.getProjects().size(), false, 1, 1000, query.toString(), "");
		DBStatement stmt = connection.createStatement( eo);
		// Parameters bind in placeholder order: the version value "Priority", then the year, then
		// each project in list order.
		stmt.addParameter( "Priority");
		stmt.addParameter( pdParams.getYear().getYear());

		// Now add all the projects
		for ( CapitalProject project : pdParams.getProjects()) {
			stmt.addParameter( project.getElementItem());
		}
		DBResults results = stmt.execute();
		// Rows are read from the first result set until it runs out, and a null result skips the
		// loop entirely.
		while ( results != null && results.getNoResultSets() >= 0 && results.getResultSet( 0).hasMoreRows()) {
			DBRow row = results.getResultSet( 0).getNextRow();
			// This Priority is built from field 3 only as a lookup key, and indexOf matches it by
			// equals against the criteria list. Rows whose code is not a criteria item are
			// skipped.
			Priority priority = new Priority( row.getField( 3).getSData());
			int i = priorities.indexOf( priority);
			if ( i < 0) {
				continue;
			}
			priority = priorities.get( i);
			ProjectPriority ppriority = new ProjectPriority( priority);
			// The cast drops any fraction, so a value of 4.9 is stored as 4.
			ppriority.setValue( (int) row.getField( 7).getFData());
			// The comment joins fields 6 and 8 with "##", so "a" and "b" become "a##b".
			ppriority.setComment( row.getField( 6).getSData() + "##" + row.getField( 8).getSData());
			// Field 2 holds the job code, and rows for jobs that are not among the selected
			// projects are skipped.
			CapitalProject cp = new CapitalProject( new ElementItem( mds.getProjectElement(), row.getField( 2).getSData()));
			i = pdParams.getProjects().indexOf( cp);
			if ( i < 0) {
				continue;
			}
			cp = pdParams.getProjects().get( i);
			cp.getCapitalProjectInfo().getProjectPriorities().addProjectPriority( pdParams.getYear(), ppriority, priorities);
		}

		// Make sure every project has all priorities
		for ( CapitalProject cp : pdParams.getProjects()) {
			for ( Priority priority : priorities) {
				cp.getCapitalProjectInfo().getProjectPriorities().addProjectPriority( pdParams.getYear(), new ProjectPriority( priority), priorities);
			}
		}

		return ds;
	}
}
