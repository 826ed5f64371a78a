/*
 * Rewrites Operating Plan cells as the view loads. It replaces detail departments and accounts
 * with rollup items taken from two trees, and adds a composite GL Account segment to each key.
 * processOnLoadBeforeView builds a department map and an account map once through getRollups, then
 * runs summarize on the main cell data and on every comparative column. summarize swaps key
 * segments through getTransformedItem and merges keys that become equal. processOnLoadAfterView
 * later clears the workflow flag.
 */
package com.zalvorio.AddIns.Airdrie;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Operating.Views.RateTable;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Utilities.TreeUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInViewOnLoadServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

import javax.swing.tree.TreePath;

public class AirdrieSummaryView implements AddInViewOnLoadServer {
	public void processOnLoadAfterView(Application app,
			DBConnection conn,
			Session session,
			View view,
			Version version,
			ClassOutline classOutline,
			Year year,
			ViewData mainViewData,
			boolean addingData,
			List<CellKey> cellKeysBeforeAdding) {

		// Workflow is switched off on the data set and again on each of its keys, so no key keeps
		// the flag.
		mainViewData.getCellData().setWorkflow(false);
		for (CellKey key : mainViewData.getCellData().getCellKeysList())
			key.setWorkflow(false);

	}

	public void processOnLoadBeforeView(Application app,
			DBConnection conn,
			Session session,
			View view,
			Version version,
			ClassOutline classOutline,
			Year year,
			CellData mainViewCellData,
			TreeMap<ViewColumn, CellData> comparativeCellDatas,
			TreeMap<ViewColumn, RateTable> rateTables,
			boolean addingData,
			List<CellKey> cellKeysBeforeAdding) {
		try {
			// Nothing is changed while data is being added, nor for any class other than Operating
			// Plan.
			if (addingData)
				return;

			if (!classOutline.getClassId().equals("Operating Plan"))
				return;

			// Departments roll up at level 3 of the Department tree and accounts at level 2 of the
			// Summary tree; both maps are built once and shared by every summarize call below.
			TreeMap<ElementItem, ElementItem> departmentMap = getRollups(app, conn, session, new Tree("Department"), new Element("Department"), 3);
			TreeMap<ElementItem, ElementItem> accountMap = getRollups(app, conn, session, new Tree("Summary"), new Element("Account"), 2);

			summarize(app, conn, session, classOutline, mainViewCellData, departmentMap, accountMap);
			for (CellData comparative : comparativeCellDatas.values())
				summarize(app, conn, session, classOutline, comparative, departmentMap, accountMap);
		}
		catch (Exception ex) {
			// Errors are logged and sent as dispatch messages rather than thrown, so the caller
			// sees a normal return.
			app.log("Error in AirdrieSummaryView addin");
			app.log(ex);
			app.appendDispatchMessage("Error in AirdrieSummaryView addin");
			app.appendDispatchMessage(ex.toString());
		}
	}

	/**
	 * Maps each element item in the tree to its rollup item, or to itself when it has none.
	 */
	private TreeMap<ElementItem, ElementItem> getRollups(Application app, DBConnection conn, Session session, Tree tree, Element element, int level) throws Exception {
		CoreDatasource ds = app.getCoreDataSource();
		TreeMap<ElementItem, ElementItem> itemMap = new TreeMap<ElementItem, ElementItem>();

		Tree departmentTree = ds.getTreeNodes(app, conn, session.getUser(), tree, false, element, false, false, true, -99);
		// Two copies of the node list are kept in different orders: the one sorted by
		// NodeItemComparator is given to getTreeNodePath, and the one in natural order is given to
		// getChildren.
		ArrayList<TreeNode> nodesForPath = new ArrayList<TreeNode>(departmentTree.getNodes());
		Collections.sort(nodesForPath, new TreeNode.NodeItemComparator());

		ArrayList<TreeNode> nodesForParent = new ArrayList<TreeNode>(departmentTree.getNodes());
		Collections.sort(nodesForParent);

		for (TreeNode tn : TreeUtilities.getTreeNodesInTreeOrder(departmentTree.getRoot())) {
			if (!tn.isElementItem())
				continue;

			TreePath path = TreeUtilities.getTreeNodePath(tn, nodesForPath);
			TreeNode parent = null;
			// The path runs from the root down, and the first non-item node at the requested level
			// is taken as the parent group.
			for (Object o : path.getPath()) {
				if (!(o instanceof TreeNode))
					continue;
				TreeNode node = (TreeNode) o;
				if (!node.isElementItem() && node.getLevelNo() == level) {
					parent = node;
					break;
				}
			}

			// Items with no group at that level map to themselves.
			if (parent == null) {
				itemMap.put(tn.getElementItem(), tn.getElementItem());
				continue;
			}

			// The last child of the parent whose code starts with 8 or 9 is the rollup item
			ElementItem rollup = null;
			// Every matching child overwrites rollup, so the last one in getChildren order wins;
			// with children 810000 and 912000 in that order, 912000 becomes the rollup.
			for (TreeNode node : TreeUtilities.getChildren(parent, nodesForParent)) {
				if (node.isElementItem()
						&& (node.getElementItem().getElementItem().startsWith("8")
								|| node.getElementItem().getElementItem().startsWith("9")))
					rollup = node.getElementItem();
			}

			if (rollup == null) {
				itemMap.put(tn.getElementItem(), tn.getElementItem());
				continue;
			}

			itemMap.put(tn.getElementItem(), rollup);
		}

		return itemMap;
	}

	private void summarize(Application app, DBConnection conn, Session session, ClassOutline co, CellData data, TreeMap<ElementItem, ElementItem> departmentMap, TreeMap<ElementItem, ElementItem> accountMap) throws Exception {
		List<CellKey> transformed = new ArrayList<CellKey>();
		Element glAccount = new Element("GL Account");

		CellKey cellKey;
		// Iterates over a copy because keys are removed from data inside the loop.
		for (CellKey key : new ArrayList<CellKey>(data.getCellKeysList())) {
			cellKey = key;

			ElementItem account = cellKey.getKeySegmentItem(new Element("Account"));
			// Keys whose Account or Department segment is missing or not six characters long are
			// left untouched.
			if (account == null || account.getElementItem().length() != 6)
				continue;
			ElementItem department = cellKey.getKeySegmentItem(new Element("Department"));
			if (department == null || department.getElementItem().length() != 6)
				continue;
			// The key is taken out now and put back only after all keys are rewritten, so the
			// merge below also catches keys that collapse onto one another.
			data.removeCellKey(cellKey);

			ElementItem nDepartment = getTransformedItem(department, departmentMap);
			nDepartment.setSecurityUnlimited(session.getUser());
			nDepartment.getSecurityAccess().setContextSecLevel(5, 0);

			ElementItem nAccount = getTransformedItem(account, accountMap);
			nAccount.setSecurityUnlimited(session.getUser());
			nAccount.getSecurityAccess().setContextSecLevel(5, 0);

			// For example, department 412345 and account 530010 give 4 + 5300 + 12345 + 10 =
			// 453001234510.
			String GLAccountS = nDepartment.getElementItem().substring(0, 1); // Position
			GLAccountS += nAccount.getElementItem().substring(0, 4); //Obj
			GLAccountS += nDepartment.getElementItem().substring(1, 6); // Dept
			GLAccountS += nAccount.getElementItem().substring(4, 6); // SubObj

			ElementItem nglAccount = new ElementItem(glAccount, GLAccountS);
			nglAccount.setSecurityUnlimited(session.getUser());
			nglAccount.getSecurityAccess().setContextSecLevel(5, 0);
			nglAccount.setElementItemDescription(account.getElementItemDescription());
			nglAccount.setNatAccountType(account.getNatAccountType());

			cellKey.addKeySegmentItem(nAccount, co);
			cellKey.addKeySegmentItem(nDepartment, co);
			cellKey.addKeySegmentItem(nglAccount, co);
			cellKey.updateKeyIdFromItems();
			transformed.add(cellKey);
		}
		// A rewritten key that now matches a key already in data is consolidated into it, so two
		// departments rolling up to the same item end as one cell; any other rewritten key is
		// added as a new key.
		for (CellKey tKey : transformed) {
			if (data.containsCellKey(tKey))
				data.getCellKey(tKey).consolidate(tKey);
			else
				data.addCellKey(tKey);
		}

		// Refreshes data's element items to match the rewritten keys.
		data.updateElementItemsFromKeys();
	}

	/**
	 * Items absent from the map pass through unchanged.
	 */
	private ElementItem getTransformedItem(ElementItem regular, TreeMap<ElementItem, ElementItem> map) {
		if (map.containsKey(regular))
			return map.get(regular);
		else
			return regular;
	}

}
