/*
 * ClassOutline holds the definition of a class: its id, behaviour flags, key segments (ClassKey),
 * columns (ClassColumn), views, security settings, dependencies and the current year and period.
 * Two outlines count as the same when their ids match after trimming, ignoring case. The
 * permission checks read levels from securityAccess for the context constants declared here. The
 * journal, YTD and update-restriction helpers scan the key or column vectors and return matching
 * elements, columns or physical column numbers. cloneStripped builds a detached copy whose keys
 * and columns are re-created against the copy.
 */
package com.zalvorio.ClientServer.Data.ModelAdmin.Classes;

import com.zalvorio.ClientServer.Data.Locking.StandardLockable;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Dependency;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.ClientServer.Interfaces.Cacheable;
import com.zalvorio.ClientServer.Interfaces.Secureable;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class ClassOutline extends StandardLockable implements Serializable, XMLConvert,Comparable,Secureable,Cacheable{
 	private static final long serialVersionUID = 50000L; 

 	//security contexts
    public static final int SECURITY_CONTEXT_CREATE = 0;
 	/**
 	 * Context numbers passed to ObjectSecurity.getContextSecLevel; DEFINITION (1) is read by
 	 * isViewable and VIEW_DEFINITION (3) by all four view checks.
 	 */
 	public static final int SECURITY_CONTEXT_DEFINITION = 1;
	public static final int SECURITY_CONTEXT_CREATE_VIEWS = 2;
	public static final int SECURITY_CONTEXT_VIEW_DEFINITION = 3; 
	public static final int SECURITY_CONTEXT_DATA = 4; 

	
	
	/**
	 * Identity of the outline; compareTo and equals call trim on it, so it must not be null when
	 * outlines are compared.
	 */
	private String classId;
	private boolean comboControl = false;
	
	private boolean allowUpdateHeader = true;
	private boolean allowUpdateLines = true;
	
	private boolean comboDescYearSpecific = true;
	private boolean comboDescVersionSpecific = true;
	
	private boolean hideAddinSegmentsForJE = false;
	private boolean hideConcatenatedSegmentsForJE = false;
	private boolean upperCaseJEId = true;

	private String comment = "";
	private User whoLastUpdated = null;
	private Date whenLastUpdated = new Date();	
	private boolean retainLock = false;
	private boolean changed = false;
	
	private boolean isData = false;
	private boolean nonCriticalDependencies = false;
	private boolean criticalDependencies = false;
	
	private Vector<Version> versionRelationships = new Vector<Version>();
	private Vector<Dependency> dependencies = new Vector<Dependency>();
	
	private Vector<ClassKey> classKeys = new Vector<ClassKey>();
	private Vector<ClassColumn> classColumns = new Vector<ClassColumn>();
	
	//Security
	private ObjectSecurity securityAccess;
	private Vector<ObjectSecurity> roleSecurity = new Vector<ObjectSecurity>();	
	private Vector<ObjectSecurity> userSecurity = new Vector<ObjectSecurity>();
	
	private Vector<View> views =  new Vector<View>();
	private Vector<View> deletedViews =  new Vector<View>();
	
	private Year currentYear;
	private ClassColumn currentPeriod;
	
	/**
	 * Shared static instance with an empty id; it compares equal to any outline whose id is blank
	 * after trimming, for example "   ".
	 */
	public static final ClassOutline placeHolderClassOutline = new ClassOutline("");
	
	
	
	
	private boolean recalcFormulasInVirtualData = true;

	
	public ClassOutline(String classId){
		setClassId(classId);
	}	
	
	public String getClassId() {
		return classId;
	}
	public void setClassId(String classId) {
		this.classId = classId;
	}
	@Override
	public void setObjectId(String id) {
		setClassId(id);
	}

	/**
	 * Always succeeds and leaves the message buffer untouched.
	 */
	public boolean edit(StringBuffer message) {
		return true;
	}

	/**
	 * Any argument that is not a ClassOutline, including null, yields -1; otherwise ids are
	 * compared trimmed and case-insensitively, so " gl01" and "GL01 " give 0.
	 */
	public int compareTo(Object o) {
		if (!(o instanceof ClassOutline)) return -1;
		ClassOutline in = (ClassOutline)o;
		return getClassId().trim().compareToIgnoreCase(in.getClassId().trim());
	}
	/**
	 * Built on compareTo, so equality follows the same trimmed, case-insensitive id rule and
	 * equals(null) is false.
	 */
	@Override
	public boolean equals(Object o) {
		if (compareTo(o) == 0) return true;
		return false;
	}	
	
	
	
	
	public String getObjectContext() {
		return "";
	}
	public String getObjectId() {
		return classId;
	}
	public String getObjectItem() {
		return "";
	}
	public String getObjectType() {
		return "Class";
	}	
	
	
	
	
	
	/**
	 * Nothing is stripped; the outline keeps all of its state when prepared for locking.
	 */
	@Override
	public void stripDataNotNeededForLock() {
	}
	/**
	 * Returns false without reading the XML, and toXML returns an empty string.
	 */
	public boolean fromXML(String xml) {
		return false;
	}
	public String toXML() {
		return "";
	}	
	
	public String toString(){
		return getClassId();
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
	
	public Vector<Version> getVersionRelationships() {
		return versionRelationships;
	}
	public void setVersionRelationships(Vector<Version> versionRelationships) {
		this.versionRelationships = versionRelationships;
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

	public Vector<ObjectSecurity> getRoleSecurity() {
		return roleSecurity;
	}

	public void setRoleSecurity(Vector<ObjectSecurity> roleSecurity) {
		this.roleSecurity = roleSecurity;
	}

	public Vector<ObjectSecurity> getUserSecurity() {
		return userSecurity;
	}

	public void setUserSecurity(Vector<ObjectSecurity> userSecurity) {
		this.userSecurity = userSecurity;
	}

	public boolean isComboControl() {
		return comboControl;
	}

	public void setComboControl(boolean comboControl) {
		this.comboControl = comboControl;
	}

	public boolean isAllowUpdateHeader() {
		return allowUpdateHeader;
	}

	public void setAllowUpdateHeader(boolean updateHeader) {
		this.allowUpdateHeader = updateHeader;
	}

	public boolean isAllowUpdateLines() {
		return allowUpdateLines;
	}

	public void setAllowUpdateLines(boolean updateLines) {
		this.allowUpdateLines = updateLines;
	}

	public Vector<ClassKey> getClassKeys() {
		return classKeys;
	}

	public void setClassKeys(Vector<ClassKey> classKeys) {
		this.classKeys = classKeys;
	}

	public Vector<ClassColumn> getClassColumns() {
		return classColumns;
	}
	/**
	 * Columns are cloned against a fresh stripped copy of this outline rather than against this,
	 * so the returned columns belong to that detached copy; that copy also holds its own separate
	 * clones.
	 */
	public Vector<ClassColumn> getClassColumnsCloned() {
		ClassOutline cco = cloneStripped();
		Vector<ClassColumn>clones = new Vector<ClassColumn>();
		for (ClassColumn cc: getClassColumns()){
			clones.add(cc.cloneStripped(cco));
		}
		return clones;
	}
	
	/**
	 * Returns the first column whose physical number matches, or null when none does;
	 * locateClassColumnByPhysicalColNo below does the same scan.
	 */
	public ClassColumn getClassColumn(int physicalColNo){
		for (ClassColumn classColumn: getClassColumns()){
			if (physicalColNo == classColumn.getPhysicalColNo()) return classColumn;
		}
		return null;		
	}
	
	
	
	public void setClassColumns(Vector<ClassColumn> classColumns) {
		this.classColumns = classColumns;
	}

	public boolean isData() {
		return isData;
	}


	public void setIsData(boolean isData) {
		this.isData = isData;
	}


	public boolean isCriticalDependencies() {
		return criticalDependencies;
	}


	public void setCriticalDependencies(boolean criticalDependencies) {
		this.criticalDependencies = criticalDependencies;
	}


	public boolean isComboDescYearSpecific() {
		return comboDescYearSpecific;
	}


	public void setComboDescYearSpecific(boolean comboDescYearSpecific) {
		this.comboDescYearSpecific = comboDescYearSpecific;
	}


	public boolean isComboDescVersionSpecific() {
		return comboDescVersionSpecific;
	}


	public void setComboDescVersionSpecific(boolean comboDescVersionSpecific) {
		this.comboDescVersionSpecific = comboDescVersionSpecific;
	}

	public boolean isHideAddinSegmentsForJE() {
		return hideAddinSegmentsForJE;
	}


	public void setHideAddinSegmentsForJE(boolean hideAddinSegmentsForJE) {
		this.hideAddinSegmentsForJE = hideAddinSegmentsForJE;
	}


	public boolean isHideConcatenatedSegmentsForJE() {
		return hideConcatenatedSegmentsForJE;
	}


	public void setHideConcatenatedSegmentsForJE(
			boolean hideConcatenatedSegmentsForJE) {
		this.hideConcatenatedSegmentsForJE = hideConcatenatedSegmentsForJE;
	}




	/**
	 * Requires securityAccess to be set; a definition level of 2 or more allows viewing.
	 */
	public boolean isViewable() {
		if (getSecurityAccess().getContextSecLevel(SECURITY_CONTEXT_DEFINITION) >= 2) return true;
		return false;
	}
	
	/**
	 * View thresholds on the view-definition level: create needs 5, delete 7, modify more than 2
	 * and view 2. A level of 3, for example, can view and modify views but cannot create or delete
	 * them.
	 */
	public boolean canCreateViews() {
		if (getSecurityAccess().getContextSecLevel(SECURITY_CONTEXT_VIEW_DEFINITION) >= 5) return true;
		return false;
	}	
	public boolean canDeleteViews() {
		if (getSecurityAccess().getContextSecLevel(SECURITY_CONTEXT_VIEW_DEFINITION) >= 7) return true;
		return false;
	}	
	public boolean canModifyViews() {
		if (getSecurityAccess().getContextSecLevel(SECURITY_CONTEXT_VIEW_DEFINITION) > 2) return true;
		return false;
	}		
	public boolean canViewViews() {
		if (getSecurityAccess().getContextSecLevel(SECURITY_CONTEXT_VIEW_DEFINITION) >= 2) return true;
		return false;
	}
	
	
	
	public ClassColumn locateClassColumnByPhysicalColNo(int physicalColNo){
		for (ClassColumn cc: getClassColumns()){
			if (cc.getPhysicalColNo() == physicalColNo) return cc;
		}			
		return null;
	}
	
	
	public Vector<View> getViews() {
		return views;
	}

	public void setViews(Vector<View> views) {
		this.views = views;
	}

	public Vector<View> getDeletedViews() {
		return deletedViews;
	}

	public void setDeletedViews(Vector<View> deletedViews) {
		this.deletedViews = deletedViews;
	}
	public boolean isNonCriticalDependencies() {
		return nonCriticalDependencies;
	}
	public void setNonCriticalDependencies(boolean nonCriticalDependencies) {
		this.nonCriticalDependencies = nonCriticalDependencies;
	}

	public Year getCurrentYear() {
		return currentYear;
	}

	public void setCurrentYear(Year currentYear) {
		this.currentYear = currentYear;
	}

	public ClassColumn getCurrentPeriod() {
		return currentPeriod;
	}

	public void setCurrentPeriod(ClassColumn currentPeriod) {
		this.currentPeriod = currentPeriod;
	}

	/**
	 * Returns the key's own Element instance when one equals the argument, otherwise the argument
	 * itself; the result is never null unless the argument was.
	 */
	public Element getKeyElement(Element element){
		for (ClassKey key: getClassKeys()){
			if (key.getElement().equals(element)) return key.getElement();
		}
		return element;
	}
	/**
	 * The range check uses the key count, not the sequence values. With 3 keys, 3 or -1 gives
	 * null, while 1 with no key whose physical sequence is 1 gives a new empty Element.
	 */
	public Element getKeyElement(int physicalSeq){
		if (physicalSeq >= 0 && physicalSeq < getClassKeys().size()){
			for (ClassKey key: getClassKeys()){
				if (key.getPhysicalSeqNo()== physicalSeq) return key.getElement();
			}
			return new Element("");
		}
		return null;
	}	
	/**
	 * Display sequence is simply the position in classKeys; out-of-range positions give null.
	 */
	public Element getKeyElementDisplaySeq(int displaySeq){
		if (displaySeq >= 0 && displaySeq < getClassKeys().size()){
			return getClassKeys().get(displaySeq).getElement();
		}
		return null;
	}
	
	public ClassKey getClassKeyDisplaySeq(int displaySeq){
		if (displaySeq >= 0 && displaySeq < getClassKeys().size()){
			return getClassKeys().get(displaySeq);
		}
		return null;
	}	
	
	public Vector<Element> getKeyElements(){
		return ClassKey.getKeyElements(getClassKeys());
	}
	

	/**
	 * Looks the element up with a probe key (sequence 0) via indexOf, so the match depends on
	 * ClassKey.equals. When nothing matches, the probe itself is returned rather than null, and it
	 * is not added to classKeys.
	 */
	public ClassKey getClassKeyForElement(Element element) {
		ClassKey key = new ClassKey(this,element,0);
		int i = getClassKeys().indexOf(key);
		if (i < 0) return key;
		return getClassKeys().elementAt(i);
	}		
	
	/**
	 * Copies the scalar flags, the comment, update info and the recalc flag, and re-creates each
	 * key and column with the copy as owner. It builds a new ObjectSecurity from the same user or
	 * role id and levels. The update user, update date and current year are shared references.
	 * Versions, dependencies, role and user security, views, deleted views and current period are
	 * left empty or null. The JE flags hideAddinSegmentsForJE, hideConcatenatedSegmentsForJE and
	 * upperCaseJEId keep their field defaults.
	 */
	public ClassOutline cloneStripped(){		
		ClassOutline co  = new ClassOutline(this.getClassId());
		co.setComboControl(comboControl);
		co.setAllowUpdateHeader(allowUpdateHeader);
		co.setAllowUpdateLines(allowUpdateLines);
		co.setComboDescYearSpecific(comboDescYearSpecific);
		co.setComboDescVersionSpecific(comboDescVersionSpecific);
		
		co.setComment(comment);
		co.setWhoLastUpdated(whoLastUpdated);
		co.setWhenLastUpdated(whenLastUpdated);
		co.setRetainLock(retainLock);
		co.setChanged(changed);
		co.setIsData(isData);
		co.setNonCriticalDependencies(nonCriticalDependencies);
		co.setCriticalDependencies(criticalDependencies);
		co.setRecalcFormulasInVirtualData(recalcFormulasInVirtualData);
		for (ClassKey ck: classKeys){
			co.getClassKeys().addElement(ck.cloneStripped(co));
		}
		for (ClassColumn cc: classColumns){
			co.getClassColumns().addElement(cc.cloneStripped(co));
		}
		if (securityAccess != null) co.setSecurityAccess(new ObjectSecurity(securityAccess.getUserOrRoleId(),co,securityAccess.getContextSecLevels()));
		co.setCurrentYear(currentYear);
		return co;
	}

 

	/**
	 * First key element flagged as the natural account, in key order; null when no key element is
	 * flagged.
	 */
	public Element getNaturalAccount() {
		for (Element element: getKeyElements()){
			if (element.isNaturalAccount()) return element;
		}
		return null;
	}
	/**
	 * True as soon as any column allows JE and has colType 0, the same condition
	 * getColumnsforJournals filters on.
	 */
	public boolean isAllowJournals() {
		for (ClassColumn cc : getClassColumns()){
			if (cc.isAllowJE() && cc.getColType() == 0) return true;
		}		
		return false;
	}
	/**
	 * Result is ordered by ClassColumn's natural ordering via Collections.sort, not by vector
	 * position.
	 */
	public Vector<ClassColumn> getColumnsforJournals(){
		Vector <ClassColumn> columns = new Vector<ClassColumn>();
		for (ClassColumn cc : getClassColumns()){
			if (cc.isAllowJE() && cc.getColType() == 0) columns.addElement(cc);
		}
		Collections.sort(columns);
		return columns;				
	}	
	public Vector<ClassColumn> getExtraColumnsforJournals(){
		return getExtraColumnsforJournals(this);
	}
	/**
	 * Static form so callers can collect extra JE columns from any outline; the list is sorted the
	 * same way.
	 */
	public static Vector<ClassColumn> getExtraColumnsforJournals(ClassOutline co){
		Vector <ClassColumn> columns = new Vector<ClassColumn>();
		for (ClassColumn cc : co.getClassColumns()){
			if (! cc.isExtraJEColumn()) continue;
			columns.addElement(cc);
		}
		Collections.sort(columns);
		return columns;				
	}
	/**
	 * Numbers come out in the sorted journal-column order, so position i matches the i-th column
	 * of getColumnsforJournals.
	 */
	public List<Integer> getColumnNumbersForJournals(){
		List<Integer> list = new ArrayList<Integer>();
		for (ClassColumn cc : getColumnsforJournals()){
			list.add(cc.getPhysicalColNo());
		}
		return list;
	}
	
	public List<Integer> getExtraColumnNumbersForJournals(){
		List<Integer> list = new ArrayList<Integer>();
		for (ClassColumn cc : getExtraColumnsforJournals()){
			list.add(cc.getPhysicalColNo());
		}
		return list;
	}	
	
	/**
	 * True if any key uses a generate option other than the predefined element; an outline with no
	 * keys gives false.
	 */
	public boolean isGeneratedSegments() {
		for (ClassKey ck: getClassKeys()){
			if (ck.getGenerateOption() != ClassKey.GENERATE_OPTION_PREDEFINED_ELEMENT) return true;
		}
		return false;
	}
	
	/**
	 * Complement of the predefined keys, so it holds the add-in and concatenated elements returned
	 * by the two methods below, plus any other non-predefined option.
	 */
	public List<Element> getGeneratedElements(){
		List<Element> generated = new ArrayList<Element>();
		for (ClassKey ck: getClassKeys()){
			if (ck.getGenerateOption() == ClassKey.GENERATE_OPTION_PREDEFINED_ELEMENT) continue;
			generated.add(ck.getElement());
		}
		return generated;
	}
	public List<Element> getAddInElements(){
		List<Element> generated = new ArrayList<Element>();
		for (ClassKey ck: getClassKeys()){
			if (ck.getGenerateOption() != ClassKey.GENERATE_OPTION_ADD_IN) continue;
			generated.add(ck.getElement());
		}		
		return generated;
	}
	public List<Element> getConcatenatedElements(){
		List<Element> generated = new ArrayList<Element>();
		for (ClassKey ck: getClassKeys()){
			if (ck.getGenerateOption() != ClassKey.GENERATE_OPTION_CONCATENATE_ELEMENTS) continue;
			generated.add(ck.getElement());
		}		
		return generated;
	}
	/**
	 * Only columns flagged for YTD, sorted by ClassColumn's natural ordering.
	 */
	public Vector<ClassColumn> getYTDClassColumns(){
		Vector <ClassColumn> columns = new Vector<ClassColumn>();
		for (ClassColumn cc : getClassColumns()){
			if (! cc.isIncludeInYTD()) continue;
			columns.addElement(cc);
		}
		Collections.sort(columns);
		return columns;		
	}
	/**
	 * Compares display positions only, so a period at display column 3 is within a to-date column
	 * at 5; neither column's YTD flag is checked.
	 */
	public boolean isPeriodInYTD(ClassColumn toDate,ClassColumn period){
		return (period.getDisplayColNo() <= toDate.getDisplayColNo());
	}
	/**
	 * A column is listed once, either because it disallows allocation updates or because the
	 * version locks it for the year. The version is queried only for columns that allow updates,
	 * so it must be non-null whenever any column does.
	 */
	public List<Integer> getColumnsNoUpdateAllocation(Version version, Year year){
		List<Integer> cols = new ArrayList<Integer>();
		for (ClassColumn cc:getClassColumns()){
			if (!cc.isAllowUpdateAllocations()) cols.add(cc.getPhysicalColNo());
			else if (version.isColumnLocked(this, year, cc)) cols.add(cc.getPhysicalColNo());
		}
		return cols;
	}	
	/**
	 * Unlike the allocation and calculation lists, reforecast restrictions ignore version locks.
	 */
	public List<Integer> getColumnsNoUpdateReforecast(){
		List<Integer> cols = new ArrayList<Integer>();
		for (ClassColumn cc:getClassColumns()){
			if (!cc.isAllowUpdateReforecasts()) cols.add(cc.getPhysicalColNo());
		}
		return cols;
	}
	/**
	 * Same pattern as getColumnsNoUpdateAllocation, using the calculation permission flag.
	 */
	public List<Integer> getColumnsNoUpdateCalculation(Version version, Year year){
		List<Integer> cols = new ArrayList<Integer>();
		for (ClassColumn cc:getClassColumns()){
			if (!cc.isAllowUpdateCalculation()) cols.add(cc.getPhysicalColNo());
			else if (version.isColumnLocked(this, year, cc)) cols.add(cc.getPhysicalColNo());
		}
		return cols;
	}	
	/**
	 * Add-in restrictions are read from the column flag alone, without a version lock check.
	 */
	public List<Integer> getColumnsNoUpdateAddins(){
		List<Integer> cols = new ArrayList<Integer>();
		for (ClassColumn cc:getClassColumns()){
			if (!cc.isAllowUpdateAddIn()) cols.add(cc.getPhysicalColNo());
		}
		return cols;
	}

	/**
	 * colType 0 columns are skipped outright, and so are colType 5 columns whose add-in data type
	 * is 0; every other column number is returned.
	 */
	public List<Integer> getNonNumericColumns(){
		List<Integer> cols = new ArrayList<Integer>();
		for (ClassColumn cc:getClassColumns()){
			if (cc.getColType() == 0) continue;
			//add-in columns with a numeric data type count as numeric
			if (cc.getColType() == 5 && cc.getAddinDataType() == 0) continue;
			
			cols.add(cc.getPhysicalColNo());
		}
		return cols;
	}

	public boolean isUpperCaseJEId() {
		return upperCaseJEId;
	}




	public void setUpperCaseJEId(boolean upperCaseJEId) {
		this.upperCaseJEId = upperCaseJEId;
	}

	/**
	 * Walks every view's add-ins in order and keeps the first occurrence of each, with duplicates
	 * detected through AddIn.equals via contains.
	 */
	public List<AddIn> getAddInAttachedToViews(int addInType) {
		List<AddIn> addIns = new ArrayList<AddIn>();
		for (View view: getViews()){
			for (AddIn addIn:view.getViewDefinition().getViewControl().getAddIns()){
				//a negative type returns all addins; else only addins of the given type
				if (addInType>=0 && addInType != addIn.getType()) continue;
				if (addIns.contains(addIn)) continue;
				addIns.add(addIn);
			}
		}
		return addIns;
	}




	/**
	 * Copied by cloneStripped, unlike the JE display flags above.
	 */
	public boolean isRecalcFormulasInVirtualData() {
		return recalcFormulasInVirtualData;
	}




	public void setRecalcFormulasInVirtualData(boolean recalcFormulasInVirtualData) {
		this.recalcFormulasInVirtualData = recalcFormulasInVirtualData;
	}
	

}
