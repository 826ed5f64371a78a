package com.zalvorio.ClientServer.Data.ModelAdmin.Operations;

import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Data.Locking.StandardLockable;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Dependency;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.Monitorable;
import com.zalvorio.ClientServer.Interfaces.NavigatorObject;
import com.zalvorio.ClientServer.Interfaces.OpsProcess;
import com.zalvorio.ClientServer.Interfaces.Secureable;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * <p>Title: Calculation</p>
 * <p>Description: Calculation represents complete definition of a calculation.</p>
 * Calculations have source and target VersionClassYears and a list of calculation lines.
 */
public class Calculation extends StandardLockable implements Serializable, XMLConvert, Comparable, Secureable, Monitorable, OpsProcess, Cloneable, NavigatorObject {

    private static final long serialVersionUID = 50000L;
    /**
     * Context numbers passed to getContextSecLevel. isViewable checks DEFINITION and isExecutable
     * checks EXECUTE.
     */
    public static final int SECURITY_CONTEXT_CREATE = 0;
    public static final int SECURITY_CONTEXT_DEFINITION = 1;
    public static final int SECURITY_CONTEXT_EXECUTE = 2;

    private String calculationId; //unique ID
    private int seqNo = 0; //SequenceNumber
    private String comment = ""; //comment
    private int folderId = 0;
    private User whoLastUpdated = new User();
    private Date whenLastUpdated = new Date();
    private User whoLastExecuted = new User();
    private Date whenLastExecuted;
    private VersionClassYear sourceVersionClassYear = new VersionClassYear();
    private VersionClassYear targetVersionClassYear = new VersionClassYear();
    private List<CalculationLine> calculationLines = new ArrayList<CalculationLine>();
    private String formula = "";
    /**
     * These are the values for replaceOption. The field starts at 0, which is
     * CALCULATION_REPLACE_CELLS.
     */
    public static final int CALCULATION_REPLACE_CELLS = 0;
    public static final int CALCULATION_REPLACE_KEYS = 1;
    public static final int CALCULATION_REPLACE_VCY = 2;
    private int replaceOption =  0;
    private boolean retainLock = false;
    private boolean changed = false; //has changed
    private boolean seqNoChanged = false; //sequence was changed
    
    private boolean criticalDependencies = false;
    private boolean executing = false; //is currently executing
    private boolean cancelRequested = false; //request for calculation cancellation
	private ProcessRecord processRecord;
	private boolean attached = false;
	private Vector<Dependency> dependencies = new Vector<Dependency> ();
    
    private ObjectSecurity securityAccess;
	private Vector<ObjectSecurity> roleSecurity = new Vector<ObjectSecurity>(); //role access table
	private Vector<ObjectSecurity> userSecurity = new Vector<ObjectSecurity>(); //user access table



    /**
	 * <p>Constructor for Calculation</p> 
	 * @param calculationId for the new Calculation.
	 */
	public Calculation(String calculationId) {
		super();
		
		setCalculationId(calculationId);
	}

	/**
	* <p>compareTo sorts by sequenceNumber and then by calculationId</p>.
	*@param  o  object of Calculation.
	*@return   ordering of the two Calculations or -1
	* @see  java.lang.Comparable#compareTo(Object)
	*/
	@Override
	public int compareTo(Object o) {
		// Anything that is not a Calculation gets -1, so this object sorts before it.
		if (!(o instanceof Calculation)) { //wrong Calculation type
			return -1;
		}
		Calculation in = (Calculation) o;
		
		// The sequence number decides first. For example, seqNo 3 against seqNo 5 gives -2. Only
		// ties fall back to the ID.
		int ret = getSeqNo() - in.getSeqNo();
		
		// The ID comparison ignores case, so "ABC" and "abc" compare as 0, which agrees with
		// equals.
		return (ret != 0 ? ret : getCalculationId().compareToIgnoreCase(in.getCalculationId()));
	}
	
	/**
	* <p>equals compares the calculationIds ignoring case</p>
	*@return   boolean true = equal
	* @see  java.lang.Object#equals(Object)
	*/
	@Override
	public boolean equals(Object o) {
		if (o instanceof Calculation) {
			// Equality rests only on the ID, ignoring case. The sequence number, lines and
			// security play no part.
			return getCalculationId().equalsIgnoreCase(((Calculation)o).getCalculationId()); 
		}
		return false;
	}

	/**
	* <p>hashCode is built from the calculationId ignoring case, to agree with equals</p>
	*@return   int hash code
	* @see  java.lang.Object#hashCode()
	*/
	@Override
	public int hashCode() {
		return CommonUtilities.ignoreCaseHashCode(getCalculationId());
	}


	/**
	* <p>getObjectType identifies in what type the object belongs for example
	* 	Calculation, Tree, Office, VersionClassYear.
	* @return String = the Object Type
	*/
	   @Override
	   public String getObjectType() {
		   return "Calculation";
	   }
	

    /**
     * <p>getObjectItem has no item for a Calculation</p>.
     * @return String empty item
     */
   @Override
   public String getObjectItem() {
       return "";	   
   }
    /**
     * <p>Object getObjectId is same as calculationId</p>.
     * @return String object Id.
     */
   @Override
   public String getObjectId() {
       // The navigator object ID is the calculation ID, so setObjectId and setCalculationId change
       // the same field.
       return getCalculationId();
   }
   @Override
   public String getObjectContext () {
   	return "";
   }


    /**
     * <p>getUserSecurity Returns access security for this object by users.</p>.
     * @return Vector of ObjectSecurity
     */
    @Override
    public Vector<ObjectSecurity> getUserSecurity() {
		return userSecurity; 
	}
	
	@Override
	public Vector<ObjectSecurity> getRoleSecurity() {
		return roleSecurity; 
	}



	/**
	 * <p>stripDataNotNeededForLock - nothing is stripped for a Calculation.
	 */
	@Override
	public void stripDataNotNeededForLock() {
	}

    @Override
    public ProcessRecord getProcessRecord() {
		// The record is created on first use with 0, null and this calculation as owner. clone
		// clears it so a copy builds its own.
		if (processRecord == null) {
			processRecord = new ProcessRecord(0, null, this);
		}
		return processRecord;
	}


	/**
	 * @param processRecord The processRecord to set.
	 */
	@Override
	public void setProcessRecord(ProcessRecord processRecord) {
		this.processRecord = processRecord;
	}


	/**
     * <p>setObjectId sets the ObjectId
     * @param id calculationId.
     */
    @Override
    public void setObjectId(String id) {        
		setCalculationId(id);
	}
	
	/**
     *  <p>setUserSecurity sets value of access security for this object by users
     * @param us 
     */
	@Override
	public void setUserSecurity(Vector<ObjectSecurity> us) {
		userSecurity = us;
	}
	
	/**
	 * @param rs The roleSecurity to set.
	 */
	@Override
	public void setRoleSecurity(Vector<ObjectSecurity> rs) {
		roleSecurity = rs;
	}
	

    /**
     * <p>toXML is not implemented.</p>
     * @return String empty string
     */
    @Override
    public String toXML () {
   
		String out = "";
		return out;
	}

    /**
     * <p>fromXML loads object from XML input.</p><p>NOT IMPLEMENTED
     * @return boolean true = valid input, false=invalid input
     */
    @Override
    public boolean fromXML (String xml) {
    	return false;
    }

	@Override
	public String toString() {
		return getCalculationId(); //default for toString is the ID
	}	

	public String getCalculationId() {
		return calculationId;
	}

	public void setCalculationId(String string) {
		calculationId = string;
	}

	@Override
	public String getComment() {
		return comment;
	}

	public void setComment(String string) {
		comment = string;
	}

	public User getWhoLastUpdated() {
		return whoLastUpdated;
	}

	public void setWhoLastUpdated(User user) {
		whoLastUpdated = user;
	}

	public Date getWhenLastUpdated() {
		return whenLastUpdated;
	}

	public void setWhenLastUpdated(Date date) {
		whenLastUpdated = date;
	}

	public User getWhoLastExecuted() {
		return whoLastExecuted;
	}

	public void setWhoLastExecuted(User user) {
		whoLastExecuted = user;
	}

	public Date getWhenLastExecuted() {
		return whenLastExecuted;
	}

	public void setWhenLastExecuted(Date date) {
		whenLastExecuted = date;
	}

	public boolean isRetainLock() {
		return retainLock;
	}

	public void setRetainLock(boolean b) {
		retainLock = b;
	}

	public boolean isChanged() {
		return changed;
	}

	public void setChanged(boolean b) {
		changed = b;
	}

	public boolean isCriticalDependencies() {
		return criticalDependencies;
	}

	public void setCriticalDependencies(boolean b) {
		criticalDependencies = b;
	}

	public boolean isExecuting() {
		return executing;
	}

	public void setExecuting(boolean b) {
		executing = b;
	}

	public boolean isCancelRequested() {
		return cancelRequested;
	}

	public void setCancelRequested(boolean b) {
		cancelRequested = b;
	}


	public Vector<Dependency> getDependencies() {
		return dependencies;
	}

	public void setDependencies(Vector<Dependency> vector) {
		dependencies = vector;
	}

	public ObjectSecurity getSecurityAccess() {
		return securityAccess;
	}

	public void setSecurityAccess(ObjectSecurity objectSecurity) {
		securityAccess = objectSecurity;
	}



	//viewable with security level 2 or higher on the definition context
	public boolean isViewable () {
		// securityAccess must be set before this call. Level 2 or more on the definition context
		// is needed to view.
		if (this.getSecurityAccess().getContextSecLevel(SECURITY_CONTEXT_DEFINITION) >= 2) {
			return true;
		}
		return false;
	}
	
	//executable with security level 6 or higher on the execute context
	public boolean isExecutable () {
		// Level 6 or more on the execute context is needed to run.
		if (this.getSecurityAccess().getContextSecLevel(SECURITY_CONTEXT_EXECUTE) >= 6) {
			return true;
		}
		return false;
	}


	@Override
	public boolean isUpdateData() {
		return true;
	}





	/**
	 * @return the target VersionClassYear
	 */
	@Override
	public VersionClassYear getVersionClassYear() {
		// The target VersionClassYear stands as this object's VersionClassYear; the source is
		// never returned here.
		return this.getTargetVersionClassYear();
	}


	public VersionClassYear getSourceVersionClassYear() {
		return sourceVersionClassYear;
	}

	public void setSourceVersionClassYear(VersionClassYear versionClassYear) {
		sourceVersionClassYear = versionClassYear;
	}

	public VersionClassYear getTargetVersionClassYear() {
		return targetVersionClassYear;
	}

	public void setTargetVersionClassYear(VersionClassYear versionClassYear) {
		targetVersionClassYear = versionClassYear;
	}

	public int getSeqNo() {
		return seqNo;
	}

	public void setSeqNo(int i) {
		seqNo = i;
	}



	public List<CalculationLine> getCalculationLines() {
		return calculationLines;
	}

	public void setCalculationLines(List<CalculationLine> list) {
		calculationLines = list;
	}

	public String getFormula() {
		return formula;
	}

	public void setFormula(String string) {
		formula = string;
	}


	public int getReplaceOption() {
		return replaceOption;
	}

	public void setReplaceOption(int i) {
		replaceOption = i;
	}




	public boolean isSeqNoChanged() {
		return seqNoChanged;
	}

	public void setSeqNoChanged(boolean b) {
		seqNoChanged = b;
	}


	public Calculation clone(String id, int seqNo, User user) throws CloneNotSupportedException {
		// super.clone copies fields shallowly. The steps below swap shared references for copies
		// that belong to the new calculation.
		Calculation calculation = (Calculation)super.clone();
		calculation.setCalculationId(id);
		calculation.setSeqNo(seqNo);
		// The copy is flagged as changed, and it records the given user and the current time as
		// its last update.
		calculation.setChanged(true);
		// Cleared so the copy does not share the original's process record; getProcessRecord makes
		// a fresh one on demand.
		calculation.setProcessRecord(null);
		calculation.setWhoLastUpdated(user);
		calculation.setWhenLastUpdated(new Date());
		//clone VersionClassYears
		calculation.setSourceVersionClassYear(this.getSourceVersionClassYear().clone());
		calculation.setTargetVersionClassYear(this.getTargetVersionClassYear().clone());
		//clone Calculation Lines
		calculation.setCalculationLines(new ArrayList<CalculationLine>());
		for (CalculationLine line : this.getCalculationLines()) {
			// Each line is cloned with the new calculation as parent, so lines of the copy point
			// at the copy, not the original.
			calculation.getCalculationLines().add(line.clone(calculation));
		}
		//dependencies
		calculation.setDependencies(new Vector<Dependency>());
		// Only the vector is new; the Dependency objects themselves are shared with the original.
		for (Dependency dp : this.getDependencies()) {
			calculation.getDependencies().add(dp);
		}
		//security
		calculation.setSecurityAccess(this.getSecurityAccess().clone(calculation));
		calculation.setUserSecurity(new Vector<ObjectSecurity>());
		for (ObjectSecurity os : this.getUserSecurity()) {
			calculation.getUserSecurity().add(os.clone(calculation));
		}
		calculation.setRoleSecurity(new Vector<ObjectSecurity>());
		for (ObjectSecurity os : this.getRoleSecurity()) {
			calculation.getRoleSecurity().add(os.clone(calculation));
		}
		
		return calculation;
	}
	

	@Override
	public int getParentFolderId() {
		return folderId;
	}

	@Override
	public void setParentFolderId(int i) {
		setFolderId(i);

	}

	/**
	 * @return boolean true = OK
	 * @see com.zalvorio.ClientServer.Interfaces.NavigatorObject#edit()
	 */
	@Override
	public boolean edit() {
		// The message is discarded; callers who need the reason use edit(StringBuffer).
		return edit(new StringBuffer());
	}
	public boolean edit(StringBuffer message) {
		// The trimmed ID must be 1 to 80 characters long. An ID of only blanks fails; surrounding
		// blanks do not count toward the 80.
		if (this.getCalculationId().trim().length() == 0 || this.getCalculationId().trim().length() > 80) {
			message.append("Object Id is incorrect length");
			return false;
		}
		return true;
	}

	@Override
	public boolean isAttached() {
		return attached;
	}

	@Override
	public void setAttached(boolean b) {
		attached = b;
	}

	public int getFolderId() {
		return folderId;
	}

	public void setFolderId(int i) {
		folderId = i;
	}

}
