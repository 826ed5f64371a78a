/*
 * Pairs one Cell with its owning JournalLine, so a journal line can hold extra column values keyed
 * by the cell's physical column number.
 */
package com.zalvorio.ClientServer.Data.Operating.Journals;

import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;

/** The additional Cells/columns of a Journal Line where the data is stored
 */
@SuppressWarnings("serial")
public class JournalLineCell implements Serializable, XMLConvert, Comparable {
	private static final long serialVersionUID=50000L;

	private JournalLine journalLine; // Mandatory JournalLine
	private Cell cell;
	
	public JournalLineCell(JournalLine journalLine) {
		super();
		this.setJournalLine(journalLine);
		// A new Cell starts at physical column 9999, so callers such as getCellForExtraColumn set
		// the real column before comparing.
		this.cell = new Cell();
		this.setCell(this.cell);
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
	public boolean equals(Object o) {
		// Cells match when their journal lines are equal (same journal and line number) and their
		// physical columns agree; amounts and text are ignored, which lets indexOf find a column.
		if (!(o instanceof JournalLineCell))
			return false;
		JournalLineCell in = (JournalLineCell)o;
		return ( (getJournalLine().equals(in.getJournalLine()))		    
				&& (getCell().getPhysicalColNo() == in.getCell().getPhysicalColNo()) );
	}
	
	@Override
	public int compareTo(Object o) {
		if (!(o instanceof JournalLineCell))
			return -1;
		JournalLineCell in = (JournalLineCell)o;
		int i = getJournalLine().compareTo(in.getJournalLine());
		if (i != 0)
			return i;

		// Within one line, columns 3 and 7 give 3 - 7 = -4, so column 3 sorts first.
		return getCell().getPhysicalColNo() - in.getCell().getPhysicalColNo();
	}
	
	@Override
	public String toString() {
		return this.getJournalLine()+" "+this.getCell().getPhysicalColNo();
	}


	/**
	 * @return the journalLine
	 */
	public JournalLine getJournalLine() {
		return journalLine;
	}

	/**
	 * @param journalLine the journalLine to set
	 */
	public void setJournalLine(JournalLine journalLine) {
		this.journalLine = journalLine;
	}

	/**
	 * @return the cell
	 */
	public Cell getCell() {
		return cell;
	}

	/**
	 * @param cell the cell to set
	 */
	public void setCell(Cell cell) {
		this.cell = cell;
	}
}
