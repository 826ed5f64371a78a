/*
 * Sets up the shared MoveToJan for class "General Ledger". Versions "Forecast" and "Actuals" are
 * excluded, both balance and line item levels apply, and no base column is used. Class column 5 is
 * returned as the January column, and 4 to 16 as the spread. loadParameters caches, once per
 * balance model, the class columns rolled up to a "Budget Rollup" tree node.
 * getRequestedBudgetAmount sums those columns for a row, reading the parent's cache when given a
 * line item model.
 */
package com.zalvorio.AddIns.Huntsville;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewBalanceTableModel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewLineItemTableModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MoveToJan extends com.zalvorio.AddIns.Common.MoveToJan {
	public void loadParameters(Application application, ViewAbstractTableModel tableModel) {
		if (!(tableModel instanceof ViewBalanceTableModel)) {
			return;
		}
		if (tableModel.getCachedItem("BUDGET-CLASS-COLUMNS") != null) {
			return;	//already cached
		}
		List<ClassColumn> budgetColumns = new ArrayList<ClassColumn>();
		ClassOutline co = tableModel.getView().getClassOutline();
		for (ClassColumn cc : co.getClassColumns()) {
			// A column qualifies only when its period rollup node belongs to tree "Budget Rollup"
			// (any case) and has a unique id above 1.
			if (cc.getPeriodRollupTreeNode() != null && cc.getPeriodRollupTreeNode().getNodeUniqueId() > 1 && cc.getPeriodRollupTreeNode().getTree().getTreeId().equalsIgnoreCase("Budget Rollup")) {
				budgetColumns.add(cc);
			}
		}
		// Even an empty list is cached, so the scan is not repeated for this model.
		tableModel.setCachedItem("BUDGET-CLASS-COLUMNS", budgetColumns);
	}
	
	public List<String> getClasses() {
		return Arrays.asList(new String[]{"General Ledger"});
	}
	
	public List<String> getExcludedVersions(ClassOutline classOutline) {
		return Arrays.asList(new String[]{"Forecast","Actuals"});
	}
	
	public String getBaseColumnId(ClassOutline classOutline) {
		return "";
	}

	public double getRequestedBudgetAmount(ViewAbstractTableModel tableModel, int row) {
		ViewAbstractTableModel tableModelBalance = tableModel;
		if (tableModel instanceof ViewLineItemTableModel) {
			tableModelBalance = ((ViewLineItemTableModel)tableModel).getParentTableModel();
		}
		Object c = tableModelBalance.getCachedItem("BUDGET-CLASS-COLUMNS");
		if (c != null && c instanceof List) {
			List<ClassColumn> budgetColumns = (List<ClassColumn>)c;
			double budgetAmount = 0;
			for (ClassColumn cc : budgetColumns) {
				// Columns missing from the view or the table model are skipped. With budget
				// columns 20 and 21 and only 20 shown, the sum is that one cell's value.
				int requestedBudgetViewColumn = tableModel.classToViewColumn(cc.getPhysicalColNo());
				if (requestedBudgetViewColumn < 0) {
					continue;
				}
				int requestedBudgetTableModelColumn = tableModel.viewToTableModelColumn(requestedBudgetViewColumn);
				if (requestedBudgetTableModelColumn < 0) {
					continue;
				}
				budgetAmount += tableModel.getNumberAt(row, requestedBudgetTableModelColumn);
			}
			return budgetAmount;
		}
		// Without a cached list the requested amount is 0.
		return 0;
	}
	
	public boolean isBaseColumnViewColumn(ClassOutline classOutline) {
		return false;
	}
	
	public boolean isBalanceLevel(ClassOutline classOutline) {
		return true;
	}
	
	public boolean isLineItemLevel(ClassOutline classOutline) {
		return true;
	}
	
	public int getJanClassColumnNo(ClassOutline classOutline) {
		return 5;
	}
	
	public List<Integer> getSpreadClassColumnNos(ClassOutline classOutline) {
		// Thirteen columns, 4 through 16, which include the January column 5.
		return Arrays.asList(new Integer[]{4,5,6,7,8,9,10,11,12,13,14,15,16});
	}
}
