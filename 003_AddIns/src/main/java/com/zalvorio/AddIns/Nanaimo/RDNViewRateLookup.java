/*
 * Fills the unit and rate columns of "General Ledger" line-item rows from the data of the
 * "Position" class. `loadParameters` runs on the balance table model. It loads every Position item
 * and its cells for the selected year and version, then caches two sorted Rate lists under
 * "URATES" and the sorted position items under "POSITIONS". `processCellChange` runs on line-item
 * tables and reads those caches from the parent balance model by binary search, so
 * `loadParameters` must have filled and sorted them first. Each edit returns a list of cells for
 * the caller to apply.
 */
package com.zalvorio.AddIns.Nanaimo;

import com.zalvorio.AddIns.Common.Utilities;
import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewCellChangedClient;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewBalanceTableModel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewLineItemTableModel;
import com.zalvorio.Client.Transactions.CoreTransactions.LocksTransactions;
import com.zalvorio.Client.Transactions.CoreTransactions.ModelAdminTransactions;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.ElementSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Operating.Views.Rate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

public class RDNViewRateLookup implements AddInViewCellChangedClient {
	private String rateElement = "Position";
	private String rateClass = "Position";
	private String mainClass = "General Ledger";
	
	private int unitColumn = 2;
	private int rateColumn = 3;
	private int positionColumn = 5;

	@Override
	public void loadParameters(Application application, ViewAbstractTableModel tableModel) {
		if (!(tableModel instanceof ViewBalanceTableModel)) return;

		// The caches are built once for each table model; later calls return while both entries
		// exist.
		if (tableModel.getCachedItem("URATES") != null && tableModel.getCachedItem("POSITIONS") != null) return;
		
		Element element = new Element(rateElement);
		
		ElementSet es = new ModelAdminTransactions(application).getElements(application.getMainPipe());
		
		List<Element> elements = new ArrayList<Element>();
		elements.addAll(es.getElements());
		elements.addAll(es.getNonViewableElements());		

		// If the loaded element list holds an element equal to the one built from the name, that
		// loaded instance is used; otherwise the bare element stays.
		int i = elements.indexOf(element);
		if (i>=0) {
			element = elements.get(i);
		}
		
		new LocksTransactions(application).releaseLocks(application.getMainPipe(), new Vector<Element>(elements), true);
		
		// The items are read afterwards from `element.getElementItems()`, and they also select
		// which cell data is loaded.
		new ModelAdminTransactions(application).getElementItems(application.getMainPipe(), element, false, -1);
				
		Year year = tableModel.getSelectedYear();
		Version version = tableModel.getVersion();
		
		ClassOutline co = new ClassOutline(rateClass);
		CellData rateData = tableModel.getDataModel().loadCellData(version, co, year, element.getElementItems());
		
		TreeMap<String, List<Rate>> rates = new TreeMap<>();
		rates.put("UNITS", new ArrayList<>());
		rates.put("RATES", new ArrayList<>());
		
		// For each cell key, cell 0 becomes a UNITS entry and cell 1 a RATES entry, both tied to
		// the key's item. Missing cells add nothing.
		for (CellKey cellKey : rateData.getCellKeysList()) {
			ElementItem item = new ElementItem(element, cellKey.getKeyId());
			
			for (int c = 0 ; c <= 1 ; c++) {
				Cell cell = cellKey.getCellItemBalance().getCell(new Cell(cellKey.getCellItemBalance(), c));
				if (cell != null) { 
					Rate rate = new Rate(item, cell.getAmount());
					rates.get(c == 0 ? "UNITS" : "RATES").add(rate);
				}					
			}
		}
		// All three sorts are needed because `getUnitRate`, `isValidPosition` and `getPosition`
		// use binary search on these lists. The position vector is sorted in place and then
		// cached.
		Collections.sort(rates.get("UNITS")); 
		Collections.sort(rates.get("RATES"));
		Collections.sort(element.getElementItems());
		tableModel.setCachedItem("URATES", rates);
		tableModel.setCachedItem("POSITIONS", element.getElementItems());

	}
	
	@Override
	public ArrayList<Cell> processCellChange(Application application, ViewAbstractTableModel tableModel, int row, int col, Cell before, Cell after) {
		
		ArrayList<Cell> updates = new ArrayList<Cell>();
		View view = tableModel.getView();
		ViewData data = tableModel.getDataModel().getData(tableModel.getVersion());
			
		if (data == null) return updates;
		
		if (!view.getClassOutline().getClassId().equalsIgnoreCase(mainClass)) return updates;

		// only line item tables
		if (tableModel.getType() != 1) return updates;
		
		if (!(tableModel instanceof ViewLineItemTableModel)) return updates; 
			
		// retrieve the Position Column
		int viewColumnNo = tableModel.classToViewColumn(positionColumn);
		int tableModelColumnNo = tableModel.viewToTableModelColumn(viewColumnNo);

		Cell cell = tableModel.getCellAt(row, tableModelColumnNo);
		// A row has a position only when the cell text is found in the cached "POSITIONS" vector.
		boolean isPosition = (cell != null && cell.getText() != null) ? isValidPosition(tableModel, cell.getText()) : false;
		
		ElementItem position = isPosition ? getPosition(tableModel, cell.getText()) : null;

		String desc = after.getCellItem().getDescription();
				
		// The change is forced when the position column was edited and the description still
		// equals the previous position's description. A description the user typed is then kept,
		// while one copied from the old position follows the new position.
		boolean forceChange = (positionColumn == before.getPhysicalColNo() && getPosition(tableModel, before.getText()).getDescription().equals(desc));
		
	    // Column 1 gets the position's description, or its id when the description is empty. This
	    // happens only when the current description is blank or the change is forced.
	    if (isPosition && (desc.trim().length() == 0 || forceChange) ) {    	
	    	// Update the Description 
	    	Cell licell = tableModel.getCellAt(row, 1);	    	
	    	// The clone takes the line item's cell item, so the update lands on the description
	    	// column of this row.
	    	Cell newCell = cell.clone(licell.getCellItem());

	    	newCell.setText((position.getDescription().length() == 0 ? position.getElementItem() : position.getDescription()));	    	
	    	newCell.setTableModelColNo(1);
	    	newCell.setTableModelRowNo(row);
	    	// text cell
	    	newCell.setCellType(Cell.CELL_TYPE_TEXT);
	    	updates.add(newCell);
		}
		    	
		// On a row with a valid position, a direct change to unit or rate is reverted to the value
		// before the edit, and the user is told why.
		if ((after.getPhysicalColNo() == unitColumn || after.getPhysicalColNo() == rateColumn) && isPosition && after.getAmount() != before.getAmount()) {
			Utilities.updateCell(tableModel, row, after.getPhysicalColNo(), before.getAmount(), updates);
			application.Msg("If a Position is specified do not update unit, rate or amount directly");
		}
		
		// A position change looks up unit and rate again. A blank position, or one missing from
		// the caches, writes 0 to both columns.
		if (after.getPhysicalColNo() == positionColumn) {
			viewColumnNo = tableModel.classToViewColumn(positionColumn);
			// If the position column is not shown in this view, unit and rate are left alone.
			if (viewColumnNo < 0) return updates;
			tableModelColumnNo = tableModel.viewToTableModelColumn(viewColumnNo);
			if (tableModelColumnNo == -1) return updates;
			
			Cell positionCell = tableModel.getCellAt(row, tableModelColumnNo);
			
			double unit = 0;
			double rate = 0;
			
			if (positionCell != null && positionCell.getText() != null && positionCell.getText().trim().length() > 0) {
				unit = getUnit(tableModel, positionCell.getText());
				rate = getRate(tableModel, positionCell.getText());
			}

			Utilities.updateCell(tableModel, row, unitColumn, unit, updates);
			Utilities.updateCell(tableModel, row, rateColumn, rate, updates);
		}
		
		return updates;
	}
	
	private double getUnit(ViewAbstractTableModel tableModel, String item) {		
		return getUnitRate(tableModel, "UNITS", item);
	}
	
	private double getRate(ViewAbstractTableModel tableModel, String item) {
		return getUnitRate(tableModel, "RATES", item);
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private double getUnitRate(ViewAbstractTableModel tableModel, String key, String item) {
		ElementItem ei = new ElementItem(new Element(rateElement), item);
		ViewAbstractTableModel tableModelBalance = tableModel;
		if (tableModel instanceof ViewLineItemTableModel) {
			tableModelBalance = ((ViewLineItemTableModel) tableModel).getParentTableModel();
		}
		Object c = tableModelBalance.getCachedItem("URATES");

		if (c != null && c instanceof TreeMap) {
			List<Rate> rates = (List) ((TreeMap) c).get(key);
			if (rates == null) return 0.0;
			
			int i = Collections.binarySearch((List) rates, new Rate(ei, 0.0));
			if (i < 0) return 0.0;
			
			return rates.get(i).getRate();
		} else {
			return 0;
		}
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private boolean isValidPosition(ViewAbstractTableModel tableModel, String positionId) {
		ViewAbstractTableModel tableModelBalance = tableModel;
		if (tableModel instanceof ViewLineItemTableModel) {
			tableModelBalance = ((ViewLineItemTableModel) tableModel).getParentTableModel();
		}
		Object positions = tableModelBalance.getCachedItem("POSITIONS");
		
		if (positions != null && positions instanceof Vector) {
			ElementItem position = new ElementItem(new Element(rateElement), positionId);
			return Collections.binarySearch((Vector) positions, position) >= 0;
		} else {
			return false;
		}
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private ElementItem getPosition(ViewAbstractTableModel tableModel, String positionId) {
		ViewAbstractTableModel tableModelBalance = tableModel;
		if (tableModel instanceof ViewLineItemTableModel) {
			tableModelBalance = ((ViewLineItemTableModel) tableModel).getParentTableModel();
		}
		Object positions = tableModelBalance.getCachedItem("POSITIONS");
		ElementItem position = new ElementItem(new Element(rateElement), positionId);

		if (positions != null && positions instanceof Vector) {			
			int i = Collections.binarySearch((Vector) positions, position);
			if (i>=0) {
				position = (ElementItem) ((Vector) positions).get(i);
			}
			return position;
		} else {
			return position;
		}	
	}

}
