package com.zalvorio.ClientServer.Data.Operating.Journals;

import com.zalvorio.ClientServer.Data.Locking.StandardLockable;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.io.Serializable;
import java.util.Date;
import java.util.Vector;

/**
 * Instances of the journal class represent a row within the Journal table.
 * Journals may be routed to another user for authorisation.
 */

public class Journal extends StandardLockable implements Serializable,XMLConvert,Comparable,Cloneable {

	private static final long serialVersionUID = 50000L;

	private String journalId; // Not unique across versions/classes/years
	private Version version;
	private ClassOutline classOutline;
	private Year year;
	private String description = "";
	@SuppressWarnings("rawtypes")
	private ClassColumn primaryClassColumn = new ClassColumn(new ClassOutline(""),"",-1);

	private boolean posted = false;
	private User originator = new User();
	private User postedBy = new User();
	private User lastUpdatedBy = new User();
	private User routedTo = new User();
	private Date whenOriginated = new Date();
	private Date whenLastUpdated = new Date();
	private Date whenPosted = new Date();

	private boolean reversing = false;
	private Journal reversingJournal; // Needed to create reversing journal, contains basic details where required
	private boolean reversingPostImmediate = false; // So can post reversing immediately
	private boolean reverseExtraCols = true; // So can select whether to actually reverse the extra columns

	private Vector<JournalLine> lines = new Vector<JournalLine>();
	private String message = "";

	private boolean changed = false; // New, change or routing in addition to basic changes
	private boolean routingChanged = false;
	private boolean reload = false;
	
	private boolean linesLoaded = false;
	private int noLines = 0;

	/**
	 * Simple constructor.
	 */
	public Journal() {
		this(new Version(""),new ClassOutline(""),new Year(""),"");
	}

	/**
	 * Constructor of required fields.
	 * @param version Version.
	 * @param classOutline Class.
	 * @param year Year.
	 * @param journalId Id (not unique across versions/classes/years).
	 */
	public Journal(Version version,ClassOutline classOutline,Year year,String journalId) {
		this.journalId = journalId;
		this.version = version;
		this.classOutline = classOutline;
		this.year = year;
	}

	/**
	 * Used to clone journal ready for writing to server, any fields subsequently
	 * updated by the server will be discarded.
	 * Also strips the primary class column and reversing journal.
	 * @return Cloned journal.
	 */
	public Journal cloneStrippedForLoad() {
		// The clone is shallow, so each reference that must not be shared is replaced afterwards.
		// The lines are emptied, which also marks them as loaded.
		try {
			Journal journal = (Journal)clone();
			journal.setClassOutline(getClassOutline().cloneStripped());
			journal.setVersion(getVersion().cloneStripped());
			// The reversing journal is built on demand by getReversingJournal, so the stripped
			// clone always carries one even when the journal is not reversing.
			journal.setReversingJournal(getReversingJournal().cloneStripped());
			journal.setPrimaryClassColumn(getPrimaryClassColumn().cloneStripped(journal.getClassOutline()));
			journal.setLines(new Vector<JournalLine>());
			return journal;
		} catch (CloneNotSupportedException ex) {ex.printStackTrace();} // Actually supported
		return this;
	}
	
	
	
	/**
	 * Create a reversing journal, with each non-empty line's amount negated.
	 * Numeric extra column cells are negated, or left out if extra columns are not to be reversed;
	 * other extra column cells are carried over unchanged.
	 * @param user User who originated the journal's reversal.
	 * @return The Journal record for a new reversal of this one, or null if not reversing.
	 */
	public Journal createReversingJournal(User user) {
		// Null is returned unless the reversing flag is set.
		if (!isReversing()) {
			return null;
		}
		// This reuses, and mutates, the cached reversing journal instead of building a fresh one,
		// so calling the method twice appends its lines a second time.
		Journal journal = getReversingJournal();
		journal.setOriginator(user);
		journal.setWhenOriginated(new Date());
		journal.setLastUpdatedBy(user);
		journal.setWhenLastUpdated(new Date());		
		// The reversal is marked non-reversing so that it cannot itself spawn another reversal.
		journal.setReversing(false); // Otherwise multiple reversals possible
        // Create lines for reversing journal
        for(JournalLine journalLine : getLines()) {
        	if (journalLine.isEmptyLine()) { // No point in reversing an empty line
        		continue;
        	}
        	JournalLine reversingLine = new JournalLine(journal, journalLine.getLineNo()); // Line no could be sparse if are ignoring empty lines
        	journal.getLines().add(reversingLine);
    		reversingLine.setCellKey(journalLine.getCellKey());
    		reversingLine.setLineDescription(journalLine.getLineDescription());
    		reversingLine.setAmount(-journalLine.getAmount());
        	for(JournalLineCell journalLineCell : journalLine.getExtraCells()) {
        		JournalLineCell reversingJournalLineCell = new JournalLineCell(reversingLine);
        		// Cell type 1 is treated as numeric. Such cells are negated from a clone so the
        		// original amount is left untouched.
        		if (journalLineCell.getCell().getCellType() == 1) { // Numeric cell, so negate amount
        			// When extra columns are not reversed, numeric extra cells are dropped
        			// entirely, while non-numeric cells are still carried over.
        			if (!isReverseExtraCols()) {
        				continue;
        			}
        			Cell cell = journalLineCell.getCell().clone(null);
        			cell.setAmount(-cell.getAmount());
        			reversingJournalLineCell.setCell(cell);
        		} else {
        			// Non-numeric cells are shared by reference with the original line, so editing
        			// one changes both.
        			reversingJournalLineCell.setCell(journalLineCell.getCell()); // Same cell
        		}
        		reversingLine.getExtraCells().add(reversingJournalLineCell);
        	}
        }
		return journal;
	}

	/**
	 * Compare to journal type.
	 * @return If o instanceof Journal and same journalId, version, class, year.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof Journal)) {
			return false;
		}
		Journal in = (Journal)o;
		return in.getJournalId().equals(getJournalId()) &&
				in.getVersion().equals(getVersion()) &&
		  		in.getClassOutline().equals(getClassOutline()) &&
		  		in.getYear().equals(getYear());
	}
	
    /**
     * Compare to journal type.
     * @return If o instanceof Journal and order journal id, version id, class id, year.
     */
    public int compareTo(Object o) {
    	if (!(o instanceof Journal)) {
    		return -1;
    	}
    	Journal in = (Journal)o;
    	// The journal id is compared case-insensitively while equals compares it case-sensitively,
    	// so ids differing only in case compare as 0 but are not equal.
    	int i = getJournalId().compareToIgnoreCase(in.getJournalId());
    	if (i != 0) {
    		return i;
    	}
    	i = getVersion().compareTo(in.getVersion());
    	if (i != 0) {
    		return i;
    	}
    	i = getClassOutline().compareTo(in.getClassOutline());
    	if (i != 0) {
    		return i;
    	}
    	return getYear().compareTo(in.getYear());
    }
    
    
    /**
     * Convert to string which is journal id for ease of display.
     * @return journal id.
     */
    public String toString() {
    	return getJournalId();
    }

	/**
	 * Strip any data which does not need to be saved when locking a record.
	 * Nothing is stripped for journals.
	 */
	public void stripDataNotNeededForLock() {
	}

	@Override
	public String getObjectType() {
		return "Journal";
	}

	@Override
	public String getObjectItem() {
		return "";
	}

	@Override
	public String getObjectId() {
		return getJournalId();
	}

	@Override
	public String getObjectContext() {
		return version.getVersionId() + " / " + classOutline.getClassId() + " / " + year.getYear();
	}

	/**
	 * Return clone of journal but with expanded versionId etc removed, no lines.
	 * @return Stripped journal.
	 */
	public Journal cloneStripped() {
		Journal journal = new Journal(new Version(version.getVersionId()),new ClassOutline(classOutline.getClassId()),new Year(year.getYear()),getJournalId());
		return journal;
	}

	/**
	 * Convert to String in XML format.
	 * @return String in XML format.
	 */
	@Override
	public String toXML() {
		return "";
	}
	
	/**
	 * Load from XML format.
	 * @return True if no problems found.
	 */
	@Override
	public boolean fromXML(String xml) {
		return false;
	}
	
	public String getJournalId() {
		return journalId;
	}

	public void setJournalId(String journalId) {
		this.journalId = journalId;
	}

	public Version getVersion() {
		return version;
	}

	public void setVersion(Version version) {
		this.version = version;
	}

	public ClassOutline getClassOutline() {
		return classOutline;
	}

	public void setClassOutline(ClassOutline classOutline) {
		this.classOutline = classOutline;
	}

	public Year getYear() {
		return year;
	}

	public void setYear(Year year) {
		this.year = year;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	public boolean isPosted() {
		return posted;
	}

	public void setPosted(boolean posted) {
		this.posted = posted;
	}

	public User getOriginator() {
		return originator;
	}

	public void setOriginator(User originator) {
		this.originator = originator;
	}

	public User getPostedBy() {
		return postedBy;
	}

	public void setPostedBy(User postedBy) {
		this.postedBy = postedBy;
	}

	public User getLastUpdatedBy() {
		return lastUpdatedBy;
	}

	public void setLastUpdatedBy(User lastUpdatedBy) {
		this.lastUpdatedBy = lastUpdatedBy;
	}

	public User getRoutedTo() {
		return routedTo;
	}

	public void setRoutedTo(User routedTo) {
		this.routedTo = routedTo;
	}

	public Date getWhenOriginated() {
		return whenOriginated;
	}

	public void setWhenOriginated(Date whenOriginated) {
		this.whenOriginated = whenOriginated;
	}

	public Date getWhenLastUpdated() {
		return whenLastUpdated;
	}

	public void setWhenLastUpdated(Date whenLastUpdated) {
		this.whenLastUpdated = whenLastUpdated;
	}

	public Date getWhenPosted() {
		return whenPosted;
	}

	public void setWhenPosted(Date whenPosted) {
		this.whenPosted = whenPosted;
	}

	public boolean isReversing() {
		return reversing;
	}

	public void setReversing(boolean reversing) {
		this.reversing = reversing;
	}

	public Journal getReversingJournal() {
		if (reversingJournal == null) {
			String id = getJournalId();
			// The id is cut to 34 characters before the 6-character " - REV" suffix is appended,
			// so it never exceeds 40 characters. For example, a 50-character id becomes 34 + 6 =
			// 40.
			if (id.length() > 34) {
				id = id.substring(0,34);
			}
			id += " - REV";
			reversingJournal = new Journal(getVersion(),getClassOutline(),getYear(),id);
			// The primary class column is shared with this journal, not copied.
			reversingJournal.setPrimaryClassColumn(getPrimaryClassColumn());
		}
		return reversingJournal;
	}

	public void setReversingJournal(Journal reversingJournal) {
		this.reversingJournal = reversingJournal;
	}

	public boolean isReversingPostImmediate() {
		return reversingPostImmediate;
	}

	public void setReversingPostImmediate(boolean reversingPostImmediate) {
		this.reversingPostImmediate = reversingPostImmediate;
	}

	public boolean isReverseExtraCols() {
		return reverseExtraCols;
	}

	public void setReverseExtraCols(boolean reverseExtraCols) {
		this.reverseExtraCols = reverseExtraCols;
	}

	/**
	 * Until the lines are loaded, both counts fall back to the stored noLines, and the active
	 * count cannot exclude empty lines then.
	 */
	public int getLineCount() {
		if (!isLinesLoaded()) {
			return getNoLines();
		}
		return getLines().size();
	}
	
	public int getActiveLineCount() {
		if (!isLinesLoaded()) {
			return getNoLines();
		}
        int c = 0;
        for(JournalLine journalLine : getLines()) {
        	if (journalLine.isEmptyLine()) {
        		continue;
        	}
        	++c;
        }
		return c;
	}

	/**
	 * Get the journal lines.
	 * @return Lines.
	 */
	public Vector<JournalLine> getLines() {
		return lines;
	}

	public void setLines(Vector<JournalLine> lines) {
		// Replacing the lines marks them loaded and re-points each line at this journal, so moved
		// lines report the right owner.
		this.lines = lines;
		setLinesLoaded(true);
		for (JournalLine line : lines) {
			line.setJournal(this);
		}
	}

	public ClassColumn getPrimaryClassColumn() {
		return primaryClassColumn;
	}

	public void setPrimaryClassColumn(ClassColumn primaryClassColumn) {
		this.primaryClassColumn = primaryClassColumn;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isChanged() {
		return changed;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
		// Clearing the changed flag also clears routingChanged. Setting changed to true leaves
		// routingChanged as it is.
		if (!changed) {
			setRoutingChanged(false);
		}
	}
	
	/**
	 * Get total of line amounts.
	 * @return Total amount.
	 */
	public double getAmount() {
		double amt = 0;
		for(JournalLine journalLine : getLines()) {
			amt += journalLine.getMainCell().getCell().getAmount();
		}
		return amt;
	}
	
	/**
	 * Get total of credit line amounts.
	 * @return Total of credit amounts.
	 */
	public double getCreditAmount() {
		double amt = 0;
		for(JournalLine journalLine : getLines()) {
			double lamt = journalLine.getMainCell().getCell().getAmount();
			// Zero amounts are skipped by the credit total but added into the debit total. The
			// credit total comes out zero or negative.
			if (lamt > 0) {
				continue;
			}
			amt += lamt;
		}
		return amt;
	}
	
	/**
	 * Get total of debit line amounts.
	 * @return Total of debit amounts.
	 */
	public double getDebitAmount() {
		double amt = 0;
		for(JournalLine journalLine : getLines()) {
			double lamt = journalLine.getMainCell().getCell().getAmount();
			if (lamt < 0) {
				continue;
			}
			amt += lamt;
		}
		return amt;
	}

	/**
	 * Get total of all extra col amounts for a specified columns.
	 * @param colNo Specified column no (not class column no).
	 * @return Total of specified extra cols.
	 */
	public double getExtraColAmount(int colNo) {
		double amt = 0;
		for (JournalLine journalLine : getLines()) {
			for (JournalLineCell cell : journalLine.getExtraCells()) {
				if (cell.getCell().getPhysicalColNo() != colNo) {
					continue;
				}
				amt += cell.getCell().getAmount();
			}
		}
		return amt;
	}

	public boolean isBalanced() {
		// Amounts are rounded to 5 places before the zero check so that floating-point residue
		// does not leave a journal unbalanced. For example, 0.1 + 0.2 - 0.3 counts as balanced.
		if (CommonUtilities.round(getAmount(),5) == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Check if there are any (non-empty) lines.
	 * @return true if there are non-blank lines
	 */
	public boolean isLines() {
		for (JournalLine journalLine : getLines()) {
			if (journalLine.isEmptyLine()) {
				continue;
			}
			return true;
		}
		return false;
	}

	/**
	 * Check if all (non-empty) lines are valid.
	 * @return true if all non-blank lines are valid, ignores blank lines.
	 */
	public boolean isAllLinesValid() {
		for (JournalLine journalLine : getLines()) {
			// Status 2 counts as valid here, and status 2 is also what isSomeLinesInvalid skips.
			if (journalLine.isEmptyLine() || journalLine.getStatus() == 2) {
				continue;
			}
			return false;
		}
		return true;
	}
	
	/**
	 * Check if some lines are NOT valid.
	 * @return true if there is at least on line which is not valid.
	 */
	public boolean isSomeLinesInvalid() {
		for (JournalLine journalLine : getLines()) {
			if (journalLine.isEmptyLine() || journalLine.getStatus() == 2) {
				continue;
			}
			return true;
		}
		return false;
	}
	
	public void setRoutingChanged(boolean routingChanged) {
		this.routingChanged = routingChanged;
	}

	public boolean isRoutingChanged() {
		return routingChanged;
	}

	/**
	 * Check if current user is the one controlling it, i.e. it has just being routed to this user, or it is with the original
	 * user and routedTo user is empty.
	 * @param messages Messages if necessary.
	 * @param iuser User to check if in control.
	 * @param translator Translator for the message.
	 * @return true if current user is controlling.
	 */
	public boolean isControllingUser(StringBuffer messages,User iuser,MessageTranslator translator) {
		// A fresh routing change hands control to the current user without checking who that user
		// is.
		if (isRoutingChanged()) { // Is with us as routed directly
			return true;
		}
		User user = getOriginator();
		// The routed-to user takes precedence when its name is non-blank. Otherwise the originator
		// must match.
		if (getRoutedTo() != null && getRoutedTo().getUserName().trim().length() > 0) {
			user = getRoutedTo();
		}
		if (!user.equals(iuser)) {
			messages.append(translator.getLocalName("Current user must either be originator or routed to user")).append("\n");
			return false;
		}
		return true;
	}
	
	/**
	 * Reload record at client. Leave to caller to set routing change if required.
	 * @param reload true if the record is to be reloaded.
	 */
	public void setReload(boolean reload) {
		this.reload = reload;
	}

	public boolean isReload() {
		return reload;
	}

	public boolean isLinesLoaded() {
		return linesLoaded;
	}

	public void setLinesLoaded(boolean linesLoaded) {
		this.linesLoaded = linesLoaded;
	}

	private int getNoLines() {
		return noLines;
	}

	public void setNoLines(int noLines) {
		this.noLines = noLines;
	}

}
