/*
 * Keeps linked amount and percentage-increase columns of the Operating Plan balance view in step
 * when a user edits a cell, and derives amounts for paired accounts in retail departments.
 * loadParameters must run first. It fetches the Account and Department elements, builds an account
 * pairing map and a retail department list, and caches both on the table model together with a
 * column map, under three keys. processCellChange reads these back through the private getters,
 * which fall back to empty maps or lists. Without the cache, no lookup matches and an empty update
 * list is returned.
 */
package com.zalvorio.AddIns.NPC;

import com.zalvorio.AddIns.Common.Utilities;
import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewCellChangedClient;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewBalanceTableModel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewDataCellFormatter;
import com.zalvorio.Client.Transactions.CoreTransactions.LocksTransactions;
import com.zalvorio.Client.Transactions.CoreTransactions.ModelAdminTransactions;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.ElementSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.TreeSet;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewDataRow;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Utilities.Pair;
import com.zalvorio.ClientServer.Utilities.TreeMapSet;
import com.zalvorio.ClientServer.Utilities.TreeUtilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

/**
 * Holds no fields; all state shared between the two interface calls lives in the table model's
 * cache.
 */
public class NPCViewPercIncreases implements AddInViewCellChangedClient {

    @Override
    public void loadParameters(Application application, ViewAbstractTableModel tableModel) {
        // Only balance models read the cached data, so other models get nothing loaded.
        if (!(tableModel instanceof ViewBalanceTableModel)) {
            return;
        }

        // Loading runs once per table model. When all three cache keys are present, the server
        // round trips below are skipped; if any one is missing, all three are rebuilt.
        if (tableModel.getCachedItem("NPC-SALES-TO-COGS") != null && tableModel.getCachedItem("NPC-RETAIL") != null && tableModel.getCachedItem("NPC-COLS") != null) {
            return;
        }

        ElementSet es = new ModelAdminTransactions(application).getElements(application.getMainPipe());

        // Passes the elements reported as locked to releaseLocks before any item data is read.
        new LocksTransactions(application).releaseLocks(application.getMainPipe(),
                new ModelAdminDataModel(application).getLockedElements(es.getElements()), true);

        List<Element> elements = new ArrayList<Element>();
        elements.addAll(es.getElements());
        // Non-viewable elements are added so that Account and Department can still be found by the
        // loaders when they are hidden from views.
        elements.addAll(es.getNonViewableElements());

        TreeMap<ElementItem, ElementItem> salesToCogs = loadSalesToCogs(application, elements);

        tableModel.setCachedItem("NPC-SALES-TO-COGS", salesToCogs);

        List<ElementItem> retail = loadRetailDepartments(application, elements);

        tableModel.setCachedItem("NPC-RETAIL", retail);
        TreeMap<Integer, Integer> inputToPerc = new TreeMap<Integer, Integer>();
        TreeMap<Integer, Integer> percToInput = new TreeMap<Integer, Integer>();

        // Maps input class columns to their percentage-increase columns. Columns 1..12 map to
        // 2i+12, so 1 → 14, 3 → 18 and 12 → 36; columns 42..46 map to 48..56 in steps of two.
        for (int i = 1; i <= 12; i += 1) {
            inputToPerc.put(i, (2 * i) + 12);
        }

        inputToPerc.put(42, 48);
        inputToPerc.put(43, 50);
        inputToPerc.put(44, 52);
        inputToPerc.put(45, 54);
        inputToPerc.put(46, 56);

        // Builds the inverse map. All targets are distinct, so no entry is lost. Input keys (1–12,
        // 42–46) and percentage keys (even 14–36, even 48–56) do not overlap, so an edited column
        // is never of both kinds.
        for (int i : inputToPerc.keySet()) {
            int p = inputToPerc.get(i);

            percToInput.put(p, i);
        }

        // The Pair's first entry is input→percentage and its second is percentage→input; the two
        // getters below unpack them.
        tableModel.setCachedItem("NPC-COLS", new Pair(inputToPerc, percToInput));
    }

    /**
     * Returns the cached pairing map, or a fresh empty map when loadParameters has not stored one.
     */
    private TreeMap<ElementItem, ElementItem> getSalesToCogs(ViewAbstractTableModel tableModel) {
        Object o = tableModel.getCachedItem("NPC-SALES-TO-COGS");

        if (o != null && o instanceof TreeMap) {
            return (TreeMap) o;
        } else {
            return new TreeMap<ElementItem, ElementItem>();
        }
    }

    /**
     * Rebuilds the inverse of the cached pairing map on every call. If two keys share a value, the
     * key later in TreeMap order wins.
     */
    private TreeMap<ElementItem, ElementItem> getCogsToSales(ViewAbstractTableModel tableModel) {
        TreeMap<ElementItem, ElementItem> salesToCogs = getSalesToCogs(tableModel);
        TreeMap<ElementItem, ElementItem> cogsToSales = new TreeMap<ElementItem, ElementItem>();

        for (ElementItem sales : salesToCogs.keySet()) {
            cogsToSales.put(salesToCogs.get(sales), sales);
        }

        return cogsToSales;
    }

    /**
     * Maps each related Account item to the Account item that holds the relationship. Account is
     * found by equality against a probe instance, so the loaded element is sent to the server when
     * it exists.
     */
    private TreeMap<ElementItem, ElementItem> loadSalesToCogs(Application application, List<Element> elements) {
        Element account = new Element("Account");
        int i = elements.indexOf(account);

        if (i >= 0) {
            account = elements.get(i);
        }

        account = new ModelAdminTransactions(application).getElementItems(application.getMainPipe(), account, false, -1);
        // Clears the loaded flag so that relationship info is fetched again for all items.
        account.setRelationshipInfoLoaded(false);
        new ModelAdminTransactions(application).getElementItemRelationshipInfo(application.getMainPipe(), account, account.getAllElementItems());
        TreeMap<ElementItem, ElementItem> revToCogs = new TreeMap<ElementItem, ElementItem>();
        TreeMapSet<ElementItem> elementItems = new TreeMapSet();
        elementItems.addAll(account.getAllElementItems());

        // For each item, only its first related item that belongs to Account is used. A later item
        // pointing at the same related account overwrites the earlier entry.
        for (ElementItem elementItem : elementItems.values()) {
            if (elementItem.getElementItemRelationships().isEmpty()) {
                continue;
            }

            for (ElementItem relatedElementItem : elementItem.getElementItemRelationships()) {
                if (!relatedElementItem.getElement().equals(account)) {
                    continue;
                }

                // Swaps in the matching item from the loaded set when present, so keys come from
                // the loaded Account items.
                ElementItem raccount = elementItems.get(relatedElementItem);

                revToCogs.put((raccount != null ? raccount : relatedElementItem), elementItem);
                break;
            }
        }

        return revToCogs;
    }

    /**
     * Collects element items under every direct child of the named tree's root whose description
     * contains RETAIL in any case. Only each such node's direct element children are taken.
     */
    private List<ElementItem> loadRetailDepartments(Application application, List<Element> elements) {
        Element department = new Element("Department");
        int i = elements.indexOf(department);

        if (i >= 0) {
            department = elements.get(i);
        }

        // This probe tree is matched by name and replaced with the loaded instance when the tree
        // list holds an equal one.
        Tree tree = new Tree("Niagara Parks Commission");
        TreeSet treeSet = new ModelAdminTransactions(application).getTrees(application.getMainPipe());

        i = treeSet.getTrees().indexOf(tree);

        if (i >= 0) {
            tree = treeSet.getTrees().get(i);
        }

        tree = new ModelAdminTransactions(application).getTreeNodes(application.getMainPipe(), tree, true, department, false);

        List<ElementItem> retaildepts = new ArrayList<ElementItem>();

        for (TreeNodeContainer ntnc : TreeUtilities.getChildNodeContainers(tree.getRoot())) {
            if (ntnc.getTreeNode().getDescription().toUpperCase().contains("RETAIL")) {
                for (TreeNodeContainer tnc : ntnc.getElementChildren()) {
                    retaildepts.add(tnc.getTreeNode().getElementItem());
                }
            }
        }

        return retaildepts;
    }

    /**
     * Returns the cached retail list, or an empty list when absent, which makes every department
     * non-retail.
     */
    private List<ElementItem> getRetailDepartments(ViewAbstractTableModel tableModel) {
        Object o = tableModel.getCachedItem("NPC-RETAIL");

        if (o != null && o instanceof List) {
            return (List) o;
        } else {
            return new ArrayList<ElementItem>();
        }
    }

    /**
     * Returns the first entry of the cached Pair (input column → percentage column), or an empty
     * map when nothing is cached.
     */
    private TreeMap<Integer, Integer> getInputToPerc(ViewAbstractTableModel tableModel) {
        Object o = tableModel.getCachedItem("NPC-COLS");

        if (o != null && o instanceof Pair) {
            return (TreeMap) ((Pair) o).getFirstEntry();
        } else {
            return new TreeMap<Integer, Integer>();
        }
    }

    /**
     * Returns the second entry of the cached Pair (percentage column → input column), or an empty
     * map when nothing is cached.
     */
    private TreeMap<Integer, Integer> getPercToInput(ViewAbstractTableModel tableModel) {
        Object o = tableModel.getCachedItem("NPC-COLS");

        if (o != null && o instanceof Pair) {
            return (TreeMap) ((Pair) o).getSecondEntry();
        } else {
            return new TreeMap<Integer, Integer>();
        }
    }

    /**
     * Returns the extra cell writes caused by one edit; the edited cell itself is not in the list.
     * Only the Operating Plan class on a balance model is handled.
     */
    @Override
    public ArrayList<Cell> processCellChange(Application application,
            ViewAbstractTableModel tableModel,
            int row,
            int col,
            Cell before,
            Cell after) {
        ArrayList<Cell> updates = new ArrayList<Cell>();
        String cs = tableModel.getView().getClassOutline().getClassId();

        if (!cs.equalsIgnoreCase("Operating Plan")) {
            return updates;
        }

        if (!(tableModel instanceof ViewBalanceTableModel)) {
            return updates;
        }

        ViewBalanceTableModel balanceTableModel = (ViewBalanceTableModel) tableModel;
        double targetValue = 0;
        int targetClassColumnNo = 0;
        int percentageChangeViewColumn = 0;
        // The cached maps are keyed by physical class column, so the edited cell's physical number
        // is the lookup key.
        int changeColumnNo = before.getPhysicalColNo();

        boolean isAmountChange = getInputToPerc(tableModel).containsKey(changeColumnNo);

        // An edit to an input amount makes that amount the target value for the paired row, and
        // resets the linked percentage-increase column to 0.
        if (isAmountChange) {
            targetValue = after.getAmount();
            // Stores the view column just left of the edit. The paired-row check below reads this
            // column, and reads the column to its left as the percentage.
            percentageChangeViewColumn = tableModel.tableModelToViewColumn(col) - 1;
            targetClassColumnNo = tableModel.viewToClassColumn(tableModel.tableModelToViewColumn(col));

            int percColumnNo = (int) getInputToPerc(tableModel).get(changeColumnNo);

            Utilities.updateCell(tableModel,
                    row,
                    percColumnNo,
                    0d,
                    updates);
        }

        boolean isPercIncChange = getPercToInput(tableModel).containsKey(changeColumnNo);

        if (isPercIncChange) {
            // The base amount is read two view columns to the left of the edited percentage
            // column.
            int viewColumnNo = tableModel.classToViewColumn(changeColumnNo) - 2;
            percentageChangeViewColumn = tableModel.tableModelToViewColumn(col);
            int tableModelColumnNo = tableModel.viewToTableModelColumn(viewColumnNo);
            double base = tableModel.getNumberAt(row, tableModelColumnNo);
            double perc = after.getAmount();
            Object o = tableModel.getValueAt(row, col);

            if (o instanceof ViewDataCellFormatter) {
                ViewDataCellFormatter formatter = (ViewDataCellFormatter) o;

                // A column shown with reversed sign stores the opposite sign, so the typed
                // percentage is flipped before use.
                if (formatter.isReverseDisplayedSign()) {
                    perc *= -1f;
                }
            }

            // Example: base 1000 and perc 5 give round(1000 × 1.05) = 1050; with the sign
            // reversed, perc −5 gives 950.
            double newVal = CommonUtilities.round(base * ((perc + 100.00d) / 100.00d), 0);

            // The computed amount is written to the input column paired with this percentage
            // column, and also becomes the target value for the paired row.
            targetClassColumnNo = (int) getPercToInput(tableModel).get(changeColumnNo);
            targetValue = newVal;


            Utilities.updateCell(tableModel,
                    row,
                    targetClassColumnNo,
                    newVal,
                    updates);
        }

        // Classifies the edited cell by the Department and Account segments of its key.
        CellKey cellKey = after.getCellItem().getCellKey();
        ElementItem dept = cellKey.getKeySegmentItem(new Element("Department"));
        ElementItem acct = cellKey.getKeySegmentItem(new Element("Account"));
        List<ElementItem> retail = getRetailDepartments(tableModel);
        TreeMap<ElementItem, ElementItem> salesToCogs = getSalesToCogs(tableModel);
        TreeMap<ElementItem, ElementItem> cogsToSales = getCogsToSales(tableModel);
        boolean isRetailDept = retail.contains(dept);
        boolean isSalesAccount = salesToCogs.containsKey(acct);
        boolean isCogsAccount = cogsToSales.containsKey(acct);

        // When a key account in a retail department changes, this finds the mapped account's row
        // for the same department among all balance rows. The labelled block is left at the first
        // such row, even when that row is not written.
        cogsSearch:
        {
            if (isRetailDept && isSalesAccount) {
                ElementItem cogsAccount = salesToCogs.get(acct);
                ViewData data = tableModel.getDataModel().getData(tableModel.getVersion());

                for (Iterator iterator = data.getRootRow().getAllChildBalanceRows().iterator();
                        iterator.hasNext();) {
                    ViewDataRow cogsDataRow = (ViewDataRow) iterator.next();
                    CellKey cogsKey = cogsDataRow.getCellItem().getCellKey();

                    if (cogsAccount.equals(cogsKey.getKeySegmentItem(new Element("Account")))
                            && dept.equals(cogsKey.getKeySegmentItem(new Element("Department")))) {
                        // The paired row is written only when its checked column holds 0. Example:
                        // percentage 40 and target value 1050 give −round(420) = −420.
                        if (cogsDataRow.getValueAt(percentageChangeViewColumn) == 0) {
                            double percentageOfSales = cogsDataRow.getValueAt(percentageChangeViewColumn - 1);
                            double cogs = -(CommonUtilities.round((percentageOfSales * targetValue) / 100.00d, 0));
                            // The row index used for the write is the paired row's position among
                            // the expanded rows.
                            int cogsRow = balanceTableModel.getExpandedRows().indexOf(cogsDataRow);

                            Utilities.updateCell(tableModel,
                                    cogsRow,
                                    targetClassColumnNo,
                                    cogs,
                                    updates);
                        }

                        break cogsSearch;
                    }
                }
            }
        }

        // When a mapped account row in a retail department gets a percentage of 0, its amount is
        // rebuilt and written to this row's input column. The amount is the matching key-account
        // row's value one column right of the edit, times this row's value one column left,
        // divided by 100 and negated.
        if (isRetailDept && isCogsAccount && isPercIncChange && after.getAmount() == 0) {
            ElementItem salesAccount = cogsToSales.get(acct);
            ViewData data = tableModel.getDataModel().getData(tableModel.getVersion());

            for (Iterator iterator = data.getRootRow().getAllChildBalanceRows().iterator();
                    iterator.hasNext();) {
                ViewDataRow salesDataRow = (ViewDataRow) iterator.next();
                CellKey cogsKey = salesDataRow.getCellItem().getCellKey();

                if (salesAccount.equals(cogsKey.getKeySegmentItem(new Element("Account")))
                        && dept.equals(cogsKey.getKeySegmentItem(new Element("Department")))) {
                    double sales = salesDataRow.getValueAt(tableModel.tableModelToViewColumn(col + 1));
                    double percentageOfSales = tableModel.getViewDataRowAt(row).getValueAt(tableModel.tableModelToViewColumn(col - 1));
                    double cogs = -(CommonUtilities.round((percentageOfSales * sales) / 100.00d, 0));

                    Utilities.updateCell(tableModel,
                            row,
                            targetClassColumnNo,
                            cogs,
                            updates);

                    // Returns at the first matching row, so any later matches are ignored.
                    return updates;
                }
            }
        }

        return updates;
    }
}
