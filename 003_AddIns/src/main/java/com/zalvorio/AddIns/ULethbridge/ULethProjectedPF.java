/*
 * Client hook run when a cell changes in a Position-Funds view of table model type 0. It copies
 * the row's "Projected P/F" value into class column 21 and returns that one updated cell, or an
 * empty list when any check fails. loadParameters does nothing.
 */
package com.zalvorio.AddIns.ULethbridge;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewCellChangedClient;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;

import java.util.ArrayList;

public class ULethProjectedPF implements AddInViewCellChangedClient
{

	public ULethProjectedPF()
	{
	}

	public void loadParameters(Application application, ViewAbstractTableModel tableModel)
	{
	}

	public ArrayList<Cell> processCellChange(Application application, ViewAbstractTableModel tableModel, int row,
		int col, Cell oldCell, Cell newCell)
	{
		ArrayList<Cell> updates = new ArrayList<Cell>();
		String cs = tableModel.getView().getClassOutline().getClassId();
		if (!cs.equalsIgnoreCase( "Position-Funds" ))
			return updates;
		if (tableModel.getType() != 0)
			return updates;
		int requestedBudgetViewColumn = -1;
		// If several columns carry this id, the sequence number of the last one is used.
		for (ViewColumn vc : tableModel.getView().getViewDefinition().getViewColumns())
		{
			if (vc.getColumnId().equals( "Projected P/F" ))
				requestedBudgetViewColumn = vc.getSeqNo();
		}
		//
		//  Make sure projected p/f is in the view
		//
		if (requestedBudgetViewColumn == -1)
			return updates;
		int requestedBudgetTableModelColumn = tableModel.viewToTableModelColumn( requestedBudgetViewColumn );
		double projectedPF = tableModel.getNumberAt( row, requestedBudgetTableModelColumn );

		//
		//  Copy the projected amount into class column 21
		//
		int tableModelColumnNo = tableModel.viewToTableModelColumn( tableModel.classToViewColumn( 21 ) );
		// Negative when class column 21 is not mapped into this table model, in which case nothing
		// is updated.
		if (tableModelColumnNo < 0)
			return updates;
		// The incoming oldCell and newCell parameters are overwritten here, so the edited cell's
		// own values are never used; the update is built from the column 21 cell.
		oldCell = tableModel.getCellAt( row, tableModelColumnNo );
		newCell = oldCell.clone( oldCell.getCellItem() );
		newCell.setAmount( projectedPF );
		newCell.setTableModelColNo( tableModelColumnNo );
		newCell.setTableModelRowNo( row );
		newCell.setCellType( Cell.CELL_TYPE_NUMBER );
		updates.add(newCell);
		return updates;
	}
}
