package com.zalvorio.Server.Responders.CapitalPlan;

import static com.zalvorio.Server.Responders.ClientPipe.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.AttributeGroup;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.ChartElement;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.DescriptionTemplate;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Priority;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelDataSet;
import com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin.CapitalPlanUser;
import com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin.CapitalRollover;
import com.zalvorio.ClientServer.Data.General.Template.TemplateDefinition;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.ColumnRollover;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Range;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.LoadModelRequest;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.LoadModelResponse;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.UpdateModelRequest;
import com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration.UpdateModelResponse;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBConnectionTest;
import com.zalvorio.Server.Responders.CapitalPlan.Administration.LoadModelResponder;
import com.zalvorio.Server.Responders.CapitalPlan.Administration.UpdateModelResponder;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Capital Planning's Administration save as the client runs it (db/capital_admin.sql): the
 * administrator changes a user's rights, adds a priority, an attribute group and an attribute
 * limited to a user and locking a column, a chart line with its range and a charted column, a
 * description template, the details report's column and levels, and the rollover's settings;
 * the model is saved (UpdateModelRequest, only the changed parts, as the client sends it) and
 * read back by the next module load in a new session (LoadModelRequest). The model is written
 * as plain rows, as in CapitalPlanResponderTest, under this test's own names.
 */
public class CapitalAdminResponderTest {

	private static final String URL = System.getProperty("fmw.db.url", "jdbc:postgresql://127.0.0.1:5432/fmw");

	private static final String[] MODEL = {
		"insert into years (year, is_enabled) values ('CPADM YEAR', 'Y'), ('CPADM NEXT', 'Y')",
		"insert into elements (element_id, max_length) values ('CPADM PROJECT', 10), ('CPADM FUND', 10)",
		"insert into versions (version_id, version_comment) values ('CPADM VERSION', 'capital')",
		"insert into classes (class_id, class_comment) values ('CPADM CAPITAL', 'capital')",
		"insert into class_keys (class_id, element_id, physical_seq_no) values ('CPADM CAPITAL', 'CPADM PROJECT', 1), ('CPADM CAPITAL', 'CPADM FUND', 2)",
		"insert into class_columns (class_id, column_id, physical_col_no, col_type) values ('CPADM CAPITAL', 'AMOUNT', 1, 0)",
		"insert into class_version_rels values ('CPADM CAPITAL', 'CPADM VERSION')",
		"insert into version_class_years (version_id, class_id, year) values ('CPADM VERSION', 'CPADM CAPITAL', 'CPADM YEAR'), ('CPADM VERSION', 'CPADM CAPITAL', 'CPADM NEXT')",
		"insert into cp_mapping (target_class_id, project_element_id, category_element_id, all_versions) values ('CPADM CAPITAL', 'CPADM PROJECT', 'CPADM FUND', 'Y')",
	};

	/** The settings' rows (the one-row settings tables whole), then the model's. */
	private static final String[] CLEAN = {
		"delete from cp_priorities where priority_id like 'CPADM %'", "delete from cp_attribute_users where attribute_id like 'CPADM %'",
		"delete from cp_attribute_locking_columns where attribute_id like 'CPADM %'", "delete from cp_attributes where attribute_id like 'CPADM %'",
		"delete from cp_attribute_groups where group_id like 'CPADM %' or group_id = ''",
		"delete from cp_chart_element_ranges where element_id like 'CPADM %'", "delete from cp_chart_elements where element_id like 'CPADM %'",
		"delete from cp_chart_columns where class_id like 'CPADM %'", "delete from cp_desc_tmpl_cells where template_id like 'CPADM %'",
		"delete from cp_desc_tmpl_cols_rows where template_id like 'CPADM %'",
		"delete from cp_detail_report_sections", "delete from cp_detail_report_columns", "delete from cp_detail_report_other_params",
		"delete from cp_rollover_columns", "delete from cp_rollover_attributes", "delete from cp_rollover_projects", "delete from cp_rollover",
		"delete from cp_users where user_name = 'ADMIN'",
		"insert into cp_users values ('ADMIN', 0, 'Y', 'Y', 'Y', 'Y', 'Y', 'Y', 'N', 'N', 'N', 'N')",
		"delete from cp_mapping where target_class_id like 'CPADM %'", "delete from version_class_years where class_id like 'CPADM %'",
		"delete from class_version_rels where class_id like 'CPADM %'", "delete from class_columns where class_id like 'CPADM %'",
		"delete from class_keys where class_id like 'CPADM %'", "delete from classes where class_id like 'CPADM %'",
		"delete from versions where version_id like 'CPADM %'", "delete from elements where element_id like 'CPADM %'",
		"delete from years where year like 'CPADM %'",
	};

	@BeforeClass
	public static void startServer() throws Exception {
		DBConnectionTest.startServer();
		DBConnectionTest.cleanUp();
	}

	@Test
	public void savedSettingsAreReadBackOnTheNextLoad() throws Exception {
		Application application = Application.getInstance();
		DBConnection connection = application.createConnection();
		connection.setAutoCommit(true);
		User admin = application.getUserNoPassword(new User("ADMIN", ""));
		try {
			model(true);
			ModelDataSet model = load(application, connection, new Session(1, admin));
			ClassColumn amount = model.getCapitalClass().getClassColumn(1);

			CapitalPlanUser user = model.getUsers().getCapitalPlanUsers().get(0);
			assertEquals("ADMIN", user.getUser().getUserName());
			user.setCanRenameProjects(false);
			user.setChanged(true);
			model.getUsers().setChanged(true);

			Priority priority = new Priority("CPADM SAFETY");
			priority.setDescription("Safety");
			priority.setLowestRange(1);
			priority.setHighestRange(5);
			priority.setWeighting(3);
			model.getPriorities().getPriorities().add(priority);
			model.getPriorities().setChanged(true);

			AttributeGroup group = new AttributeGroup("CPADM GROUP");
			group.setDescription("Site");
			model.getAttributes().getAttributeGroups().add(group);
			Attribute attribute = new Attribute("CPADM WARD");
			attribute.setType(Attribute.TYPE_TEXT_FIELD);
			attribute.setDescription("Ward");
			attribute.setGroup(group);
			attribute.setLimitByUser(true);
			attribute.getAllowedUsers().add(admin);
			attribute.setLockingEnabled(true);
			attribute.getLockColumns().add(amount);
			model.getAttributes().getAttributes().add(attribute);
			model.getAttributes().setChanged(true);

			ChartElement line = new ChartElement(model.getCategoryElement(), 0);
			line.setIsExpenditure(true);
			line.setDescription("Roads");
			Range range = new Range();
			range.setFromRange("F100");
			range.setToRange("F199");
			line.getElementRanges().add(range);
			model.getChart().getExpenditures().add(line);
			model.getChart().getChartColumns().add(amount);
			model.getChart().setChanged(true);

			DescriptionTemplate template = new DescriptionTemplate("CPADM TEMPLATE", new TemplateDefinition(1, 2));
			template.getTemplateDefinition().getCell(0, 1).setText("Scope");
			template.setChanged(true);
			model.getDescriptionTemplates().getTemplates().add(template);
			model.getDescriptionTemplates().setChanged(true);

			model.getProjectDetailsReportParams().setClassColumnIncluded(amount, true, "Budget");
			model.getProjectDetailsReportParams().setBudgetLevelExp(2);
			model.getProjectDetailsReportParams().setIncludeFirstImageOnly(false);
			model.getProjectDetailsReportParams().setChanged(true);

			CapitalRollover rollover = model.getRollover();
			rollover.getSourceVcy().setVersion(new Version("CPADM VERSION"));
			rollover.getSourceVcy().setYear(new Year("CPADM YEAR"));
			rollover.getTargetVcy().setVersion(new Version("CPADM VERSION"));
			rollover.getTargetVcy().setYear(new Year("CPADM NEXT"));
			rollover.setRolloverOpImpact(false);
			rollover.getColumnRolloversMap().get("P").get(0).setAction(ColumnRollover.ACTION_REPLACE);
			rollover.setChanged(true);
			save(application, connection, new Session(1, admin), model);

			// the next module load, in a new session
			ModelDataSet next = load(application, connection, new Session(2, admin));
			assertFalse(next.getUsers().getCapitalPlanUsers().get(0).isCanRenameProjects());
			assertTrue(next.getUsers().getCapitalPlanUsers().get(0).isCanAddProjects());
			Priority readPriority = next.getPriorities().getPriorities().get(next.getPriorities().getPriorities().indexOf(priority));
			assertEquals("Safety", readPriority.getDescription());
			assertEquals(5, readPriority.getHighestRange());
			assertEquals(3, readPriority.getWeighting());
			Attribute readAttribute = next.getAttributes().getAttributes().get(next.getAttributes().getAttributes().indexOf(attribute));
			assertEquals(Attribute.TYPE_TEXT_FIELD, readAttribute.getType());
			assertEquals("CPADM GROUP", readAttribute.getGroup().getId());
			assertEquals("Site", readAttribute.getGroup().getDescription());
			assertTrue(readAttribute.getAllowedUsers().contains(admin));
			assertTrue(readAttribute.getLockColumns().contains(amount));
			assertEquals(1, next.getChart().getExpenditures().size());
			assertEquals("Roads", next.getChart().getExpenditures().get(0).getDescription());
			assertEquals("F199", next.getChart().getExpenditures().get(0).getElementRanges().get(0).getToRange());
			assertTrue(next.getChart().getChartColumns().contains(amount));
			DescriptionTemplate readTemplate = next.getDescriptionTemplates().getTemplate("CPADM TEMPLATE");
			assertEquals(2, readTemplate.getTemplateDefinition().getColumns().size());
			assertEquals("Scope", readTemplate.getTemplateDefinition().getCell(0, 1).getText());
			assertEquals("Budget", next.getProjectDetailsReportParams().getGroupName(amount));
			assertEquals(2, next.getProjectDetailsReportParams().getBudgetLevelExp());
			assertFalse(next.getProjectDetailsReportParams().isIncludeFirstImageOnly());
			CapitalRollover readRollover = next.getRollover();
			assertEquals("CPADM NEXT", readRollover.getTargetVcy().getYear().getYear());
			assertEquals("CPADM YEAR", readRollover.getSourceVcy().getYear().getYear());
			assertFalse(readRollover.isRolloverOpImpact());
			assertTrue(readRollover.isRolloverPlan());
			assertEquals(ColumnRollover.ACTION_REPLACE, readRollover.getColumnRolloversMap().get("P").get(0).getAction());

			// the attributes are saved whole: one removed takes its users and locked columns with it
			next.getAttributes().getAttributes().remove(readAttribute);
			next.getAttributes().setChanged(true);
			save(application, connection, new Session(2, admin), next);
			assertEquals(0, count("select count(*) from cp_attribute_users where attribute_id = 'CPADM WARD'")
					+ count("select count(*) from cp_attribute_locking_columns where attribute_id = 'CPADM WARD'"));
		} finally {
			model(false);
			connection.close();
		}
	}

	private static ModelDataSet load(Application application, DBConnection connection, Session session) throws Exception {
		Response response = sent(new LoadModelResponder().processRequest(sent(new LoadModelRequest()), application, connection,
				Locale.US, session));
		assertTrue(response.toString(), response instanceof LoadModelResponse);
		return ((LoadModelResponse)response).getModelDataSet();
	}

	private static void save(Application application, DBConnection connection, Session session, ModelDataSet model) throws Exception {
		Response response = sent(new UpdateModelResponder().processRequest(sent(new UpdateModelRequest(model.createUpdateSet())),
				application, connection, Locale.US, session));
		assertTrue(response.toString(), response instanceof UpdateModelResponse);
	}

	private static int count(String sql) throws Exception {
		Connection c = DriverManager.getConnection(URL, "postgres", "");
		try {
			ResultSet rs = c.createStatement().executeQuery(sql);
			rs.next();
			return rs.getInt(1);
		} finally {
			c.close();
		}
	}

	/** Writes the model's rows, or removes them and the settings saved (and any left by an earlier run). */
	private static void model(boolean write) throws Exception {
		Connection c = DriverManager.getConnection(URL, "postgres", "");
		try {
			Statement s = c.createStatement();
			for (String sql : CLEAN)
				s.execute(sql);
			if (write)
				for (String sql : MODEL)
					s.execute(sql);
		} finally {
			c.close();
		}
	}
}
