/*
 * Spreads a row's requested budget evenly across the spread columns after a non-spread cell
 * changes. Edits made directly to a spread column are handled by the inherited behaviour.
 * Otherwise it checks that a Jan column exists, that the model passes the check and that the
 * budget is usable. It then divides the budget into whole amounts, puts the rounding remainder in
 * the first column, and returns updates only for cells whose value would change.
 */
package com.zalvorio.AddIns.Wellington;

import com.zalvorio.AddIns.Common.MoveToJanStandard;
import com.zalvorio.AddIns.Common.Utilities;
import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Spreads the requested budget evenly over the spread columns.
 * 
 */
public class EvenSpread extends MoveToJanStandard {

	@Override
	public ArrayList<Cell> processCellChange(Application application, ViewAbstractTableModel tableModel, int row, int col, Cell before, Cell after) {

		//Classoutline
		ClassOutline co = tableModel.getView().getClassOutline();

		//Spread Columns
		List<Integer> spr = getSpreadClassColumnNos(co);
		
		//Jan
		int jan = getJanClassColumnNo(co);

		//Spread?
		if( spr.contains( after.getPhysicalColNo() ) ){
			// Edits inside a spread column are not spread again and go to the parent handling.
			return super.processCellChange(application, tableModel, row, col, before, after);
		}
		
		//Updates		
		ArrayList<Cell> updates = new ArrayList<Cell>();
		
		//Jan
		if( jan < 0 ){
			// The Jan column number is used only as a guard. Without one, nothing is spread.
			return updates;
		}
		
		//Check
		if( !check(tableModel) ){
			return updates;
		}
		
		//Requested budget
		double requestedBudget = getRequestedBudgetAmount(tableModel, row);
		// A requested budget that is not a number produces no updates.
		if( Double.isNaN(requestedBudget) ){
			return updates;
		}
		
		//Bypass if amount= 0
		if( bypassZeroBase() && requestedBudget == 0 ){
			return updates;
		}

		//Amounts
		double periodAmt = requestedBudget / spr.size();
		periodAmt = CommonUtilities.round(periodAmt, 0);
		double firstAmt = requestedBudget - periodAmt * (spr.size() -1 );
		
		//Update cells
		boolean first = true;
		for( Integer classColumn : spr ){
			
			int classColumnNo = classColumn.intValue();
			double amt = first ? firstAmt : periodAmt;
			first = false;
			
			//Convert updated column from class model to tablemodel column
	    	int viewColumnNo = tableModel.classToViewColumn(classColumnNo);
			// If any spread column cannot be mapped to the view or table model, all updates are
			// abandoned, including those already collected.
			if (viewColumnNo == -1) {
	    		return new ArrayList<Cell>();
	    	} 
			
	    	int tableModelColumnNo = tableModel.viewToTableModelColumn(viewColumnNo);
	    	if (tableModelColumnNo == -1) {
	    		return new ArrayList<Cell>();
	    	}
	    	
	    	//No change?
	    	if( tableModel.getNumberAt(row, tableModelColumnNo) == amt ){
	    		continue;
	    	}
	    	
	    	//Update
			Utilities.updateCell(tableModel, row, classColumnNo, amt, updates);
		}
		
		return updates;
	}
	
	@Override
	public boolean isLineItemLevel( ClassOutline co ){
		// Tells the parent handling to treat this spreading as applying at line-item level.
		return true;
	}

}
