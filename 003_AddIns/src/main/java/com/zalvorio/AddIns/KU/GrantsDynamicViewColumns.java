package com.zalvorio.AddIns.KU;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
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
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Utilities.Pair;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBExecutableObject;
import com.zalvorio.Server.Database.DBResults;
import com.zalvorio.Server.Database.DBRow;
import com.zalvorio.Server.Database.DBStatement;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInViewOnLoadServer;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * This AddIn is executed when the view data is loaded
 * This AddIn hides period columns that lie outside the min/max column range of the projects in the view
 *
 */
public class GrantsDynamicViewColumns implements AddInViewOnLoadServer {

	/**
	 * This method is executed after a view is opened and its data is loaded into memory
	 * @param application the standard Application object
	 * @param connection the database connection assigned to this thread
	 * @param session the current session
	 * @param view the newly opened view
	 * @param version the current version
	 * @param co the view's class outline
	 * @param year the current period
	 * @param data the underlying view's data
	 * @param isAddingData whether data is being added
	 * @param existingKeysWhenAdding the existing keys when adding data
	 */
	@Override
	public void processOnLoadAfterView(Application application, DBConnection connection, Session session,
			View view, Version version, ClassOutline co, Year year, ViewData data, boolean isAddingData,
			List<CellKey> existingKeysWhenAdding) {
		// Do not run when data is being added
		try {
			// Stops here when rows are being added, so hidden columns are only worked out on a
			// full load.
			if (isAddingData)
				return;
			// Run only for Grant Administration view
			if (!co.getClassId().equals("Grant Administration"))
				return;
			// Obtain the Project element and its own elementItems within this view
			Element pe = new Element("Project");
			// Holds each Project item once; contains() relies on ElementItem equality, so a
			// project found in both rows and selections is queried only once.
			List<ElementItem> projects = new ArrayList<>();
			for (CellKey key : data.getCellKeysForRows()) {
				ElementItem ei = key.getKeySegmentItem(pe);
				if (ei != null) {
					if (!projects.contains(ei))
						projects.add(ei);
				}
			}
			// Projects chosen as view selections count too, so a view filtered to one project
			// still gets a range when its rows carry no Project segment.
			for (ElementItem esi : data.getSelectionElementItems()) {
				if (esi.getElement().equals(pe)) {
					if (!projects.contains(esi))
						projects.add(esi);
				}
			}
			// If none, nothing to do - e.g. this might be executing within the NewView
			// process
			if (projects.isEmpty())
				return;
			// Find min and maximum period values for all projects within this view
			int[] mmx = null;
			// Each project costs one database call; the range is the union, e.g. projects giving 3
			// 8 and 5 12 yield mmx = {3, 12}.
			for (ElementItem project : projects) {
				// Retrieve min max for this project for this period - BUT NOTE THAT
				// PHYSICAL COLUMNS ARE ONE LESS THAN CLASS_COLUMN_NO - i.e. start from zero
				int[] mm = getMinMaxColumns(application, connection, session, version, year, project);
				// The first project seeds both bounds, so mmx is never null after this loop
				// because projects is not empty.
				if (mmx == null) {
					mmx = new int[2];
					mmx[0] = mm[0];
					mmx[1] = mm[1];
				} else {
					if (mm[0] < mmx[0])
						mmx[0] = mm[0];
					if (mm[1] > mmx[1])
						mmx[1] = mm[1];
				}
			}
			// Hide any columns which are not within the mmx range within the view definition
			for (ViewColumn col : view.getViewDefinition().getViewColumns()) {
				if (col.getColumnType() != 0) // Consider only columns of type 0
					continue;
				ClassColumn cc = col.getClassColumn();
				if (cc.getColType() != 0) // Hide only for DATA columns (COL_TYPE of 0)
					continue;
				// colno is one-based to match the min/max returned by the database function, e.g.
				// physical column 1 is compared as 2.
				int colno = cc.getPhysicalColNo() + 1;
				// Only column ids shaped like four digits, " - ", two digits are period columns;
				// all other data columns are always left visible.
				if (!cc.getColumnId().matches("\\d{4} - \\d{2}")) // skip columns that are not periodic columns
					continue;

				// colno 2 is kept unhidden only when the max is 999; other columns when within the range
				if (((colno == 2) || (colno >= mmx[0] && colno <= mmx[1]))
						&& (colno != 2 || mmx[1] >= 999))
					continue;

				// Columns are hidden by view sequence number, and only in this load's dynamic
				// hidden set; the view definition itself is not changed.
				data.getDynamicHiddenColumns().add(col.getSeqNo());
			}
		} catch (Exception ex) {
			// Failures are logged and reported as dispatch messages but not rethrown, so the view
			// still opens, with all columns visible if the failure came before any were hidden.
			application.log("Error in GrantsDynamicViewColumns addin");
			application.log(ex);
			application.appendDispatchMessage("Error in GrantsDynamicViewColumns addin");
			application.appendDispatchMessage(ex.toString());
		}
	}

	/**
	 * For the given version/period and project, obtain the min and max period column positions
	 * @param application the standard Application object
	 * @param connection the database connection assigned to this thread
	 * @param session the current session
	 * @param version the current version
	 * @param year the current period
	 * @param project the current project elementItem
	 * @return the min in position 0 and the max in position 1
	 * @throws Exception
	 */
	private int[] getMinMaxColumns(Application application, DBConnection connection, Session session, Version version,
			Year year, ElementItem project) throws Exception {
		// Result has min in position 0 and max in position 1
		// Defaults are 0 and Dec year (999)
		int[] mm = new int[] { 0, 999 };
		// UPDATE THIS FUNCTION IF MIN MAX COLS CHANGES
		String query = "select ku_grants_minmaxcols_fn(?, ?, ?) from dual";
		// The statement is built over the select from dual with three bind parameters, matching
		// the three addParameter calls below.
		DBExecutableObject eo = new DBExecutableObject(
				0, "", 0, 0, 3,
				false, 1, 10, query, "");
		DBStatement stmt = connection.createStatement(eo);
		// Add the parameters - version/period/project
		stmt.addParameter(version.getVersionId());
		stmt.addParameter(year.getYear());
		stmt.addParameter(project.getElementItem());
		// Execute the statement
		DBResults results = stmt.execute();
		// Any missing or unparseable result leaves the defaults {0, 999}, which keep every period
		// column in range.
		if (results != null && results.getNoResultSets() >= 0) {
			if (results.getResultSet(0).hasMoreRows()) {
				// One row should be returned in a string as min / max space separated - e.g. 0 3
				DBRow row = results.getResultSet(0).getNextRow();
				String minmax = row.getField(0).getSData();
				// Splits on a single space only, so a value such as "0  3" yields an empty middle
				// token, fails the numeric check and falls back to the defaults.
				String[] mms = minmax.split(" ");
				if (mms == null || mms.length < 2)
					return mm;
				if (mms[0] == null || mms[1] == null)
					return mm;
				if (!CommonUtilities.isAllNumerics(mms[0]) || !CommonUtilities.isAllNumerics(mms[1]))
					return mm;

				// parseInt can still throw on a value too large for an int; the caller's catch
				// then handles it.
				mm[0] = Integer.parseInt(mms[0]);
				mm[1] = Integer.parseInt(mms[1]);
			}
		}
		return mm;
	}

	/**
	 * This method is executed when a view is opened
	 * @param application the standard Application object
	 * @param connection the database connection assigned to this thread
	 * @param session the current session
	 * @param view the newly opened view
	 * @param version the current version
	 * @param co the view's class outline
	 * @param year the current period
	 * @param cellData the underlying view's data
	 * @param comparativeData the comparative data
	 * @param rateTables the rate tables
	 * @param isAddingData whether data is being added
	 * @param existingKeysWhenAdding the existing keys when adding data
	 */

	@Override
	public void processOnLoadBeforeView(Application application, DBConnection connection, Session session,
			View view, Version version, ClassOutline co, Year year,
			CellData cellData, TreeMap<ViewColumn, CellData> comparativeData,
			TreeMap<ViewColumn, RateTable> rateTables, boolean isAddingData,
			List<CellKey> existingKeysWhenAdding) {
		try {

			// Run only for Grant Administration view
			if (!co.getClassId().equals("Grant Administration"))
				return;

			//////////////////////////////////////////////////////////////////////////////////////
			// Add the "Spread Budget" Transaction Type, if data already entered for Init Budget
			//////////////////////////////////////////////////////////////////////////////////////
			// Obtain the Grants Transaction Type

			// Retrieve the element definition
			Element type = new Element("Grant Transaction Type");
			// The element is reloaded from the data source so its elementItems can be loaded into
			// it next.
			type = application.getCoreDataSource().getElement(application, connection, session.getUser(), type);
			// Load the whole element tree population
			application.getCoreDataSource().getElementItems(application, connection, type, session.getUser(), false, false,
					4);

			// Retrieve the child elementItems
			List<ElementItem> types = type.getAllElementItems();

			// Create the Initial Budget elementItem
			ElementItem initBudgetType = new ElementItem(type, "1");

			// Create the Spread Budget elementItem
			ElementItem spreadBudgetType = new ElementItem(type, "2");
			// Security and description are set in case the item is new; an existing element or
			// view item replaces it below.
			spreadBudgetType.setSecurityUnlimited(session.getUser());
			spreadBudgetType.getSecurityAccess().setContextSecLevel(5, 0);
			spreadBudgetType.setElementItemDescription("Spread Budget");

			// Use the existing elementItem from the element, if existing:
			int i = types.indexOf(spreadBudgetType);
			if (i >= 0)
				spreadBudgetType = types.get(i);

			// Use the existing description if this is the existing view, if existing:
			ElementItem atype = cellData.getElementItem(spreadBudgetType);
			if (atype != null)
				spreadBudgetType = atype;

			// Test if there are line items with the INIT BUDGET TRANSACTION TYPE
			List<CellKey> newKeys = new ArrayList<>(cellData.getCellKeysList());
			for (CellKey initKey : newKeys) {
				// Every line with transaction type "1" gets a twin line with type "2" and all
				// other segments unchanged.
				if (initBudgetType.equals(initKey.getKeySegmentItem(type))) {
					// Create a new key identical to this one but with key segment element "Spread Budget"
					CellKey spreadKey = new CellKey(version, co, year, ""); // period of "" = all periods
					for (ElementItem item : initKey.getKeySegmentItemsList()) {
						if (item.getElement().equals(type)) {
							// Add the spreadBudgetType elementItem
							spreadKey.addKeySegmentItem(spreadBudgetType, co);
						} else {
							// Add the existing elementItem from the initKey
							spreadKey.addKeySegmentItem(item, co);
						}
					}
					// Update the spreadKey key id (hash and toString keys)
					spreadKey.updateKeyIdFromItems();

					// Add the new spreadKey
					cellData.addCellKey(spreadKey);
				}
			}
			// Refreshes the view's item lists after keys were added, before they are read again
			// below.
			cellData.updateElementItemsFromKeys();

			//////////////////////////////////////////////////////////////////////////////////////////////////
			// Now we want to add to each line all the unique Grant Transaction Type combinations for GAs and OOE
			//////////////////////////////////////////////////////////////////////////////////////////////////
			// Create a TreeMap of the key parts (excluding type and account), and corresponding items list
			TreeMap<String, List<ElementItem>> partKeys = new TreeMap<>();
			// Groups lines by every segment except transaction type and account; the TreeMap keeps
			// one item list per distinct joined id, e.g. "P100-F20", and the first line seen wins.
			for (CellKey acellKey : cellData.getCellKeysList()) {
				StringBuilder part = new StringBuilder();
				List<ElementItem> partItems = new ArrayList<>();
				for (ElementItem item : acellKey.getKeySegmentItemsList()) {
					// Don't include the type or grant account in the part ids
					if (item.getElement().getElementId().equals("Grant Transaction Type") || item.getElement().getElementId().equals("Account"))
						continue;
					if (part.length() > 0)
						part.append("-");
					part.append(item.getElementItem());
					partItems.add(item);
				}
				if (partKeys.containsKey(part.toString()))
					continue;
				partKeys.put(part.toString(), partItems);
			}

			// We now have zero or more unique keys, so process them
			// Create a list of transaction type, summary account pairs
			List<Pair<ElementItem, ElementItem>> pairs = new ArrayList<>();

			// Create the Salary Forecast and Manual OOE Commitments transaction type elementItems
			ElementItem fcst = new ElementItem(type, "7");
			// Type "7" is paired with salary accounts and type "8" with other operating accounts
			// below.
			ElementItem ooe = new ElementItem(type, "8");
			fcst.setSecurityUnlimited(session.getUser());
			fcst.getSecurityAccess().setContextSecLevel(5, 0);
			fcst.setElementItemDescription("Salary Forecast");
			ooe.setSecurityUnlimited(session.getUser());
			ooe.getSecurityAccess().setContextSecLevel(5, 0);
			ooe.setElementItemDescription("Manual OOE Commitments");

			// Use the existing elementItem from the element, if existing:
			i = types.indexOf(fcst);
			if (i >= 0)
				fcst = types.get(i);
			i = types.indexOf(ooe);
			if (i >= 0)
				ooe = types.get(i);

			// Use the existing description if this is the existing view, if existing:
			ElementItem item = cellData.getElementItem(fcst);
			if (item != null)
				fcst = item;
			item = cellData.getElementItem(ooe);
			if (item != null)
				ooe = item;

			// Retrieve the grant account nodes; summary nodes with 5-character ids starting with "1" are used
			Tree tree = new Tree("Grant Accounts");
			tree = application.getCoreDataSource().getTree(application, connection, session.getUser(), tree, false);
			// Nodes are loaded into the tree object, which is then read through getNodes.
			application.getCoreDataSource().getTreeNodes(application, connection, session.getUser(), tree, true, new Element(""), false, false, true,
					99);

			// Retrieve the IA account element, and its current elementItems within this
			// view
			Element account = new Element("Account");
			account = co.getKeyElement(account);
			List<ElementItem> summaryAccountSalary = new ArrayList<>();
			List<ElementItem> summaryAccountOOE = new ArrayList<>();
			List<ElementItem> accounts = cellData.getElementItemsList();
			for (TreeNode node : tree.getNodes()) {
				// Only summary nodes are used; element item (include) nodes are skipped.
				if (node.isElementItem()) // Don't consider the "include" nodes here
					continue;
				// Only include nodes with 5-character ids
				if (node.getNodeId().length() != 5)
					continue;

				// Only include nodes starting with "1"
				if (!node.getNodeId().startsWith("1")) // skip this node
					continue;

				// Obtain an IA element item for this account that has the tree
				// description
				ElementItem summaryAccount = new ElementItem(account, node.getNodeId());
				summaryAccount.setElementItemDescription(node.getDescription());
				summaryAccount.setSecurityUnlimited(session.getUser());

				// Use the existing elementItem if this is the existing view, if existing:
				i = accounts.indexOf(summaryAccount);
				if (i >= 0) {
					summaryAccount = accounts.get(i);
					summaryAccount.setElementItemDescription(node.getDescription());
				}

				// Ids starting "11" are salary summaries; other ids starting "1" are OOE
				// summaries, so each node falls in exactly one list.
				if (summaryAccount.getElementItem().startsWith("11"))
					summaryAccountSalary.add(summaryAccount);
				if (!summaryAccount.getElementItem().startsWith("11") && summaryAccount.getElementItem().startsWith("1"))
					summaryAccountOOE.add(summaryAccount);
			}
			for (ElementItem acct : summaryAccountSalary)
				pairs.add(new Pair<ElementItem, ElementItem>(fcst, acct));
			for (ElementItem acct : summaryAccountOOE)
				pairs.add(new Pair<ElementItem, ElementItem>(ooe, acct));

			// Construct new CellKeys mapping the key parts, the transaction type and the Grant Account Summary
			for (List<ElementItem> items : partKeys.values()) {
				for (Pair<ElementItem, ElementItem> pair : pairs) {
					CellKey key = new CellKey(version, co, year, ""); // period of "" = all periods
					for (ElementItem ki : items)
						key.addKeySegmentItem(ki, co);
					key.addKeySegmentItem(pair.getFirstEntry(), co);
					key.addKeySegmentItem(pair.getSecondEntry(), co);
					// Update the key key id (hash and toString keys)
					key.updateKeyIdFromItems();
					// Add the new key
					cellData.addCellKey(key);
				}
			}
			// Refreshes item lists once more so the generated type and account items appear in the
			// view.
			cellData.updateElementItemsFromKeys();

		} catch (Exception ex) {
			// The "(before view)" suffix tells this failure apart from the after-view one in logs
			// and messages.
			application.log("Error in GrantsDynamicViewColumns addin (before view)");
			application.log(ex);
			application.appendDispatchMessage("Error in GrantsDynamicViewColumns addin (before view)");
			application.appendDispatchMessage(ex.toString());
		}

	}
}
