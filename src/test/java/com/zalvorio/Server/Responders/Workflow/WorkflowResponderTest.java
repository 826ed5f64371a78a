package com.zalvorio.Server.Responders.Workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewSelection;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowContext;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowMapping;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowMappingNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowRouting;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowRoutingLevel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewDataRow;
import com.zalvorio.ClientServer.Data.Operating.Workflow.WorkflowKeySubmission;
import com.zalvorio.ClientServer.Data.Operating.Workflow.WorkflowSubmission;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Workflow.GetWorkflowParamsRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Workflow.GetWorkflowParamsResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Workflow.UpdateWorkflowParamsRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Workflow.UpdateWorkflowParamsResponse;
import com.zalvorio.ClientServer.RequestResponse.Operating.GetViewSelectionDataRequest;
import com.zalvorio.ClientServer.RequestResponse.Operating.GetViewSelectionDataResponse;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.Workflow.GetWorkflowReportRequest;
import com.zalvorio.ClientServer.RequestResponse.Workflow.GetWorkflowReportResponse;
import com.zalvorio.ClientServer.RequestResponse.Workflow.SubmitWorkflowRequest;
import com.zalvorio.ClientServer.RequestResponse.Workflow.SubmitWorkflowResponse;
import com.zalvorio.ClientServer.Utilities.TreeMapList;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBConnectionTest;
import com.zalvorio.Server.Responders.ModelAdmin.Workflow.GetWorkflowParamsResponder;
import com.zalvorio.Server.Responders.ModelAdmin.Workflow.UpdateWorkflowParamsResponder;
import com.zalvorio.Server.Responders.Operating.GetViewSelectionDataResponder;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Locale;
import java.util.TreeMap;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The planning workflow through its responders as the client sends the requests: Model admin's
 * workflow component saves a routing of two levels (a reviewer, then an approver), a mapping of the
 * department element's tree (its folder node routed to the routing) and a context for the class,
 * version and year (ModelAdminTransactions.getWorkflowParams / updateWorkflowParams); the view's
 * workflow submit (ViewWorkflowManager) promotes department D1's keys, the reviewer's promotion
 * approves them, a demotion sends them back and the owner's removal takes them out of workflow
 * (WorkflowPanel). After each step the view is opened again and its keys show the level reached
 * and whether they are locked for the user who opens it (ADMIN, or the reviewer); the workflow
 * report lists the keys' submissions. The model is written as plain rows as in
 * OperatingResponderTest, under its own names (WFJUNIT ...), with a tree of the department element.
 */
public class WorkflowResponderTest {

	private static final String URL = System.getProperty("fmw.db.url", "jdbc:postgresql://127.0.0.1:5432/fmw");

	private static final String V = "'WFJUNIT VERSION', 'WFJUNIT CLASS', 'WFJUNIT YEAR'";

	private static final String[] MODEL = {
		"insert into years (year, is_enabled) values ('WFJUNIT YEAR', 'Y')",
		"insert into elements (element_id, max_length) values ('WFJUNIT DEPT', 10), ('WFJUNIT ACCT', 10)",
		"insert into element_items (element_id, element_item, element_item_description) values ('WFJUNIT DEPT', 'D1', 'Sales'), ('WFJUNIT ACCT', '100', 'Travel'), ('WFJUNIT ACCT', '200', 'Rent')",
		"insert into versions (version_id) values ('WFJUNIT VERSION')",
		"insert into classes (class_id, allow_update_header) values ('WFJUNIT CLASS', 'Y')",
		"insert into class_keys (class_id, element_id, physical_seq_no, display_seq_no) values ('WFJUNIT CLASS', 'WFJUNIT DEPT', 1, 1), ('WFJUNIT CLASS', 'WFJUNIT ACCT', 2, 2)",
		"insert into class_columns (class_id, column_id, physical_col_no, display_col_no, col_type, allow_update_header) values ('WFJUNIT CLASS', 'AMOUNT', 0, 0, 0, 'Y')",
		"insert into class_version_rels values ('WFJUNIT CLASS', 'WFJUNIT VERSION')",
		"insert into version_class_years (version_id, class_id, year, allow_balances_update) values (" + V + ", 'Y')",
		"insert into views (class_id, view_id) values ('WFJUNIT CLASS', 'WFJUNIT VIEW')",
		"insert into view_version_rels values ('WFJUNIT CLASS', 'WFJUNIT VIEW', 'WFJUNIT VERSION')",
		"insert into view_controls (class_id, view_id, allow_balance_edits) values ('WFJUNIT CLASS', 'WFJUNIT VIEW', 'Y')",
		"insert into view_columns (class_id, view_id, seq_no, column_id, column_type, physical_col_no, rollup_column_amts, updateable_balance) values ('WFJUNIT CLASS', 'WFJUNIT VIEW', 0, 'AMOUNT', 0, 0, 'Y', 'Y')",
		"insert into view_levels (class_id, view_id, seq_no, element_id, summary_type) values ('WFJUNIT CLASS', 'WFJUNIT VIEW', 0, 'WFJUNIT ACCT', 3)",
		"insert into view_selections (class_id, view_id, selection_type, element_id) values ('WFJUNIT CLASS', 'WFJUNIT VIEW', 0, 'WFJUNIT DEPT')",
		"insert into security_user_objects select u, t, o, 7, 7, 7, 7, 7, 7, 7, 7, 7, 0 from (values ('Class', 'WFJUNIT CLASS'), ('Version', 'WFJUNIT VERSION'), ('Element', 'WFJUNIT DEPT'), ('Element', 'WFJUNIT ACCT')) v(t, o), (values ('ADMIN'), ('WFJUNIT REVIEWER')) w(u)",
		"insert into cell_keys (version_id, class_id, year, key_id, description) values (" + V + ", 'D1-100', ''), (" + V + ", 'D1-200', '')",
		"insert into cell_key_elements values (" + V + ", 'D1-100', 'WFJUNIT DEPT', 'D1'), (" + V + ", 'D1-100', 'WFJUNIT ACCT', '100'), (" + V + ", 'D1-200', 'WFJUNIT DEPT', 'D1'), (" + V + ", 'D1-200', 'WFJUNIT ACCT', '200')",
		"insert into cells (version, class, year, key_id, level_no, item_no, column_no, amount) values (" + V + ", 'D1-200', 0, 0, 1, 7)",
		// the department tree: a folder node ALL (unique id 2) holding department D1 (unique id 3)
		"insert into trees (tree_id, default_element_id) values ('WFJUNIT TREE', 'WFJUNIT DEPT')",
		"insert into tree_nodes (tree, node_unique_id, is_element, element, element_item, node_item_id, node_description, level_no, seq_within_parent, parent_unique_id) values ('WFJUNIT TREE', 2, 'N', '', '', 'ALL', 'All departments', 1, 0, 0), ('WFJUNIT TREE', 3, 'Y', 'WFJUNIT DEPT', 'D1', '', '', 2, 0, 2)",
	};

	private static final String[][] TABLES = { { "workflow_submissions", "version_id" }, { "workflow_submission_tracking", "version_id" },
		{ "workflow_contexts", "version_id" }, { "workflow_mapping_nodes", "element_id" }, { "workflow_mappings", "element_id" },
		{ "workflow_routing_level_users", "routing_id" }, { "workflow_routing_levels", "routing_id" }, { "workflow_routings", "routing_id" },
		{ "tree_nodes", "tree" }, { "trees", "tree_id" }, { "cell_history", "class_id" }, { "cells", "class" },
		{ "cell_key_elements", "class_id" }, { "cell_keys", "class_id" }, { "security_user_objects", "object_id" }, { "view_selections", "class_id" },
		{ "view_levels", "class_id" }, { "view_columns", "class_id" }, { "view_controls", "class_id" }, { "view_version_rels", "class_id" },
		{ "views", "class_id" }, { "version_class_years", "class_id" }, { "class_version_rels", "class_id" }, { "class_columns", "class_id" },
		{ "class_keys", "class_id" }, { "classes", "class_id" }, { "versions", "version_id" }, { "element_items", "element_id" },
		{ "elements", "element_id" }, { "years", "year" } };

	@BeforeClass
	public static void startServer() throws Exception {
		DBConnectionTest.startServer();
		DBConnectionTest.cleanUp();
	}

	@Test
	public void aDepartmentsPlanIsSubmittedApprovedSentBackAndRemoved() throws Exception {
		Application application = Application.getInstance();
		DBConnection connection = application.createConnection();
		connection.setAutoCommit(true);
		User admin = application.getUserNoPassword(new User("ADMIN", ""));
		Session session = new Session(1, admin);
		try {
			model(true);
			Element dept = new Element("WFJUNIT DEPT");
			Tree tree = new Tree("WFJUNIT TREE");
			ElementItem d1 = new ElementItem(dept, "D1");

			// Model admin: the set as it stands, then the new routing, mapping and context saved.
			Response response = new GetWorkflowParamsResponder().processRequest(new GetWorkflowParamsRequest(false), application,
					connection, Locale.US, session);
			assertTrue(response.toString(), response instanceof GetWorkflowParamsResponse);
			WorkflowSet set = ((GetWorkflowParamsResponse)response).getWorkflowSet();

			WorkflowRouting routing = new WorkflowRouting("WFJUNIT ROUTING");
			routing.setOwner(admin);
			routing.setComment("Department plans");
			for (String approver : new String[] { "WFJUNIT REVIEWER", "WFJUNIT APPROVER" }) {
				WorkflowRoutingLevel level = new WorkflowRoutingLevel(routing, routing.getRoutingLevels().size() + 1);
				level.setPrimaryUser(new User(approver, ""));
				level.setComment(approver);
				routing.getRoutingLevels().add(level);
			}
			WorkflowMapping mapping = new WorkflowMapping(dept);
			mapping.setTree(tree);
			TreeNode all = new TreeNode(tree, 2);
			all.setElementItem(new ElementItem(dept, ""));
			WorkflowMappingNode node = new WorkflowMappingNode(all);
			node.setRouting(routing);
			mapping.getNodeMappings().add(node);
			WorkflowContext context = new WorkflowContext(new Version("WFJUNIT VERSION"), new ClassOutline("WFJUNIT CLASS"), new Year("WFJUNIT YEAR"));
			context.setElement(dept);
			context.setEnabled(true);
			Vector<WorkflowContext> contexts = new Vector<WorkflowContext>(set.getContexts());
			contexts.add(context);
			Vector<WorkflowRouting> routings = new Vector<WorkflowRouting>();
			routings.add(routing);
			Vector<WorkflowMapping> mappings = new Vector<WorkflowMapping>();
			mappings.add(mapping);
			response = new UpdateWorkflowParamsResponder().processRequest(new UpdateWorkflowParamsRequest(new Vector<WorkflowRouting>(),
					routings, new Vector<WorkflowMapping>(), mappings, contexts), application, connection, Locale.US, session);
			assertTrue(response.toString(), response instanceof UpdateWorkflowParamsResponse);

			// Before any submission the keys are in workflow at level 0 and open to edits.
			Vector<CellKey> keys = keys(application, connection, session, d1, 0, false);

			// The department's plan submitted from the view (the keys ADMIN may submit): its keys go to
			// the reviewer, and lock for ADMIN.
			assertEquals(2, submit(application, connection, session, keys, WorkflowSubmission.PROMOTE, 101));
			keys(application, connection, session, d1, 1, true);
			// Approved by the reviewer from the same view (open to the reviewer): the approver's level,
			// the last of the routing; locked for both.
			Session reviewer = new Session(2, new User("WFJUNIT REVIEWER", ""));
			keys = keys(application, connection, reviewer, d1, 1, false);
			assertEquals(2, submit(application, connection, reviewer, keys, WorkflowSubmission.PROMOTE, 102));
			keys(application, connection, reviewer, d1, 2, true);
			keys = keys(application, connection, session, d1, 2, true);

			// The report of the routing (the Operating module's workflow component, on the context and
			// routing of the workflow set it loads): each key with its current submission and history.
			response = new GetWorkflowParamsResponder().processRequest(new GetWorkflowParamsRequest(false), application,
					connection, Locale.US, session);
			set = ((GetWorkflowParamsResponse)response).getWorkflowSet();
			assertTrue(set.getContexts().toString(), set.getContexts().contains(context));
			context = set.getContexts().get(set.getContexts().indexOf(context));
			assertTrue(set.getRoutings().toString(), set.getRoutings().contains(routing));
			routing = set.getRoutings().get(set.getRoutings().indexOf(routing));
			assertEquals(2, routing.getRoutingLevels().size());
			response = new GetWorkflowReportResponder().processRequest(new GetWorkflowReportRequest(context, routing), application,
					connection, Locale.US, session);
			assertTrue(response.toString(), response instanceof GetWorkflowReportResponse);
			TreeMapList<ElementItem, TreeMapList<CellKey, Vector<WorkflowKeySubmission>>> report =
					((GetWorkflowReportResponse)response).getWorkFlowReportSet().getReportData();
			assertEquals(1, report.size());
			TreeMap<CellKey, Vector<WorkflowKeySubmission>> itemKeys = report.get(report.firstKey());
			assertEquals(2, itemKeys.size());
			for (Vector<WorkflowKeySubmission> submissions : itemKeys.values()) {
				assertEquals(2, submissions.size());
				// the current row (state 2): the reviewer's approval to level 2; the history (9): ADMIN's
				// submission to level 1
				int current = 0;
				for (WorkflowKeySubmission submission : submissions) {
					boolean isCurrent = submission.getState() == 2;
					current += isCurrent ? 1 : 0;
					assertEquals(isCurrent ? 2 : 1, submission.getRoutingLevel().getLevelNo());
					assertEquals(isCurrent ? 102 : 101, submission.getSubmissionId(), 0);
					assertEquals(isCurrent ? "WFJUNIT REVIEWER" : "ADMIN", submission.getSubmissionInfo().getSubmitter().getUserName());
					assertEquals("JUnit 0", submission.getSubmissionInfo().getComment());
				}
				assertEquals(1, current);
			}

			// Sent back by the owner (WorkflowPanel's demotion): the reviewer's level again.
			assertEquals(2, submit(application, connection, session, keys, WorkflowSubmission.DEMOTE, 1234));
			keys = keys(application, connection, session, d1, 1, true);
			// Taken out of workflow: level 0, open to edits again.
			assertEquals(2, submit(application, connection, session, keys, WorkflowSubmission.DEMOTE_ALL, 1235));
			keys(application, connection, session, d1, 0, false);
		} finally {
			model(false);
			connection.close();
		}
	}

	/** SubmitWorkflowRequest as ViewWorkflowManager / WorkflowPanel build it; the keys returned. */
	private static int submit(Application application, DBConnection connection, Session session, Vector<CellKey> keys, int action,
			double submissionId) throws Exception {
		WorkflowSubmission submission = new WorkflowSubmission(new VersionClassYear(new Version("WFJUNIT VERSION"),
				new ClassOutline("WFJUNIT CLASS"), new Year("WFJUNIT YEAR")), submissionId);
		submission.setSubmissionAction(action);
		submission.setComment("JUnit " + action);
		submission.setSubmitter(session.getUser());
		submission.setKeys(keys);
		Response response = new SubmitWorkflowResponder().processRequest(new SubmitWorkflowRequest(submission), application, connection,
				Locale.US, session);
		assertTrue(response.toString(), response instanceof SubmitWorkflowResponse);
		return ((SubmitWorkflowResponse)response).getCellKeys().size();
	}

	/** The view opened for the department (GetViewSelectionDataRequest); its two keys' workflow state. */
	private static Vector<CellKey> keys(Application application, DBConnection connection, Session session, ElementItem item,
			int level, boolean locked) throws Exception {
		View view = new View(new ClassOutline("WFJUNIT CLASS"), "WFJUNIT VIEW");
		ViewSelection selection = view.getViewDefinition().getViewSelection();
		selection.setSelectedElementItem(item);
		selection.setSelectedYear(new Year("WFJUNIT YEAR"));
		selection.setSelectedVersion(new Version("WFJUNIT VERSION"));
		Response response = new GetViewSelectionDataResponder().processRequest(new GetViewSelectionDataRequest(selection), application,
				connection, Locale.US, session);
		assertTrue(response.toString(), response instanceof GetViewSelectionDataResponse);
		ViewData data = ((GetViewSelectionDataResponse)response).getViewData();
		data.explodeRows();
		Vector<CellKey> keys = new Vector<CellKey>();
		for (ViewDataRow row : data.getRootRow().getAllChildRows())
			if (row.getRowType() == 1 && row.isCellItem() && !keys.contains(row.getCellItem().getCellKey()))
				keys.add(row.getCellItem().getCellKey());
		assertEquals(2, keys.size());
		for (CellKey key : keys) {
			assertTrue(key.getKeyId(), key.isWorkflow());
			assertEquals(key.getKeyId(), "WFJUNIT ROUTING", key.getWorkflowRouting().getRoutingId());
			assertEquals(key.getKeyId(), level, key.getWorkflowLevel().getLevelNo());
			assertEquals(key.getKeyId(), locked, key.isLockedForWorkflow());
		}
		return keys;
	}

	/** Writes the model's rows, or removes them (and any left by an earlier run). */
	private static void model(boolean write) throws Exception {
		Connection c = DriverManager.getConnection(URL, "postgres", "");
		try {
			Statement s = c.createStatement();
			for (String[] table : TABLES)
				s.execute("delete from " + table[0] + " where " + table[1] + " like 'WFJUNIT %'");
			if (write)
				for (String sql : MODEL)
					s.execute(sql);
		} finally {
			c.close();
		}
	}
}
