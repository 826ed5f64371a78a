package com.zalvorio.AddIns.UCSC;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewCellChangedClient;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;

import java.util.ArrayList;

/**
 * Resets a negative FTE entered in the Provisions class to 0 and reports it to the user.
 */
public class NonNegativeFTE implements AddInViewCellChangedClient {
	//Builds the array of cells that must be recalculated after a cell change.
	//We want to ensure class = provisions and fte amount >= 0
	public NonNegativeFTE(){
		
	}
	@Override
	//Load parameters for fast processes at setView so that processModel can be fast
	public void loadParameters(Application application, ViewAbstractTableModel model){
		//Nothing to do
	}
	@Override
	//Take model cell as to changed status and apply changes to array, return array
	public ArrayList<Cell> processCellChange(Application application, ViewAbstractTableModel model,int row, int col,Cell oldCell, Cell newCell){
		ArrayList<Cell> cellsChanged = new ArrayList<Cell>();

		//If change to class not provisions then return
		String cs = model.getView().getClassOutline().getClassId();
		//If not provisions do nothing
		if(!cs.equalsIgnoreCase("Provisions")){
				// The class check is case-insensitive, so "provisions" also matches.
				return cellsChanged;
		}
		
		//If change is not to FTE column in Provisions do nothing
		int colNo = 0;
		// The table column is mapped to a view column and then to a class column; only class
		// column 0 is treated as FTE.
		colNo = model.viewToClassColumn(model.tableModelToViewColumn(col));
		if(colNo != 0){
			//Not provisions FTE field
			return cellsChanged;	
		}
		//Clearing a cell -do nothing
		if(newCell==null){
			// A cleared cell is null and is let through without correction.
			return cellsChanged;
		}
		//If amount >= 0 then do nothing
		if(newCell.getAmount()>=0){
			// Zero counts as valid; only strictly negative amounts are replaced.
			return cellsChanged;			
		}
		//Set to 0 -the main vector will recalculate amounts etc
		String msg = application.getLocalName("Negative FTE's not allowed");
		// A clone is changed so the incoming cell itself stays unmodified.
		Cell newCellX =newCell.clone(newCell.getCellItem());
		newCellX.setAmount(0);
		application.Msg(msg);
		newCellX.setTableModelColNo(col);
		newCellX.setTableModelRowNo(row);
		// Row, column and cell type tell the caller where the replacement cell belongs.
		newCellX.setCellType(Cell.CELL_TYPE_NUMBER);
		cellsChanged.add(newCellX);
		return cellsChanged;
	}
}
