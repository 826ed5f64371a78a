/*
 * Models one row in the tree behind a view, whether it is a root, a summary, a balance, a line
 * item or a derived row, together with its cells. A no-argument root holds its children in sorted
 * sets, and each row keeps its cells in a sorted set looked up by view column. Ordering and
 * equality first compare the whole parent chain, then display level, level row number, sequence,
 * sub-sequence, element item and cell item, so those fields fix where a row sits in its parent's
 * set. A cell added with references is registered as a child of the same-column cell in every
 * ancestor up to, but not including, the root, and removing a row unregisters it again. Expansion
 * flags decide what the traversal methods return, and most upward walks stop at the root level
 * type.
 */
package com.zalvorio.ClientServer.Data.Operating.Views;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;
import com.zalvorio.ClientServer.Utilities.TreeMapSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.JLabel;

/**
 * The raw Comparable means compareTo takes Object, and any object that is not a row compares as
 * -1.
 */
public class ViewDataRow implements Serializable, XMLConvert, Comparable{
	private static final long serialVersionUID = 50000L;
	
	/**
	 * Level types place a row relative to the pivot level; upward walks stop at LEVEL_TYPE_ROOT,
	 * and LEVEL_TYPE_LINE_ITEM rows never push cell references to their parents.
	 */
	public final static int LEVEL_TYPE_ROOT = 0;
	public final static int LEVEL_TYPE_ABOVE_PIVOT = 1;
	public final static int LEVEL_TYPE_PIVOT = 2;
	public final static int LEVEL_TYPE_BELOW_PIVOT = 3;
	public final static int LEVEL_TYPE_LINE_ITEM = 4;
	
	/**
	 * Row types choose the description, item text, alignment and derived status; only SUMMARY and
	 * BALANCE rows count as structural children in the navigation helpers, and types 7 to 12 map
	 * to names through translateNaturalAccountType.
	 */
	public final static int ROW_TYPE_SUMMARY = 0;
	public final static int ROW_TYPE_BALANCE = 1;
	public final static int ROW_TYPE_LINE_ITEM = 2;
	public final static int ROW_TYPE_CALCULATED = 3;
	public final static int ROW_TYPE_TITLE = 4;
	public final static int ROW_TYPE_BLANK = 5;
	public final static int ROW_TYPE_SUB_TOTAL = 6;
	public final static int ROW_TYPE_NAT_ACCT_REVENUE = 7;
	public final static int ROW_TYPE_NAT_ACCT_EXPENSE = 8;
	public final static int ROW_TYPE_NAT_ACCT_EQUITY = 9;
	public final static int ROW_TYPE_NAT_ACCT_ASSET = 10;
	public final static int ROW_TYPE_NAT_ACCT_LIABILITY = 11;
	public final static int ROW_TYPE_NAT_ACCT_INCOME = 12;
	public final static int ROW_TYPE_SUB_TOTAL_LINE_ITEM = 13;
	public final static int ROW_TYPE_LINE_ITEM_BALANCE = 14;
	public final static int ROW_TYPE_LINE_ITEM_DIFFERENCE = 15;
	
	/**
	 * Set by addChildRow and addLineItemRow; it stays null for the root and for rows not yet
	 * attached.
	 */
	private ViewDataRow parentRow;
	private int levelNo = 0;
	private int levelRowNo = 0;
	/**
	 * Ordering compares this value, not levelNo; setLevelNo overwrites it and resetDisplayLevelNo
	 * renumbers whole subtrees.
	 */
	private int displayLevelNo = 0;
	private int levelType;
	private int rowType = 0;
	private int seqNo = 0;
	private int subSeqNo = 0;
	private int explodeSeq = 0; // Used to determine the seq when rows are exploded
	private ElementItem elementItem;
	/**
	 * Holds earlier element items with the newest first, filled by replaceElementItem.
	 */
	private Vector<ElementItem> replacedElementItems;
	private CellItem cellItem;
	private String title;
	private int noColumns;
	private int noLevelRows = 0;
	/**
	 * Kept in compareTo order, so a child's ordering fields decide its position and lookups by
	 * equality depend on them.
	 */
	private TreeMapSet<ViewDataRow> childRows;
	/**
	 * Line-item rows live here instead of in childRows, so the recursive child walks never visit
	 * them.
	 */
	private Vector<ViewDataRow> lineItemRows;
	private TreeMapSet<ViewDataCell> viewCells;
	private boolean expanded;
	/**
	 * Transient, so a deserialized row always reads false here until setAttached is called.
	 */
	private transient boolean attached = false;
	/**
	 * Appended to the description of balance rows only, and only when it is not blank.
	 */
	private String additionalDescription = "";
	
	/**
	 * The root gets level -1 and starts expanded so that traversals from it descend; its level
	 * type ends every upward walk.
	 */
	public ViewDataRow(){
		super();
		this.levelType = LEVEL_TYPE_ROOT;
		this.title = "ROOT";
		this.levelNo = -1;
		this.noColumns = 0;
		this.setExpanded(true);
	}

	/**
	 * Display level starts equal to levelNo and the row starts collapsed; levelRowNo and subSeqNo
	 * stay 0 until they are set.
	 */
	public ViewDataRow(ViewDataRow parentRow, int levelNo, int levelType, int rowType,
			int seqNo, ElementItem elementItem, CellItem cellItem, String title, int noColumns) {
		super();
		this.parentRow = parentRow;
		this.levelNo = levelNo;
		this.displayLevelNo = levelNo;
		this.levelType = levelType;
		this.rowType = rowType;
		this.seqNo = seqNo;
		this.elementItem = elementItem;
		this.cellItem = cellItem;
		this.title = title;
		this.noColumns = noColumns;
		this.setExpanded(false);
	}
	
	/**
	 * Passes the same parent, element item and cell item references to the new row; children, line
	 * items, cells, sub-sequence, level row number and expansion are not carried over, so the copy
	 * starts collapsed and empty.
	 */
	public ViewDataRow copy(){
		return new ViewDataRow(
				this.parentRow,
				this.levelNo,
				this.levelType,
				this.rowType,
				this.seqNo,
				this.elementItem,
				this.cellItem,
				this.title,
				this.noColumns);
	}
	
	/**
	 * Scans the parent's children in sorted order and stops at the first summary or balance child,
	 * so this is true only when that first structural child equals this row; a row without a
	 * parent is never a top row.
	 */
	public boolean isTopRow(){
		if(this.getParentRow()==null)return false;
		for(ViewDataRow vdr : this.getParentRow().getChildRows().values()){
			if(vdr.getRowType()!=ROW_TYPE_SUMMARY && vdr.getRowType()!=ROW_TYPE_BALANCE)continue;
			if(vdr.equals(this))return true;
			else return false;
		}
		return false;
	}
	
	/**
	 * Satisfies the XMLConvert contract without parsing anything, always returning false; toXML
	 * likewise always returns an empty string.
	 */
	public boolean fromXML(String xmlString) {
		return false;
	}
	
	/**
	 * Equality recurses up the parent chain, so two rows match only when every ancestor pair also
	 * matches down to a pair of roots. Because getElementItem and getCellItem create placeholders
	 * when their fields are null, comparing rows can fill those fields on both sides.
	 */
	public boolean equals(final Object o){
		if(!(o instanceof ViewDataRow)) return false;
		final ViewDataRow in = (ViewDataRow) o;
		boolean b = false;

		if(this.getParentRow()==null && in.getParentRow()!=null)return false;
		if(this.getParentRow()!=null && in.getParentRow()==null)return false;

		// Two parentless rows that are both root level are equal whatever their other fields hold.
		if(this.getParentRow()==null && in.getParentRow()==null) {
			if(this.getLevelType()==ViewDataRow.LEVEL_TYPE_ROOT && in.getLevelType()==ViewDataRow.LEVEL_TYPE_ROOT) return true;
		}
		b = this.getParentRow().equals(in.getParentRow());
		if(!b)return false;
		b = new Integer(this.getDisplayLevelNo()).equals(new Integer(in.getDisplayLevelNo()));
		if(!b)return false;
		b = new Integer(this.getLevelRowNo()).equals(new Integer(in.getLevelRowNo()));
		if(!b)return false;
		b = new Integer(this.getSeqNo()).equals(new Integer(in.getSeqNo()));
		if(!b)return false;
		b = new Integer(this.getSubSeqNo()).equals(new Integer(in.getSubSeqNo()));
		if(!b)return false;
		b = this.getElementItem().equals(in.getElementItem());
		if(!b)return false;
		return this.getCellItem().equals(in.getCellItem());
	}
	
	/**
	 * Uses the same field order as equals. A parentless row sorts before one with a parent.
	 * Example: two siblings under the same parent, both at display level 2 and level row 0, with
	 * seqNo 3 and 5, return -1 at the sequence step, and the element items are never reached.
	 */
	public int compareTo(final Object o) {
		if(!(o instanceof ViewDataRow)) return -1;
		final ViewDataRow in = (ViewDataRow) o;
		int i = -1;

		if(this.getParentRow()==null && in.getParentRow()!=null)return -1;
		if(this.getParentRow()!=null && in.getParentRow()==null)return 1;

		if(this.getParentRow()==null && in.getParentRow()==null) {
			if(this.getLevelType()==ViewDataRow.LEVEL_TYPE_ROOT && in.getLevelType()==ViewDataRow.LEVEL_TYPE_ROOT) return 0;
		}
		i = this.getParentRow().compareTo(in.getParentRow());
		if(i!=0)return i;
		i = (new Integer(this.getDisplayLevelNo())).compareTo(new Integer(in.getDisplayLevelNo()));
		if(i!=0)return i;
		i = (new Integer(this.getLevelRowNo())).compareTo(new Integer(in.getLevelRowNo()));
		if(i!=0)return i;
		i = (new Integer(this.getSeqNo())).compareTo(new Integer(in.getSeqNo()));
		if(i!=0)return i;
		i = (new Integer(this.getSubSeqNo())).compareTo(new Integer(in.getSubSeqNo()));
		if(i!=0)return i;
		i = this.getElementItem().compareTo(in.getElementItem());
		if(i!=0)return i;
		return this.getCellItem().compareTo(in.getCellItem());
	}
	
	public String toXML() {
		return "";
	}
	
	/**
	 * Prefers the element item's text and falls back to the title, then to an empty string; it
	 * reads the field directly, so no placeholder is created.
	 */
	public String toString(){
		if(elementItem!=null) return elementItem.toString();
		else if(getTitle()!=null) return getTitle();
		return "";
	}
	
	/**
	 * Only summary and balance rows show the masked element item text; every other type, listed or
	 * not, gives an empty string.
	 */
	public String getItem(){
		switch(getRowType()){
		case ViewDataRow.ROW_TYPE_BALANCE:
		case ViewDataRow.ROW_TYPE_SUMMARY:
				return getElementItem().getMaskedElementItem();
		case ViewDataRow.ROW_TYPE_LINE_ITEM:
		case ViewDataRow.ROW_TYPE_BLANK:
		case ViewDataRow.ROW_TYPE_CALCULATED:
		case ViewDataRow.ROW_TYPE_SUB_TOTAL:
		case ViewDataRow.ROW_TYPE_SUB_TOTAL_LINE_ITEM:
		case ViewDataRow.ROW_TYPE_LINE_ITEM_BALANCE:
		case ViewDataRow.ROW_TYPE_LINE_ITEM_DIFFERENCE:
		case ViewDataRow.ROW_TYPE_TITLE:				return "";
		default:										return "";
		
		}
	}
	
	/**
	 * Balance rows append the additional description after a space. For example, an element
	 * description "Cash" with additional description "Opening" gives "Cash Opening", while a
	 * summary row with the same values gives just "Cash". Line items take the cell item's
	 * description, and the remaining types use the title.
	 */
	public String getDescription(){
		switch(getRowType()){
		
		case ViewDataRow.ROW_TYPE_BALANCE:
		case ViewDataRow.ROW_TYPE_SUMMARY:
				String desc = getElementItem().getElementItemDescription();
				if(getRowType()==ViewDataRow.ROW_TYPE_BALANCE 
						&& additionalDescription!=null
						&& additionalDescription.trim().length()>0){
					desc += " " + this.additionalDescription;
				}
				return desc;
		case ViewDataRow.ROW_TYPE_LINE_ITEM:		return getCellItem().getDescription();
		case ViewDataRow.ROW_TYPE_BLANK:
		case ViewDataRow.ROW_TYPE_CALCULATED:
		case ViewDataRow.ROW_TYPE_SUB_TOTAL:
		case ViewDataRow.ROW_TYPE_SUB_TOTAL_LINE_ITEM:
		case ViewDataRow.ROW_TYPE_LINE_ITEM_BALANCE:
		case ViewDataRow.ROW_TYPE_LINE_ITEM_DIFFERENCE:
		case ViewDataRow.ROW_TYPE_TITLE:				return getTitle();
		default:										return getTitle();
		}
	}
	
	/**
	 * Sub-total and line-item total types are right-aligned for display, and everything else is
	 * left-aligned.
	 */
	public int getAligmnent(){
		if(getRowType() == ViewDataRow.ROW_TYPE_SUB_TOTAL
			|| getRowType() == ViewDataRow.ROW_TYPE_SUB_TOTAL_LINE_ITEM
			|| getRowType() == ViewDataRow.ROW_TYPE_LINE_ITEM_BALANCE
			|| getRowType() == ViewDataRow.ROW_TYPE_LINE_ITEM_DIFFERENCE){
			return JLabel.RIGHT;
		}
		return JLabel.LEFT;
	}
	
	public ViewDataRow getParentRow() {
		return parentRow;
	}
	
	public void setParentRow(final ViewDataRow parentRow) {
		this.parentRow = parentRow;
	}
	
	public int getSeqNo() {
		return seqNo;
	}
	
	public void setSeqNo(final int seqNo) {
		this.seqNo = seqNo;
	}
	
	/**
	 * Never returns null: a missing item is replaced by a placeholder built from an empty element,
	 * and that placeholder is then kept in the field.
	 */
	public ElementItem getElementItem() {
		if(elementItem==null){
			elementItem = new ElementItem(
					new Element(""), "");
		}
		return elementItem;
	}
	
	public void setElementItem(final ElementItem elementItem) {
		this.elementItem = elementItem;
	}
	
	/**
	 * Reads the field directly, so it reports false only until something calls getCellItem, which
	 * fills the field.
	 */
	public boolean isCellItem() {
		return cellItem!=null;
	}
	
	/**
	 * Builds and keeps a placeholder cell item with an empty key when none is set. The three
	 * numbers passed to CellItem depend on the row type: balance gives 0,0,0, line item gives
	 * 1,0,0, and calculated or any other type gives 99,99,99. These values then take part in
	 * compareTo for rows without a real cell item.
	 */
	public CellItem getCellItem() {
		if(cellItem==null) {
			int nLevelNo = 99;
			int nItemNo = 99;
			int nDisplaySeq = 99;
			switch(getRowType()){
			case ROW_TYPE_BALANCE: 		nLevelNo = 0; 
										nItemNo = 0; 
										nDisplaySeq = 0; 
										break;
			case ROW_TYPE_LINE_ITEM: 	nLevelNo = 1; 
										nItemNo = 0;
										nDisplaySeq = 0;
										break;
			case ROW_TYPE_CALCULATED: 	nLevelNo = 99; 
										nItemNo = 99; 
										nDisplaySeq = 99; 
										break;
			default:  					nLevelNo = 99; 
										nItemNo = 99; 
										nDisplaySeq = 99; 
			}
			cellItem = new CellItem(
				new CellKey(
					new Version(""),
					new ClassOutline(""),
					new Year(""),
					""
					),
					nLevelNo,
					nItemNo,
					nDisplaySeq
				);
		}
		return this.cellItem;
	}
	
	public void setCellItem(final CellItem cellKey) {
		this.cellItem = cellKey;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(final String title) {
		this.title = title;
	}
	
	/**
	 * Created on first access, so callers can iterate it without a null check.
	 */
	public TreeMapSet<ViewDataRow> getChildRows() {
		if(childRows==null)childRows = new TreeMapSet<ViewDataRow>();
		return childRows;
	}
	
	/**
	 * The parent is set before the insert because ordering compares parents first, and the set
	 * must see the final parent when placing the child.
	 */
	public void addChildRow(final ViewDataRow child) {
		child.setParentRow(this);
		getChildRows().add(child);
	}
	
	public Vector<ViewDataRow> getLineItemRows() {
		if(lineItemRows==null)lineItemRows = new Vector<ViewDataRow>();
		return lineItemRows;
	}
	
	/**
	 * Appended in insertion order; call sortLineItemRows to bring the list into compareTo order.
	 */
	public void addLineItemRow(final ViewDataRow lineItem) {
		lineItem.setParentRow(this);
		getLineItemRows().addElement(lineItem);
	}
	
	public void sortLineItemRows(){
		Collections.sort(getLineItemRows());
	}

	public TreeMapSet<ViewDataCell> getViewCells() {
		if(viewCells==null)viewCells = new TreeMapSet<ViewDataCell>();
		return viewCells;
	}

	/**
	 * Depth-first pre-order over childRows: each child is followed by its whole subtree. This row,
	 * line-item rows and expansion state are all ignored.
	 */
	public ArrayList<ViewDataRow> getAllChildRows(){
		final ArrayList<ViewDataRow> children = new ArrayList<ViewDataRow>();
		final ArrayList<ViewDataRow> list = new ArrayList<ViewDataRow>(getChildRows().values());
		for(ViewDataRow child : list){
			children.add(child);
			children.addAll(child.getAllChildRows());
		}
		return children;
	}
	
	/**
	 * Matches on levelNo, not displayLevelNo, across the whole subtree.
	 */
	public ArrayList<ViewDataRow> getAllChildRowsForLevel(final int levelNo){
		final ArrayList<ViewDataRow> levelChildren = new ArrayList<ViewDataRow>();
		final ArrayList<ViewDataRow> children = getAllChildRows();
		for(ViewDataRow child : children){
			if(child.getLevelNo()==levelNo){
				levelChildren.add(child);
			}
		}
		return levelChildren;
	}
	
	/**
	 * Defaults to leaving out balance rows that hold no cells.
	 */
	public ArrayList<ViewDataRow> getAllChildBalanceRows(){
		return getAllChildBalanceRows(true);
	}
	
	public ArrayList<ViewDataRow> getAllChildBalanceRows(boolean excludeIfNoCells){
		final ArrayList<ViewDataRow> balanceRows = new ArrayList<ViewDataRow>();
		final ArrayList<ViewDataRow> children = getAllChildRows();
		for(ViewDataRow child : children){
			if(excludeIfNoCells && child.getViewCells().size() <= 0)continue;
			if(child.getRowType() == ViewDataRow.ROW_TYPE_BALANCE){
				balanceRows.add(child);
			}
		}
		return balanceRows;
	}
	
	
	/**
	 * Returns nothing when this row is collapsed. A collapsed child is still listed itself, but
	 * its descendants are not.
	 */
	public ArrayList<ViewDataRow> getAllExpandedChildRows() {
		final ArrayList<ViewDataRow> children = new ArrayList<ViewDataRow>();
		if(!isExpanded())return children;
		final ArrayList<ViewDataRow> list = new ArrayList<ViewDataRow>(getChildRows().values());
		for(ViewDataRow child : list){
			children.add(child);
			children.addAll(child.getAllExpandedChildRows());
		}
		return children;
	}

	/**
	 * Unlike getAllExpandedChildRows, this includes the row itself and leaves out collapsed
	 * children entirely, so only a chain of expanded rows appears.
	 */
	public ArrayList<ViewDataRow> getAllExpandedRows() {
		final ArrayList<ViewDataRow> expandedRows = new ArrayList<ViewDataRow>();
		if(!isExpanded())return expandedRows;
		expandedRows.add(this);
		for(ViewDataRow child : getChildRows().values()){
			if(!child.isExpanded())continue;
			expandedRows.addAll(child.getAllExpandedRows());
		}
		return expandedRows;
	}
	
	/**
	 * True when no summary or balance child other than the given row exists; that also holds when
	 * there are no such children or when the row is not a child at all.
	 */
	public boolean isOnlyBalanceOrSummaryChild(final ViewDataRow row){
		for(ViewDataRow child : getChildRows().values()){
			if(child.getRowType() == ViewDataRow.ROW_TYPE_BALANCE 
					|| child.getRowType() == ViewDataRow.ROW_TYPE_SUMMARY){
				if(child.equals(row)){
					continue;
				}
				else return false;
			}
		}
		return true;
	}
	
	/**
	 * Searches direct children first and only then recurses into each child. Before detaching a
	 * match, every balance row in its subtree that holds cells, plus the match itself if it is a
	 * balance row, has its cells mark related cells for recalculation. Each cell is then
	 * unregistered from the ancestors of the removed child. References held by rows inside the
	 * removed subtree leave along with it.
	 */
	public boolean removeChildRow(final ViewDataRow row) {
		for(ViewDataRow child : getChildRows().values()){
			if(child.equals(row)){
				
				ArrayList<ViewDataRow> balanceRows = child.getAllChildBalanceRows();
				if(child.getRowType() == ViewDataRow.ROW_TYPE_BALANCE)balanceRows.add(child);
				for(ViewDataRow balance : balanceRows){
					for(ViewDataCell viewDataCell : balance.getViewCells().values()){
						viewDataCell.setRelatedCellsToRecalc();
						child.removeReferencesToParents(viewDataCell);
					}
				}
				
				// The loop returns right after the removal, so iteration over the set does not
				// continue after it has changed.
				getChildRows().remove(child);
				return true;
			}
		}
		for(ViewDataRow child : getChildRows().values()){
			if(child.removeChildRow(row))return true;
		}
		return false;
	}
	
	/**
	 * Each row is searched for from this row down on its own; rows that are not found are ignored.
	 */
	public void removeChildRows(final Collection<ViewDataRow> rows){
		for(ViewDataRow row : rows){
			removeChildRow(row);
		}
	}
	
	/**
	 * Expands ancestors only, stopping before the root; this row's own flag is left unchanged.
	 */
	public void expandPath(){
		ViewDataRow parent = getParentRow();
		while(parent != null
				&& parent.getLevelType()!=ViewDataRow.LEVEL_TYPE_ROOT){
			parent.setExpanded(true);
			parent = parent.getParentRow();
		}
	}
	
	/**
	 * After opening the ancestors, it expands this row and then follows the chain of first summary
	 * or balance children. It stops at the first row with no such child and leaves that row as it
	 * was. For example, with A, then B, then C, where C has only line items, A and B get expanded
	 * and C does not.
	 */
	public void expandFullPath(){
		expandPath();
		ViewDataRow child = this;
		while(child!=null){
			if(child.getFirstSummaryBalanceChild()==null)return;
			child.setExpanded(true);
			child = child.getFirstSummaryBalanceChild();
		}
	}

	/**
	 * Gives direct children childDisplayLevel, grandchildren childDisplayLevel+1, and so on;
	 * called on a root with 0, the children get 0 and the grandchildren get 1.
	 */
	public void resetDisplayLevelNo(int childDisplayLevel){
		for(ViewDataRow row : this.getChildRows().values()){
			row.setDisplayLevelNo(childDisplayLevel);
			row.resetDisplayLevelNo(childDisplayLevel + 1);
		}
	}
	
	/**
	 * Indexes the children in sorted order and returns null for negative or out-of-range
	 * positions.
	 */
	public ViewDataRow getChildRowAt(final int row){
		final Object[] vdr = getChildRows().values().toArray();
		return row>=vdr.length || row<0?null:(ViewDataRow)vdr[row];
	}
	
	public ViewDataRow getFirstSummaryBalanceChild(){
		for(ViewDataRow row : getChildRows().values()){
			if(row.getRowType() != ViewDataRow.ROW_TYPE_SUMMARY 
					&& row.getRowType() != ViewDataRow.ROW_TYPE_BALANCE)continue;
			return row;
		}
		return null;
	}
	
	public int getChildCount(){
		return getChildRows().size();
	}

	public int getChildBalanceSummaryCount(){
		int c = 0;
		for(ViewDataRow child : getChildRows().values()){
			if(child.getRowType() == ViewDataRow.ROW_TYPE_BALANCE 
					|| child.getRowType() == ViewDataRow.ROW_TYPE_SUMMARY){
				c++;
			}
		}
		return c;
	}
	
	/**
	 * Keeps descending while a row has exactly one summary or balance child, expanding each such
	 * child. It stops without expanding a lone child that has no children.
	 */
	public void expandSingleRows(){
		if(this.getChildBalanceSummaryCount()==1){
			ViewDataRow child = this.getFirstSummaryBalanceChild();
			if(child.getChildCount() == 0)return;
			child.setExpanded(true);
			child.expandSingleRows();
		}
	}
	
	/**
	 * Delegates with references enabled, so the cell's values roll up into the same column of
	 * every ancestor.
	 */
	public void addViewCell(final ViewDataCell viewCell){
		addViewCell(viewCell, true);
	}
	/**
	 * Adds an empty cell for the column without checking for duplicates or registering references;
	 * it is used to create missing parent cells.
	 */
	public ViewDataCell addViewCell(final int column){
		ViewDataCell viewCell = new ViewDataCell(this, column);
		getViewCells().add(viewCell);
		return viewCell;
	}
	/**
	 * A cell already present by key is ignored completely, including its references. A cell with
	 * no data cell is stored but never registered with the ancestors.
	 */
	public void addViewCell(final ViewDataCell viewCell, boolean addReferences){
		if(this.getViewCells().containsKey(viewCell))return;
		getViewCells().add(viewCell);
		if(viewCell.getDataCell()==null) return;
		
		if(addReferences)addReferencesToParents(viewCell);
	}
	/**
	 * Example: a balance cell in column 3, on a row under B, which is under A, which is under the
	 * root, is added as a child of column 3 in B and in A. A missing ancestor cell is created and
	 * flagged for recalculation before the child is attached.
	 */
	public void addReferencesToParents(ViewDataCell viewCell){
		// add references to this cell to all of its parents
		if(getLevelType()==ViewDataRow.LEVEL_TYPE_LINE_ITEM)return;
		ViewDataRow parent = getParentRow();
		
		while(parent != null 
				&& parent.getLevelType()!=ViewDataRow.LEVEL_TYPE_ROOT){
			ViewDataCell parentViewCell = parent.getViewCell(viewCell.getViewColumn());
			if(parentViewCell==null){
				parentViewCell = parent.addViewCell(viewCell.getViewColumn());
				parentViewCell.setRecalc(true);
			}
			parentViewCell.addChildCell(viewCell);
			parent = parent.getParentRow();
		}
	}
	/**
	 * Mirrors addReferencesToParents, but ancestors without a cell in that column are skipped
	 * rather than created.
	 */
	public void removeReferencesToParents(ViewDataCell viewCell) {
		if(getLevelType()==ViewDataRow.LEVEL_TYPE_LINE_ITEM)return;
		ViewDataRow parent = getParentRow();
		while(parent != null 
				&& parent.getLevelType()!=ViewDataRow.LEVEL_TYPE_ROOT){
			ViewDataCell parentViewCell = parent.getViewCell(viewCell.getViewColumn());
			if(parentViewCell==null){
				parent = parent.getParentRow();
				continue;
			}
			parentViewCell.removeChildCell(viewCell);
			parent = parent.getParentRow();
		}
	}
	
	/**
	 * With references, this behaves like addViewCell minus the data-cell check. Without them, it
	 * copies this cell's formula and formula type to the same column in every ancestor below the
	 * root, creating missing cells, but does not flag them for recalculation or register children.
	 */
	public void addViewColFormulaCell(final ViewDataCell viewCell, boolean addReferences){
		if(this.getViewCells().containsKey(viewCell))return;
		getViewCells().add(viewCell);
		
		if(addReferences)addReferencesToParents(viewCell);
		//add formula and formula type to all the parent cells
		else{
			ViewDataRow parent = this.getParentRow();
			while(parent != null 
					&& parent.getLevelType()!=ViewDataRow.LEVEL_TYPE_ROOT){
				ViewDataCell parentViewCell = parent.getViewCell(viewCell.getViewColumn());
				if(parentViewCell==null){
					parentViewCell = parent.addViewCell(viewCell.getViewColumn());
				}
				parentViewCell.setFormula(viewCell.getFormula());
				parentViewCell.setFormulaType(viewCell.getFormulaType());
				parent = parent.getParentRow();
			}
		}
	}
	
	/**
	 * Replaces any cell with an equal key, so the new object always ends up in the set.
	 */
	public void addViewRowFormulaCell(final ViewDataCell viewCell){
		if(this.getViewCells().containsKey(viewCell)) {
			getViewCells().remove(viewCell);
		}
		getViewCells().add(viewCell);
	}
	
	/**
	 * Builds a probe cell from this row and the column and returns the stored cell with that key,
	 * or null if there is none.
	 */
	public ViewDataCell getViewCell(final int viewColumn){
		ViewDataCell viewCell = new ViewDataCell(this, viewColumn);
		viewCell = getViewCells().get(viewCell);
		return viewCell;
	}
	
	/**
	 * A linear scan matching on the underlying data cell; cells without one are skipped.
	 */
	public ViewDataCell getViewCell(Cell cell){
		for(ViewDataCell viewDataCell : getViewCells().values()){
			if(viewDataCell.getDataCell()==null)continue;
			if(viewDataCell.getDataCell().equals(cell)){
				return viewDataCell;
			}
		}
		return null;
	}
	
	/**
	 * A column with no cell reads as 0.
	 */
	public double getValueAt(final int viewColumn){
		
		final ViewDataCell viewCell = getViewCell(viewColumn);
		if(viewCell == null)return 0.00d;
		return viewCell.getValue();
	}
	
	public double getCurrentValueAt(final int column){
		final ViewDataCell viewCell = getViewCell(column);
		if(viewCell == null)return 0.00d;
		return viewCell.getCurrentValue();
	}
	
	/**
	 * The rollup flag decides whether a newly created cell registers with its ancestors; an
	 * existing cell keeps whatever references it already had.
	 */
	public ViewDataCell setValueAt(int viewColumn, int physicalCol, double val, boolean rollup){
		ViewDataCell cell = getViewCell(viewColumn);
		if(cell==null){
			cell = new ViewDataCell(this, viewColumn);
			this.addViewCell(cell, rollup);
		}
		cell.setValue(val, physicalCol);
		return cell;
	}
	
	public int getLevelType() {
		return levelType;
	}
	
	public void setLevelType(final int levelType) {
		this.levelType = levelType;
	}
	
	public int getRowType() {
		return rowType;
	}
	
	public void setRowType(final int rowType) {
		this.rowType = rowType;
	}
	
	public int getLevelNo() {
		return levelNo;
	}
	
	/**
	 * Also resets the display level, so any different display level must be set afterwards.
	 */
	public void setLevelNo(final int levelNo) {
		this.levelNo = levelNo;
		setDisplayLevelNo(levelNo);
	}

	public int getDisplayLevelNo() {
		return displayLevelNo;
	}

	public void setDisplayLevelNo(final int displayLevelNo) {
		this.displayLevelNo = displayLevelNo;
	}

	public boolean isExpanded() {
		return expanded;
	}
	
	public void setExpanded(final boolean expanded) {
		this.expanded = expanded;
	}

	/**
	 * Calculated, sub-total, line-item balance and difference rows, and the six natural-account
	 * types, count as derived; summary, balance, line item, title and blank rows do not.
	 */
	public boolean isDerivedTypeRow(){
		if(getRowType()==ViewDataRow.ROW_TYPE_CALCULATED
				|| getRowType()==ViewDataRow.ROW_TYPE_SUB_TOTAL
				|| getRowType()==ViewDataRow.ROW_TYPE_SUB_TOTAL_LINE_ITEM
				|| getRowType()==ViewDataRow.ROW_TYPE_LINE_ITEM_BALANCE
				|| getRowType()==ViewDataRow.ROW_TYPE_LINE_ITEM_DIFFERENCE
				|| getRowType()==ViewDataRow.ROW_TYPE_NAT_ACCT_EQUITY
				|| getRowType()==ViewDataRow.ROW_TYPE_NAT_ACCT_INCOME
				|| getRowType()==ViewDataRow.ROW_TYPE_NAT_ACCT_EXPENSE
				|| getRowType()==ViewDataRow.ROW_TYPE_NAT_ACCT_LIABILITY
				|| getRowType()==ViewDataRow.ROW_TYPE_NAT_ACCT_REVENUE
				|| getRowType()==ViewDataRow.ROW_TYPE_NAT_ACCT_ASSET) return true;
		else return false;
	}
	
	public int getLevelRowNo() {
		return levelRowNo;
	}
	
	public void setLevelRowNo(final int levelRowNo) {
		this.levelRowNo = levelRowNo;
	}
	
	public int getNoColumns() {
		return noColumns;
	}
	
	public void setNoColumns(final int noColumns) {
		this.noColumns = noColumns;
	}

	public int getNoLevelRows() {
		return noLevelRows;
	}

	public void setNoLevelRows(final int noLevelRows) {
		this.noLevelRows = noLevelRows;
	}
	
	public Vector<ElementItem> getReplacedElementItems(){
		if(replacedElementItems==null)replacedElementItems = new Vector<ElementItem>();
		return replacedElementItems;
	}
	
	/**
	 * Because getElementItem never returns null, the current item, which may be a placeholder, is
	 * always pushed to the front of the history before it is replaced.
	 */
	public void replaceElementItem(ElementItem replacementItem){
		if(getElementItem()!=null)getReplacedElementItems().insertElementAt(getElementItem(),0);
		setElementItem(replacementItem);
	}

	public int getSubSeqNo() {
		return subSeqNo;
	}

	public void setSubSeqNo(int subSeqNo) {
		this.subSeqNo = subSeqNo;
	}
	
	/**
	 * Below the pivot, it climbs until it finds a pivot-level ancestor. Rows at the root or above
	 * the pivot have none, and neither does a below-pivot row whose chain reaches the root without
	 * passing one.
	 */
	public ViewDataRow getPivotRow() {
		if(this.getLevelType()==LEVEL_TYPE_PIVOT)return this;
		if(this.getLevelType()==LEVEL_TYPE_ABOVE_PIVOT
				|| this.getLevelType()==LEVEL_TYPE_ROOT)return null;
		ViewDataRow parent = this.getParentRow();
		while(parent!=null && parent.getLevelType()!=ViewDataRow.LEVEL_TYPE_ROOT){
			if(parent.getLevelType()==LEVEL_TYPE_PIVOT)return parent;
			parent = parent.getParentRow();
		}
		return null;
	}
	/**
	 * Checks this row first and then each ancestor below the root, returning the nearest whose
	 * element is a natural account.
	 */
	public ViewDataRow getNaturalAccountRow() {
		if(this.getElementItem().getElement().isNaturalAccount())return this;
		ViewDataRow parent = this.getParentRow();
		while(parent!=null && parent.getLevelType()!=ViewDataRow.LEVEL_TYPE_ROOT){
			if(parent.getElementItem().getElement().isNaturalAccount())return parent;
			parent = parent.getParentRow();
		}
		return null;
	}
	
	/**
	 * The sibling scan includes this row itself; any summary or balance sibling whose element item
	 * is a natural-account credit makes the answer false.
	 */
	public boolean allSiblingsNatAcctDebits(){
		if(!this.getElementItem().getElement().isNaturalAccount())return false; 
		if(this.getParentRow()==null)return false;
		for(ViewDataRow sibling : this.getParentRow().getChildRows().values()){
			if(sibling.getRowType()!=ViewDataRow.ROW_TYPE_BALANCE 
					&& sibling.getRowType()!=ViewDataRow.ROW_TYPE_SUMMARY)continue;
			if(sibling.getElementItem().isNaturalAccountCredit())return false;
		}
		return true;
	}
	
	/**
	 * Collects summary and balance element items while climbing and then reverses them, so the
	 * list runs from the topmost ancestor down to this row. For example, A, then B, then a line
	 * item yields [A, B].
	 */
	public Vector<ElementItem> getElementItemPath() {
		Vector<ElementItem> items = new Vector<ElementItem>();
		ViewDataRow node = this;
		while(node!=null && node.getLevelType()!=LEVEL_TYPE_ROOT){
			if(node.getRowType()==ROW_TYPE_SUMMARY || node.getRowType()==ROW_TYPE_BALANCE){
				items.addElement(node.getElementItem());
			}
			node = node.getParentRow();
		}
		Collections.reverse(items);
		return items;
	}
	
	public boolean isLineItems(){
		if(getLineItemRows().size() > 0)return true;
		else return false;
	}
	
	/**
	 * Rows that are not summaries count as fully expanded; a summary row must be expanded and so
	 * must every summary in its subtree.
	 */
	public boolean isRowFullyExpanded() {
		if(getRowType()!=ROW_TYPE_SUMMARY)return true;
		if(!isExpanded())return false;
		for(ViewDataRow child : this.getChildRows().values()){
			if(!child.isRowFullyExpanded())return false;
		}
		return true;
	}

	/**
	 * The path includes this row and the root, and the root is constructed expanded.
	 */
	public boolean isParentPathFullyExpanded() {
		for(ViewDataRow node: getPathToRoot()){
			if(!node.isExpanded())return false;
		}
		return true;
	}
	
	/**
	 * Ordered from this row up to the topmost ancestor, with no level-type stop.
	 */
	public List<ViewDataRow> getPathToRoot(){
		List<ViewDataRow> path = new ArrayList<ViewDataRow>();
		path.add(this);
		ViewDataRow row = this.getParentRow();
		while(row!=null){
			path.add(row);
			row = row.getParentRow();
		}
		return path;
	}

	/**
	 * Descends only through summary rows; other rows, and their subtrees, keep their flags.
	 */
	public void expandAll() {
		if(getRowType()!=ROW_TYPE_SUMMARY)return;
		setExpanded(true);
		for(ViewDataRow child : this.getChildRows().values()){
			child.expandAll();
		}
	}

	/**
	 * The root's row type stays 0, which is SUMMARY unless it is changed, so it passes the first
	 * check, yet it is never collapsed and its children are still visited.
	 */
	public void collapseAll() {
		if(getRowType()!=ROW_TYPE_SUMMARY)return;
		if(this.getLevelType()!=ViewDataRow.LEVEL_TYPE_ROOT) setExpanded(false);
		for(ViewDataRow child : this.getChildRows().values()){
			child.collapseAll();
		}
	}
	public int getExplodeSeq() {
		return explodeSeq;
	}

	public void setExplodeSeq(final int explodeSeq) {
		this.explodeSeq = explodeSeq;
	}
	
	/**
	 * Searches depth-first, this row included, through children of any type and returns the first
	 * balance row reached in sorted order.
	 */
	public ViewDataRow getFirstBalanceChild(){
		if(this.getRowType()==ViewDataRow.ROW_TYPE_BALANCE)return this;
		if(this.getChildRows().size()==0)return null;
		for(ViewDataRow child : this.getChildRows().values()){
			ViewDataRow balance = child.getFirstBalanceChild();
			if(balance==null)continue;
			return balance;
		}
		return null;
	}

	/**
	 * Climbs to the nearest summary, balance or root row, starting with this row itself.
	 */
	public ViewDataRow getFirstBalanceSummaryParent(){
		ViewDataRow row = this;
		while(row != null){
			if(row.getRowType()==ViewDataRow.ROW_TYPE_BALANCE 
					|| row.getRowType()==ViewDataRow.ROW_TYPE_SUMMARY
					|| row.getLevelType()==ViewDataRow.LEVEL_TYPE_ROOT) return row;
			row = row.getParentRow();
		}
		return null;
	}
	
	/**
	 * Resolves the key through the nearest structural ancestor's first balance row; a balance row
	 * without a real cell item yields the placeholder key built by getCellItem.
	 */
	public CellKey getCurrentCellKey(){
		ViewDataRow base = this.getFirstBalanceSummaryParent();
		ViewDataRow balanceRow = base.getFirstBalanceChild();
		if(balanceRow == null)return null;
		if(balanceRow.getCellItem()==null) return null;
		return balanceRow.getCellItem().getCellKey();
	}
	
	/**
	 * The values are discarded, so the loop has an effect only through ViewDataCell.getValue for
	 * columns 0 to noColumns-1; on a root built by the no-argument constructor it does nothing.
	 */
	public void recalc(){
		for(int c=0;c<this.noColumns;c++){
			getValueAt(c);
		}
	}
	
	/**
	 * Looks the incoming row up among existing rows by equals, which compares parent chains. On a
	 * match, only its summary and balance children are merged further, into the matching existing
	 * row, and its other children are dropped. Otherwise the row is attached under this row, cells
	 * in numeric rollup columns are registered with their new ancestors, each cell marks its
	 * related cells for recalculation, and the path is expanded on request.
	 */
	public void mergeNewRow(
			View view,
			ViewDataRow row, 
			ArrayList<ViewDataRow> allExistingRows, 
			boolean expand){
		ViewDataRow lowest = null;
		int i = allExistingRows.indexOf(row);
		if(i>=0){
			ViewDataRow newParent = allExistingRows.get(i);
			for(ViewDataRow child: row.getChildRows().values()){
				if(child.getRowType()!=ViewDataRow.ROW_TYPE_BALANCE 
					&& child.getRowType()!=ViewDataRow.ROW_TYPE_SUMMARY) continue;
				newParent.mergeNewRow(view, child , allExistingRows, expand);
			}
			return;
		}
		else {
			this.addChildRow(row);
			for(ViewDataCell cell: row.getViewCells().values()){
				// Columns are looked up by the cell's view column index; a null entry skips that
				// cell entirely.
				ViewColumn vc = view.getViewDefinition().getViewColumns().elementAt(cell.getViewColumn());
				if(vc==null)continue;
				if(vc.isRollupColumnAmts()&&vc.isNumericColumn()){
					row.addReferencesToParents(cell);
				}
				cell.setRelatedCellsToRecalc();
			}
			if(expand)row.expandFullPath();
		}
		return;
	}
	
	/**
	 * Only line-item and balance rows can be locked. The answer is true as soon as a checked
	 * column holds data, and false if none does or if a column has no cell.
	 */
	public boolean isLockedData(View view){
		if(this.getRowType()!=ViewDataRow.ROW_TYPE_LINE_ITEM
				&& this.getRowType()!=ViewDataRow.ROW_TYPE_BALANCE)return false;
		
		for(ViewColumn viewColumn: view.getViewDefinition().getViewColumns()){
			// only normal (0) and change (2) columns are checked
			if(viewColumn.getColumnType()!=0
					&&viewColumn.getColumnType()!=2){
				continue;
			}
			// Editable cells are skipped; the control flags are not applied to change columns.
			if(viewColumn.getColumnType()!=2){
				if(this.getRowType()==ViewDataRow.ROW_TYPE_LINE_ITEM
						&& view.getClassOutline().isAllowUpdateLines() 
						&& view.getViewDefinition().getViewControl().isAllowLineItemEdits()
						&& viewColumn.isUpdateableLineItem()
						&& viewColumn.getClassColumn().isAllowUpdateLines())continue;
				if(this.getRowType()==ViewDataRow.ROW_TYPE_BALANCE
						&& view.getClassOutline().isAllowUpdateHeader()
						&& view.getViewDefinition().getViewControl().isAllowBalanceEdits()
						&& viewColumn.isUpdateableBalance()
						&& viewColumn.getClassColumn().isAllowUpdateHeader())continue;
			}
			
			ViewDataCell viewDataCell = this.getViewCell(viewColumn.getSeqNo());
			if(viewDataCell==null)continue;
			final Cell cell = viewDataCell.getDataCell();
			
			// Normal columns test data by column type: type 0 tests a non-zero value, 1 and 2 test
			// non-blank text, and 4 tests a set date; any other type never locks.
			if(viewColumn.getColumnType()==0){
				switch(viewColumn.getClassColumn().getColType()){
				case 0: 
					if(viewDataCell.getValue()!= 0)return true;
					break;
				case 1:
				case 2:
					if(cell!=null && cell.getText()!=null && cell.getText().trim().length()>0)return true;
					break;
				case 4:
					if(cell!=null && !cell.isDateNull())return true;
					break;
				}
			}
			// For change columns, any non-zero value locks the row, whatever the column's data
			// type.
			if(viewColumn.getColumnType()==2){
				if(viewDataCell.getValue() != 0) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Rows that are not line items or balances are reported as not empty. Only existing cells are
	 * examined, so a column with no cell counts as empty, and the first cell holding data returns
	 * false.
	 */
	public boolean isRowEmpty(View view){
		if(this.getRowType()!= ViewDataRow.ROW_TYPE_LINE_ITEM
				&& this.getRowType()!=ViewDataRow.ROW_TYPE_BALANCE) return false;
		
		for(ViewDataCell viewDataCell: this.getViewCells().values()){
			int viewColumnNo = viewDataCell.getViewColumn();
			ViewColumn viewColumn = view.getViewDefinition().getViewColumnAt(viewColumnNo);
			if(viewColumn==null)continue;
			// only normal columns with a data cell are checked
			if(viewColumn.getColumnType()!=0)continue;

			Cell cell = viewDataCell.getDataCell();
			if(cell == null)continue;
		
			switch(viewColumn.getClassColumn().getColType()){
			case 0: 
				if(viewDataCell.getValue()!= 0)return false;
				break;
			case 1:
			case 2:
				if(cell!=null&&cell.getText()!=null&&cell.getText().trim().length()>0)return false;
				break;
			case 4:
				if(cell != null && !cell.isDateNull())return false;
				break;
			// Unknown column types count as holding data when any of the value, date or text
			// checks finds something.
			default: 
				if(viewDataCell.getValue() != 0 
						|| !cell.isDateNull() 
						|| (cell.getText()!=null && cell.getText().trim().length()>0)){
					return false;
				}
			}
		}
		return true;
	}

	public boolean isAttached() {
		return attached;
	}

	public void setAttached(boolean attached) {
		this.attached = attached;
	}

	public void setAdditionalDescription(String additionalDescription) {
		this.additionalDescription = additionalDescription;
	}
	public String getAdditionalDescription() {
		return this.additionalDescription;
	}
	
	/**
	 * Row types outside the six natural-account constants map to an empty string.
	 */
	public static String translateNaturalAccountType(int rowType){
		switch(rowType){
		case	ROW_TYPE_NAT_ACCT_ASSET				: return "Asset";
		case	ROW_TYPE_NAT_ACCT_EQUITY				: return "Equity";
		case	ROW_TYPE_NAT_ACCT_EXPENSE				: return "Expense";
		case	ROW_TYPE_NAT_ACCT_INCOME				: return "Income";
		case	ROW_TYPE_NAT_ACCT_LIABILITY				: return "Liability";
		case	ROW_TYPE_NAT_ACCT_REVENUE				: return "Revenue";
		default: return "";
		}
	}
	
	/**
	 * Matching is exact and case-sensitive; any other name gives -1.
	 */
	public static int translateNaturalAccountType(String rowType){
		if(rowType.equals("Asset"))return ROW_TYPE_NAT_ACCT_ASSET;
		if(rowType.equals("Equity"))return ROW_TYPE_NAT_ACCT_EQUITY;
		if(rowType.equals("Expense"))return ROW_TYPE_NAT_ACCT_EXPENSE;
		if(rowType.equals("Income"))return ROW_TYPE_NAT_ACCT_INCOME;
		if(rowType.equals("Liability"))return ROW_TYPE_NAT_ACCT_LIABILITY;
		if(rowType.equals("Revenue"))return ROW_TYPE_NAT_ACCT_REVENUE;
		return -1;
	}

	/**
	 * Comparison ignores case, and asking for Income also matches any Revenue or Expense item
	 * found among the structural descendants.
	 */
	public boolean containsNaturalAccountType(int rowType){
		String natAcctType = translateNaturalAccountType(rowType);
		
		for(ViewDataRow child:getAllChildRows()){
			if(child.getRowType() != ViewDataRow.ROW_TYPE_BALANCE
					&& child.getRowType() != ViewDataRow.ROW_TYPE_SUMMARY)continue;
			ElementItem item = child.getElementItem();
			// getElementItem never returns null, so in practice only the natural-account test
			// filters rows out here.
			if(!(item==null || !item.getElement().isNaturalAccount())){
				String itemNatAcctType = item.getNatAccountType();
				if(natAcctType.equalsIgnoreCase(itemNatAcctType))return true;
				else {
					if(natAcctType.equalsIgnoreCase("Income") 
							&& ("Revenue".equalsIgnoreCase(itemNatAcctType) || "Expense".equalsIgnoreCase(itemNatAcctType)) )return true;
				}
			}
		}
		
		
		return false;
	}
	/**
	 * Types are listed in the order first seen during the pre-order walk, and unknown names appear
	 * as -1. Example: descendants typed Asset, Revenue and Expense give [10, 7, 8], and Income
	 * (12) is then appended because both Revenue and Expense are present.
	 */
	public List<Integer> containsNaturalAccountTypes(){
		List<Integer> types = new ArrayList<Integer>();
		for(ViewDataRow child:getAllChildRows()){
			if(child.getRowType() != ViewDataRow.ROW_TYPE_BALANCE
					&& child.getRowType() != ViewDataRow.ROW_TYPE_SUMMARY)continue;
			ElementItem item = child.getElementItem();
			if(item==null || !item.getElement().isNaturalAccount()) continue;
			String itemNatAcctType = item.getNatAccountType();
			int type = translateNaturalAccountType(itemNatAcctType);
			if(!types.contains(type))types.add(type);
		}
		if(types.contains(ROW_TYPE_NAT_ACCT_REVENUE) && types.contains(ROW_TYPE_NAT_ACCT_EXPENSE)) {
			types.add(ROW_TYPE_NAT_ACCT_INCOME);
		}
		return types;
	}
	
}
