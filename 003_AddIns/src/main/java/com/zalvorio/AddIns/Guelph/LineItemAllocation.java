package com.zalvorio.AddIns.Guelph;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewCellChangedClient;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.util.ArrayList;

/**
 * Allocates unit * rate to the column selected by the transaction type when a cell changes.
 *
 */
public class LineItemAllocation implements AddInViewCellChangedClient
{
	@Override
	public void loadParameters(Application application, ViewAbstractTableModel tableModel)
	{
		// No parameters required
	}
	
	/**
	 * Handles one block of columns. The offset is 0, 12 or 24, and class columns 4 to 10 are read
	 * relative to it: 4 unit, 5 rate, 6 txn type, 7 to 10 targets.
	 */
	private ArrayList<Cell> processChange(ViewAbstractTableModel tableModel, int row, int offset)
	{
		ArrayList<Cell> updates = new ArrayList<Cell>();
			
		// extract txn type from its class column
		int txnTypeViewColumnNo = tableModel.classToViewColumn(6 + offset);
		
		if (txnTypeViewColumnNo < 0)
		{
			return updates;
		}
		
		int txnTypeTableModelColumnNo = tableModel.viewToTableModelColumn(txnTypeViewColumnNo);
		
		Cell txnTypeCell = tableModel.getCellAt(row, txnTypeTableModelColumnNo);
		
		if (txnTypeCell == null)
		{
			System.out.println("No txn type");
			return updates;
		}
		
		String txnTypeId = txnTypeCell.getText().trim();

		// If not numeric or no txn type id then default to 01
		int txnType = 1;
		
		// An empty or non-numeric txn type is rewritten as "01" with cell type 5, and processing
		// continues with type 1.
		if (!CommonUtilities.isAllNumerics(txnTypeId) || txnTypeId.length() == 0)
		{
			// Write the default txn type back to the cell
			Cell cell = tableModel.getCellAt(row, txnTypeTableModelColumnNo);

			Cell newCell = cell.clone(cell.getCellItem());
			newCell.setAmount(0.0);
			newCell.setText("01");
			newCell.setTableModelColNo(txnTypeTableModelColumnNo);
			newCell.setTableModelRowNo(row);
			newCell.setCellType(Cell.CELL_TYPE_ELEMENT_ITEM);

			updates.add(newCell);
		}
		
		else
		{
			txnType = Integer.parseInt(txnTypeId);
		}

		// Determine class column target for unit * rate amount
		int targetClassColumnNo = txnType + 6 + offset;
		
		// Only txn types 1 to 4 are valid
		if (targetClassColumnNo < 7 + offset || targetClassColumnNo > 10 + offset)
		{
			// Default to txn type 1 if others not valid
			targetClassColumnNo = 7 + offset;
		}
	
		// Now extract cells
		int unitTMColumn = tableModel.viewToTableModelColumn(tableModel.classToViewColumn(4 + offset));
		int rateTMColumn = tableModel.viewToTableModelColumn(tableModel.classToViewColumn(5 + offset));
		
		// If not both columns available then do nothing
		if (unitTMColumn < 0 || rateTMColumn < 0)
		{
			return updates;
		}
		
		double unit = tableModel.getNumberAt(row, unitTMColumn);
		double rate = tableModel.getNumberAt(row, rateTMColumn);
		
		double adjAmount = unit * rate;

		int[] columns = new int[] {7 + offset, 8 + offset, 9 + offset, 10 + offset};
		
		// Writes unit * rate to the target column and 0 to the other three, so only one of them
		// holds the amount.
		for (int c : columns)
		{
			double colAmount = 0.0;
			
			if (c == targetClassColumnNo)
			{
				colAmount = adjAmount;
			}
			
			int outClassColumnNo = c;
			
			// This remap applies only when offset is 0, because only then is c equal to 7; class
			// column 55 receives that value instead.
			if (outClassColumnNo == 7)
			{
				outClassColumnNo = 55;
			}
		
			int tableModelColumnNo = tableModel.viewToTableModelColumn(tableModel.classToViewColumn(outClassColumnNo));

			// Target columns that are not on the view are skipped instead of ending the pass.
			if (tableModelColumnNo < 0)
			{
				continue;
			}

			Cell cell = tableModel.getCellAt(row, tableModelColumnNo);

			Cell newCell = cell.clone(cell.getCellItem());

			newCell.setAmount(colAmount);
			newCell.setTableModelColNo(tableModelColumnNo);
			newCell.setTableModelRowNo(row);
			newCell.setCellType(Cell.CELL_TYPE_NUMBER);
				
			updates.add(newCell);
		}

		return updates;
	}

	@Override
	public ArrayList<Cell> processCellChange(Application application, ViewAbstractTableModel tableModel, int row, int col, Cell before, Cell after)
	{
		// Class restriction
		ArrayList<Cell> updates = new ArrayList<Cell>();

		String cs = tableModel.getView().getClassOutline().getClassId();

		if (!cs.equalsIgnoreCase("Operating"))
		{
			return updates;
		}
		
		// Only runs on table model type 1
		if (tableModel.getType() != 1)
		{
			return updates;
		}
		
		// Runs the three blocks independently and combines all of their updates.
		updates.addAll(processChange(tableModel, row, 0));
		updates.addAll(processChange(tableModel, row, 12));
		updates.addAll(processChange(tableModel, row, 24));

		return updates;
	}
}
