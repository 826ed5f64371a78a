package com.zalvorio.AddIns.Cambridge;

import com.zalvorio.AddIns.Common.Utilities;
import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewCellChangedClient;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Utilities.CommonLists;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * addin which spreads the change of an entered cell value
 * across the period columns of the row, starting at the month in the view id.
 */
public class ViewForecastSpread implements AddInViewCellChangedClient {
		
		private String mainClass="Chart of Accounts";
			
		@Override
		public void loadParameters(Application application, ViewAbstractTableModel tableModel) {
				
		}

		@Override
		public ArrayList<Cell> processCellChange(Application application, ViewAbstractTableModel tableModel,int row,
						int col, Cell before, Cell after) {
		ArrayList<Cell> updates=new ArrayList<>();
		View view=tableModel.getView();
		
		if(!view.getClassOutline().getClassId().equalsIgnoreCase(mainClass)) {//main class only
				return updates;
		}
		// Only table model type 0 is spread.
		if(tableModel.getType()!=0) {
				return updates;
		}
		//which columns?
		
		int startColNumber=1;
		String viewId=view.getViewId();
		// The first month whose three-letter prefix appears in the view id sets the start column;
		// with no match it ends at 13 and nothing is spread.
		for (String month : CommonLists.getMonthsList()) {
				   if(viewId.contains(month.substring(0,3))) {
					   break;
				   }
				   startColNumber++;
				}
		// Column 12, the final month, is the last spread column.
		int endColNumber=12;
		
		if(startColNumber>endColNumber) {
				return updates;
		}
		
		// Only the difference from the old value is spread, not the whole amount.
		double change=after.getAmount()-before.getAmount();
		
		TreeMap<Integer,Double> pvalues=new TreeMap<>();
		double tot=0;
		int lastNonZeroCol=startColNumber;
		
		for(int p=startColNumber;p<=endColNumber;p++) {
				double cval=tableModel.getNumberAt(row, tableModel.classToTableModelColumn(p));
				pvalues.put(p,cval);
				tot+=cval;
				if(cval!=0) {
						lastNonZeroCol=p;
				}
		}
			
		double spreadVal=0;
		// Each column takes its share of the change in proportion to its current value, rounded to
		// whole units.
		if(tot!=0) {
				
				for(int p=startColNumber;p<=endColNumber;p++) {
						double cval=pvalues.get(p);
						double nval=CommonUtilities.round(cval+(cval/tot*change),0);
						spreadVal+=(nval-cval);
						if(lastNonZeroCol==p) {//add any rounding remainder to last non-zero column
								// The rounding remainder goes to the last non-zero column so the
								// columns change by exactly the entered change.
								nval+=(change-spreadVal);
						}
						pvalues.put(p, nval);
				}
		}
		else {
				//tot is zero, spread to everything evenly
				for(int p=startColNumber;p<=endColNumber;p++) {
						// With an all-zero range the change is split evenly, e.g. 100 over 11
						// columns gives 9 each and the last column takes the remaining 1 to reach
						// 100.
						double nval=CommonUtilities.round((change)/(endColNumber-startColNumber+1),0);
						spreadVal+=nval;
						if(endColNumber==p) {
								nval+=(change-spreadVal);
						}
						pvalues.put(p,nval);
				}
		}
				
		//apply to table
		for(int p=startColNumber;p<=endColNumber;p++) {
				double nval=pvalues.get(p);
				Utilities.updateCell(tableModel, row, p, nval, updates);
		}
		
		return updates;
	}
}
