package com.zalvorio.Server.Responders.Requests;

import static com.zalvorio.Server.Responders.ClientPipe.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.AttributeGroup;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.ChartElement;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.DescriptionTemplate;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Priority;
import com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin.CapitalPlanUser;
import com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin.CapitalRollover;
import com.zalvorio.ClientServer.Data.General.Template.TemplateDefinition;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.ColumnRollover;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Range;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowContext;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Requests.RequestModelDataSet;
import com.zalvorio.ClientServer.Data.Requests.SystemAdmin.RequestMapping;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.RequestResponse.Requests.Administration.LoadModelRequest;
import com.zalvorio.ClientServer.RequestResponse.Requests.Administration.LoadModelResponse;
import com.zalvorio.ClientServer.RequestResponse.Requests.Administration.UpdateModelRequest;
import com.zalvorio.ClientServer.RequestResponse.Requests.Administration.UpdateModelResponse;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.Utilities.Pair;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBConnectionTest;
import com.zalvorio.Server.Responders.Requests.Administration.LoadModelResponder;
import com.zalvorio.Server.Responders.Requests.Administration.UpdateModelResponder;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Plan Requests' Administration save as the client runs it (db/requests_admin.sql): the
 * administrator changes the module's settings (the mapping with its category range, request
 * version and workflow context; a user's rights; a description template; a priority; an attribute
 * group and an attribute with its user and locked column; the chart; the request details report
 * parameters; the rollover), the client sends its update set (UpdateModelRequest:
 * AdministrationMethods.updateModelDataSet), and the next module load (LoadModelRequest) reads
 * them back; saved again as read, nothing doubles. Set up as RequestsResponderTest, under its own
 * names; requests and responses cross serialized; the responders are called directly, behind the
 * module's licence check. The settings without ids of their own (report sections, columns and
 * other parameters, rollover columns) are removed after the test when there were none before it,
 * as is the default attribute group that the save writes; ADMIN's rights are put back.
 */
public class RequestsAdminResponderTest {

	private static final String URL = System.getProperty("fmw.db.url", "jdbc:postgresql://127.0.0.1:5432/fmw");

	private static final String[] MODEL = {
		"insert into years (year, is_enabled) values ('JUNITRA YEAR', 'Y'), ('JUNITRA NEXT', 'Y')",
		"insert into elements (element_id, max_length) values ('JUNITRA REQUEST', 10), ('JUNITRA FUND', 10)",
		"insert into versions (version_id, version_comment) values ('JUNITRA VERSION', 'requests')",
		"insert into classes (class_id, class_comment) values ('JUNITRA REQUESTS', 'requests')",
		"insert into class_keys (class_id, element_id, physical_seq_no) values ('JUNITRA REQUESTS', 'JUNITRA REQUEST', 1), ('JUNITRA REQUESTS', 'JUNITRA FUND', 2)",
		"insert into class_columns (class_id, column_id, physical_col_no, col_type) values ('JUNITRA REQUESTS', 'AMOUNT', 1, 0), ('JUNITRA REQUESTS', 'BUDGET', 2, 0)",
		"insert into class_version_rels values ('JUNITRA REQUESTS', 'JUNITRA VERSION')",
		"insert into version_class_years (version_id, class_id, year) values ('JUNITRA VERSION', 'JUNITRA REQUESTS', 'JUNITRA YEAR')",
		"insert into workflow_contexts (version_id, class_id, year, element_id) values ('JUNITRA VERSION', 'JUNITRA REQUESTS', 'JUNITRA YEAR', 'JUNITRA REQUEST')",
		"insert into rq_mapping (target_class_id, project_element_id, category_element_id, all_versions) values ('JUNITRA REQUESTS', 'JUNITRA REQUEST', 'JUNITRA FUND', 'Y')",
	};

	/** Each table and the column that holds the test's ids. */
	private static final String[][] TABLES = { { "rq_mapping_cat_ranges", "wild_card" }, { "rq_mapping_versions", "version_id" },
		{ "rq_desc_tmpl_cols_rows", "template_id" }, { "rq_desc_tmpl_cells", "template_id" }, { "rq_priorities", "priority_id" },
		{ "rq_attribute_users", "attribute_id" }, { "rq_attribute_locking_columns", "attribute_id" }, { "rq_attributes", "attribute_id" },
		{ "rq_attribute_groups", "group_id" }, { "rq_chart_element_ranges", "element_id" }, { "rq_chart_elements", "element_id" },
		{ "rq_chart_columns", "class_id" }, { "rq_rollover", "source_version_id" }, { "rq_mapping", "target_class_id" },
		{ "workflow_contexts", "class_id" }, { "version_class_years", "class_id" }, { "class_version_rels", "class_id" },
		{ "class_columns", "class_id" }, { "class_keys", "class_id" }, { "classes", "class_id" }, { "versions", "version_id" },
		{ "elements", "element_id" }, { "years", "year" } };

	/** The settings' tables that hold no id of the test's. */
	private static final String[] GLOBAL = { "rq_detail_report_sections", "rq_detail_report_columns", "rq_detail_report_other_params", "rq_rollover_columns" };

	@BeforeClass
	public static void startServer() throws Exception {
		DBConnectionTest.startServer();
		DBConnectionTest.cleanUp();
	}

	@Test
	public void savedSettingsReadBackOnTheNextLoad() throws Exception {
		Application application = Application.getInstance();
		DBConnection connection = application.createConnection();
		connection.setAutoCommit(true);
		User admin = application.getUserNoPassword(new User("ADMIN", ""));
		Session session = new Session(1, admin);
		boolean[] empty = model(true, null);
		try {
			RequestModelDataSet model = load(application, connection, session);
			ClassOutline requestClass = model.getCapitalClass();
			assertEquals("JUNITRA REQUESTS", requestClass.getClassId());
			ClassColumn amount = requestClass.getClassColumn(1), budget = requestClass.getClassColumn(2);
			Version version = model.getVersions().get(model.getVersions().indexOf(new Version("JUNITRA VERSION")));

			// the mapping: a category range, a request version and the workflow context
			RequestMapping mapping = model.getMapping();
			Range range = new Range();
			range.setWildCard("JUNITRA*");
			range.setNatAccountType("E");
			mapping.getCategoryRanges().add(range);
			mapping.getCapitalVersions().add(new Pair<Version, Boolean>(version, true));
			WorkflowContext context = new WorkflowContext(version, requestClass, new Year("JUNITRA YEAR"));
			assertTrue("the workflow context to choose", model.getWorkflowContexts().contains(context));
			mapping.setWorkflowContext(model.getWorkflowContexts().get(model.getWorkflowContexts().indexOf(context)));
			mapping.setLockComponentsForWorkflowContext(true);
			mapping.setChanged(true);
			// ADMIN may no longer rename requests
			CapitalPlanUser user = model.getUsers().getCapitalPlanUser(admin);
			user.setCanRenameProjects(false);
			user.setChanged(true);
			model.getUsers().setChanged(true);
			// a description template of one row and two columns
			DescriptionTemplate template = new DescriptionTemplate("JUNITRA TEMPLATE", new TemplateDefinition(1, 2));
			template.getTemplateDefinition().getCell(0, 1).setText("Purpose");
			template.getTemplateDefinition().getColumn(1).setColumnWidth(240);
			template.setChanged(true);
			model.getDescriptionTemplates().getTemplates().add(template);
			model.getDescriptionTemplates().setChanged(true);
			// a priority
			Priority priority = new Priority("JUNITRA PRIORITY");
			priority.setDescription("Safety");
			priority.setHighestRange(10);
			priority.setWeighting(3);
			model.getPriorities().getPriorities().add(priority);
			model.getPriorities().setChanged(true);
			// an attribute in its own group, limited to ADMIN, locking the amount
			AttributeGroup group = new AttributeGroup("JUNITRA GROUP");
			group.setDescription("Review");
			model.getAttributes().getAttributeGroups().add(group);
			Attribute attribute = new Attribute("JUNITRA ATTRIBUTE");
			attribute.setDescription("Approved");
			attribute.setGroup(group);
			attribute.setLimitByUser(true);
			attribute.getAllowedUsers().add(admin);
			attribute.getLockColumns().add(amount);
			model.getAttributes().getAttributes().add(attribute);
			model.getAttributes().setChanged(true);
			// the chart: an expenditure line of the category with a range, charting the budget
			ChartElement line = new ChartElement(model.getMapping().getCategoryElement(model.getClasses()), 0);
			line.setIsExpenditure(true);
			line.setDescription("Works");
			Range lineRange = new Range();
			lineRange.setFromRange("100");
			lineRange.setToRange("199");
			line.getElementRanges().add(lineRange);
			model.getChart().getExpenditures().add(line);
			model.getChart().getChartColumns().add(budget);
			model.getChart().setChanged(true);
			// the request details report
			model.getProjectDetailsReportParams().setClassColumnIncluded(amount, true, "Costs");
			model.getProjectDetailsReportParams().setBudgetLevelExp(2);
			model.getProjectDetailsReportParams().setIncludeFirstImageOnly(true);
			model.getProjectDetailsReportParams().setChanged(true);
			// the rollover: this year into the next, the amount added into the budget
			CapitalRollover rollover = model.getRollover();
			rollover.getSourceVcy().setVersion(version);
			rollover.getSourceVcy().setYear(new Year("JUNITRA YEAR"));
			rollover.getTargetVcy().setVersion(version);
			rollover.getTargetVcy().setYear(new Year("JUNITRA NEXT"));
			rollover.setClearExistingTargetData(true);
			ColumnRollover cr = rollover.getColumnRollover(amount);
			cr.setTargetColumn(budget);
			cr.setAction(2);
			rollover.setChanged(true);

			Response saved = sent(new UpdateModelResponder().processRequest(sent(new UpdateModelRequest(
					(RequestModelDataSet)model.createUpdateSet())), application, connection, Locale.US, session));
			assertTrue(saved.toString(), saved instanceof UpdateModelResponse);

			// the next module load
			RequestModelDataSet read = load(application, connection, session);
			mapping = read.getMapping();
			assertEquals(1, mapping.getCategoryRanges().size());
			assertEquals("JUNITRA*", mapping.getCategoryRanges().get(0).getWildCard());
			assertEquals("E", mapping.getCategoryRanges().get(0).getNatAccountType());
			assertEquals(1, mapping.getCapitalVersions().size());
			assertEquals(version, mapping.getCapitalVersions().get(0).getFirstEntry());
			assertTrue(mapping.getCapitalVersions().get(0).getSecondEntry());
			assertTrue(mapping.isLockComponentsForWorkflowContext());
			assertEquals(context, mapping.getWorkflowContext());
			assertEquals("JUNITRA REQUESTS", mapping.getWorkflowContext().getClassOutline().getClassId());
			assertEquals("JUNITRA YEAR", mapping.getWorkflowContext().getYear().getYear());
			user = read.getUsers().getCapitalPlanUser(admin);
			assertEquals(0, user.getPlanUserType());
			assertTrue(user.isCanAddProjects() && !user.isCanRenameProjects());
			template = read.getDescriptionTemplates().getTemplate("JUNITRA TEMPLATE");
			assertEquals(2, template.getTemplateDefinition().getColumns().size());
			assertEquals(240, template.getTemplateDefinition().getColumn(1).getColumnWidth());
			assertEquals("Purpose", template.getTemplateDefinition().getCell(0, 1).getText());
			priority = read.getPriorities().getPriorities().get(read.getPriorities().getPriorities().indexOf(priority));
			assertEquals("Safety", priority.getDescription());
			assertEquals(10, priority.getHighestRange());
			assertEquals(3, priority.getWeighting());
			attribute = read.getAttributes().getAttributes().get(read.getAttributes().getAttributes().indexOf(attribute));
			assertEquals("Approved", attribute.getDescription());
			assertEquals("JUNITRA GROUP", attribute.getGroup().getId());
			assertEquals("Review", attribute.getGroup().getDescription());
			assertTrue(attribute.isLimitByUser());
			assertEquals(1, attribute.getAllowedUsers().size());
			assertEquals(1, attribute.getLockColumns().size());
			assertEquals(1, attribute.getLockColumns().get(0).getPhysicalColNo());
			assertEquals(1, read.getChart().getExpenditures().size());
			line = read.getChart().getExpenditures().get(0);
			assertEquals("Works", line.getDescription());
			assertEquals("199", line.getElementRanges().get(0).getToRange());
			assertEquals(1, read.getChart().getChartColumns().size());
			assertEquals(2, read.getChart().getChartColumns().get(0).getPhysicalColNo());
			assertEquals("Costs", read.getProjectDetailsReportParams().getGroupName(read.getCapitalClass().getClassColumn(1)));
			assertEquals(2, read.getProjectDetailsReportParams().getBudgetLevelExp());
			assertTrue(read.getProjectDetailsReportParams().isIncludeFirstImageOnly());
			rollover = read.getRollover();
			assertEquals("JUNITRA NEXT", rollover.getTargetVcy().getYear().getYear());
			assertTrue(rollover.isClearExistingTargetData());
			cr = rollover.getColumnRollover(read.getCapitalClass().getClassColumn(1));
			assertEquals(2, cr.getTargetColumn().getPhysicalColNo());
			assertEquals(2, cr.getAction());

			// saved again as read: the deletes clear the ranges, versions, attribute users, locked
			// columns and column rollovers that each save inserts again
			read.getMapping().setChanged(true);
			read.getAttributes().setChanged(true);
			read.getRollover().setChanged(true);
			saved = sent(new UpdateModelResponder().processRequest(sent(new UpdateModelRequest(
					(RequestModelDataSet)read.createUpdateSet())), application, connection, Locale.US, session));
			assertTrue(saved.toString(), saved instanceof UpdateModelResponse);
			read = load(application, connection, session);
			assertEquals(1, read.getMapping().getCategoryRanges().size());
			attribute = read.getAttributes().getAttributes().get(read.getAttributes().getAttributes().indexOf(attribute));
			assertEquals(1, attribute.getAllowedUsers().size());
			assertEquals(2, read.getRollover().getColumnRollover(read.getCapitalClass().getClassColumn(1)).getAction());
		} finally {
			model(false, empty);
			connection.close();
		}
	}

	private static RequestModelDataSet load(Application application, DBConnection connection, Session session) throws Exception {
		Response response = sent(new LoadModelResponder().processRequest(sent(new LoadModelRequest()), application, connection,
				Locale.US, session));
		assertTrue(response.toString(), response instanceof LoadModelResponse);
		return ((LoadModelResponse)response).getModelDataSet();
	}

	/**
	 * Writes the model's rows, or removes them (and any left by an earlier run), with the GLOBAL
	 * tables that were empty before (empty: as written returns it) and puts ADMIN's rights back.
	 */
	private static boolean[] model(boolean write, boolean[] empty) throws Exception {
		Connection c = DriverManager.getConnection(URL, "postgres", "");
		try {
			Statement s = c.createStatement();
			for (String[] table : TABLES)
				s.execute("delete from " + table[0] + " where " + table[1] + " like 'JUNITRA%'");
			s.execute("update rq_users set can_rename_requests = 'Y' where user_name = 'ADMIN'");
			// the attributes' save also writes the default group that the load adds
			s.execute("delete from rq_attribute_groups where group_id = ''");
			boolean[] wasEmpty = new boolean[GLOBAL.length];
			for (int i = 0; i < GLOBAL.length; i++) {
				if (empty != null && empty[i])
					s.execute("delete from " + GLOBAL[i]);
				ResultSet rs = s.executeQuery("select count(*) from " + GLOBAL[i]);
				rs.next();
				wasEmpty[i] = rs.getInt(1) == 0;
			}
			if (write)
				for (String sql : MODEL)
					s.execute(sql);
			return wasEmpty;
		} finally {
			c.close();
		}
	}
}
