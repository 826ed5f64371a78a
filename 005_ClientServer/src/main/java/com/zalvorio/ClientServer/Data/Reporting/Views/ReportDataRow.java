/*
 * Builds and navigates the row tree of a generated report. Each row is a root, summary, balance,
 * line-item or layout row, and it holds its child rows, its line-item rows and its per-column
 * report cells. Rows link upward through parentRow, which addChildRow, addLineItem and
 * consolidateChildRow set. Rows are ordered by compareTo, which chains the parent, pivot type,
 * level, report row and row type, then an optional value sort, then identity keys. A value not
 * stored in a cell is summed by getValueAt from child balance and summary rows, rounded using the
 * ReportDefinition held on the root, and can be cached per column. Expand flags decide which rows
 * getAllExpandedChildRows returns and numbers, and the recursive recalc, cleanup and resort
 * methods walk cells, then children, then line items.
 */
package com.zalvorio.ClientServer.Data.Reporting.Views;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.CellItem;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportColumn;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportDefinition;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportLevel;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportRow;
import com.zalvorio.ClientServer.Data.Reporting.ReportCellFormatFactory;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Utilities.TreeMapSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

/**
 * Rows are equal, and are ordered, by their position in the tree rather than by identity. Two row
 * objects with the same parent, level, element item, tree node, report row and cell item are
 * treated as one entry among their siblings.
 */
public class ReportDataRow implements Serializable, XMLConvert, Comparable, Cloneable {

    private static final long serialVersionUID = 50000L;
    //row types
    public static final int ROW_TYPE_ROOT = 0;
    public static final int ROW_TYPE_SUMMARY = 1;
    public static final int ROW_TYPE_BALANCE = 2;
    /**
     * Line-item rows live in a parent's lineItemRows rather than its childRows. They tell
     * themselves apart by cellItem, or by lineItemNo when they have no cell item.
     */
    public static final int ROW_TYPE_LINE_ITEM = 3;
    public static final int ROW_TYPE_BLANK = 4;
    public static final int ROW_TYPE_TITLE = 5;
    /**
     * Calculated rows are skipped when getValueAt sums children, so a formula row never feeds its
     * parent's total.
     */
    public static final int ROW_TYPE_CALCULATED = 6;
    /**
     * Subtotal rows build their display text from their parent in toString(ReportDefinition). Like
     * titles and blanks, they do not count as data rows in removeEmptyChildren.
     */
    public static final int ROW_TYPE_AUTO_SUBTOTAL = 7;
    public static final int ROW_TYPE_LINEITEM_SUBTOTAL = 8;
    /**
     * Starts as ROW_TYPE_ROOT, so a row made with the no-argument constructor is a root unless
     * setRowType is called.
     */
    private int rowType = ROW_TYPE_ROOT;
    //pivot types
    public static final int NON_PIVOT = 0;
    /**
     * PIVOT_DETAIL and PIVOT_SINGLE_ROW both mark a row as its own pivot row in getPivotRow.
     * Because compareTo orders on pivot type right after the parent, pivot rows sort after
     * non-pivot siblings, and single-row pivots sort after detail pivots.
     */
    public static final int PIVOT_DETAIL = 1;
    public static final int PIVOT_SINGLE_ROW = 2;
    private int pivotType = NON_PIVOT;
    /**
     * Set on rows produced by consolidating a pivot. removeEmptyChildren keeps such rows when they
     * are empty unless it is told to drop them.
     */
    private boolean consolidatedPivot = false;
    //link to parent row
    private ReportDataRow parentRow;
    //level data
    private int reportLevelNo;
    /**
     * May stay null; getElementItem then returns ElementItem.placeHolderElementItem, so
     * comparisons and equality never see null.
     */
    private ElementItem elementItem;
    /**
     * May stay null; getTreeNode then returns TreeNode.placeHolderTreeNode for comparisons and
     * display.
     */
    private TreeNode treeNode;
    //balance row data
    private String rowDescription;
    /**
     * Stays -1 until the row is tied to a definition row. getReportRow falls back to a new
     * ReportRow when the definition has no row for this number.
     */
    private int reportRowNo = -1;
    //line item row data
    private transient CellItem cellItem;
    /**
     * Filled by setCellItem; getLineDescription returns an empty string while it is unset.
     */
    private String lineDescription;
    /**
     * Identity key for line-item rows that have no cellItem. equals and compareTo use it in place
     * of the cell item for those rows.
     */
    private int lineItemNo = -1;
    //cell data
    private transient TreeMapSet<CellItem> cellItems = new TreeMapSet(); //not persisted
    //links to child rows
    private TreeMapSet<ReportDataRow> childRows;
    /**
     * Line-item rows are kept apart from childRows, so the value roll-up through childRows never
     * includes them; getLineItemValuesAt sums them on request.
     */
    private TreeMapSet<ReportDataRow> lineItemRows;
    //report row values
    private TreeMapSet<ReportDataCell> reportCells;
    //expand flags
    private boolean expanded = false;
    //row groups
    private int rowCalcGroup = 0;
    //sort Seq No (this is used to force sorting on line item data etc in the correct order)
    private int sortSeqNo = 0;
    //visible Row Index
    private int visibleRowIndex = 0;
    //report level sort options
    //these must be set after a tree has been built up
    private int levelSortOption = 0;
    /**
     * columnSortType picks which getter compareTo reads for the sort column. columnSortOption
     * reuses COLUMN_SORT_NUMERIC to mean ascending, treats any other nonzero value as descending,
     * and uses COLUMN_SORT_NONE to turn value sorting off.
     */
    public static final int COLUMN_SORT_NONE = 0;
    public static final int COLUMN_SORT_NUMERIC = 1;
    public static final int COLUMN_SORT_TEXT = 2;
    public static final int COLUMN_SORT_DATE = 3;
    public static final int COLUMN_SORT_BOOLEAN = 4;
    //column sort type
    private int columnSortType = COLUMN_SORT_NONE;
    //sort option
    private int columnSortOption = 0;
    //report column to sort on
    private int sortColumn = -1;
    //pageIndex
    private int pageIndex = 0;
    //rowIndex
    private int rowIndex = 0;
    //parentRowIndex
    private int parentRowIndex = 0;
    //allocated flag
    private boolean allocated = false;
    //overlap
    private boolean overlap = false;
    //store summary values
    private boolean storeSummaryValues = false;
    /**
     * Holds per-column results of getValueAt's child roll-up. It is filled only while
     * storeSummaryValues is on and is dropped when that flag is switched off. Being transient, it
     * is rebuilt on demand after deserialization.
     */
    private transient TreeMap<Integer, Double> tempValues;
    //report definition
    private transient ReportDefinition reportDefintion; //not persisted

    /**
     * Builds a root row, with rowType kept at its ROW_TYPE_ROOT default and no parent. The root
     * must start expanded because getAllExpandedChildRows returns nothing from a collapsed row, so
     * otherwise no row would become visible.
     */
    public ReportDataRow() {
        super();
        //root row starts expanded
        expanded = true;
    }

    /**
     * Creates a row that points at the given parent but is not yet added to the parent's
     * collections; call addChildRow or addLineItem so the parent can find it. New rows start
     * collapsed.
     */
    public ReportDataRow(ReportDataRow parentRow, int rowType, int pivotType, int reportLevelNo, ElementItem elementItem, TreeNode treeNode) {
        super();
        this.parentRow = parentRow;
        this.rowType = rowType;
        this.pivotType = pivotType;
        this.reportLevelNo = reportLevelNo;
        this.elementItem = elementItem;
        this.treeNode = treeNode;
        this.expanded = false;
    }

    /**
     * Checks the raw field, so the walk stops at the real top row; each step then recurses into
     * the parent.
     */
    public ReportDataRow getRoot() {
        if (parentRow == null) {
            return this;
        }
        return getParentRow().getRoot();
    }

    /**
     * Deep-copies the subtree. super.clone leaves the clone sharing every field with this row, so
     * its child and line-item sets are replaced with new ones and refilled with recursive clones.
     * Cell items and report cells go into new sets filled from this row's entries. Any failure is
     * printed and rethrown as IllegalStateException.
     */
    @Override
    public ReportDataRow clone() {
        try {
            ReportDataRow clone = (ReportDataRow) super.clone();

            //child rows
            List<ReportDataRow> cchildren = clone.getChildRowsList();
            // Read before the sets are replaced, while the clone still holds this row's own sets.
            List<ReportDataRow> clines = clone.getLineItemRowsList();

            // Without new sets, the copies would be added into this row's own collections.
            clone.setChildRows(new TreeMapSet());
            clone.setLineItemRows(new TreeMapSet());

            for (ReportDataRow child : cchildren) {
                // addChildRow sets each copy's parent to the clone, so the copied subtree points
                // at the copy and not at the original tree.
                clone.addChildRow(child.clone());
            }
            for (ReportDataRow line : clines) {
                clone.addLineItem(line.clone());
            }
            //cell items
            TreeMapSet<CellItem> ccellItems = new TreeMapSet();
            ccellItems.addAll(getCellItems().values());
            clone.setCellItems(ccellItems);
            //report cells
            TreeMapSet<ReportDataCell> creportCells = new TreeMapSet();
            creportCells.addAll(getReportCells().values());
            clone.setReportCells(creportCells);

            return clone;
        }catch (Exception ex) {
            ex.printStackTrace();
            throw new IllegalStateException(ex);
        }
    }
    /**
     * Compares row type and pivot type first, and treats any two roots as equal. Otherwise the
     * parent (compared recursively), level, element item, tree node and report row must all match.
     * Line-item rows without a cell item are then compared by lineItemNo, and all other rows by
     * cell item. The getters substitute placeholders for a missing parent, element item, tree node
     * or cell item.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ReportDataRow)) {
            return false;
        }

        ReportDataRow in = (ReportDataRow) o;

        //test row Type
        if (in.getRowType() != getRowType()) {
            return false;
        }
        //test pivot type
        if (in.getPivotType() != getPivotType()) {
            return false;
        }
        //test for same root object
        if (getRowType() == ReportDataRow.ROW_TYPE_ROOT) {
            // Treating all roots as equal also ends the recursive parent comparison at the top of
            // each tree.
            return true;
        }
        //line item rows must be unique
        if (getRowType() == ReportDataRow.ROW_TYPE_LINE_ITEM && cellItem == null) {
            // A row without a cell item: lineItemNo takes the place of the cell item as the final
            // identity key.
            return getParentRow().equals(in.getParentRow()) &&
                    getReportLevelNo() == in.getReportLevelNo() &&
                    getElementItem().equals(in.getElementItem()) &&
                    getTreeNode().equals(in.getTreeNode()) &&
                    getReportRowNo() == in.getReportRowNo() &&
                    getLineItemNo() == in.getLineItemNo();
        }
        //default to checking based on level data
        return getParentRow().equals(in.getParentRow()) &&
                getReportLevelNo() == in.getReportLevelNo() &&
                getElementItem().equals(in.getElementItem()) &&
                getTreeNode().equals(in.getTreeNode()) &&
                getReportRowNo() == in.getReportRowNo() &&
                getCellItem().equals(in.getCellItem());
    }

    /**
     * Keys in order: roots first, then the parent row (recursively), pivot type, level, report row
     * and row type. Balance, summary and line-item rows then get the optional sort chosen by this
     * row's levelSortOption. After that come element item, tree node position, sortSeqNo,
     * lineItemNo for line items without a cell item, and finally the cell item. Only this row's
     * sort settings are read, so siblings need the same settings for a consistent order. An
     * argument that is not a row gives -1.
     */
    @Override
    public int compareTo(Object o) {
        if (!(o instanceof ReportDataRow)) {
            return -1;
        }
        int i = 0;
        ReportDataRow in = (ReportDataRow) o;
        //root branch always stays at top of list
        if (getRowType() == ReportDataRow.ROW_TYPE_ROOT && in.getRowType() == ReportDataRow.ROW_TYPE_ROOT) {
            return 0;
        } else if (getRowType() == ReportDataRow.ROW_TYPE_ROOT || in.getRowType() == ReportDataRow.ROW_TYPE_ROOT) {
            // Exactly one side is a root, and ROW_TYPE_ROOT is 0, so the difference is negative
            // when this row is the root. Example: a root (0) against a summary (1) gives -1, so
            // the root comes first.
            return getRowType() - in.getRowType();
        }
        //sort by parent Row
        i = getParentRow().compareTo(in.getParentRow());
        // Rows under different parents follow their parents' order, which keeps each subtree
        // together.
        if (i != 0) {
            return i;
        }
        //splits pivot rows out
        i = getPivotType() - in.getPivotType();
        if (i != 0) {
            return i;
        }
        //sort by report level
        i = getReportLevelNo() - in.getReportLevelNo();
        if (i != 0) {
            return i;
        }
        //sort by report row No
        i = getReportRowNo() - in.getReportRowNo();
        if (i != 0) {
            return i;
        }
        //sort by row Type
        i = getRowType() - in.getRowType();
        if (i != 0) {
            return i;
        }
        //sortable rows
        if (isSortableRow()) {
            //sort summary, balance and line item rows on data based on level option
        switch (levelSortOption) {
                // Option 1 orders by element item description before falling back to the fixed
                // keys.
                case 1:
                    i = new ElementItem.DescriptionSort().compare(getElementItem(), in.getElementItem());
                    if (i != 0) {
                        return i;
                    }
                    break;
                // Option 2 orders by the value in sortColumn, read with the getter that matches
                // columnSortType; ties fall through to the fixed keys below.
                case 2:
            //sort by value based on column options
            switch (columnSortType) {
                case ReportDataRow.COLUMN_SORT_NUMERIC:
                    if (sortColumn >= 0) {
                        if (columnSortOption != ReportDataRow.COLUMN_SORT_NONE) {
                            //use value based sort
                            double v1 = getValueAt(sortColumn);
                            double v2 = in.getValueAt(sortColumn);
                            i = Double.compare(v1, v2);
                            if (i != 0) {
                                // Option 1 keeps ascending order and other nonzero options reverse
                                // it. Example: values 5 and 9 give -1, but with option 2 the
                                // result is 1, so 9 sorts first.
                                return (columnSortOption == ReportDataRow.COLUMN_SORT_NUMERIC) ? i : 0 - i;
                            }
                        }
                    }
                    break;
                case ReportDataRow.COLUMN_SORT_TEXT:
                    if (sortColumn >= 0) {
                        if (columnSortOption != ReportDataRow.COLUMN_SORT_NONE) {
                            //use value based sort
                            String t1 = getTextAt(sortColumn);
                            String t2 = in.getTextAt(sortColumn);
                            // getTextAt returns an empty string for a missing cell, so in
                            // ascending order rows without a cell sort before any non-empty text.
                            i = t1.compareTo(t2);
                            if (i != 0) {
                                return (columnSortOption == ReportDataRow.COLUMN_SORT_NUMERIC) ? i : 0 - i;
                            }
                        }
                    }
                    break;
                case ReportDataRow.COLUMN_SORT_DATE:
                    if (sortColumn >= 0) {
                        if (columnSortOption != ReportDataRow.COLUMN_SORT_NONE) {
                            //use value based sort
                            Date d1 = getDateAt(sortColumn);
                            Date d2 = in.getDateAt(sortColumn);
                            // When both dates are null, control falls through to the fixed keys. A
                            // single null sorts last when ascending and first when descending.
                            if (!(d1 == null && d2 == null)) {
                                if (d1 == null && d2 != null) {
                                    return (columnSortOption == ReportDataRow.COLUMN_SORT_NUMERIC) ? 1 : -1;
                                } else if (d1 != null && d2 == null) {
                                    return (columnSortOption == ReportDataRow.COLUMN_SORT_NUMERIC) ? -1 : 1;
                                }
                                i = d1.compareTo(d2);
                                if (i != 0) {
                                    return (columnSortOption == ReportDataRow.COLUMN_SORT_NUMERIC) ? i : 0 - i;
                                }
                            }
                        }
                    }
                    break;
                case ReportDataRow.COLUMN_SORT_BOOLEAN:
                    if (sortColumn >= 0) {
                        if (columnSortOption != ReportDataRow.COLUMN_SORT_NONE) {
                            //use value based sort
                            boolean b1 = getBooleanAt(sortColumn);
                            boolean b2 = in.getBooleanAt(sortColumn);
                            // Boxed Boolean comparison puts false before true, and missing cells
                            // read as false.
                            i = ((Boolean) b1).compareTo(b2);
                            if (i != 0) {
                                return (columnSortOption == ReportDataRow.COLUMN_SORT_NUMERIC) ? i : 0 - i;
                            }
                        }
                    }
                    break;
                case ReportDataRow.COLUMN_SORT_NONE:
                default:
                    break;
            }
            break;
                case 0:
                default:
                    break;
            }
        }
        //sort by element item
        i = getElementItem().compareTo(in.getElementItem());
        if (i != 0) {
            return i;
        }
        //sort by tree Node
        i = new TreeNode.TreePositionComparator().compare(getTreeNode(), in.getTreeNode());
        if (i != 0) {
            return i;
        }
        //sort by abstract sort No
        i = getSortSeqNo() - in.getSortSeqNo();
        // sortSeqNo lets the code that builds the tree force an order among rows that match on
        // every key above.
        if (i != 0) {
            return i;
        }
        //test for detail rows
        if (getRowType() == ReportDataRow.ROW_TYPE_LINE_ITEM && cellItem == null) {
            //sort by line item No
            i = getLineItemNo() - in.getLineItemNo();
            // Line items without a cell item are told apart by lineItemNo.
            if (i != 0) {
                return i;
            }
        }
        //sort by cell item
        i = getCellItem().compareTo(in.getCellItem());
        // Final key; rows that match here return 0 and are treated as the same entry.
        if (i != 0) {
            return i;
        }
        //default to zero if still cannot find a difference
        return 0;
    }

    /**
     * These are the only row types whose order the level and column sort options can change.
     */
    public boolean isSortableRow() {
        return (getRowType() == ReportDataRow.ROW_TYPE_BALANCE ||
                getRowType() == ReportDataRow.ROW_TYPE_SUMMARY ||
                getRowType() == ReportDataRow.ROW_TYPE_LINE_ITEM);
    }

    /**
     * Builds a probe ReportDataCell for this row and column, and returns the stored cell matching
     * it or null.
     */
    public ReportDataCell getCellAt(int reportColumn) {
        ReportDataCell cell = new ReportDataCell(this, reportColumn);
        return getReportCells().get(cell);
    }
    public List<ReportDataCell> getCells() {
        // Returns a copy, so callers can change the list without touching the row's cell set.
        return new ArrayList(getReportCells().values());
    }
    /**
     * Order of lookup: a stored cell value is returned unchanged; otherwise a cached roll-up is
     * used if storeSummaryValues is on; otherwise the recursive sum of child balance and summary
     * rows is computed, rounded by the root's definition, and cached when enabled. Example: a
     * summary with no cell of its own and balance children holding 10.25 and 5.5 in column 3 sums
     * to 15.75 before rounding to the decimals the definition gives for that cell. A row with no
     * cell and no such children returns 0.
     */
    public double getValueAt(int reportColumn) {
        //applies to: balance rows, summary rows
        ReportDataCell cell = getCellAt(reportColumn);
        if (cell != null) {
            return cell.getValue();
        }
        //if summary values available for this row then returns these first
        if (isStoreSummaryValues() && tempValues != null && tempValues.containsKey(reportColumn)) {
            // The cache is not refreshed when children change; switching storeSummaryValues off
            // clears it.
            return tempValues.get(reportColumn);
        }
        //otherwise calc values
        double val = 0;
        for (ReportDataRow row : getChildRows().values()) {
            //only get values for child summary or balance rows
            //do not include calculated values
            //do not include line items
            if (row.getRowType() == ReportDataRow.ROW_TYPE_BALANCE || row.getRowType() == ReportDataRow.ROW_TYPE_SUMMARY) {
                val += row.getValueAt(reportColumn);
            }
        }
        //apply rounding
        ReportDataRow root = getRoot();
        // Rounding needs the definition stored on the root. It is skipped when the root has no
        // definition or the definition has no pivot level.
        if (root != null) {
            ReportDefinition reportDefinition = root.getReportDefintion();
            if (reportDefinition != null) {
                ReportLevel pivot = reportDefinition.getPivotLevel();
                if (pivot != null) {
                    // The number of decimals depends on the report row found at the pivot level
                    // above this row, via getParentReportRowNo.
                    int decimals = reportDefinition.getNoDecimalsForCell(getElementItem(), reportColumn, getReportLevelNo(), getParentReportRowNo(pivot.getSeqNo()));
                    val = CommonUtilities.round(val, decimals);
                }
            }
        }
        //if store summary values
        if (isStoreSummaryValues()) {
            //inits value if not already present
            if (tempValues == null) {
                tempValues = new TreeMap();
            }
            //stores results
            tempValues.put(reportColumn, val);
        }
        return val;
    }

    /**
     * Sums getValueAt over this row's line-item rows. Subtotals and any other row type in the
     * line-item set are skipped, and the result is 0 when there are none.
     */
    public double getLineItemValuesAt(int reportColumn) {
        double val = 0d;
        for (ReportDataRow lineItem : getLineItemRowsList()) {
            if (lineItem.getRowType() != ReportDataRow.ROW_TYPE_LINE_ITEM) {
                continue;
            }
            val += lineItem.getValueAt(reportColumn);
        }
        return val;
    }

    /**
     * Missing cells read as an empty string, never null.
     */
    public String getTextAt(int columnNo) {
        ReportDataCell cell = getCellAt(columnNo);
        if (cell != null) {
            return cell.getText();
        }
        return "";
    }

    /**
     * Missing cells read as null.
     */
    public Date getDateAt(int columnNo) {
        ReportDataCell cell = getCellAt(columnNo);
        if (cell != null) {
            return cell.getDate();
        }
        return null;
    }

    /**
     * Missing cells read as false.
     */
    public boolean getBooleanAt(int columnNo) {
        ReportDataCell cell = getCellAt(columnNo);
        if (cell == null) {
            return false;
        }
        return cell.getBoolean();
    }

    public void addCell(ReportDataCell cell) {
        //applies to: balance rows, summary rows
        getReportCells().add(cell);
    }

    public void addCells(List<ReportDataCell> cells) {
        //applies to: balance rows, summary rows
        for (ReportDataCell cell : cells) {
            addCell(cell);
        }
    }

    /**
     * Each child gets this row as its parent through addChildRow.
     */
    public void addChildRows(List<ReportDataRow> children) {
        //applies to all rows
        for (ReportDataRow child : children) {
            addChildRow(child);
        }
    }

    /**
     * The parent is set before adding because equals and compareTo compare parents first, so the
     * child's place in the set depends on it.
     */
    public void addChildRow(ReportDataRow child) {
        //applies to all rows
        child.setParentRow(this);
        getChildRows().add(child);
    }

    /**
     * Merges a child into this row's children. A child at a new position is simply added. When an
     * equal row already exists, a balance row absorbs the incoming cell items and line items, and
     * any other row merges the incoming grandchildren into the existing row recursively. In the
     * merge case the incoming row itself is not added.
     */
    public void consolidateChildRow(ReportDataRow child) {
        //applies to all rows
        child.setParentRow(this);
        // The parent must already be set here, because contains and get find the match with an
        // equality test that compares parents.
        if (!getChildRows().contains(child)) {
            addChildRow(child);
            return;
        }
        //get the existing row
        ReportDataRow existing = getChildRows().get(child);
        //if existing is a balance then merge the child rows
        if (existing.getRowType() == ReportDataRow.ROW_TYPE_BALANCE) {
            //merges cell items
            existing.getCellItems().addAll(child.getCellItems().values());
            //merges line items
            existing.addLineItems(child.getLineItemRowsList());
        } else {
            //else summary row so consolidate each of the child rows within the summary
            for (ReportDataRow childChild : child.getChildRowsList()) {
                existing.consolidateChildRow(childChild);
            }
        }
    }

    /**
     * Line items go into the line-item set, not the child set, so getValueAt's roll-up skips them.
     */
    public void addLineItem(ReportDataRow lineItem) {
        lineItem.setParentRow(this);
        getLineItemRows().add(lineItem);
    }

    public void addLineItems(List<ReportDataRow> lineItems) {
        for (ReportDataRow lineItem : lineItems) {
            addLineItem(lineItem);
        }
    }

    /**
     * Lists the distinct rowCalcGroup numbers of this row's data siblings (balance, line-item,
     * summary or calculated rows), excluding this row, in sibling order. Pass lineItems true to
     * read the parent's line-item set instead of its child set. A row with no parent set sees the
     * new empty root from getParentRow and gets an empty list.
     */
    public List<Integer> getRowGroups(boolean lineItems) {
        List<Integer> groups = new ArrayList();
        if (getParentRow() == null) {
            return groups;
        }
        TreeMapSet<ReportDataRow> children = getParentRow().getChildRows();
        if (lineItems) {
            children = getParentRow().getLineItemRows();
        }
        for (ReportDataRow row : children.values()) {
            //exclude this own row from the list
            if (row.equals(this)) {
                continue;
            }
            //add balance, detail, summary and calculated rows only
            if (row.getRowType() != ReportDataRow.ROW_TYPE_BALANCE &&
                    row.getRowType() != ReportDataRow.ROW_TYPE_LINE_ITEM &&
                    row.getRowType() != ReportDataRow.ROW_TYPE_SUMMARY &&
                    row.getRowType() != ReportDataRow.ROW_TYPE_CALCULATED) {
                continue;
            }
            if (groups.contains(row.getRowCalcGroup())) {
                continue;
            }
            groups.add(row.getRowCalcGroup());
        }
        return groups;
    }

    /**
     * Sums getValueAt per rowCalcGroup over the same siblings as getRowGroups, keeping only groups
     * listed in validGroups. Example: siblings in groups 1, 1 and 2 holding 10, 5 and 3 give
     * {1=15.0, 2=3.0} with validGroups [1, 2], and {2=3.0} with [2].
     */
    public TreeMap<Integer, Double> getRowGroupValues(int reportColumn, boolean lineItems, List<Integer> validGroups) {
        TreeMap<Integer, Double> groups = new TreeMap();
        if (getParentRow() == null) {
            return groups;
        }
        TreeMapSet<ReportDataRow> children = getParentRow().getChildRows();
        if (lineItems) {
            children = getParentRow().getLineItemRows();
        }
        for (ReportDataRow row : children.values()) {
            //exclude this own row from the list
            if (row.equals(this)) {
                continue;
            }
            //add balance, detail, summary and calculated rows only
            if (row.getRowType() != ReportDataRow.ROW_TYPE_BALANCE &&
                    row.getRowType() != ReportDataRow.ROW_TYPE_LINE_ITEM &&
                    row.getRowType() != ReportDataRow.ROW_TYPE_SUMMARY &&
                    row.getRowType() != ReportDataRow.ROW_TYPE_CALCULATED) {
                continue;
            }
            if (!validGroups.contains(row.getRowCalcGroup())) {
                continue;
            }
            double val = 0;
            if (groups.containsKey(row.getRowCalcGroup())) {
                val = groups.get(row.getRowCalcGroup());
            }
            val += row.getValueAt(reportColumn);
            groups.put(row.getRowCalcGroup(), val);
        }
        return groups;
    }

    /**
     * True when this row is the first summary or balance row among its parent's children; rows of
     * other types before it are ignored. A row with no parent set sees an empty new root and gets
     * false.
     */
    public boolean isTopRow() {
        if (getParentRow() == null) {
            //no parent so not a top row
            return false;
        }
        //loop through detail rows
        for (ReportDataRow row : getParentRow().getChildRows().values()) {
            if (row.getRowType() != ReportDataRow.ROW_TYPE_SUMMARY
                    && row.getRowType() != ReportDataRow.ROW_TYPE_BALANCE) {
                continue;
            }
            if (row.equals(this)) {
                //row found to be top row
                return true;
            } else {
                //some other row found first so not top row
                return false;
            }
        }
        return false;
    }

    /**
     * Balance rows supply their own cell item keys. Every other row concatenates the keys of its
     * child subtree, so a summary returns the keys of all balances beneath it. Line-item sets are
     * never visited.
     */
    public List<CellKey> getUnderlyingCellKeys() {
        List<CellKey> keys = new ArrayList();
        if (getRowType() == ROW_TYPE_BALANCE) {
            return getRowCellKeys();
        }
        for (ReportDataRow child : getChildRows().values()) {
            keys.addAll(child.getUnderlyingCellKeys());
        }
        return keys;
    }

    /**
     * Builds a depth-first list of descendants: each child, then that child's line items, then the
     * child's own descendants. This row's own line items are not included, and the order follows
     * the child set.
     */
    public ArrayList<ReportDataRow> getAllChildRows() {
        ArrayList<ReportDataRow> children = new ArrayList();
        ArrayList<ReportDataRow> list = new ArrayList(getChildRows().values());
        for (ReportDataRow child : list) {
            children.add(child);
            //add line items rows
            children.addAll(child.getLineItemRowsList());
            children.addAll(child.getAllChildRows());
        }
        return children;
    }

    /**
     * This row followed by getAllChildRows; this row's own line items are left out.
     */
    public ArrayList<ReportDataRow> getAllRows() {
        ArrayList<ReportDataRow> rows = new ArrayList();
        rows.add(this);
        rows.addAll(getAllChildRows());
        return rows;
    }

    /**
     * Filters getAllChildRows to rows whose reportLevelNo equals the level's seqNo.
     */
    public ArrayList<ReportDataRow> getAllChildRowsForLevel(ReportLevel level) {
        ArrayList<ReportDataRow> levelChildren = new ArrayList();
        ArrayList<ReportDataRow> children = getAllChildRows();
        for (ReportDataRow child : children) {
            if (child.getReportLevelNo() == level.getSeqNo()) {
                levelChildren.add(child);
            }
        }
        return levelChildren;
    }

    /**
     * Returns the balance rows anywhere below this row that hold at least one report cell.
     */
    public ArrayList<ReportDataRow> getAllChildBalanceRows() {
        ArrayList<ReportDataRow> balanceRows = new ArrayList();
        ArrayList<ReportDataRow> children = getAllChildRows();
        for (ReportDataRow child : children) {
            if (child.getRowType() != ROW_TYPE_BALANCE) {
                continue;
            }
            if (child.getReportCells().size() <= 0) {
                continue;
            }
            balanceRows.add(child);
        }
        return balanceRows;
    }

    /**
     * Returns the rows visible under this row: nothing when collapsed, otherwise each child
     * followed by its own visible rows, then this row's line items after all children. When called
     * on a root, it also writes 0, 1, 2… into visibleRowIndex in list order, so indexes are
     * refreshed only by a call on the root.
     */
    public ArrayList<ReportDataRow> getAllExpandedChildRows() {
        ArrayList<ReportDataRow> children = new ArrayList();
        if (!isExpanded()) {
            return children;
        }

        for (ReportDataRow child : getChildRowsList()) {
            children.add(child);
            children.addAll(child.getAllExpandedChildRows());
        }

        for (ReportDataRow line : getLineItemRowsList()) {
            children.add(line);
        }

        //if this is the root
        if (getRowType() == ROW_TYPE_ROOT) {
            //set the visible row no for all child rows
            int i = 0;
            for (ReportDataRow child : children) {
                child.setVisibleRowIndex(i);
                i++;
            }
        }
        return children;
    }

    /**
     * Returns the rows that make up this row's total as shown. That is the row itself when it is
     * collapsed or childless. Otherwise it is every visible balance row and every visible
     * collapsed summary, skipping expanded summaries whose figures appear through their own
     * children.
     */
    public List<ReportDataRow> getRollupChildRows() {
        ArrayList<ReportDataRow> rollups = new ArrayList();
        if (!isExpanded() || getChildCount() == 0) {
            rollups.add(this);
            return rollups;
        }
        ArrayList<ReportDataRow> expandedRows = getAllExpandedChildRows();
        for (ReportDataRow rollup : expandedRows) {
            //skip expanded summary rows
            if (rollup.getRowType() == ROW_TYPE_SUMMARY && rollup.isExpanded()) {
                continue;
            }
            //add balance and collapsed summary rows
            if (rollup.getRowType() == ROW_TYPE_BALANCE || rollup.getRowType() == ROW_TYPE_SUMMARY) {
                rollups.add(rollup);
            }
        }
        return rollups;
    }

    /**
     * Expands every ancestor up to, but excluding, the root, so this row appears in
     * getAllExpandedChildRows; the row's own flag is left alone.
     */
    public void expandPath() {
        //expand only parent rows
        ReportDataRow parent = getParentRow();
        while (parent != null && parent.getRowType() != ReportDataRow.ROW_TYPE_ROOT) {
            parent.setExpanded(true);
            parent = parent.getParentRow();
        }
    }

    /**
     * Makes this row visible and opens its whole subtree. Only summary rows with children and
     * balance rows with line items are expanded, since those are the only rows that can open.
     */
    public void expandFullPath() {
        expandPath();
        //expand self if summary row and is expandable
        if (getRowType() == ROW_TYPE_SUMMARY && getChildCount() > 0) {
            setExpanded(true);
        }
        //expand self if broken balance and is expandable
        if (getRowType() == ROW_TYPE_BALANCE && getLineItemCount() > 0) {
            setExpanded(true);
        }
        //expand all children
        for (ReportDataRow row : getAllChildRows()) {
            //expand summary row and is expandable
            if (row.getRowType() == ROW_TYPE_SUMMARY && row.getChildCount() > 0) {
                row.setExpanded(true);
            }
            //expand broken balance and is expandable
            if (row.getRowType() == ROW_TYPE_BALANCE && row.getLineItemCount() > 0) {
                row.setExpanded(true);
            }
        }
    }

    /**
     * True when nothing under this row can still be opened. Non-data rows and rows with nothing
     * beneath them count as fully expanded. A balance row with line items needs its flag set. A
     * summary needs its flag set and every child fully expanded.
     */
    public boolean isRowFullyExpanded() {
        //only consider balance and summary rows
        if (getRowType() != ROW_TYPE_SUMMARY && getRowType() != ROW_TYPE_BALANCE) {
            return true;
        }
        //broken balance rows
        if (getRowType() == ROW_TYPE_BALANCE) {
            if (getLineItemCount() == 0) {
                //not expandable so return true
                return true;
            }
            return isExpanded();
        }
        //summary rows
        if (getChildCount() == 0) {
            return true;
        }
        if (!isExpanded() && getChildCount() > 0) {
            return false;
        }

        for (ReportDataRow child : getChildRows().values()) {
            //if any child is not true then return false
            if (!child.isRowFullyExpanded()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Opens this row and, for summaries and the root, recurses into every child. Balance rows open
     * only when they have line items and do not recurse. Other row types and childless rows are
     * left as they are.
     */
    public void expandAll() {
        if (getRowType() == ROW_TYPE_BALANCE) {
            if (getLineItemCount() == 0) {
                return;
            }
            //expand
            setExpanded(true);
            return;
        }
        if (getRowType() != ROW_TYPE_SUMMARY && getRowType() != ROW_TYPE_ROOT) {
            return;
        }
        if (getChildCount() == 0) {
            return;
        }
        setExpanded(true);
        for (ReportDataRow child : getChildRows().values()) {
            child.expandAll();
        }
    }

    /**
     * True when something at or below this row could still be opened: a collapsed balance with
     * line items, a collapsed summary or root with children, or any expandable child.
     */
    public boolean isExpandable() {
        //expandable rows are balance rows with non line items and summary row with non expanded children
        if (getRowType() == ReportDataRow.ROW_TYPE_BALANCE) {
            if (getLineItemCount() > 0 && !isExpanded()) {
                return true;
            } else {
                return false;
            }
        } else if (getRowType() != ReportDataRow.ROW_TYPE_SUMMARY && getRowType() != ReportDataRow.ROW_TYPE_ROOT) {
            return false;
        }
        if (getChildCount() > 0 && !isExpanded()) {
            return true;
        }
        if (getChildCount() == 0) {
            return false;
        }
        for (ReportDataRow child : getChildRows().values()) {
            if (child.isExpandable()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Closes every row in the subtree except the root, which stays expanded so its direct children
     * remain listed by getAllExpandedChildRows.
     */
    public void collapseAll() {
        if (getRowType() != ROW_TYPE_ROOT) {
            setExpanded(false);
        }
        for (ReportDataRow child : getChildRows().values()) {
            child.collapseAll();
        }
    }

    /**
     * Mirror of isExpandable. The root itself never counts as collapsable and answers true only
     * when some row beneath it is.
     */
    public boolean isCollapsable() {
        //collapsable rows are balance rows with expanded line items and summary row with collapsable rows
        if (getRowType() == ReportDataRow.ROW_TYPE_BALANCE) {
            if (getLineItemCount() > 0 && isExpanded()) {
                return true;
            } else {
                return false;
            }
        } else if (getRowType() != ReportDataRow.ROW_TYPE_SUMMARY && getRowType() != ReportDataRow.ROW_TYPE_ROOT) {
            return false;
        }
        if (getRowType() == ReportDataRow.ROW_TYPE_SUMMARY && getChildCount() > 0 && isExpanded()) {
            return true;
        }
        if (getChildCount() == 0) {
            return false;
        }
        for (ReportDataRow child : getChildRows().values()) {
            if (child.isCollapsable()) {
                return true;
            }
        }
        return false;
    }

    public int getChildCount() {
        return getChildRows().size();
    }

    public int getLineItemCount() {
        return getLineItemRows().size();
    }

    /**
     * Gives display text for the row, indented two spaces per report level. Fixed-type rows are
     * handled by row type first. Other rows use the report row title when that row's type is 1,
     * and otherwise build text from the level type. Subtotal rows append their parent's text, so
     * the call recurses upward.
     */
    public String toString(ReportDefinition reportDefinition) {
        ReportRow reportRow = reportDefinition.getReportRow(getReportRowNo());
        //get by row Type
        switch (getRowType()) {
            case ReportDataRow.ROW_TYPE_ROOT:
                return "Root";
            case ReportDataRow.ROW_TYPE_LINE_ITEM:
                return CommonUtilities.repeat("  ", getReportLevelNo()) + getLineDescription();
            case ReportDataRow.ROW_TYPE_BLANK:
                return "";
            case ReportDataRow.ROW_TYPE_TITLE:
                return CommonUtilities.repeat("  ", getReportLevelNo()) + reportRow.getRowTitle();
            case ReportDataRow.ROW_TYPE_CALCULATED:
                if (reportRow != null) {
                    return CommonUtilities.repeat("  ", getReportLevelNo()) + reportRow.getRowTitle() + " " + reportRow.getFormula();
                } else {
                    return CommonUtilities.repeat("  ", getReportLevelNo()) + "XXXXXX";
                }
            case ReportDataRow.ROW_TYPE_AUTO_SUBTOTAL:
                return CommonUtilities.repeat("  ", getReportLevelNo()) + "SUBTOTAL " + getParentRow().toString(reportDefinition);
            case ReportDataRow.ROW_TYPE_LINEITEM_SUBTOTAL:
                return CommonUtilities.repeat("  ", getReportLevelNo()) + "LI SUBTOTAL " + getParentRow().toString(reportDefinition);
        }


        //check for report row title
        if (reportRow != null && reportRow.getRowType() == 1) {
            return CommonUtilities.repeat("  ", getReportLevelNo()) + reportRow.getRowTitle();
        }
        //get by level type
        ReportLevel reportLevel = getReportLevel(reportDefinition);
        if (reportLevel == null) {
            return "XXX";
        }
        // Level types 0 and 1 show the element item, type 2 shows the tree node, and any other
        // type shows both.
        switch (reportLevel.getType()) {
            case 0:
            case 1:
                return CommonUtilities.repeat("  ", getReportLevelNo()) + getElementItem().getMaskedElementItem() + " " + getElementItem().getDescription();
            case 2:
                return CommonUtilities.repeat("  ", getReportLevelNo()) + getTreeNode().toString();
            default:
                return CommonUtilities.repeat("  ", getReportLevelNo()) + getElementItem().getMaskedElementItem() + " " + getElementItem().getDescription() + getTreeNode().toString();
        }
    }

    /**
     * Produces multi-line text listing every descendant from getAllChildRows. Each line shows the
     * row's level, pivot type, report row and row type, then one entry per report column read
     * through the getter that matches the column kind. Blank and title rows show only title
     * columns.
     */
    public String toHierarchyString(ReportDefinition reportDefinition) {
        StringBuilder sb = new StringBuilder();

        for (ReportDataRow row : getAllChildRows()) {
            sb.append(CommonUtilities.repeat("  ", row.getReportLevelNo()));
            sb.append(" (  ").append(row.getReportLevelNo()).append(" ").append(row.getPivotType()).append(" ").append(row.getReportRowNo()).append(" ").append(row.getRowType()).append(") ");
            for (ReportColumn reportColumn : reportDefinition.getReportColumns()) {
                //ignore empty rows apart from title columns
                if ((row.getRowType() == ReportDataRow.ROW_TYPE_BLANK || row.getRowType() == ReportDataRow.ROW_TYPE_TITLE) 
                        && !reportColumn.isTitleColumn()) {
                    continue;
                }
                sb.append("(").append(reportColumn.getSeqNo()).append(") ");
                if (reportColumn.isTitleColumn()) {
                    sb.append(row.toString(reportDefinition));
                } else if (reportColumn.isNumericColumn()) {
                    sb.append(row.getValueAt(reportColumn.getSeqNo()));
                } else if (reportColumn.isTextColumn()) {
                    sb.append(row.getTextAt(reportColumn.getSeqNo()));
                } else if (reportColumn.isDateColumn()) {
                    sb.append(row.getDateAt(reportColumn.getSeqNo()));
                } else if (reportColumn.isBooleanColumn()) {
                    sb.append(row.getTextAt(reportColumn.getSeqNo()));
                }
                sb.append("   ");
            }
            sb.append("\n");
        }
        return sb.toString();
    }

    /*
     * XMLConvert methods
     */
    @Override
    public boolean fromXML(String xml) {
        return false;
    }

    @Override
    public String toXML() {
        return "";
    }

    /*
     * getters and setters
     */
    public int getRowType() {
        return rowType;
    }

    public void setRowType(int rowType) {
        this.rowType = rowType;
    }

    public int getPivotType() {
        return pivotType;
    }

    public void setPivotType(int pivotType) {
        this.pivotType = pivotType;
    }

    /**
     * Never returns null: a row without a parent gets a new, unattached root row on each call.
     * That root equals any other root, so parentless rows compare their parents as equal.
     */
    public ReportDataRow getParentRow() {
        if (parentRow == null) {
            return new ReportDataRow();
        }
        return parentRow;
    }

    public void setParentRow(ReportDataRow parentRow) {
        this.parentRow = parentRow;
    }

    public int getReportLevelNo() {
        return reportLevelNo;
    }

    public void setReportLevelNo(int reportLevelNo) {
        this.reportLevelNo = reportLevelNo;
    }

    public ElementItem getElementItem() {
        if (elementItem == null) {
            return ElementItem.placeHolderElementItem;
        }
        return elementItem;
    }

    public void setElementItem(ElementItem elementItem) {
        this.elementItem = elementItem;
    }

    public TreeNode getTreeNode() {
        if (treeNode == null) {
            return TreeNode.placeHolderTreeNode;
        }
        return treeNode;
    }

    public void setTreeNode(TreeNode treeNode) {
        this.treeNode = treeNode;
    }

    public int getReportRowNo() {
        return reportRowNo;
    }

    public void setReportRowNo(int reportRowNo) {
        this.reportRowNo = reportRowNo;
    }

    /**
     * Climbs while this row is deeper than pivotLevelNo and is not the root, then returns the
     * report row number of the first row at or above the pivot level. Example: with pivot level 2,
     * a row at level 4 moves to its level-3 parent, then to the level-2 grandparent, whose
     * reportRowNo is returned. A parentless row stops at the new root from getParentRow, whose
     * reportRowNo is -1.
     */
    public int getParentReportRowNo(int pivotLevelNo) {
        //recurse up the tree to find the first report row not below the pivot level
        if (getReportLevelNo() > pivotLevelNo && getParentRow() != null && getRowType() != ROW_TYPE_ROOT) {
            return getParentRow().getParentReportRowNo(pivotLevelNo);
        }
        return getReportRowNo();
    }

    /**
     * A missing cell item is replaced by a new placeholder CellItem built on each call, so
     * equality and ordering always have an object to call.
     */
    private CellItem getCellItem() {
        if (cellItem == null) {
            return new CellItem(new CellKey(new Version(""), new ClassOutline(""), new Year(""), ""), -1, -1, -1);
        }
        return cellItem;
    }

    /**
     * Also copies the item's description and item number into the row; a null argument throws
     * NullPointerException.
     */
    public void setCellItem(CellItem cellItem) {
        this.cellItem = cellItem;
        setLineDescription(cellItem.getDescription());
        setLineItemNo(cellItem.getItemNo());
    }

    /**
     * The set is created on first use, so callers never see null.
     */
    public TreeMapSet<ReportDataRow> getChildRows() {
        if (childRows == null) {
            childRows = new TreeMapSet();
        }
        return childRows;
    }

    public List<ReportDataRow> getChildRowsList() {
        return new ArrayList(getChildRows().values());
    }

    /**
     * Line items and line-item subtotals find their siblings in the parent's line-item set; all
     * other rows use its child set. Both results are copies.
     */
    public List<ReportDataRow> getSiblingRowsList() {
        if (getParentRow() == null) {
            return new ArrayList();
        }
        if (getRowType() == ROW_TYPE_LINEITEM_SUBTOTAL || getRowType() == ROW_TYPE_LINE_ITEM) {
            return getParentRow().getLineItemRowsList();
        } else {
            return new ArrayList(getParentRow().getChildRows().values());
        }
    }

    public void setChildRows(TreeMapSet<ReportDataRow> childRows) {
        this.childRows = childRows;
    }

    public TreeMapSet<ReportDataRow> getLineItemRows() {
        if (lineItemRows == null) {
            lineItemRows = new TreeMapSet();
        }
        return lineItemRows;
    }

    public List<ReportDataRow> getLineItemRowsList() {
        return new ArrayList(getLineItemRows().values());
    }

    public void setLineItemRows(TreeMapSet<ReportDataRow> lineItemRows) {
        this.lineItemRows = lineItemRows;
    }

    public TreeMapSet<ReportDataCell> getReportCells() {
        if (reportCells == null) {
            setReportCells(new TreeMapSet());
        }
        return reportCells;
    }

    public void setReportCells(TreeMapSet<ReportDataCell> reportCells) {
        this.reportCells = reportCells;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public int getRowCalcGroup() {
        return rowCalcGroup;
    }

    public void setRowCalcGroup(int rowCalcGroup) {
        this.rowCalcGroup = rowCalcGroup;
    }

    /**
     * Unlike the other collection getters, this one does not create a set when none exists. The
     * field is transient, so a row restored by deserialization has no set until setCellItems is
     * called.
     */
    public TreeMapSet<CellItem> getCellItems() {
        return cellItems;
    }

    public int getSortSeqNo() {
        return sortSeqNo;
    }

    public void setSortSeqNo(int sortSeqNo) {
        this.sortSeqNo = sortSeqNo;
    }

    /**
     * Finds the element item the row stands for. Line items defer to their parent. Balance and
     * summary rows take the element item on levels of type 0 or 1, or the tree node's element item
     * on type-2 levels when that node wraps one. Every other case gives null.
     */
    public ElementItem getRowElementItem(ReportDefinition reportDefinition) {
        if (getRowType() == ReportDataRow.ROW_TYPE_LINE_ITEM) {
            if (getParentRow() == null) {
                return null;
            }
            return getParentRow().getRowElementItem(reportDefinition);
        } else if (getRowType() != ReportDataRow.ROW_TYPE_BALANCE && getRowType() != ReportDataRow.ROW_TYPE_SUMMARY) {
            return null;
        }
        ReportLevel reportLevel = reportDefinition.getReportLevel(getReportLevelNo());
        if (reportLevel == null) {
            return null;
        }
        switch (reportLevel.getType()) {
            case 0:
            case 1:
                return getElementItem();
            case 2:
                if (!getTreeNode().isElementItem()) {
                    return null;
                } else {
                    return getTreeNode().getElementItem();
                }
            default:
                return null;
        }
    }

    /**
     * Counterpart of getRowElementItem: returns the tree node only on type-2 levels, and only when
     * that node does not wrap an element item; null in every other case.
     */
    public TreeNode getRowTreeNode(ReportDefinition reportDefinition) {
        if (getRowType() == ReportDataRow.ROW_TYPE_LINE_ITEM) {
            if (getParentRow() == null) {
                return null;
            }
            return getParentRow().getRowTreeNode(reportDefinition);
        } else if (getRowType() != ReportDataRow.ROW_TYPE_BALANCE && getRowType() != ReportDataRow.ROW_TYPE_SUMMARY) {
            return null;
        }
        ReportLevel reportLevel = reportDefinition.getReportLevel(getReportLevelNo());
        if (reportLevel == null) {
            return null;
        }
        switch (reportLevel.getType()) {
            case 2:
                if (getTreeNode().isElementItem()) {
                    return null;
                } else {
                    return getTreeNode();
                }
            default:
                return null;
        }
    }

    /**
     * Line items take their parent's keys and balance rows list the key of each of their cell
     * items. Any other row type gets null rather than an empty list.
     */
    public List<CellKey> getRowCellKeys() {
        ArrayList<CellKey> cellKeys = new ArrayList();
        if (getRowType() == ReportDataRow.ROW_TYPE_LINE_ITEM) {
            if (getParentRow() == null) {
                return null;
            }
            return getParentRow().getRowCellKeys();
        } else if (getRowType() != ReportDataRow.ROW_TYPE_BALANCE) {
            return null;
        }
        for (CellItem kcellItem : getCellItems().values()) {
            cellKeys.add(kcellItem.getCellKey());
        }
        return cellKeys;
    }

    /**
     * Marks cells for recalculation across the whole subtree, line items included. Every cell gets
     * noColumns as its formula column limit. With formulasOnly set, only cells whose derive value
     * type is 5 or 6 are flagged; otherwise all cells are.
     */
    public void setAllCellsToRecalc(int noColumns, boolean formulasOnly) {
        //recurses through report cells, report rows and line item rows
        //marks cells for recalculation
        for (ReportDataCell cell : getReportCells().values()) {
            cell.setMaxColsForFormula(noColumns);
            if (!formulasOnly || cell.getDeriveValueType() == 5 || cell.getDeriveValueType() == 6) {
                cell.setRecalc(true);
            }
        }

        for (ReportDataRow child : getChildRows().values()) {
            child.setAllCellsToRecalc(noColumns, formulasOnly);
        }
        for (ReportDataRow line : getLineItemRows().values()) {
            line.setAllCellsToRecalc(noColumns, formulasOnly);
        }
    }

    /**
     * Each row recalculates its own cells before descending into its children and then its line
     * items.
     */
    public void recalc() {
        //recurses through report cells, report rows and line item rows
        //recalcs formula cells
        for (ReportDataCell cell : getReportCells().values()) {
            cell.recalc();
        }

        for (ReportDataRow child : getChildRows().values()) {
            child.recalc();
        }
        for (ReportDataRow line : getLineItemRows().values()) {
            line.recalc();
        }
    }

    /**
     * Clears data cells for columns 0 to noColumns - 1 on this row and every descendant, line
     * items included; columns without a cell are skipped.
     */
    public void removeDataCells(int noColumns) {
        //recurses through report cells, report rows and line item rows
        //removes report data cells
        for (int c = 0; c < noColumns; c++) {
            ReportDataCell cell = getCellAt(c);
            if (cell != null) {
                cell.removeDataCells();
            }
        }
        for (ReportDataRow child : getChildRows().values()) {
            child.removeDataCells(noColumns);
        }
        for (ReportDataRow line : getLineItemRows().values()) {
            line.removeDataCells(noColumns);
        }
    }

    /**
     * A data row is empty when every checked column reads 0 with no date and every balance,
     * summary and line-item row below it is also empty; other row types never count as empty.
     * Since getValueAt rolls up children, a summary whose children hold +5 and -5 passes the
     * column test with 0. It still counts as not empty because those children are not empty.
     */
    public boolean isRowEmpty(int checkNoColumns) {
        //recurses through table columns for every child row
        //if all cell values are zero or are null then row is empty
        if (getRowType() != ReportDataRow.ROW_TYPE_BALANCE && getRowType() != ReportDataRow.ROW_TYPE_SUMMARY && getRowType() != ReportDataRow.ROW_TYPE_LINE_ITEM) {
            return false;
        }
        for (int c = 0; c < checkNoColumns; c++) {
            if (getValueAt(c) != 0 || getDateAt(c) != null) {
                return false;
            }
        }
        for (ReportDataRow child : getChildRows().values()) {
            if (child.getRowType() != ReportDataRow.ROW_TYPE_BALANCE && child.getRowType() != ReportDataRow.ROW_TYPE_SUMMARY) {
                continue;
            }
            if (child.isRowEmpty(checkNoColumns)) {
                continue;
            }
            return false;
        }
        for (ReportDataRow line : getLineItemRows().values()) {
            if (line.getRowType() != ReportDataRow.ROW_TYPE_LINE_ITEM) {
                continue;
            }
            if (line.isRowEmpty(checkNoColumns)) {
                continue;
            }
            return false;
        }
        return true;
    }

    /**
     * Prunes the subtree and reports whether anything changed. Line items and balance or summary
     * children are removed when empty (checkForEmptyRows) or when the factory drops them
     * (checkForDroppedRows). Empty consolidated pivot rows stay unless dropEmptyConsolidatedRow is
     * set. Kept children are pruned recursively, removed ones are not visited, and factory is read
     * only when checkForDroppedRows is true.
     */
    public boolean removeEmptyChildren(int checkNoColumns, boolean dropEmptyConsolidatedRow, boolean checkForEmptyRows, boolean checkForDroppedRows, ReportCellFormatFactory factory) {
        //recurses through table rows
        //removes empty child rows
        boolean rowsremoved = false;
        // Removals are collected first and applied after the loops, so the sets are not changed
        // while they are being iterated.
        List<ReportDataRow> removeChildren = new ArrayList();
        List<ReportDataRow> removeLines = new ArrayList();
        //line items
        for (ReportDataRow line : getLineItemRows().values()) {
            if (line.getRowType() != ReportDataRow.ROW_TYPE_LINE_ITEM) {
                continue;
            }
            if (checkForEmptyRows && line.isRowEmpty(checkNoColumns)) {
                removeLines.add(line);
            }
            if (checkForDroppedRows && factory.isRowDropped(line)) {
                removeLines.add(line);
            }
        }
        for (ReportDataRow child : getChildRows().values()) {
            if (child.getRowType() != ReportDataRow.ROW_TYPE_BALANCE && child.getRowType() != ReportDataRow.ROW_TYPE_SUMMARY) {
                continue;
            }
            // A child is hidden when empty, except a consolidated pivot row while
            // dropEmptyConsolidatedRow is false.
            boolean hide = (checkForEmptyRows && child.isRowEmpty(checkNoColumns) && (dropEmptyConsolidatedRow || !child.isConsolidatedPivot()));
            boolean drop = (checkForDroppedRows && factory.isRowDropped(child));
            if (hide || drop) {
                //empty row so remove
                removeChildren.add(child);
            } else {
                //row kept so recurse through the child row
                boolean childrowsremoved = child.removeEmptyChildren(checkNoColumns, dropEmptyConsolidatedRow, checkForEmptyRows, checkForDroppedRows, factory);
                if (childrowsremoved) {
                    rowsremoved = true;
                }
            }
        }
        for (ReportDataRow line : removeLines) {
            getLineItemRows().remove(line);
            rowsremoved = true;
        }
        for (ReportDataRow child : removeChildren) {
            getChildRows().remove(child);
            rowsremoved = true;
        }

        // After pruning, a set holding only titles, blanks, subtotals or calculated rows has no
        // data left to show, so it is cleared entirely.
        boolean isDataLines = false;
        boolean isDataChildren = false;

        for (ReportDataRow line : getLineItemRows().values()) {
            if (line.getRowType() == ReportDataRow.ROW_TYPE_LINE_ITEM) {
                isDataLines = true;
                break;
            }
        }

        for (ReportDataRow child : getChildRows().values()) {
            if (child.getRowType() == ReportDataRow.ROW_TYPE_BALANCE || child.getRowType() == ReportDataRow.ROW_TYPE_SUMMARY) {
                isDataChildren = true;
                break;
            }
        }

        if (!isDataLines && !getLineItemRows().isEmpty()) {
            rowsremoved = true;
            getLineItemRows().clear();
        }

        if (!isDataChildren && !getChildRows().isEmpty()) {
            rowsremoved = true;
            getChildRows().clear();
        }

        return rowsremoved;
    }

    /**
     * Returns the nearest row, starting with this one and climbing toward the root, whose pivot
     * type is PIVOT_DETAIL or PIVOT_SINGLE_ROW; null when none is found below the root.
     */
    public ReportDataRow getPivotRow() {
        if (getPivotType() == PIVOT_DETAIL || getPivotType() == PIVOT_SINGLE_ROW) {
            return this;
        }
        ReportDataRow parent = getParentRow();
        if (parent != null && parent.getRowType() != ROW_TYPE_ROOT) {
            return parent.getPivotRow();
        }
        return null;
    }

    /**
     * When the definition has no row for reportRowNo, falls back to a new ReportRow built from
     * this row's level and -1, so callers always get an object.
     */
    public ReportRow getReportRow(ReportDefinition reportDefinition) {
        ReportRow reportRow = reportDefinition.getReportRow(getReportRowNo());
        if (reportRow != null) {
            return reportRow;
        }
        return new ReportRow(getReportLevel(reportDefinition), -1);
    }

    /**
     * When the definition has no level for reportLevelNo, falls back to a new ReportLevel built
     * with -1, so callers always get an object.
     */
    public ReportLevel getReportLevel(ReportDefinition reportDefinition) {
        ReportLevel reportLevel = reportDefinition.getReportLevel(getReportLevelNo());
        if (reportLevel != null) {
            return reportLevel;
        }
        return new ReportLevel(reportDefinition, -1);
    }

    public String getLineDescription() {
        if (lineDescription == null) {
            return "";
        }
        return lineDescription;
    }

    public void setLineDescription(String lineDescription) {
        this.lineDescription = lineDescription;
    }

    /**
     * Detailed rows are balance or summary rows that are either not on the pivot level or, when
     * they are, meet one of these: there is no pivot level, the pivot is single-row, the row has
     * no report row, or its report row's type is 0.
     */
    public boolean isDetailedRow(ReportDefinition reportDefinition) {
        if (getRowType() != ReportDataRow.ROW_TYPE_BALANCE && getRowType() != ReportDataRow.ROW_TYPE_SUMMARY) {
            return false;
        }
        //rows on non-pivot levels are detailed
        if (!reportDefinition.isPivotLevel(getReportLevelNo())) {
            return true;
        }
        //no pivot level so detailed
        if (reportDefinition.getPivotLevel() == null) {
            return true;
        }
        //single row pivots are detailed
        if (reportDefinition.getPivotLevel().isSingleRow()) {
            return true;
        }
        ReportRow reportRow = reportDefinition.getReportRow(getReportRowNo());
        if (reportRow == null) {
            return true;
        }
        if (reportRow.getRowType() == 0) {
            return true;
        }
        return false;
    }

    public String getRowDescription() {
        if (rowDescription == null) {
            return "";
        }
        return rowDescription;
    }

    public void setRowDescription(String rowDescription) {
        this.rowDescription = rowDescription;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public boolean isOverlap() {
        return overlap;
    }

    public void setOverlap(boolean overlap) {
        this.overlap = overlap;
    }

    public int getLineItemNo() {
        return lineItemNo;
    }

    public void setLineItemNo(int lineItemNo) {
        this.lineItemNo = lineItemNo;
    }

    public ReportDefinition getReportDefintion() {
        return reportDefintion;
    }

    public void setReportDefintion(ReportDefinition reportDefintion) {
        this.reportDefintion = reportDefintion;
    }

    public boolean isConsolidatedPivot() {
        return consolidatedPivot;
    }

    public void setConsolidatedPivot(boolean consolidatedPivot) {
        this.consolidatedPivot = consolidatedPivot;
    }

    public void setLevelSortOption(int levelSortOption) {
        this.levelSortOption = levelSortOption;
    }

    public void setColumnSortOption(int columnSortOption) {
        this.columnSortOption = columnSortOption;
    }

    public void setSortColumn(int sortColumn) {
        this.sortColumn = sortColumn;
    }

    public int getColumnSortType() {
        return columnSortType;
    }

    public void setColumnSortType(int columnSortType) {
        this.columnSortType = columnSortType;
    }

    //Comparators

    public static final class IndexComparator implements Comparator {

        /**
         * Reports unequal to every object, itself included.
         */
        public boolean equals(Object obj) {
            return false;
        }

        /**
         * Orders rows by rowIndex ascending, so rows indexed -1 by setRowIndexes come first.
         * Example: indexes -1 and 2 give -3. If either argument is not a row, the result is -1.
         */
        public int compare(Object o1, Object o2) {
            if (!(o1 instanceof ReportDataRow && o2 instanceof ReportDataRow)) {
                return -1;
            }
            ReportDataRow r1 = (ReportDataRow) o1;
            ReportDataRow r2 = (ReportDataRow) o2;
            return r1.getRowIndex() - r2.getRowIndex();
        }
    }

    public int getParentRowIndex() {
        return parentRowIndex;
    }

    public void setParentRowIndex(int parentRowIndex) {
        this.parentRowIndex = parentRowIndex;
    }

    public int getVisibleRowIndex() {
        return visibleRowIndex;
    }

    public void setVisibleRowIndex(int visibleRowIndex) {
        this.visibleRowIndex = visibleRowIndex;
    }

    public boolean isAllocated() {
        return allocated;
    }

    public void setAllocated(boolean allocated) {
        this.allocated = allocated;
    }

    public boolean isStoreSummaryValues() {
        return storeSummaryValues;
    }

    /**
     * Sets the flag on this row and every row beneath it through childRows; line-item rows are not
     * visited. Turning the flag off also clears each row's cached roll-ups, so the next getValueAt
     * recomputes.
     */
    public void setStoreSummaryValues(boolean addSummaryCells) {
        storeSummaryValues = addSummaryCells;
        if (!addSummaryCells) {
            tempValues = null;
        }
        //recurse through rows
        for (ReportDataRow row : getChildRows().values()) {
            row.setStoreSummaryValues(addSummaryCells);
        }
    }

    /**
     * Replaces the cell items of this row.
     */
    public void setCellItems(TreeMapSet<CellItem> cellItems) {
        this.cellItems = cellItems;
    }

    /**
     * Prefers the tree node's text, then the element item's, when they are not placeholders; a row
     * with neither falls back to Object's default text.
     */
    @Override
    public String toString() {
        if (!getTreeNode().equals(TreeNode.getPlaceHolder())) {
            return getTreeNode().toString();
        } else if (!getElementItem().equals(ElementItem.getPlaceHolder())) {
            return getElementItem().toString();
        } else {
            return super.toString();
        }
    }

    /**
     * Numbers this row's data children and line items in one sequence starting at 0 under each
     * parent. Balance and summary children come first, each then numbering its own subtree,
     * followed by line-item rows; every other row gets -1. Example: children summary, title and
     * balance plus one line item are numbered 0, -1, 1 and 2.
     */
    public void setRowIndexes() {
        //set up index
        int index = 0;
        for (ReportDataRow child : getChildRowsList()) {
            if (child.getRowType() == ReportDataRow.ROW_TYPE_SUMMARY || child.getRowType() == ReportDataRow.ROW_TYPE_BALANCE) {
                child.setRowIndex(index);
                child.setRowIndexes();
                index ++;
            } else {
                child.setRowIndex(-1);
            }
        }
        for (ReportDataRow child : getLineItemRowsList()) {
            if (child.getRowType() == ReportDataRow.ROW_TYPE_LINE_ITEM) {
                child.setRowIndex(index);
                index ++;
            } else {
                child.setRowIndex(-1);
            }
        }
    }

    /**
     * Resorts a row's child and line-item sets when the level directly below it is listed, then
     * recurses through the children but not the line items. A root tests level 0 and every other
     * row tests its level plus one. Example: sortedLevels [2] resorts only the sets held by
     * level-1 rows.
     */
    public void resortChildren(List<Integer> sortedLevels) {
        //recurses through table rows
        //re-sorts sibling rows

        if (sortedLevels == null || sortedLevels.isEmpty()) {
            return;
        }

        int sortLevel = 0;
        if (getRowType() != ReportDataRow.ROW_TYPE_ROOT) {
            sortLevel = reportLevelNo + 1;
        }
        if (sortedLevels.contains(sortLevel)) {
            //call resort to re-index each of the children
            getChildRows().resort();
            getLineItemRows().resort();
        }
        //now recurse through each of the children
        for (ReportDataRow child : getChildRowsList()) {
            child.resortChildren(sortedLevels);
        }
        return;
    }

    /**
     * Rebuilds every child and line-item set by clearing it and re-adding the same rows. Parent
     * links are restored first, and each child's subtree is resorted before its own level is
     * re-added.
     */
    @Deprecated
    public void resortChildren() {
        //recurses through table rows
        //re-sorts sibling rows

        List<ReportDataRow> tchildren = new ArrayList();
        for (ReportDataRow child : getChildRows().values()) {
            child.setParentRow(this);
            tchildren.add(child);
            child.resortChildren();
        }
        getChildRows().clear();
        getChildRows().addAll(tchildren);

        List<ReportDataRow> tlines = new ArrayList();
        for (ReportDataRow child : getLineItemRows().values()) {
            child.setParentRow(this);
            tlines.add(child);
        }
        getLineItemRows().clear();
        getLineItemRows().addAll(tlines);
    }
}
