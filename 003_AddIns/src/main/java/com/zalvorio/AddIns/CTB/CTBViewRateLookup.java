/*
 * Looks up a rate for each budget line item from its rate code and then recalculates the row's
 * balancing amount. loadParameters runs on the balance table: it finds the rate element and loads
 * its items, reads the Rates class cells for the table's version and year, turns each into a Rate,
 * sorts them, and caches the list and the element's default item on that table model.
 * processCellChange runs on a line-item table of a Budget view and reads these caches through the
 * parent balance table. If loadParameters has not filled the caches, every looked-up rate is 0 and
 * no code counts as the default.
 */
package com.zalvorio.AddIns.CTB;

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
import java.util.Vector;

public class CTBViewRateLookup implements AddInViewCellChangedClient {

	private String rateElement="Rate"; 
	private String rateClass="Rates"; 
	private String mainClass="Budget"; //main class where rates are used
	/**
	 * Class column numbers, not table columns; each goes through classToViewColumn and then
	 * viewToTableModelColumn, as do the single columns below. Their amounts for the row are added
	 * up and subtracted from units times rate.
	 */
	private int[] targetColumns=new int[]{13,14,16,18}; //[Measure] element columns where amounts used for balancing
	private int rateCodeColumn=8; //the class column where code is placed
	private int rateColumn=9;     //the class column where default rate is placed
	private int unitColumn=10;
	private int balancingColumn=6;
	
	/**
	 * Builds the caches only on a balance table and only once per table model, because an existing
	 * "RATES" entry ends later calls early.
	 */
	@Override
	public void loadParameters(Application application,ViewAbstractTableModel tableModel) {
		
		//Check this is a balance table
		if (!(tableModel instanceof ViewBalanceTableModel)) return;
		
		//Check if already loaded
		if (tableModel.getCachedItem("RATES")!=null) return;
		
		//Initialise
		Element element=new Element(rateElement);
		
		//Load in rate element
		ElementSet es=new ModelAdminTransactions(application).getElements(application.getMainPipe());
		// Viewable and non-viewable elements are searched together; indexOf matches by equals
		// against an Element built only from the name, and if nothing matches, the element built
		// from the name is kept.
		List<Element> elements=new ArrayList<Element>();
		elements.addAll(es.getElements());elements.addAll(es.getNonViewableElements());
		int i=elements.indexOf(element);
		if (i>=0) element=elements.get(i);
		
		//Release locks
		new LocksTransactions(application).releaseLocks(application.getMainPipe(),new Vector<Element>(elements),true);
		
		//Load in Items
		new ModelAdminTransactions(application).getElementItems(application.getMainPipe(),element,false,-1);
		
		//Load in rates
		Year year=tableModel.getSelectedYear();
		Version version=tableModel.getVersion();
		
		//Download rates data
		ClassOutline co=new ClassOutline(rateClass);
		// Rates are read for the same version and year as the table being edited, and are keyed by
		// the rate element's items.
		CellData rateData=tableModel.getDataModel().loadCellData(version,co,year,element.getElementItems());
		// The list must be sorted before it is cached, because getRate finds entries by binary
		// search.
		List<Rate> rates=new ArrayList<Rate>();
		for (CellKey cellKey:rateData.getCellKeysList()) {
			ElementItem item=new ElementItem(element,cellKey.getKeyId());
			// Keys with no cell are skipped rather than cached as zero rates.
			Cell cell=cellKey.getCellItemBalance().getCell(new Cell(cellKey.getCellItemBalance(),0));
			if (cell==null) continue;
			Rate rate=new Rate(item,cell.getAmount());
			rates.add(rate);
		}
			
		//Sort
		Collections.sort(rates);
		
		//Store results
		tableModel.setCachedItem("RATES",rates);
		
		//Set default rate
		if (element.getDefaultElementItem()!=null) tableModel.setCachedItem("RATE-DEFAULT",element.getDefaultElementItem());
		
	}

	/**
	 * The changed column and the before and after values are not read, so any edit in the row
	 * recomputes the rate and balancing from the row's current values.
	 */
	@Override
	public ArrayList<Cell> processCellChange(Application application,ViewAbstractTableModel tableModel,int row, int col, Cell before, Cell after) {
		
		ArrayList<Cell> updates=new ArrayList<Cell>();
		View view=tableModel.getView();
		ViewData data=tableModel.getDataModel().getData(tableModel.getVersion());
		// With no data for the table's version, the change produces no updates.
		if (data==null) return updates;

		/////////
		//Validation
		///////
		
		//Only for Budget class
		if (!view.getClassOutline().getClassId().equalsIgnoreCase(mainClass)) return updates;

		//Check view type
		if (tableModel.getType()!=1) return updates;
		
		//Must be on line items
		if (!(tableModel instanceof ViewLineItemTableModel)) return updates;
		
		//Find the rate column
		int viewColumnNo=tableModel.classToViewColumn(rateCodeColumn);
		// Without a rate code column in the view there is nothing to look up.
		if (viewColumnNo<0) return updates;
		int tableModelColumnNo=tableModel.viewToTableModelColumn(viewColumnNo);
		if (tableModelColumnNo==-1) return updates;
			
		//Find rate text
		Cell rateCodeCell=tableModel.getCellAt(row,tableModelColumnNo);
		if (rateCodeCell==null) return updates;
		
		// getRate gives 0 for an unknown code or missing cache; isDefaultRate is true only when
		// the code equals the cached default item.
		double rate=getRate(tableModel,rateCodeCell.getText());
		double crate=tableModel.getNumberAt(row,tableModel.viewToTableModelColumn(tableModel.classToViewColumn(rateColumn)));
		boolean defaultRate=isDefaultRate(tableModel,rateCodeCell.getText());
		
		//Update rate
		if (!defaultRate) {
			// A non-default code overwrites the row's rate with the looked-up value, which is 0
			// for an unknown code. A default code keeps the rate already in the row, so crate
			// stays as read from the row.
			updateCell(tableModel,row,rateColumn,rate,updates);
			crate=rate;
		}

		//Now check if we need to update calculated amounts.
		if (defaultRate && crate==0) return updates;
		// A blank code stops after the rate update, so the balancing column is left as it was.
		if (rateCodeCell.getText().trim().length()==0) return updates;
		
		//Now update calculated fields
		double unit=tableModel.getNumberAt(row,tableModel.viewToTableModelColumn(tableModel.classToViewColumn(unitColumn)));
		
		// For example, 12 units at a rate of 2.5 give a total of 30.
		double total=(unit*crate);
		
		//balancing
		double target=0.0;
		for (int cc:targetColumns) target+=tableModel.getNumberAt(row,tableModel.viewToTableModelColumn(tableModel.classToViewColumn(cc)));
		
		// With target columns holding 10, 5, 0 and 5, the balancing amount is 30 - 20 = 10.
		double balancing=total-target;
		
		// updateCell adds nothing when the balancing column already holds this amount.
		updateCell(tableModel,row,balancingColumn,balancing,updates);
		
		return updates;
		
	}
	
	private double getRate(ViewAbstractTableModel tableModel,String item) {
		
		ElementItem ei=new ElementItem(new Element(rateElement),item);
		ViewAbstractTableModel tableModelBalance=tableModel;
		// Line-item tables hold no caches themselves; loadParameters stored them on the parent
		// balance table.
		if (tableModel instanceof ViewLineItemTableModel) tableModelBalance=((ViewLineItemTableModel)tableModel).getParentTableModel();
		
		Object c=tableModelBalance.getCachedItem("RATES");
		if (c==null || (!(c instanceof List<?>))) return 0;
		@SuppressWarnings("unchecked")
		List<Rate> rates=(List<Rate>)c;
		// The probe Rate carries amount 0; the search depends on Rate ordering by item the same
		// way the load-time sort did. A negative index means the code is not in the list.
		int i=Collections.binarySearch((List) rates,new Rate(ei,0)); 
		if (i<0) return 0; 
		return rates.get(i).getRate();
		
	}

	/**
	 * Returns false when no default item was cached, even for a blank code.
	 */
	private boolean isDefaultRate(ViewAbstractTableModel tableModel,String item) {
		
		ElementItem ei=new ElementItem(new Element(rateElement),item);
		ElementItem ci=getDefaultRate(tableModel);
		if (ci==null) return false;
		return ei.equals(ci);
	}
	
	private ElementItem getDefaultRate(ViewAbstractTableModel tableModel) {
		
		ViewAbstractTableModel tableModelBalance=tableModel;
		if (tableModel instanceof ViewLineItemTableModel) tableModelBalance=((ViewLineItemTableModel)tableModel).getParentTableModel();
		
		Object c=tableModelBalance.getCachedItem("RATE-DEFAULT");
		if (c==null || (!(c instanceof ElementItem))) return null;
		return (ElementItem)c;
		
	}

	/**
	 * Only changed amounts are sent back: equal values return without adding a cell. Otherwise a
	 * clone of the current cell gets the amount, its table position and the number type, and is
	 * appended to updates.
	 */
	private void updateCell(ViewAbstractTableModel tableModel,int row,int classColumnNo,double amount,List<Cell> updates) {
		int tableModelColumnNo=tableModel.viewToTableModelColumn(tableModel.classToViewColumn(classColumnNo));
		Cell cell=tableModel.getCellAt(row,tableModelColumnNo);
		if (cell.getAmount()==amount) return;
		Cell newCell=cell.clone(cell.getCellItem());
		newCell.setAmount(amount);
		newCell.setTableModelColNo(tableModelColumnNo);
		newCell.setTableModelRowNo(row);
		newCell.setCellType(Cell.CELL_TYPE_NUMBER);
		updates.add(newCell);
	}
}
