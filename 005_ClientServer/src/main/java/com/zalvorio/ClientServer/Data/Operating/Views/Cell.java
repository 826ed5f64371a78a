package com.zalvorio.ClientServer.Data.Operating.Views;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.Date;

/** Defines a Cell attaching an amount or a date or a text or a byte[] to a CellItem (not necessarily)
 */
@SuppressWarnings("serial")
public class Cell implements Serializable, XMLConvert, Comparable {
	private static final long serialVersionUID=50000L;
	
	public static final int CELL_TYPE_UNSPECIFIED = 0;
	public static final int CELL_TYPE_NUMBER = 1;
	public static final int CELL_TYPE_TEXT = 2;
	public static final int CELL_TYPE_DATE = 3;
	public static final int CELL_TYPE_BOOLEAN = 4;
	public static final int CELL_TYPE_ELEMENT_ITEM = 5;
	

	
	private int cellType = 0;
	
	private CellItem cellItem;
	
	private int physicalColNo = 0;  // Mandatory 
	
	private int tableModelColNo = -1;  // Just a convenience physical column no in the table model
	private int tableModelRowNo = -1;	 // Just a convenience physical row no in the table model

	private double amount = 0;
	private Date date;
	private String text;
	private transient byte[] blob; // Not serialized
	
	private User whoLastUpdated;
	private Date whenLastUpdated;
	private String cellNote;
	
	public Cell(CellItem cellItem, int physicalColNo) {
		super();
		this.setCellItem(cellItem);
		this.physicalColNo = physicalColNo;
	}
	
	public Cell() {
		super();
		// 9999 is the column given to cells built without one; JournalLineCell relies on it for
		// main cells.
		this.physicalColNo = 9999;
	}

	
	public Cell(int physicalColNo) {
		super();
		this.physicalColNo = physicalColNo;
	}
	
	
	/** Sets the cell type from the current class outline
	 * @param co
	 */
	public void setTypeFromClass(ClassOutline co) {
		// Leaves the type unchanged when the class has no column with this number.
		ClassColumn cc = co.getClassColumn(this.getPhysicalColNo());
		if (cc == null) return;
		// Map the class column type onto a cell type
		switch (cc.getColType()) {
		case 0:
			this.setCellType(CELL_TYPE_NUMBER);
			break;
		case 1:
			this.setCellType(CELL_TYPE_TEXT);
			break;
		case 2:
			this.setCellType(CELL_TYPE_ELEMENT_ITEM);
			break;
		case 3:
			this.setCellType(CELL_TYPE_BOOLEAN);
			break;
		case 4:
			this.setCellType(CELL_TYPE_DATE);
			break;
		case 5:
			// Add-in column: type depends on the add-in data type
			switch (cc.getAddinDataType()) {
			case 0:
				this.setCellType(CELL_TYPE_NUMBER);
				break;
			case 1:
				this.setCellType(CELL_TYPE_TEXT);
				break;
			case 2:
				this.setCellType(CELL_TYPE_DATE);
				break;
			case 3:
				this.setCellType(CELL_TYPE_BOOLEAN);
				break;
			case 4:
				this.setCellType(CELL_TYPE_ELEMENT_ITEM);
				break;
			}
			break;
		case 6:
			this.setCellType(CELL_TYPE_UNSPECIFIED);
			break;
		}		
	}
	
	/** Checks whether a cell is considered empty
	 * @return true - when amount, date, text, blob are 'empty'
	 */
	public boolean isEmpty() {
		// Text made only of whitespace counts as empty. This reads the fields directly, because
		// the getters would replace a null text or blob and a null date would come back as today.
		if ( (amount == 0) && (date == null) && ( (text == null) || (text.trim().length() == 0) ) && (blob == null) )
			return true;
		else
			return false;
	}
	
	/**
	 * @param newItem is set in copy, if set to null, clone will get the original CellItem
	 * @return clone of the cell
	 */
	public Cell clone(CellItem newItem) {
		
		// A null newItem keeps the original cell item, so the clone shares it with the source.
		CellItem ci = newItem;
		if (ci == null)
			ci = this.getCellItem();
		
		Cell cell = new Cell(ci,this.getPhysicalColNo());
		cell.setAmount(this.amount);
		// The date is checked via isDateNull because getDate would return today for an unset date
		// and make it look set.
		if (this.isDateNull())
			cell.setDate(null);
		else
			cell.setDate(this.getDate());
		cell.setText(this.getText());
		// The field is read directly, so a cell without a blob gives a clone without a blob.
		// The array is shared, not copied.
		cell.setBlob(this.blob);
		cell.setWhoLastUpdated(this.getWhoLastUpdated());
		cell.setWhenLastUpdated(this.getWhenLastUpdated());
		cell.setCellNote(this.getCellNote());
		cell.setCellType(this.getCellType());
		return cell;
	}
	
	/** Creates a Cell from originating cell, with its cell key cloned for the given version and class outline
	 * @param newVersion
	 * @param newClassOutline
	 * @return - a clone of the cell for the new version and class outline
	 */
	public Cell cloneStripped(Version newVersion, ClassOutline newClassOutline) {
		// Requires a non-null cell item with a cell key. Only the key's version and class outline
		// change; the amounts and other data are copied by clone.
		return this.clone(this.getCellItem().clone(this.getCellItem().getCellKey().clone(newVersion, newClassOutline)));
	}

	@Override
	public int compareTo(Object o) {
		if (!(o instanceof Cell))
			return -1;
		Cell in = (Cell)o;
		// If only one side has a cell item, the cell without one orders first.
		if ( (this.getCellItem() != null) || (in.getCellItem() != null) ) {
			if (this.getCellItem() == null)
				return -1;
			if (in.getCellItem() == null)
				return 1;
			int i = this.getCellItem().compareTo(in.getCellItem());
			if (i != 0)
				return i;
		}

		// Cells with equal items order by physical column number.
		return (new Integer(this.getPhysicalColNo())).compareTo((new Integer(in.getPhysicalColNo())));
	}
	
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Cell))
			return false;
		Cell in = (Cell)o;
		// Same null rule as compareTo. hashCode is not overridden, so hash-based collections do
		// not follow this equality.
		if ( (this.getCellItem() != null) || (in.getCellItem() != null) ) {
			if ( (this.getCellItem() == null) || (in.getCellItem() == null) )
				return false;
			boolean b = this.getCellItem().equals(in.getCellItem());
			if (b == false)
				return false;
		}

		return (this.getPhysicalColNo() == in.getPhysicalColNo());
	}
	

	
	@Override
	public boolean fromXML(String xml) {
		return false;
	}

	@Override
	public String toXML() {
		return "";
	}
	
	@Override
	public String toString() {
		if (this.getCellItem() == null)
			return this.getPhysicalColNo()+" "+this.getAmount()+" "+this.getText();			
		else
			return this.getCellItem().toString()+" "+this.getPhysicalColNo()+" "+this.getAmount()+" "+this.getText();
	}

	/**
	 * @return the cellItem
	 */
	public CellItem getCellItem() {
		return cellItem;
	}

	/**
	 * @param cellItem the cellItem to set
	 */
	public void setCellItem(CellItem cellItem) {
		this.cellItem = cellItem;
	}

	/**
	 * @return the physicalColNo
	 */
	public int getPhysicalColNo() {
		return physicalColNo;
	}

	/**
	 * @param physicalColNo the physicalColNo to set
	 */
	public void setPhysicalColNo(int physicalColNo) {
		this.physicalColNo = physicalColNo;
	}

	/**
	 * @return the amount
	 */
	public double getAmount() {
		return amount;
	}

	/**
	 * @param amount the amount to set
	 */
	public void setAmount(double amount) {
		this.amount = amount;
	}
	
	public void addAmount(double amount) {
		this.amount += amount;
	}

	/** When not set, returns today's date
	 * @return the date
	 */
	public Date getDate() {
		// An unset date reads as the current time, a new value on each call; use isDateNull to
		// tell it apart.
		if (date == null)
			return new Date();
		
		return date;
	}

	/**
	 * @return true when date has not been set
	 */
	public boolean isDateNull() {
		if (date == null)
			return true;
		
		return false;
	}

	/**
	 * @param date the date to set
	 */
	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * @return the text - defaults to ""
	 */
	public String getText() {
		// Lazily replaces null with an empty string, so after this call the field is never null.
		if (text == null) {
			text = "";
		}
		return text;
	}


	/**
	 * @param text the text to set
	 */
	public void setText(String text) {
		this.text = text;
	}
	/**
	 * @return the blob
	 */
	public byte[] getBlob() {
		// Lazily creates a 1-byte array, which makes a cell non-empty by isEmpty. The blob is
		// transient, so it is null again after deserialization.
		if (blob == null)
			blob = new byte[1];
		
		return blob;
	}

	/**
	 * @param blob the blob to set
	 */
	public void setBlob(byte[] blob) {
		this.blob = blob;
	}

	/**
	 * @return the whoLastUpdated
	 */
	public User getWhoLastUpdated() {
		return whoLastUpdated;
	}

	/**
	 * @param whoLastUpdated the whoLastUpdated to set
	 */
	public void setWhoLastUpdated(User whoLastUpdated) {
		this.whoLastUpdated = whoLastUpdated;
	}

	/**
	 * @return the whenLastUpdated
	 */
	public Date getWhenLastUpdated() {
		return whenLastUpdated;
	}

	/**
	 * @param whenLastUpdated the whenLastUpdated to set
	 */
	public void setWhenLastUpdated(Date whenLastUpdated) {
		this.whenLastUpdated = whenLastUpdated;
	}

	/**
	 * @return the cellNote
	 */
	public String getCellNote() {
		if (cellNote == null)
			cellNote = "";
		return cellNote;
	}

	/**
	 * @param cellNote the cellNote to set
	 */
	public void setCellNote(String cellNote) {
		this.cellNote = cellNote;
	}		
	

	/**
	 * @return the tableModelColNo
	 */
	public int getTableModelColNo() {
		return tableModelColNo;
	}

	/**
	 * @param tableModelColNo the tableModelColNo to set
	 */
	public void setTableModelColNo(int tableModelColNo) {
		this.tableModelColNo = tableModelColNo;
	}

	/**
	 * @return the cellType
	 */
	public int getCellType() {
		return cellType;
	}

	/**
	 * @param cellType the cellType to set
	 */
	public void setCellType(int cellType) {
		this.cellType = cellType;
	}

	/**
	 * @return the tableModelRowNo
	 */
	public int getTableModelRowNo() {
		return tableModelRowNo;
	}

	/**
	 * @param tableModelRowNo the tableModelRowNo to set
	 */
	public void setTableModelRowNo(int tableModelRowNo) {
		this.tableModelRowNo = tableModelRowNo;
	}

}
