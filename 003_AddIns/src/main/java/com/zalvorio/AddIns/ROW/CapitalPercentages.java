/*
 * Validates cell edits in "Capital" views on the client and derives funding amounts from
 * percentages. processCellChange returns the cells to write back: the old value to undo a rejected
 * edit, a clamped percentage, or recomputed funding amounts. A funding row is one whose Account
 * item starts with "3". Its class column 0 holds a percentage, and class columns 2 to 27 hold
 * amounts. When the balance table (type 0) gets a new funding percentage or a non-funding amount,
 * updateFundingRow sums the expense rows ("7" accounts) of the same project and phase per column.
 * It then writes the percentage share of each sum into the funding row.
 */
package com.zalvorio.AddIns.ROW;

import com.zalvorio.AddIns.Common.Utilities;
import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewCellChangedClient;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewBalanceTableModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewDataRow;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.util.ArrayList;
import java.util.TreeMap;

public class CapitalPercentages implements AddInViewCellChangedClient
{

	/**
	 * No parameters are loaded for this add-in.
	 */
	public void loadParameters(Application application, ViewAbstractTableModel tableModel)
	{}

	public ArrayList<Cell> processCellChange(Application application, ViewAbstractTableModel tableModel, int row, int col, Cell before, Cell after)
	{
		// An empty returned list lets the edit stand as typed.
		ArrayList<Cell> updates = new ArrayList<Cell>();

		String cs = tableModel.getView().getClassOutline().getClassId();
		if(!cs.equalsIgnoreCase("Capital"))
			return updates;
		
		CellKey inKey = after.getCellItem().getCellKey();

		ElementItem account = inKey.getSegmentItem(new Element("Account"));
		
		// Funding accounts start with "3"
		boolean isFunding = account != null && account.getItem().startsWith("3");
		
		// Class column 0 holds the funding percentage
		boolean isPercentage = after.getPhysicalColNo() == 0;

		// A statistic typed on a funding row is undone by returning a copy of the new cell that
		// carries the old amount.
		if(isFunding && after.getPhysicalColNo() == 1)
		{
			Cell newCell = after.clone(after.getCellItem());
			newCell.setTableModelColNo(col);
			newCell.setTableModelRowNo(row);
			newCell.setCellType(Cell.CELL_TYPE_NUMBER);
			newCell.setAmount(before.getAmount());
			updates.add(newCell);

			String msg = application.getLocalName("Statistics cannot be entered against funding lines");
			application.Msg(msg);
			
			return updates;
		}

		// Only amount columns 2 to 27 and the percentage column are checked; edits anywhere else
		// pass through unchanged.
		if(after.getPhysicalColNo() >= 2 && after.getPhysicalColNo() <= 27 || isPercentage)
		{
			// A percentage typed outside the balance table is undone by returning the before cell.
			if(isPercentage && tableModel.getType() != 0)
			{
				String msg = application.getLocalName("Apply percentage at balance level only");
				application.Msg(msg);

				updates.add(before);
				
				return updates;
			}
			
			// Amount edits outside the balance table are accepted with no recalculation, so the
			// cast below is reached only for type 0.
			if(tableModel.getType() != 0)
				return updates;

			ViewBalanceTableModel balanceTableModel = (ViewBalanceTableModel) tableModel;
			
			if(isPercentage && !isFunding)
			{
				String msg = application.getLocalName("Apply percentage to funding lines only");

				if(tableModel.getType() == 0)
					application.Msg(msg);

				updates.add(before);
				
				return updates;
			}

			// Percentages are entered as values between -100 and 0
			if(isPercentage && (after.getAmount() > 0 || after.getAmount() < -100))
			{
				// Out-of-range input is clamped and written back: 25 becomes 0 and -150 becomes
				// -100.
				Cell newCell = after.clone(after.getCellItem());
				newCell.setTableModelColNo(col);
				newCell.setTableModelRowNo(row);
				newCell.setCellType(Cell.CELL_TYPE_NUMBER);
				updates.add(newCell);
				
				if(after.getAmount() > 0)
					newCell.setAmount(0);
				else
					newCell.setAmount(-100);

				String msg = application.getLocalName("Percentage must be between 0 and 100");
				application.Msg(msg);
				
				return updates;
			}

			// On a funding row, an amount can be typed directly only while its percentage is zero;
			// otherwise the old amount is restored.
			if(isFunding && !isPercentage)
			{
				double percentage = 0;

				// Reads the percentage from the same table row, in the first view column mapped to
				// class column 0; if there is none, percentage stays 0 and the edit is accepted.
				for(ViewColumn vc : tableModel.getView().getViewDefinition().getViewColumns())
				{
					if(vc.getClassColumn().getPhysicalColNo() == 0)
					{
						int percentageTableColumn = tableModel.viewToTableModelColumn(vc.getSeqNo());
						percentage = tableModel.getNumberAt(row, percentageTableColumn);
						break;
					}
				}
				
				if(percentage != 0)
				{
					Cell newCell = after.clone(after.getCellItem());
					newCell.setTableModelColNo(col);
					newCell.setTableModelRowNo(row);
					newCell.setCellType(Cell.CELL_TYPE_NUMBER);
					newCell.setAmount(before.getAmount());
					updates.add(newCell);

					String msg = application.getLocalName("Remove percentage if you wish to enter amounts directly");
					application.Msg(msg);
				}

				return updates;
			}
			
			ViewData data = tableModel.getDataModel().getData(tableModel.getVersion());
			if(data == null)
				return updates;

			ViewDataRow root = data.getRootRow();

			// A percentage edit recalculates only the edited funding row, found by key; a zero
			// percentage is also applied, which writes zeros into its amounts.
			if(isFunding && isPercentage)
			{
				for(ViewDataRow viewDataRow : root.getAllChildBalanceRows())
				{
					CellKey cellKey = viewDataRow.getCellItem().getCellKey();
					
					if(cellKey.equals(after.getCellItem().getCellKey()))
					{
						updateFundingRow(application, viewDataRow, balanceTableModel, updates, true);
						return updates;
					}
				}
			}
			else if(!isFunding)
			{
				// An expense edit refreshes every funding row of the same project and phase, and
				// updateFundingRow skips those with a zero percentage, so amounts typed directly
				// stay.
				CellKey ecellKey = after.getCellItem().getCellKey();

				ElementItem eproject = ecellKey.getKeySegmentItem(new Element("Project"));;
				ElementItem ephase = ecellKey.getKeySegmentItem(new Element("Phase"));
				
				for(ViewDataRow viewDataRow : root.getAllChildBalanceRows())
				{
					CellKey fcellKey = viewDataRow.getCellItem().getCellKey();

					ElementItem fproject = fcellKey.getKeySegmentItem(new Element("Project"));;
					ElementItem fphase = fcellKey.getKeySegmentItem(new Element("Phase"));
					ElementItem faccount = fcellKey.getKeySegmentItem(new Element("Account"));;
					
					// Each segment is null-checked first, so keys without a project, phase or
					// account are ignored.
					if(fproject != null && fproject.equals(eproject) && fphase != null && fphase.equals(ephase) && faccount != null && faccount.getItem().startsWith("3"))
					{
						updateFundingRow(application, viewDataRow, balanceTableModel, updates, false);
					}
				}
			}
		}
		
		return updates;
	}

	
	/**
	 * Recomputes one funding row from the expense rows of its project and phase and appends the
	 * changed cells to updates through Utilities.updateCell.
	 */
	private void updateFundingRow(Application application, ViewDataRow fundingDataRow, ViewBalanceTableModel tableModel, ArrayList<Cell> updates, boolean updateZeroPercentage)
	{
		// Reads the row's own percentage from the view column mapped to class column 0.
		int pviewColumnNo = tableModel.classToViewColumn(0);
		double percentage = fundingDataRow.getValueAt(pviewColumnNo);
		// When called for an expense edit, a zero percentage means the row is filled by hand, so
		// it is left alone.
		if(!updateZeroPercentage && percentage == 0)
			return;
		
		ElementItem fproject = fundingDataRow.getCellItem().getCellKey().getKeySegmentItem(new Element("Project"));
		if(fproject == null)
			return;
		
		ElementItem fphase = fundingDataRow.getCellItem().getCellKey().getKeySegmentItem(new Element("Phase"));
		if(fphase == null)
			return;

		// The sums are keyed by view column number, not by class column.
		TreeMap<Integer, Double> amounts = new TreeMap<Integer, Double>();

		ViewData data = tableModel.getDataModel().getData(tableModel.getVersion());
		if(data == null)
			return;

		ViewDataRow root = data.getRootRow();

		// Sum the expense ("7") amounts of the same project and phase per view column
		for(ViewDataRow viewDataRow : root.getAllChildBalanceRows())
		{
			CellKey cellKey = viewDataRow.getCellItem().getCellKey();

			ElementItem project = cellKey.getSegmentItem(new Element("Project"));
			if(project != null && project.equals(fproject))
			{
				ElementItem phase = cellKey.getSegmentItem(new Element("Phase"));
				if(phase != null && phase.equals(fphase))
				{
					ElementItem expense = cellKey.getSegmentItem(new Element("Account"));
					if(expense != null && expense.getItem().startsWith("7"))
					{
						// Class columns that are absent from the view map to a negative number and
						// are skipped.
						for(int classColumnNo = 2; classColumnNo <= 27; classColumnNo++)
						{
							int viewColumnNo = tableModel.classToViewColumn(classColumnNo);
							
							if(viewColumnNo < 0)
								continue;
							
							double amount = viewDataRow.getValueAt(viewColumnNo);
							
							// For example, two expense rows holding 1000 and 500 in one column sum
							// to 1500.
							if(amounts.containsKey(viewColumnNo))
								amount += amounts.get(viewColumnNo);

							amounts.put(viewColumnNo, amount);
						}
					}
				}
			}
		}
		
		for(int viewColumnNo : amounts.keySet())
		{
			// With a percentage of -20, that 1500 becomes round(1500 * -0.2, 0) = -300, so funding
			// takes the sign of the percentage.
			double fundingAmount = CommonUtilities.round(amounts.get(viewColumnNo) * (percentage / 100), 0);
			amounts.put(viewColumnNo, fundingAmount);
		}
		
		int tableRowNo = tableModel.getExpandedRows().indexOf(fundingDataRow);
		
		for(ViewColumn vc : tableModel.getView().getViewDefinition().getViewColumns())
		{
			// Only view columns of type 0 are written.
			if(vc.getColumnType() != 0)
				continue;

			ClassColumn cc = vc.getClassColumn();

			int tableColumnNo = tableModel.viewToTableModelColumn(vc.getSeqNo());

			int viewColumnNo = vc.getSeqNo();			
			int classColumnNo = cc.getPhysicalColNo();

			if(cc.getPhysicalColNo() >= 2 && cc.getPhysicalColNo() <= 27)
			{
				// Columns with no expense sum are left as they are.
				if(amounts.containsKey(viewColumnNo))
				{
					double amount = amounts.get(viewColumnNo);
					Utilities.updateCell(application, tableModel, tableModel, tableModel.getView(), tableRowNo, tableColumnNo, viewColumnNo, classColumnNo, vc, fundingDataRow, amount, updates);
				}
			}
			
		}
	}
}
