/*
 * Describes one reforecast run: which VersionClassYear data is read as source and to-date input,
 * which is written as target, and the options that steer the copy, plus audit, execution and
 * security state. Identity is the reforecast id compared without regard to case; compareTo,
 * equals, getObjectId and toString all go through it. Security checks read levels from the
 * ObjectSecurity given to setSecurityAccess, so that must be set before isViewable or isExecutable
 * is called. For process monitoring the object reports its target VersionClassYear and lazily
 * creates its own ProcessRecord.
 */
package com.zalvorio.ClientServer.Data.ModelAdmin.Operations;

import com.zalvorio.ClientServer.Data.Locking.StandardLockable;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Dependency;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ClassElementRange;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeSelection;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.Monitorable;
import com.zalvorio.ClientServer.Interfaces.OpsProcess;
import com.zalvorio.ClientServer.Interfaces.Secureable;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class Reforecast extends StandardLockable implements Serializable, XMLConvert, Comparable, Secureable, Monitorable, OpsProcess {


	/**
	 * Orders by reforecast id ignoring case, so "RF1" and "rf1" compare as 0. Any non-Reforecast
	 * argument, including null, yields -1. When both are reforecasts, both ids must be non-null or
	 * compareToIgnoreCase throws.
	 */
	public int compareTo(Object o) {
		if (o instanceof Reforecast) {
			return  getReforecastId().compareToIgnoreCase(((Reforecast)o).getReforecastId());
		}
		else {
			return -1;
		}
	}

	@Override
	public boolean equals(Object o) {
		// Equality follows compareTo, so two reforecasts whose ids differ only in case are equal,
		// and a non-Reforecast is never equal.
		return (compareTo(o)==0);
	}

	/**
	 * The id is the only value set here; every other field keeps its declared default.
	 */
	public Reforecast(String reforecastId) {
		super();
		setReforecastId(reforecastId);
	}

	/**
	 * Context codes passed to ObjectSecurity.getContextSecLevel; only DEFINITION and EXECUTE are
	 * read in this class.
	 */
	public static final int SECURITY_CONTEXT_CREATE = 0;
	public static final int SECURITY_CONTEXT_DEFINITION = 1;
	public static final int SECURITY_CONTEXT_EXECUTE = 2;
	/**
	 * Codes for lineItemTreatment; the field starts at REFORECAST_LINE_ITEMS_COPY_FROM_SOURCE.
	 */
	public static final int REFORECAST_LINE_ITEMS_IGNORE = 0;
	public static final int REFORECAST_LINE_ITEMS_COPY_FROM_SOURCE = 1;
	public static final int REFORECAST_LINE_ITEMS_REFORECAST = 2;

	@Override
	public String getObjectType() {
		return "Reforecast";
	}

	@Override
	public String getObjectItem() {
		return "";		
	}

	/**
	 * The lockable object id is the reforecast id, and setObjectId writes that same field.
	 */
	@Override
	public String getObjectId() {
		return getReforecastId();
	}

	@Override
	public String getObjectContext() {
		return "";
	}

	@Override
	public void stripDataNotNeededForLock() {
		
	}
	
	@Override
	public Vector<ObjectSecurity> getUserSecurity() {
		return userSecurity;
	}
	@Override
	public Vector<ObjectSecurity> getRoleSecurity() {
		return roleSecurity;
	}



	@Override
	public ProcessRecord getProcessRecord() {
		// Created on first request with 0, null and this reforecast, then reused. A record
		// supplied through setProcessRecord replaces it, and setting null makes the next call
		// build a new one.
		if (processRecord==null) {
			processRecord = new ProcessRecord(0,null,this);
		}
		return processRecord;
	}


	@Override
	public void setProcessRecord(ProcessRecord processRecord) {
		this.processRecord = processRecord;
	}

	@Override
	public void setObjectId(String id) {
		setReforecastId(id);
	}

	@Override
	public void setUserSecurity(Vector<ObjectSecurity> us) {
		userSecurity = us;

	}

	@Override
	public void setRoleSecurity(Vector<ObjectSecurity> rs) {
		roleSecurity = rs;

	}



	@Override
	public String toXML() {
		return "";
	}

	@Override
	public boolean fromXML(String xmlString) {
		return false;
	}

	private String reforecastId;


	private String comment = "";

	/**
	 * Non-null defaults: an empty User here and, below, the time the object was constructed.
	 */
	private User whoLastUpdated = new User();

	private Date whenLastUpdated = new Date();

	private User whoLastExecuted = new User();

	/**
	 * Stays null until setWhenLastExecuted is called, unlike whenLastUpdated.
	 */
	private Date whenLastExecuted;

	private VersionClassYear sourceVersionClassYear = new VersionClassYear();

	private VersionClassYear toDateVersionClassYear = new VersionClassYear();

	private VersionClassYear targetVersionClassYear = new VersionClassYear();

	private boolean clearExistingTargetData = false;

	private boolean forceTargetToPercentOfSource = false;

	/**
	 * Defaults to 100.0; held separately from the forceTargetToPercentOfSource flag, which starts
	 * false.
	 */
	private double forcePercent = 100.0;

	/**
	 * Placeholder column over an outline with an empty name, so getToDatePeriod is non-null before
	 * a period is chosen.
	 */
	private ClassColumn toDatePeriod = new ClassColumn(new ClassOutline(""),"",0);

	private boolean currentPeriod = false;

	/**
	 * Starts true, like copyNonYTDColumns below, while the other option flags start false.
	 */
	private boolean lockToDatePeriods = true;
	
	private boolean copyNonYTDColumns = true;

	private int lineItemTreatment = REFORECAST_LINE_ITEMS_COPY_FROM_SOURCE;

	private boolean forceBalanceEqualToLineItems = false;

	private TreeNodeSelection treeNodeSelection = new TreeNodeSelection();

	private List<ClassElementRange> ranges = new ArrayList<ClassElementRange>();

	private boolean retainLock = false;

	private boolean changed = false;

	private boolean criticalDependencies = false;

	private boolean executing = false;

	private boolean cancelRequested = false;

	/**
	 * Left null here; getProcessRecord fills it on demand.
	 */
	private ProcessRecord processRecord;

	private Vector<Dependency> dependencies = new Vector<Dependency>();

	/**
	 * No default; isViewable and isExecutable dereference it, so it has to be set first.
	 */
	private ObjectSecurity securityAccess;

	private Vector<ObjectSecurity> roleSecurity = new Vector<ObjectSecurity>();
	private Vector<ObjectSecurity> userSecurity = new Vector<ObjectSecurity>();

	public String getReforecastId() {
		return reforecastId;
	}

	public void setReforecastId(String reforecastId) {
		this.reforecastId = reforecastId;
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
	public boolean isViewable() {
		// Viewable when the level for SECURITY_CONTEXT_DEFINITION is at least 2; a level of 1
		// returns false.
		if ( getSecurityAccess().getContextSecLevel( SECURITY_CONTEXT_DEFINITION ) >= 2 ) return true;
		return false;
	}

	public boolean isExecutable( ) {
		// Executable when the level for SECURITY_CONTEXT_EXECUTE is at least 6, so a level of 5
		// returns false. This threshold is independent of the one in isViewable.
		if ( getSecurityAccess().getContextSecLevel( SECURITY_CONTEXT_EXECUTE ) >= 6 ) return true;
		return false;
	}

	@Override
	public boolean isUpdateData() {
		return true;
	}

	@Override
	public VersionClassYear getVersionClassYear() {
		// The monitored VersionClassYear is the target one, not the source or to-date one.
		return getTargetVersionClassYear();
	}

	public VersionClassYear getSourceVersionClassYear() {
		return sourceVersionClassYear;
	}

	public void setSourceVersionClassYear(VersionClassYear sourceVersionClassYear) {
		this.sourceVersionClassYear = sourceVersionClassYear;
	}

	public VersionClassYear getToDateVersionClassYear() {
		return toDateVersionClassYear;
	}

	public void setToDateVersionClassYear(VersionClassYear toDateVersionClassYear) {
		this.toDateVersionClassYear = toDateVersionClassYear;
	}

	public VersionClassYear getTargetVersionClassYear() {
		return targetVersionClassYear;
	}

	public void setTargetVersionClassYear(VersionClassYear targetVersionClassYear) {
		this.targetVersionClassYear = targetVersionClassYear;
	}

	public boolean isClearExistingTargetData() {
		return clearExistingTargetData;
	}

	public void setClearExistingTargetData(boolean clearExistingTargetData) {
		this.clearExistingTargetData = clearExistingTargetData;
	}

	public boolean isForceTargetToPercentOfSource() {
		return forceTargetToPercentOfSource;
	}

	public void setForceTargetToPercentOfSource(boolean forceTargetToPercentOfSource) {
		this.forceTargetToPercentOfSource = forceTargetToPercentOfSource;
	}

	public double getForcePercent() {
		return forcePercent;
	}

	public void setForcePercent(double forcePercent) {
		this.forcePercent = forcePercent;
	}

	public ClassColumn getToDatePeriod() {
		return toDatePeriod;
	}

	public void setToDatePeriod(ClassColumn toDatePeriod) {
		this.toDatePeriod = toDatePeriod;
	}

	public boolean isLockToDatePeriods() {
		return lockToDatePeriods;
	}

	public void setLockToDatePeriods(boolean lockToDatePeriods) {
		this.lockToDatePeriods = lockToDatePeriods;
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

	public List<ClassElementRange> getLimitRanges() {
		// Returns a new list of only the ranges that actually limit the selection. A range is
		// dropped when isAll is true or when its from or to bound is blank after trimming. For
		// example, from "A" to "  " is dropped, while from "A" to "C" is kept. The stored list is
		// not altered, and an empty input gives an empty result.
		List<ClassElementRange> validRanges = new ArrayList<ClassElementRange>();
		for (ClassElementRange range : getRanges()) {
			if ((range.isAll())||(range.getRange().getFromRange().trim().length()==0)||(range.getRange().getToRange().trim().length()==0)) {
				// exclude
			}
			else {
				validRanges.add(range);
			}
		}		
		return validRanges;
	}

	public void setRanges(List<ClassElementRange> ranges) {
		this.ranges = ranges;
	}

	public boolean isCurrentPeriod() {
		return currentPeriod;
	}

	public void setCurrentPeriod(boolean currentPeriod) {
		this.currentPeriod = currentPeriod;
	}

	@Override
	public String toString() {
		// Returns the id as is, which is null if the object was built with a null id.
		return getReforecastId();
	}

	private static final long serialVersionUID = 50000L;

	public boolean isVCYOverlap() {
		// True when any two of source, to-date and target are equal by VersionClassYear.equals;
		// for example, equal source and target give true even if to-date differs. False only when
		// all three are distinct.
		if (sourceVersionClassYear.equals(targetVersionClassYear)) {
			return true;
		}
		if (sourceVersionClassYear.equals(toDateVersionClassYear)) {
			return true;
		}
		if (toDateVersionClassYear.equals(targetVersionClassYear)) {
			return true;
		}
		return false;
	}

	public boolean isCopyNonYTDColumns() {
		return copyNonYTDColumns;
	}

	public void setCopyNonYTDColumns(boolean copyNonYTDColumns) {
		this.copyNonYTDColumns = copyNonYTDColumns;
	}

	public int getLineItemTreatment() {
		return lineItemTreatment;
	}

	public void setLineItemTreatment(int lineItemTreatment) {
		this.lineItemTreatment = lineItemTreatment;
	}

	public boolean isForceBalanceEqualToLineItems() {
		return forceBalanceEqualToLineItems;
	}

	public void setForceBalanceEqualToLineItems(boolean forceBalanceEqualToLineItems) {
		this.forceBalanceEqualToLineItems = forceBalanceEqualToLineItems;
	}

}
