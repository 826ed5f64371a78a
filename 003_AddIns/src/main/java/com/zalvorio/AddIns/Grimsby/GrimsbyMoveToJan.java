package com.zalvorio.AddIns.Grimsby;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewCellChangedClient;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;

import java.util.ArrayList;

/**
 * Adjust January according to view spreading amounts if jan not on layout
 *
 */
public class GrimsbyMoveToJan implements AddInViewCellChangedClient
{
	@Override
	public void loadParameters(Application application, ViewAbstractTableModel tableModel)
	{
		// No parameters required
	}

	/**
	 * Sets January on General Ledger rows so that January plus class columns 13 to 23 adds up to
	 * the "<Year> Budget" column.
	 */
	@Override
	public ArrayList<Cell> processCellChange(Application application, ViewAbstractTableModel tableModel, int row, int col, Cell before, Cell after)
	{
		// Class restriction: Only process General Ledger
		ArrayList<Cell> updates = new ArrayList<Cell>();

		String cs = tableModel.getView().getClassOutline().getClassId();

		if (!cs.equalsIgnoreCase("General Ledger"))
		{
			return updates;
		}
		
		// Specific version restriction
		String versionId = tableModel.getVersion().getVersionId();

		// Versions whose id contains any of these substrings are left unchanged.
		if (versionId.contains("YTD Act"))
		{
			return updates;
		}

		if (versionId.contains("Forecast"))
		{
			return updates;
		}

		if (versionId.contains("Commit"))
		{
			return updates;
		}

		// Only table model type 0 is processed
		int type = tableModel.getType();
		
		if (type != 0)
		{
			return updates;
		}
		
		// Requested budget column restriction
		int  requestedBudgetViewColumn = -1;
		
        for (ViewColumn vc : tableModel.getView().getViewDefinition().getViewColumns())
        {
            // If the column id appears more than once, the last match wins.
            if (vc.getColumnId().equals("<Year> Budget"))
            {
            	requestedBudgetViewColumn = vc.getSeqNo();
            }
        }
        
        if (requestedBudgetViewColumn == -1)
        {
        	return updates;
        }
        
        int requestedBudgetTableModelColumn = tableModel.viewToTableModelColumn(requestedBudgetViewColumn);
        
        // Now extract cell and determine new amount for Jan cell
        double requestedBudget = tableModel.getNumberAt(row, requestedBudgetTableModelColumn);
        
        // Example: a budget of 1200 with 100 in each of the 11 later months gives January 1200 -
        // 1100 = 100.
        double jan = requestedBudget;
        
        for (int classColumnNo = 13; classColumnNo <= 23; classColumnNo++)
        {
        	// Exit if the class column is not in the view
        	int viewColumnNo = tableModel.classToViewColumn(classColumnNo);
        	
        	// All later months must be on the view and in the table model; if any is missing,
        	// nothing is written.
        	if (viewColumnNo == -1) { return updates; }
        	
        	int tableModelColumnNo = tableModel.viewToTableModelColumn(viewColumnNo);

        	// Exit if the view column is not in the table model
        	if (tableModelColumnNo == -1) { return updates; }
        	
        	double colAmt = tableModel.getNumberAt(row, tableModelColumnNo);
        	
        	jan -= colAmt;
        }
        
        // Class column 12 is January; nothing is written if it is not in the view or table model.
        int janViewColumnNo = tableModel.classToViewColumn(12);
        if (janViewColumnNo == -1) { return updates; }
        int tableModelColumnNo = tableModel.viewToTableModelColumn(janViewColumnNo);
        if (tableModelColumnNo == -1) { return updates; }

        Cell cell = tableModel.getCellAt(row, tableModelColumnNo);

        Cell newCell = cell.clone(cell.getCellItem());

		newCell.setAmount(jan);
		newCell.setTableModelColNo(tableModelColumnNo);
		newCell.setTableModelRowNo(row);
		// Like the other numeric updates in these add-ins, the result is written with cell type 1.
		newCell.setCellType(Cell.CELL_TYPE_NUMBER);
			
		updates.add(newCell);

		return updates;
	}
}
