package com.zalvorio.ClientServer.Data.Operating.Views;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewCell;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewLevel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewRow;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewSelection;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.TreeLevel;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;
import com.zalvorio.ClientServer.Utilities.RangeUtilities;
import com.zalvorio.ClientServer.Utilities.TreeMapSet;
import com.zalvorio.ClientServer.Utilities.TreeUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import javax.swing.tree.TreePath;

/*
 * Builds the data for the "view".  The view can either be the actual one being rendered on the screen or 
 * one to be used for a 'spread sheet' extract/report.
 * The data is going to be built in a tree, and then converted to rows, where the rows depend on what level
 * of the tree the node is at.
 *
 */
public class ViewDataBuilder {

	private static final long serialVersionUID = 50000;

	private View view;
	private CellData cellData;
	private TreeMap<ViewColumn, CellData> comparativeData;
	private TreeMap<ViewColumn, RateTable> rateTables;

	private MessageTranslator translator;

	private boolean collapseHiddenRows = true;
	private boolean ignoreHiddenRows = false;
	
	private boolean forReport;
	private boolean allowCalculatedDataRows;
	private boolean lineItemsRequired;
	private boolean compDataOnLineItems;
	private boolean compDataOnLinesOrderOnSource;
	
	public ViewDataBuilder(
			MessageTranslator translator,
			View view, CellData cellData, 
			TreeMap<ViewColumn, CellData> comparativeData,
			TreeMap<ViewColumn, RateTable> rateTables) {
		forReport = false;
		allowCalculatedDataRows = false;
		lineItemsRequired = true;
		compDataOnLineItems = false;
		compDataOnLinesOrderOnSource = false;
		
		this.translator = translator;
		this.view = view;
		this.cellData = cellData;
		this.comparativeData = comparativeData;
		this.rateTables = rateTables;
	}

	public ViewData buildView() {
		return buildView(true, false, false, false, false, false);
	}
	
	/**
	 * @param collapseHiddenRows			If true, hidden levels are removed from the rows
	 * @param forReport						If true, builds flat rows for a report instead of the screen tree
	 * @param allowCalculatedDataRows		If true, row formulas are applied to the data rows
	 * @param linesForReport				If true, line items are also built for a report
	 * @param compDataOnLineItems			If true, comparatives are also done on line items
	 * @param compDataOnLinesOrderOnSource	If true, line items are ordered as in the comparative source
	 * @return
	 */
	public ViewData buildView(
			boolean collapseHiddenRows, 
			boolean forReport,
			boolean allowCalculatedDataRows,
			boolean linesForReport,
			boolean compDataOnLineItems,
			boolean compDataOnLinesOrderOnSource) {
		
		this.collapseHiddenRows = collapseHiddenRows;
		this.forReport = forReport;
		this.allowCalculatedDataRows = allowCalculatedDataRows;
		this.compDataOnLineItems = compDataOnLineItems;
		// Line ordering from the comparative source only matters when comparatives are applied to
		// line items, so it is forced off unless compDataOnLineItems is also set.
		this.compDataOnLinesOrderOnSource = compDataOnLinesOrderOnSource && compDataOnLineItems;
		
		// Line items are needed for every screen build, for reports only when asked, and whenever
		// a calculated column reads from line items; any one of the three conditions below
		// switches them on.
		this.lineItemsRequired = false;
		if(view.getViewDefinition().isCalculatedColumnFromLineItems()) this.lineItemsRequired = true;
		if(forReport && linesForReport) this.lineItemsRequired = true;
		if(!forReport) this.lineItemsRequired = true;

		ViewData viewData = new ViewData();
		viewData.setCellData(this.cellData);
		
		ViewDataItemNode rootItemTree = buildItemTree();

		ViewDataRow rootRow = buildViewRows(rootItemTree);
		
		viewData.setRootRow(rootRow);
		return viewData;
	}

	
	/**
	 * Builds a tree of items from the key segment items in all the keys, so that we have the ordered items
	 * for a given path (ie set of cell keys)
	 * @return
	 */
	private ViewDataItemNode buildItemTree() {
		
		// The synthetic root exists so that every cell key path can hang under one node; it never
		// gets a row, because buildChildRows starts from its children.
		ViewDataItemNode root = new ViewDataItemNode(null, new ElementItem(new Element("<Root>"), "<Root>"));
		
		// Comparative-only keys must be added to the main data before iterating, otherwise rows
		// that exist only in the comparative would never appear in the tree.
		attachMissingKeys();
		
		Iterator<CellKey> cellKeys =  cellData.getCellKeys();
		
		// Go through every cell key 
		while(cellKeys.hasNext()) {
			CellKey cellKey = cellKeys.next();
			
			// Order the elements in the cell key according to the levels in the view, so that the elements
			// are going to be processed in that order
			
			TreeMap<Integer, ElementItem> keyItemsMap = orderCellKeyByLevel(cellKey);
			
			// See if the ignore this cell key because one of its items is not within the range for a level
			boolean exclude = false;
			// A key is dropped entirely if any single level item falls outside that level's
			// configured ranges; levels with no range limit, or with an empty range list, never
			// exclude anything.
			for(Integer lvl : keyItemsMap.keySet()) {
				ViewLevel viewLevel = view.getViewDefinition().getViewLevel(lvl);
				if(viewLevel == null) continue;
				if(!viewLevel.isLimitElementRange()) continue;
				if(viewLevel.getElementRanges().isEmpty()) continue;
				
				ElementItem item = keyItemsMap.get(lvl);
				if(item == null) continue;
				if(RangeUtilities.isElementItemInRange(item, viewLevel.getElementRanges())) continue;
				
				exclude = true;
				break;
			}
			if(exclude) continue;
			
			// Now out the element items into the tree in order
			
			ViewDataItemNode parent = root;
			// The map is a TreeMap keyed by level sequence number, so items are visited from the
			// outermost level to the innermost, and that is the order the tree is built in.
			for(ElementItem elementItem : keyItemsMap.values()) {
				// This probe node is only used as a lookup key into the children map; the stored
				// node is reused when one exists so that keys sharing a prefix share branches.
				ViewDataItemNode node = new ViewDataItemNode(parent, elementItem);
				// See if the child node for this level element item exists
				node = parent.getChildren().get(node);
				if(node == null) {
					// Didn't find it, so add it
					node = parent.addChild(elementItem);
				}
				
				// And if we have reached the last element item then stick the cell key on the leaf
				if(keyItemsMap.get(keyItemsMap.lastKey()).equals(elementItem)) {
					node.addChild(cellKey);
				}
				
				parent = node;
			}
		}
		
		return root;
	}
	
	
	
	/**
	 * Look for missing cell keys - mosty this is because when we do change on change reporting, we have keys in the comparative
	 * that aren't in the main
	 * 
	 * If this is a change on change report, we have to add cell keys on the main data set when they are only found on the
 	 * comparative.
 	 * If this is an difference on line items report then we need to add in those cell line items that are missing from the main
 	 * data set
	 */
	private void attachMissingKeys() {
		// With no comparatives there is nothing to merge and no line reordering to do.
		if(comparativeData.isEmpty()) return;
		
		for(CellData compData : comparativeData.values()) {
			Iterator<CellKey> compKeys = compData.getCellKeys();
			while(compKeys.hasNext()) {
				CellKey cellKey = compKeys.next();
				
				// The main data's own key instance is looked up so that line items are
				// consolidated onto the object the rows will actually read.
				CellKey mainKey = cellData.getCellKey(cellKey);
				if(mainKey != null) {
					// The key exists, sothat is OK unless we have to copy the line items over, in which case make
					// sure each line item is in the main
					if(compDataOnLineItems) consolidateLineItems(mainKey, cellKey);
					continue;
				}
				
				// The comparative key is rebuilt rather than shared, so later edits to the main
				// data set do not alter the comparative data set.
				CellKey ncellKey = new CellKey(cellKey.getVersion(), cellKey.getClassOutline(), cellKey.getYear(), cellKey.getKeyId());
				ncellKey.setKeySegmentItems(cellKey.getKeySegmentItems());
				cellData.addCellKey(ncellKey);
				
				 // Add in the line items for this cell key, but without the values.
				if(compDataOnLineItems) {
					// Cloned line items are kept for their structure only; notes and cells are
					// cleared so the main side shows blank amounts against the comparative values.
					for(CellItem lineItem : cellKey.getLineItems().values()) {
						CellItem nlineItem = lineItem.clone(ncellKey);
						nlineItem.setNotes(null);
						nlineItem.removeAllCells();
						ncellKey.addCellItem(nlineItem);
					}
				}
				
				// Make sure the element items on the key are in the data set
				for(ElementItem ei : ncellKey.getKeySegmentItemsList()) {
					cellData.addElementItem(ei);
				}
			}
		}

		// Keys with some reordered and some unreordered lines get the unreordered ones appended
		// after the highest reordered display order, e.g. reordered orders 3 and 7 mean the rest
		// take 8, 9 and so on in line item order.
		if(compDataOnLineItems && compDataOnLinesOrderOnSource) {
			// We have to fix the line order to match that in the source
			for(CellKey cellKey : cellData.getCellKeysList()) {
				if(!isReorderedAndNoReorderdLineItems(cellKey)) continue;
				int displayOrder = getLastDisplaySeqForReordered(cellKey)+1;
				List<CellItem> items = new ArrayList<CellItem>(cellKey.getLineItems().values());
				Collections.sort(items, new CellItem.LineItemComparator());
				for(CellItem cellItem : items) {
					if(cellItem.isReordered()) continue;
					cellItem.setDisplayOrder(displayOrder);
					cellItem.setReordered(true);
					displayOrder++;
				}
			}
		}
	}

	
	/**
	 * True only when a key has both reordered and unreordered line items; an empty key, or one
	 * where every line is on the same side, needs no fix-up.
	 */
	private boolean isReorderedAndNoReorderdLineItems(CellKey cellKey) {
		if(cellKey.getLineItems().isEmpty()) return false;
		boolean reordered = false;
		boolean nonreorderd = false;
		for(CellItem cellItem : cellKey.getLineItems().values()) {
			if(cellItem.isReordered()) {
				reordered = true;
			} else {
				nonreorderd = true;
			}
		}
		return reordered && nonreorderd;
	}

	
	
	/**
	 * Returns -1 for a key with no line items; if items exist but none is reordered, the initial
	 * sentinel is returned unchanged.
	 */
	private int getLastDisplaySeqForReordered(CellKey cellKey) {
		// Find the last line item which has been reordered
		if(cellKey.getLineItems().isEmpty()) return -1;
		int last = -100000000;
		for(CellItem cellItem : cellKey.getLineItems().values()) {
			if(!cellItem.isReordered()) continue;
			if(cellItem.getDisplayOrder() <= last) continue;
			last = cellItem.getDisplayOrder();
		}
		return last;
	}
	
	
	/**
	 * Comparative lines are handled in line item order so that new line numbers are handed out in
	 * a stable sequence.
	 */
	private void consolidateLineItems(CellKey mainKey, CellKey compKey) {
		// Make sure that we have lines that align in the same order, so that we get all their line numbers in synch,
		// since we have to subtract information from one to another
		List<CellItem> compItems = new ArrayList<CellItem>(compKey.getLineItems().values());
		Collections.sort(compItems, new CellItem.LineItemComparator());
		for(CellItem lineItem : compItems) {
			if(isMatchingLineItem(lineItem, mainKey)) continue;
			
			// Each missing line gets a number past the highest in both keys, so the new main line
			// and its comparative line share a number neither side already uses.
			int lineItemNo = getNextLineItemNo(mainKey, compKey);
			
			// Add a blank line into the main
			CellItem nlineItem = lineItem.clone(mainKey);
			nlineItem.setNotes(null);
			nlineItem.removeAllCells();
			nlineItem.setItemNo(lineItemNo);
			// With source ordering, the new line takes the comparative line's display order;
			// otherwise it is ordered by its new line number.
			nlineItem.setDisplayOrder(compDataOnLinesOrderOnSource ? lineItem.getDisplayOrder() : lineItemNo);
			if(compDataOnLinesOrderOnSource) nlineItem.setReordered(true);
			mainKey.addCellItem(nlineItem);
			
			// Make sure that the line items match
			lineItem.setItemNo(lineItemNo);
		}
	}
	
	/**
	 * See if we have a matching line item
	 * @param lineItem
	 * @param cellKey
	 * @return
	 */
	private boolean isMatchingLineItem(CellItem lineItem, CellKey cellKey) {
		// Lines are matched by description alone; the first main line with an equal description
		// wins, and a side effect is that the comparative line takes that main line's item number.
		for(CellItem mlineItem : cellKey.getLineItems().values()) {
			if(mlineItem.getDescription().equals(lineItem.getDescription())) {
				lineItem.setItemNo(mlineItem.getItemNo());
				if(compDataOnLinesOrderOnSource) {
					mlineItem.setDisplayOrder(lineItem.getDisplayOrder());
					mlineItem.setReordered(true);
				}
				return true;
			}
		}
		return false;
	}
	
	private int getNextLineItemNo(CellKey mainKey, CellKey compKey) {
		// Both keys' next numbers are considered and one is added, so the result is past both; for
		// example if main gives 5 and comparative gives 8, the new line is numbered 9.
		return Math.max(mainKey.getNextLineItemNo(), compKey.getNextLineItemNo()) + 1;
	}

	
	
	/**
	 * Build the rows for display on the screen from the data based off the item tree
	 * @param root
	 * @return
	 */
	private ViewDataRow buildViewRows(ViewDataItemNode root) {
		// Create a row that represents that root
		ViewDataRow rootRow = new ViewDataRow();
		
		// Take each outer level node and build the child rows for it, adding it all to the root
		buildChildRows(rootRow, rootRow, root, 0);
		
		// When summarized, relationship cells are attached before collapsing, because the collapse
		// throws away the child rows; otherwise rows are collapsed first so cells attach to the
		// rows that survive.
		if(collapseHiddenRows) {
			if(view.getViewDefinition().getViewControl().isSummarized()) {
				attachRelationshipCells(rootRow);
				collapseHiddenRowsSummarized(rootRow);
			} else {
				collapseHiddenRows(rootRow);
				attachRelationshipCells(rootRow);
			}
		} else {
			attachRelationshipCells(rootRow);
		}
		
		return rootRow;
	}
	
	
	/**
	 * Goes through all child nodes in the parent node, and adds rows for everone of them
	 * @param parentRow
	 * @param rootRow
	 * @param parentNode
	 * @param childLevel
	 */
	private void buildChildRows(ViewDataRow parentRow, ViewDataRow rootRow, ViewDataItemNode parentNode, int childLevel) {
		// Go through all the children in the node
		for(ViewDataItemNode childNode : parentNode.getChildren().values()) {
			// Get the cell key if this node index stores one as a child.
			CellKey cellKey = null;
			// Only key-level nodes carry a cell key, and it is stored as the first child node.
			if(childNode.getChildren().size() > 0 && childNode.isKeyLevel()) {
				ViewDataItemNode keyNode = childNode.getChildren().firstKey();
				cellKey = keyNode.getCellKey();
			}
			
			// Totals only nodes have no actual element item, so they get no row
			if(childNode.getType() == 1) {
				continue;
			} 
			
			// Report rows are flattened: every key-level row is attached straight to the root,
			// while the recursion still walks down the item tree.
			if(forReport) {
				// Reports are ALWAYS account description rollup style
				if(childNode.isKeyLevel()) {
					ViewDataRow row = buildDataRow(rootRow, childNode, childLevel, cellKey);
					rootRow.addChildRow(row);
				}
				buildChildRows(null, rootRow, childNode, childLevel+1);
			} else {
				ViewDataRow row = buildDataRow(parentRow, childNode, childLevel, cellKey);
				parentRow.addChildRow(row);
				buildChildRows(row, rootRow, childNode, childLevel+1);
			}
		}
		
		// Total, detail and title rows are screen-only and are never added for reports.
		if(forReport) return;
		
		// Add the other rows that are not actual rows in the data hierarchy, but which follow the actual data rows
		addOtherRows(parentRow, childLevel);
	}

	
	private ViewDataRow buildDataRow(ViewDataRow parentRow, ViewDataItemNode node, int level, CellKey cellKey) {
		int levelType = this.getLevelType(level);
		// Only a row on the last view level is a data row (row type 1); rows on higher levels are
		// group headings that receive no data cells.
		boolean isLastLevel = view.getViewDefinition().getViewLevels().size()-1 == level;
		
		int rowType = 0;
		if(isLastLevel) rowType = 1;

		// If we have a balance item, get it for the item and pass along
		CellItem ci = null;
		// The first balance item in key order is used as the row's cell item; a key with none
		// gives a row with no cell item, and attachDataCells then adds nothing.
		if(cellKey != null && cellKey.getBalanceItems().size() > 0) {
			ci = cellKey.getBalanceItems().get(cellKey.getBalanceItems().firstKey());
		}

		ViewDataRow row = new ViewDataRow(
				parentRow, 
				level,
				levelType, 
				rowType,
				0,
				node.getElementItem(),
				ci, 
				"",
				view.getViewDefinition().getViewColumns().size());
		
		if(rowType == 1) {
			this.attachDataCells(row, ci);
			
			// Build any line items for this row in the view
			if(this.lineItemsRequired) buildLineItems(row, cellKey);
		}
		return row;
	}

	private void attachDataCells(ViewDataRow row, CellItem cellItem) {
		if(cellItem == null) return;
		
		for(ViewColumn viewColumn : view.getViewDefinition().getViewColumns()) {
			
			int viewColumnNo = viewColumn.getSeqNo();
			
			boolean addRollupReferences = viewColumn.isRollupColumnAmts();
			// Rows of type 4 never feed rollup totals.
			if(row.getRowType() == 4) addRollupReferences = false;
			
			int physicalDataColNo = viewColumn.getClassColumn().getPhysicalColNo();
			
			switch(viewColumn.getColumnType()) {
				case 0:
					// Get the cell containing the amount, for the physical column and add in the
					Cell dataCell = new Cell(cellItem, physicalDataColNo);
					dataCell = cellItem.getCell(dataCell);
					if(dataCell != null) {
						ViewDataCell viewCell = new ViewDataCell(row, viewColumnNo);
						viewCell.setDataCell(dataCell);

						row.addViewCell(viewCell, addRollupReferences);
					}
					break;
					
					
					
				case 2:
					// We don't do comparatives on summary type rows (like total or narrow rows).
					// But we can handle line item comparatives (ie variances)
					if(row.getRowType() == 1 || compDataOnLineItems) {
						CellData compData = comparativeData.get(viewColumn);
						if(compData == null) break;
						
						// Get the compCellKey for the item
						CellKey compCellKey = compData.getCellKey(cellItem.getCellKey());
						if(compCellKey == null) break;
						
						// Handle all the amounts on the cell key to build the amount
						Cell compCell = createComparativeCell(viewColumn, compCellKey, cellItem, compData.getCurrentPeriod());
						
						ViewDataCell viewCompCell = new ViewDataCell(row, viewColumnNo);
						viewCompCell.setDataCell(compCell);
						row.addViewCell(viewCompCell, addRollupReferences);
					}
					break;


				default:
					break;
			}
		}
	}

	

	/**
	 * Attach cells containing relationship strings for use when expanding
	 * @param rootRow
	 */
	private void attachRelationshipCells(ViewDataRow rootRow) {
		// Go through all the rows and attach cell to all
		// We don't attach cells to element rows that are not the relationship for that row
		for(ViewDataRow row : rootRow.getAllChildRows()) {
			attachRelationshipCellsToRow(row);
		}
	}
	
	
	/**
	 * Handles attaching relationship cells to an individual row
	 * @param row
	 */
	private void attachRelationshipCellsToRow(ViewDataRow row) {
		for(ViewColumn viewColumn : view.getViewDefinition().getViewColumns()) {
			
			// Fetch the item in the row that is the relationship element for the column
			// If its not there then we got nothing to attach
			int viewColumnNo = viewColumn.getSeqNo();
			
			// One scratch cell is created per column; only the branches that need it give it an
			// amount or text and store it.
			Cell cell = new Cell(row.getCellItem(), 0);		// Physical col 0
			
			ViewDataCell viewDataCell = new ViewDataCell(row, viewColumnNo);
			viewDataCell.setDataCell(cell);
			
			Element relElement = new Element("");
			
			ElementItem elementItem = row.getElementItem();
			
			boolean addRollupReferences = viewColumn.isRollupColumnAmts();
			if(row.getRowType() == 4) addRollupReferences = false;
			
			
			switch(viewColumn.getColumnType()) {
				case 1:
					// Calculated-column formulas apply only to data rows, line item rows and
					// derived rows; heading and total rows get theirs elsewhere.
					if(row.getRowType() != 1 && 
						row.getRowType() != 2 &&
								!row.isDerivedTypeRow()) break;
					
					String formula = viewColumn.getFormula();
					int formulaType = 1;
					// A data row with cfwd-from-lines uses formula type 4 rather than the plain
					// column formula type 1.
					if(row.getRowType() == 1 && viewColumn.isCfwdTotalsFromLineToBalance()) {
						formulaType = 4;
					}
					ViewDataCell viewFormulaCell = new ViewDataCell(row, viewColumnNo);
					viewFormulaCell.setFormula(formula);
					viewFormulaCell.setFormulaType(formulaType);

					boolean doColFormula = true;
					
					// See if there is no formula if there is an exception cell formula
					ViewLevel viewLevel = view.getViewDefinition().getViewLevel(row.getLevelNo());
					// Level type 4 rows, which are line items, never take pivot overrides.
					if(viewLevel != null && row.getLevelType() != 4) {
						// First handle any pivot row overrides
						if(viewLevel.isPivot()) {
							ViewRow viewRow = viewLevel.getViewRow(row.getLevelRowNo());
							if(viewRow != null) {
								// If the pivot row overrides the column formulas, then don't do it
								if(viewRow.isOverrideColFormula() && viewRow.getRowType() == 1) {
									doColFormula = false;
								}
								ViewCell viewExCell = view.getViewDefinition().getViewCell(viewRow, viewColumn);
								// If the pivot row formula overrides the cell calcs, then because we have brought over the pivot row formula
								// don't do any cell formula on it
								if(viewExCell != null && viewRow.getRowType() == 1) {
									if(viewExCell.isRowCalcsTakePrecedence()) doColFormula = false;
								}
								if(viewExCell != null && viewExCell.isIgnoreCalculations()) {
									viewFormulaCell.setFormulaType(3);
								}
							}
						}
					}
					
					if(viewLevel != null && row.getLevelType() != 4) {
						// See if there is an exception cell for this row and column on the pivot which ignores the calculations,
						// if there is then the formula is not used
						if(row.getLevelType() == 3) {
							ViewDataRow pivotRow = row.getPivotRow();
							ViewLevel pivotLevel = view.getViewDefinition().getPivot();
							if(pivotRow != null && pivotLevel != null) {
								ViewRow viewRow = pivotLevel.getViewRow(pivotRow.getLevelRowNo());
								if(viewRow != null) {
									ViewCell viewExCell = view.getViewDefinition().getViewCell(viewRow, viewColumn);
									if(viewExCell != null && viewExCell.isIgnoreCalculations()) {
										viewFormulaCell.setFormulaType(3);
									}
								}
							}
						}
					}
					
					if(doColFormula) row.addViewColFormulaCell(viewFormulaCell, addRollupReferences);
					break;

					
					
				case 3:
					// Look up the value for the row in the rate table for the column
					if(row.getRowType() != 1 && row.getRowType() != 2) break;
					
					RateTable rateTable = rateTables.get(viewColumn);
					if(rateTable == null) break;
					
					double lookupVal = 0;
					// Lookup types 0, 1 and 2 choose the rate table search; any other type leaves
					// the value at 0.
					if(viewColumn.getLookupType() == 0) {
						lookupVal = rateTable.lookupRateKey(row.getCellItem().getCellKey().getKeySegmentItems());
					} else if(viewColumn.getLookupType() == 1) {
						lookupVal = rateTable.lookupRateElementItem(row.getElementItem(), row.getCellItem().getCellKey().getKeySegmentItems());
					}else if(viewColumn.getLookupType() == 2) {
						lookupVal = rateTable.lookupRateBestFit(row.getCellItem().getCellKey().getKeySegmentItems());
					}
					
					// The sign flip applies only when both the key is a natural-account credit and
					// the column asks for it.
					if(row.getCellItem().getCellKey().isNaturalAccountCredit() && viewColumn.isLookupReverseNACredits()) lookupVal = -lookupVal;

					cell.setAmount(lookupVal);
					// Adding 9999 keeps these derived cells apart from the physical data columns
					// on the same cell item; for example view column 3 is stored as column 10002.
					cell.setPhysicalColNo(viewColumnNo + 9999);		// We use offset for these, to keep them seperate from ViewCell
					
					row.getCellItem().addCell(cell);
					row.addViewCell(viewDataCell, addRollupReferences);
					break;
					
					
				case 4:
					if(row.getRowType() != 0 && row.getRowType() != 1 && row.getRowType() != 2) break;

					// Get the element relationship defined for this column
					relElement = viewColumn.getTreeElementRelationship();
					
					// If we are not expanded out, we may be dealing with a row on a tree level
					// If we find the chileren in the tree level, use the parent
					if(!this.collapseHiddenRows) {
						if(row.getRowType() == 14 || row.getRowType() == 1) {
							CellKey cellKey = row.getCellItem().getCellKey();
							elementItem = cellKey.getSegmentItem(relElement);
						}
					}
					
					// See if the element on the column is the same as the level reference, if not, don't bother
					if(!elementItem.getElement().equals(relElement)) break;
					
					Tree tree = viewColumn.getRelationshipTree();
					// A blank tree id means no relationship tree is set, so no text is produced.
					if(tree.getTreeId().trim().length() == 0) break;
					
					// Find the role up level for the column if given
					TreeLevel treeLevel = viewColumn.getRelationshipTreeLevel();
					boolean lowestLevel = false;
					// A missing level, or one numbered below zero, means the immediate parent is
					// used.
					if(treeLevel == null || treeLevel.getLevelNo() < 0) lowestLevel = true;
					
					// Find the element item in the tree and then get tree level down at the text for its ancestors
					TreeNode node = new TreeNode(tree, elementItem);

					// Only look for the ancestor text if the node exists in the tree below the top level
					TreePath path = TreeUtilities.getTreeNodePath(node, tree.getNodes());
					// Text is set only when the node is really found in the tree below the top;
					// otherwise the cell is still stored but with no text.
					if(path.getLastPathComponent().equals(node) && path.getPathCount() > 1) {
						if(lowestLevel) {
							// We want the immediate parent of the elementItem
							node = (TreeNode)path.getPathComponent(path.getPathCount()-2);		// Immediate parent
							String display = getRelNodeDisplay(node, viewColumn.getRelationshipDisplayOption());
							cell.setText(display);
							
						} else {
							int i;
							// The last path component is the item itself, so the search stops one
							// short and looks only at its ancestors.
							for(i=0; i<path.getPathCount()-1; i++) {		// Don't do elementItem
								node = (TreeNode)path.getPathComponent(i);
								if(node.getLevelNo() == treeLevel.getLevelNo()) {
									String display = getRelNodeDisplay(node, viewColumn.getRelationshipDisplayOption());
									cell.setText(display);
									break;
								}
							}
						}
					}

					
					cell.setPhysicalColNo(viewColumnNo + 9999);		// We use offset for these, to keep them seperate from ViewCell
					row.getCellItem().addCell(cell);
					row.addViewCell(viewDataCell, false);	// Don't add rollups, we have no way of summing these
					break;
					
					
				case 5:
					if(row.getRowType() != 0 && row.getRowType() != 1 && row.getRowType() != 2) break;
					// Find the base element and get its relationship
					Element baseElement = viewColumn.getBaseElement();
					
					// See if the element on the column is the same as the level reference, if not, don't bother
					
					// If we are not expanded out, we may be dealing with a row on a tree level
					// If we find the chileren in the tree level, use the parent
					if(!this.collapseHiddenRows) {
						if(row.getRowType() == 14 || row.getRowType() == 1) {
							CellKey cellKey = row.getCellItem().getCellKey();
							elementItem = cellKey.getSegmentItem(baseElement);
						}
					}
					
					
					if(!elementItem.getElement().equals(baseElement)) break;
					
					// Element relationship we want
					relElement = viewColumn.getRelatedElement();
					
					// Go through the element items in base element and compare the items with what we have
					Comparator comp = new ElementItem.NaturalSort();
					// A binary search is valid only if the base element's items are kept sorted in
					// NaturalSort order.
					int i = Collections.binarySearch(baseElement.getElementItems(), elementItem, comp);
					if(i < 0) break;		// Not found
					
					ElementItem baseItem = baseElement.getElementItems().elementAt(i);
					if(baseItem.getElementItemRelationships().isEmpty()) break;
					
					// Only the first relationship is used, and only when it points at the
					// configured related element.
					ElementItem relatedItem = baseItem.getElementItemRelationships().firstElement();
					if(!relatedItem.getElement().equals(relElement)) break;
					
					String display = relatedItem.getDescription();
					switch(viewColumn.getRelationshipDisplayOption()) {
						case 0: display = relatedItem.getDescription(); break;
						case 1: 
							display = relatedItem.getMaskedElementItem() + " " + relatedItem.getDescription(); 
							break;
						case 2: display = relatedItem.getMaskedElementItem(); break;
					}
					
					cell.setText(display);
					cell.setPhysicalColNo(viewColumnNo + 9999);		// We use offset for these, to keep them seperate from ViewCell
					row.getCellItem().addCell(cell);
					row.addViewCell(viewDataCell, false);	// Don't add rollups, we have no way of summing these
					break;
				
				default:
					break;
			}
		}

	}

	
	
	
	/**
	 * Builds the text to use in a relationship cell from the tree node we are using
	 * @param treeNode
	 * @param displayOption
	 * @return
	 */
	private String getRelNodeDisplay(TreeNode treeNode, int displayOption) {
		switch(displayOption) {
	
			case 1:
				// Tree nodes backed by an element item show that item's mask and description;
				// other nodes fall back to their id and description.
				if(treeNode.isElementItem()) return treeNode.getElementItem().getMaskedElementItem() + " " + treeNode.getElementItem().getElementItemDescription();
				return (treeNode.getNodeId() + " " + treeNode.getNodeDescription()).trim();
					
	
			case 2:
				if(treeNode.isElementItem()) return treeNode.getElementItem().getMaskedElementItem();
				// An id made only of blanks falls back to the description.
				return (treeNode.getNodeId().trim().length() > 0) ? treeNode.getNodeId() : treeNode.getDescription();
	
			case 0:
				return treeNode.getDescription();
		}
		
		return treeNode.getDescription();
	}
	
	
	
	/**
	 * This cell may be a comparative column, in which case we need to build a compartive cell 
	 * @param viewColumn
	 * @param compKey
	 * @param mainItem
	 * @param currentPeriod
	 * @return
	 */
	private Cell createComparativeCell(ViewColumn viewColumn, CellKey compKey, CellItem mainItem, ClassColumn currentPeriod) {
		
		// Comparative cells always use 9999 as the column number and start as type 1; if no
		// comparative is found, this empty cell is returned.
		Cell cell = new Cell(mainItem, 9999);			// Always setting 9999
		cell.setCellType(1);
		
		if(viewColumn.isComparativeColumn() && compKey != null && mainItem != null) {
			// Get a list of items to handle, which may be the summary or a number of line items
			List<CellItem> compItems = new ArrayList<CellItem>();
			
			// A level-0 item matches a single summary item; any other level collects every
			// comparative line with the same key, level and item number.
			if(mainItem.getLevelNo() == 0) {
				CellItem cellItem = compKey.getCellItem(mainItem);
				if(cellItem == null) return cell;
				compItems.add(cellItem);
				
			} else {
				for(CellItem cellItem : compKey.getLineItems().values()) {
					if(!cellItem.getCellKey().equals(mainItem.getCellKey())) continue;
					if(cellItem.getLevelNo() != mainItem.getLevelNo()) continue;
					if(cellItem.getItemNo() != mainItem.getItemNo()) continue;
					compItems.add(cellItem);
				}
			}
			
			if(compItems.isEmpty()) return cell;

			
			// Go through all the class columns and build the comparative off them
			for(ClassColumn cc : view.getClassOutline().getClassColumns()) {
				
				int physicalDataColNo = cc.getPhysicalColNo();
				int displayColNo = cc.getDisplayColNo();
				
				// Type 0 sums all YTD columns, type 1 sums YTD columns up to the current period,
				// type 2 takes one chosen column, and type 3 takes the column's rollup set;
				// unknown types sum every column.
				switch(viewColumn.getComparativeType()) {
					case 0:
						if(!cc.isIncludeInYTD()) continue;
						break;
					
					case 1:
						if(!cc.isIncludeInYTD()) continue;
						if(currentPeriod == null) continue;
						// With type 1, periods whose display column lies after the current period
						// are left out, for example periods 1 to 3 when the current period is 3.
						if(displayColNo > currentPeriod.getDisplayColNo()) continue;
						break;

					case 2:
						ClassColumn ccc = viewColumn.getCompClassColumn();
						if(!ccc.equals(cc)) continue;
						break;
						
					case 3:
						if(!viewColumn.doesClassColumnRollup(cc)) continue;
						break;
						
					default:
						break;
				}
				
				
				
				for(CellItem cellItem : compItems){
					Cell compCell = new Cell(cellItem, physicalDataColNo);
					compCell = cellItem.getCell(compCell);
					if(compCell == null) continue;
					
					// Amounts always add up; for type 2, the other fields are copied from each
					// cell found, so the last one seen is the one that is kept.
					cell.addAmount(compCell.getAmount());
					// If we are using the specific value option, then we copy the other info as well (even if null)
					if(viewColumn.getComparativeType() == 2) {
						// If the comparative is of a different typ, then we will end up with a mess, so its a compromise
						cell.setCellType(compCell.getCellType());
						cell.setText(compCell.getText());
						cell.setBlob(compCell.getBlob());
						cell.setDate(compCell.getDate());
					}
				}
			}
		}

		return cell;
	}

	
	
	/**
	 * Adds a row that goes after a tree level row.  These could be total rows, or rows at the last level
	 * of the tree and might be blank or it might contain narrative text or it might be detail rows for all
	 * the data rows at that level
	 * @param parentRow
	 * @param level
	 */
	private void addOtherRows(ViewDataRow parentRow, int level) {
		// Generate the rows at this level
		ViewLevel viewLevel = getViewLevel(level);
		if(viewLevel == null) return;
		
		int levelType = this.getLevelType(level);
		
		// Level types 1, 2 and 3 come from getLevelType and mean above, on and below the pivot.
		switch(levelType) {
		
			case 1:
				int summaryType = viewLevel.getSummaryType();
				
				switch(summaryType) {
					case 3:
						// 999900 puts the total after every other row in the group.
						addTotalRow(parentRow, level, levelType, viewLevel, 999900);
						break;
						
					case 4:
						addNatAcctSummary(parentRow, level, levelType, viewLevel);
						break;
						
					default:
						break;
				}
				break;
				
				
			case 2:
				// Add in the rows - they could be detail rows or title rows etc
				if(viewLevel.isSingleRow() || viewLevel.getRows().isEmpty()) {
					addTotalRow(parentRow, level, levelType, viewLevel, 999900);
				} else {
					addDetailRows(parentRow, level, levelType, viewLevel);
				}
				break;
				
				
			case 3:
				// Add in the total row for the group at this point in the tree
				addTotalRow(parentRow, level, levelType, viewLevel, 999900);
				break;
		}
	}

	
	
	/**
	 * Adds the detail rows as well as other rows as required based on rows defined for this level
	 * in the view
	 * We have to use all the existing rows in the parentRow, which are detail rows which came from the data, and
	 * pick out the ones (including all of them) that need to fill in the ranges and go out
	 * Detail rows that dont fit in the parent are going to be placed in order, ifthey have not already been attached
	 * 
	 * OK So we have the parent node, which has all the detail rows at the next level down, which should all be attached
	 * to it.  We want to add in these rows, in the order of the rows at the level in the view
	 * @param parentRow
	 * @param level
	 * @param levelType
	 * @param viewLevel
	 */
	private void addDetailRows(ViewDataRow parentRow, int level, int levelType, ViewLevel viewLevel) {
		// Single-row levels and levels with no rows are totalled by addOtherRows, so no detail
		// layout is built for them.
		if(viewLevel.isSingleRow() || viewLevel.getRows().isEmpty()) return;
		
		TreeMapSet<ViewDataRow> rowsInRanges = new TreeMapSet<ViewDataRow>();
		
		// Grab the child rows in the parent row and stash them separately, and clear the parent
		// Remember that these could either be total rows (which are summary type rows) or the detail rows
		List<ViewDataRow> detailRows = new ArrayList<ViewDataRow>();
		// Only data and heading rows are kept; clearing the parent drops every other kind of
		// child, such as any totals already there.
		for(ViewDataRow detailRow : parentRow.getChildRows().values()) {
			if(detailRow.getRowType() != 1 && detailRow.getRowType() != 0) continue;
			detailRows.add(detailRow);
			detailRow.setAttached(false);
		}
		parentRow.getChildRows().clear();
		
		// Rows are sorted so that each range fills in the rows' natural order.
		Collections.sort(detailRows);
		int noDetailRows = detailRows.size();
		
		// Now go through all the rows for the level and build an item on the block
		for(ViewRow vr : viewLevel.getRows()) {
			
			String title = vr.getRowTitle();
			title = expandTitle(title, parentRow, level);
			
			switch(vr.getRowType()) {
				case 0:
					// Go through all the detail rows and stick ones that fit the range into this one.
					for(ViewDataRow detailRow : detailRows) {
						// Skip it if its already attached
						if(detailRow.isAttached()) continue;
						
						// If filtering on that row, check to see whether this item meets the criteria
						if(vr.isLimitData() && !RangeUtilities.isElementItemInRange(detailRow.getElementItem(), vr.getRanges())) continue;
						
						// Add it in and adjust the display level and order values
						detailRow.setLevelNo(level);
						detailRow.setSeqNo(0);
						detailRow.setLevelRowNo(vr.getSeqNo());
						parentRow.addChildRow(detailRow);
						detailRow.setAttached(true);
						
						rowsInRanges.add(detailRow);
						
						detailRow.setLevelRowNo(vr.getSeqNo());
						detailRow.setNoLevelRows(viewLevel.getRows().size());
						
						if(allowCalculatedDataRows) addFormulasToDataRow(detailRow, vr);
					}
					break;
					
					
				case 1:
					addCalculatedRow(parentRow, level, levelType, viewLevel, title, vr.getSeqNo());
					break;
					
					
				case 3:
					addBlankRow(parentRow, level, levelType, viewLevel, vr.getSeqNo(), 0);
					break;
					
					
				case 2:
					addTitleRow(parentRow, level, levelType, viewLevel, title, vr.getSeqNo());
					break;
			}
		}

		
		// If we have all the detail rows in order, there is no need to demarcate any orphans
		if(rowsInRanges.size() >= noDetailRows) return;
		
		// Some were not included in the row ranges, so it seems prudent to handle this by putting them at the end
		// We should mark these rows as being problem orphans as well - the unfortunate thing it that some may fit more than one range
		// However, there is no easy way to tell whether they fit 0 or more ranges and the processing of this with queries is a bit of
		// a killer
		// So adding
		TreeMapSet<ViewDataRow> orphanRows = new TreeMapSet<ViewDataRow>();
		for(ViewDataRow detailRow : detailRows) {
			if(rowsInRanges.contains(detailRow)) continue;
			orphanRows.add(detailRow);
		}
		
		if(orphanRows.size() == 0) return;
		
		// Rows that fit no range go at the end between blank rows marked 9997 and 9999, with the
		// orphans themselves marked 9998.
		addBlankRow(parentRow, level, levelType, viewLevel, 9997, 0);
		
		for(ViewDataRow detailRow : orphanRows.values()) {
			int seq = parentRow.getChildCount();
			
			detailRow.setLevelNo(level);
			detailRow.setSeqNo(seq);
			detailRow.setLevelRowNo(9998);
			parentRow.addChildRow(detailRow);
		}
		
		addBlankRow(parentRow, level, levelType, viewLevel, 9999, 0);
	}

	
	
	
	/**
	 * Within a detail row, a number of actuals cells may be formuat cells where the formula is a static
	 * formula instead of being calculated values.  These formula may contain references to other
	 * columns of cells (or to all the columns) at this level of the group area.
	 * So, given the new row which has just gone into the group, get the cells.
	 * If we are one of these columns, see if we have a formula and see if there is an exception cell formula
	 * to apply
	 * @param row						The row into which we put the formula
	 * @param viewRow					This is the row in the viewLevel which holds the formula and the exception cells
	 */
	private void addFormulasToDataRow(ViewDataRow row, ViewRow viewRow) {
		// A blank or null row formula leaves every cell as it was.
		if(viewRow.getFormula() == null || viewRow.getFormula().trim().length() == 0) return;

		for(ViewColumn viewColumn : view.getViewDefinition().getViewColumns()) {
			
			// See if there is a cell already on the row for this
			int viewColumnNo = viewColumn.getSeqNo();

			boolean hasFormula = viewColumn.isNumericColumn() && viewColumn.isClassColumn();
			if(!hasFormula) continue;
			
			// See if there is an ignore exception for this column on this row and if so, don't add it to the cell
			ViewCell viewExCell = view.getViewDefinition().getViewCell(viewRow, viewColumn);
			if(viewExCell != null) {
				// If its just a formula override, then do nothing.
				if(viewExCell.isIgnoreCalculations()) continue;				// If we need to ignore any formula on this one
			}
			
			
			
			// Get the column formula which we are going to override
			String formula = viewRow.getFormula();
			int formulaType = 5;
			
			// Indicate this is really a row formula, so it displays ok in row edit, and handle formula text it
			ViewDataCell viewFormulaCell = new ViewDataCell(row, viewColumnNo);
			
			// An existing cell is reused and loaded before its formula is replaced, so its data
			// value is kept.
			ViewDataCell current = row.getViewCell(viewColumn.getSeqNo());
			if(current != null) {
				viewFormulaCell = current;
				// Force loading of cell
				viewFormulaCell.getValue();
			} else {
				viewFormulaCell.getDataCell(viewColumn.getClassColumn().getPhysicalColNo());
				row.addViewCell(viewFormulaCell, viewColumn.isRollupColumnAmts());
			}
			viewFormulaCell.setFormula(formula);
			viewFormulaCell.setFormulaType(formulaType);
			// Recalc is turned off so the row formula is not recalculated as if it were a column
			// formula.
			viewFormulaCell.setRecalc(false);
		}
	}


	/**
	 * Add a total row
	 * @param parentRow
	 * @param level
	 * @param levelType
	 * @param viewLevel
	 * @param seqNo
	 */
	private ViewDataRow addTotalRow(ViewDataRow parentRow, int level, int levelType, ViewLevel viewLevel, int seqNo) {
		Element element = viewLevel.getElement();
		
		String title = translator.getLocalName("TOTAL");
		
		
		// At level 0 there is no parent item, so the title comes from the view selection.
		if(level == 0) {
			ViewSelection viewSelection = view.getViewDefinition().getViewSelection();
			
			switch(viewSelection.getSelectionType()) {
				case 0:
					title += " " + viewSelection.getSelectedElementItem().getMaskedElementItem() + " " + viewSelection.getSelectedElementItem().getElementItemDescription();
					break;
					
				case 1:
					title += " " + viewSelection.getSelectedRelatedElementItem().getMaskedElementItem() + " " + viewSelection.getSelectedRelatedElementItem().getElementItemDescription();
					break;
					
				case 2:
					TreeNode tn = viewSelection.getSelectedTreeNode();
					title += " " + tn.toString();
					break;
			}
			
			
		} else if(parentRow.getElementItem() != null) {
			title += " " + parentRow.getElementItem().getMaskedElementItem() + " " + parentRow.getElementItem().getElementItemDescription();
		}

		ViewDataRow row = new ViewDataRow(
				parentRow, 
				parentRow.getLevelNo()+1, 
				levelType, 
				6,
				seqNo,
				new ElementItem(element, ""), 
				null, 
				title,
				view.getViewDefinition().getViewColumns().size());
		
		parentRow.addChildRow(row);
		
		for(ViewColumn viewColumn : view.getViewDefinition().getViewColumns()) {
			
			int viewColumnNo = viewColumn.getSeqNo();

			if(!viewColumn.isNumericColumn()) continue;
			
			// Non-rollup calculated columns get their formula on the total row, and rollup columns
			// get a sum; other numeric columns are left blank.
			if(viewColumn.getColumnType() == 1 && !viewColumn.isRollupColumnAmts()) {
				String formula = viewColumn.getFormula();
				
				int formulaType = 1;
				ViewDataCell viewFormulaCell = new ViewDataCell(row, viewColumnNo);
				viewFormulaCell.setFormula(formula);
				viewFormulaCell.setFormulaType(formulaType);
				
				row.addViewCell(viewFormulaCell, false);		// Add non roll ups, since these will be totalled up next
			} else {
				if(!viewColumn.isRollupColumnAmts()) continue;

				// Add the sum - will go the cell key's we have available
				row.addViewCell(viewColumnNo);
			}
		}
		
		row.setSeqNo(seqNo);
		return row;
	}

	
	
	/**
	 * Add a summary section of natural account totals
	 * @param parentRow
	 * @param level
	 * @param levelType
	 * @param viewLevel
	 */
	private void addNatAcctSummary(ViewDataRow parentRow, int level, int levelType, ViewLevel viewLevel) {
		// Natural account rows are added only for types found under the parent, in the fixed order
		// 7, 8, 12, 9, 10, 11.
		List<Integer> types = parentRow.containsNaturalAccountTypes();
		
		ViewDataRow row = null;
		row = addTotalRow(parentRow, level, levelType, viewLevel, 999900);
		
		row = addBlankRow(parentRow, level, levelType, viewLevel, 0, 999901);

		
		if(types.contains(7)) row = addNatAcctRow(parentRow, level, levelType, viewLevel, 7, 999902);
		if(types.contains(8)) row = addNatAcctRow(parentRow, level, levelType, viewLevel, 8, 999903);		

		if(types.contains(12)) row = addNatAcctRow(parentRow, level, levelType, viewLevel, 12, 999904);
		if(types.contains(9)) row = addNatAcctRow(parentRow, level, levelType, viewLevel, 9, 999905);
		if(types.contains(10)) row = addNatAcctRow(parentRow, level, levelType, viewLevel, 10, 999906);
		if(types.contains(11)) row = addNatAcctRow(parentRow, level, levelType, viewLevel, 11, 999907);

		row = addBlankRow(parentRow, level, levelType, viewLevel, 0, 999908);
	}
	
	
	private ViewDataRow addNatAcctRow(ViewDataRow parentRow, int level, int levelType, ViewLevel viewLevel, int rowType, int seqNo) {
		String title = "";

		// Types 7 through 11 are titled from the translated type name, and type 12 is titled as
		// income; any other type builds no row and returns null.
		switch(rowType) {
			case 7:
			case 8:

			case 9:
			case 10:
			case 11:
				title = translator.getLocalName(ViewDataRow.translateNaturalAccountType(rowType)) + "   "; 
				break;
				
			case 12:
				title = "**" + translator.getLocalName("Income") + "**   ";
				break;
				
			default:
				return null;
		}
		
		ViewDataRow row = new ViewDataRow(
				parentRow, 
				parentRow.getLevelNo()+1, 
				levelType, 
				rowType,
				seqNo,
				new ElementItem(new Element(""), ""), 
				null, 
				title,
				view.getViewDefinition().getViewColumns().size());
		
		parentRow.addChildRow(row);
		
		for(ViewColumn viewColumn : view.getViewDefinition().getViewColumns()) {
			
			int viewColumnNo = viewColumn.getSeqNo();

			if(!viewColumn.isNumericColumn()) continue;
			if(!viewColumn.isRollupColumnAmts()) continue;

			// Add the sum - will go to the cell key's we have available
			row.addViewCell(viewColumnNo);
		}
		
		return row;
	}

	

	/**
	 * Add a blank row
	 * @param parentRow
	 * @param level
	 */
	private ViewDataRow addBlankRow(ViewDataRow parentRow, int level, int levelType, ViewLevel viewLevel, int levelRowNo, int seqNo) {
		ViewDataRow row = new ViewDataRow(
				parentRow, 
				parentRow.getLevelNo()+1, 
				levelType, 
				5,
				seqNo,
				new ElementItem(new Element(""), ""), 
				null, 
				"",
				view.getViewDefinition().getViewColumns().size());
		
		row.setLevelRowNo(levelRowNo);
		
		parentRow.addChildRow(row);
		
		return row;
	}

	
	

	/**
	 * Add a blank row with a calculated row calculation
	 * @param parentRow
	 * @param level
	 */
	private ViewDataRow addCalculatedRow(ViewDataRow parentRow, int level, int levelType, ViewLevel viewLevel, String title, int levelRowNo) {
		ViewDataRow row = new ViewDataRow(
				parentRow, 
				parentRow.getLevelNo()+1, 
				levelType, 
				3,
				0,
				new ElementItem(new Element(""), ""), 
				null, 
				title,
				view.getViewDefinition().getViewColumns().size());
		
		row.setLevelRowNo(levelRowNo);
		row.setNoLevelRows(viewLevel.getRows().size());
		
		parentRow.addChildRow(row);
		
		ViewRow viewRow = viewLevel.getViewRow(levelRowNo);
		if(viewRow == null) return row;
		
		// Build up cell formulas for each class column on the view
		for(ViewColumn viewColumn : view.getViewDefinition().getViewColumns()) {
			
			int viewColumnNo = viewColumn.getSeqNo();

			if(!viewColumn.isNumericColumn()) continue;

			String formula = viewRow.getFormula();
			int formulaType = 2;
			
			// Use the column formula if the column is calculated and the row doesn't override the formula
			ViewCell viewExCell = view.getViewDefinition().getViewCell(viewRow, viewColumn);
			// A calculated column keeps its own formula unless the row overrides it or an
			// exception cell gives the row calculations precedence.
			if(viewColumn.getColumnType() == 1 && !viewRow.isOverrideColFormula()) {
				if(viewExCell == null || !viewExCell.isRowCalcsTakePrecedence()) {
					formula = viewColumn.getFormula();
					formulaType = 1;
				}
			}

			if(viewExCell != null) {
				if(viewExCell.isIgnoreCalculations()) continue;				// If we need to ignore any formula on this one
			}
			ViewDataCell viewFormulaCell = new ViewDataCell(row, viewColumnNo);
			viewFormulaCell.setFormula(formula);
			viewFormulaCell.setFormulaType(formulaType);
			
			row.addViewRowFormulaCell(viewFormulaCell);
		}
		
		return row;
	}

	
	
	
	/**
	 * Add a title row
	 * @param parentRow
	 * @param level
	 */
	private ViewDataRow addTitleRow(ViewDataRow parentRow, int level, int levelType, ViewLevel viewLevel, String title, int levelRowNo) {
		ViewDataRow row = new ViewDataRow(
				parentRow, 
				parentRow.getLevelNo()+1, 
				levelType, 
				4,
				0,
				new ElementItem(new Element(""), ""), 
				null,
				title,
				view.getViewDefinition().getViewColumns().size());
		
		row.setLevelRowNo(levelRowNo);
		int noDetailRows = viewLevel.getRows().size();
		row.setNoLevelRows(noDetailRows);
		
		parentRow.addChildRow(row);
		
		return row;
	}
	
	



	/**
	 * Orders the element items within the cell key for use, by getting them in the order of the level,
	 * and validatnig them so that we have every level represented in the collection
	 * @param cellKey
	 * @return
	 */
	private TreeMap<Integer, ElementItem> orderCellKeyByLevel(CellKey cellKey) {
		TreeMap<Integer, ElementItem> keyItemMap = new TreeMap<Integer, ElementItem>();

		for(ViewLevel level : view.getViewDefinition().getViewLevels()) {
			Element levelElement = level.getElement();
			
			// Now go through the key elements, and find one with the same element
			// If its not found, then add a dummy 'none' item
			boolean found = false;	
			for(ElementItem item : cellKey.getKeySegmentItemsList()) {
				if(item.getElement().equals(levelElement)) {
					found = true;
					keyItemMap.put(level.getSeqNo(), item);
					break;
				}
			}
			
			// Put in dummy key item if we didn't find the level element in it
			if(!found) {
				// A key with no item for a level still gets a placeholder item, so every level is
				// filled and keys missing the same element fall into one branch.
				keyItemMap.put(level.getSeqNo(), new ElementItem(levelElement, "XXXX"));
			}
		}
		
		return keyItemMap;
	}
	
	
	/** 
	 * Find a viewLevel within the viewDefinition at the given level, and return it
	 * @param level
	 * @return
	 */
	private ViewLevel getViewLevel(int level) {
		// The probe level is matched by sequence number, so the lookup relies on ViewLevel
		// equality being based on seqNo.
		ViewLevel viewLevel = new ViewLevel(view);
		viewLevel.setSeqNo(level);
		
		int i = view.getViewDefinition().getViewLevels().indexOf(viewLevel);
		if(i < 0) return null;
		
		return view.getViewDefinition().getViewLevels().elementAt(i);
	}
	
	
	/**
	 * Gets a level type for the level.  
	 * A level type indicates where in the group structure of the tree we are:
	 * 1 above the pivot, 2 on the pivot, 3 below the pivot.
	 * @param level
	 * @return
	 */
	private int getLevelType(int level) {
		// Assumes the view always defines a pivot; the last return cannot be reached.
		int pivot = view.getViewDefinition().getPivot().getSeqNo();
		
		if(level < pivot) return 1;
		if(level == pivot) return 2;
		if(level > pivot) return 3;
		return 1;
	}
	

	
	/**
	 * @param rootRow
	 */
	private void collapseHiddenRows(ViewDataRow rootRow) {
		// For all levels in the tree where we are hiding the level
		// We have to remove the level
		// To do that we need to go down the child rows for the parent level and replace the element item 
		// with the parent items
		for(int levelNo=view.getViewDefinition().getViewLevels().size()-1; levelNo >= 0; levelNo--) {
			ViewLevel viewLevel = getViewLevel(levelNo);
			if(viewLevel == null) continue;
			
			if(!viewLevel.isHidden()) continue;
			
			if(ignoreHiddenRows && view.getViewDefinition().isAbovePivot(viewLevel)) continue;
			
			if(levelNo == 0) {
				ArrayList<ViewDataRow> children = rootRow.getAllChildRowsForLevel(1);
				rootRow.getChildRows().clear();
				for(ViewDataRow child : children) rootRow.addChildRow(child);
			
			} else {
				for(ViewDataRow parent : rootRow.getAllChildRowsForLevel(levelNo-1)) {
					// Only data and heading rows are collapsed; the repeated 0 check has no
					// effect.
					if(parent.getRowType() != 1 && parent.getRowType() != 0 && parent.getRowType() != 0) continue;

					// Remove this child row and then put back all child rows at the top level
					ViewDataRow topParent = parent.getParentRow();
					if(topParent == null) continue;
					topParent.getChildRows().remove(parent);
					// Get all the children detail rows from this and put them all under this new level
					ArrayList<ViewDataRow> hiddens = new ArrayList<ViewDataRow>(parent.getChildRows().values());
					
					// See if this parent object had any data under it that was tied to differet elements, if so, this
					// is a group collapse and we need extra info
					boolean multipleRowsHidden = false;
					// When the hidden children carry different items, each one keeps its own
					// description in brackets so the rows can still be told apart.
					if(hiddens.size() > 1) {
						// Take the element item of the first hidden row to compare the others against
						ElementItem testei = hiddens.get(0).getElementItem();

						// See if any others are diffrent
						for(ViewDataRow hidden : hiddens) {
							if(hidden.getRowType() != 1 && hidden.getRowType() != 0) continue;
							if(hidden.getElementItem().equals(testei)) continue;
							
							// Indicate multiple rows are in the parent item that we are losing here
							multipleRowsHidden = true;
							break;
						}
					}
					
					
					for(ViewDataRow hidden : hiddens) {
						if(hidden.getRowType() != 1 && hidden.getRowType() != 0) continue;

						// Handle the case of multiple row types here be setting the additional description fields appropriately
						if(multipleRowsHidden) {
							hidden.setAdditionalDescription("(" + hidden.getElementItem().getDescription() + ")" + hidden.getAdditionalDescription());
						}
						
						// This is a regular data row
						hidden.replaceElementItem(parent.getElementItem());
						hidden.setLevelNo(hidden.getLevelNo() - 1);
						
						// If the parent is on the pivot level, the row takes over its place on the pivot
						if(parent.getLevelType() == 2) {
							hidden.setLevelType(2);
							hidden.setLevelRowNo(parent.getLevelRowNo());
							hidden.setNoLevelRows(parent.getNoLevelRows());
						}
						
						// Explicit row formulas (type 5) on the removed parent are copied down so
						// they still apply once the parent is gone.
						for(ViewDataCell formulaCell : parent.getViewCells().values()) {
							// Get all explicit row formula cells
							if(formulaCell.getFormulaType() != 5) continue;

							ViewColumn viewColumn = view.getViewDefinition().getViewColumns().get(formulaCell.getViewColumn());
							if(viewColumn == null) viewColumn = ViewColumn.placeHolderViewColumn;
							
							String formula = formulaCell.getFormula();
							ViewDataCell newFormulaCell = formulaCell.clone(hidden);
							
							// Get or create a formula cell with the same id as the one in the parent
							// If this is a row pling, it may have a row formula placed on it, 
							// and here we are dealing with row formula only so we may need to
							// wack the row formula around
							if(hidden.getViewCells().containsKey(newFormulaCell)) {
								newFormulaCell = hidden.getViewCells().get(newFormulaCell);
								newFormulaCell.getValue();		// Force reading
								newFormulaCell.setFormula(formula);
								newFormulaCell.setFormulaType(5);
								newFormulaCell.setRecalc(false);
							} else {
								newFormulaCell.setDataCell(null);
								newFormulaCell.getDataCell(viewColumn.getClassColumn().getPhysicalColNo());
								hidden.addViewCell(newFormulaCell, viewColumn.isRollupColumnAmts());
							}
						}
						
						hidden.setSeqNo(parent.getSeqNo());
						hidden.setSubSeqNo(parent.getSubSeqNo());
						topParent.addChildRow(hidden);
					}
				}
			}
		}
		
		// Display levels are renumbered from the root after rows have moved between levels.
		rootRow.resetDisplayLevelNo(0);
	}
	
	
	
	/**
	 * Removes all hidden and summarised levels
	 * @param rootRow
	 */
	private void collapseHiddenRowsSummarized(ViewDataRow rootRow) {
		// For all levels in the tree where we are hiding the level
		// We have to remove the level
		// To do that we drop the child rows of the rows on the parent level
		for(int levelNo=view.getViewDefinition().getViewLevels().size()-1; levelNo >= 0; levelNo--) {
			ViewLevel viewLevel = getViewLevel(levelNo);
			if(viewLevel == null) continue;
			
			if(!viewLevel.isHidden()) continue;
			
			if(ignoreHiddenRows && view.getViewDefinition().isAbovePivot(viewLevel)) continue;
			
			if(levelNo == 0) {
				ArrayList<ViewDataRow> children = rootRow.getAllChildRowsForLevel(1);
				rootRow.getChildRows().clear();
				for(ViewDataRow child : children) rootRow.addChildRow(child);
			
			} else {
				for(ViewDataRow parent : rootRow.getAllChildRowsForLevel(levelNo-1)) {
					// The summarized mode simply drops the rows below a hidden level; their
					// amounts are expected to be present already in the parent rows.
					parent.getChildRows().clear();
				}
			}
		}
		
		rootRow.resetDisplayLevelNo(0);
	}
	
	
	
	/**
	 * Build the line items for the row on which these line items are attached, if the the row is low enough in the tree
	 * @param parentRow
	 * @param cellKey
	 */
	private void buildLineItems(ViewDataRow parentRow, CellKey cellKey) {
		if(cellKey == null) return;
		if(cellKey.getLineItems() == null) return;
		if(cellKey.getLineItems().size() == 0) return;

		ViewLevel viewLevel = getViewLevel(parentRow.getLevelNo());
		if(viewLevel == null) return;
		
		if(!view.getViewDefinition().isLowestLevel(viewLevel)) return;
		// Line items are shown only on the lowest level, and on screen only when that level shows
		// line items; reports always include them.
		if(!viewLevel.isShowLineItems() && !forReport) return;

		for(CellItem cellItem : cellKey.getLineItems().values()) {
			ViewDataRow row = new ViewDataRow(
					parentRow, 
					parentRow.getLevelNo() + 1, 
					4,
					2,
					cellItem.getDisplayOrder(),
					new ElementItem(new Element(""), "LINE_ITEM"), 
					cellItem, 
					"LINE-ITEM",
					view.getViewDefinition().getViewColumns().size());
			
			parentRow.addLineItemRow(row);
			attachDataCells(row, cellItem);
			attachRelationshipCellsToRow(row);
		}
		parentRow.sortLineItemRows();
	}
	
	
	
	/**
	 * Creates a line item row attached to the the row on which these line items are attached
	 * @param parentRow
	 */
	public ViewDataRow createLineItemRow(ViewDataRow parentRow, boolean addToList) {
		CellKey cellKey = parentRow.getCellItem().getCellKey();
		// A new line is numbered and ordered one past the current maximums, starting at 0 when the
		// key has no lines.
		int itemNo = -1;
		int displayOrder = -1;
		for(CellItem ci : cellKey.getLineItems().values()) {
			if(ci.getItemNo() > itemNo) itemNo = ci.getItemNo();
			if(ci.getDisplayOrder() > displayOrder) displayOrder = ci.getDisplayOrder();
		}
		itemNo++;
		displayOrder++;

		
		CellItem newCellItem = new CellItem(cellKey, 1, itemNo, displayOrder);
		
		ViewDataRow row = new ViewDataRow(
				parentRow, 
				view.getViewDefinition().getViewLevels().size(),	// Always below lowest level
				4,
				2,
				newCellItem.getDisplayOrder(),
				new ElementItem(new Element(""), "LINE_ITEM"), 
				newCellItem, 
				"LINE-ITEM",
				view.getViewDefinition().getViewColumns().size());
		
		for(ViewColumn viewColumn : view.getViewDefinition().getViewColumns()) {
			if(!viewColumn.isRelationshipColumn()) continue;
			
			ViewDataCell parentViewDataCell = parentRow.getViewCell(viewColumn.getSeqNo());
			if(parentViewDataCell == null) continue;
			
			ViewDataCell viewDataCell = new ViewDataCell(row, viewColumn.getSeqNo());
			row.addViewCell(viewDataCell, false);
			
			
			if(viewColumn.isCalculatedColumn() && parentViewDataCell != null) {
				viewDataCell.setFormula(parentViewDataCell.getFormula());
				viewDataCell.setFormulaType(1);
			}
			
			// Calculated columns are read from the raw sequence number and derived columns from
			// the 9999 offset, matching how attachRelationshipCellsToRow stored them.
			Cell cell = new Cell(parentRow.getCellItem(), viewColumn.getSeqNo() + (viewColumn.isCalculatedColumn() ? 0 : 9999));
			if(!parentRow.getCellItem().getCells().contains(cell)) continue;
			
			cell = parentRow.getCellItem().getCell(cell);
			cell = cell.clone(newCellItem);
			newCellItem.addCell(cell);
			viewDataCell.setDataCell(cell);
		}
		
		// When addToList is false the row is built but not added to the key or the parent, so the
		// caller can decide whether to keep it.
		if(addToList) {
			cellKey.addCellItem(newCellItem);
			parentRow.addLineItemRow(row);
			parentRow.sortLineItemRows();
		}
		
		return row;
	}

	
	
	/**
	 * Creates a line item row which is the total balance row on the parent
	 * (which also masquerades as a balance total)
	 * @param parentRow
	 */
	public ViewDataRow createLineItemBalanceRow(ViewDataRow parentRow) {
		String title = translator.getLocalName("TOTAL BALANCE") + "  " + parentRow.getItem() + " " + parentRow.getDescription() + "  ";
		
		ViewDataRow row = new ViewDataRow(
				parentRow, 
				parentRow.getLevelNo()+1,
				4,
				14,
				0,
				new ElementItem(new Element(""), ""), 
				null, 
				title,
				view.getViewDefinition().getViewColumns().size());

		// Put in parent amounts
		row.getViewCells().clear();
		for(ViewDataCell cell : parentRow.getViewCells().values()) {
			ViewDataCell vcell = cell.clone(row);
			// The copied cells are frozen so the balance row shows the parent's values without
			// recalculating them.
			vcell.setRecalc(false);
			row.addViewCell(vcell, false);
		}
		
		return row;
	}

	
	
	/**
	 * Difference between line items - only in compareative view needs it
	 * @param parentRow
	 * @return
	 */
	public ViewDataRow createLineItemDifferenceRow(ViewDataRow parentRow) {
		return createLineItemSummaryRow(parentRow, "DIFFERENCE", 15);
	}

	
	/**
	 * Creates a line item row which is the total of all the other line item rows
	 * @param parentRow
	 * @return
	 */
	public ViewDataRow createLineItemTotalRow(ViewDataRow parentRow) {
		return createLineItemSummaryRow(parentRow, "TOTAL LINE ITEMS", 13);
	}
	
	
	
	/**
	 * Creates a line item row which is the summary of all the other line items
	 * @param parentRow
	 * @return
	 */
	private ViewDataRow createLineItemSummaryRow(ViewDataRow parentRow, String stitle, int rowType) {
		String title = translator.getLocalName(stitle) + "  " ;
		
		ViewDataRow row = new ViewDataRow(
				parentRow, 
				parentRow.getLevelNo()+1,
				4,
				rowType, 
				0,
				new ElementItem(new Element(""), ""), 
				null, 
				title,
				view.getViewDefinition().getViewColumns().size());
	
		for(ViewColumn viewColumn : view.getViewDefinition().getViewColumns()) {
			
			int viewColumnNo = viewColumn.getSeqNo();

			if(!viewColumn.isNumericColumn()) continue;
			
			// We only apply formulas for actually totals not difference lines as we need access to the cell key item
			if(viewColumn.getColumnType() == 1 && !viewColumn.isRollupColumnAmts() && rowType != 15) {
				String formula = viewColumn.getFormula();
				
				int formulaType = 1;
				ViewDataCell viewFormulaCell = new ViewDataCell(row, viewColumnNo);
				viewFormulaCell.setFormula(formula);
				viewFormulaCell.setFormulaType(formulaType);
				
				row.addViewCell(viewFormulaCell, false);		// Add non roll ups, since these will be totalled up next
			} else {
				if(!viewColumn.isRollupColumnAmts()) continue;

				// Add the sum - will go to the cell key's we have available
				row.addViewCell(viewColumnNo);
			}
		}
		
		return row;
	}

		
	
	/**
	 * Given a title (rowTitle), replace the translated "<p>" token with the parent row name
	 * (or the view selection name on the top level)
	 * @param title
	 * @param parentRow
	 * @param level
	 * @return
	 */
	private String expandTitle(String title, ViewDataRow parentRow, int level) {
		
		String token = translator.getLocalName("<p>");
		// Titles that do not contain the translated token are returned unchanged.
		if(!title.contains(token)) return title;
		
		String tokenReplacement = "";
		
		if(level == 0) {
			ViewSelection viewSelection = view.getViewDefinition().getViewSelection();
			
			switch(viewSelection.getSelectionType()) {
				case 0:
					tokenReplacement = viewSelection.getSelectedElementItem().getMaskedElementItem() + " " + viewSelection.getSelectedElementItem().getElementItemDescription();
					break;
					
				case 1:
					tokenReplacement = viewSelection.getSelectedRelatedElementItem().getMaskedElementItem() + " " + viewSelection.getSelectedRelatedElementItem().getElementItemDescription();
					break;
					
				case 2:
					TreeNode tn = viewSelection.getSelectedTreeNode();
					tokenReplacement = tn.toString();
					break;
			}
			
		} else if(parentRow.getElementItem() != null) {
			tokenReplacement = parentRow.getElementItem().getMaskedElementItem() + " " + parentRow.getElementItem().getElementItemDescription();
		}
		
		
		return title.replace(token,tokenReplacement);
	}



	public void setIgnoreHiddenRows(boolean ignoreHiddenRows) {
		this.ignoreHiddenRows = ignoreHiddenRows;
	}
	
	
}
