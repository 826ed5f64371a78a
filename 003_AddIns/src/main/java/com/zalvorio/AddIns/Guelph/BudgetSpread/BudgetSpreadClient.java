/*
 * Spreads a row's requested budget across twelve monthly columns, using a percentage pattern
 * chosen by the code in the row's pattern column. loadParameters reads the patterns once per table
 * model from the "Budget Pattern" version. It caches them, together with the default pattern,
 * under "PATTERNS" and "PATTERN-DEFAULT". getPattern and the default lookups read that cache, so
 * any pattern other than the first-month fallback depends on loadParameters having run.
 * processCellChange picks the pattern, splits the budget and returns the changed cells as a list;
 * code "ZZZ" instead spreads in proportion to the row's current monthly amounts or defers to
 * MoveToJan.
 */
package com.zalvorio.AddIns.Guelph.BudgetSpread;

import com.zalvorio.AddIns.Guelph.MoveToJan;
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

public class BudgetSpreadClient implements AddInViewCellChangedClient {

    /**
     * Loads every pattern of the "Spread ID" element for the table's selected year; a cached
     * "PATTERNS" entry means this has already been done, and only balance table models are
     * handled.
     */
    public void loadParameters(Application application, ViewAbstractTableModel tableModel) {

        if (!(tableModel instanceof ViewBalanceTableModel))
            return;
        if (tableModel.getCachedItem("PATTERNS") != null)
            return;
        Element element = new Element("Spread ID");
        List<Element> elements = new ModelAdminTransactions(application).getElements(application.getMainPipe()).getElements();
        // Before items are read, locks held on any of the listed elements are released.
        new LocksTransactions(application).releaseLocks(application.getMainPipe(), new ModelAdminDataModel(application).getLockedElements(new Vector<Element>(elements)), true);
        // Replaces the locally built element with the equal entry from the server list, when there
        // is one, so items are loaded onto that instance.
        int e = elements.indexOf(element);
        if (e >= 0)
            element = elements.get(e);
        new ModelAdminTransactions(application).getElementItems(application.getMainPipe(), element, false, -1);
        Year year = tableModel.getSelectedYear();
        ClassOutline co =  new ClassOutline("Budget Pattern");
        Version version = new Version("Budget Pattern");
        // Each CellKey in the result is one pattern, keyed by its item id, whose cell balance
        // holds one cell per month index 0 to 11.
        CellData patternData = tableModel.getDataModel().loadCellData(version, co, year, element.getElementItems());
        TreeMap<ElementItem, double[]> patterns = new TreeMap<ElementItem, double[]>();
        for (CellKey cellKey: patternData.getCellKeysList()) {
            ElementItem item = new ElementItem(element, cellKey.getKeyId());
            double[] percentages = new double[12];
            Arrays.fill(percentages, 0.0);
            // Months with no stored cell stay at 0, so a partly filled pattern still has twelve
            // entries before it is forced to total 100.
            for (int i = 0; i <= 11; i++) {
                Cell cell = cellKey.getCellItemBalance().getCell(new Cell(cellKey.getCellItemBalance(), i));
                if (cell != null)
                    percentages[i] = cell.getAmount();  
            }
            patterns.put(item, patternTo100(percentages));
        }
        tableModel.setCachedItem("PATTERNS", patterns);
        // The default is cached only when the element's default item has a stored pattern;
        // otherwise getDefaultPattern falls back to 100 in the first month.
        ElementItem defaultElementItem = element.getDefaultElementItem();
        if (defaultElementItem != null && patterns.keySet().contains(defaultElementItem)) {
            Pair<ElementItem, double[]> defaultPattern = new Pair(defaultElementItem, patterns.get(defaultElementItem));
            tableModel.setCachedItem("PATTERN-DEFAULT", defaultPattern);
        }
        return;
    }
    
    /**
     * Forces a pattern to total exactly 100 by adding the difference to the first month, changing
     * and returning the same array. Example: twelve entries of 8 sum to 96, so entry 0 becomes 12;
     * an all-zero array becomes 100 in month one.
     */
    private double[] patternTo100(double[] in) {
        double total = 0;
        for (double d: in)
            total += d;
        if (total == 100)
            return in;
        double adj = 100 - total;
        in[0] += adj;
        return in;
    }

    /**
     * Returns the monthly percentages for a pattern code; every miss yields the all-zero array
     * passed through patternTo100, which is 100 in the first month.
     */
    private double[] getPattern(ViewAbstractTableModel tableModel, ElementItem item, int row) {
        double[] percentages = new double[12];
        Arrays.fill(percentages, 0.0);
        percentages = patternTo100(percentages);
        // Code "ZZZ" derives percentages from the row's current amounts in class columns 40 to 51.
        // For example, amounts 30 and 10 with the rest 0 give 75 and 25. A zero total keeps the
        // first-month fallback.
        if (item.getElementItem().equals("ZZZ")) {
            double[] currentPeriodAmounts = new double[12];
            Arrays.fill(currentPeriodAmounts, 0.0);
            double totalCurrentPeriodAmount = 0.0;
            for (int cc = 40; cc <= 51; cc++) {
                int tmc = tableModel.viewToTableModelColumn(tableModel.classToViewColumn(cc));
                double periodValue = tableModel.getNumberAt(row, tmc);
                currentPeriodAmounts[cc - 40] = periodValue;
                totalCurrentPeriodAmount += periodValue;
            }
            if (totalCurrentPeriodAmount == 0)
                return percentages;
            int c = 0;
            for (double v: currentPeriodAmounts) {
                percentages[c] = (v/totalCurrentPeriodAmount) * 100;
                c++;
            }
            return percentages;
        }
        if (item == null)
            return percentages;
        if (!(tableModel instanceof ViewBalanceTableModel))
            return percentages;
        Object o = tableModel.getCachedItem("PATTERNS");
        if (o == null || !(o instanceof TreeMap))
            return percentages;
        TreeMap<ElementItem, double[]> patterns = (TreeMap)o;
        // Codes with no stored pattern use the cached default; a found pattern is returned as the
        // cached array itself.
        if (!patterns.keySet().contains(item)) {
            return getDefaultPattern(tableModel);
        }
        return patterns.get(item);
    }
    
    private double[] getDefaultPattern(ViewAbstractTableModel tableModel) {
        double[] percentages = new double[12];
        Arrays.fill(percentages, 0.0);
        percentages = patternTo100(percentages);
        if (!(tableModel instanceof ViewBalanceTableModel))
            return percentages;
        Object o = tableModel.getCachedItem("PATTERN-DEFAULT");
        if (o == null || !(o instanceof Pair))
            return percentages;
        return (double[]) (((Pair)o).getSecondEntry());
    }

    /**
     * Returns null when no default was cached, which makes processCellChange stop on a blank code.
     */
    private ElementItem getDefaultPatternItem(ViewAbstractTableModel tableModel) {    
        if (!(tableModel instanceof ViewBalanceTableModel))
            return null;
        Object o = tableModel.getCachedItem("PATTERN-DEFAULT");
        if (o == null || !(o instanceof Pair))
            return null;
        return (ElementItem) (((Pair)o).getFirstEntry());
    }
    
    
    /**
     * Adds to updates a copy of the cell carrying the new amount, its table position and the
     * number type; a cell already holding that amount adds nothing, so unchanged months are left
     * out.
     */
    private void updateCell(ViewAbstractTableModel tableModel, int row, int classColumnNo, double amount, List<Cell> updates) {
        int tableModelColumnNo = tableModel.viewToTableModelColumn(tableModel.classToViewColumn(classColumnNo));
        Cell cell = tableModel.getCellAt(row, tableModelColumnNo);
        if (cell.getAmount() == amount)
            return;
        Cell newCell = cell.clone(cell.getCellItem());
        newCell.setAmount(amount);
        newCell.setTableModelColNo(tableModelColumnNo);
        newCell.setTableModelRowNo(row);
        newCell.setCellType(Cell.CELL_TYPE_NUMBER);
        updates.add(newCell);
    }
    
    /**
     * Does nothing unless MoveToJan.check accepts the table; reads the pattern code from class
     * column 54 and stops when that column is not shown.
     */
    public ArrayList<Cell> processCellChange(Application application, ViewAbstractTableModel tableModel, int row, int col, Cell before, Cell after) {
        MoveToJan moveToJan = new MoveToJan();

        ArrayList<Cell> updates = new ArrayList<Cell>();
        if (!moveToJan.check(tableModel))
            return updates;
        int viewColumnNo = tableModel.classToViewColumn(54);
        if (viewColumnNo < 0)
            return updates;
        int tableModelColumnNo = tableModel.viewToTableModelColumn(viewColumnNo);
        if (tableModelColumnNo == -1)
            return updates;
        Cell patternCodeCell = tableModel.getCellAt(row, tableModelColumnNo);
        if (patternCodeCell == null)
            return updates;
        
        int classColumnNo = tableModel.viewToClassColumn(tableModel.tableModelToViewColumn(col));
        // With code "ZZZ", edits in MoveToJan's spread columns are handed entirely to MoveToJan.
        if (patternCodeCell.getText().trim().equals("ZZZ") && (moveToJan.getSpreadClassColumnNos(null)).contains(classColumnNo))
            return moveToJan.processCellChange(application, tableModel, row, col, before, after);
        
        // A blank code is set to the default item's id on the table's own cell and also returned
        // as an element-item update, so the spread below uses the default pattern.
        if (patternCodeCell.getText().trim().length() == 0) {
            ElementItem defItem = getDefaultPatternItem(tableModel);
            if (defItem == null)
                return updates;
            patternCodeCell.setText(defItem.getElementItem());
            Cell newCell = patternCodeCell.clone(patternCodeCell.getCellItem());
            newCell.setTableModelColNo(tableModelColumnNo);
            newCell.setTableModelRowNo(row);
            newCell.setCellType(Cell.CELL_TYPE_ELEMENT_ITEM);
            updates.add(newCell);
            
        }
        double[] pattern = getPattern(tableModel, new ElementItem(new Element("Spread ID"), patternCodeCell.getText()), row);
        double requestedBudget = moveToJan.getRequestedBudgetAmount(tableModel, row);
        // Without a requested budget nothing is spread, though a filled-in default code is still
        // returned.
        if (Double.isNaN(requestedBudget))
            return updates;
        
        double[] results = new double[pattern.length];
        Arrays.fill(results, 0.0);
        double adjustment = requestedBudget;
        int c = 0;
        // Each month is rounded to 0 places, and the rounding remainder goes to the first month,
        // so the months add up to the budget. Example: 1000 spread at about 8.33% per month gives
        // 83 each, 996 in all, so month one becomes 87.
        for(double p: pattern) {
            double periodAmount = CommonUtilities.round(p/100 * requestedBudget, 0);
            adjustment -= periodAmount;
            results[c] = periodAmount;
            c++;
        }
        results[0] = results[0] + adjustment;
        
        // Month index 0 goes to class column 40 and index 11 to column 51.
        c = 40;
        for (double p: results) {
            updateCell(tableModel, row, c, p, updates);
            c++;
        }

        return updates;
    }
}
