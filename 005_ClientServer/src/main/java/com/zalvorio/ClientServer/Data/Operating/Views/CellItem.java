/*
 * Models one row of amounts under a cell key, identified by level and item number, whose cells are
 * held in a TreeMapSet. Natural ordering and equality both use key, level and item number.
 * LineItemComparator also orders by display order before item number. consolidateCell and
 * consolidateItem merge cells from other items into this one by adding amounts, and the value
 * lookups return zero for absent cells.
 */
package com.zalvorio.ClientServer.Data.Operating.Views;

import com.zalvorio.ClientServer.Interfaces.XMLConvert;
import com.zalvorio.ClientServer.Utilities.TreeMapSet;

import java.io.Serializable;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class CellItem implements Serializable, XMLConvert, Comparable {

	private static final long serialVersionUID = 50000L;

	private CellKey cellKey;
	private int levelNo;
	private int itemNo;
	private int displayOrder;
	private String description;
	private String notes;

	/**
	 * Cells are looked up by a probe Cell built from this item, as getValueAt and removeCell(int)
	 * do.
	 */
	private TreeMapSet<Cell> cells = new TreeMapSet<Cell>();
	private boolean reordered = false;

	public CellItem(CellKey cellKey, int levelNo, int itemNo, int displayOrder) {
		setCellKey(cellKey);
		this.levelNo = levelNo;
		this.itemNo = itemNo;
		this.displayOrder = displayOrder;
	}

	/**
	 * Each cell is cloned against the new item so it refers to the copy, not to this item. The
	 * reordered flag is not copied.
	 */
	public CellItem clone(CellKey newCellKey) {

		CellItem newCellItem = new CellItem(newCellKey, getLevelNo(), getItemNo(), getDisplayOrder());
		newCellItem.setDescription(getDescription());
		newCellItem.setNotes(getNotes());

		for (Cell cell : getCells())
			newCellItem.addCell(cell.clone(newCellItem));

		return newCellItem;

	}

	/**
	 * Display order is ignored here, so two items differing only in display order compare as
	 * equal. Any non-CellItem argument gives -1.
	 */
	public int compareTo(Object o) {

		if (!(o instanceof CellItem))
			return -1;

		CellItem in = (CellItem) o;

		int i = this.getCellKey().compareTo(in.getCellKey());
		if (i != 0) return i;
		
		i = new Integer(this.getLevelNo()).compareTo(new Integer(in.getLevelNo()));
		if (i != 0) return i;
		return new Integer(this.getItemNo()).compareTo(new Integer(in.getItemNo()));

	}

	/**
	 * For items with the same key and level, display order 2 sorts before 5 whatever their item
	 * numbers; item number only breaks ties. A non-CellItem argument in either position gives -1.
	 */
	public static final class LineItemComparator implements Comparator {

		public int compare(Object o1, Object o2) {

			if (!(o1 instanceof CellItem))
				return -1;
			if (!(o2 instanceof CellItem))
				return -1;

			CellItem c1 = (CellItem) o1;
			CellItem c2 = (CellItem) o2;

			int i = c1.getCellKey().compareTo(c2.getCellKey());
			if (i != 0) return i;
			
			i = new Integer(c1.getLevelNo()).compareTo(new Integer(c2.getLevelNo()));
			if (i != 0) return i;
			
			i = c1.getDisplayOrder() - c2.getDisplayOrder();
			if (i != 0) return i;

			return new Integer(c1.getItemNo()).compareTo(new Integer(c2.getItemNo()));

		}
		
	}

	/**
	 * Checks the same three fields that compareTo uses.
	 */
	public boolean equals(Object o) {

		if (!(o instanceof CellItem))
			return false;

		CellItem in = (CellItem) o;

		boolean b = getCellKey().equals(in.getCellKey());
		if (!b) return false;

		if (getLevelNo()!=in.getLevelNo()) return false;
		return getItemNo() == in.getItemNo();
		
	}

	public boolean fromXML(String xml) {
		return false;
	}

	public String toXML() {
		return "";
	}

	public String toString() {
		return getCellKey().toString() + " " + levelNo + " " + itemNo;
	}

	public CellKey getCellKey() {
		return cellKey;
	}

	public void setCellKey(CellKey cellKey) {
		this.cellKey = cellKey;
	}

	public int getLevelNo() {
		return levelNo;
	}

	public void setLevelNo(int levelNo) {
		this.levelNo = levelNo;
	}

	public int getItemNo() {
		return itemNo;
	}

	public void setItemNo(int itemNo) {
		this.itemNo = itemNo;
	}

	/**
	 * A null description is replaced by an empty string and stored, so callers never receive null.
	 * getNotes does the same.
	 */
	public String getDescription() {

		if (description==null){
			description = "";
		}

		return description;

	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getNotes() {

		if (notes==null){
			notes = "";
		}


		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public Collection<Cell> getCells() {
		return cells.values();
	}

	public Cell getCell(Cell cell) {
		return cells.get(cell);
	}

	public void addCell(Cell cell) {
		cells.add(cell);
	}

	public void addCells(Collection<Cell> newcells) {
		cells.addAll(newcells);
	}

	/**
	 * The cell is first cloned onto this item so the lookup and any stored copy belong here. A
	 * match has the incoming amount added, and its text is replaced only when blank, e.g. amounts
	 * 5 and 3 give 8.
	 */
	public void consolidateCell(Cell cell) {

		Cell newCell = cell.clone(this);
		Cell existCell = getCell(newCell);
		if (existCell == null) {
			addCell(newCell);
			return;
		}

		existCell.addAmount(newCell.getAmount());

		// Only store text if one is not already set
		if (existCell.getText() == null || existCell.getText().trim().length() == 0) {
			existCell.setText(cell.getText());
		}
		
	}

	public void consolidateItem(CellItem cellItem) {
		for (Cell cell : cellItem.getCells()) {
			consolidateCell(cell);
		}
	}

	public void removeCell(Cell cell) {
		cells.remove(cell);
	}

	/**
	 * A probe Cell built from this item and the column number is passed to removeCell.
	 */
	public void removeCell(int physicalColNo){

		Cell cell = new Cell(this, physicalColNo);
		removeCell(cell);

	}

	public void removeAllCells() {
		cells.clear();
	}

	public int getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}

	public boolean isReordered() {
		return reordered;
	}

	public void setReordered(boolean reordered) {
		this.reordered = reordered;
	}

	/**
	 * Existing cells are dropped before the new list is added, so nothing from before survives.
	 */
	public void replaceCells(List<Cell> newCells) {
		cells.clear();
		cells.addAll(newCells);
	}

	/**
	 * A missing column yields 0 rather than null or an exception.
	 */
	public double getValueAt(int physicalColNo){

		Cell cell = new Cell(this, physicalColNo);
		cell = getCell(cell);

		if (cell==null) return 0d;
		return cell.getAmount();

	}

	/**
	 * Returns the amount of the first cell in the set's iteration order, or 0 when there are no
	 * cells.
	 */
	public double getFirstValue(){

		Iterator iterator = getCells().iterator();
		if(iterator.hasNext()){
			Cell cell = (Cell)iterator.next();
			return cell.getAmount();
		}

		return 0d;

	}

}
