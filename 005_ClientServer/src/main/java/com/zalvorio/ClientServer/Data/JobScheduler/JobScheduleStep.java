/*
 * Holds the settings of one numbered step in a job schedule, the version, class and year override
 * strings, and the start, finish and outcome of its last run. A step's identity is its schedule
 * plus its sequence number, so equals ignores every other field. An optional parameter object
 * implementing JobScheduleStepParams keeps a reference back to the step.
 * JobSchedulerOverridesCommon reads and rewrites the three override strings through the accessors
 * here. Cloning copies every field shallowly, then moves the copy onto a fresh schedule object.
 */
package com.zalvorio.ClientServer.Data.JobScheduler;

import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Interfaces.Monitorable;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.Date;

/** handles a job schedule step */ 
public class JobScheduleStep implements Serializable, XMLConvert, Monitorable, Cloneable {

	private static final long serialVersionUID = 50000;
	// variables
	private JobSchedule jsSched;
	/**
	 * Position of the step within its schedule; together with jsSched it forms the identity that
	 * equals compares.
	 */
	private int seqNo;
	/**
	 * String fields start as empty strings rather than null, so code that trims them works on a
	 * freshly built step, such as the JobSchedulerOverridesCommon constructor.
	 */
	private String objectType = "";
	private String objectId = "";
	private String objectSubId = "";
	private String schedulableClass = "";
	private String UIClass = "";
	private boolean allowAdditionalParams = true;
	private String outputUser = "";
	private boolean replacePreviousOutput = true;
	private String databaseProcedure = "";
	/**
	 * An override holding only blanks counts as unset: JobSchedulerOverridesCommon treats a value
	 * as active only when its trimmed length is above zero, so " " is inactive and "V1" is active.
	 */
	private String overrideVersion = "";
	private String overrideClass = "";
	private String overrideYear = "";
	/**
	 * Null until a caller sets it; an implementation such as JobSchedulerOverridesCommon points
	 * back at this step, so the two objects reference each other.
	 */
	private JobScheduleStepParams additionalParams = null;
	/**
	 * Changed only through setAdditonalParamsLoaded; assigning additionalParams does not touch it.
	 */
	private boolean additonalParamsLoaded = false;
	private boolean stopOnFailure = false;
	private Date lastStart = null;
	private Date lastFinish = null;
	private boolean wasLastRunSuccessful = false;
	private ProcessRecord processRecord = null;
	
	// methods
	public JobScheduleStep(JobSchedule jsSched, int seqNo) {
		this.jsSched = jsSched;
		this.seqNo = seqNo;
	}
	
	/**
	 * super.clone copies every field by reference, so the copy shares the Date, parameter and
	 * process record objects with this step. Only the schedule is replaced, by a new JobSchedule
	 * carrying the same schedule id and user name. The current schedule must be non-null because
	 * it is dereferenced here.
	 */
	@Override
	public JobScheduleStep clone() throws CloneNotSupportedException {
		// returns a clone of job schedule step except it points to an empty job schedule
		JobScheduleStep clonedStep = (JobScheduleStep) super.clone();
		clonedStep.setJobSchedule(new JobSchedule(this.getJobSchedule().getScheduleId(), this.getJobSchedule().getUserName(), "", null));
		return clonedStep;
	}
	
	/**
	 * Steps are equal when their schedules are equal and their sequence numbers match. For
	 * example, two step-3 objects of the same schedule with different object ids are equal. The
	 * argument's jsSched must be non-null, since its equals is called.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof JobScheduleStep)) return false;
		JobScheduleStep in = (JobScheduleStep) o;
		if (in.jsSched.equals(this.jsSched) && in.seqNo==this.seqNo) return true;
		return false;
	}
	
	public String toXML() {
		return "";
	}

	public boolean fromXML(String xml) {
		return false;
	}
	
	// getters and setters
	public String getObjectType() {
		return objectType;
	}
	public String getObjectId() {
		return objectId;
	}
	public void setProcessRecord(ProcessRecord pr) {
		processRecord = pr;
	}
	public ProcessRecord getProcessRecord() {
		return processRecord;
	}
	public JobSchedule getJobSchedule() {
		return jsSched;
	}
	public int getSeqNo() {
		return seqNo;
	}
	public String getObjectSubId() {
		return objectSubId;
	}
	public String getSchedulableClass() {
		return schedulableClass;
	}
	public boolean allowAdditionalParams() {
		return allowAdditionalParams;
	}
	public String getOutputUser() {
		return outputUser;
	}
	public boolean replacePreviousOutput() {
		return replacePreviousOutput;
	}
	public String getDatabaseProcedure() {
		return databaseProcedure;
	}
	public boolean stopOnFailure() {
		return stopOnFailure;
	}
	public Date getLastStart() {
		return lastStart;
	}
	public Date getLastFinish() {
		return lastFinish;
	}
	public boolean wasLastRunSuccessful() {
		return wasLastRunSuccessful;
	}
	/**
	 * Replacing the schedule changes the step's identity for equals; clone relies on this to
	 * attach the copy to its new schedule.
	 */
	public void setJobSchedule(JobSchedule jsSched) {
		this.jsSched = jsSched;
	}
	public void setSeqNo(int seqNo) {
		this.seqNo = seqNo;
	}
	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}
	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}
	public void setObjectSubId(String objectSubId) {
		this.objectSubId = objectSubId;
	}
	public void setSchedulableClass(String objectClass) {
		this.schedulableClass = objectClass;
	}
	public void setAllowAdditionalParams(boolean allowAdditionalParams) {
		this.allowAdditionalParams = allowAdditionalParams;
	}
	public void setOutputUser(String outputUser) {
		this.outputUser = outputUser;
	}
	public void setReplacePreviousOutput(boolean replacePreviousOutput) {
		this.replacePreviousOutput = replacePreviousOutput;
	}
	public void setDatabaseProcedure(String databaseProcedure) {
		this.databaseProcedure = databaseProcedure;
	}
	public void setStopOnFailure(boolean stopOnFailure) {
		this.stopOnFailure = stopOnFailure;
	}
	public void setLastStart(Date lastStart) {
		this.lastStart = lastStart;
	}
	public void setLastFinish(Date lastFinish) {
		this.lastFinish = lastFinish;
	}
	public void setWasLastRunSuccessful(boolean wasLastRunSuccessful) {
		this.wasLastRunSuccessful = wasLastRunSuccessful;
	}
	public JobScheduleStepParams getAdditionalParams() {
		return additionalParams;
	}
	public void setAdditionalParams(JobScheduleStepParams additionalParams) {
		this.additionalParams = additionalParams;
	}

	public String getOverrideVersion() {
		return overrideVersion;
	}

	public void setOverrideVersion(String overrideVersion) {
		this.overrideVersion = overrideVersion;
	}

	public String getOverrideClass() {
		return overrideClass;
	}

	public void setOverrideClass(String overrideClass) {
		this.overrideClass = overrideClass;
	}

	public String getOverrideYear() {
		return overrideYear;
	}

	public void setOverrideYear(String overrideYear) {
		this.overrideYear = overrideYear;
	}

	/**
	 * Display text for whether additional parameters are allowed: "Yes" when allowAdditionalParams
	 * is true, otherwise "N/A". No other field affects it.
	 */
	@Override
	public String toString() {
		if (allowAdditionalParams()) {
			return "Yes";
		} else {
			return "N/A";
		}
		
	}

	public String getUIClass() {
		return UIClass;
	}

	public void setUIClass(String UIClass) {
		this.UIClass = UIClass;
	}

	public boolean isAdditonalParamsLoaded() {
		return additonalParamsLoaded;
	}

	public void setAdditonalParamsLoaded(boolean additonalParamsListsLoaded) {
		this.additonalParamsLoaded = additonalParamsListsLoaded;
	}

}
