/*
 * Links a job step's three override strings to three run-time flags, one each for version, class
 * and year. The constructor sets each flag from whether the step already holds a non-blank
 * override. Each flag setter then copies the matching id from the base VersionClassYear into the
 * step, or blanks it. getVersionClassYear merges step overrides and base values part by part, and
 * setVersionClassYear writes a chosen combination back into the step. The step, its override
 * strings and the base value must be non-null at construction, since they are trimmed and
 * dereferenced.
 */
package com.zalvorio.ClientServer.Data.JobScheduler;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;

import java.io.Serializable;
import java.util.Vector;

public class JobSchedulerOverridesCommon implements Serializable, Cloneable, JobScheduleStepParams {
	
	private static final long serialVersionUID = 50000;
	private boolean changed = false;
	private boolean allowRunTimeVersion = true;
	private boolean allowRunTimeClass = true;
	private boolean allowRunTimeYear = true;
	private boolean runTimeVersion = false;
	private boolean runTimeClass = false;
	private boolean runTimeYear = false;
	/**
	 * The candidate lists start empty. initializeLists swaps in new vectors instead of clearing
	 * these, so a vector returned earlier by a getter keeps its elements.
	 */
	private Vector<Version> versions = new Vector<Version>();
	private Vector<Year> years = new Vector<Year>();
	private Vector<ClassOutline> classes = new Vector<ClassOutline>();
	private JobScheduleStep step;
	/**
	 * Base values used for every part whose run-time flag is off, and the source of the id copied
	 * into the step when a flag is switched on.
	 */
	private VersionClassYear versionClassYear;
	
	public JobSchedulerOverridesCommon(JobScheduleStep step, VersionClassYear versionClassYear) {
		this.step = step;
		this.versionClassYear = versionClassYear;
		// override values based on step
		runTimeVersion = step.getOverrideVersion().trim().length() > 0;
		runTimeClass = step.getOverrideClass().trim().length() > 0;
		runTimeYear = step.getOverrideYear().trim().length() > 0;
	}
	
	/**
	 * Builds a new VersionClassYear on each call. For each part, a set flag wraps the step's
	 * override string in a new Version, ClassOutline or Year; otherwise the base object is reused.
	 * Example: with only runTimeYear set and overrideYear "Y1", the result holds the base version
	 * and class plus new Year("Y1").
	 */
	public VersionClassYear getVersionClassYear() {
		VersionClassYear vcy = new VersionClassYear();
		Version version = isRunTimeVersion() ? new Version(step.getOverrideVersion()) : versionClassYear.getVersion();
		ClassOutline co = isRunTimeClass() ? new ClassOutline(step.getOverrideClass()) : versionClassYear.getClassOutline();
		Year year  = isRunTimeYear() ? new Year(step.getOverrideYear()) : versionClassYear.getYear();
		vcy.setVersion(version);
		vcy.setClassOutline(co);
		vcy.setYear(year);
		return vcy;
	}

	public void setVersionClassYear(VersionClassYear vcy) {
		// All three overrides are blanked first, so any part whose flag is off ends up empty even
		// if it held a value before. Only flagged parts are then read from vcy, so its unflagged
		// parts may be null.
		step.setOverrideVersion("");
		step.setOverrideClass("");
		step.setOverrideYear("");
		if (isRunTimeVersion()) {
			step.setOverrideVersion(vcy.getVersion().getVersionId());
		}
		if (isRunTimeClass()) {
			step.setOverrideClass(vcy.getClassOutline().getClassId());
		}
		if (isRunTimeYear()) {
			step.setOverrideYear(vcy.getYear().getYear());
		}
	}

	public boolean isRunTimeVersion() {
		return runTimeVersion;
	}

	public void setRunTimeVersion(boolean runTimeVersion) {
		this.runTimeVersion = runTimeVersion;
		// Keeps the step in line with the flag: on copies the base version id into the step, off
		// blanks it. A later constructor call on the same step therefore derives the same flag.
		if (runTimeVersion) {
			step.setOverrideVersion(versionClassYear.getVersion().getVersionId());
		} else {
			step.setOverrideVersion("");
		}
	}

	public boolean isRunTimeClass() {
		return runTimeClass;
	}

	public void setRunTimeClass(boolean runTimeClass) {
		this.runTimeClass = runTimeClass;
		// Same pairing as setRunTimeVersion, using the base class id.
		if (runTimeClass) {
			step.setOverrideClass(versionClassYear.getClassOutline().getClassId());
		} else {
			step.setOverrideClass("");
		}
	}

	public boolean isRunTimeYear() {
		return runTimeYear;
	}

	public void setRunTimeYear(boolean runTimeYear) {
		this.runTimeYear = runTimeYear;
		// Same pairing again, using the base year value.
		if (runTimeYear) {
			step.setOverrideYear(versionClassYear.getYear().getYear());
		} else {
			step.setOverrideYear("");
		}
	}
	
	public boolean isChanged() {
		return changed;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}

	public Vector<Version> getVersions() {
		return versions;
	}

	public void setVersions(Vector<Version> versions) {
		this.versions = versions;
	}

	public Vector<Year> getYears() {
		return years;
	}

	public void setYears(Vector<Year> years) {
		this.years = years;
	}

	public Vector<ClassOutline> getClasses() {
		return classes;
	}

	public void setClasses(Vector<ClassOutline> classes) {
		this.classes = classes;
	}

	@Override
	public JobScheduleStep getJobScheduleStep() {
		return step;
	}

	/**
	 * Replaces only the reference; the run-time flags keep the values derived from the earlier
	 * step and are not recomputed.
	 */
	@Override
	public void setJobScheduleStep(JobScheduleStep step) {
		this.step = step;
	}

	@Override
	public void initializeLists() {
		versions = new Vector<Version>();
		years = new Vector<Year>();
		classes = new Vector<ClassOutline>();

	}

	public boolean isAllowRunTimeVersion() {
		return allowRunTimeVersion;
	}

	public void setAllowRunTimeVersion(boolean allowRunTimeVersion) {
		this.allowRunTimeVersion = allowRunTimeVersion;
	}

	public boolean isAllowRunTimeClass() {
		return allowRunTimeClass;
	}

	public void setAllowRunTimeClass(boolean allowRunTimeClass) {
		this.allowRunTimeClass = allowRunTimeClass;
	}

	public boolean isAllowRunTimeYear() {
		return allowRunTimeYear;
	}

	public void setAllowRunTimeYear(boolean allowRunTimeYear) {
		this.allowRunTimeYear = allowRunTimeYear;
	}
	

}
