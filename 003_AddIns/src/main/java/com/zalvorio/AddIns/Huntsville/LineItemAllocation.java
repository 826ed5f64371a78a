/*
 * Fills amount columns of General Ledger rows when a cell changes. loadParameters runs on a
 * balance table model, once per model: it fetches the elements, releases their locks, and caches
 * the items of element "SQ/NI" under "TXN-TYPES". processCellChange reads the row's transaction
 * type from class column 18 and defaults a blank type to "01". For each cached item whose
 * description names a class column in the view, it puts 0, or rate times units for the row's own
 * type. It returns the cells to change instead of setting them. A line item model reads its parent
 * balance model's cache, so loadParameters must have run on that parent.
 */
package com.zalvorio.AddIns.Huntsville;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewCellChangedClient;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewBalanceTableModel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewLineItemTableModel;
import com.zalvorio.Client.Transactions.CoreTransactions.LocksTransactions;
import com.zalvorio.Client.Transactions.CoreTransactions.ModelAdminTransactions;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.ElementSet;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class LineItemAllocation implements AddInViewCellChangedClient {
	public void loadParameters(Application application, ViewAbstractTableModel tableModel) {
		if (!(tableModel instanceof ViewBalanceTableModel)) {
			return;
		}
		if (tableModel.getCachedItem("TXN-TYPES") != null) {
			return;	//already cached
		}
		Element element = new Element("SQ/NI");
		ElementSet es = new ModelAdminTransactions(application).getElements(application.getMainPipe());
		// Releases the locks the data model reports as held on the fetched elements before their
		// items are loaded.
		new LocksTransactions(application).releaseLocks(application.getMainPipe(), new ModelAdminDataModel(application).getLockedElements(es.getElements()), true);
		List<Element> elements = new ArrayList<Element>();
		elements.addAll(es.getElements());
		elements.addAll(es.getNonViewableElements());
		// indexOf relies on Element equality to find the fetched "SQ/NI"; if none matches, the new
		// element is used and its items are still loaded into it.
		int i = elements.indexOf(element); //need to use the transaction element...
		if (i >= 0) {
			element = elements.get(i); //need to use the transaction element..
		}
		new ModelAdminTransactions(application).getElementItems(application.getMainPipe(), element, false, -1);
		// Once this entry is non-null, later calls return early above.
		tableModel.setCachedItem("TXN-TYPES", element.getAllElementItems());
	}
	
	public ArrayList<Cell> processCellChange(Application application, ViewAbstractTableModel tableModel, int row, int col, Cell before, Cell after) {
		ArrayList<Cell> updates = new ArrayList<Cell>();
		String cs = tableModel.getView().getClassOutline().getClassId();
		// Only class "General Ledger" (any case) with model type 1 is handled; everything else
		// gets an empty list.
		if (!cs.equalsIgnoreCase("General Ledger")) {
			return updates;
		}
		if (tableModel.getType() != 1) {
			return updates;
		}
		// physical class column 18 holds the transaction type
		int txnTypeViewColumnNo = tableModel.classToViewColumn(18);
		// A negative number means the view does not show that class column.
		if (txnTypeViewColumnNo < 0) {
			return updates;
		}
		int txnTypeTableModelColumnNo = tableModel.viewToTableModelColumn(txnTypeViewColumnNo);
		Cell txnTypeCell = tableModel.getCellAt(row, txnTypeTableModelColumnNo);
		if (txnTypeCell == null) {
			System.out.println("No txn type");
			return updates;
		}
		
		String txnTypeId = txnTypeCell.getText().trim();
		// A blank type queues an "01" cell for column 18, but txnTypeId stays blank for this call.
		// So unless some item code is empty, no column gets rate times units, and every matched
		// column is set to 0.
		if (txnTypeId.length() == 0) {
			Cell cell = tableModel.getCellAt(row, txnTypeTableModelColumnNo);
			Cell newCell = cell.clone(cell.getCellItem());
			newCell.setPhysicalColNo(18);
			newCell.setAmount(0);
			newCell.setText("01");
			newCell.setTableModelColNo(txnTypeTableModelColumnNo);
			newCell.setTableModelRowNo(row);
			newCell.setCellType(Cell.CELL_TYPE_ELEMENT_ITEM);
			updates.add(newCell);
		}

		// The cache lives on the balance model, so a line item model looks it up on its parent.
		ViewAbstractTableModel tableModelBalance = tableModel;
		if (tableModel instanceof ViewLineItemTableModel) {
			tableModelBalance = ((ViewLineItemTableModel)tableModel).getParentTableModel();
		}
		Object c = tableModelBalance.getCachedItem("TXN-TYPES");
		if (c != null && c instanceof List) {
			List<ElementItem> txnItems = (List<ElementItem>)c;
			// Keyed by physical column, so the update cells come out in ascending column order. A
			// column matched by several items gives one cell.
			TreeMap<Integer, Double> targets = new TreeMap<Integer, Double>();
			int targetClassColumnNo = -1;
			for (ElementItem txnItem: txnItems) {
				String itemDescription = txnItem.getDescription();
				for (ViewColumn vc : tableModel.getView().getViewDefinition().getViewColumns()) {
					// Compares the item description with the class column id, ignoring case. For
					// example, an item "02" described "Labor" maps to the view's "Labor" column.
					if (vc.isClassColumn() && vc.getClassColumn().getColumnId().equalsIgnoreCase(itemDescription)) {
						int classColumnNo = vc.getClassColumn().getPhysicalColNo();
						if (txnItem.getElementItem().equals(txnTypeId)) {
							targetClassColumnNo = classColumnNo;
						}
						// Every matched column starts at 0, so the columns of other types are
						// cleared.
						targets.put(new Integer(classColumnNo), new Double(0));
					}
				}
			}
			// physical class columns 2 and 3 hold rate and units
			double rate = tableModel.getNumberAt(row, tableModel.viewToTableModelColumn(tableModel.classToViewColumn(2)));
			double unit = tableModel.getNumberAt(row, tableModel.viewToTableModelColumn(tableModel.classToViewColumn(3)));
			// If no column matched the type, no target amount is put in the map. The
			// amount is rounded to whole units, e.g. rate 12.5 times 3 units gives 38.
			if (targetClassColumnNo >= 0) {
				targets.put(new Integer(targetClassColumnNo), new Double(CommonUtilities.round(rate * unit, 0)));
			}
			for (Integer classColumnNo: targets.keySet()) {
				double targetAmt = targets.get(classColumnNo).doubleValue();
				int tableModelColumnNo = tableModel.viewToTableModelColumn(tableModel.classToViewColumn(classColumnNo.intValue()));
				Cell cell = tableModel.getCellAt(row, tableModelColumnNo);
				// Each clone carries the physical column number of its own column.
				Cell newCell = cell.clone(cell.getCellItem());
				newCell.setPhysicalColNo(classColumnNo.intValue());
				newCell.setAmount(targetAmt);
				newCell.setTableModelColNo(tableModelColumnNo);
				newCell.setTableModelRowNo(row);
				// Each update cell is a number cell, unlike the element item cell queued for a
				// blank type.
				newCell.setCellType(Cell.CELL_TYPE_NUMBER);
				updates.add(newCell);
			}
			return updates;
		} else {
			// Without the cache nothing is allocated, and only the defaulted type cell, if one was
			// queued, is returned.
			System.out.println("Txn items not cached");
			return updates;
		}
	}
}
