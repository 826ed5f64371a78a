/*
 * Holds one add-in routine definition and its run state as a serializable, lockable object. It
 * records the id, folder, comment and audit users and dates, the version-class-year with a
 * tree-node selection and element ranges, and the UI, persistence and execute add-ins with static,
 * run-time and return-value objects. Flags and per-role and per-user security complete it.
 * Identity rests on the id alone, compared ignoring case, and the object id used for locking and
 * security maps onto that same field. isViewable and isExecutable read securityAccess, so it must
 * be set before either is called.
 */
package com.zalvorio.ClientServer.Data.ModelAdmin.Operations;

import com.zalvorio.ClientServer.Data.Locking.StandardLockable;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Dependency;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ClassElementRange;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeSelection;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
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

public class AddInRoutine extends StandardLockable implements Serializable, XMLConvert, Comparable, Secureable, Monitorable, OpsProcess, NavigatorObject  {
	private static final long serialVersionUID = 50000;
	
	/**
	 * Security contexts passed to getContextSecLevel; DEFINITION drives isViewable and EXECUTE
	 * drives isExecutable.
	 */
	public static final int SECURITY_CONTEXT_CREATE = 0;
	public static final int SECURITY_CONTEXT_DEFINITION = 1;
	public static final int SECURITY_CONTEXT_EXECUTE = 2;

	
	public int compareTo(Object o){
		// Orders routines by id ignoring case, so "Alpha" and "ALPHA" compare as 0; any other
		// object, including null, yields -1.
		if (o instanceof AddInRoutine) return getAddInRoutineId().compareToIgnoreCase(((AddInRoutine)o).getAddInRoutineId());
		else return -1;
	}
	
	public boolean equals(Object o){
		// Equality rests on compareTo, so two routines whose ids differ only in case are equal,
		// and a non-routine never is.
		return compareTo(o) == 0;
	}

	public String getObjectType(){
		return "Add-in Routine";
	}
	
	public String getObjectItem(){
		return "";
	}
	public String getObjectId(){
		// The object id is the routine id; setObjectId writes the same field.
		return getAddInRoutineId();
	}
	public String getObjectContext(){
		return "";
	}

	public void stripDataNotNeededForLock(){
		// does nothing
	}

	public Vector<ObjectSecurity> getUserSecurity(){
		return userSecurity;
	}

	public Vector<ObjectSecurity> getRoleSecurity(){
		return roleSecurity;
	}

	public ProcessRecord getProcessRecord(){
		// Created on the first call, passing this routine, and cached, so later calls return the
		// same record until setProcessRecord replaces it.
		if (processRecord == null) processRecord = new ProcessRecord(0,null,this);
		return processRecord;
	}

	public void setProcessRecord(ProcessRecord processRecord) {
		this.processRecord = processRecord;
	}

	public void setObjectId(String id){
		setAddInRoutineId(id);
	}
	public void setUserSecurity(Vector<ObjectSecurity> us){
		userSecurity = us;
	}
	public void setRoleSecurity(Vector<ObjectSecurity> rs){
		roleSecurity = rs;
	}

	public String toXML(){
		return "";
	}

	public boolean fromXML(String xml){
		return false;
	}
	/**
	 * Key for compareTo, equals, toString and getObjectId; set by the constructor and checked by
	 * edit.
	 */
	private String addInRoutineId;
	private String comment = "";
	/**
	 * Single backing field for getFolderId and getParentFolderId; both setters write here.
	 */
	private int folderId = 0;
	
	private User whoLastUpdated = new User();
	private Date whenLastUpdated = new Date();
	private User whoLastExecuted = new User();
	/**
	 * Null until setWhenLastExecuted is called, unlike whenLastUpdated, which starts at
	 * construction time.
	 */
	private Date whenLastExecuted;
	
	private VersionClassYear versionClassYear = new VersionClassYear();
	private boolean allowRunTimeSelectionChanges = false;
	private TreeNodeSelection treeNodeSelection = new TreeNodeSelection();
	/**
	 * All ranges as entered; getLimitRanges returns a filtered copy.
	 */
	private List<ClassElementRange> ranges = new ArrayList<ClassElementRange>();

	private boolean uiAddIn = false;
	private AddIn addInUI = new AddIn("");
	private boolean persistenceAddIn = false;
	private AddIn addInPersistence = new AddIn("");
	private AddIn addInExecute = new AddIn("");
	private boolean onOperationsMenu = false;
	/**
	 * These three stay null until set and are typed only by the marker interfaces in this package.
	 */
	private AddInRoutineStaticParams staticParams;
	private AddInRoutineRunTimeParams runTimeParams;
	private AddInRoutineReturnValue returnValue;

	private boolean retainLock = false;     

	private boolean changed = false;
	private boolean criticalDependencies = false;

	/**
	 * Run-state flags kept only as plain values here; both start false.
	 */
	private boolean executing = false; 
	private boolean cancelRequested = false;
	private ProcessRecord processRecord;
	
	private boolean attached = false;
	
	private boolean runTimeKeys = false; 
	private CellData keysFromView = null; 
	
	private Vector<Dependency> dependencies = new Vector<Dependency>();
		
	/**
	 * Null by default; isViewable and isExecutable dereference it without a check.
	 */
	private ObjectSecurity securityAccess;
	//security for all roles and users
	private Vector<ObjectSecurity> roleSecurity = new Vector<ObjectSecurity>();
	/**
	 * Per-user entries alongside roleSecurity, exposed through getUserSecurity and
	 * setUserSecurity.
	 */
	private Vector<ObjectSecurity> userSecurity = new Vector<ObjectSecurity>();

	private boolean fromWithinView = false;
	private boolean resetProjectInfo = false;
	
	public AddInRoutine(String addInRoutineId) {
		super();
		setAddInRoutineId(addInRoutineId);
	}

	public String getAddInRoutineId() {
		return addInRoutineId;
	}

	public void setAddInRoutineId(String addInRoutineId) {
		this.addInRoutineId = addInRoutineId;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public User getWhoLastUpdated() {
		return whoLastUpdated;
	}

	public void setWhoLastUpdated(User whoLastUpdated) {
		this.whoLastUpdated = whoLastUpdated;
	}

	public Date getWhenLastUpdated() {
		return whenLastUpdated;
	}

	public void setWhenLastUpdated(Date whenLastUpdated) {
		this.whenLastUpdated = whenLastUpdated;
	}

	public User getWhoLastExecuted() {
		return whoLastExecuted;
	}

	public void setWhoLastExecuted(User whoLastExecuted) {
		this.whoLastExecuted = whoLastExecuted;
	}

	public Date getWhenLastExecuted() {
		return whenLastExecuted;
	}

	public void setWhenLastExecuted(Date whenLastExecuted) {
		this.whenLastExecuted = whenLastExecuted;
	}

	public boolean isRetainLock() {
		return retainLock;
	}

	public void setRetainLock(boolean retainLock) {
		this.retainLock = retainLock;
	}

	public boolean isChanged() {
		return changed;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}

	public boolean isCriticalDependencies() {
		return criticalDependencies;
	}

	public void setCriticalDependencies(boolean criticalDependencies) {
		this.criticalDependencies = criticalDependencies;
	}

	public boolean isExecuting() {
		return executing;
	}

	public void setExecuting(boolean executing) {
		this.executing = executing;
	}

	public boolean isCancelRequested() {
		return cancelRequested;
	}

	public void setCancelRequested(boolean cancelRequested) {
		this.cancelRequested = cancelRequested;
	}

	public Vector<Dependency> getDependencies() {
		return dependencies;
	}

	public void setDependencies(Vector<Dependency> dependencies) {
		this.dependencies = dependencies;
	}

	public ObjectSecurity getSecurityAccess() {
		return securityAccess;
	}

	public void setSecurityAccess(ObjectSecurity securityAccess) {
		this.securityAccess = securityAccess;
	}

	public boolean isViewable(){
		// True when the definition-context level is 2 or more; level 2 passes and level 1 fails.
		if (getSecurityAccess().getContextSecLevel(AddInRoutine.SECURITY_CONTEXT_DEFINITION) >= 2) return true;
		else return false;
	}
	
	public boolean isExecutable(){
		// Requires level 6 or more in the execute context; a level of 5 returns false.
		if (getSecurityAccess().getContextSecLevel(AddInRoutine.SECURITY_CONTEXT_EXECUTE) >= 6) return true;
		else return false;
	}
	
	public boolean isUpdateData(){
		// Returns true whatever the routine's state.
		return true;
	}
	
	public VersionClassYear getVersionClassYear() {
		return versionClassYear;
	}

	public void setVersionClassYear(VersionClassYear versionClassYear) {
		this.versionClassYear = versionClassYear;
	}

	public TreeNodeSelection getTreeNodeSelection() {
		return treeNodeSelection;
	}

	public void setTreeNodeSelection(TreeNodeSelection treeNodeSelection) {
		this.treeNodeSelection = treeNodeSelection;
	}

	public List<ClassElementRange> getRanges() {
		return ranges;
	}

	//ranges that are not "all" and have both bounds filled in
	public List<ClassElementRange> getLimitRanges() {
		// Bounds are trimmed before the blank test, so a bound of "  " counts as empty. For
		// example, from "A" to "" is dropped, as is a range marked all, while from "A" to "C" is
		// kept. The empty statement after the if makes the skip case do nothing. A new list is
		// returned, so the stored ranges are unchanged.
		List<ClassElementRange> validRanges = new ArrayList<ClassElementRange>();
		for (ClassElementRange range:getRanges()){
			if (range.isAll() ||
				range.getRange().getFromRange().trim().length() == 0 ||
				range.getRange().getToRange().trim().length() == 0);
			else validRanges.add(range);
		}
		return validRanges;
	}

	public void setRanges(List<ClassElementRange> ranges) {
		this.ranges = ranges;
	}

	public String toString(){
		return getAddInRoutineId();
	}

	public boolean isAllowRunTimeSelectionChanges() {
		return allowRunTimeSelectionChanges;
	}

	public void setAllowRunTimeSelectionChanges(boolean allowRunTimeSelectionChanges) {
		this.allowRunTimeSelectionChanges = allowRunTimeSelectionChanges;
	}

	public boolean isUiAddIn() {
		return uiAddIn;
	}

	public void setUiAddIn(boolean uiAddIn) {
		this.uiAddIn = uiAddIn;
	}

	public AddIn getAddInUI() {
		return addInUI;
	}

	public void setAddInUI(AddIn addInUI) {
		this.addInUI = addInUI;
	}

	public AddIn getAddInExecute() {
		return addInExecute;
	}

	public void setAddInExecute(AddIn addInExecute) {
		this.addInExecute = addInExecute;
	}

	public boolean isOnOperationsMenu() {
		return this.onOperationsMenu;
	}

	public void setOnOperationsMenu(boolean onOperationsMenu) {
		this.onOperationsMenu = onOperationsMenu;
	}

	public AddInRoutineStaticParams getStaticParams() {
		return staticParams;
	}

	public void setStaticParams(AddInRoutineStaticParams staticParams) {
		this.staticParams = staticParams;
	}

	public AddInRoutineRunTimeParams getRunTimeParams() {
		return runTimeParams;
	}

	public void setRunTimeParams(AddInRoutineRunTimeParams runTimeParams) {
		this.runTimeParams = runTimeParams;
	}

	public boolean isPersistenceAddIn() {
		return persistenceAddIn;
	}

	public void setPersistenceAddIn(boolean persistenceAddIn) {
		this.persistenceAddIn = persistenceAddIn;
	}

	public AddIn getAddInPersistence() {
		return addInPersistence;
	}

	public void setAddInPersistence(AddIn addInPersistence) {
		this.addInPersistence = addInPersistence;
	}

	public boolean isRunTimeKeys() {
		return runTimeKeys;
	}

	public void setRunTimeKeys(boolean runTimeKeys) {
		this.runTimeKeys = runTimeKeys;
	}

	public CellData getKeysFromView() {
		return keysFromView;
	}
		
	public void setKeysFromView(CellData keysFromView) {
		this.keysFromView = keysFromView;
	}

	public int getParentFolderId() {
		// Reads the same folderId as getFolderId.
		return folderId;
	}

	public void setParentFolderId(int folderId) {
		this.setFolderId(folderId);
	}

	public boolean edit(){
		// Validates with a throwaway buffer, so only the boolean result survives.
		return this.edit(new StringBuffer());
	}

	public boolean edit(StringBuffer message){
		// The trimmed id must be 1 to 80 characters: "  " trims to 0 and fails, an 81-character id
		// fails, and surrounding spaces do not count toward the limit. The message is appended to
		// whatever the buffer already holds.
		if ((getAddInRoutineId().trim().length() == 0) ||
			(getAddInRoutineId().trim().length() > 80)){
			message.append("Object Id is incorrect length");
			return false;
		}
		return true;
	}

	public boolean isAttached() {
		return attached;
	}

	public void setAttached(boolean attached) {
		this.attached = attached;
	}

	public int getFolderId() {
		return folderId;
	}

	public void setFolderId(int folderId) {
		this.folderId = folderId;
	}

	public boolean isFromWithinView() {
		return fromWithinView;
	}

	public void setFromWithinView(boolean fromWithinView) {
		this.fromWithinView = fromWithinView;
	}

	public boolean isResetProjectInfo() {
		return resetProjectInfo;
	}

	public void setResetProjectInfo(boolean resetProjectInfo) {
		this.resetProjectInfo = resetProjectInfo;
	}

	public AddInRoutineReturnValue getReturnValue() {
		return returnValue;
	}

	public void setReturnValue(AddInRoutineReturnValue returnValue) {
		this.returnValue = returnValue;
	}

	
}
