/*
 * Spreads a row's requested budget across twelve periods by a budget pattern when a view cell
 * changes. loadParameters reads each Budget Pattern item's twelve period amounts once, scales each
 * set to percentages summing to 100, and caches them with a default pattern on the balance table
 * model. processCellChange reads the row's pattern code, fills in the default code when it is
 * blank, looks up the cached pattern and writes the rounded period amounts as cell updates.
 * Without those caches, or on a non-balance model, an even spread is used.
 */
package com.zalvorio.AddIns.GrandPrarie;

import com.zalvorio.AddIns.Common.Utilities;
import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewCellChangedClient;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewBalanceTableModel;
import com.zalvorio.Client.Transactions.CoreTransactions.LocksTransactions;
import com.zalvorio.Client.Transactions.CoreTransactions.ModelAdminTransactions;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Utilities.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

public class BudgetSpreadView implements AddInViewCellChangedClient {
	public void loadParameters(Application application, ViewAbstractTableModel tableModel) {
		// read budget pattern and cache it
		
		if (! (tableModel instanceof ViewBalanceTableModel))
			return; //only supported in balance table
		
		// Patterns are read only once per table model; later calls find the cache and return.
		if (tableModel.getCachedItem("PATTERNS") != null)
			return; //already set
		
		Element element = new Element("Budget Pattern");
		List<Element> elements = new ModelAdminTransactions(application).getElements(application.getMainPipe()).getElements();
		
		new LocksTransactions(application).releaseLocks(application.getMainPipe(), new ModelAdminDataModel(application).getLockedElements(new Vector<Element>(elements)), true);
		
		// indexOf matches by equals, so the loaded Budget Pattern element replaces the name-only
		// one when the list holds it; otherwise the name-only element is used.
		int e = elements.indexOf(element);
		if (e >= 0)
			element = elements.get(e);
				
		new ModelAdminTransactions(application).getElementItems(application.getMainPipe(), element, false, -1);
		
		Year year = new Year("<-->");
		ClassOutline co = new ClassOutline("Budget Pattern");
		Version version = new Version("Budget Pattern");
		
		
		CellData patternData = tableModel.getDataModel().loadCellData(version, co, year, element.getElementItems());
		TreeMap<ElementItem, double[]> patterns = new TreeMap<ElementItem, double[]>();
		for (CellKey cellKey : patternData.getCellKeysList()) {
			ElementItem item = new ElementItem(element, cellKey.getKeyId());
			// Each pattern code gives one twelve-entry array for periods 0 to 11; a period with no
			// cell stays 0.
			double[] percentages = new double[12];
			Arrays.fill(percentages, 0.0);
			for (int i=0; i<=11; i++) {
				Cell cell = cellKey.getCellItemBalance().getCell(new Cell(cellKey.getCellItemBalance(), i));
				if (cell != null)
					percentages[i] = cell.getAmount();
			}
			patterns.put(item, patternTo100(percentages));
		}
		
		tableModel.setCachedItem("PATTERNS", patterns);
		
		ElementItem defaultElementItem = element.getDefaultElementItem();
		double[] d = new double[12];
		// The default is the default item's cached pattern when there is one, else twelve 1.0
		// entries, which are left unscaled here and scaled when getDefaultPattern reads them.
		if ((defaultElementItem != null) && (patterns.keySet().contains(defaultElementItem)))
			d = patterns.get(defaultElementItem);
		else
			Arrays.fill(d, 1.0);
		
		Pair<ElementItem, double[]> defaultPattern = new Pair<ElementItem, double[]>(defaultElementItem, d);
		tableModel.setCachedItem("PATTERN-DEFAULT", defaultPattern);
	}
	
	/**
	 * Scales the array in place so its entries sum to 100 and returns that same array. A total of
	 * exactly 100 is returned untouched, and an all-zero input becomes an even spread. Example:
	 * entries 2, 2 and ten zeros total 4 and become 50, 50 and zeros. Whatever rounding drops from
	 * the sum is added to period 0.
	 */
	private double[] patternTo100(double[] in) {
		double total = 0;
		for (double d:in)
			total += d;
		
		if (total == 100)
			return in;
		
		if (total == 0) {
			Arrays.fill(in, 1.0);
			total = in.length;
		}
		
		int p=0;
		double acc=0;
		// Iterates over a copy because the loop overwrites in while reading it.
		for (double d:Arrays.copyOf(in, in.length)) {
			in[p] = CommonUtilities.round((d/total*100), 5);
			acc += in[p];
			p++;
		}
		in[0] += (100-acc);
		return in;
	}
	
	private double[] getPattern(ViewAbstractTableModel tableModel, ElementItem item, int row) {
		double[] percentages = new double[12];
		Arrays.fill(percentages, 1.0);
		percentages = patternTo100(percentages);
		
		if (item == null)
			return percentages;
		
		if (! (tableModel instanceof ViewBalanceTableModel))
			return percentages;
		
		Object o = tableModel.getCachedItem("PATTERNS");
		if ((o == null) || (! (o instanceof TreeMap<?, ?>)))
			return percentages;
		
		@SuppressWarnings("unchecked")
		TreeMap<ElementItem, double[]> patterns = (TreeMap<ElementItem, double[]>) o;
		
		// TreeMap lookup uses ElementItem's ordering, not equals; a code with no pattern falls
		// back to the cached default pattern.
		if (! patterns.keySet().contains(item))
			return getDefaultPattern(tableModel);
		
		return patterns.get(item);
	}
	
	private double[] getDefaultPattern(ViewAbstractTableModel tableModel) {
		double[] percentages = new double[12];
		Arrays.fill(percentages, 1.0);
		percentages = patternTo100(percentages);
		
		if (! (tableModel instanceof ViewBalanceTableModel))
			return percentages;
		
		Object o = tableModel.getCachedItem("PATTERN-DEFAULT");
		if ((o == null) || (! (o instanceof Pair<?, ?>)))
			return percentages;
		
		@SuppressWarnings("unchecked")
		Pair<ElementItem, double[]> p = (Pair<ElementItem, double[]>) o;
		double[] d = p.getSecondEntry();
		// This scales the cached array itself, so the default stored in the table model stays
		// scaled after the first read.
		patternTo100(d);
		return d;
	}
	
	
	/**
	 * Falls back to a fixed item code of the Budget Pattern element when the model is not a
	 * balance model or nothing is cached; a cached default with no item gives null.
	 */
	private ElementItem getDefaultPatternItem(ViewAbstractTableModel tableModel) {
		if (! (tableModel instanceof ViewBalanceTableModel))
			return new ElementItem(new Element("Budget Pattern"), "001");
		
		Object o = tableModel.getCachedItem("PATTERN-DEFAULT");
		
		if ((o == null) || (! (o instanceof Pair<?, ?>)))
			return new ElementItem(new Element("Budget Pattern"), "001");
						
		
		@SuppressWarnings("unchecked")
		Pair<ElementItem, double[]> p = (Pair<ElementItem, double[]>) o;
		return p.getFirstEntry();		
	}

	@Override
	public ArrayList<Cell> processCellChange(Application application, ViewAbstractTableModel tableModel, int row, int col, Cell before, Cell after) {
		MoveToJan moveToJan = new MoveToJan();
		
		ArrayList<Cell> updates = new ArrayList<Cell>();
		
		if (!moveToJan.check(tableModel)) {
			return updates;
		}
		
		//get code
		int viewColumnNo = tableModel.classToViewColumn(24);
		if (viewColumnNo<0)
			return updates;
		
		int tableModelColumnNo = tableModel.viewToTableModelColumn(viewColumnNo);
			
		if (tableModelColumnNo == -1)
			return updates;
		
		
		Cell patternCodeCell = tableModel.getCellAt(row, tableModelColumnNo);
		if (patternCodeCell == null)
			return updates;		
		
		// A blank code is replaced by the default pattern item's code, and a clone typed as an
		// element-item cell at this row and column is added to the updates.
		if (patternCodeCell.getText().trim().length() == 0) {
			//no code entered, use the default pattern
			ElementItem defItem = this.getDefaultPatternItem(tableModel);
			if (defItem == null)
				return updates;
			
			patternCodeCell.setText(defItem.getElementItem());
			Cell newCell = patternCodeCell.clone(patternCodeCell.getCellItem());
			newCell.setTableModelColNo(tableModelColumnNo);
			newCell.setTableModelRowNo(row);
			newCell.setCellType(Cell.CELL_TYPE_ELEMENT_ITEM);
			updates.add(newCell);
		}			
		
		double[] pattern = getPattern(tableModel, new ElementItem(new Element("Budget Pattern"), patternCodeCell.getText()), row);
		double requestedBudget = moveToJan.getRequestedBudgetAmount(tableModel, row);
		// A NaN budget stops here and returns only the code update made above, if there was one.
		if (Double.isNaN(requestedBudget))
			return updates;		
		
		double[] results = new double[pattern.length];
		Arrays.fill(results, 0);
		double adjustment = requestedBudget;
		int c = 0;
		for (double p:pattern) {
			// Each period is rounded by CommonUtilities.round with 0 places, and the leftover goes
			// to period 0. Example: with a budget of 1000 and an even pattern, if each period
			// rounds to 83, the twelve sum to 996 and period 0 becomes 87.
			double periodAmount = CommonUtilities.round((p / 100 * requestedBudget), 0);
			adjustment -= periodAmount;
			results[c] = periodAmount;
			c++;
		}
		
		results[0] += adjustment;
		
		// Results go into table columns 12 onward, one per period, through Utilities.updateCell
		// with the same updates list.
		c = 12;
		for (double p:results) {		
			Utilities.updateCell(tableModel, row, c, p, updates);			
			c++;
		}
		
		return updates;
	}
}
