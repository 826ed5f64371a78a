/*
 * Holds the runtime state of one view: a tree of rows under a root row, the cell data behind them,
 * year and period choices, notes per element item, and dynamically hidden columns. explodeRows
 * flattens the tree into a cached list and numbers each row by its position, and
 * getBalanceRowsBetween binary-searches that numbering. merge folds rows, cell keys and item notes
 * from another ViewData into this one, then rebuilds the count and the flattened list. After
 * changing the tree by any other route, call explodeRows again, because getExplodedRows builds the
 * list only when none is cached.
 */
package com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItemNote;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeNote;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewDataCell;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewDataRow;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;
import com.zalvorio.ClientServer.Utilities.TreeMapSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

/*
 * Run time view data
 * 
 * Contains tree structure
 */
public class ViewData implements Serializable, XMLConvert, Comparable {

	/**
	 * Version stamp for Java serialization of this state.
	 */
	private static final long serialVersionUID = 50000L;

	/**
	 * Created on first use by getCellData when nothing has been set.
	 */
	private CellData cellData;
	private ViewDataRow rootRow;

	/**
	 * Cached flattening of the row tree in display order, filled only by explodeRows; setRootRow
	 * leaves it as it was.
	 */
	private ArrayList<ViewDataRow> explodedRows;

	private Year selectedYear;
	private Year currentYear;

	private ClassColumn currentPeriod;

	private Vector<ElementItem> selectionElementItems = new Vector<ElementItem>();
	
	/**
	 * Notes grouped by element item; merge appends notes arriving from another view and skips any
	 * already in the list.
	 */
	private TreeMap<ElementItem,ArrayList<ElementItemNote>> itemNotes = new TreeMap<ElementItem,ArrayList<ElementItemNote>>();

	private ArrayList<TreeNodeNote> nodeNotes = new ArrayList<TreeNodeNote>();

	private TreeMapSet<CellKey> comboNotes = new TreeMapSet<CellKey>();

	private StringBuffer messages;


	/**
	 * Changes only in updateRowCount and explodeRows, so it does not follow later edits to the
	 * tree by itself.
	 */
	private int rowCount = 0;

	private List<Integer> dynamicHiddenColumns;

	public ViewData() {

	}

	/**
	 * Only stores the root; the row count and exploded list stay unset until updateRowCount or
	 * explodeRows runs.
	 */
	public ViewData(ViewDataRow root) {
		setRootRow(root);
	}

	public boolean fromXML(String from) {
		return false;
	}
	public int compareTo(Object o) {
		return 0;
	}
	public boolean equals(Object obj) {
		return false;
	}
	public String toString() {
		return "";
	}
	public String toXML() {
		return "";
	}

	/**
	 * @return the cellData
	 */
	public CellData getCellData() {
		// Builds a default from an empty version, an empty outline and a fixed year, so callers
		// never receive null.
		if (cellData == null) {
			cellData = new CellData(new Version(""), new ClassOutline(""),
					new Year("9999"));
		}
		return cellData;
	}
	/**
	 * @param cellData the cellData to set
	 */
	public void setCellData(CellData cellData) {
		this.cellData = cellData;
	}
	/**
	 * @return the rootRow
	 */
	public ViewDataRow getRootRow() {
		// An empty root is created on demand, so tree walks from here never see null.
		if (rootRow == null) {
			rootRow = new ViewDataRow();
		}
		return rootRow;
	}
	/**
	 * @param rootRow the rootRow to set
	 */
	public void setRootRow(ViewDataRow rootRow) {
		this.rootRow = rootRow;
	}

	/**
	 * @return the selectedYear
	 */
	public Year getSelectedYear() {
		return selectedYear;
	}
	/**
	 * @param selectedYear the selectedYear to set
	 */
	public void setSelectedYear(Year selectedYear) {
		this.selectedYear = selectedYear;
	}
	/**
	 * @return the currentYear
	 */
	public Year getCurrentYear() {
		return currentYear;
	}
	/**
	 * @param currentYear the currentYear to set
	 */
	public void setCurrentYear(Year currentYear) {
		this.currentYear = currentYear;
	}
	/**
	 * @return the currentPeriod
	 */
	public ClassColumn getCurrentPeriod() {
		return currentPeriod;
	}
	/**
	 * @param currentPeriod the currentPeriod to set
	 */
	public void setCurrentPeriod(ClassColumn currentPeriod) {
		this.currentPeriod = currentPeriod;
	}
	/**
	 * @return the selectionElementItems
	 */
	public Vector<ElementItem> getSelectionElementItems() {
		return selectionElementItems;
	}
	/**
	 * @param selectionElementItems the selectionElementItems to set
	 */
	public void setSelectionElementItems(
			Vector<ElementItem> selectionElementItems) {
		this.selectionElementItems = selectionElementItems;
	}

	/**
	 * @return the messages
	 */
	public StringBuffer getMessages() {
		// Created on first access so callers can append messages without a null check.
		if (messages == null) {
			messages = new StringBuffer();
		}

		return messages;
	}

	public void updateRowCount() {
		// Unlike getRootRow, this does not create a root, so an unset tree counts as zero rows.
		if (rootRow == null) {
			rowCount = 0;
			return;
		}
		rowCount = rootRow.getAllChildRows().size();
	}

	public int getRowCount() {
		return rowCount;
	}

	/**
	 * @return the itemNotes
	 */
	public TreeMap<ElementItem,ArrayList<ElementItemNote>> getItemNotes() {
		return itemNotes;
	}

	/**
	 * @param itemNotes the itemNotes to set
	 */
	public void setItemNotes(TreeMap<ElementItem,ArrayList<ElementItemNote>> itemNotes) {
		this.itemNotes = itemNotes;
	}

	/**
	 * @return the nodeNotes
	 */
	public ArrayList<TreeNodeNote> getNodeNotes() {
		return nodeNotes;
	}

	/**
	 * @param nodeNotes the nodeNotes to set
	 */
	public void setNodeNotes(ArrayList<TreeNodeNote> nodeNotes) {
		this.nodeNotes = nodeNotes;
	}

	public TreeMapSet<CellKey> getComboNotes() {
		return comboNotes;
	}

	public void setComboNotes(TreeMapSet<CellKey> comboNotes) {
		this.comboNotes = comboNotes;
	}

	public void explodeRows() {
		// getRootRow creates an empty root if none is set, leaving an empty list and a count of
		// zero.
		explodedRows = getRootRow().getAllChildRows();
		rowCount = explodedRows.size();

		// number the rows in their exploded order
		int s = 0;
		for (ViewDataRow row:explodedRows) {
			// Rows are numbered 0..n-1 in list order, so the list is sorted by this number, which
			// the binary search in getBalanceRowsBetween needs.
			row.setExplodeSeq(s);
			s++;
		}
	}

	/*
	 * Orders rows by their explode sequence
	 */
	public class ViewDataRowExplodeCmp implements Comparator {
		public boolean equals(Object obj) {
			return false;
		}
		public int compare(Object e, Object o) {
			// Any argument that is not a row compares as equal to everything.
			if (!(e instanceof ViewDataRow)) 
			{
				return 0;
			}
			if (!(o instanceof ViewDataRow)) 
			{
				return 0;
			}

			ViewDataRow t = (ViewDataRow) e;
			ViewDataRow i = (ViewDataRow) o;

			if (t.getExplodeSeq() > i.getExplodeSeq()) return 1;
			if (t.getExplodeSeq() < i.getExplodeSeq()) return -1;

			return 0;

		}
	}

	public ArrayList<ViewDataRow> getExplodedRows() {
		if (explodedRows == null) {
			explodeRows();	
		}
		return explodedRows;
	}

	/**
	 * Finds top and bottom by their explode numbers, then keeps rows of type 1 from that inclusive
	 * range; for example, with top numbered 3 and bottom numbered 7, positions 3 to 7 are scanned.
	 */
	public ArrayList<ViewDataRow> getBalanceRowsBetween(ViewDataRow top,ViewDataRow bottom) {
		ArrayList<ViewDataRow> rows = getExplodedRows();

		Comparator cmp = new ViewDataRowExplodeCmp();
		int t = Collections.binarySearch(rows,top,cmp);
		int b = Collections.binarySearch(rows,bottom,cmp);

		ArrayList<ViewDataRow> balanceRows = new ArrayList<ViewDataRow>();
		// Returns an empty list when either row is not found or bottom comes before top.
		if (t < 0 || b < 0 || b < t) return balanceRows;

		for (int r = t;r <= b;r++) {
			ViewDataRow row = rows.get(r);
			if (row.getRowType() == 1) {
				balanceRows.add(row);
			}
		} 
		return balanceRows;
	}

	/**
	 * Returns every row of type 1, in exploded order.
	 */
	public ArrayList<ViewDataRow> getBalanceRows() {
		ArrayList<ViewDataRow> rows = getExplodedRows();

		ArrayList<ViewDataRow> balanceRows = new ArrayList<ViewDataRow>();
		for (ViewDataRow row:rows) {
			if (row.getRowType() == 1) {
				balanceRows.add(row);
			}
		} 
		return balanceRows;
	}

	public List<CellKey> getCellKeysForRows() {
		List<CellKey> keys = new ArrayList<CellKey>();

		// Only type-1 rows that have a cell item with a key add a key; duplicate keys are not
		// removed.
		for (ViewDataRow balanceRow:getBalanceRows()) {
			if (balanceRow.getCellItem() != null) {
				if (balanceRow.getCellItem().getCellKey()!= null) {
					CellKey cellKey = balanceRow.getCellItem().getCellKey();
					keys.add(cellKey);
				}
			}
		}		

		return keys;
	}
	
	/**
	 * True only when workflow is on, the cell data has keys, this key has a non-empty item for the
	 * workflow element, and every row key sharing that item is locked; for example, three keys
	 * sharing the item with one unlocked give false, and no sharing key gives false.
	 */
	public boolean isAllSiblingKeysLockedForWorkflow(CellKey cellKey) {
		if (!cellData.isWorkflow()) {
			return false;
		}
		if (cellData.getKeyCount() == 0) {
			return false;
		}
		Element element = cellData.getWorkflowElement(); 
		ElementItem elementItem = cellKey.getSegmentItem(element);
		if (elementItem == null || elementItem.getElementItem().equals("")) {
			return false;
		}

		boolean lockedKeys = false;
		for (CellKey key:getCellKeysForRows()) {
			ElementItem item = key.getSegmentItem(element);
			// Keys whose item for the workflow element is empty are ignored.
			if (item != null && item.equals(elementItem)  && !item.getElementItem().equals("")) {
				if (!key.isLockedForWorkflow()) {
					 return false;
				}
				lockedKeys = true;
			}
		}
		return lockedKeys;
	}

	public void recalc() {
		// Every cell is flagged before any row recalculates, so each row recalculation finds all
		// cells pending.
		for (ViewDataRow row:getRootRow().getAllChildRows()) {
			for (ViewDataCell cell:row.getViewCells().values()) {
				cell.setRecalc(true);
			}
		}
		// Rows from getAllChildBalanceRows are recalculated first, then every row gets a second
		// pass.
		for (ViewDataRow row:getRootRow().getAllChildBalanceRows()) {
			row.recalc();
		}
		for (ViewDataRow row:getRootRow().getAllChildRows()) {
			row.recalc();
		}
	}

	/**
	 * Only the other view's top-level rows are offered: those of type 1 or 0, or any type when
	 * this view has no rows yet; expand is passed on to mergeNewRow.
	 */
	public void merge(View view,ViewData viewData,boolean expand) {
		ArrayList<ViewDataRow> allExistingRows = getRootRow().getAllChildRows();
		for (ViewDataRow child:viewData.getRootRow().getChildRows().values()) {
			if (child.getRowType() == 1 || child.getRowType() == 0 || allExistingRows.size() == 0) {
				getRootRow().mergeNewRow(view,child, allExistingRows,expand);
			}
		}
		// Recount and renumber so the exploded order and binary searches cover the merged rows.
		updateRowCount();
		explodeRows();

		CellData viewCellData = getCellData();
		if (viewCellData != null) {
			viewCellData.addCellKeys(viewData.getCellData().getCellKeysList());
		}

		// Check for any new notes by element items
		for (ArrayList<ElementItemNote> notesList:viewData.getItemNotes().values()) {
			ArrayList<ElementItemNote> fullNotesList;
			for (ElementItemNote note:notesList) {
				// Looked up by each note's own element item rather than by the other map's key.
				fullNotesList = getItemNotes().get(note.getElementItem());
				if (fullNotesList == null) {
					fullNotesList = new ArrayList<ElementItemNote>();
					fullNotesList.add(note);
					getItemNotes().put(note.getElementItem(), fullNotesList);
				} else if (!fullNotesList.contains(note)) {
					fullNotesList.add(note);
				}
			}
		}

	}

	/*
	 * keep only the items of fullList that are in the cell data's element items
	 */
	public Vector<ElementItem> getValidElementItems(List<ElementItem> fullList) {

		// Sorted with the same NaturalSort comparator used in the search below, as binarySearch
		// requires.
		List<ElementItem> fullValidList = cellData.getElementItemsList();
		ElementItem.NaturalSort na = new ElementItem.NaturalSort();
		Collections.sort(fullValidList, na);

		Vector<ElementItem> validList = new Vector<ElementItem>();

		// Keeps fullList's order and duplicates; for example, items A, X and A give A and A when X
		// is absent from the cell data.
		for (ElementItem item:fullList) {
			int i = Collections.binarySearch(fullValidList, item, na);
			if (i >= 0) {
				validList.add(item);
			}
		}

		return validList;
	}

	public void expand(List<ViewDataRow> prevExpanded) {
		// Collapses everything, then re-expands only the rows that were expanded before.
		getRootRow().collapseAll();

		List<ViewDataRow> expanded = getRootRow().getAllChildRows();
		// Keeps the current rows that equal a row in prevExpanded, using ViewDataRow equality.
		expanded.retainAll(prevExpanded);

		for (ViewDataRow row:expanded) {
			// Only type-0 rows with children are opened.
			if (row.getRowType() == 0 && row.getChildCount() > 0) {
				row.setExpanded(true);
			}
		}

		for (ViewDataRow row:expanded) {
			// Runs after every flag is set, so a row under a collapsed ancestor is closed again
			// and the path check sees the parents' new state.
			if (!row.isParentPathFullyExpanded()) {
				row.setExpanded(false);
			}
		}

	}

	/**
	 * @return the dynamicHiddenColumns
	 */
	public List<Integer> getDynamicHiddenColumns() {
		// Created on first access, so the getter never returns null.
		if (dynamicHiddenColumns == null) {
			dynamicHiddenColumns = new ArrayList<>();
		}
		return dynamicHiddenColumns;
	}

	/**
	 * @param dynamicHiddenColumns the dynamicHiddenColumns to set
	 */
	public void setDynamicHiddenColumns(List<Integer> dynamicHiddenColumns) {
		this.dynamicHiddenColumns = dynamicHiddenColumns;
	}

	public boolean isDynamicHiddenColumns() {
		// True only for a set, non-empty list; unlike the getter, this check never creates the
		// list.
		if (dynamicHiddenColumns != null && !dynamicHiddenColumns.isEmpty()) {
			return true;
		} else {
			return false;
		}
	}
}
