package com.zalvorio.AddIns.Sarnia;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewCellChangedClient;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;

import java.util.ArrayList;

/**
 * Recomputes the class-column-9 amount of the edited row from the row's other class columns and
 * returns it as a single cell update.
 */
public class MoveToJan implements AddInViewCellChangedClient {
	
	@Override
	public void loadParameters(Application application, ViewAbstractTableModel balanceTableModel) {
		// parms not used
	}

	@Override
	public ArrayList<Cell> processCellChange(Application application,
											 ViewAbstractTableModel balanceTableModel,
											 int rowIndex, int colIndex,
											 Cell selectedCell,
											 Cell newCell) {
		
		ArrayList<Cell> cellUpdates = new ArrayList<Cell>();
		
		
		// Only process if we are dealing with the General Ledger
		if(!balanceTableModel.getView().getClassOutline().getClassId().equalsIgnoreCase("General Ledger")) {
			return cellUpdates;
		}
		
		
		// Only process if the version is not a "YTD Actuals" version
		String versionId = balanceTableModel.getVersion().getVersionId();
		if (versionId.equals("YTD Actuals")) {
			return cellUpdates;
		}

		// Only process if the version is not a "Forecast" version
		if (versionId.contains("Forecast")) {
			return cellUpdates;
		}
		

		// Columns 0-6 are added and 10-20 subtracted; 7, 8 and 9 are left out. With columns 0-6
		// summing to 100 and 10-20 to 30, the result is 70.
		double janAmt = 0;
		
		// Combine class columns 0-20, skipping 7, 8 and 9; columns from 8 up are subtracted
				
		for(int cno=0;cno<=20;cno++) {
			// cno is class col
			int vno=balanceTableModel.classToViewColumn(cno);
			// Any class column not mapped into the view or table model aborts the whole change
			// with no updates, so a partly shown row is never written.
			if(vno == -1) {
				return cellUpdates;
			}
			int mcno=balanceTableModel.viewToTableModelColumn(vno);
			if(mcno == -1) {
				return cellUpdates;
			}
			
			double colAmt = balanceTableModel.getNumberAt(rowIndex,mcno);
			
			// The skip test sits after the read, so columns 7-9 must still be mapped even though
			// they never count.
			if(cno == 7 || cno == 8 || cno == 9) {
				continue;
			}
			
			if(cno >= 8 && cno <= 20) {
				janAmt -= colAmt;
			}
			else {
				janAmt += colAmt;
			}
			
		}
		
		// No -1 check is needed here because column 9 was already resolved inside the loop.
		int janCol = balanceTableModel.viewToTableModelColumn(balanceTableModel.classToViewColumn(9));
		Cell c = balanceTableModel.getCellAt(rowIndex,janCol);
		// The clone keeps the cell's item, and only amount, position and type are set on it.
		Cell thisCell = c.clone(c.getCellItem());
		thisCell.setAmount(janAmt);
		thisCell.setTableModelColNo(janCol);
		thisCell.setTableModelRowNo(rowIndex);
		thisCell.setCellType(Cell.CELL_TYPE_NUMBER);
		cellUpdates.add(thisCell);
		return cellUpdates;
	}
}
