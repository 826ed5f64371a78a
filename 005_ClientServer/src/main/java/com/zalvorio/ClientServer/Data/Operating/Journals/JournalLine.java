package com.zalvorio.ClientServer.Data.Operating.Journals;

import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.TreeMap;
import java.util.Vector;

/** Journal line for each journalized line.
 */
@SuppressWarnings("serial")
public class JournalLine implements Serializable, XMLConvert, Comparable {
	private static final long serialVersionUID=50000L;

	// Posting status
	public static final int STATUS_UNKNOWN = 0;
	public static final int STATUS_INVALID = 1;
	public static final int STATUS_VALID = 2;
	
	// Options for copying amounts
	public static final int COPY_SAME_AMOUNTS = 0;
	public static final int COPY_ZERO_AMOUNTS = 1;
	public static final int COPY_REVERSE_AMOUNTS = 2;
	
	// Failure reasons when posting an item
	public static final int FAIL_ITEM_SECURITY = 0;   // User security failure
	public static final int FAIL_ITEM_MISSING = 1;    // Missing segments from items
	public static final int FAIL_ITEM_DISABLED = 2;   // Disabled segments  
	public static final int FAIL_KEY_INVALID = 3;     // Key is Invalid
	public static final int FAIL_COMBO_INVALID = 4;   // Invalid combination
	public static final int FAIL_LOCKED_WORKFLOW = 5; // Locked with Work Flow
	
	private Journal journal;  // Mandatory Journal
	private int lineNo = 0;  // Journal Line no - identifier => unique when combined with Journal
	
	private int status = STATUS_UNKNOWN;  // Current status since last post
	private String statusMessage = ""; // Status message for later reporting
	/**
	 * Keyed by failure reason, one of the FAIL_* codes.
	 */
	private TreeMap<Integer,Object> failures = new TreeMap<Integer,Object>(); // When status = STATUS_INVALID
	
	
	// Derived from version and key
	private CellKey cellKey;
	private String lineDescription = "";  // Optional journal line description

	
	// Amount to be posted.
	private JournalLineCell mainCell;
	
	// Extra cells defined for classes where user can manipulate extra columns.
	private Vector<JournalLineCell> extraCells = new Vector<JournalLineCell>();
	
	
	private boolean changed = false;  // Set to true when a change have been made to this Journal Line;
	
	/**
	 * Constructors:
	 * @param journal Journal => part of 1:N relation
	 * @param lineNo Journal Line no
	 */
	public JournalLine(Journal journal, int lineNo) {
		super();
		
		this.journal = journal;
		this.lineNo = lineNo;
		
		// The key starts from the journal's version, class outline and year, with an empty final
		// argument. clone replaces it afterwards.
		this.cellKey = new CellKey(journal.getVersion(),journal.getClassOutline(),journal.getYear(),"");
		
		// Every line gets a main cell at construction, so getAmount and setAmount never see a null
		// main cell unless setMainCell(null) is called.
		this.setMainCell(new JournalLineCell(this));
	}
	
	/**
	 * Returns null when the target journal has another class outline, so callers must check for
	 * null. The line number is kept, so the copy equals the source only if the two journals are
	 * equal.
	 */
	public JournalLine clone(Journal targetJournal, int copyOption) {
		if (!targetJournal.getClassOutline().equals(this.journal.getClassOutline()))
			return null;
		
		JournalLine journalLine = new JournalLine(targetJournal,lineNo); 
		// The key is cloned with this journal's class outline, which the check above makes the
		// same as the target's. The year is then overwritten with the target journal's year.
		CellKey targetCellKey = cellKey.clone(targetJournal.getVersion(), journal.getClassOutline());
		targetCellKey.setYear(targetJournal.getYear());
		journalLine.setCellKey(targetCellKey);
		journalLine.setLineDescription(getLineDescription());
		
		// COPY_ZERO_AMOUNTS leaves the main amount at the new cell's default of 0. Any other
		// option value also copies no main amount.
		switch (copyOption) {
		case COPY_SAME_AMOUNTS:
			journalLine.setAmount(getAmount());
			break;
		case COPY_ZERO_AMOUNTS:
			break;
		case COPY_REVERSE_AMOUNTS:
			journalLine.setAmount(-getAmount());
			break;
		}
		
		// Each extra cell is bound to the target key's cell item balance and keeps its physical
		// column number. For example, 150.0 becomes -150.0 under COPY_REVERSE_AMOUNTS.
		for (JournalLineCell xCell : this.extraCells) {
			Cell cell = xCell.getCell().clone(targetCellKey.getCellItemBalance());
			// An unknown copy option keeps the amount copied by Cell.clone, unlike the main cell,
			// which stays 0 in that case.
			switch (copyOption) {
			case COPY_SAME_AMOUNTS:
				cell.setAmount(xCell.getCell().getAmount());
				break;
			case COPY_ZERO_AMOUNTS:
				cell.setAmount(0);
				break;
			case COPY_REVERSE_AMOUNTS:
				cell.setAmount(-xCell.getCell().getAmount());
				break;
			}

			JournalLineCell targetxCell = new JournalLineCell(journalLine);
			targetxCell.setCell(cell);				
			journalLine.getExtraCells().add(targetxCell);
			
		}
		return journalLine;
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
		// Identity is the journal plus the line number, so cells, amounts and status play no part.
		// hashCode uses the line number only, so it stays consistent with equals.
		if (!(o instanceof JournalLine))
			return false;
		JournalLine in = (JournalLine)o;
		return ( (getJournal().equals(in.getJournal()))		    
				&& (getLineNo() == in.getLineNo()) );
	}
	
	@Override
	public int hashCode() {
		return getLineNo();
	}
	
	@Override
	public int compareTo(Object o) {
		// A non-JournalLine always sorts first. Subtracting line numbers only orders correctly
		// while the difference fits in an int.
		if (!(o instanceof JournalLine))
			return -1;
		JournalLine in = (JournalLine)o;
		int i = getJournal().compareTo(in.getJournal());
		if (i != 0)
			return i;

		return getLineNo() - in.getLineNo();
	}
	
	@Override
	public String toString() {
		return this.getJournal().toString()+" "+this.getLineNo();
	}

	
	/**
	 * @return the journal
	 */
	public Journal getJournal() {
		return journal;
	}

	/**
	 * @param journal the journal to set
	 */
	public void setJournal(Journal journal) {
		this.journal = journal;
	}

	/**
	 * @return the lineNo
	 */
	public int getLineNo() {
		return lineNo;
	}

	/**
	 * @param lineNo the lineNo to set
	 */
	public void setLineNo(int lineNo) {
		this.lineNo = lineNo;
	}

	/**
	 * @return the status
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * @return the statusMessage
	 */
	public String getStatusMessage() {
		return statusMessage;
	}

	/**
	 * @param statusMessage the statusMessage to set
	 */
	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	/**
	 * @return the cellKey
	 */
	public CellKey getCellKey() {
		return cellKey;
	}

	/**
	 * @param cellKey the cellKey to set
	 */
	public void setCellKey(CellKey cellKey) {
		this.cellKey = cellKey;
	}

	/**
	 * @return the lineDescription
	 */
	public String getLineDescription() {
		return lineDescription;
	}

	/**
	 * @param lineDescription the lineDescription to set
	 */
	public void setLineDescription(String lineDescription) {
		this.lineDescription = lineDescription;
	}	

	/**
	 * @return the mainCell
	 */
	public JournalLineCell getMainCell() {
		return mainCell;
	}

	/**
	 * @param mainCell the mainCell to set
	 */
	public void setMainCell(JournalLineCell mainCell) {
		this.mainCell = mainCell;
	}

	/**
	 * @return the extraCells
	 */
	public Vector<JournalLineCell> getExtraCells() {
		return extraCells;
	}

	/**
	 * @param extraCells the extraCells to set
	 */
	public void setExtraCells(Vector<JournalLineCell> extraCells) {
		this.extraCells = extraCells;
	}
	
	/** Retrieves the JournalLineCell for a given column no
	 * @param classColumnNo - the Class column no identifying the JournalLineCell
	 * @param create - when true creates a new one if not exists, when false just return new one not added to the JournalLineCells
	 * @return - the one found in or will be added, when Create = false then the one returned will not contain data
	 */
	public JournalLineCell getCellForExtraColumn(int classColumnNo, boolean create) {
		// This probe cell is found by equals, which compares the owning line and the physical
		// column number only. A cell created with create=false is not added, so its data changes
		// are lost.
		JournalLineCell journalLineCell = new JournalLineCell(this);
		journalLineCell.getCell().setPhysicalColNo(classColumnNo);
		int i = this.getExtraCells().indexOf(journalLineCell);
		if (i >= 0) 
			return this.getExtraCells().elementAt(i);
		else
			if (!create)
				return journalLineCell;
			else {
				this.getExtraCells().add(journalLineCell);
				return journalLineCell;
			}
	}
	
	/** Sets the amount to be posted
	 * @param amt
	 */
	public void setAmount(double amt) {
		this.getMainCell().getCell().setAmount(amt);
	}

	/** Retrieves the amount to be posted
	 * @return
	 */
	public double getAmount() {
		return this.getMainCell().getCell().getAmount();
	}

	/** Checks when the line is empty
	 * @return
	 */
	public boolean isEmptyLine() {
		// A line counts as empty only when it has no key segment items and a zero main amount.
		// Extra cells are ignored.
		if (this.getCellKey().getKeySegmentItemsList().size() > 0)
			return false;
		if (this.getAmount() != 0)
			return false;
		return true;
	}

	/**
	 * @return the changed
	 */
	public boolean isChanged() {
		return changed;
	}

	/**
	 * @param changed the changed to set
	 */
	public void setChanged(boolean changed) {
		this.changed = changed;
	}

	

	/**
	 * @return the failures
	 */
	public TreeMap<Integer,Object> getFailures() {
		return failures;
	}

		
	

}
