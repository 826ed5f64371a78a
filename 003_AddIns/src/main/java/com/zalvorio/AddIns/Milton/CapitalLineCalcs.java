/*
 * Recalculates the derived lines of a capital budget balance view when a cell is edited, and
 * returns the cells that must change. loadParameters first caches two rate tables on the table
 * model under CAPSURCHARGE and FINCHARGE. The private rate lookups read those tables back by
 * project prefix. processCellChange picks one of three rule sets by the selected year; each walks
 * the view's balance rows, sums cost lines into charge amounts per project and phase, derives a
 * revenue offset per project and writes both through Utilities.updateCell. An edit to a calculated
 * line is answered with only the prior cell.
 */
package com.zalvorio.AddIns.Milton;

import com.zalvorio.AddIns.Common.Utilities;
import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewCellChangedClient;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewBalanceTableModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellItem;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewDataRow;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Utilities.Pair;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Holds no fields, so the only state shared between loading rates and recalculating is the table
 * model's cache, keyed by the strings CAPSURCHARGE and FINCHARGE.
 */
public class CapitalLineCalcs implements AddInViewCellChangedClient {

	public CapitalLineCalcs() {

	}

	/**
	 * Must run before cell changes are processed if project or default rates are wanted, because
	 * both rate lookups return 0 when their cache entry is absent.
	 */
	public void loadParameters(Application application, ViewAbstractTableModel tableModel) {
		loadCapSurchargeRates(application, tableModel);
		loadFinChargeRates(application, tableModel);
	}

	/**
	 * Builds a map from project prefix to surcharge rate for the table model's selected year, read
	 * from the Job Category 7830 line of the Capital Dev. Charge Rates class, and caches it as
	 * CAPSURCHARGE. Non-balance table models are ignored and get no cache entry.
	 */
	public void loadCapSurchargeRates(Application application, ViewAbstractTableModel tableModel) {
		if (!(tableModel instanceof ViewBalanceTableModel)) {
			return;
		}
		Year year = tableModel.getSelectedYear();
		Version version = new Version("Capital Dev. Charge Rates");
		ClassOutline co = new ClassOutline("Capital Dev. Charge Rates");
		ElementItem ei = new ElementItem(new Element("Job Category"), "7830");
		Vector<ElementItem> elementItems = new Vector<ElementItem>();
		elementItems.add(ei);
		CellData rate = tableModel.getDataModel().loadCellData(version, co, year, elementItems);
		TreeMap<String, Double> rates = new TreeMap<String, Double>();
		// With no rate data the cache still gets a map holding only DEF at 0.0, so every lookup
		// then yields 0.
		if (rate == null || rate.getKeyCount() == 0) {
			rates.put("DEF", 0.0);
			tableModel.setCachedItem("CAPSURCHARGE", rates);
			return;
		}
		// Only the first cell key is read; if its list is empty despite a nonzero key count,
		// nothing is cached and any earlier CAPSURCHARGE entry stays in place.
		Iterator iterator = rate.getCellKeysList().iterator();
		if (iterator.hasNext()) {
			CellKey key = (CellKey) iterator.next();
			// The default rate under DEF is the first balance value of that key, used for any
			// project that no prefix matches.
			double surchargeRate = key.getCellItemBalance().getValueAt(0);
			rates.put("DEF", surchargeRate);
			for (CellItem lineItem : key.getLineItems().values()) {
				// column 3 holds the project prefix, column 0 its rate
				Cell kcell = new Cell(lineItem, 3);
				Cell rcell = new Cell(lineItem, 0);
				kcell = lineItem.getCell(kcell);
				rcell = lineItem.getCell(rcell);
				// Line items with a missing cell or a blank prefix are skipped; if two lines share
				// a prefix, the later one in iteration order overwrites the earlier rate.
				if (rcell != null && kcell != null && kcell.getText().trim().length() != 0) {
					rates.put(kcell.getText().trim(), rcell.getAmount());
				}
			}
			tableModel.setCachedItem("CAPSURCHARGE", rates);
		}
	}

	/**
	 * Same procedure as the surcharge load, but it reads the Job Category 7035 line and caches the
	 * result as FINCHARGE.
	 */
	public void loadFinChargeRates(Application application, ViewAbstractTableModel tableModel) {
		if (!(tableModel instanceof ViewBalanceTableModel)) {
			return;
		}
		Year year = tableModel.getSelectedYear();
		Version version = new Version("Capital Dev. Charge Rates");
		ClassOutline co = new ClassOutline("Capital Dev. Charge Rates");
		ElementItem ei = new ElementItem(new Element("Job Category"), "7035");
		Vector<ElementItem> elementItems = new Vector<ElementItem>();
		elementItems.add(ei);
		CellData rate = tableModel.getDataModel().loadCellData(version, co, year, elementItems);
		TreeMap<String, Double> rates = new TreeMap<String, Double>();
		if (rate == null || rate.getKeyCount() == 0) {
			rates.put("DEF", 0.0);
			tableModel.setCachedItem("FINCHARGE", rates);
			return;
		}
		Iterator iterator = rate.getCellKeysList().iterator();
		if (iterator.hasNext()) {
			CellKey key = (CellKey) iterator.next();
			double surchargeRate = key.getCellItemBalance().getValueAt(0);
			rates.put("DEF", surchargeRate);
			for (CellItem lineItem : key.getLineItems().values()) {
				// column 3 holds the project prefix, column 0 its rate
				Cell kcell = new Cell(lineItem, 3);
				Cell rcell = new Cell(lineItem, 0);
				kcell = lineItem.getCell(kcell);
				rcell = lineItem.getCell(rcell);
				if (rcell != null && kcell != null && kcell.getText().trim().length() != 0) {
					rates.put(kcell.getText().trim(), rcell.getAmount());
				}
			}
			tableModel.setCachedItem("FINCHARGE", rates);
		}
	}

	/**
	 * Returns 0 when rates were never loaded, the DEF rate (or 0 if DEF is absent) for a null or
	 * blank project, otherwise the rate of the first cached prefix that the trimmed project id
	 * starts with.
	 */
	private double getCapSurchargeRate(
			ViewAbstractTableModel tableModel,
			String projectId) {

		if (tableModel.getCachedItem("CAPSURCHARGE") == null) {
			return 0.0d;
		}
		TreeMap<String, Double> rates = (TreeMap<String, Double>) tableModel.getCachedItem("CAPSURCHARGE");
		double defaultRate = 0;
		if (rates.containsKey("DEF")) {
			defaultRate = rates.get("DEF");
		}
		if (projectId == null || projectId.trim().length() == 0) {
			return defaultRate;
		}
		// TreeMap keys run in ascending string order, so a shorter prefix wins over a longer one:
		// with keys 12 and 123, project 12345 gets the rate of 12. The DEF key can also match a
		// project id beginning with DEF.
		for (String key : rates.keySet()) {
			if (projectId.trim().startsWith(key)) {
				return rates.get(key);
			}
		}
		return defaultRate;
	}

	/**
	 * Same lookup as getCapSurchargeRate, applied to the FINCHARGE table.
	 */
	private double getFinChargeRate(
			ViewAbstractTableModel tableModel,
			String projectId) {

		if (tableModel.getCachedItem("FINCHARGE") == null) {
			return 0.0d;
		}
		TreeMap<String, Double> rates = (TreeMap<String, Double>) tableModel.getCachedItem("FINCHARGE");
		double defaultRate = 0;
		if (rates.containsKey("DEF")) {
			defaultRate = rates.get("DEF");
		}
		if (projectId == null || projectId.trim().length() == 0) {
			return defaultRate;
		}
		for (String key : rates.keySet()) {
			if (projectId.trim().startsWith(key)) {
				return rates.get(key);
			}
		}
		return defaultRate;
	}

	/**
	 * Entry point for a cell edit; it returns the cells to apply, empty when nothing needs
	 * recalculating.
	 */
	public ArrayList<Cell> processCellChange(
			Application application,
			ViewAbstractTableModel tableModel,
			int row,
			int col,
			Cell before,
			Cell after) {
		// Years are compared as strings, which orders four-digit years correctly: 2009 uses the
		// oldest rules, 2011 the 2010 rules, and 2013 or later the 2013 rules.
		if (tableModel.getSelectedYear().getYear().compareTo("2010") < 0) {
			return processCellChangeOld(application, tableModel, row, col, before, after);
		} else if (tableModel.getSelectedYear().getYear().compareTo("2013") < 0) {
			return processCellChange2010(application, tableModel, row, col, before, after);
		} else {
			return processCellChange2013(application, tableModel, row, col, before, after);
		}
	}

	/**
	 * Oldest rule set: a single default surcharge rate applies to all projects, and every 7830
	 * line receives the surcharge of its own project and phase.
	 */
	private ArrayList<Cell> processCellChangeOld(
			Application application,
			ViewAbstractTableModel tableModel,
			int row,
			int col,
			Cell before,
			Cell after) {
		ArrayList<Cell> updates = new ArrayList<Cell>();
		View view = tableModel.getView();
		ViewData data = tableModel.getDataModel().getData(tableModel.getVersion());
		if (data == null) {
			return updates;
		}
		if (!view.getClassOutline().getClassId().equalsIgnoreCase("Capital")) {
			return updates;
		}
		if (tableModel.getType() != 0) {
			return updates;
		}
		if (after == null || before == null) {
			return updates;
		}
		// The edited cell's Job Category decides whether the edit is allowed; 7830 surcharge lines
		// and 8410 revenue lines are computed, so the message is shown and only the before cell is
		// returned.
		CellKey inKey = after.getCellItem().getCellKey();
		ElementItem incategory = inKey.getSegmentItem(new Element("Job Category"));
		if (incategory != null
				&& (incategory.getElementItem().equals("7830") || incategory.getElementItem().equals("8410"))) {
			String msg = application.getLocalName("Do not input\nThis line will be calculated");
			if (tableModel.getType() == 0) {
				application.Msg(msg);
			}
			updates.add(before);
			return updates;
		}
		if (tableModel.getType() != 0) {
			return updates;
		}
		if (!(tableModel instanceof ViewBalanceTableModel)) {
			return updates;
		}
		ViewBalanceTableModel balanceTableModel = (ViewBalanceTableModel) tableModel;
		// Converts the edited table column to a view column and then to a class column; the same
		// column is recalculated on every affected row.
		int viewColumnNo = tableModel.tableModelToViewColumn(col);
		int classColumnNo = tableModel.viewToClassColumn(viewColumnNo);
		ViewDataRow root = data.getRootRow();
		List<ViewDataRow> expandedRows = balanceTableModel.getExpandedRows();
		// A null project makes the lookup return the DEF rate, so old-year surcharges ignore
		// per-project prefixes.
		double surchargeRate = getCapSurchargeRate(tableModel, null);
		ViewColumn viewColumn = view.getViewDefinition().getViewColumnAt(viewColumnNo);
		if (viewColumn == null) {
			return updates;
		}
		// Only numeric class columns carry amounts to sum; text or derived columns produce no
		// updates.
		if (!viewColumn.isClassColumn() || !viewColumn.isNumericColumn()) {
			return updates;
		}
		TreeMap<Pair<ElementItem, ElementItem>, Double> surchargeAmounts = new TreeMap<Pair<ElementItem, ElementItem>, Double>();
		TreeMap<Pair<ElementItem, ElementItem>, ViewDataRow> surchargeRows = new TreeMap<Pair<ElementItem, ElementItem>, ViewDataRow>();
		// First pass: records each 7830 row as the surcharge target for its project and phase, and
		// accumulates value times rate from cost lines of the same project and phase.
		for (ViewDataRow viewDataRow : root.getAllChildBalanceRows()) {
			CellKey cellKey = viewDataRow.getCellItem().getCellKey();
			ElementItem project = cellKey.getSegmentItem(new Element("Capital Project"));
			ElementItem phase = cellKey.getSegmentItem(new Element("Capital Phase"));
			ElementItem category = cellKey.getSegmentItem(new Element("Job Category"));
			if (project == null || phase == null || category == null) {
				continue;
			}
			if (category.getElementItem().equals("7830")) {
				surchargeRows.put(new Pair<ElementItem, ElementItem>(project, phase), viewDataRow);
				continue;
			}
			// Categories are compared as strings, so 7001 through 7799 count as cost lines (for
			// example 7500), while 7830 and 8410 fall outside the range.
			if (category.getElementItem().compareTo("7001") < 0 || category.getElementItem().compareTo("7799") > 0) {
				continue;
			}
			// Example: a 7500 line holding 1000 at a rate of 0.05 adds 50 to the surcharge for its
			// project and phase.
			double v = viewDataRow.getValueAt(viewColumnNo) * surchargeRate;
			Pair<ElementItem, ElementItem> pph = new Pair<ElementItem, ElementItem>(project, phase);
			Double cv = surchargeAmounts.get(pph);
			if (cv == null) {
				surchargeAmounts.put(pph, v);
			} else {
				surchargeAmounts.put(pph, cv + v);
			}
		}
		TreeMap<ElementItem, Double> revenueAmounts = new TreeMap<ElementItem, Double>();
		TreeMap<ElementItem, ViewDataRow> revenueRows = new TreeMap<ElementItem, ViewDataRow>();
		// Second pass sums negated amounts per project into a revenue offset, skipping rows that
		// lack a project, phase or category.
		for (ViewDataRow viewDataRow : root.getAllChildBalanceRows(false)) {
			CellKey cellKey = viewDataRow.getCellItem().getCellKey();
			ElementItem project = cellKey.getSegmentItem(new Element("Capital Project"));
			ElementItem phase = cellKey.getSegmentItem(new Element("Capital Phase"));
			ElementItem category = cellKey.getSegmentItem(new Element("Job Category"));
			if (project == null || phase == null || category == null) {
				continue;
			}
			// The phase 2030, category 8410 row of each project is where that project's revenue
			// offset is written, so it is excluded from its own sum.
			if (phase.getElementItem().equals("2030") && category.getElementItem().equals("8410")) {
				revenueRows.put(project, viewDataRow);
				continue;
			}
			double v = -viewDataRow.getValueAt(viewColumnNo);
			// A surcharge line contributes its newly computed, rounded amount instead of its
			// stored value, since that value is about to be overwritten. Example: lines of 1000
			// and a new surcharge of 50 give a revenue offset of -1050.
			if (category.getElementItem().equals("7830")) {
				Pair<ElementItem, ElementItem> pph = new Pair<ElementItem, ElementItem>(project, phase);
				if (surchargeAmounts.containsKey(pph)) {
					v = CommonUtilities.round(-surchargeAmounts.get(pph), 0);
				}
			}
			Double cv = revenueAmounts.get(project);
			if (cv == null) {
				revenueAmounts.put(project, v);
			} else {
				revenueAmounts.put(project, cv + v);
			}
		}
		// A project whose revenue row is not found is logged to standard output and skipped, so
		// its offset is lost for this edit.
		for (ElementItem project : revenueAmounts.keySet()) {
			ViewDataRow revenueRow = revenueRows.get(project);
			if (revenueRow == null) {
				System.out.println("CANT FIND REV ROW " + project);
				continue;
			}
			// List.indexOf gives -1 when the row is not among the expanded rows; the model row
			// itself is still passed on to updateCell.
			int tableRowNo = expandedRows.indexOf(revenueRow);
			double revAmount = revenueAmounts.get(project);
			Utilities.updateCell(application, tableModel, balanceTableModel, view, tableRowNo,
					col, viewColumnNo, classColumnNo, viewColumn, revenueRow, revAmount, updates);
		}
		// Surcharge amounts whose project and phase have no 7830 row are dropped without a
		// message.
		for (Pair<ElementItem, ElementItem> pph : surchargeAmounts.keySet()) {
			ViewDataRow surchargeRow = surchargeRows.get(pph);
			if (surchargeRow == null) {
				continue;
			}
			int tableRowNo = expandedRows.indexOf(surchargeRow);
			// Rounded to whole units with the same rounding used in the revenue sum, so the
			// written surcharge and the revenue offset agree.
			double surchargeAmount = CommonUtilities.round(surchargeAmounts.get(pph), 0);
			Utilities.updateCell(application, tableModel, balanceTableModel, view, tableRowNo,
					col, viewColumnNo, classColumnNo, viewColumn, surchargeRow, surchargeAmount, updates);
		}
		return updates;
	}

	/**
	 * Rules for 2010 through 2012: the rate comes from each project's prefix, and only lines in
	 * phases starting with A, G or N are charged. Charges go to the matching N phase's 7830 row.
	 */
	private ArrayList<Cell> processCellChange2010(
			Application application,
			ViewAbstractTableModel tableModel,
			int row,
			int col,
			Cell before,
			Cell after) {

		ArrayList<Cell> updates = new ArrayList<Cell>();
		View view = tableModel.getView();
		ViewData data = tableModel.getDataModel().getData(tableModel.getVersion());
		if (data == null) {
			return updates;
		}
		if (!view.getClassOutline().getClassId().equalsIgnoreCase("Capital")) {
			return updates;
		}
		if (after == null || before == null) {
			return updates;
		}
		CellKey inKey = after.getCellItem().getCellKey();
		ElementItem incategory = inKey.getSegmentItem(new Element("Job Category"));
		// Unlike the old rules, the before cell is returned here whatever the table type; the
		// message is shown only for type 0.
		if (incategory != null
				&& (incategory.getElementItem().equals("7830") || incategory.getElementItem().equals("8410"))) {
			String msg = application.getLocalName("Do not input\nThis line will be calculated");
			if (tableModel.getType() == 0) {
				application.Msg(msg);
			}
			updates.add(before);
			return updates;
		}
		if (tableModel.getType() != 0) {
			return updates;
		}
		if (!(tableModel instanceof ViewBalanceTableModel)) {
			return updates;
		}
		ViewBalanceTableModel balanceTableModel = (ViewBalanceTableModel) tableModel;
		int viewColumnNo = tableModel.tableModelToViewColumn(col);
		int classColumnNo = tableModel.viewToClassColumn(viewColumnNo);
		ViewDataRow root = data.getRootRow();
		List<ViewDataRow> expandedRows = balanceTableModel.getExpandedRows();
		ViewColumn viewColumn = view.getViewDefinition().getViewColumnAt(viewColumnNo);
		if (viewColumn == null) {
			return updates;
		}
		if (!viewColumn.isClassColumn() || !viewColumn.isNumericColumn()) {
			return updates;
		}
		TreeMap<Pair<ElementItem, ElementItem>, Double> surchargeAmounts = new TreeMap<Pair<ElementItem, ElementItem>, Double>();
		TreeMap<Pair<ElementItem, ElementItem>, ViewDataRow> surchargeRows = new TreeMap<Pair<ElementItem, ElementItem>, ViewDataRow>();
		for (ViewDataRow viewDataRow : root.getAllChildBalanceRows()) {
			CellKey cellKey = viewDataRow.getCellItem().getCellKey();
			ElementItem project = cellKey.getSegmentItem(new Element("Capital Project"));
			ElementItem phase = cellKey.getSegmentItem(new Element("Capital Phase"));
			ElementItem category = cellKey.getSegmentItem(new Element("Job Category"));
			if (project == null || phase == null || category == null) {
				continue;
			}
			// Only 7830 rows in N phases are surcharge targets; 7830 rows in other phases fall
			// outside the cost range and are ignored in this pass.
			if (category.getElementItem().equals("7830") && phase.getElementItem().startsWith("N")) {
				surchargeRows.put(new Pair<ElementItem, ElementItem>(project, phase), viewDataRow);
				continue;
			}
			if (category.getElementItem().compareTo("7001") < 0 || category.getElementItem().compareTo("7799") > 0) {
				continue;
			}
			// Cost lines in phases not starting with A, G or N add no surcharge.
			if (!phase.getElementItem().startsWith("A") && !phase.getElementItem().startsWith("G")
					&& !phase.getElementItem().startsWith("N")) {
				continue;
			}
			// The rate is looked up by project id, so projects matching different cached prefixes
			// get different rates.
			double surchargeRate = getCapSurchargeRate(tableModel, project.getElementItem());
			double v = viewDataRow.getValueAt(viewColumnNo) * surchargeRate;
			// The amount is keyed under the phase with its first letter replaced by N. Example: a
			// cost line in phase A120 adds to the surcharge of N120 for the same project.
			String nitem = "N" + phase.getElementItem().substring(1);
			ElementItem nphase = phase.cloneStripped();
			nphase.setElementItem(nitem);
			Pair<ElementItem, ElementItem> pph = new Pair<ElementItem, ElementItem>(project, nphase);
			Double cv = surchargeAmounts.get(pph);
			if (cv == null) {
				surchargeAmounts.put(pph, v);
			} else {
				surchargeAmounts.put(pph, cv + v);
			}
		}
		TreeMap<ElementItem, Double> revenueAmounts = new TreeMap<ElementItem, Double>();
		TreeMap<ElementItem, ViewDataRow> revenueRows = new TreeMap<ElementItem, ViewDataRow>();
		for (ViewDataRow viewDataRow : root.getAllChildBalanceRows(false)) {
			CellKey cellKey = viewDataRow.getCellItem().getCellKey();
			ElementItem project = cellKey.getSegmentItem(new Element("Capital Project"));
			ElementItem phase = cellKey.getSegmentItem(new Element("Capital Phase"));
			ElementItem category = cellKey.getSegmentItem(new Element("Job Category"));
			Pair<ElementItem, ElementItem> pph = new Pair<ElementItem, ElementItem>(project, phase);
			if (project == null || phase == null || category == null) {
				continue;
			}
			if (phase.getElementItem().equals("2030") && category.getElementItem().equals("8410")) {
				revenueRows.put(project, viewDataRow);
				continue;
			}
			double v = -viewDataRow.getValueAt(viewColumnNo);
			// A 7830 N-phase row with no computed surcharge counts as 0 in the revenue sum, rather
			// than its stored value.
			if (category.getElementItem().equals("7830") && phase.getElementItem().startsWith("N")) {
				if (surchargeAmounts.containsKey(pph)) {
					v = CommonUtilities.round(-surchargeAmounts.get(pph), 0);
				} else {
					v = 0;
				}
			}
			Double cv = revenueAmounts.get(project);
			if (cv == null) {
				revenueAmounts.put(project, v);
			} else {
				revenueAmounts.put(project, cv + v);
			}
		}
		for (ElementItem project : revenueAmounts.keySet()) {
			ViewDataRow revenueRow = revenueRows.get(project);
			if (revenueRow == null) {
				System.out.println("CANT FIND REV ROW " + project);
				continue;
			}
			int tableRowNo = expandedRows.indexOf(revenueRow);
			double revAmount = revenueAmounts.get(project);
			Utilities.updateCell(application, tableModel, balanceTableModel, view, tableRowNo,
					col, viewColumnNo, classColumnNo, viewColumn, revenueRow, revAmount, updates);
		}
		for (Pair<ElementItem, ElementItem> pph : surchargeAmounts.keySet()) {
			ViewDataRow surchargeRow = surchargeRows.get(pph);
			if (surchargeRow == null) {
				continue;
			}
			int tableRowNo = expandedRows.indexOf(surchargeRow);
			double surchargeAmount = CommonUtilities.round(surchargeAmounts.get(pph), 0);
			Utilities.updateCell(application, tableModel, balanceTableModel, view, tableRowNo,
					col, viewColumnNo, classColumnNo, viewColumn, surchargeRow, surchargeAmount, updates);
		}
		return updates;
	}

	/**
	 * Rules for 2013 onward: as the 2010 rules, plus a finance charge on 8710 to 8770 lines of
	 * phase 2030. That charge is written to the project's 7035 row, which in turn bears surcharge.
	 */
	private ArrayList<Cell> processCellChange2013(
			Application application,
			ViewAbstractTableModel tableModel,
			int row,
			int col,
			Cell before,
			Cell after) {

		ArrayList<Cell> updates = new ArrayList<Cell>();
		View view = tableModel.getView();
		ViewData data = tableModel.getDataModel().getData(tableModel.getVersion());
		if (data == null) {
			return updates;
		}
		if (!view.getClassOutline().getClassId().equalsIgnoreCase("Capital")) {
			return updates;
		}
		if (after == null || before == null) {
			return updates;
		}
		CellKey inKey = after.getCellItem().getCellKey();
		ElementItem incategory = inKey.getSegmentItem(new Element("Job Category"));
		// 7035 finance charge lines are calculated too, so editing them is refused like 7830 and
		// 8410.
		if (incategory != null
				&& (incategory.getElementItem().equals("7830")
						|| incategory.getElementItem().equals("8410")
						|| incategory.getElementItem().equals("7035"))) {
			String msg = application.getLocalName("Do not input\nThis line will be calculated");
			if (tableModel.getType() == 0) {
				application.Msg(msg);
			}
			updates.add(before);
			return updates;
		}
		if (tableModel.getType() != 0) {
			return updates;
		}
		if (!(tableModel instanceof ViewBalanceTableModel)) {
			return updates;
		}
		ViewBalanceTableModel balanceTableModel = (ViewBalanceTableModel) tableModel;
		int viewColumnNo = tableModel.tableModelToViewColumn(col);
		int classColumnNo = tableModel.viewToClassColumn(viewColumnNo);
		ViewDataRow root = data.getRootRow();
		List<ViewDataRow> expandedRows = balanceTableModel.getExpandedRows();
		ViewColumn viewColumn = view.getViewDefinition().getViewColumnAt(viewColumnNo);
		if (viewColumn == null) {
			return updates;
		}
		if (!viewColumn.isClassColumn() || !viewColumn.isNumericColumn()) {
			return updates;
		}

		// find designated finance charge rows
		TreeMap<Pair<ElementItem, ElementItem>, ViewDataRow> finchargeRows = new TreeMap<Pair<ElementItem, ElementItem>, ViewDataRow>();
		// Every 7035 row is a finance charge target, keyed by project and phase, whatever the
		// phase letter.
		for (ViewDataRow viewDataRow : root.getAllChildBalanceRows()) {
			CellKey cellKey = viewDataRow.getCellItem().getCellKey();
			ElementItem project = cellKey.getSegmentItem(new Element("Capital Project"));
			ElementItem phase = cellKey.getSegmentItem(new Element("Capital Phase"));
			ElementItem category = cellKey.getSegmentItem(new Element("Job Category"));
			if (project == null || phase == null || category == null) {
				continue;
			}
			if (category.getElementItem().equals("7035")) {
				finchargeRows.put(new Pair<ElementItem, ElementItem>(project, phase), viewDataRow);
			}
		}

		// calculate finance charge amounts per project
		TreeMap<Pair<ElementItem, ElementItem>, Double> finchargeAmounts = new TreeMap<Pair<ElementItem, ElementItem>, Double>();
		for (ViewDataRow viewDataRow : root.getAllChildBalanceRows()) {
			CellKey cellKey = viewDataRow.getCellItem().getCellKey();
			ElementItem project = cellKey.getSegmentItem(new Element("Capital Project"));
			ElementItem phase = cellKey.getSegmentItem(new Element("Capital Phase"));
			ElementItem category = cellKey.getSegmentItem(new Element("Job Category"));
			if (project == null || phase == null || category == null) {
				continue;
			}
			// Only lines with categories 8710 through 8770 (string comparison) in phase 2030
			// generate a finance charge.
			if (category.getElementItem().compareTo("8710") < 0 || category.getElementItem().compareTo("8770") > 0) {
				continue;
			}
			if (!phase.getElementItem().equals("2030")) {
				continue;
			}
			double finchargeRate = getFinChargeRate(tableModel, project.getElementItem());
			// Sign is flipped and the result rounded per line before summing. Example: a line of
			// -10000 at a rate of 0.03 gives 300.
			double v = viewDataRow.getValueAt(viewColumnNo) * finchargeRate * -1.0;
			v = CommonUtilities.round(v, 0);
			Pair<ElementItem, ElementItem> pph = null;
			// The charge goes to the first 7035 target of the same project in key order, so a
			// project with several 7035 rows gets its whole finance charge on one of them.
			// Projects with no 7035 row get none.
			for (Pair<ElementItem, ElementItem> pphx : finchargeRows.keySet()) {
				if (pphx.getFirstEntry().equals(project)) {
					pph = pphx;
					break;
				}
			}
			if (pph == null) {
				continue;
			}
			Double cv = finchargeAmounts.get(pph);
			if (cv == null) {
				finchargeAmounts.put(pph, v);
			} else {
				finchargeAmounts.put(pph, cv + v);
			}
		}
		
		// find designated cap dev charge rows and calculate their amounts
		TreeMap<Pair<ElementItem, ElementItem>, Double> surchargeAmounts = new TreeMap<Pair<ElementItem, ElementItem>, Double>();
		TreeMap<Pair<ElementItem, ElementItem>, ViewDataRow> surchargeRows = new TreeMap<Pair<ElementItem, ElementItem>, ViewDataRow>();
		for (ViewDataRow viewDataRow : root.getAllChildBalanceRows()) {
			CellKey cellKey = viewDataRow.getCellItem().getCellKey();
			ElementItem project = cellKey.getSegmentItem(new Element("Capital Project"));
			ElementItem phase = cellKey.getSegmentItem(new Element("Capital Phase"));
			ElementItem category = cellKey.getSegmentItem(new Element("Job Category"));
			if (project == null || phase == null || category == null) {
				continue;
			}
			Pair<ElementItem, ElementItem> pph = new Pair<ElementItem, ElementItem>(project, phase);
			if (category.getElementItem().equals("7830") && phase.getElementItem().startsWith("N")) {
				surchargeRows.put(new Pair<ElementItem, ElementItem>(project, phase), viewDataRow);
				continue;
			}
			if (category.getElementItem().compareTo("7001") < 0 || category.getElementItem().compareTo("7799") > 0) {
				continue;
			}
			if (!phase.getElementItem().startsWith("A") && !phase.getElementItem().startsWith("G")
					&& !phase.getElementItem().startsWith("N")) {
				continue;
			}
			double surchargeRate = getCapSurchargeRate(tableModel, project.getElementItem());
			double v = viewDataRow.getValueAt(viewColumnNo) * surchargeRate;
			// A 7035 line's surcharge is its computed finance charge times the surcharge rate,
			// rounded, not its stored value. Example: a finance charge of 300 at 0.05 gives 15.
			// The line counts only if its phase starts with A, G or N.
			if(category.getElementItem().equals("7035")){
				if (finchargeAmounts.containsKey(new Pair<ElementItem, ElementItem>(project, phase))) {
					v = finchargeAmounts.get(pph);
				} else {
					v = 0;
				}
				v = CommonUtilities.round(v * surchargeRate, 0);
			}
			String nitem = "N" + phase.getElementItem().substring(1);
			ElementItem nphase = phase.cloneStripped();
			nphase.setElementItem(nitem);
			Pair<ElementItem, ElementItem> pphn = new Pair<ElementItem, ElementItem>(project, nphase);
			Double cv = surchargeAmounts.get(pphn);
			if (cv == null) {
				surchargeAmounts.put(pphn, v);
			} else {
				surchargeAmounts.put(pphn, cv + v);
			}
		}
		TreeMap<ElementItem, Double> revenueAmounts = new TreeMap<ElementItem, Double>();
		TreeMap<ElementItem, ViewDataRow> revenueRows = new TreeMap<ElementItem, ViewDataRow>();
		for (ViewDataRow viewDataRow : root.getAllChildBalanceRows(false)) {
			CellKey cellKey = viewDataRow.getCellItem().getCellKey();
			ElementItem project = cellKey.getSegmentItem(new Element("Capital Project"));
			ElementItem phase = cellKey.getSegmentItem(new Element("Capital Phase"));
			ElementItem category = cellKey.getSegmentItem(new Element("Job Category"));
			Pair<ElementItem, ElementItem> pph = new Pair<ElementItem, ElementItem>(project, phase);
			if (project == null || phase == null || category == null) {
				continue;
			}
			if (phase.getElementItem().equals("2030") && category.getElementItem().equals("8410")) {
				revenueRows.put(project, viewDataRow);
				continue;
			}
			double v = -viewDataRow.getValueAt(viewColumnNo);
			if (category.getElementItem().equals("7830") && phase.getElementItem().startsWith("N")) {
				if (surchargeAmounts.containsKey(pph)) {
					v = CommonUtilities.round(-surchargeAmounts.get(pph), 0);
				} else {
					v = 0;
				}
			}
			// A 7035 row adds its negated new finance charge, or 0 if none was computed, so the
			// revenue offset matches what will be written to that row.
			if (category.getElementItem().equals("7035")) {
				if (finchargeAmounts.containsKey(pph)) {
					v = CommonUtilities.round(-finchargeAmounts.get(pph), 0);
				} else {
					v = 0;
				}
			}
			Double cv = revenueAmounts.get(project);
			if (cv == null) {
				revenueAmounts.put(project, v);
			} else {
				revenueAmounts.put(project, cv + v);
			}
		}
		for (ElementItem project : revenueAmounts.keySet()) {
			ViewDataRow revenueRow = revenueRows.get(project);
			if (revenueRow == null) {
				System.out.println("CANT FIND REV ROW " + project);
				continue;
			}
			int tableRowNo = expandedRows.indexOf(revenueRow);
			double revAmount = revenueAmounts.get(project);
			Utilities.updateCell(application, tableModel, balanceTableModel, view, tableRowNo,
					col, viewColumnNo, classColumnNo, viewColumn, revenueRow, revAmount, updates);
		}
		for (Pair<ElementItem, ElementItem> pph : surchargeAmounts.keySet()) {
			ViewDataRow surchargeRow = surchargeRows.get(pph);
			if (surchargeRow == null) {
				continue;
			}
			int tableRowNo = expandedRows.indexOf(surchargeRow);
			double surchargeAmount = CommonUtilities.round(surchargeAmounts.get(pph), 0);
			Utilities.updateCell(application, tableModel, balanceTableModel, view, tableRowNo,
					col, viewColumnNo, classColumnNo, viewColumn, surchargeRow, surchargeAmount, updates);
		}
		// Finance charge rows are written last; each amount was already rounded per line, and is
		// rounded again as a whole before it is written.
		for (Pair<ElementItem, ElementItem> pph : finchargeAmounts.keySet()) {
			ViewDataRow finchargeRow = finchargeRows.get(pph);
			if (finchargeRow == null) {
				continue;
			}
			int tableRowNo = expandedRows.indexOf(finchargeRow);
			double finchargeAmount = CommonUtilities.round(finchargeAmounts.get(pph), 0);
			Utilities.updateCell(application, tableModel, balanceTableModel, view, tableRowNo,
					col, viewColumnNo, classColumnNo, viewColumn, finchargeRow, finchargeAmount, updates);
		}
		return updates;
	}
}
