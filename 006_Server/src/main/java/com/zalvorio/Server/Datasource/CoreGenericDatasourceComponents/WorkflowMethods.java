/*
 * Loads and saves the workflow setup and tracks where each cell key sits in a routing, using named
 * database statements on the supplied connection. The setup has routings with numbered levels and
 * participants, one element-to-tree mapping whose nodes point at routings, and version/class/year
 * contexts that switch workflow on. A routing for an element item is found by walking the item's
 * path in the mapped tree from the item upward until a node mapped to a known routing turns up.
 * attachWorkflowStatus and isLockedForWorkflow use that lookup plus the tracking rows to annotate
 * cell keys. submitWorkflow moves keys between levels, writes tracking rows and notifies the users
 * of the new level. Saves delete and then re-insert rows, and the reporting section groups tracked
 * submissions by element item.
 */
package com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents;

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
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowRoutingLevelUser;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Operating.Workflow.WorkflowKeySubmission;
import com.zalvorio.ClientServer.Data.Operating.Workflow.WorkflowReportSet;
import com.zalvorio.ClientServer.Data.Operating.Workflow.WorkflowSubmission;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Utilities.Pair;
import com.zalvorio.ClientServer.Utilities.TreeMapList;
import com.zalvorio.ClientServer.Utilities.TreeUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBResults;
import com.zalvorio.Server.Database.DBRow;
import com.zalvorio.Server.Database.DBStatement;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Managers.Translator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.tree.TreePath;

/**
 * Wrapper class for the workflow specific datasource methods.
 *
 */
public class WorkflowMethods {

	//==========================================  Workflow methods =============================================================\\

	public static WorkflowSet getWorkflowParams(Application app, DBConnection con, User user) throws Exception {

		// Builds the complete workflow configuration in a fixed order: reference lists first
		// (users, elements, classes, years), then routings, levels, level users, mappings and
		// contexts. Each later query attaches its rows to objects an earlier one loaded, so the
		// order cannot be changed freely. A row that names an unknown routing, level, element,
		// tree, class or version is skipped without an error.
		WorkflowSet wfs = new WorkflowSet();

		CoreDatasource ds = app.getCoreDataSource();
		wfs.setUsers(app.getUserList(false));
		// The element list is also held in a local variable because the contexts loop near the end
		// resolves elements against it directly.
		Vector<Element> elements = ds.getElementList(app, con, user, 99, new boolean[] { true });
		wfs.setElements(elements);
		Vector<ClassOutline> classes = ds.getClassList(app, con, user, 99, new boolean[] { false, true, true });
		wfs.setClasses(classes);

		wfs.setYears(ds.getAllYears(app, con, user, true, false));

		// Routing row layout: field 0 routing id, 1 owner user name, 2 comment, 3 last updating
		// user name, 4 last update timestamp. Both user names are resolved through
		// getUserNoPassword.
		DBStatement stmt = con.createStatement(0, "WORKFLOW_GET_ROUTINGS");
		DBResults results = stmt.execute();
		// The loop runs until the result object is null or the first result set has no more rows,
		// so an empty table leaves the routing list empty.
		while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows()) {
			DBRow row = results.getResultSet(0).getNextRow();
			WorkflowRouting routing = new WorkflowRouting(row.getField(0).getSData());
			wfs.getRoutings().add(routing);
			User owner = new User(row.getField(1).getSData(), "");
			routing.setOwner(app.getUserNoPassword(owner));
			routing.setComment(row.getField(2).getSData());
			User luser = new User(row.getField(3).getSData(), "");
			luser = app.getUserNoPassword(luser);
			routing.setWhoLastUpdated(luser);
			routing.setWhoLastUpdated(luser);
			routing.setWhenLastUpdated(row.getField(4).getTsData());
		}
		// Sorting is required here because the level and level-user loops below find routings with
		// Collections.binarySearch, which only returns a correct index on a list sorted by
		// WorkflowRouting's natural ordering.
		Collections.sort(wfs.getRoutings());

		stmt = con.createStatement(0, "WORKFLOW_GET_ROUTINGS_LEVELS");
		results = stmt.execute();
		while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows()) {
			DBRow row = results.getResultSet(0).getNextRow();
			WorkflowRouting routing = new WorkflowRouting(row.getField(0).getSData());
			// A probe routing holding only the id is searched for. A negative index means the
			// level row belongs to a routing the first query did not return, and that row is
			// dropped.
			int i = Collections.binarySearch((List)wfs.getRoutings(), routing);
			if (i < 0)
				continue;
			routing = wfs.getRoutings().elementAt(i);
			// Level row layout: field 1 level number, 2 primary user name, 3 e-mail flag, 4
			// messenger flag, 5 comment. The level is added to the matched routing, not to the
			// probe.
			WorkflowRoutingLevel routingLevel = new WorkflowRoutingLevel(routing, row.getField(1).getIData());
			routing.getRoutingLevels().add(routingLevel);
			User luser = new User(row.getField(2).getSData(), "");
			luser = app.getUserNoPassword(luser);
			routingLevel.setPrimaryUser(luser);
			routingLevel.setNotifyByEMail(row.getField(3).getBoolData());
			routingLevel.setNotifyByMessenger(row.getField(4).getBoolData());
			routingLevel.setComment(row.getField(5).getSData());
		}

		// Each routing's levels must be sorted before the level-user query, which binary searches
		// them by level.
		for (WorkflowRouting routing : wfs.getRoutings())
			Collections.sort(routing.getRoutingLevels());

		stmt = con.createStatement(0, "WORKFLOW_GET_ROUTINGS_LEVELS_USERS");
		results = stmt.execute();
		while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows()) {
			DBRow row = results.getResultSet(0).getNextRow();
			WorkflowRouting routing = new WorkflowRouting(row.getField(0).getSData());
			int i = Collections.binarySearch((List)wfs.getRoutings(), routing);
			if (i < 0)
				continue;
			routing = wfs.getRoutings().elementAt(i);
			WorkflowRoutingLevel routingLevel = new WorkflowRoutingLevel(routing, row.getField(1).getIData());
			// This second binary search finds the level inside the routing found above.
			// Participants whose routing or level is unknown are skipped.
			i = Collections.binarySearch((List)routing.getRoutingLevels(), routingLevel);
			if (i < 0)
				continue;
			routingLevel = routing.getRoutingLevels().elementAt(i);
			User luser = new User(row.getField(2).getSData(), "");
			luser = app.getUserNoPassword(luser);
			// Participant row layout: field 2 user name, 3 comment, 4 allow-editing flag, 5 e-mail
			// flag, 6 messenger flag.
			WorkflowRoutingLevelUser levelUser = new WorkflowRoutingLevelUser(routingLevel, luser);
			routingLevel.getParticipants().add(levelUser);
			levelUser.setComment(row.getField(3).getSData());
			levelUser.setAllowEditing(row.getField(4).getBoolData());
			levelUser.setNotifyByEMail(row.getField(5).getBoolData());
			levelUser.setNotifyByMessenger(row.getField(6).getBoolData());
		}
		// Participants are sorted per level, and renumberLevels runs only after all levels and
		// participants have been attached.
		for (WorkflowRouting routing : wfs.getRoutings()) {
			for (WorkflowRoutingLevel routingLevel : routing.getRoutingLevels())
				Collections.sort(routingLevel.getParticipants());
			routing.renumberLevels();
		}

		// Mapping row layout: field 0 element id, field 1 tree id. The tree must be among the
		// element's tree relationships loaded with the element list. Plain indexOf is used here,
		// so no sort order is needed.
		stmt = con.createStatement(0, "WORKFLOW_GET_MAPPINGS");
		results = stmt.execute();
		while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows()) {
			DBRow row = results.getResultSet(0).getNextRow();
			Element element = new Element(row.getField(0).getSData());
			int i = wfs.getElements().indexOf(element);
			if (i < 0)
				continue;
			element = wfs.getElements().elementAt(i);
			Tree tree = new Tree(row.getField(1).getSData());
			i = element.getTreeRelationships().indexOf(tree);
			if (i < 0)
				continue;
			tree = element.getTreeRelationships().elementAt(i);
			WorkflowMapping mapping = new WorkflowMapping(element);
			mapping.setTree(tree);
			wfs.getMappings().add(mapping);
		}
		// Mappings are sorted before they are returned in the set.
		Collections.sort(wfs.getMappings());

		// Context row layout: field 0 version, 1 class, 2 year, 3 element, 4 enabled flag. The
		// class must be in the loaded class list, the version among that class's version
		// relationships, and the element in the element list. The Year is used as built from the
		// row and is not matched to the loaded years.
		stmt = con.createStatement(0, "WORKFLOW_GET_CONTEXTS");
		results = stmt.execute();
		while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows()) {
			DBRow row = results.getResultSet(0).getNextRow();
			Version version = new Version(row.getField(0).getSData());
			ClassOutline co = new ClassOutline(row.getField(1).getSData());
			Year year = new Year(row.getField(2).getSData());
			Element element = new Element(row.getField(3).getSData());
			int i = wfs.getClasses().indexOf(co);
			if (i < 0)
				continue;
			co = wfs.getClasses().elementAt(i);
			i = co.getVersionRelationships().indexOf(version);
			if (i < 0)
				continue;
			version = co.getVersionRelationships().elementAt(i);
			i = elements.indexOf(element);
			if (i < 0)
				continue;
			element = elements.elementAt(i);
			WorkflowContext context = new WorkflowContext(version, co, year);
			context.setElement(element);
			context.setEnabled(row.getField(4).getBoolData());
			wfs.getContexts().add(context);
		}
		Collections.sort(wfs.getContexts());
		
		// Maintenance rights are granted only when the context security level at index 0 equals 6.
		// Any other value, lower or higher, leaves canMaintainWorkflow false.
		ObjectSecurity us = app.getCoreDataSource().getObjectSecurityForUser(app, con, user, wfs);
		if (us.getContextSecLevel(0) == 6) wfs.setCanMaintainWorkflow(true);
		else wfs.setCanMaintainWorkflow(false);

		return wfs;
	}

	/**
	 * Runs the same routing query as getWorkflowParams but into a new list. With headeronly true,
	 * only the routing rows are returned. With false, levels are attached as well. Participants
	 * are never loaded here.
	 */
	private static List<WorkflowRouting> getWorkflowRoutings(Application app, DBConnection con, User user, boolean headeronly) throws Exception {

		List<WorkflowRouting> routings = new ArrayList<WorkflowRouting>();

		DBStatement stmt = con.createStatement(0, "WORKFLOW_GET_ROUTINGS");
		DBResults results = stmt.execute();
		while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows()) {
			DBRow row = results.getResultSet(0).getNextRow();
			WorkflowRouting routing = new WorkflowRouting(row.getField(0).getSData());
			routings.add(routing);
			User owner = new User(row.getField(1).getSData(), "");
			routing.setOwner(app.getUserNoPassword(owner));
			routing.setComment(row.getField(2).getSData());
			User luser = new User(row.getField(3).getSData(), "");
			luser = app.getUserNoPassword(luser);
			routing.setWhoLastUpdated(luser);
			routing.setWhoLastUpdated(luser);
			routing.setWhenLastUpdated(row.getField(4).getTsData());
		}
		// The list is sorted before it is returned or used, because the level loop and callers
		// such as getRoutingForElementItem search it by equality or binary search.
		Collections.sort(routings);
		// Callers that only need routing ids for membership checks pass true and skip the level
		// query.
		if (headeronly)
			return routings;

		stmt = con.createStatement(0, "WORKFLOW_GET_ROUTINGS_LEVELS");
		results = stmt.execute();
		while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows()) {
			DBRow row = results.getResultSet(0).getNextRow();
			WorkflowRouting routing = new WorkflowRouting(row.getField(0).getSData());
			// Same binarySearch on the sorted routing list as in getWorkflowParams. Levels for
			// unknown routings are dropped.
			int i = Collections.binarySearch((List)routings, routing);
			if (i < 0)
				continue;
			routing = routings.get(i);
			WorkflowRoutingLevel routingLevel = new WorkflowRoutingLevel(routing, row.getField(1).getIData());
			routing.getRoutingLevels().add(routingLevel);
			User luser = new User(row.getField(2).getSData(), "");
			luser = app.getUserNoPassword(luser);
			routingLevel.setPrimaryUser(luser);
			routingLevel.setNotifyByEMail(row.getField(3).getBoolData());
			routingLevel.setNotifyByMessenger(row.getField(4).getBoolData());
			routingLevel.setComment(row.getField(5).getSData());
		}

		// Levels are sorted per routing, so that routing.getRoutingLevels().size() and index
		// lookups see an ordered list.
		for (WorkflowRouting routing : routings)
			Collections.sort(routing.getRoutingLevels());

		return routings;
	}

	/**
	 * Get the nodes for a given mapping and attach them to the mapping object.
	 * Only add nodes that are mapped to existing routings.
	 *
	 * @param app
	 * @param con
	 * @param user
	 * @param mapping empty workflow mapping object
	 * @throws Exception
	 */
	public static void getWorkflowMappingNodes(Application app, DBConnection con, User user, WorkflowMapping mapping) throws Exception {

		// Only routing ids are needed for the filter below, so the routings are loaded
		// header-only.
		List<WorkflowRouting> routings = getWorkflowRoutings(app, con, user, true);

		// The query is restricted by the mapping's element id and tree id, so the mapping must
		// already have both set.
		DBStatement stmt = con.createStatement(0, "WORKFLOW_GET_MAPPINGS_NODES");
		stmt.addParameter(mapping.getElement().getElementId());
		stmt.addParameter(mapping.getTree().getTreeId());
		DBResults results = stmt.execute();
		while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows()) {
			DBRow row = results.getResultSet(0).getNextRow();
			// Node row layout: field 2 is-element-item flag, 3 node unique id, 4 element item, 5
			// routing id. The routing attached to each node is a probe that carries only the id,
			// not the loaded routing object.
			TreeNode treeNode = new TreeNode(mapping.getTree(), new ElementItem(mapping.getElement(), row.getField(4).getSData()));
			treeNode.setIsElementItem(row.getField(2).getBoolData());
			treeNode.setNodeUniqueId(row.getField(3).getIData());
			WorkflowMappingNode node = new WorkflowMappingNode(treeNode);
			WorkflowRouting routing = new WorkflowRouting(row.getField(5).getSData());
			node.setRouting(routing);
			if (routings.contains(routing)) // filter out the mapping nodes referring to non-existent routings
				mapping.getNodeMappings().add(node);
		}
		// The loaded flag is set even when no rows come back. The node list is sorted because
		// getRoutingForElementItem finds nodes in it with Collections.binarySearch.
		mapping.setNodesLoaded(true);
		Collections.sort(mapping.getNodeMappings());
	}

	/**
	 * Applies an edited configuration in four steps: truly deleted routings are removed together
	 * with their submissions, and the remaining routings are rewritten. Mappings are then handled
	 * the same way. Last, every context is deleted and the supplied list is inserted, so an empty
	 * contexts vector leaves no contexts at all.
	 */
	public static void updateWorkflowParams(Application app, DBConnection con, User user, Vector<WorkflowRouting> deletedRoutings,
											Vector<WorkflowRouting> routings, Vector<WorkflowMapping> deletedMappings, Vector<WorkflowMapping> mappings,
											Vector<WorkflowContext> contexts) throws Exception {

		// This mutates the caller's vector. Any routing also present in routings (by equals) is
		// taken out, so a routing removed and re-added in one edit is rewritten rather than
		// deleted along with its submissions.
		deletedRoutings.removeAll(routings);
		for (WorkflowRouting routing : deletedRoutings) {
			deleteWorkflowRouting(app, con, user, routing);
			// Submissions are purged only for routings that are really gone. updateWorkflowRouting
			// calls deleteWorkflowRouting but not this method, so rewriting a routing keeps its
			// tracking rows.
			deleteSubmissionsForRouting(app, con, user, routing);
		}

		for (WorkflowRouting routing : routings)
			updateWorkflowRouting(app, con, user, routing);

		// As with routings, a mapping present in both lists is kept out of the deletions.
		deletedMappings.removeAll(mappings);
		for (WorkflowMapping mapping : deletedMappings)
			deleteWorkflowMapping(app, con, user, mapping);

		for (WorkflowMapping mapping : mappings)
			updateWorkflowMapping(app, con, user, mapping);

		// Contexts are not diffed: the whole table is cleared first, and each supplied context is
		// then inserted.
		deleteWorkflowContexts(app, con, user);
		for (WorkflowContext context : contexts)
			updateWorkflowContext(app, con, user, context);
	}

	/**
	 * Deletes by routing id only. It serves both for real deletions and as the first step of
	 * updateWorkflowRouting's rewrite.
	 */
	private static void deleteWorkflowRouting(Application app, DBConnection con, User user, WorkflowRouting routing) throws Exception {
		DBStatement stmt = con.createStatement(0, "WORKFLOW_ROUTING_DELETE");
		stmt.addParameter(routing.getRoutingId());
		stmt.execute();
	}

	private static void deleteSubmissionsForRouting(Application app, DBConnection con, User user, WorkflowRouting routing) throws Exception {
		DBStatement stmt = con.createStatement(0, "WORKFLOW_DELETE_SUBMISSIONS_FOR_ROUTING");
		stmt.addParameter(routing.getRoutingId());
		stmt.execute();
	}

	/**
	 * Rewrites one routing as delete-then-insert: header, then every level, then every participant
	 * of each level. The last-updated user is the calling user, and the timestamp is the current
	 * server time, not values held on the routing object.
	 */
	private static void updateWorkflowRouting(Application app, DBConnection con, User user, WorkflowRouting routing) throws Exception {

		deleteWorkflowRouting(app, con, user, routing);

		DBStatement stmt = con.createStatement(0, "WORKFLOW_ROUTING_INSERT");
		stmt.addParameter(routing.getRoutingId());
		stmt.addParameter(routing.getOwner().getUserName());
		stmt.addParameter(routing.getComment());
		stmt.addParameter(user.getUserName());
		stmt.addParameter(new Date());
		stmt.execute();

		for (WorkflowRoutingLevel routingLevel : routing.getRoutingLevels()) {

			stmt = con.createStatement(0, "WORKFLOW_ROUTING_LEVEL_INSERT");
			stmt.addParameter(routing.getRoutingId());
			// The level number is written exactly as held on the level object. Levels and
			// participants are inserted in list order.
			stmt.addParameter(routingLevel.getLevelNo());
			stmt.addParameter(routingLevel.getPrimaryUser().getUserName());
			stmt.addParameter(routingLevel.isNotifyByEMail());
			stmt.addParameter(routingLevel.isNotifyByMessenger());
			stmt.addParameter(routingLevel.getComment());
			stmt.execute();

			for (WorkflowRoutingLevelUser levelUser : routingLevel.getParticipants()) {

				stmt = con.createStatement(0, "WORKFLOW_ROUTING_LEVEL_USER_INSERT");
				stmt.addParameter(routing.getRoutingId());
				stmt.addParameter(routingLevel.getLevelNo());
				stmt.addParameter(levelUser.getUser().getUserName());
				stmt.addParameter(levelUser.getComment());
				stmt.addParameter(levelUser.isAllowEditing());
				stmt.addParameter(levelUser.isNotifyByEMail());
				stmt.addParameter(levelUser.isNotifyByMessenger());
				stmt.execute();
			}
		}
	}

	/**
	 * The delete is keyed only by element id, so it removes the element's mapping whatever tree it
	 * used.
	 */
	private static void deleteWorkflowMapping(Application app, DBConnection con, User user, WorkflowMapping mapping) throws Exception {
		DBStatement stmt = con.createStatement(0, "WORKFLOW_MAPPING_DELETE");
		stmt.addParameter(mapping.getElement().getElementId());
		stmt.execute();
	}

	/**
	 * Rewrites a mapping as delete-then-insert of the header (element, tree) and each node. The
	 * node columns are written in the same order getWorkflowMappingNodes reads them: flag, unique
	 * id, element item, routing id.
	 */
	private static void updateWorkflowMapping(Application app, DBConnection con, User user, WorkflowMapping mapping) throws Exception {

		deleteWorkflowMapping(app, con, user, mapping);

		DBStatement stmt = con.createStatement(0, "WORKFLOW_MAPPING_INSERT");
		stmt.addParameter(mapping.getElement().getElementId());
		stmt.addParameter(mapping.getTree().getTreeId());
		stmt.execute();

		for (WorkflowMappingNode node : mapping.getNodeMappings()) {
			stmt = con.createStatement(0, "WORKFLOW_MAPPING_NODE_INSERT");
			stmt.addParameter(mapping.getElement().getElementId());
			stmt.addParameter(mapping.getTree().getTreeId());
			stmt.addParameter(node.getTreeNode().isElementItem());
			stmt.addParameter(node.getTreeNode().getNodeUniqueId());
			stmt.addParameter(node.getTreeNode().getElementItem().getElementItem());
			stmt.addParameter(node.getRouting().getRoutingId());
			stmt.execute();
		}
	}

	/**
	 * Takes no parameters and clears every context, in preparation for the per-context inserts in
	 * updateWorkflowParams.
	 */
	private static void deleteWorkflowContexts(Application app, DBConnection con, User user) throws Exception {
		DBStatement stmt = con.createStatement(0, "WORKFLOW_CONTEXTS_DELETE");
		stmt.execute();
	}

	/**
	 * Inserts one context row: version, class, year, element and the enabled flag.
	 */
	private static void updateWorkflowContext(Application app, DBConnection con, User user, WorkflowContext context) throws Exception {

		DBStatement stmt = con.createStatement(0, "WORKFLOW_CONTEXT_INSERT");
		stmt.addParameter(context.getVersion().getVersionId());
		stmt.addParameter(context.getClassOutline().getClassId());
		stmt.addParameter(context.getYear().getYear());
		stmt.addParameter(context.getElement().getElementId());
		stmt.addParameter(context.isEnabled());
		stmt.execute();
	}

	/**
	 * Checks the cell data to see if it is in a workflow context, and
	 * if so, attaches information regarding the current workflow position
	 * of the cells and what the user is permitted to do.
	 *
	 * @param con
	 * @param session
	 * @param cellData
	 * @param selectedElementItems  the calling screen's currently selected items - if empty, it is filled from the cell keys
	 **/
	public static void attachWorkflowStatus(Application app, DBConnection con, Session session, CellData cellData, Vector<ElementItem> selectedElementItems) throws Exception {

		// The workflow flag is reset to false first, so cell data outside a workflow context
		// always comes back unmarked, even if it was marked before.
		User user = session.getUser();

		cellData.setWorkflow(false);
		if (!isWorkflowContext(app, con, cellData.getVersion(), cellData.getClassOutline(), cellData.getYear()))
			return;
		cellData.setWorkflow(true);

		// If the context has no mapping row, the mapping carries an element with an empty id, and
		// that element is what is set on the cell data.
		WorkflowMapping mapping = getMappingForContext(app, con, session, cellData.getVersion(), cellData.getClassOutline(), cellData.getYear());
		cellData.setWorkflowElement(mapping.getElement());

		// first, get all the possible workflow routings
		List<WorkflowRouting> routings = getWorkflowRoutings(app, con, session.getUser(), false);

		// next, if the calling screen doesn't know which element items are current, look them up
		if (selectedElementItems.isEmpty())
			for (CellKey cellKey : cellData.getCellKeysList()) {
				// Blank segment items are ignored, and duplicates are added only once. Items are
				// added to the caller's vector, so it comes back filled as a side effect.
				ElementItem item = cellKey.getSegmentItem(mapping.getElement());
				if (item.getElementItem().trim().length() > 0 && !selectedElementItems.contains(item))
					selectedElementItems.add(item);
			}

		// next, get all the current submissions for the selected element items and key them
		Vector<WorkflowKeySubmission> submissions = new Vector<WorkflowKeySubmission>();
		// Tracking rows are read with current set to true for each selected item. The items'
		// submissions are gathered into one list.
		for (ElementItem item : selectedElementItems)
			submissions.addAll(getWorkflowStatusForElementItem(app, con, user, cellData.getVersion(), cellData.getClassOutline(), cellData.getYear(), item, true, mapping, routings));
		// Submissions are keyed by CellKey in a TreeMap, so lookup relies on CellKey's ordering.
		// If two submissions share a key, the later one replaces the earlier.
		TreeMap<CellKey, WorkflowKeySubmission> submissionKeys = new TreeMap<CellKey, WorkflowKeySubmission>();
		for (WorkflowKeySubmission submission : submissions)
			submissionKeys.put(submission.getCellKey(), submission);

		// so now, we have to look at all the cell keys and work out where in the workflow they are
		// keep track of the routing levels that this user can edit for
		TreeMap<ElementItem, WorkflowRouting> eiRoutings = new TreeMap<ElementItem, WorkflowRouting>();
		// Two caches cut down database work: eiRoutings holds the routing resolved per segment
		// item, and canEditLevels holds the edit-permission result per routing level, since many
		// keys share both.
		TreeMap<WorkflowRoutingLevel, Boolean> canEditLevels = new TreeMap<WorkflowRoutingLevel, Boolean>();
		for (CellKey cellKey : cellData.getCellKeysList()) {
			cellKey.setWorkflow(true);
			WorkflowKeySubmission submission = submissionKeys.get(cellKey);
			// Example: a key with no tracking row under routing R gets level (R, 0), which is the
			// state of waiting to be submitted.
			int routingLevelNo = 0; // cells waiting to be submitted go to level 0 in workflow terms
			if (submission != null) {
				// The submission's key is replaced with the cell data's own key object, so the key
				// and the submission refer to each other.
				submission.setCellKey(cellKey);
				cellKey.setWorkflowSubmission(submission);
				routingLevelNo = submission.getRoutingLevel().getLevelNo();
			}
			// look up the routing from the current mapping, once per element item
			ElementItem segmentItem = cellKey.getSegmentItem(mapping.getElement());
			// Each distinct segment item is resolved only once. Every key with that item then
			// shares the same routing object.
			WorkflowRouting routing = eiRoutings.get(segmentItem);
			if (routing == null) {
				routing = getRoutingForElementItem(segmentItem, mapping, routings);
				eiRoutings.put(segmentItem, routing);
			}
			// getRoutingForElementItem sets a tree node on the routing it returns. That node is
			// cleared before the routing is attached to the key.
			routing.setTreeNode(null);
			cellKey.setWorkflowRouting(routing);
			// A fresh level object serves as the cache key. Keys of the same routing at the same
			// level number therefore share one permission lookup.
			WorkflowRoutingLevel level = new WorkflowRoutingLevel(routing, routingLevelNo);
			cellKey.setWorkflowLevel(level);
			cellKey.setAllowWorkflowUpdate(false);
			// A cached answer is reused when present. Otherwise canEditWorkflowLevel queries the
			// database, and its result is stored for the remaining keys.
			Boolean canEdit = canEditLevels.get(level);
			if (canEdit != null)
				cellKey.setAllowWorkflowUpdate(canEdit.booleanValue());
			else {
				boolean canEditLevel = canEditWorkflowLevel(app, con, user, routing, routingLevelNo);
				canEditLevels.put(level, Boolean.valueOf(canEditLevel));
				cellKey.setAllowWorkflowUpdate(canEditLevel);
			}
			// A workflow lock held by this same session is released once the key's workflow state
			// is attached. Locks held by other sessions are left alone.
			if (cellKey.isLocked() && cellKey.isLockedBy(session) && cellKey.isLockedForWorkflow())
				app.getLockManager().releaseLock(cellKey);
		}
	}

	/**
	 * Public form of the context check, taking version, class and year from the supplied context.
	 */
	public static boolean isWorkflowContext(Application app, DBConnection con, WorkflowContext context) throws Exception {
		return isWorkflowContext(app, con, context.getVersion(), context.getClassOutline(), context.getYear());
	}

	/**
	 * Returns true when the query gives at least one row for the version, class and year, and
	 * false otherwise.
	 */
	private static boolean isWorkflowContext(Application app, DBConnection con, Version version, ClassOutline classOutline, Year year) throws Exception {

		DBStatement stmt = con.createStatement(0, "WORKFLOW_IS_WORKFLOW");
		stmt.addParameter(version.getVersionId());
		stmt.addParameter(classOutline.getClassId());
		stmt.addParameter(year.getYear());
		DBResults results = stmt.execute();
		if (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows()) {
			results.getResultSet(0).getNextRow();
			return true;
		}
		return false;
	}

	/**
	 * @param app
	 * @param con
	 * @param user
	 * @param routing
	 * @param levelNo
	 * @return true if the user can update submissions for the supplied routing at the supplied level number
	 * @throws Exception
	 */
	private static boolean canEditWorkflowLevel(Application app, DBConnection con, User user, WorkflowRouting routing, int levelNo) throws Exception {

		// Permission is granted when the query returns any row for this routing id, level number
		// and user name, and refused when it returns none.
		DBStatement stmt = con.createStatement(0, "WORKFLOW_CAN_EDIT_LEVEL");
		stmt.addParameter(routing.getRoutingId());
		stmt.addParameter(levelNo);
		stmt.addParameter(user.getUserName());
		DBResults results = stmt.execute();
		if (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows()) {
			results.getResultSet(0).getNextRow();
			return true;
		}
		return false;
	}

	/**
	 * Reads the tracking rows for one element item in one context, passing current as "Y" or "N".
	 * It returns one key submission per kept row. Rows with the same submission id share a single
	 * WorkflowSubmission object.
	 */
	private static Vector<WorkflowKeySubmission> getWorkflowStatusForElementItem(Application app, DBConnection con, User user, Version version, ClassOutline classOutline, Year year, ElementItem selectionItem, boolean current,
														  WorkflowMapping mapping, List<WorkflowRouting> routings) throws Exception {

		Vector<WorkflowSubmission> submissions = new Vector<WorkflowSubmission>();
		Vector<WorkflowKeySubmission> keySubmissions = new Vector<WorkflowKeySubmission>();

		DBStatement stmt = con.createStatement(0, "WORKFLOW_GET_CURR_SUBMISSION");
		stmt.addParameter(version.getVersionId());
		stmt.addParameter(classOutline.getClassId());
		stmt.addParameter(year.getYear());
		stmt.addParameter(selectionItem.getElement().getElementId());
		stmt.addParameter(selectionItem.getElementItem());
		stmt.addParameter(current ? "Y" : "N");
		DBResults results = stmt.execute();

		while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows()) {

			DBRow row = results.getResultSet(0).getNextRow();
			// Row layout: 0 key id, 1 submission id, 2 element, 3 tree, 4 element-item flag, 5
			// node unique id, 6 element item, 7 routing id, 8 level, 10 date, 11 submitter, 12
			// action, 13 comment.
			CellKey cellKey = new CellKey(version, classOutline, year, row.getField(0).getSData());
			double submissionId = row.getField(1).getFData();
			Element element = new Element(row.getField(2).getSData());
			Tree tree = new Tree(row.getField(3).getSData());
			boolean isElement = row.getField(4).getBoolData();
			int nodeUniqueId = row.getField(5).getIData();
			ElementItem elementItem = new ElementItem(element, row.getField(6).getSData());
			WorkflowRouting routing = new WorkflowRouting(row.getField(7).getSData());

			// the element item might be mapped to a different routing to the one in the workflow tracking table
			// we are not permitted to put an entry in the key submission cell unless the currently mapped routing agrees with the tracking table.
			WorkflowRouting currentElementItemRouting = getRoutingForElementItem(elementItem, mapping, routings);
			// Example: a tracking row recorded under routing A for an item that is now mapped to
			// routing B is dropped, so stale progress never shows up on the key.
			if (!routing.equals(currentElementItemRouting))
				continue;

			// The probe routing is swapped for the loaded one when found, so the level-count test
			// below sees that routing's levels.
			int i = routings.indexOf(routing);
			if (i >= 0) // even down the level of the submissions, we still maintain object relationships
				routing = routings.get(i);

			WorkflowRoutingLevel routingLevel = new WorkflowRoutingLevel(routing, row.getField(8).getIData());
			row.getField(9).getBoolData();
			Date date = row.getField(10).getTsData();
			User submittingUser = new User(row.getField(11).getSData(), "");
			// A known submitter is cloned from the application's user list. An unknown name stays
			// a bare user with an empty password.
			i = app.getUserList().indexOf(submittingUser);
			if (i >= 0)
				submittingUser = app.getUserList().elementAt(i).clone();
			int action = row.getField(12).getIData();
			String comment = row.getField(13).getSData();

			// create a context object for the submissions
			VersionClassYear vcy = new VersionClassYear(version, classOutline, year);

			// create the submission object.
			WorkflowSubmission submission = new WorkflowSubmission(vcy, submissionId);
			submission.setSubmissionAction(action);
			submission.setComment(comment);
			submission.setSubmitter(submittingUser);
			submission.setSubmissionDate(date);

			// see whether the submission has previously been added by looking for its key in the workflow context's submissions collection.
			i = submissions.indexOf(submission);
			if (i >= 0)
				submission = submissions.elementAt(i);
			else // we need to add it in now so that it doesn't get created again for another cellkey
				submissions.add(submission);

			// create the keysubmission object.
			WorkflowKeySubmission keySubmission = new WorkflowKeySubmission(cellKey, submissionId);
			keySubmission.setRoutingLevel(routingLevel);
			keySubmission.setState(WorkflowKeySubmission.CURRENT); // current status is complete
			// A key counts as finalized once its level reaches the number of levels. Example: with
			// a three-level routing, a key at level 3 is FINALIZED and a key at level 2 stays
			// CURRENT.
			if (keySubmission.getRoutingLevel().getLevelNo() >= routing.getRoutingLevels().size())
				keySubmission.setState(WorkflowKeySubmission.FINALIZED); // final status is now owned by workflow routing

			// store the mapping node into this key submission
			TreeNode treeNode = new TreeNode(tree, nodeUniqueId);
			treeNode.setIsElementItem(isElement);
			treeNode.setElementItem(elementItem);
			WorkflowMappingNode mappingNode = new WorkflowMappingNode(treeNode);
			keySubmission.setMappingNode(mappingNode);
			mappingNode.setRouting(routing);

			// attach the key submission to the submission
			keySubmission.setSubmissionInfo(submission);
			keySubmissions.addElement(keySubmission);
		}

		return keySubmissions;
	}

	/**
	 * Find the workflow mapping for the supplied context including all specified nodes for the mapped tree.
	 *
	 * @return the mapping, or a mapping with an empty element if the context has none
	 * @throws Exception
	 */
	private static WorkflowMapping getMappingForContext(Application app, DBConnection con, Session session, Version version, ClassOutline classOutline, Year year) throws Exception {

		// Only the first row is used. The mapped tree is loaded with its nodes, through the
		// session cache, before the mapping nodes are loaded, since both are needed to resolve
		// routings.
		DBStatement stmt = con.createStatement(0, "WORKFLOW_GETMAPPING_CONTEXT");
		stmt.addParameter(version.getVersionId());
		stmt.addParameter(classOutline.getClassId());
		stmt.addParameter(year.getYear());
		DBResults results = stmt.execute();
		if (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows()) {
			DBRow row = results.getResultSet(0).getNextRow();
			Element element = new Element(row.getField(0).getSData());
			Tree tree = new Tree(row.getField(1).getSData());

			WorkflowMapping mapping = new WorkflowMapping(element);
			mapping.setTree(getTreeNodes(app, con, session, tree, element));
			getWorkflowMappingNodes(app, con, session.getUser(), mapping);

			return mapping;
		}

		// When there is no mapping, a mapping with an empty element id is returned, with no tree
		// or nodes loaded. Callers compare this element or rely on attachWorkflowStatus's context
		// check.
		return new WorkflowMapping(new Element(""));
	}

	/**
	 * The cache is keyed by the "treesforviews" name, the element and the tree. On a miss, the
	 * supplied tree object itself is filled with nodes and stored.
	 */
	private static Tree getTreeNodes(Application app, DBConnection con, Session session, Tree tree, Element element) throws Exception {

		// the loaded tree is cached in the session
		Tree cachedTree = (Tree) app.getSessionManager().getCachedItem(session, "treesforviews", element, tree);
		if (cachedTree == null) {
			cachedTree = tree;
			CoreDatasource ds = app.getCoreDataSource();
			ds.getTreeNodes(app, con, session.getUser(), cachedTree, false, element, false, false, false, 4);
			app.getSessionManager().addCachedItem(session, "treesforviews", element, cachedTree);
		}

		// Nodes are sorted with NodeItemComparator on every call, cached or fresh, before the tree
		// is returned.
		Collections.sort(cachedTree.getNodes(), new TreeNode.NodeItemComparator());
		return cachedTree;
	}

	/**
	 * Work out what routing the supplied elementitem is mapped to (based on the currently active mapping for the context).
	 *
	 * @param elementItem
	 * @param mapping
	 * @param routings
	 * @return the routing, or a routing with an empty id if none applies
	 * @throws Exception
	 */
	private static WorkflowRouting getRoutingForElementItem(ElementItem elementItem, WorkflowMapping mapping, List<WorkflowRouting> routings) throws Exception {

		// The search walks the item's tree path from the item up to the root, and the first node
		// mapped to a routing present in routings wins. Example: for Root > Region > Item, with
		// Item unmapped, Region mapped to R2 and Root to R1, the result is R2. If R2 is not in
		// routings, the walk goes on to Root.
		TreeNode itemNode = new TreeNode(mapping.getTree(), elementItem);
		TreePath path = TreeUtilities.getTreeNodePath(itemNode, mapping.getTree().getNodes());
		// An item that is not in the mapped tree has an empty path and gets a routing with an
		// empty id, which callers treat as unrouted.
		if (path.getPathCount() == 0)
			return new WorkflowRouting("");

		for (int i = path.getPathCount() - 1; i >= 0; i--) {
			TreeNode node = (TreeNode) path.getPathComponent(i);
			WorkflowMappingNode mappingNode = new WorkflowMappingNode(node);
			// The binary search depends on the node mappings being sorted, which
			// getWorkflowMappingNodes does after loading.
			int n = Collections.binarySearch((List)mapping.getNodeMappings(), mappingNode);
			if (n >= 0) {
				WorkflowRouting routing = mapping.getNodeMappings().elementAt(n).getRouting();
				// The matching node is stored on the routing object held by the mapping node.
				// submitWorkflow later reads it through routing.getTreeNode() to record which node
				// caused the routing.
				routing.setTreeNode(node); // used when the mapping node is mapped to this routing
				if (routings.contains(routing))
					return routing;
			}
		}

		return new WorkflowRouting("");
	}

	/**
	 * @param app
	 * @param con
	 * @param session
	 * @param context
	 * @param elementItem
	 * @param suppliedCellData can be null - if so, it will be looked up again.
	 * @return pair containing all keys locked for workflow, all keys finalized for workflow; (false, false) if not in a workflow context or there are no keys
	 * @throws Exception
	 */
	public static Pair<Boolean, Boolean> isLockedForWorkflow(Application app, DBConnection con, Session session, WorkflowContext context, ElementItem elementItem, CellData suppliedCellData)
			throws Exception {

		// Returns a pair of flags: whether all keys are locked for workflow, and whether all are
		// finalized. Both are false outside a workflow context or when there are no keys.
		CoreDatasource ds = app.getCoreDataSource();

		if (!isWorkflowContext(app, con, context.getVersion(), context.getClassOutline(), context.getYear()))
			return new Pair<Boolean, Boolean>(false, false);

		// Without supplied cell data, the keys for the single element item are loaded using
		// stripped copies of the version and class whose security access has been cleared.
		CellData cellData = suppliedCellData;
		if (cellData == null) {
			Version version = context.getVersion().cloneStripped();
			version.setSecurityAccess(null);
			ClassOutline co = context.getClassOutline().cloneStripped();
			co.setSecurityAccess(null);
			Vector<ElementItem> vei = new Vector<ElementItem>();
			vei.add(elementItem);
			cellData = ds.getCellData(app, con, session, version, co, context.getYear(), vei, false, false, true, false, true);
		}

		// Zero keys gives (false, false) before any workflow status is computed.
		if (cellData.getKeyCount() == 0)
			return new Pair<Boolean, Boolean>(false, false);

		// ensure that the context status factors into this
		cellData.setWorkflow(true);
		cellData.setWorkflowElement(elementItem.getElement());

		// defer to the routine that calculates a ton of stuff about the current state of play in workflow land
		attachWorkflowStatus(app, con, session, cellData, new Vector<ElementItem>());

		// Both flags come from CellData after attachWorkflowStatus has annotated every key.
		return new Pair<Boolean, Boolean>(cellData.isAllKeysLockedForWorkflow(), cellData.isAllKeysFinalizedForWorkflow());
	}

	/**
	 * Find elementitems having ALL of their item row keys finalized for workflow.
	 *
	 * @param app
	 * @param con
	 * @param session
	 * @param context
	 * @return list of elementitems
	 * @throws Exception
	 */
	public static List<ElementItem> getWorkflowElementItemsFinalized(Application app, DBConnection con, Session session, WorkflowContext context) throws Exception {

		// Returns an empty list when the context is not a workflow context, or when its mapping is
		// on a different element than the context's.
		ArrayList<ElementItem> finalItems = new ArrayList<ElementItem>();

		if (!isWorkflowContext(app, con, context.getVersion(), context.getClassOutline(), context.getYear()))
			return finalItems;

		WorkflowMapping mapping = getMappingForContext(app, con, session, context.getVersion(), context.getClassOutline(), context.getYear());
		// A missing mapping has an empty element, which fails this equality unless the context
		// element is also empty.
		if (!mapping.getElement().equals(context.getElement()))
			return finalItems;

		// first, get all the possible workflow routings
		List<WorkflowRouting> routings = getWorkflowRoutings(app, con, session.getUser(), false);

		Element element = context.getElement().cloneStripped();
		// All items of the element are loaded into a stripped copy, so the context's own element
		// is not changed.
		app.getCoreDataSource().getElementItems(app, con, element, session.getUser(), false, true, -99);
		for (ElementItem item : element.getAllElementItems()) {
			Vector<WorkflowKeySubmission> submissions = getWorkflowStatusForElementItem(app, con, session.getUser(), context.getVersion(), context.getClassOutline(), context.getYear(), item, true,
																						mapping, routings);
			// An item qualifies only if it has at least one kept submission and every one of them
			// is FINALIZED. Items with no tracking rows are left out.
			if (submissions.size() < 1) // no rows for this elementitem in a workflow context.  Not interested.
				continue;
			boolean allFinal = true;
			for (WorkflowKeySubmission submission : submissions)
				if (submission.getState() != WorkflowKeySubmission.FINALIZED) {
					allFinal = false;
					break;
				}
			if (allFinal)
				finalItems.add(item);
		}

		return finalItems;
	}

	/**
	 * Process a workflow submission (promotion or demotion of one or more cellkeys).
	 *
	 * @param app
	 * @param con
	 * @param session
	 * @param locale
	 * @param submission
	 * @throws Exception
	 */
	public static Vector<CellKey> submitWorkflow(Application app, DBConnection con, Session session, Locale locale, WorkflowSubmission submission) throws Exception {

		// Processes one submission in this order: header row, mapping and routings, then per key a
		// level change and a tracking row. Notifications are sent last, grouped by the new level.
		// The keys that were actually updated are returned.
		Version version = submission.getVersionClassYear().getVersion();
		ClassOutline classOutline = submission.getVersionClassYear().getClassOutline();
		Year year = submission.getVersionClassYear().getYear();
		User user = session.getUser();

		if (!isWorkflowContext(app, con, version, classOutline, year))
			return new Vector<CellKey>();

		// We first create a workflow submission header for the overall submission...
		insertWorkflowSubmission(app, con, session, submission);

		// get the mapping and all the possible workflow routings
		WorkflowMapping mapping = getMappingForContext(app, con, session, version, classOutline, year);
		// Routings are header-only, since here they only serve the membership check in
		// getRoutingForElementItem.
		List<WorkflowRouting> routings = getWorkflowRoutings(app, con, session.getUser(), true);

		// for each of the keys being processed, we check the level they're at, then increment or decrement that level and store against the key
		Vector<CellKey> updatedKeys = new Vector<CellKey>();
		// Updated keys are grouped per new routing level, so each level's users get one
		// notification covering all their keys.
		TreeMap<WorkflowRoutingLevel, Vector<CellKey>> notifications = new TreeMap<WorkflowRoutingLevel, Vector<CellKey>>();

		for (CellKey cellKey : submission.getKeys()) {

			// ensure that the cell is in the database.  AND THEN make the update occur!
			app.getCoreDataSource().addMissingCellKey(app, con, cellKey.getCellItemBalance(), "Workflow", user);

			// get out the elementitem and find the workflow routing
			ElementItem segmentItem = cellKey.getSegmentItem(mapping.getElement());
			WorkflowRouting routing = getRoutingForElementItem(segmentItem, mapping, routings);

			// keys that are not part of a workflow routing are skipped
			if (routing.getRoutingId().trim().length() == 0)
				continue;

			// What level are the keys at, currently?  (NOTE: level 0 means NOT PRESENT in the workflow tracking tables)
			int currentLevel = getCurrentWorkflowRoutingLevel(app, con, session, routing, cellKey);
			// A key at level 0 (no tracking row) can only be promoted. Demote or remove requests
			// for such a key are skipped.
			if (currentLevel == 0 && submission.getSubmissionAction() != 0)
				continue; // don't demote stuff already out of workflow.

			// Action 1 demotes, 0 promotes and 2 removes, which sets the level to 0. Any other
			// action keeps the level but still rewrites the tracking row. Example: at level 2,
			// promote gives 3, demote gives 1 and remove gives 0.
			int newLevel = currentLevel;
			if (submission.getSubmissionAction() == 1) // demote
				newLevel = currentLevel - 1;
			else if (submission.getSubmissionAction() == 0) // promote
				newLevel = currentLevel + 1;
			else if (submission.getSubmissionAction() == 2) // remove from workflow
				newLevel = 0;

			// now we reflect this change in the workflow tracking table
			WorkflowKeySubmission keySubmission = new WorkflowKeySubmission(cellKey, submission.getSubmissionId());
			WorkflowRoutingLevel routingLevel = new WorkflowRoutingLevel(routing, newLevel);
			keySubmission.setRoutingLevel(routingLevel);
			// The routing's tree node, set by getRoutingForElementItem, is the path node whose
			// mapping matched. It may be an ancestor of the key's own item.
			WorkflowMappingNode mappingNode = new WorkflowMappingNode(routing.getTreeNode().cloneStripped());
			mappingNode.setRouting(routing);
			keySubmission.setMappingNode(mappingNode);
			keySubmission.setSubmissionInfo(submission);
			// Replaces any tracking row for this key and routing at the new level number.
			insertWorkflowKeySubmission(app, con, session, keySubmission, mapping, segmentItem);

			// Okay, we've placed the key's new stuff in the tracking table...now we have to let the user continue doing stuff with this cellkey
			updatedKeys.add(cellKey);
			// The edit permission is checked for the new level, so the client learns at once
			// whether the user may keep working on the key.
			boolean canEdit = canEditWorkflowLevel(app, con, user, routing, newLevel);
			cellKey.setWorkflow(true);
			cellKey.setAllowWorkflowUpdate(canEdit);
			cellKey.setWorkflowSubmission(keySubmission);
			cellKey.setWorkflowRouting(routing);
			cellKey.setWorkflowLevel(routingLevel);
			Vector<CellKey> notificationKeys = notifications.get(routingLevel);
			if (notificationKeys == null) {
				notificationKeys = new Vector<CellKey>();
				notifications.put(routingLevel, notificationKeys);
			}
			notificationKeys.add(cellKey);
		}

		// Finally, let's do some notifications
		processWorkflowNotifications(app, con, user, locale, notifications, submission.getComment(), submission);

		return updatedKeys;
	}

	/**
	 * Deletes the header row for this version, class, year and submission id.
	 */
	private static void deleteWorkflowSubmission(Application app, DBConnection con, Session session, WorkflowSubmission submission) throws Exception {
		DBStatement stmt = con.createStatement(0, "WORKFLOW_DELETE_SUBMISSION_TRACK");
		stmt.addParameter(submission.getVersionClassYear().getVersion().getVersionId());
		stmt.addParameter(submission.getVersionClassYear().getClassOutline().getClassId());
		stmt.addParameter(submission.getVersionClassYear().getYear().getYear());
		stmt.addParameter(submission.getSubmissionId());
		stmt.execute();
	}

	/**
	 * Deleting first lets a resubmission under the same id replace its header rather than
	 * duplicate it.
	 */
	private static void insertWorkflowSubmission(Application app, DBConnection con, Session session, WorkflowSubmission submission) throws Exception {

		deleteWorkflowSubmission(app, con, session, submission);

		DBStatement stmt = con.createStatement(0, "WORKFLOW_INSERT_SUBMISSION_TRACK");
		stmt.addParameter(submission.getVersionClassYear().getVersion().getVersionId());
		stmt.addParameter(submission.getVersionClassYear().getClassOutline().getClassId());
		stmt.addParameter(submission.getVersionClassYear().getYear().getYear());
		stmt.addParameter(submission.getSubmissionId());
		stmt.addParameter(submission.getSubmissionDate());
		stmt.addParameter(submission.getSubmitter().getUserName());
		stmt.addParameter(submission.getSubmissionAction());
		stmt.addParameter(submission.getComment());
		stmt.execute();
	}

	/**
	 * Returns the level in field 11 of the first tracking row for this key and routing, or 0 when
	 * no row exists.
	 */
	private static int getCurrentWorkflowRoutingLevel(Application app, DBConnection con, Session session, WorkflowRouting routing, CellKey cellKey) throws Exception {

		DBStatement stmt = con.createStatement(0, "WORKFLOW_GET_SUBMISSION_CURRENT");
		stmt.addParameter(cellKey.getVersion().getVersionId());
		stmt.addParameter(cellKey.getClassOutline().getClassId());
		stmt.addParameter(cellKey.getYear().getYear());
		stmt.addParameter(cellKey.getKeyId());
		stmt.addParameter(routing.getRoutingId());
		DBResults results = stmt.execute();
		if (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows()) {
			DBRow row = results.getResultSet(0).getNextRow();
			int lvl = row.getField(11).getIData();
			return lvl;
		}

		return 0;
	}

	/**
	 * The delete includes the level number, so it only removes a row at that same level for this
	 * key and routing.
	 */
	private static void deleteWorkflowKeySubmission(Application app, DBConnection con, Session session, WorkflowKeySubmission keySubmission) throws Exception {

		CellKey cellKey = keySubmission.getCellKey();
		WorkflowRouting routing = keySubmission.getRoutingLevel().getRouting();
		int levelNo = keySubmission.getRoutingLevel().getLevelNo();

		DBStatement stmt = con.createStatement(0, "WORKFLOW_DELETE_SUBMISSION");
		stmt.addParameter(cellKey.getVersion().getVersionId());
		stmt.addParameter(cellKey.getClassOutline().getClassId());
		stmt.addParameter(cellKey.getYear().getYear());
		stmt.addParameter(cellKey.getKeyId());
		stmt.addParameter(routing.getRoutingId());
		stmt.addParameter(levelNo);
		stmt.execute();
	}

	/**
	 * Deletes, then inserts the tracking row. The node id and flag come from the mapping node's
	 * tree node, and the element item written is the mapped segment item passed in. A constant "Y"
	 * is written as the last column.
	 */
	private static void insertWorkflowKeySubmission(Application app, DBConnection con, Session session, WorkflowKeySubmission keySubmission, WorkflowMapping mapping, ElementItem mappedElementItem)
			throws Exception {

		deleteWorkflowKeySubmission(app, con, session, keySubmission);

		CellKey cellKey = keySubmission.getCellKey();
		WorkflowRouting routing = keySubmission.getRoutingLevel().getRouting();
		int levelNo = keySubmission.getRoutingLevel().getLevelNo();
		TreeNode treeNode = keySubmission.getMappingNode().getTreeNode();

		DBStatement stmt = con.createStatement(0, "WORKFLOW_INSERT_SUBMISSION");
		stmt.addParameter(cellKey.getVersion().getVersionId());
		stmt.addParameter(cellKey.getClassOutline().getClassId());
		stmt.addParameter(cellKey.getYear().getYear());
		stmt.addParameter(cellKey.getKeyId());
		stmt.addParameter(keySubmission.getSubmissionId());
		stmt.addParameter(mapping.getElement().getElementId());
		stmt.addParameter(mapping.getTree().getTreeId());
		stmt.addParameter(treeNode.isElementItem());
		stmt.addParameter(treeNode.getNodeUniqueId());
		stmt.addParameter(mappedElementItem.getElementItem());
		stmt.addParameter(routing.getRoutingId());
		stmt.addParameter(levelNo);
		stmt.addParameter("Y");
		stmt.execute();
	}

	/**
	 * Send e-mail and messenger messages for the submission to the relevant users.
	 * Sort out the details of the message (who to, what to say).
	 *
	 * @param app
	 * @param con
	 * @param user
	 * @param locale
	 * @param notifications
	 * @param comment
	 * @param submission
	 * @throws Exception
	 */
	private static void processWorkflowNotifications(Application app, DBConnection con, User user, Locale locale, TreeMap<WorkflowRoutingLevel, Vector<CellKey>> notifications, String comment,
													 WorkflowSubmission submission) throws Exception {

		// The subject is translated once. For each level with keys, that level's users are
		// fetched, and each user gets the e-mail and/or messenger text according to their own
		// flags.
		Translator translator = new Translator(app, locale);
		String subject = translator.getLocalName("FMW Workflow Message");
		for (WorkflowRoutingLevel level : notifications.keySet()) {

			CoreDatasource ds = app.getCoreDataSource();

			Vector<WorkflowRoutingLevelUser> levelUsers = getWorkflowUsersForLevel(app, con, user, level);
			Vector<CellKey> cellKeys = notifications.get(level);
			if (cellKeys.isEmpty())
				continue;

			for (WorkflowRoutingLevelUser levelUser : levelUsers) {

				String mailMessage = createMailMessage(app, user, locale, level, comment, cellKeys, submission);
				String messMessage = createMessengerMessage(app, locale, level, cellKeys);

				// The two channels are independent, so a user may get both, one or neither
				// message.
				if (levelUser.isNotifyByEMail())
					ds.sendEMailMessage(app, user, levelUser.getUser(), mailMessage, subject);

				if (levelUser.isNotifyByMessenger())
					ds.sendMessengerMessage(app, user, levelUser.getUser(), messMessage);
			}
		}
	}

	/**
	 * Users not in the application's user list are skipped. A user listed twice for the same
	 * routing and level is added only once, using the first row's comment and flags.
	 */
	private static Vector<WorkflowRoutingLevelUser> getWorkflowUsersForLevel(Application app, DBConnection con, User currentUser, WorkflowRoutingLevel level) throws Exception {

		Vector<WorkflowRoutingLevelUser> users = new Vector<WorkflowRoutingLevelUser>();

		DBStatement stmt = con.createStatement(0, "WORKFLOW_GET_USERS_FOR_LEVEL");
		stmt.addParameter(level.getRouting().getRoutingId());
		stmt.addParameter(level.getLevelNo());
		DBResults results = stmt.execute();
		while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows()) {
			DBRow row = results.getResultSet(0).getNextRow();
			User luser = new User(row.getField(0).getSData(), "");
			int i = app.getUserList().indexOf(luser);
			if (i < 0)
				continue;
			luser = app.getUserList().elementAt(i);
			String comment = row.getField(1).getSData();
			boolean email = row.getField(2).getBoolData();
			boolean messenger = row.getField(3).getBoolData();
			WorkflowRoutingLevelUser levelUser = new WorkflowRoutingLevelUser(level, luser);
			if (users.contains(levelUser)) // already in it, based on name and routing and level
				continue;
			users.add(levelUser);
			levelUser.setComment(comment);
			levelUser.setNotifyByEMail(email);
			levelUser.setNotifyByMessenger(messenger);
		}

		return users;
	}

	/**
	 * Builds a plain-text body: the header lines, the comment if it is not blank, and the context
	 * from the first key. Then comes the selection node or item if it is not a placeholder, and
	 * finally a summary line or list chosen by messageType.
	 */
	private static String createMailMessage(Application app, User fromUser, Locale locale, WorkflowRoutingLevel level, String comment, Vector<CellKey> cellKeys, WorkflowSubmission submission)
			throws Exception {

		Translator translator = new Translator(app, locale);

		StringBuilder message = new StringBuilder();
		message.append(translator.getLocalName("Workflow Submission Notification")).append("\n");
		message.append(new Date().toString()).append("\n");
		message.append(translator.getLocalName("Submitted by:")).append(" ").append(fromUser.toString()).append("\n");
		message.append(translator.getLocalName("Routing:")).append(" ").append(level.getRouting().getRoutingId()).append("\n");
		if (comment != null && comment.trim().length() > 0)
			message.append("\n").append(comment).append("\n");

		message.append("\n").append(translator.getLocalName("Submission Details"));
		if (cellKeys.isEmpty())
			return message.toString();

		message.append("\n ").append(translator.getLocalName("Version")).append(": ").append(cellKeys.get(0).getVersion().getVersionId());
		message.append("\n ").append(translator.getLocalName("Class")).append(": ").append(cellKeys.get(0).getClassOutline().getClassId());
		message.append("\n ").append(translator.getLocalName("Year")).append(": ").append(cellKeys.get(0).getYear().getYear());
		if (submission.getSelectionTreeNode() != null && !submission.getSelectionTreeNode().equals(TreeNode.placeHolderTreeNode))
			message.append("\n ").append(submission.getSelectionTreeNode().getTree().getTreeId()).append(": ").append(submission.getSelectionTreeNode().toString());
		else
			if (submission.getSelectionElementItem() != null && !submission.getSelectionElementItem().equals(ElementItem.getPlaceHolder()))
				message.append("\n ").append(submission.getSelectionElementItem().getElement().getElementId()).append(": ").append(submission.getSelectionElementItem().getMaskedElementItem()).append(" ").append(
						submission.getSelectionElementItem().getDescription());

		// messageType values: 0, 1 and 2 are the promotion texts, for all rows, all available
		// rows, or an explicit key list. 3, 4 and 5 are the matching demotion texts. Any action
		// other than 0 is treated as a demotion.
		int messageType;

		boolean allAvailableRowsCheckBox = submission.isAllAvailableRowsSelected();
		boolean allRowsSubmitted = (submission.getNoRowsSubmitted() >= submission.getNoRowsAvailable());
		boolean nonViewableRows = (submission.getNoRowsRemoved() > 0);
		boolean isSelectionOnContextElement = submission.isViewSelectionOnWorkflowContextElement();
		boolean isPromoted = submission.getSubmissionAction() == 0;
		// The verbose setting is read through the translator by key. A value of "yes", in any
		// case, forces the explicit key list.
		boolean isVerbose = translator.getLocalName("WORKFLOW_VERBOSE_EMAIL").equalsIgnoreCase("yes");

		// Example: a promotion with 10 of 10 rows submitted, none removed, the selection on the
		// context element and not verbose gives type 0. The same case with only 8 of 10 submitted
		// and the all-rows box ticked gives type 1. Otherwise the type is 2.
		messageType = isPromoted ? 2 : 5;
		if (allRowsSubmitted && !nonViewableRows && isSelectionOnContextElement && !isVerbose)
			messageType = isPromoted ? 0 : 3;
		else
			if (allAvailableRowsCheckBox && isSelectionOnContextElement && !isVerbose)
				messageType = isPromoted ? 1 : 4;

		switch (messageType) {
			case 0:
				message.append("\n  ").append(translator.getLocalName("All rows promoted"));
				break;
			case 1:
				message.append("\n  ").append(translator.getLocalName("All available rows promoted (some rows in selection not available for promotion)"));
				break;
			case 2:
				message.append("\n  ").append(translator.getLocalName("Rows promoted"));
				for (CellKey cellKey : cellKeys)
					message.append("\n  ").append(cellKey.getKeyId());
				break;
			case 3:
				message.append("\n  ").append(translator.getLocalName("All rows demoted"));
				break;
			case 4:
				message.append("\n  ").append(translator.getLocalName("All available rows demoted (some rows in selection not available for demotion)"));
				break;
			case 5:
				message.append("\n  ").append(translator.getLocalName("Rows demoted"));
				for (CellKey cellKey : cellKeys)
					message.append("\n  ").append(cellKey.getKeyId());
				break;
		}

		return message.toString();
	}

	/**
	 * The messenger text carries no key list, only the routing id and the number of keys.
	 */
	private static String createMessengerMessage(Application app, Locale locale, WorkflowRoutingLevel level, Vector<CellKey> cellKeys) throws Exception {

		Translator translator = new Translator(app, locale);

		StringBuilder message = new StringBuilder();
		message.append(translator.getLocalName("Workflow Submission Notification")).append("\n");
		message.append(new Date().toString()).append("\n");
		message.append(translator.getLocalName("Routing:")).append(" ").append(level.getRouting().getRoutingId()).append("\n");
		message.append(translator.getLocalName("No. Rows submitted:")).append(" ").append(cellKeys.size());

		return message.toString();
	}

	//================================================ Workflow Reporter Report stuff

	public static WorkflowReportSet getWorkflowReport(Application app, DBConnection con, Session session, WorkflowContext context, WorkflowRouting routing) throws Exception {

		// Builds report data for one routing: it finds the mapped element items routed to it,
		// loads their cell keys, and groups each key's tracked submissions under its element item.
		// The set is left empty if no item is routed there.
		WorkflowReportSet reportSet = new WorkflowReportSet();
		User user = session.getUser();

		CoreDatasource ds = app.getCoreDataSource();

		// first, get all the possible workflow routings
		List<WorkflowRouting> routings = getWorkflowRoutings(app, con, session.getUser(), true);

		// collect the element items of the mapped tree that are routed to the supplied routing
		Vector<ElementItem> elementItems = new Vector<ElementItem>();
		// Only element-item nodes of the mapped tree are considered, and each is resolved with the
		// same upward path search used for submissions.
		WorkflowMapping mapping = getMappingForContext(app, con, session, context.getVersion(), context.getClassOutline(), context.getYear());
		for (TreeNode treeNode : mapping.getTree().getNodes()) {

			if (!treeNode.isElementItem())
				continue;

			// determine if the item is mapped to the supplied workflow routing
			WorkflowRouting itemRouting = getRoutingForElementItem(treeNode.getElementItem(), mapping, routings);
			// Only items that resolve to the supplied routing, by equals, are kept.
			if (!itemRouting.equals(routing))
				continue;

			ElementItem elementItem = treeNode.getElementItem();
			// Setting the element changes the tree node's own element item, which belongs to the
			// tree that may be cached in the session.
			elementItem.setElement(context.getElement());
			elementItems.add(elementItem);
		}
		if (elementItems.isEmpty())
			// no element items are routed to this routing
			return reportSet;

		// assign the object level securities to the context's objects
		ObjectSecurity us = app.getCoreDataSource().getObjectSecurityForUser(app, con, user, context.getClassOutline());
		// The user's object security is placed on the context's class and version before loading,
		// and the cell data query works with these objects.
		context.getClassOutline().setSecurityAccess(us);
		us = app.getCoreDataSource().getObjectSecurityForUser(app, con, user, context.getVersion());
		context.getVersion().setSecurityAccess(us);

		// get all the cellkeys for the context and supplied element items.
		CellData cellData = ds.getCellData(app, con, session, context.getVersion(), context.getClassOutline(), context.getYear(), elementItems, true, true, true, false, true);

		// sort the cellkeys for reporting
		Vector<CellKey> cellKeys = new Vector<CellKey>(cellData.getCellKeysList());
		// The keys must be sorted because getWorkflowKeySubmissions finds matching keys with
		// Collections.binarySearch.
		Collections.sort(cellKeys);

		// we will go off and fill out the keysubmissions collection for each of these cellkeys
		TreeMapList<CellKey, Vector<WorkflowKeySubmission>> keySubmissions = getWorkflowKeySubmissions(app, con, session, context, routing, mapping, cellKeys);

		// group the cell keys and their submissions by the element item of the context element
		TreeMapList<ElementItem, TreeMapList<CellKey, Vector<WorkflowKeySubmission>>> reportData = new TreeMapList<ElementItem, TreeMapList<CellKey, Vector<WorkflowKeySubmission>>>();
		// Keys without a segment item for the context element are skipped. Keys without any
		// tracked submission still appear, with an empty vector.
		for (CellKey cellKey : cellKeys) {
			ElementItem elementItem = cellKey.getSegmentItem(context.getElement());
			if (elementItem == null)
				continue;
			TreeMapList<CellKey, Vector<WorkflowKeySubmission>> itemKeys = reportData.get(elementItem);
			if (itemKeys == null) {
				itemKeys = new TreeMapList<CellKey, Vector<WorkflowKeySubmission>>();
				reportData.put(elementItem, itemKeys);
			}
			Vector<WorkflowKeySubmission> itemKeySubmissions = itemKeys.get(cellKey);
			if (itemKeySubmissions == null) {
				itemKeySubmissions = new Vector<WorkflowKeySubmission>();
				itemKeys.put(cellKey, itemKeySubmissions);
			}
			Vector<WorkflowKeySubmission> vks = keySubmissions.get(cellKey);
			if (vks != null)
				itemKeySubmissions.addAll(vks);
		}
		reportSet.setReportData(reportData);

		return reportSet;
	}

	/**
	 * Loads the submission headers for the context. Row layout: 3 submission id, 4 date, 5
	 * submitter, 6 action, 7 comment.
	 */
	private static Vector<WorkflowSubmission> getWorkflowSubmissions(Application app, DBConnection con, Session session, WorkflowContext context) throws Exception {

		Vector<WorkflowSubmission> submissions = new Vector<WorkflowSubmission>();

		DBStatement stmt = con.createStatement(0, "WORKFLOW_GET_SUBMISSIONS_TRACKING");
		stmt.addParameter(context.getVersion().getVersionId());
		stmt.addParameter(context.getClassOutline().getClassId());
		stmt.addParameter(context.getYear().getYear());
		DBResults results = stmt.execute();
		while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows()) {
			DBRow row = results.getResultSet(0).getNextRow();
			VersionClassYear vcy = new VersionClassYear(context.getVersion(), context.getClassOutline(), context.getYear());
			WorkflowSubmission submission = new WorkflowSubmission(vcy, row.getField(3).getFData());
			submissions.add(submission);
			submission.setSubmissionDate(row.getField(4).getTsData());
			User user = new User(row.getField(5).getSData(), "");
			user = app.getUserNoPassword(user);
			submission.setSubmitter(user);
			submission.setSubmissionAction(row.getField(6).getIData());
			submission.setComment(row.getField(7).getSData());
		}

		return submissions;
	}

	/**
	 * For the supplied context, return all the current workflow submissions and key mappings for the supplied routing object.
	 *
	 * @param app
	 * @param session
	 * @param context
	 * @param routing
	 * @throws Exception
	 */
	private static TreeMapList<CellKey, Vector<WorkflowKeySubmission>> getWorkflowKeySubmissions(Application app, DBConnection con, Session session, WorkflowContext context,
																								 WorkflowRouting routing, WorkflowMapping mapping,
																								 Vector<CellKey> cellKeys) throws Exception {

		// Headers are loaded first, so every key submission can share the header object that has
		// the same submission id.
		Vector<WorkflowSubmission> submissions = getWorkflowSubmissions(app, con, session, context);

		TreeMapList<CellKey, Vector<WorkflowKeySubmission>> cellKeySubmissions = new TreeMapList<CellKey, Vector<WorkflowKeySubmission>>();
		DBStatement stmt = con.createStatement(0, "WORKFLOW_GET_SUBMISSIONS");
		stmt.addParameter(context.getVersion().getVersionId());
		stmt.addParameter(context.getClassOutline().getClassId());
		stmt.addParameter(context.getYear().getYear());
		stmt.addParameter(routing.getRoutingId());
		DBResults results = stmt.execute();
		while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows()) {
			DBRow row = results.getResultSet(0).getNextRow();
			CellKey cellKey = new CellKey(context.getVersion(), context.getClassOutline(), context.getYear(), row.getField(3).getSData());
			// The report's own key object is reused when present. Otherwise a new key built from
			// field 3 is used as the map key.
			int i = Collections.binarySearch((List)cellKeys, cellKey);
			if (i >= 0)
				cellKey = cellKeys.elementAt(i);
			double submissionId = row.getField(4).getFData();
			// Field 11 holds the level number. The routing's existing level object is used when
			// the number matches one of its levels.
			WorkflowRoutingLevel level = new WorkflowRoutingLevel(routing, row.getField(11).getIData());
			i = routing.getRoutingLevels().indexOf(level);
			if (i >= 0) // use the routing's existing level object
				level = routing.getRoutingLevels().elementAt(i);

			// now we get the mapping node objects
			TreeNode treeNode = new TreeNode(new Tree(row.getField(6).getSData()), row.getField(8).getIData());
			// Only element-item nodes get an element item (fields 5 and 9). The mapping's element
			// object is reused when the ids match.
			if (row.getField(7).getBoolData()) {
				Element element = new Element(row.getField(5).getSData());
				if (element.equals(mapping.getElement())) // ensure that the element matches the current context's element, rather than creating a new one and bypassing change in context
					element = mapping.getElement();
				treeNode.setIsElementItem(true);
				treeNode.setElementItem(new ElementItem(element, row.getField(9).getSData()));
			}
			WorkflowMappingNode mappingNode = new WorkflowMappingNode(treeNode);
			i = mapping.getNodeMappings().indexOf(mappingNode);
			if (i >= 0) // downlevel the mapping node objects to a pre-existing mapping
				mappingNode = mapping.getNodeMappings().elementAt(i);

			// The state is 2 when field 12 is true and 9 otherwise.
			int state = 9;
			if (row.getField(12).getBoolData())
				state = 2;

			VersionClassYear vcy = new VersionClassYear(context.getVersion(), context.getClassOutline(), context.getYear());
			WorkflowSubmission submission = new WorkflowSubmission(vcy, submissionId);
			i = submissions.indexOf(submission);
			if (i >= 0) // use the submission loaded from the tracking table
				submission = submissions.elementAt(i);

			WorkflowKeySubmission keySubmission = new WorkflowKeySubmission(cellKey, submissionId);
			keySubmission.setRoutingLevel(level);
			keySubmission.setState(state);
			keySubmission.setMappingNode(mappingNode);
			keySubmission.setSubmissionInfo(submission);

			// A key can collect several submissions, which are appended in the order the query
			// returns them.
			Vector<WorkflowKeySubmission> vks = cellKeySubmissions.get(cellKey);
			if (vks == null) { // this key does not already have submissions
				vks = new Vector<WorkflowKeySubmission>();
				cellKeySubmissions.put(cellKey, vks);
			}
			vks.add(keySubmission);

		}

		return cellKeySubmissions;
	}

}
