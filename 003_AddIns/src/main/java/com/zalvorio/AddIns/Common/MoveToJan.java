/*
 * Base class for a client add-in that reacts to an edited view cell. It sets the row's Jan column
 * to the base (requested budget) amount minus the other spread columns, so that Jan plus those
 * columns equals the base. Subclasses supply the classes, excluded versions, base column, allowed
 * levels, Jan column and spread columns. processCellChange runs check, reads the base through
 * getRequestedBudgetAmount, subtracts the spread columns and returns at most one new Jan cell. Any
 * required column missing from the view ends the run with an empty list.
 */
package com.zalvorio.AddIns.Common;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewCellChangedClient;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;

import java.util.ArrayList;
import java.util.List;

public abstract class MoveToJan implements AddInViewCellChangedClient
{

	public void loadParameters(Application application, ViewAbstractTableModel tableModel)
	{

	}

	public abstract List<String> getClasses();

	public abstract List<String> getExcludedVersions(ClassOutline co);

	public abstract String getBaseColumnId(ClassOutline co);

	public abstract boolean isBaseColumnViewColumn(ClassOutline co);

	public abstract boolean isBalanceLevel(ClassOutline co);

	public abstract boolean isLineItemLevel(ClassOutline co);

	public abstract int getJanClassColumnNo(ClassOutline co);

	public abstract List<Integer> getSpreadClassColumnNos(ClassOutline co);

	/**
	 * When overridden to true, a zero base amount produces no update.
	 */
	public boolean bypassZeroBase()
	{
		return false;
	}

	public boolean check(ViewAbstractTableModel tableModel)
	{
		ClassOutline co = tableModel.getView().getClassOutline();
		String cs = co.getClassId();
		// A null class list means every class qualifies.
		if (getClasses() != null && !getClasses().contains(cs))
		{
			return false;
		}

		String versionId = tableModel.getVersion().getVersionId();
		// The match is a substring match: an excluded entry "A" rejects a version id such as
		// "BA1". The list must not be null.
		for (String excludedVersion : getExcludedVersions(co))
		{
			if (versionId.contains(excludedVersion))
			{
				return false;
			}
		}

		// type 0: balance level
		if (!isBalanceLevel(co) && tableModel.getType() == 0)
		{
			return false;
		}

		// type 1: line item level
		if (!isLineItemLevel(co) && tableModel.getType() == 1)
		{
			return false;
		}

		return true;
	}

	/*
		Find requested budget column
	*/
	public double getRequestedBudgetAmount(ViewAbstractTableModel tableModel, int row)
	{
		// With a view-column base, the id is matched among view columns and their sequence number
		// is used. Otherwise it is matched among class columns and mapped to a view column. If
		// several columns match, the last one wins, and no match gives NaN.
		ClassOutline co = tableModel.getView().getClassOutline();
		int requestedBudgetViewColumn = -1;

		if (isBaseColumnViewColumn(co))
		{
			for (ViewColumn vc : tableModel.getView().getViewDefinition().getViewColumns())
			{
				if (vc.getColumnId().equalsIgnoreCase(getBaseColumnId(co)))
				{
					requestedBudgetViewColumn = vc.getSeqNo();
				}
			}
		}
		else
		{
			for (ClassColumn cc : tableModel.getView().getClassOutline().getClassColumns())
			{
				if (cc.getColumnId().equalsIgnoreCase(getBaseColumnId(co)))
				{
					requestedBudgetViewColumn = tableModel.classToViewColumn(cc.getPhysicalColNo());
				}
			}
		}

		if (requestedBudgetViewColumn == -1)
		{
			return Double.NaN;
		}

		int requestedBudgetTableModelColumn = tableModel.viewToTableModelColumn(requestedBudgetViewColumn);
		return tableModel.getNumberAt(row, requestedBudgetTableModelColumn);
	}

	public ArrayList<Cell> processCellChange(Application application, ViewAbstractTableModel tableModel, int row, int col, Cell before, Cell after)
	{
		ClassOutline co = tableModel.getView().getClassOutline();

		ArrayList<Cell> updates = new ArrayList<Cell>();

		/* Jan Class Column must be defined */
		if (getJanClassColumnNo(co) < 0)
		{
			return updates;
		}

		if (!check(tableModel))
		{
			return updates;
		}

		double requestedBudget = getRequestedBudgetAmount(tableModel, row);
		if (Double.isNaN(requestedBudget))
		{
			return updates;
		}

		if (bypassZeroBase() && requestedBudget == 0)
		{
			return updates;
		}

		// For example, with base 1200, spread Jan, Feb and Mar, Feb 300 and Mar 400, Jan is
		// skipped and ends at 500.
		double jan = requestedBudget;

		int janClassColumnNo = getJanClassColumnNo(co);
		for (int classColumnNo : getSpreadClassColumnNos(co))
		{
			// Jan is skipped only when other spread columns exist. If Jan is the only one listed,
			// its current value is subtracted too: base 1200 with Jan at 200 gives 1000.
			if (classColumnNo == janClassColumnNo && getSpreadClassColumnNos(co).size()>1)
			{
				continue;
			}
			int viewColumnNo = tableModel.classToViewColumn(classColumnNo);
			if (viewColumnNo == -1)
			{
				// One spread column missing from the view abandons the whole update rather than
				// producing a partial sum.
				return updates;
			}

			int tableModelColumnNo = tableModel.viewToTableModelColumn(viewColumnNo);
			if (tableModelColumnNo == -1)
			{
				return updates;
			}

			double colAmt = tableModel.getNumberAt(row, tableModelColumnNo);
			jan -= colAmt;
		}

		// A Jan column missing from the view cancels the update as well.
		int janViewColumnNo = tableModel.classToViewColumn(janClassColumnNo);
		if (janViewColumnNo == -1)
		{
			return updates;
		}
		int tableModelColumnNo = tableModel.viewToTableModelColumn(janViewColumnNo);
		if (tableModelColumnNo == -1)
		{
			return updates;
		}
		// The new cell clones the current Jan cell with the new amount, row, column and number
		// type. It is returned for the caller to apply, not written into the model here.
		Cell cell = tableModel.getCellAt(row, tableModelColumnNo);
		Cell newCell = cell.clone(cell.getCellItem());
		newCell.setAmount(jan);
		newCell.setTableModelColNo(tableModelColumnNo);
		newCell.setTableModelRowNo(row);
		newCell.setCellType(Cell.CELL_TYPE_NUMBER);

		updates.add(newCell);

		return updates;
	}
}
