/*
 * Client-side cell-change hook for request line items. It derives benefit from salary and a
 * percentage, then places salary, benefit and FTE into the column set for the line's transaction
 * year relative to the view year. loadParameters must first have run on the parent balance table
 * model: it caches the RE-Year items under TXN-YEARS, and getYearFromId reads that cache to turn a
 * year item id into its year text. processCellChange returns the list of cell updates it made.
 */
package com.zalvorio.AddIns.FortSask;

import com.zalvorio.AddIns.Common.Utilities;
import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewCellChangedClient;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewBalanceTableModel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewLineItemTableModel;
import com.zalvorio.Client.Transactions.CoreTransactions.LocksTransactions;
import com.zalvorio.Client.Transactions.CoreTransactions.ModelAdminTransactions;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.ElementSet;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RequestsLineItemAllocation implements AddInViewCellChangedClient{

	public RequestsLineItemAllocation(){
	}
	
	/**
	 * Runs once per balance table model; later calls return early because the cache key is already
	 * set. When the element set has an element equal to RE-Year, viewable or not, that element
	 * replaces the bare one. The client's locks on the viewable elements are released, then the
	 * element's items are loaded and cached.
	 */
	public void loadParameters(Application client, ViewAbstractTableModel tableModel){
		if (!(tableModel instanceof ViewBalanceTableModel)){
			return;
		}
		if (tableModel.getCachedItem("TXN-YEARS") != null){
			return;
		}
		Element txnTypesElement = new Element("RE-Year");
		ElementSet es;
		es = new ModelAdminTransactions(client).getElements(client.getMainPipe());
		
		List<Element> ves = new ArrayList<Element>();
		ves.addAll(es.getElements());
		ves.addAll(es.getNonViewableElements());
		
		int eIndex = ves.indexOf(txnTypesElement);
		if (eIndex>=0) txnTypesElement = ves.get(eIndex);
		new LocksTransactions(client).releaseLocks(client.getMainPipe(), new
				ModelAdminDataModel(client).getLockedElements(es.getElements()), true);
	
		new ModelAdminTransactions(client).getElementItems(client.getMainPipe(), txnTypesElement, false, -1);
		tableModel.setCachedItem("TXN-YEARS", txnTypesElement.getAllElementItems());
	}

	public String getYearFromId(ViewAbstractTableModel tableModel, String itemString){
		Object c = tableModel.getCachedItem("TXN-YEARS");
		List<ElementItem> txnItems;
		// Returns empty text both when nothing is cached and when the id is not among the cached
		// items.
		if (c!=null && c instanceof List){
			txnItems = (List<ElementItem>)c;
		}
		else{
			System.out.println("Txn items not cached");
			return "";
		}
		int i = txnItems.indexOf(new ElementItem(new Element("RE-Year"), 
				itemString)); 
		if (i<0) {
			System.out.println("Txn items not cached");
			return "";
		}
		else {
			return txnItems.get(i).getDescription();
		}
	}
	
	@Override
	public ArrayList<Cell> processCellChange(Application client, ViewAbstractTableModel tableModel,
			   int row,int col,Cell oldCell,Cell newCell){
		
		ArrayList<Cell> updates = new ArrayList<Cell>();
		
		String cs = tableModel.getView().getClassOutline().getClassId();
		if (!cs.toLowerCase().contains("request")){
				return updates;
		}
		
		// Only table type 1 is handled, and the reads below use class column numbers: 1 is FTE, 3
		// is salary, 5 is benefit.
		if (tableModel.getType()!= 1){
			return updates;
		}

		double fte = tableModel.getNumberAt(row, tableModel.viewToTableModelColumn(tableModel.classToViewColumn(1))); 
		double salary = tableModel.getNumberAt(row, tableModel.viewToTableModelColumn(tableModel.classToViewColumn(3)));
		double benefit = tableModel.getNumberAt(row, tableModel.viewToTableModelColumn(tableModel.classToViewColumn(5)));
		
		// A change in physical column 3 or 4 recomputes benefit from salary and the class column 4
		// percentage. Example: salary 52000 at 12.5 gives 6500, which is written to column 5 and
		// added to the updates.
		if (newCell.getPhysicalColNo() == 3 || newCell.getPhysicalColNo() == 4){
			double perc = tableModel.getNumberAt(row, tableModel.viewToTableModelColumn(tableModel.classToViewColumn(4)));
			benefit = CommonUtilities.round(salary * (perc / 100), 0);
			Utilities.updateCell(tableModel, row, 5, benefit, updates);
		}

		salary = CommonUtilities.round(salary, 0);
		benefit = CommonUtilities.round(benefit, 0);

		int offset = -1;

		// The cast assumes a line-item table. Its parent balance table holds both the TXN-YEARS
		// cache and the selected view year.
		ViewAbstractTableModel tableModelBalance = ((ViewLineItemTableModel)tableModel).getParentTableModel();
		
		String viewYear = tableModelBalance.getSelectedYear().getYear(); 
		int txnTypeViewColumnNo;
		
			txnTypeViewColumnNo = tableModel.classToViewColumn(2);
		if (txnTypeViewColumnNo < 0){			
			return updates;
		}
		else{
			int txnTypeTableModelColumnNo = tableModel.viewToTableModelColumn(txnTypeViewColumnNo);
			Cell txnTypeCell = tableModel.getCellAt(row, txnTypeTableModelColumnNo);
			if (txnTypeCell == null){
				System.out.println("No year txn type");
				return updates;
			}
			
			String txnYearId = txnTypeCell.getText().trim();
			
			String txnYear = getYearFromId(tableModelBalance, txnYearId);
			// The line's year comes from the item's description, so both that year and the view
			// year must be all digits before they are subtracted.
			if (txnYear.equals("") || !CommonUtilities.isAllNumerics(txnYear) || !CommonUtilities.isAllNumerics(viewYear)){
				System.out.println("Cannot match years");
				return updates;
			}
			offset = Integer.parseInt(txnYear) - Integer.parseInt(viewYear);
			// Only lines dated zero to three years after the view year are placed. Any other
			// offset returns here, though a benefit update made above is still in the list.
			if (offset<0 || offset>3){
				return updates;
			}
			else{
				int targetSalaryColumn = 6;
				int targetBenefitColumn = 7;
				int targetFteColumn = 34;
				// Example: view year 2024 and line year 2026 give offset 2, so salary goes to
				// column 20, benefit to 21 and FTE to 36.
				switch (offset){
					case 0:
						targetSalaryColumn = 6;
						targetBenefitColumn = 7;
						targetFteColumn = 34;
						break;
					case 1:
						targetSalaryColumn = 13;
						targetBenefitColumn = 14;
						targetFteColumn = 35;
						break;
					case 2:
						targetSalaryColumn = 20;
						targetBenefitColumn = 21;
						targetFteColumn = 36;
						break;
					case 3:
						targetSalaryColumn = 27;
						targetBenefitColumn = 28;
						targetFteColumn = 37;
						break;						
				}
				Utilities.updateCell(tableModel, row, targetSalaryColumn, salary, updates);
				Utilities.updateCell(tableModel, row, targetBenefitColumn, benefit, updates);
				Utilities.updateCell(tableModel, row, targetFteColumn, fte, updates);
				
				// Blank other years' amounts and FTEs
				for(int c:Arrays.asList(6,7,13,14,20,21,27,28,34,35,36,37)){
					// Every one of the twelve year columns that is not a target is set to 0, so
					// moving a line to another year clears its old amounts.
					if (c!=targetSalaryColumn && c!=targetBenefitColumn && c!=targetFteColumn){
						Utilities.updateCell(tableModel, row, c, 0d, updates);
					}
				}
				return updates;
			}
		}		
		
	}
	
}
