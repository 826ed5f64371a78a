/*
 * Adds percentage-of-sales formula cells to a view on the server after its data is loaded.
 * processOnLoadAfterView finds the columns whose id contains "% of sales" and the total income
 * pivot row. Then, for each group of pivot rows, it sets a formula in each such column of every
 * row except types 4 and 5. The divisor is the paired revenue row of the same retail department
 * when one exists, and otherwise the group's negated total income. The two private loaders read
 * account relationships and retail departments afresh on each call.
 */
package com.zalvorio.AddIns.NPC;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewRow;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Operating.Views.RateTable;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewDataCell;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewDataRow;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Utilities.TreeMapSet;
import com.zalvorio.ClientServer.Utilities.TreeUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInViewOnLoadServer;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

public class NPCViewSalesPercentages implements AddInViewOnLoadServer {

	@Override
	public void processOnLoadAfterView(Application application,
			DBConnection connection, Session session, View view,
			Version version, ClassOutline co, Year year, ViewData data,
			boolean isAddingData, List<CellKey> existingKeysWhenAdding) {
		// Nothing is done while rows are being added to an existing view; formulas are set only on
		// a full load.
		if (isAddingData) {
			return;
		}

		// Any exception is logged and appended as a dispatch message, so a failure leaves the view
		// with whatever formulas were set before it.
		try {
			TreeMap<ElementItem, ElementItem> cogsToRev = getCOGSRevenueAccounts(application, connection, session);
			List<ElementItem> retailDepts = getRetailDepartments(application, connection, session);
			List<ViewColumn> percViewColumns = new ArrayList<ViewColumn>();

			for (ViewColumn viewColumn : view.getViewDefinition().getViewColumns()) {
				if (viewColumn.getColumnId().toLowerCase().contains("% of sales")) {
					percViewColumns.add(viewColumn);
				}
			}

			// Holds the sequence number of the first type-1 pivot row whose title contains "total
			// income", or -1 when none does.
			int totalIncomeRow = -1;

			for (ViewRow viewRow : view.getViewDefinition().getPivot().getRows()) {
				if (viewRow.getRowTitle().toLowerCase().contains("total income")
						&& viewRow.getRowType() == 1) {
					totalIncomeRow = viewRow.getSeqNo();
					break;
				}
			}

			List<ViewDataRow> parents = new ArrayList<ViewDataRow>();

			// A pivot sequence of 0 groups the root's children; otherwise each group is the
			// children of one row at the level above the pivot.
			if (view.getViewDefinition().getPivot().getSeqNo() == 0) {
				parents.add(data.getRootRow());
			} else {
				parents = data.getRootRow().getAllChildRowsForLevel(view.getViewDefinition().getPivot().getSeqNo() - 1);
			}

			for (ViewDataRow parent : parents) {
				List<ViewDataRow> pivotRows = new ArrayList<ViewDataRow>(parent.getChildRows().values());
				TreeMap<ViewColumn, Double> totIncome = new TreeMap<ViewColumn, Double>();

				// Total income is stored negated for each percentage column, read from the column
				// to its left (seqNo − 1). If several rows match, the last one wins.
				for (ViewDataRow viewDataRow : pivotRows) {
					if (viewDataRow.getLevelRowNo() != totalIncomeRow) {
						continue;
					}

					for (ViewColumn viewColumn : percViewColumns) {
						double netInc = viewDataRow.getValueAt(viewColumn.getSeqNo() - 1);

						totIncome.put(viewColumn, -netInc);
					}
				}

				// Row types 4 and 5 get no formula.
				for (ViewDataRow viewDataRow : pivotRows) {
					if (viewDataRow.getRowType() == 5
							|| viewDataRow.getRowType() == 4) {
						continue;
					}

					ViewDataRow cogsRev = null;
					// The department comes from the parent row's item, while candidate revenue
					// rows are compared by their cell key segments.
					ElementItem dept = viewDataRow.getParentRow().getElementItem();
					ElementItem cogsAccount = viewDataRow.getElementItem();

					// find the revenue row of the same department that this cost account relates to
					revSearch:
					{
						if (cogsAccount != null && dept != null && retailDepts.contains(dept)
								&& cogsToRev.containsKey(cogsAccount)) {
							ElementItem incAccount = cogsToRev.get(cogsAccount);

							for (ViewDataRow revDataRow : pivotRows) {
								ElementItem raccount = revDataRow.getCellItem().getCellKey().getSegmentItem(new Element("Account"));
								ElementItem rdept = revDataRow.getCellItem().getCellKey().getSegmentItem(new Element("Department"));

								if (incAccount.equals(raccount) && dept.equals(rdept)) {
									cogsRev = revDataRow;
									break revSearch;
								}
							}
						}
					}

					// Example: a revenue value of −2000 at seqNo − 1 gives base 2000.0, so column
					// 7 gets the formula "c7 / 2000.0 * 100".
					for (ViewColumn viewColumn : percViewColumns) {
						double base = 0;

						if (cogsRev != null) {
							base = -cogsRev.getValueAt(viewColumn.getSeqNo() - 1);
						} else {
							// Where the parent has no total income row this lookup returns null,
							// and the base stays 0.
							Double totalBase = totIncome.get(viewColumn);

							if (totalBase != null) {
								base = totalBase;
							}
						}

						ViewDataCell viewDataCell = viewDataRow.addViewCell(viewColumn.getSeqNo());
						String formula = "c" + viewColumn.getSeqNo() + " / " + base + " * 100";

						// A zero base would divide by zero, so the cell gets a constant formula
						// instead.
						if (base == 0) {
							formula = "+" + "0.0";
						}

						viewDataCell.setFormula(formula);
						viewDataCell.setFormulaType(1);
						viewDataRow.addViewCell(viewDataCell);
					}
				}
			}
		} catch (Exception ex) {
			application.log("Error in NPCViewSalesPercentages addin");
			application.log(ex);
			application.appendDispatchMessage("Error in NPCViewSalesPercentages addin");
			application.appendDispatchMessage(CommonUtilities.ExceptionToString(ex));
		}
	}

	/**
	 * Maps each Account item to its first related item that is also an Account item, the reverse
	 * direction of the other file's pairing map. The loaded flag is cleared first so that
	 * relationship info is fetched again for all items.
	 */
	private TreeMap<ElementItem, ElementItem> getCOGSRevenueAccounts(Application application,
			DBConnection connection, Session session) throws Exception {
		CoreDatasource ds = application.getCoreDataSource();
		Element accounts = ds.getElement(application, connection, session.getUser(), new Element("Account"));
		TreeMapSet<ElementItem> accountList = new TreeMapSet<ElementItem>();

		accounts = ds.getElementItems(application, connection, accounts, session.getUser(), false, false, -1);

		accountList.addAll(accounts.getAllElementItems());
		accounts.setRelationshipInfoLoaded(false);
		ds.getElementItemRelationshipInfo(application,
				connection,
				accounts,
				new Vector<ElementItem>(accountList.values()),
				session.getUser());

		TreeMap<ElementItem, ElementItem> cogsToRev = new TreeMap<ElementItem, ElementItem>();

		for (ElementItem elementItem : accountList.values()) {
			for (ElementItem relatedElementItem : elementItem.getElementItemRelationships()) {
				if (!relatedElementItem.getElement().equals(accounts)) {
					continue;
				}

				// Uses the loaded item instance when the related item is found in the set.
				ElementItem raccount = accountList.get(relatedElementItem);

				cogsToRev.put(elementItem, (raccount != null ? raccount : relatedElementItem));
				break;
			}
		}

		return cogsToRev;
	}

	/**
	 * Retail departments are the element items directly under each child of the named tree's root
	 * whose description contains RETAIL in any case.
	 */
	private List<ElementItem> getRetailDepartments(Application application, DBConnection connection,
			Session session) throws Exception {
		List<ElementItem> retaildepts = new ArrayList<ElementItem>();
		CoreDatasource ds = application.getCoreDataSource();
		Element department = ds.getElement(application, connection, session.getUser(), new Element("Department"));
		Tree tree = ds.getTreeNodes(application, connection, session.getUser(), new Tree("Niagara Parks Commission"), false, department, false, false, true, -99);

		for (TreeNodeContainer ntnc : TreeUtilities.getChildNodeContainers(tree.getRoot())) {
			if (ntnc.getTreeNode().getDescription().toUpperCase().contains("RETAIL")) {
				for (TreeNodeContainer tnc : ntnc.getElementChildren()) {
					retaildepts.add(tnc.getTreeNode().getElementItem());
				}
			}
		}

		return retaildepts;
	}

    /**
     * No work is done before the view is built; all formulas are set in processOnLoadAfterView.
     */
    @Override
    public void processOnLoadBeforeView(Application application, DBConnection connection, Session session, View view, Version version, ClassOutline co, Year year, CellData cellData, TreeMap<ViewColumn, CellData> comparativeData, TreeMap<ViewColumn, RateTable> rateTables, boolean isAddingData, List<CellKey> existingKeysWhenAdding) {
    }
}
