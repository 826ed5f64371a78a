/*
 * Builds the datasource for a project status report: the inherited detail-report logic creates the
 * datasource first, then three loaders fill per-project lists of budget rows for funds, status
 * lines and changes from three database views. createDatasource runs the parent creation and then
 * loadFunds, loadStatus and loadChanges, in that order. The loaders clear and refill the same
 * three map objects rather than replacing them, so the maps that getDataSource hands to the
 * datasource are the ones that get filled. Each map is keyed by project, and each list is sorted
 * by BudgetRow's natural order once loading ends.
 */
package com.zalvorio.AddIns.Cambridge.CapitalStatusReport;

import com.zalvorio.AddIns.Cambridge.CapitalDetailReport.CambridgeProjectDetailsReportDatasourceFactory;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.DescriptionTemplate;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelDataSet;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.ProjectDetailsReportParams;
import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Utilities.Pair;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBExecutableObject;
import com.zalvorio.Server.Database.DBResults;
import com.zalvorio.Server.Database.DBRow;
import com.zalvorio.Server.Database.DBStatement;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.BudgetRow;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.FreeFormReporting.FreeFormReportDatasource;
import com.zalvorio.Server.Managers.Translator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

public class CambridgeProjectStatusReportDatasourceFactory extends CambridgeProjectDetailsReportDatasourceFactory {

	/**
	 * Keys are CapitalProject instances stored as ElementItem. The loaders look rows up with
	 * freshly built CapitalProject objects, so a match depends on the TreeMap comparison, not on
	 * object identity.
	 */
	private TreeMap<ElementItem, List<BudgetRow>> funds = new TreeMap<ElementItem, List<BudgetRow>>();
	private TreeMap<ElementItem, List<BudgetRow>> status = new TreeMap<ElementItem, List<BudgetRow>>();
	private TreeMap<ElementItem, List<BudgetRow>> changes = new TreeMap<ElementItem, List<BudgetRow>>();

	@Override
	protected FreeFormReportDatasource getDataSource(Application application, Locale locale, FreeFormReport report) {
		// Passes the three field maps themselves, so the rows the loaders put into them reach the
		// datasource through these references.
		return new CambridgeProjectStatusReportDatasource(application, locale, report, funds, status, changes);
	}

	@Override
	public FreeFormReportDatasource createDatasource(Application application, DBConnection connection, Locale locale, Session session, FreeFormReport report) throws Exception {
		// The parent datasource is created before any of the maps are filled, and the same
		// instance is returned once the three loaders finish.
		FreeFormReportDatasource ds = super.createDatasource(application, connection, locale, session, report);

		// Assumes the report's params are ProjectDetailsReportParams; any other params type throws
		// ClassCastException here.
		ProjectDetailsReportParams pdParams = (ProjectDetailsReportParams) report.getParams();

		loadFunds(application, connection, locale, pdParams);
		loadStatus(application, connection, pdParams);
		loadChanges(application, connection, pdParams);

		return ds;
	}

	protected void loadFunds(Application application, DBConnection connection, Locale locale, ProjectDetailsReportParams pdParams) throws Exception {

		// Clearing first keeps rows from an earlier report made by the same factory out of this
		// one.
		funds.clear();

		List<CapitalProject> projects = pdParams.getProjects();

		// With no projects the map stays empty, and no "job in ()" clause is ever built.
		if (projects.isEmpty())
			return;

		ModelDataSet mds = pdParams.getModelDataSet();
		Element categoryElement = mds.getCategoryElement();
		Element projectElement = mds.getProjectElement();

		// Every requested project gets an empty list up front, so projects with no rows still have
		// an entry, and rows for any other job are skipped below.
		for (CapitalProject project : projects)
			funds.put(project, new ArrayList<BudgetRow>());

		Translator t = new Translator(application, locale);

		// The version filter matches either the selected version id or a single-space value, which
		// is bound as the second parameter below.
		StringBuilder query = new StringBuilder("select * from camb_cf_funds_vw where version in (?,?) and year = ? ");

		// A single project uses "job = ?". Otherwise there is one placeholder per project, e.g.
		// three projects give "job in (?,?,?)".
		if (projects.size() == 1)
			query.append("and job = ").append("?");
		else {
			query.append("and job in (");
			for (int i = 0; i < projects.size(); i++) {
				if (i > 0)
					query.append(",");

				query.append("?");
			}

			query.append(")");
		}

		query.append(" order by 3,4,5");

		// The parameter count 3 + projects must match the addParameter calls that follow: version,
		// the space, year, then one per project. For two projects that is 5.
		DBExecutableObject eo = new DBExecutableObject(0, "", 0, 0, (3 + projects.size()), false, 1, 1000, query.toString(), "");

		DBStatement stmt = connection.createStatement(eo);
		stmt.addParameter(pdParams.getVersion().getVersionId());
		stmt.addParameter(" ");
		stmt.addParameter(pdParams.getYear().getYear());

		for (CapitalProject project : projects)
			stmt.addParameter(project.getElementItem());

		DBResults results = stmt.execute();

		while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows()) {
			DBRow row = results.getResultSet(0).getNextRow();

			// Column 2 holds the job code, which is wrapped as a project so it can be looked up
			// among the seeded keys.
			CapitalProject project = new CapitalProject(new ElementItem(projectElement, row.getField(2).getSData()));

			List<BudgetRow> rows = funds.get(project);
			if (rows == null)
				continue;

			Pair<Integer, String> summary = new Pair<Integer, String>(0, project.getElementItem());
			String type = row.getField(3).getSData();
			// Type "E", in any case, goes to group 0 with the translated "Expenses" label. Any
			// other type goes to group 1 with "Revenue".
			Pair<Integer, String> group = new Pair<Integer, String>(type.equalsIgnoreCase("E") ? 0 : 1, type.equalsIgnoreCase("E") ? t.getLocalName("Expenses") : t.getLocalName("Revenue"));

			ElementItem category = new ElementItem(categoryElement, row.getField(4).getSData());
			category.setElementItemDescription(row.getField(5).getSData());

			// Each funds row has five value slots, filled from columns 6 through 10 into slots 0
			// through 4.
			BudgetRow budgetRow = new BudgetRow(summary, group, category, 5);

			for (int i = 0; i <= 4; i++)
				budgetRow.setValueAt(i, row.getField(i + 6).getFData());

			// Rows whose values are all zero are dropped, which only happens for funds; status and
			// change rows are always kept.
			if (!budgetRow.isZeroRow())
				rows.add(budgetRow);
		}

		for (List<BudgetRow> br : funds.values())
			Collections.sort(br);

	}

	protected void loadStatus(Application application, DBConnection connection, ProjectDetailsReportParams pdParams) throws Exception {

		status.clear();

		List<CapitalProject> projects = pdParams.getProjects();

		if (projects.isEmpty())
			return;

		ModelDataSet mds = pdParams.getModelDataSet();
		Element categoryElement = mds.getCategoryElement();
		Element projectElement = mds.getProjectElement();

		for (CapitalProject project : projects)
			status.put(project, new ArrayList<BudgetRow>());

		// Unlike the funds query, this one filters only on job, with no version or year filter, so
		// the statement takes one parameter per project.
		StringBuilder query = new StringBuilder("select * from  camb_cf_status_vw ");

		if (projects.size() == 1)
			query.append("where job = ").append("?");
		else {
			query.append("where job in (");
			for (int i = 0; i < projects.size(); i++) {
				if (i > 0)
					query.append(",");

				query.append("?");
			}

			query.append(")");
		}

		query.append(" order by 1,2,3");

		DBExecutableObject eo = new DBExecutableObject(0, "", 0, 0, projects.size(), false, 1, 1000, query.toString(), "");

		DBStatement stmt = connection.createStatement(eo);

		for (CapitalProject project : projects)
			stmt.addParameter(project.getElementItem());

		DBResults results = stmt.execute();

		// The group number starts at 9999 and drops by one for each row read, across all projects,
		// without resetting. Three rows read in order get 9999, 9998 and 9997, which ties each
		// row's group key to the query order.
		int i = 9999;
		while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows()) {
			DBRow row = results.getResultSet(0).getNextRow();

			CapitalProject project = new CapitalProject(new ElementItem(projectElement, row.getField(0).getSData()));

			List<BudgetRow> rows = status.get(project);
			if (rows == null)
				continue;

			Pair<Integer, String> summary = new Pair<Integer, String>(0, project.getElementItem());
			// Column 3 supplies the group label, and the category is left with an empty code.
			Pair<Integer, String> group = new Pair<Integer, String>(i, row.getField(3).getSData());
			ElementItem category = new ElementItem(categoryElement, "");

			// Holds one value, from column 4, plus two comments taken from columns 5 and 6 at
			// comment indexes 0 and 1.
			BudgetRow budgetRow = new BudgetRow(summary, group, category, 1);
			budgetRow.setValueAt(0, row.getField(4).getFData());
			budgetRow.setComment(row.getField(5).getSData(), 0);
			budgetRow.setComment(row.getField(6).getSData(), 1);

			rows.add(budgetRow);

			i--;
		}

		for (List<BudgetRow> br : status.values())
			Collections.sort(br);

	}

	protected void loadChanges(Application application, DBConnection connection, ProjectDetailsReportParams pdParams) throws Exception {

		changes.clear();

		List<CapitalProject> projects = pdParams.getProjects();

		if (projects.isEmpty())
			return;

		ModelDataSet mds = pdParams.getModelDataSet();
		Element categoryElement = mds.getCategoryElement();
		Element projectElement = mds.getProjectElement();

		for (CapitalProject project : projects)
			changes.put(project, new ArrayList<BudgetRow>());

		// Same job-only filter as the status query, ordered over the first four columns.
		StringBuilder query = new StringBuilder("select * from  camb_cf_change_vw ");

		if (projects.size() == 1)
			query.append("where job = ").append("?");
		else {
			query.append("where job in (");
			for (int i = 0; i < projects.size(); i++) {
				if (i > 0)
					query.append(",");

				query.append("?");
			}

			query.append(")");
		}

		query.append(" order by 1,2,3,4");

		DBExecutableObject eo = new DBExecutableObject(0, "", 0, 0, projects.size(), false, 1, 1000, query.toString(), "");

		DBStatement stmt = connection.createStatement(eo);

		for (CapitalProject project : projects)
			stmt.addParameter(project.getElementItem());

		DBResults results = stmt.execute();

		// As in loadStatus, one descending counter runs across all rows from 9999.
		int i = 9999;
		while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows()) {
			DBRow row = results.getResultSet(0).getNextRow();

			CapitalProject project = new CapitalProject(new ElementItem(projectElement, row.getField(0).getSData()));

			List<BudgetRow> rows = changes.get(project);
			if (rows == null)
				continue;

			Pair<Integer, String> summary = new Pair<Integer, String>(0, project.getElementItem());
			// Here column 5 is the group label, while columns 3 and 4 give the category code and
			// its description.
			Pair<Integer, String> group = new Pair<Integer, String>(i, row.getField(5).getSData());

			ElementItem category = new ElementItem(categoryElement, row.getField(3).getSData());
			category.setElementItemDescription(row.getField(4).getSData());

			// Holds one value from column 6, with column 7 as its only comment.
			BudgetRow budgetRow = new BudgetRow(summary, group, category, 1);
			budgetRow.setValueAt(0, row.getField(6).getFData());
			budgetRow.setComment(row.getField(7).getSData());

			rows.add(budgetRow);

			i--;
		}

		for (List<BudgetRow> br : changes.values())
			Collections.sort(br);

	}

	/**
	 * Returns the tallest total height among the model's description templates, or 0 when there
	 * are none. For the "<Default>" template, only the height over indexes 0, 1 and 2 is counted.
	 */
	protected int getMaxTemplateHeight(ModelDataSet modelDataSet) {

		int mxh = 0;

		for (DescriptionTemplate template : modelDataSet.getDescriptionTemplates().getTemplatesInit()) {

			int h = template.getTemplateDefinition().getTotalHeight();

			if (template.getTemplateId().equals("<Default>"))
				h = template.getTemplateDefinition().getTotalHeight(Arrays.asList(0, 1, 2));

			if (h > mxh)
				mxh = h;

		}

		return mxh;

	}

}
