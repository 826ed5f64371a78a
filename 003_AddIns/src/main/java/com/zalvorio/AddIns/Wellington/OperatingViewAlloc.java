/*
 * Sets the unit to 1 on Operating line-item rows that have neither a unit nor a rate. When a
 * balance-level model loads, one fixed column group is cached on it under "COLUMNGROUPS". When a
 * cell changes in a line-item model of type 1, the groups are read from the parent balance model.
 * For each group whose unit and rate cells are both empty on the edited row, the unit cell gets 1.
 * Reversal, spread and target columns are stored but not read here.
 */
package com.zalvorio.AddIns.Wellington;

import com.zalvorio.AddIns.Common.Utilities;
import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewCellChangedClient;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewBalanceTableModel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewLineItemTableModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;

import java.util.ArrayList;
import java.util.List;

public class OperatingViewAlloc implements AddInViewCellChangedClient {

	/**
	 * Only balance models store the groups. The cache check means they are built once per model.
	 */
	public void loadParameters(Application application, ViewAbstractTableModel tableModel) {

		//Balance level only
		if (! (tableModel instanceof ViewBalanceTableModel) ) {
			return;
		}	
		
		//Parameters already loaded?
		if (tableModel.getCachedItem("COLUMNGROUPS") != null) {
			return;
		}
		
		//Column Groups
		List<ColumnGroup> columnGroups = new ArrayList<ColumnGroup>();
		// Column numbers are class column numbers: unit 13, rate 14 and target 17.
		ColumnGroup gr = new ColumnGroup(13,14,17);
		gr.addSpreads(18,19,20);
		gr.addReversals(15,16);
		columnGroups.add(gr);
		
		//Save column groups
		tableModel.setCachedItem("COLUMNGROUPS", columnGroups);
	}
	
	/**
	 * Line-item models have no groups of their own, so the groups are read from the parent balance
	 * model where loadParameters stored them.
	 */
	private List<ColumnGroup> getColumnGroups(ViewAbstractTableModel tableModel) {
		
		//TableModel
		ViewAbstractTableModel tableModelBalance = tableModel;
		if (tableModel instanceof ViewLineItemTableModel) {
			tableModelBalance = ((ViewLineItemTableModel) tableModel).getParentTableModel();
		}
		
		//Get from View Table Model
		Object c = tableModelBalance.getCachedItem("COLUMNGROUPS");
		if (c != null && c instanceof List<?>) {
			return (List<ColumnGroup>) c;
		}
		
		//None
		return new ArrayList<ColumnGroup>();
	}

	public ArrayList<Cell> processCellChange(Application application, ViewAbstractTableModel tableModel, int row, int col, Cell before, Cell after) {
		
		//Updates
		ArrayList<Cell> updates = new ArrayList<Cell>();

		//View
		View view = tableModel.getView();
		
		//Operating classes only
		if( !view.getClassOutline().getClassId().equalsIgnoreCase("Operating") ){
			return updates;
		}

		//Table model type 1 only
		if (tableModel.getType() != 1) {
			return updates;
		}

		//Table Model line item level only
		if (! (tableModel instanceof ViewLineItemTableModel) ) {
			return updates;
		}
		
		//Column Groups
		List<ColumnGroup> cgs = getColumnGroups(tableModel);

		//Update Unit
		for (ColumnGroup cg : cgs) {

			//Unit and rate columns blank?
			if (!tableModel.isDataCellExisting(row, tableModel.classToTableModelColumn(cg.getUnit())) &&
				!tableModel.isDataCellExisting(row, tableModel.classToTableModelColumn(cg.getRate()))       ) {
				double unit = 1;
				Utilities.updateCell(tableModel, row, cg.getUnit(), unit, updates);
			} 
		}
		
		//Return
		return updates;
		
	}
	
	/**
	 * Holds the class column numbers of one allocation group. A value of -1 means the column was
	 * not set.
	 */
	private class ColumnGroup {
		private int unit = -1;
		private int rate = -1;
		private int target = -1;
		private List<Integer> reversals = new ArrayList<Integer>();
		private List<Integer> spreads = new ArrayList<Integer>();
		public ColumnGroup (int unit, int rate, int target) {
			this.unit = unit;
			this.rate = rate;
			this.target = target;
		}
		/**
		 * Appends each number in the order given, so repeated calls add to the list.
		 */
		public void addReversals(int ... r) {
			for (int rr : r) {
				reversals.add(rr);
			}
		}
		public void addSpreads(int ... s) {
			for (int ss : s) {
				spreads.add(ss);
			}
		}
		public List<Integer> getReversals() {
			return reversals;
		}
		public List<Integer> getSpreads() {
			return spreads;
		}
		public int getUnit() {
			return unit;
		}
		public int getRate() {
			return rate;
		}
		public int getTarget() {
			return target;
		}
	}
}
