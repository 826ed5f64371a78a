/*
 * Builds the row tree of one report page from the page's cell data, attaches cells to every row,
 * and runs the recalculation passes. buildPageRows follows a fixed pipeline. First it groups rows
 * by cell key with version and year ignored, merges duplicate line items, and inserts pivot and
 * automatic subtotal rows. Then it adds cells according to each row type, recalculates, adds
 * vertical percentages, resorts, drops empty rows and expands rows. A data cell's source cells
 * come from successive filters on version, year, class outline, period column and limitations. The
 * lookup maps given to the constructor are shared and only read, while pageData is set by each
 * build and read by getUniqueKeyList.
 */
package com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Reporting;

import com.zalvorio.ClientServer.Data.General.TreeNodeElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Range;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.TreeLevel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellItem;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Operating.Views.RateTable;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportColumn;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportColumnRow;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportColumnRowLimitation;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportDefinition;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportLevel;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportRow;
import com.zalvorio.ClientServer.Data.Reporting.ReportCellFormatFactory;
import com.zalvorio.ClientServer.Data.Reporting.Views.ReportDataCell;
import com.zalvorio.ClientServer.Data.Reporting.Views.ReportDataRow;
import com.zalvorio.ClientServer.Data.Reporting.Views.ReportPageData;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;
import com.zalvorio.ClientServer.Utilities.Pair;
import com.zalvorio.ClientServer.Utilities.RangeUtilities;
import com.zalvorio.ClientServer.Utilities.TreeMapSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;

/**
 * Holds read-only lookups fixed at construction plus per-build state (pageData, buildException)
 * that each buildPageRows call overwrites.
 */
public class PageRowBuilder {
	
	/**
	 * Used for the cell format factory and passed on to the builders created by the threaded
	 * overload.
	 */
	private final MessageTranslator translator;

	private ReportDefinition reportDefinition;
	/**
	 * Resolves the rate table named by a report column to the loaded instance that addLookupCells
	 * queries.
	 */
	private TreeMapSet<RateTable> rateTables;
	/**
	 * Keyed by tree and element; getRelatedTreeNode and the rollup period filters read the loaded
	 * tree from the first entry of the matching pair.
	 */
	private TreeMapSet<Pair<Tree,Element>> trees;
	/**
	 * Keyed by related element and base element; the second entry holds the base element's items,
	 * which carry their relationships.
	 */
	private TreeMapSet<Pair<Element,Element>> relatedElements;
	/**
	 * Resolves a column's element to the loaded element whose items are searched when translating
	 * column type 2 text.
	 */
	private TreeMapSet<Element> columnElements;
	/**
	 * Maps each cell key to its path through the report levels: one tree node or element item per
	 * level, in level order.
	 */
	private TreeMap<CellKey, TreeMap<ReportLevel,TreeNodeElementItem>> keyMap;
	/**
	 * The page currently being built; it is set at the start of buildPageRows and read while
	 * grouping its cell data.
	 */
	private ReportPageData pageData;
	/**
	 * Set only by the threaded overload when its build throws.
	 */
	private Exception buildException;
	
	
	/**
	 * Keeps references to the given maps; the threaded overload hands the same references to every
	 * builder it creates.
	 */
	public PageRowBuilder(final MessageTranslator translator,
			ReportDefinition reportDefinition, TreeMapSet<RateTable> rateTables, 
			TreeMapSet<Pair<Tree,Element>> trees,
			TreeMapSet<Pair<Element,Element>> relatedElements,
			TreeMapSet<Element> columnElements,
			TreeMap<CellKey, TreeMap<ReportLevel,TreeNodeElementItem>> keyMap) {
		super();
		this.translator = translator;
		this.reportDefinition = reportDefinition;
		this.rateTables = rateTables;
		this.trees = trees;
		this.relatedElements = relatedElements;
		this.columnElements = columnElements;
		this.keyMap = keyMap;
	}
	
	/**
	 * Steps run in a fixed order. Rows must exist before cells are added, cell values must be
	 * calculated before percentages and column sorts, and row drops must happen before expansion.
	 */
	public void buildPageRows(ReportPageData pageData) {
		this.pageData = pageData;
		// Clearing both child and line item rows lets the same page be rebuilt without duplicating
		// rows.
		pageData.getRoot().getChildRows().clear();
		pageData.getRoot().getLineItemRows().clear();
		buildRows(pageData.getRoot());
		consolidateLineItems(pageData.getRoot());
		addPivotRows(pageData.getRoot());
		addAutoSubtotalRows(pageData.getRoot());
		addCells(pageData.getRoot());
		// Indexes are assigned before the first recalc and again whenever row order changes.
		pageData.getRoot().setRowIndexes();
		pageData.getRoot().setStoreSummaryValues(true);
		pageData.getRoot().setReportDefintion(reportDefinition);
		// The recalc width is never below 50: a 12-column report recalculates 50 columns, and an
		// 80-column report recalculates 80.
		int noColsForCalc = Math.max(reportDefinition.getColumnCount(),50);
		pageData.getRoot().setAllCellsToRecalc(noColsForCalc, false);
		pageData.getRoot().recalc();
		// Percentages are derived from values of the first recalc. When any are added, the stored
		// summary values are reset by switching storage off and on, and the page is recalculated
		// again.
		if (addVerticalPercentages(pageData.getRoot())) {
			pageData.getRoot().setStoreSummaryValues(false);
			pageData.getRoot().setStoreSummaryValues(true);
			pageData.getRoot().setAllCellsToRecalc(noColsForCalc, true);
			pageData.getRoot().recalc();		
		}
		// Resorting changes row order, so it waits until cell values exist for column-based sorts.
		List<Integer> sortedColumnLevels = reportDefinition.getSortedColumnLevels();
		if (!sortedColumnLevels.isEmpty()) {
			pageData.getRoot().resortChildren(sortedColumnLevels);
			// A second recalc after the sort runs only when a formula uses seqnum, since the sort
			// has moved the row indexes.
			if (reportDefinition.isTokenInformulas("seqnum")) {
				pageData.getRoot().setRowIndexes();
				pageData.getRoot().setStoreSummaryValues(false);
				pageData.getRoot().setStoreSummaryValues(true);
				pageData.getRoot().setAllCellsToRecalc(noColsForCalc, true);
				pageData.getRoot().recalc();		
			}
		}
		if (reportDefinition.getReportControl().isDropEmptyRows()) {
			pageData.getRoot().removeEmptyChildren(reportDefinition.getColumnCount(), 
					reportDefinition.getReportControl().isDropEmptyConsolidatedRows(), true, false, null);
		}
		// A second drop pass decides with the format factory. A further recalc runs only when it
		// reports that rows were removed.
		ReportCellFormatFactory factory = new ReportCellFormatFactory(translator,reportDefinition.getReport());
		if (factory.isDroppedRowCellException()) {
			boolean rowsdropped = pageData.getRoot().removeEmptyChildren(reportDefinition.getColumnCount(), 
					reportDefinition.getReportControl().isDropEmptyConsolidatedRows(), false, true, factory);
			if (rowsdropped) {
				pageData.getRoot().setStoreSummaryValues(false);
				pageData.getRoot().setStoreSummaryValues(true);
				pageData.getRoot().setAllCellsToRecalc(noColsForCalc, true);
				pageData.getRoot().recalc();				
			}
		}

		expandRows(pageData.getRoot());
		// After the build, summary storage is turned off and the definition reference is released
		// from the root row.
		pageData.getRoot().setStoreSummaryValues(false);
		pageData.getRoot().setReportDefintion(null);
	}
	
	/**
	 * Runs buildPageRows on a new thread, limited by the semaphore. The latch is always counted
	 * down, even on failure, so a waiting caller is never blocked; an exception ends the thread
	 * and is kept for getBuildException, and the page is left only partly built.
	 */
	public void buildPageRows(final ReportPageData pageData, final CountDownLatch latch, final Semaphore sem) {
		// The thread builds with a fresh builder over the same shared maps; the page's rows are
		// filled in place.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The semaphore caps how many pages build at once; the finally block below
					// counts down the latch and returns the permit.
					sem.acquire();
					// each page has its own builder, so pages built at once each read their own cell data
					new PageRowBuilder(translator, reportDefinition, rateTables, trees, relatedElements, columnElements, keyMap).buildPageRows(pageData);
				} catch (Exception ex) {
					buildException = ex;
				} finally {
					latch.countDown();
					sem.release();
				}				
			}
		}).start();		
	}
	
	/** The exception that ended a page built on its own thread, or null when none did. */
	public Exception getBuildException() {
		return buildException;
	}
	
	/**
	 * Each key group takes its level path from keyMap and walks it from the root, creating or
	 * reusing one row per level. A key group is the set of real keys that differ only by version
	 * or year. Balance rows collect the balance cell items of every real key in the group, and a
	 * line item level adds line item rows under the current parent instead of descending.
	 */
	private void buildRows(ReportDataRow root) {
		TreeMap<CellKey,TreeMapSet<CellKey>> uniqueKeys = getUniqueKeyList();
		
		for (CellKey lineKey : uniqueKeys.keySet()) {
			TreeMap<ReportLevel, TreeNodeElementItem> levels = getLevelsForSimilarKeys(uniqueKeys.get(lineKey).values());
			if (levels == null) {
				continue;
			}
			ReportDataRow parent = root;
			for (ReportLevel level : levels.keySet()) {
				// Row type 1 is summary, 2 balance, 3 line item; since the line item test runs
				// last, a level flagged as both gets type 3.
				int type = 1;
				if (level.isReportBalanceLevel()) {
					type = 2;
				}
				if (level.isReportLineItemLevel()) {
					type = 3;
				}
				// Rows built at a pivot level start with pivot type 2; addPivotRows later retags
				// the rows it places under report rows.
				int pivotType = 0;
				if (level.isPivot()) {
					pivotType = 2;
				}
				TreeNodeElementItem tnei = levels.get(level);
				if (!level.isReportLineItemLevel()) {
					// No child row is created for line item levels; those become line items of the
					// parent in the branch below.
					ReportDataRow child = new ReportDataRow(parent,type,pivotType,level.getSeqNo(),tnei.getElementItem(),tnei.getTreeNode());
					setSortOption(level, child);
					// Reuse relies on ReportDataRow equality, so two key paths A/X and A/Y share
					// the row for A and get separate children X and Y.
					if (parent.getChildRows().contains(child)) {
						child = parent.getChildRows().get(child);
					} else {
						parent.addChildRow(child);
					}
					if (level.isReportBalanceLevel()) {
						for (CellKey realKey : uniqueKeys.get(lineKey).values()) {
							child.getCellItems().add(realKey.getCellItemBalance());
						}
					}
					// Descends so the next level's row is created under this one.
					parent = child;
				} else {
					addLineItems(lineKey, uniqueKeys.get(lineKey), parent, level);
				}
			}
		}
	}
	
	/**
	 * Only balance rows (type 2) that have line items are examined. Their line items are grouped
	 * by description. When any description repeats, the line item list is rebuilt with the first
	 * row of each group absorbing the cell items of the rest. For example, lines Rent, Rent, Tax
	 * become two lines, and the first Rent holds both sets of items.
	 */
	private void consolidateLineItems(ReportDataRow root) {
		if (!reportDefinition.isLineItems()) {
			return;
		}

		for (ReportDataRow parent : root.getAllRows()) {
			if (parent.getRowType() != 2) {
				continue;
			}
			if (parent.getLineItemCount() < 1) {
				continue;
			}
			boolean dups = false;
			TreeMap<String, List<ReportDataRow>> groupedLineItems = new TreeMap<String, List<ReportDataRow>>();
			for (ReportDataRow lineItemRow : parent.getLineItemRowsList()) {
				String description = lineItemRow.getLineDescription();
				List<ReportDataRow> group = groupedLineItems.get(description);
				if (group != null) {
					group.add(lineItemRow);
					dups = true;
				} else {
					group = new ArrayList<ReportDataRow>();
					group.add(lineItemRow);
					groupedLineItems.put(description, group);
				}
			}
			// With no repeats, the existing line item order is left untouched.
			if (!dups) {
				continue;
			}
			
			// Groups are re-added in description order, since they come out of a TreeMap.
			parent.getLineItemRows().clear();
			for (List<ReportDataRow> group : groupedLineItems.values()) {
				ReportDataRow firstInGroup = group.get(0);
				parent.addLineItem(firstInGroup);
				group.remove(0);
				for (ReportDataRow lineItem : group) {
					firstInGroup.getCellItems().addAll(lineItem.getCellItems().values());
				}
			}
			
		}
	}
	
	/**
	 * Each key is cloned with the same placeholder version and year, so keys that differ only in
	 * version or year map to one entry. The entry's value set keeps every real key, which later
	 * supplies cell items from all versions and years.
	 */
	private TreeMap<CellKey,TreeMapSet<CellKey>> getUniqueKeyList() {
		TreeMap<CellKey,TreeMapSet<CellKey>> keys = new TreeMap<CellKey,TreeMapSet<CellKey>>();
		Version dummyVersion = new Version("");
		Year dummyYear = new Year("9999");
		
		for (CellData cellData : pageData.getCellData().values()) {
			for (CellKey cellKey : cellData.getCellKeysList()) {
				CellKey dummyKey = cellKey.clone(dummyVersion, cellKey.getClassOutline());
				dummyKey.setYear(dummyYear);
				
				TreeMapSet<CellKey> realkeys = keys.get(dummyKey);
				if (realkeys == null) {
					realkeys = new TreeMapSet<CellKey>();
					keys.put(dummyKey, realkeys);
				}
				realkeys.add(cellKey);
			}
		}
		
		return keys;
	}
	
	/**
	 * Returns the path of the first key in the group that keyMap knows, or null when none is
	 * known, in which case buildRows skips the group.
	 */
	private TreeMap<ReportLevel, TreeNodeElementItem> getLevelsForSimilarKeys(Collection<CellKey> similarKeys) {
		for (CellKey cellKey : similarKeys) {
			if (!keyMap.containsKey(cellKey)) {
				continue;
			}
			return keyMap.get(cellKey);
		}
		return null;
	}
	
	/**
	 * Cell items from all real keys of the group are merged by description. One line item row is
	 * made per description, in description order. Its row item is built on the stripped line key
	 * with item numbers 0, 1, 2 and so on.
	 */
	private void addLineItems(CellKey lineKey, TreeMapSet<CellKey> realKeys, ReportDataRow parent, ReportLevel level) {
		TreeMap<String, TreeMapSet<CellItem>> lineItems = new TreeMap<String, TreeMapSet<CellItem>>();
		for (CellKey key : realKeys.values()) {
			for (CellItem cellItem : key.getLineItems().values()) {
				String description = cellItem.getDescription();
				TreeMapSet<CellItem> cellItems = lineItems.get(description);
				if (cellItems == null) {
					cellItems = new TreeMapSet<CellItem>();
					lineItems.put(description, cellItems);
				}
				cellItems.add(cellItem);
			}
		}
		
		int itemNo = 0;
		for (String description : lineItems.keySet()) {
			TreeMapSet<CellItem> cellItems = lineItems.get(description);
			
			CellItem rowItem = new CellItem(lineKey.cloneStripped(),1,itemNo,itemNo);
			rowItem.setDescription(description);
			ReportDataRow lineItemReportRow = new ReportDataRow(parent,3,0,level.getSeqNo(),null,null);
			lineItemReportRow.setCellItem(rowItem);
			lineItemReportRow.getCellItems().addAll(cellItems.values());
			// The sort number comes from the display order of the first cell item in the set; an
			// empty set leaves the default.
			if (cellItems.values().size() > 0) {
				lineItemReportRow.setSortSeqNo(cellItems.firstEntry().getValue().getDisplayOrder());
			}
			// Line item rows share calculation group 0.
			lineItemReportRow.setRowCalcGroup(0);
			setSortOption(level, lineItemReportRow);
			parent.addLineItem(lineItemReportRow);
			itemNo+=1;
		}
		
	}
	
	/**
	 * Copies the level's sort option, except that option 1 is not applied to line item rows.
	 * Option 2 sorts by the report's sorted column, with sort type 1 numeric, 2 text, 3 date, 4
	 * boolean. Any other column kind turns level sorting off for the row.
	 */
	private void setSortOption(ReportLevel level, ReportDataRow reportDataRow) {
		reportDataRow.setLevelSortOption(level.getSortOption());
		if ((reportDataRow.getRowType() == 3) && (level.getSortOption() == 1)) {
			reportDataRow.setLevelSortOption(0);
		}
		if (level.getSortOption() == 2) {
			ReportColumn sortColumn = reportDefinition.getSortedColumn();
			reportDataRow.setSortColumn(sortColumn.getSeqNo());
			reportDataRow.setColumnSortOption(sortColumn.getSortOption());
			if (sortColumn.isNumericColumn()) {
				reportDataRow.setColumnSortType(1);
			} else if (sortColumn.isTextColumn()) {
				reportDataRow.setColumnSortType(2);
			} else if (sortColumn.isDateColumn()) {
				reportDataRow.setColumnSortType(3);
			} else if (sortColumn.isBooleanColumn()) {
				reportDataRow.setColumnSortType(4);
			} else {
				reportDataRow.setLevelSortOption(0);
			}
		}
	}
	
	/**
	 * Only a pivot level that is not single-row and has report rows is applied. A pivot at level 0
	 * regroups the root's children; otherwise the children of every row on the level above the
	 * pivot are regrouped.
	 */
	private void addPivotRows(ReportDataRow root) {
		ReportLevel pivot = reportDefinition.getPivotLevel();
		if (pivot == null) {
			return;
		}
		
		if (pivot.isSingleRow()) {
			return;
		}
		if (pivot.getRows().isEmpty()) {
			return;
		}
		
		if (pivot.getSeqNo() == 0) {
			addPivotRows(root,pivot);
		} else {
			ReportLevel parentLevel = reportDefinition.getReportLevel(pivot.getSeqNo()-1);
			if (parentLevel == null) {
				return;
			}
			for (ReportDataRow row : root.getAllChildRowsForLevel(parentLevel)) {
				addPivotRows(row, pivot);
			}
		}
	}
	
	/**
	 * The existing children are taken out and re-added in the order of the pivot's report rows.
	 * Data rows (type 0) add the matching children as they are. Consolidated rows (type 1) merge
	 * the matching children into one new row, including their cell items, line items and child
	 * rows. Report row types 4, 3 and 2 add empty rows of types 4, 5 and 6 that carry only the
	 * report row number for calculation.
	 */
	private void addPivotRows(ReportDataRow pivotParentRow, ReportLevel pivot) {
		// The list is taken before clearing so the original children stay available for the range
		// matching below.
		List<ReportDataRow> children = pivotParentRow.getChildRowsList();
		pivotParentRow.getChildRows().clear();
		// This marks children claimed by more than one data report row, so getRowsInRange clones
		// them instead of sharing them.
		detectRangeOverlaps(pivot.getRows(),children);
		for (ReportRow reportRow : pivot.getRows()) {
			int rowType;
			switch (reportRow.getRowType()) {
			case 0:
				pivotParentRow.addChildRows(getRowsInRange(reportRow, children));
				break;
			case 1:
				rowType = 1;
				// A consolidated row under a balance pivot is a balance row, which later receives
				// data cells like other balance rows.
				if (pivot.isReportBalanceLevel()) {
					rowType = 2;
				}
				List<ReportDataRow> detailedRows = getRowsInRange(reportRow, children);
				ReportDataRow consol = new ReportDataRow(pivotParentRow, rowType, 1, pivot.getSeqNo(), null, null);
				consol.setReportRowNo(reportRow.getSeqNo());
				// The report row number doubles as the calculation group, so rows from the same
				// report row calculate together.
				consol.setRowCalcGroup(reportRow.getSeqNo());
				consol.setConsolidatedPivot(true);
				for (ReportDataRow detailedRow : detailedRows) {
					consol.getCellItems().addAll(detailedRow.getCellItems().values());
					consol.addLineItems(detailedRow.getLineItemRowsList());
					for (ReportDataRow child : detailedRow.getChildRowsList()) {
						consol.consolidateChildRow(child);
					}
				}
				pivotParentRow.addChildRow(consol);
				break;
			case 2:
			case 3:
			case 4:
				rowType = 4;
				if (reportRow.getRowType() == 3) {
					rowType = 5;
				}
				if (reportRow.getRowType() == 2) {
					rowType = 6;
				}
				ReportDataRow row = new ReportDataRow(pivotParentRow, rowType, 1, pivot.getSeqNo(), null, null);
				row.setReportRowNo(reportRow.getSeqNo());
				row.setRowCalcGroup(reportRow.getSeqNo());
				pivotParentRow.addChildRow(row);
				break;
			}
		}		
	}
	
	/**
	 * With no ranges, or when the report row does not limit its range, every row matches.
	 * Otherwise pivot types 0 and 1 test the row's element item and type 2 tests its tree node
	 * against the ranges. Each match is tagged with the report row number, calculation group and
	 * pivot type 1.
	 */
	private List<ReportDataRow> getRowsInRange(ReportRow reportRow, List<ReportDataRow> allDataRows) {
		ReportLevel pivot = reportRow.getReportLevel();
		Vector<Range> ranges = reportRow.getElementRanges();
		List<ReportDataRow> rowsInRange = new ArrayList<ReportDataRow>();
		if (ranges.isEmpty() || (!reportRow.isLimitRange())) {
			for (ReportDataRow row : allDataRows) {
				// An overlapping row is cloned for every report row that takes it, including the
				// first, so no two report rows tag the same instance.
				if (row.isOverlap()) {
					row = row.clone();
				}
				row.setReportRowNo(reportRow.getSeqNo());
				row.setRowCalcGroup(reportRow.getSeqNo());
				row.setPivotType(1);
				rowsInRange.add(row);
			}
			return rowsInRange;
		}
		
		for (ReportDataRow row : allDataRows) {
			if (pivot.getType() == 0 || pivot.getType() == 1 ) {
				if (!RangeUtilities.isElementItemInRange(row.getElementItem(), ranges)) {
					continue;
				}
			}
			if (pivot.getType() == 2) {
				if (!RangeUtilities.isTreeNodeInRange(row.getTreeNode(), ranges)) {
					continue;
				}
			}
			if (row.isOverlap()) {
				row = row.clone();
			}
			row.setReportRowNo(reportRow.getSeqNo());
			row.setRowCalcGroup(reportRow.getSeqNo());
			row.setPivotType(1);
			rowsInRange.add(row);
		}
		return rowsInRange;
	}
	
	/**
	 * Only data (0) and consolidated (1) report rows claim rows. The first claim on a row marks it
	 * allocated and any later claim marks it overlapping. For example, a row inside the ranges of
	 * report rows 1 and 3 ends up both allocated and overlapping.
	 */
	private void detectRangeOverlaps(List<ReportRow> reportRows, List<ReportDataRow> allDataRows) {
		List<ReportRow> dataRows = new ArrayList<ReportRow>();
		for (ReportRow reportRow : reportRows) {
			if (reportRow.getRowType() != 1 && reportRow.getRowType() != 0) {
				continue;
			}
			dataRows.add(reportRow);
		}
		
		for (ReportDataRow reportDataRow : allDataRows) {
			for (ReportRow reportRow : dataRows) {
				ReportLevel pivot = reportRow.getReportLevel();
				Vector<Range> ranges = reportRow.getElementRanges();
				if (ranges.isEmpty() || (!reportRow.isLimitRange())) {
					if (reportDataRow.isAllocated()) {
						reportDataRow.setOverlap(true);
					} else {
						reportDataRow.setAllocated(true);
					}
					continue;				
				}
				
				if (pivot.getType() == 0 || pivot.getType() == 1 ) {
					if (!RangeUtilities.isElementItemInRange(reportDataRow.getElementItem(), ranges)) {
						continue;
					}
				}
				if (pivot.getType() == 2) {
					if (!RangeUtilities.isTreeNodeInRange(reportDataRow.getTreeNode(), ranges)) {
						continue;
					}
				}
				
				if (reportDataRow.isAllocated()) {
					reportDataRow.setOverlap(true);
				} else {
					reportDataRow.setAllocated(true);
				}
			}
		}
	}
	
	/**
	 * Runs only when the report has a pivot level. For each row it looks at the level below (level
	 * 0 for the root, type 0). It adds a subtotal child (type 7) for summary or balance levels
	 * that have children, and a line item subtotal (type 8) for line item levels that have line
	 * items. Levels that are multi-row pivots with report rows get no automatic subtotals.
	 */
	private void addAutoSubtotalRows(ReportDataRow root) {
		if (reportDefinition.getPivotLevel() == null) {
			return;
		}
		int pivotLevelNo = reportDefinition.getPivotLevel().getSeqNo();
		
		for (ReportDataRow row : root.getAllRows()) {
			ReportLevel reportLevel = null;
			if (row.getRowType() == 0) {
				reportLevel = reportDefinition.getReportLevel(0);
			} else {
				reportLevel = reportDefinition.getReportLevel(row.getReportLevelNo()+1);
			}
			if (reportLevel != null) {
				if (reportLevel.isPivot() && reportLevel.getRows().size() > 0 && !reportLevel.isSingleRow()) {
					continue;
				}
			}
			if (reportLevel == null) {
				continue;
			}

			if (reportLevel.isAutoTotal()) {
				if (reportLevel.isReportSummaryLevel() || reportLevel.isReportBalanceLevel()) {
					if (row.getChildCount() > 0) {
						ReportDataRow subTotal = new ReportDataRow(row, 7, 0, reportLevel.getSeqNo(), null, null);
						if (reportLevel.isPivot()) {
							subTotal.setPivotType(2);
						}
						// The subtotal takes the report row of its ancestor at the pivot level,
						// and calculation group -1 keeps it apart from the report row groups.
						subTotal.setReportRowNo(row.getParentReportRowNo(pivotLevelNo));
						subTotal.setRowCalcGroup(-1);
						row.addChildRow(subTotal);
					}
				}
				if (reportLevel.isLineItemLevel()) {
					if (row.getLineItemCount() > 0) {
						ReportDataRow subTotal = new ReportDataRow(row, 8, 0, reportLevel.getSeqNo(), null, null);
						subTotal.setReportRowNo(row.getParentReportRowNo(pivotLevelNo));
						subTotal.setRowCalcGroup(-1);
						row.addLineItem(subTotal);
					}
				}
			}
		}
	}
	
	/**
	 * Row types get different cell sets. Summary rows get placeholders instead of data, balance
	 * and line item rows get data, relationships and lookups, rows of types 4 and 5 get titles
	 * only, and types 6 to 8 get titles and calculated cells. The root (type 0) gets none.
	 */
	private void addCells(ReportDataRow root) {
		for (ReportDataRow row : root.getAllRows()) {
			switch(row.getRowType()) {
			case 1:
				addTitleCells(row);
				addPlaceholderCells(row);
				addCalculatedCells(row);
				addElementRelCells(row);
				addTreeRelCells(row);
				break;
			case 2:
			case 3:
				addTitleCells(row);
				addBaseCells(row);
				addCalculatedCells(row);
				addElementRelCells(row);
				addTreeRelCells(row);
				addLookupCells(row);
				break;
			case 4:
			case 5:
				addTitleCells(row);
				break;
			case 6:
			case 7:
			case 8:
				addTitleCells(row);
				addCalculatedCells(row);
				break;
			
			}
		}
	}

	/**
	 * Title cells carry derived value type 7 and no source cells.
	 */
	private void addTitleCells(ReportDataRow row) {
		for (ReportColumn reportColumn : reportDefinition.getReportColumns()) {
			if (!reportColumn.isTitleColumn()) {
				continue;
			}
			ReportDataCell reportCell = new ReportDataCell(row,reportColumn.getSeqNo());
			reportCell.setDerivedValueType(7);
			row.addCell(reportCell);
		}	
	}
	
	/**
	 * Summary rows get a type 4 cell for each numeric data or lookup column, unless the column is
	 * rolled up and subtotaled.
	 */
	private void addPlaceholderCells(ReportDataRow row) {
		for (ReportColumn reportColumn : reportDefinition.getReportColumns()) {
			if (!(reportColumn.isDataColumn() || reportColumn.isLookupColumn())) {
				continue;
			}
			if (!reportColumn.isNumericColumn()) {
				continue;
			}
			if (reportColumn.isRollupAndSubtotal()) {
				continue;
			}
			ReportDataCell reportCell = new ReportDataCell(row,reportColumn.getSeqNo());
			reportCell.setDerivedValueType(4);
			row.addCell(reportCell);
		}	
	}
	
	/**
	 * All cells of the row's cell items are gathered once, then filtered separately for each data
	 * column. rowNo stays -1 when the row is not under a pivot report row; it is used only to pick
	 * decimals.
	 */
	private void addBaseCells(ReportDataRow row) {
		List<Cell> cells = new ArrayList<Cell>(80);
		for (CellItem item : row.getCellItems().values()) {
			cells.addAll(item.getCells());
		}
		int rowNo = -1;
		ReportRow reportRow = getReportRow(row);
		if (reportRow != null) {
			rowNo = reportRow.getSeqNo();
		}
			
		for (ReportColumn reportColumn : reportDefinition.getReportColumns()) {
			if (!reportColumn.isDataColumn()) {
				continue;
			}
			ReportDataCell reportCell;
			// Balance rows of a line item report take these columns from their lines, so the cell
			// gets type 2 and no source cells.
			if (reportDefinition.isLineItems() && reportColumn.isBalanceFromLines() && row.getRowType() == 2) {
				reportCell = new ReportDataCell(row,reportColumn.getSeqNo());
				reportCell.setDerivedValueType(2);
				row.addCell(reportCell);
			} else {				
				reportCell = new ReportDataCell(row,reportColumn.getSeqNo());
				reportCell.setDerivedValueType(0);
				// Each column filters its own copy, so the filters of one column cannot change
				// what the next column starts from.
				List<Cell> columnCells = new ArrayList<Cell>(cells);
				columnCells = getCellsWithinVersionClassYear(columnCells,reportColumn);
				columnCells = getCellsWithinPeriod(columnCells,reportColumn);
				columnCells = getCellsWithinLimitations(columnCells,reportColumn);
				// Limitations are applied twice: first the column's, then those of the pivot
				// report row the data row falls under.
				if (reportRow != null) {
					columnCells = getCellsWithinLimitations(columnCells, reportRow);
				}
				reportCell.addCells(columnCells);
				if (reportColumn.isNumericColumn()) {
					int divisor = reportDefinition.getReportControl().getRoundingDivisor();
					int decimals = reportDefinition.getNoDecimalsForCell(row.getRowElementItem(reportDefinition), reportColumn.getSeqNo(), row.getReportLevelNo(), rowNo);
					reportCell.setRoundingDivisor(divisor);
					reportCell.setRoundingDecimals(decimals);
				}
				row.addCell(reportCell);
			}			
			// For class column type 2, a balance or line item row's cell text is treated as an
			// element item code. It is looked up in the loaded column element, and when found it
			// is replaced by the item's description, prefixed by the masked code when the column
			// shows items. The cell then becomes type 3.
			if (reportColumn.getEffectiveClassColumn().getColType() == 2) {
				if (row.getRowType() == 2 || row.getRowType() == 3) {
					Element element = reportColumn.getEffectiveClassColumn().getElement();
					element = columnElements.get(element);
					boolean displayItem = reportColumn.getEffectiveClassColumn().isShowItemForElement();
					if (element != null) {
						if (reportCell.getText() != null && reportCell.getText().trim().length() > 0) {
							ElementItem ei = new ElementItem(element,reportCell.getText().trim());
							int i = element.getElementItems().indexOf(ei);
							if (i >= 0) {
								ElementItem elementItem = element.getElementItems().get(i);
								String desc = (displayItem) ? elementItem.getMaskedElementItem() + " " + elementItem.getDescription() : elementItem.getDescription();
								Cell cell = new Cell(0);
								cell.setText(desc);
								reportCell.setCell(cell);
								reportCell.setDerivedValueType(3);
							}
						}
					}
				}
				
			}
		}			
	}
	
	/**
	 * Keeps cells whose key matches the column's effective version and year and the driver class
	 * outline. Cells with no item or no key are dropped, and an empty input is returned unchanged.
	 */
	private List<Cell> getCellsWithinVersionClassYear(List<Cell> cells, ReportColumn reportColumn) {
		if (cells.isEmpty()) {
			return cells;
		}
		Version version = reportColumn.getEffectiveVersion(); 
		Year year = reportColumn.getEffectiveYear();
		ClassOutline co = reportDefinition.getReportControl().getDriverClassOutline();
		List<Cell> validCells = new ArrayList<Cell>(cells.size());
		for (Cell cell : cells) {
			if (cell.getCellItem() == null) {
				continue;
			}
			CellKey cellKey = cell.getCellItem().getCellKey();
			if (cellKey == null) {
				continue;
			}
			if (!cellKey.getVersion().equals(version)) {
				continue;
			}
			if (!cellKey.getYear().equals(year)) {
				continue;
			}
			if (!cellKey.getClassOutline().equals(co)) {
				continue;
			}
			validCells.add(cell);
		}
		return validCells;
	}
	
	/**
	 * Source type 0 filters by class columns, 1 by view columns, and any other value leaves the
	 * list unfiltered.
	 */
	private List<Cell> getCellsWithinPeriod(List<Cell> cells, ReportColumn reportColumn) {
		switch (reportDefinition.getReportControl().getColumnSourceType()) {
		case 0:
			return getCellsWithinPeriodClass(cells,reportColumn);
		case 1:
			return getCellsWithinPeriodView(cells,reportColumn);
		default:
			return cells;
		}
	}
	
	/**
	 * A plain column keeps cells at its physical column number. Year-to-date keeps cells at the
	 * physical columns of driver class columns at or before this column's display position that
	 * are flagged for YTD and have type 0 or 5. For example, at display column 3 with columns 1 to
	 * 5 all flagged, columns 1 to 3 are kept. Rollup keeps cells whose class column rolls up into
	 * the column's rollup node. Both passes append to the same list.
	 */
	private List<Cell> getCellsWithinPeriodClass(List<Cell> cells, ReportColumn reportColumn) {
		if (cells.isEmpty()) {
			return cells;
		}
		int pc = reportColumn.getEffectiveClassColumn().getPhysicalColNo();
		int dc = reportColumn.getEffectiveClassColumn().getDisplayColNo();
		ClassOutline co = reportDefinition.getReportControl().getDriverClassOutline();
		List<Cell> validCells = new ArrayList<Cell>(cells.size());
		
		if (!(reportColumn.isRollup() || reportColumn.isYearToDate())) {
			for (Cell cell : cells) {
				if (cell.getPhysicalColNo() != pc) {
					continue;
				}
				validCells.add(cell);
			}
			return validCells;
		}
		
		if (reportColumn.isYearToDate()) {
			List<Integer> ytdCols = new ArrayList<Integer>();
			for (ClassColumn cc : reportDefinition.getReportControl().getDriverClassOutline().getClassColumns()) {
				if (cc.getDisplayColNo() > dc) {
					continue;
				}
				if (!cc.isIncludeInYTD()) {
					continue;
				}
				if (cc.getColType() != 0 && cc.getColType() != 5) {
					continue;
				}
				ytdCols.add(cc.getPhysicalColNo());
			}
			for (Cell cell : cells) {
				if (!ytdCols.contains(cell.getPhysicalColNo())) {
					continue;
				}
				validCells.add(cell);
			}
		}
		
		if (reportColumn.isRollup()) {
			Tree tree = reportColumn.getRollupTreeNode().getTree();
			tree = trees.get(new Pair<Tree,Element>(tree,new Element(""))).getFirstEntry();
			// Without a loaded tree, rollup adds nothing and only the year-to-date cells are
			// returned.
			if (tree == null) {
				return validCells;
			}
			for (Cell cell : cells) {
				ClassColumn cc = co.getClassColumn(cell.getPhysicalColNo());
				if (cc == null ) {
					continue;
				}
				if (!cc.doesClassColumnRollup(tree, reportColumn.getRollupTreeNode())) {
					continue;
				}
				if (cc.getColType() != 0 && cc.getColType() != 5) {
					continue;
				}
				validCells.add(cell);
			}
		}
		
		return validCells;		
	}

	/**
	 * Same scheme as the class version, but cell column numbers are view column numbers.
	 * Year-to-date applies only when the view column has column type 0, otherwise nothing is kept.
	 * It maps qualifying class columns to their view columns, skipping class columns that have no
	 * view column.
	 */
	private List<Cell> getCellsWithinPeriodView(List<Cell> cells, ReportColumn reportColumn) {
		if (cells.isEmpty()) {
			return cells;
		}
		int pc = reportColumn.getEffectiveViewColumn().getSeqNo();
		reportDefinition.getReportControl().getDriverClassOutline();
		List<Cell> validCells = new ArrayList<Cell>(cells.size());
		
		if (!(reportColumn.isRollup() || reportColumn.isYearToDate())) {
			for (Cell cell : cells) {
				if (cell.getPhysicalColNo() != pc) {
					continue;
				}
				validCells.add(cell);
			}
			return validCells;
		}
		
		if (reportColumn.isYearToDate()) {
			if (reportColumn.getEffectiveViewColumn().getColumnType() != 0) {
				return validCells;
			}
			int dc = reportColumn.getEffectiveViewColumn().getClassColumn().getDisplayColNo();
			List<Integer> ytdCols = new ArrayList<Integer>();
			for (ClassColumn cc : reportColumn.getYTDColumns()) {
				if (cc.getDisplayColNo() > dc) {
					continue;
				}
				if (!cc.isIncludeInYTD()) {
					continue;
				}
				if (cc.getColType() != 0 && cc.getColType() != 5) {
					continue;
				}
				ViewColumn vc = reportColumn.getViewColumnForClassColumn(cc);
				if (vc != null) {
					ytdCols.add(vc.getSeqNo());
				}
			}
			for (Cell cell : cells) {
				if (!ytdCols.contains(cell.getPhysicalColNo())) {
					continue;
				}
				validCells.add(cell);
			}
		}
		
		if (reportColumn.isRollup()) {
			Tree tree = reportColumn.getRollupTreeNode().getTree();
			tree = trees.get(new Pair<Tree,Element>(tree,new Element(""))).getFirstEntry();
			if (tree == null) {
				return validCells;
			}
			for (Cell cell : cells) {
				ClassColumn cc = reportColumn.getClassColumnForViewColumn(cell.getPhysicalColNo());
				if (cc == null ) {
					continue;
				}
				if (!cc.doesClassColumnRollup(tree, reportColumn.getRollupTreeNode())) {
					continue;
				}
				if (cc.getColType() != 0 && cc.getColType() != 5) {
					continue;
				}
				validCells.add(cell);
			}
		}
		
		return validCells;		
	}

	/**
	 * Used for both report columns and report rows. Filtering applies only to a data column row
	 * that is limited and has limits. Operation 0 needs all limits to pass and 1 any of them. Any
	 * other operation keeps every cell that has a key.
	 */
	private List<Cell> getCellsWithinLimitations(List<Cell> cells, ReportColumnRow reportColumnRow) {
		if (reportColumnRow == null) {
			return cells;
		}
		if (!reportColumnRow.isDataColumnRow()) {
			return cells;
		}
		if (!reportColumnRow.isLimited()) {
			return cells;
		}
		if (reportColumnRow.getLimits().isEmpty()) {
			return cells;
		}
		if (cells.isEmpty()) {
			return cells;
		}
			
		List<Cell> validCells = new ArrayList<Cell>(cells.size());
		for (Cell cell : cells) {
			if (cell.getCellItem() == null) {
				continue;
			}
			CellKey cellKey = cell.getCellItem().getCellKey();
			if (cellKey == null) {
				continue;
			}
			switch(reportColumnRow.getLimitOperation()) {
			case 0:
				if (!isKeyWithinAllLimits(cellKey, reportColumnRow.getLimits())) {
					continue;
				}
				break;
			case 1:
				if (!isKeyWithinAnyLimits(cellKey, reportColumnRow.getLimits())) {
					continue;
				}
				break;
			}
			validCells.add(cell);
		}
		return validCells;
	}
	
	/**
	 * Type 0 tests the key's item for the limit element, 1 the item related to the base element's
	 * item, and 2 the tree node at the limit's tree level. Limits of other types pass, and an
	 * empty list returns true.
	 */
	private boolean isKeyWithinAllLimits(CellKey cellKey, List<? extends ReportColumnRowLimitation> limits) {
		for (ReportColumnRowLimitation limit : limits) {
			switch (limit.getType()) {
			case 0:
				if (!isKeyInRange(cellKey, limit.getRanges(), limit.getElement())) {
					return false;
				}
				break;
			case 1:
				if (!isKeyInRange(cellKey, limit.getRanges(), limit.getBaseElement(), limit.getElement())) {
					return false;
				}
				break;
			case 2:
				if (!isKeyInRange(cellKey, limit.getRanges(), limit.getTreeLevel(), limit.getBaseElement())) {
					return false;
				}				
				break;
			}
		}
		return true;
	}
	
	/**
	 * Limits of other types never match, so a list holding only those returns false.
	 */
	private boolean isKeyWithinAnyLimits(CellKey cellKey, List<? extends ReportColumnRowLimitation> limits) {
		for (ReportColumnRowLimitation limit : limits) {
			switch (limit.getType()) {
			case 0:
				if (isKeyInRange(cellKey, limit.getRanges(), limit.getElement())) {
					return true;
				}
				break;
			case 1:
				if (isKeyInRange(cellKey, limit.getRanges(), limit.getBaseElement(), limit.getElement())) {
					return true;
				}
				break;
			case 2:
				if (isKeyInRange(cellKey, limit.getRanges(), limit.getTreeLevel(), limit.getBaseElement())) {
					return true;
				}				
				break;
			}
		}
		return false;
	}
	
	/**
	 * A key with no segment for the element fails even when the limit has no ranges.
	 */
	private boolean isKeyInRange(CellKey cellKey, Vector<Range> ranges, Element element) {
		ElementItem keyItem = cellKey.getSegmentItem(element);
		if (keyItem == null) {
			return false;
		}
		if (ranges.isEmpty()) {
			return true;
		}
		return RangeUtilities.isElementItemInRange(keyItem, ranges);
	}
	
	/**
	 * The node is looked up at the limit's tree level rather than the lowest level; without a node
	 * the key fails.
	 */
	private boolean isKeyInRange(CellKey cellKey, Vector<Range> ranges, TreeLevel treeLevel, Element element) {
		ElementItem keyItem = cellKey.getSegmentItem(element);
		if (keyItem == null) {
			return false;
		}
		if (ranges.isEmpty()) {
			return true;
		}
		TreeNode treeNode = getRelatedTreeNode(treeLevel.getTree(),treeLevel,false,keyItem);
		if (treeNode == null) {
			return false;
		}
		return RangeUtilities.isTreeNodeInRange(treeNode, ranges);		
	}
	
	/**
	 * Unlike the other two overloads, empty ranges pass before the key's segment is checked.
	 */
	private boolean isKeyInRange(CellKey cellKey, Vector<Range> ranges, Element baseElement, Element relatedElement) {
		if (ranges.isEmpty()) {
			return true;
		}
		ElementItem keyItem = cellKey.getSegmentItem(baseElement);
		if (keyItem == null) {
			return false;
		}
		ElementItem relatedItem = getRelatedElementItem(keyItem,relatedElement);
		if (relatedItem == null) {
			return false;
		}
		return RangeUtilities.isElementItemInRange(relatedItem, ranges);
	}
	
	/**
	 * Formula cells get type 5 (column formula) or 6 (row formula), placeholders type 4, and
	 * values from lines type 2. For types 2 and 3, and for rows that are not under a pivot report
	 * row, rowNo is -1 and isIgnoreFormula can still skip a column.
	 */
	private void addCalculatedCells(ReportDataRow row) {
		ReportRow reportRow = getReportRow(row);
		int rowNo = (reportRow == null) ? -1 : reportRow.getSeqNo();
		for (ReportColumn reportColumn : reportDefinition.getReportColumns()) {
			switch(row.getRowType()) {
			case 2:
				if (!reportColumn.isCalculatedColumn()) {
					continue;
				}
				if (reportDefinition.isIgnoreFormula(reportRow, reportColumn)) {
					continue;
				}
				// Balance rows get the column formula only when it applies to balances; otherwise
				// their value comes from their lines when so flagged; with neither flag, no cell
				// is added.
				if (reportColumn.isCalcApplyToBalance()) {
					ReportDataCell reportCellB = new ReportDataCell(row,reportColumn.getSeqNo());
					reportCellB.setDerivedValueType(5);
					reportCellB.setFormula(reportColumn.getFormula());
					reportCellB.setRoundingDecimals(reportDefinition.getNoDecimalsForCell(row.getRowElementItem(reportDefinition), reportColumn.getSeqNo(), row.getReportLevelNo(), rowNo));
					row.addCell(reportCellB);
				} else if	(reportColumn.isCalcBalanceFromLines()) {
					ReportDataCell reportCellB = new ReportDataCell(row,reportColumn.getSeqNo());
					reportCellB.setDerivedValueType(2);
					reportCellB.setRoundingDecimals(reportDefinition.getNoDecimalsForCell(row.getRowElementItem(reportDefinition), reportColumn.getSeqNo(), row.getReportLevelNo(), rowNo));
					row.addCell(reportCellB);					
				}
				break;
			case 1:
				if (!reportColumn.isCalculatedColumn()) {
					continue;
				}
				if (reportColumn.isCalcApplyToSummary()) {
					ReportDataCell reportCellS = new ReportDataCell(row,reportColumn.getSeqNo());
					reportCellS.setDerivedValueType(5);
					reportCellS.setFormula(reportColumn.getFormula());
					reportCellS.setRoundingDecimals(reportDefinition.getNoDecimalsForCell(row.getRowElementItem(reportDefinition), reportColumn.getSeqNo(), row.getReportLevelNo(), rowNo));
					row.addCell(reportCellS);
				} else if (!reportColumn.isCalcRollupAndSubtotal()) {
					ReportDataCell reportCellS = new ReportDataCell(row,reportColumn.getSeqNo());
					reportCellS.setDerivedValueType(4);
					row.addCell(reportCellS);
				}
				break;
			case 3:
				if (!reportColumn.isCalculatedColumn()) {
					continue;
				}
				// Line item rows always have a parent when built here; the check keeps a detached
				// row without formula cells.
				ReportDataRow parent = row.getParentRow();
				if (parent == null) {
					continue;
				}
				if (reportDefinition.isIgnoreFormula(reportRow, reportColumn)) {
					continue;
				}
				ReportDataCell reportCellL = new ReportDataCell(row,reportColumn.getSeqNo());
				reportCellL.setDerivedValueType(5);
				reportCellL.setFormula(reportColumn.getFormula());
				reportCellL.setRoundingDecimals(reportDefinition.getNoDecimalsForCell(row.getRowElementItem(reportDefinition), reportColumn.getSeqNo(), row.getReportLevelNo(), rowNo));
				row.addCell(reportCellL);
				break;
			case 6:
				if (!reportColumn.isNumericColumn()) {
					continue;
				}
				if (reportRow == null) {
					continue;
				}
				if (reportDefinition.isIgnoreFormula(reportRow, reportColumn)) {
					continue;
				}
				// The report row's formula wins when the column has no formula of its own, when
				// the definition gives row formulas precedence for this pair, or when the row
				// overrides column formulas.
				if (!reportColumn.isCalculatedColumn() || (reportDefinition.isRowFormulaTakesPrecendence(reportRow, reportColumn)) ||
					    reportRow.isOverrideColFormula()) {
					ReportDataCell reportCellC = new ReportDataCell(row,reportColumn.getSeqNo());
					reportCellC.setDerivedValueType(6);
					reportCellC.setFormula(reportRow.getFormula());
					reportCellC.setRoundingDecimals(reportDefinition.getNoDecimalsForCell(row.getRowElementItem(reportDefinition), reportColumn.getSeqNo(), row.getReportLevelNo(), rowNo));
					row.addCell(reportCellC);			
				} else if (reportColumn.isCalculatedColumn()) {
					ReportDataCell reportCellC = new ReportDataCell(row,reportColumn.getSeqNo());
					reportCellC.setDerivedValueType(5);
					reportCellC.setFormula(reportColumn.getFormula());
					reportCellC.setRoundingDecimals(reportDefinition.getNoDecimalsForCell(row.getRowElementItem(reportDefinition), reportColumn.getSeqNo(), row.getReportLevelNo(), rowNo));
					row.addCell(reportCellC);			
				}
				break;
			case 7:
			case 8:
				if (!reportColumn.isNumericColumn()) {
					continue;
				}
				// Subtotal rows use the fixed row formula +R1 for rolled-up numeric columns.
				// Calculated columns that apply to summaries or roll up use the column formula
				// only when they override automatic subtotals; otherwise they also get +R1.
				if (!reportColumn.isCalculatedColumn()) {
					if (!reportColumn.isRollupAndSubtotal()) {
						continue;
					}
					ReportDataCell reportCellC = new ReportDataCell(row,reportColumn.getSeqNo());
					reportCellC.setDerivedValueType(6);
					reportCellC.setFormula("+R1");
					reportCellC.setRoundingDecimals(reportDefinition.getNoDecimalsForCell(row.getRowElementItem(reportDefinition), reportColumn.getSeqNo(), row.getReportLevelNo(), rowNo));
					row.addCell(reportCellC);				
					continue;
				}
				if (reportColumn.isCalculatedColumn() && (reportColumn.isCalcApplyToSummary() || reportColumn.isCalcRollupAndSubtotal()) ) {
					ReportDataCell reportCellC = new ReportDataCell(row,reportColumn.getSeqNo());
					reportCellC.setDerivedValueType(5);
					reportCellC.setFormula(reportColumn.getFormula());
					if (!reportColumn.isCalcOverrideAutoSubtotals()) {
						reportCellC.setDerivedValueType(6);
						reportCellC.setFormula("+R1");
					}
					reportCellC.setRoundingDecimals(reportDefinition.getNoDecimalsForCell(row.getRowElementItem(reportDefinition), reportColumn.getSeqNo(), row.getReportLevelNo(), rowNo));
					row.addCell(reportCellC);
				}
				break;
			}
		}		
	}
	
	/**
	 * For each column of type 5 whose base element is the row's element, shows the related item.
	 * Display option 0 shows the description, 1 the masked code and description, 2 the masked
	 * code, and any other value the description.
	 */
	private void addElementRelCells(ReportDataRow row) {
		ElementItem elementItem = row.getRowElementItem(reportDefinition);
		if (elementItem == null) {
			return;
		}
		
		for (ReportColumn reportColumn : reportDefinition.getReportColumns()) {
			if (reportColumn.getColumnType() != 5) {
				continue;
			}
			if (!reportColumn.getBaseElement().equals(elementItem.getElement())) {
				continue;
			}
			ElementItem relatedItem = getRelatedElementItem(elementItem,reportColumn.getRelatedElement());
			if (relatedItem == null) {
				continue;
			}
			ReportDataCell reportCell = new ReportDataCell(row,reportColumn.getSeqNo());
			reportCell.setDerivedValueType(3);
			Cell cell = new Cell(0);
			String display = relatedItem.getDescription();
			switch(reportColumn.getRelationshipDisplayOption()) {
			case 0:
				display = relatedItem.getDescription();
				break;
			case 1:
				display = relatedItem.getMaskedElementItem() + " " + relatedItem.getDescription();
				break;
			case 2:
				display = relatedItem.getMaskedElementItem();
				break;
			default:
				display = relatedItem.getDescription();
				break;
			}
			cell.setText(display);
			reportCell.setCell(cell);
			row.addCell(reportCell);
		}
	}
	
	/**
	 * For each column of type 4 whose relationship element is the row's element, shows the tree
	 * node found for the row's item. The node is searched at the column's tree level, or the
	 * lowest level when the column asks.
	 */
	private void addTreeRelCells(ReportDataRow row) {
		ElementItem elementItem = row.getRowElementItem(reportDefinition);
		if (elementItem == null) {
			return;
		}
		
		for (ReportColumn reportColumn : reportDefinition.getReportColumns()) {
			if (reportColumn.getColumnType() != 4) {
				continue;
			}
			if (!reportColumn.getTreeElementRelationship().equals(elementItem.getElement())) {
				continue;
			}
			TreeNode treeNode = getRelatedTreeNode(reportColumn.getRelationshipTree(),reportColumn.getRelationshipTreeLevel(),reportColumn.isLowestLevel(),elementItem);
			if (treeNode == null) {
				continue;
			}
			// A node that is the row's own element item adds nothing, so the column stays empty
			// rather than repeating the row.
			if (treeNode.isElementItem() && treeNode.getElementItem().equals(elementItem)) {
				continue;
			}
			ReportDataCell reportCell = new ReportDataCell(row,reportColumn.getSeqNo());
			reportCell.setDerivedValueType(3);
			Cell cell = new Cell(0);
			String display = treeNode.getDescription();
			switch(reportColumn.getRelationshipDisplayOption()) {
			case 0:
				display = treeNode.getDescription();
				break;
			case 1:
				if (treeNode.isElementItem()) {
					display = treeNode.getElementItem().getMaskedElementItem() + " " + treeNode.getElementItem().getElementItemDescription();
				} else {
					// Plain nodes show their id and description, trimmed so an empty id leaves no
					// leading space.
					display = (treeNode.getNodeId() + " " + treeNode.getNodeDescription()).trim();
				}
				break;
			case 2:
				if (treeNode.isElementItem()) {
					display = treeNode.getElementItem().getMaskedElementItem();
				} else {
					// A blank node id falls back to the description.
					display = (treeNode.getNodeId().trim().length() > 0) ? treeNode.getNodeId() : treeNode.getDescription();
				}
				break;
			default:
				display = treeNode.getDescription();
				break;
			}			
			cell.setText(display);
			reportCell.setCell(cell);				
			row.addCell(reportCell);
		}
	}
	
	/**
	 * For each column of type 3, the rate table named by the report is resolved to its loaded
	 * instance. Lookup type 0 sums exact key lookups over the row's distinct key segment sets, and
	 * type 2 sums best-fit lookups. Type 1 uses the row's own item when its element is the
	 * table's, otherwise the sum over the distinct items of the table's element in the row's keys.
	 */
	private void addLookupCells(ReportDataRow row) {
		TreeMap<ReportColumn, RateTable> rcRateTables = reportDefinition.getRateTablesReport();
		if (rcRateTables.size() == 0) {
			return;
		}
		for (ReportColumn reportColumn : reportDefinition.getReportColumns()) {
			if (reportColumn.getColumnType() != 3) {
				continue;
			}
			RateTable rateTable = rcRateTables.get(reportColumn);
			if (rateTable == null) {
				continue;
			}
			rateTable = rateTables.get(rateTable);
			if (rateTable == null) {
				continue;
			}
			
			List<CellKey> cellKeys = row.getRowCellKeys();			
			List<TreeMap<Integer, ElementItem>> uniqueKeySegments = CellKey.getUniqueKeySegmentItems(cellKeys);			
			double val = 0.00;
			ElementItem elementItem = row.getRowElementItem(reportDefinition);
			
			switch (reportColumn.getLookupType()) {
			case 0:
				for (TreeMap<Integer, ElementItem> keySegments : uniqueKeySegments) {
					val += rateTable.lookupRateKey(keySegments);
				}
				break;
			case 1:
				if (elementItem.getElement().equals(rateTable.getElement())) {
					val = rateTable.lookupRateElementItem(elementItem,new TreeMap<Integer, ElementItem>());
				} else {
					TreeMapSet<ElementItem> lookupItems = new TreeMapSet<ElementItem>();
					for (CellKey cellKey : cellKeys) {
						ElementItem lookupItem = cellKey.getSegmentItem(rateTable.getElement());
						if (lookupItem == null) {
							continue;
						}
						lookupItems.add(lookupItem);
					}
					for(ElementItem lookupItem : lookupItems.values()) {
						val += rateTable.lookupRateElementItem(lookupItem,new TreeMap<Integer, ElementItem>());
					}
				}
				break;
			case 2:
				for (TreeMap<Integer, ElementItem> keySegments : uniqueKeySegments) {
					val += rateTable.lookupRateBestFit(keySegments);
				}				
				break;
			}
			
			// A total of exactly zero adds no cell.
			if (val == 0) {
				continue;
			}
			
			ReportDataCell reportCell = new ReportDataCell(row,reportColumn.getSeqNo());
			reportCell.setDerivedValueType(3);
			Cell cell = new Cell(0);
			cell.setAmount(val); 
			reportCell.setCell(cell);
			reportCell.setRoundingDecimals(reportDefinition.getNoDecimalsForCell(row.getRowElementItem(reportDefinition), reportColumn.getSeqNo(), row.getReportLevelNo(), row.getReportRowNo()));
			row.addCell(reportCell);
		}
	}
	
	/**
	 * Returns true when any calculated column is a vertical percentage, even without a pivot
	 * level, so the caller recalculates. Rows above the pivot level get placeholders. At or below
	 * it, rows whose cell has no column formula get placeholders, and balance rows also give their
	 * line items placeholders. Rows whose cell has a column formula get a percentage of the base
	 * report row.
	 */
	private boolean addVerticalPercentages(ReportDataRow root) {
		boolean isVerticalPercentages = false;
		List<ReportDataCell> verticalValues = new ArrayList<ReportDataCell>();
		for (ReportColumn reportColumn : reportDefinition.getReportColumns()) {
			if (!reportColumn.isCalculatedColumn()) {
				continue;
			}
			if (!reportColumn.isVerticalPercentage()) {
				continue;
			}
			isVerticalPercentages = true;
			ReportLevel pivot = reportDefinition.getPivotLevel();
			if (pivot == null) {
				continue;
			}
			
			for (ReportDataRow row : root.getAllRows()) {
				// Line items, line item subtotals and the root are skipped; line items are covered
				// through their balance rows.
				if (row.getRowType() == 3 || row.getRowType() == 8 ||
					row.getRowType() == 0) {
					continue;
					}
				if (row.getReportLevelNo() < pivot.getSeqNo()) {
					ReportDataCell reportCell = new ReportDataCell(row,reportColumn.getSeqNo());
					reportCell.setDerivedValueType(4);
					row.addCell(reportCell);
				} else {
					if (row.getRowType() == 2) {
						for (ReportDataRow line : row.getLineItemRows().values()) {
							ReportDataCell reportCell = new ReportDataCell(line,reportColumn.getSeqNo());
							reportCell.setDerivedValueType(4);
							line.addCell(reportCell);						
						}
					}
					ReportDataCell existReportCell = row.getCellAt(reportColumn.getSeqNo());
					if (existReportCell == null || existReportCell.getDeriveValueType() != 5) {
						ReportDataCell reportCell = new ReportDataCell(row,reportColumn.getSeqNo());
						reportCell.setDerivedValueType(4);
						row.addCell(reportCell);
					} else {
						if (row.getReportLevelNo() < pivot.getSeqNo()) {
							continue;
						} else {
							ReportDataRow pivotRow = row.getPivotRow();							
							if (pivotRow == null) {
								continue;
							}
							// The base is the absolute sum of this column's values over siblings
							// of the pivot row that belong to the column's base report row. The
							// row's own value is made absolute only when its pivot row is that
							// base row. For example, a base of -200 and a row value of 50 give 25;
							// zero gives 0.
							double baseValue = 0.00;
							for (ReportDataRow sibling : pivotRow.getSiblingRowsList()) {
								if (sibling.getRowType() != 1 && sibling.getRowType() != 2 
										&& sibling.getRowType() != 6) {
									continue;
								}
								ReportRow siblingRow = reportDefinition.getReportRow(sibling.getReportRowNo());
								if (siblingRow != null && siblingRow.equals(reportColumn.getBaseRow())) {
									baseValue += sibling.getValueAt(reportColumn.getSeqNo());
								}
							}
							baseValue = Math.abs(baseValue);
							double rowValue = row.getValueAt(reportColumn.getSeqNo());
							ReportRow reportRow = reportDefinition.getReportRow(pivotRow.getReportRowNo());
							if (reportRow != null && reportRow.equals(reportColumn.getBaseRow())) {
								rowValue = Math.abs(rowValue);
							}
							double percentage = 0.00d;
							if (baseValue != 0.00) {
								percentage = (rowValue / baseValue)*100.00;
							}
							Cell xcell = new Cell(0);
							xcell.setAmount(percentage); 
							ReportDataCell reportCell = new ReportDataCell(row,reportColumn.getSeqNo());
							reportCell.setCell(xcell);
							reportCell.setDerivedValueType(3);
							// Percentages keep the decimals of the formula cell they replace.
							reportCell.setRoundingDecimals(existReportCell.getRoundingDecimals());
							verticalValues.add(reportCell);
						}
					}
				}
			}
		}
		// New cells are added only after the loop, so every base sum reads values from the earlier
		// recalc rather than percentages already placed.
		for (ReportDataCell cell : verticalValues) {
			cell.getReportDataRow().addCell(cell);
		}
		// getValue is called on each new cell once all of them are in place.
		for (ReportDataCell cell : verticalValues) {
			cell.getValue();
		}

		return isVerticalPercentages;
	}
	
	/**
	 * The related element set is found by the pair of related element and base element. The row's
	 * item is binary searched in it with NaturalSort, so that item list must be in natural order.
	 * The item's first relationship is returned, or null on any miss.
	 */
	private ElementItem getRelatedElementItem(ElementItem elementItem, Element relatedElement) {
		Pair<Element,Element> pair = new Pair<Element,Element>(relatedElement,elementItem.getElement());
		pair = relatedElements.get(pair);
		if (pair == null) {
			return null;
		}
		List<ElementItem> elementItems = pair.getSecondEntry().getElementItems();
		int i = Collections.binarySearch(elementItems,elementItem,new ElementItem.NaturalSort());
		if (i < 0) {
			return null;
		}
		ElementItem nelementItem = elementItems.get(i);
		if (nelementItem.getElementItemRelationships().size() <= 0) {
			return null;
		}
		return nelementItem.getElementItemRelationships().firstElement();
	}
	
	/**
	 * Returns null when no tree is loaded for this tree and the item's element; otherwise the
	 * loaded tree finds the node for the item at the level, or the lowest level when asked.
	 */
	private TreeNode getRelatedTreeNode(Tree tree, TreeLevel treeLevel, boolean isLowest, ElementItem elementItem) {
		Pair<Tree,Element> pair = new Pair<Tree,Element>(tree,elementItem.getElement());
		pair = trees.get(pair);
		if (pair == null) {
			return null;
		}
		Tree ntree = pair.getFirstEntry();
		TreeNode treeNode = ntree.getNodeForElementItem(isLowest, treeLevel, elementItem);
		return treeNode;
	}
	
	/**
	 * When several levels auto-expand, the last one in the list counts. Rows on levels before it
	 * that have children or line items are expanded, so its own rows become visible. For example,
	 * auto-expand on level 2 expands levels 0 and 1, and auto-expand on level 0 expands nothing.
	 */
	private void expandRows(ReportDataRow root) {
		int levelNo = -1;
		for (ReportLevel reportLevel : reportDefinition.getReportLevels()) {
			if (reportLevel.isAutoExpand()) {
				levelNo = reportLevel.getSeqNo();
			}
		}
		
		if (--levelNo < 0) {
			return;
		}
		
		for (ReportDataRow child : root.getAllChildRows()) {
			if (child.getReportLevelNo() <= levelNo) {
				if (child.getChildCount() > 0 || child.getLineItemCount() > 0) {
					child.setExpanded(true);
				}
			}
		}
	}
	
	/**
	 * Returns the report row of the row's ancestor at the pivot level. It returns null when there
	 * is no multi-row pivot with report rows or when the row is not under one.
	 */
	private ReportRow getReportRow(ReportDataRow reportDataRow) {
		ReportLevel pivot = reportDefinition.getPivotLevel();
		if (pivot == null) {
			return null;
		}
		
		if (pivot.isSingleRow() || pivot.getRows().isEmpty()) {
			return null;
		}
		
		int rowNo = reportDataRow.getParentReportRowNo(pivot.getSeqNo());
		if (rowNo < 0) {
			return null;
		}
		
		return reportDefinition.getReportRow(rowNo);
	}
}
