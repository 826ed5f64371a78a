/*
 * Records one update made to a cell: the cell, its amount before the change, the user, the time, a
 * description, a source and a numeric id. Transactions sort by cell and then by update time, but
 * equality also requires the same id. The changed flag starts false and only its setter moves it.
 */
package com.zalvorio.ClientServer.Data.Operating.Views;

import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;

/**
 * Holds information on updates made, at the cell level.
 */
public class CellTransaction implements Serializable, XMLConvert, Comparable {
	private static final long serialVersionUID = 50000L;
	/**
	 * Defaults to 0, but the constructor always overwrites it. setTxnUniqueId can reassign it
	 * later, which changes the result of equals but not of compareTo.
	 */
	private int txnUniqueId = 0;
	private Cell cell;
	/**
	 * Only the value the cell held before this update is kept; the new amount is not stored in
	 * this object.
	 */
	private double cellAmountBefore;
	private User user;
	private java.util.Date updateDate;
	private String updateDescription;
	private String updateSource;
	private boolean changed = false;

	//**********************************************************************************************
	// Constructor(s)
	//**********************************************************************************************
	public CellTransaction(Cell cell, double cellAmountBefore, User user, java.util.Date updateDate, String updateDescription, String updateSource, int txnUniqueId) {
		this.cell = cell;
		this.cellAmountBefore = cellAmountBefore;
		this.user = user;
		this.updateDate = updateDate;
		this.updateDescription = updateDescription;
		this.updateSource = updateSource;
		this.txnUniqueId = txnUniqueId;
	}

	//**********************************************************************************************
	// Public and Private Methods
	//**********************************************************************************************
	public int compareTo(Object o) {
		// Orders by the cell's own compareTo, then by update date, and ignores the id. Two
		// transactions on the same cell at the same instant therefore compare as 0 even when
		// equals says they differ because their ids do.
		if (!(o instanceof CellTransaction)) return -1;
		CellTransaction in = (CellTransaction) o;
		int i = getCell().compareTo(in.getCell());
		if (i != 0) return i;
		return getUpdateDate().compareTo(in.getUpdateDate());
	}

	/**
	 * Needs the same cell and the same update date, plus an equal txnUniqueId, so it is stricter
	 * than compareTo.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof CellTransaction)) return false;
		CellTransaction in = (CellTransaction) o;
		if (!in.getCell().equals(getCell())) return false;
		if (!getUpdateDate().equals(in.getUpdateDate())) return false;
		return getTxnUniqueId() == in.getTxnUniqueId();
	}
	
	public String toXML() {
		return "";
	}

	public boolean fromXML(String work) {
		return false;
	}
	
	//**********************************************************************************************
	// Getters and Setters
	//**********************************************************************************************
	public Cell getCell() {
		return cell;
	}

	public double getCellAmountBefore() {
		return cellAmountBefore;
	}

	public User getUser() {
		return user;
	}

	public java.util.Date getUpdateDate() {
		return updateDate;
	}

	public String getUpdateDescription() {
		return updateDescription;
	}

	public String getUpdateSource() {
		return updateSource;
	}

	public void setUpdateSource(String updateSource) {
		this.updateSource = updateSource;
	}

	public int getTxnUniqueId() {
		return txnUniqueId;
	}

	public void setTxnUniqueId(int txnUniqueId) {
		this.txnUniqueId = txnUniqueId;
	}

	public boolean isChanged() {
		return changed;
	}

	/**
	 * Nothing else in this class touches the flag; callers decide when a transaction counts as
	 * changed.
	 */
	public void setChanged(boolean changed) {
		this.changed = changed;
	}

	public void setUpdateDescription(String updateDescription) {
		this.updateDescription = updateDescription;
	}
}
