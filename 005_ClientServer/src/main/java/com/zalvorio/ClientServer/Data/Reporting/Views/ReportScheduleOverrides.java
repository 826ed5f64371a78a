/*
 * Holds the run-time overrides for one scheduled report step: the version, year, column and target
 * user to run with, and whether results are stored, distributed, printed or overwritten. The
 * constructor copies the report definition's run-time flags into this object. Setters for the
 * version, year, overwrite flag and target user also write into the JobScheduleStep, so a step
 * must be set before any of them is called. All other setters change only this object. The lists
 * of versions, years, columns, users and print services are held separately from the chosen
 * values.
 */
package com.zalvorio.ClientServer.Data.Reporting.Views;

import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleStep;
import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleStepParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportDefinition;
import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.Data.Session.User;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ReportScheduleOverrides implements Serializable, Cloneable, JobScheduleStepParams
{
	private static final long		serialVersionUID		= 50000L;

	/**
	 * Only setChanged writes this flag; no other setter here sets it.
	 */
	private boolean					changed					= false;

	/**
	 * The constructor overwrites these five flags from the report definition, so their starting
	 * values here last only until construction ends.
	 */
	private boolean					isRunTimeVersion		= false;

	private boolean					isRunTimeClassViewColumn= false;

	private boolean					isRunTimeYear			= false;

	private boolean					isSourceClass			= true;

	private boolean					isDistributableResults	= false;

	/**
	 * The lists start empty. The setters keep the caller's list object itself, and initializeLists
	 * swaps in fresh ones.
	 */
	private List<Version>			versions				= new Vector<Version>();
	private List<Year>				years					= new Vector<Year>();
	private List<ClassColumn>		classColumns			= new Vector<ClassColumn>();
	private List<ViewColumn>		viewColumns				= new Vector<ViewColumn>();
	private List<User>				users					= new Vector<User>();				// *** in Vector, do we allow any user, or a pre-defined list?
	private List<String>			availablePrintServices	= new ArrayList<String>();

	private Year					currentYear				= new Year("");
	/**
	 * Runs during field initialization and starts as the same placeholder that classColumn is
	 * assigned by its later declaration.
	 */
	private ClassColumn				currentClassColumn		= ClassColumn.placeHolderClassColumn;
	/**
	 * Runs during field initialization and starts as the same placeholder that viewColumn is
	 * assigned by its later declaration.
	 */
	private ViewColumn				currentViewColumn		= ViewColumn.placeHolderViewColumn;
	private User					currentUser				= new User();

	/**
	 * These start as blank objects or shared placeholders, so each getter returns a non-null value
	 * before anything is chosen.
	 */
	private Version					version					= new Version("");
	private ClassColumn				classColumn				= ClassColumn.placeHolderClassColumn;
	private ViewColumn				viewColumn				= ViewColumn.placeHolderViewColumn;
	private Year					year					= new Year("");
	/**
	 * Of these options, only overwritePreviousResults and targetUser are passed on to the step by
	 * their setters.
	 */
	private boolean					overrideDisposition		= false;

	private boolean					storeResults			= true;
	private boolean					distributeResults		= false;
	private boolean					printResults			= false;
	private String					printService			= "";								// list of available print services?
	private boolean					overwritePreviousResults= true;
	private User					targetUser				= new User();

	/**
	 * Four setters write through this reference; while it is null, those setters throw
	 * NullPointerException.
	 */
	private JobScheduleStep			step;

	// Constructor
	public ReportScheduleOverrides(JobScheduleStep step, Report report)
	{
		this.step = step;

		// The report, its definition, report control and distribution must all be non-null, or
		// this constructor throws NullPointerException.
		ReportDefinition rp = report.getReportDefinition();
		setRunTimeVersion(rp.isRunTimeVersion());
		setRunTimeColumn(rp.isRunTimeColumns());
		setRunTimeYear(rp.isRunTimeYear());
		// A column source type of 0 gives true, and any other value gives false; for example, 1
		// sets isSourceClass to false.
		setSourceClass(rp.getReportControl().getColumnSourceType() == 0 ? true : false);
		setDistributableResults(rp.getReportDistribution().isValidDistribution());
	}

	public boolean isRunTimeVersion() { return isRunTimeVersion; }
	public void setRunTimeVersion(boolean isRunTimeVersion) { this.isRunTimeVersion = isRunTimeVersion; }

	public boolean isRunTimeColumn() { return isRunTimeClassViewColumn; }
	public void setRunTimeColumn(boolean isRunTimeClassViewColumn) { this.isRunTimeClassViewColumn = isRunTimeClassViewColumn; }

	public boolean isRunTimeYear() { return isRunTimeYear; }
	public void setRunTimeYear(boolean isRunTimeYear) { this.isRunTimeYear = isRunTimeYear; }

	public boolean isSourceClass() { return isSourceClass; }
	public void setSourceClass(boolean isSourceClass) { this.isSourceClass = isSourceClass; }

	public boolean isDistributableResults() { return isDistributableResults; }
	public void setDistributableResults(boolean isDistributableResults) { this.isDistributableResults = isDistributableResults; }

	public List<Version> getVersions() { return versions; }
	public void setVersions(List<Version> versions) { this.versions = versions; }

	public List<Year> getYears() { return years; }
	public void setYears(List<Year> years) { this.years = years; }

	public List<ClassColumn> getClassColumns() { return classColumns; }
	public void setClassColumns(List<ClassColumn> classColumns) { this.classColumns = classColumns; }

	public List<ViewColumn> getViewColumns() { return viewColumns; }
	public void setViewColumns(List<ViewColumn> viewColumns) { this.viewColumns = viewColumns; }

	public List<User> getUsers() { return users; }
	public void setUsers(List<User> users) { this.users = users; }
	
	public List<String> getAvailablePrintServices() { return availablePrintServices; }
	public void setAvailablePrintServices(List<String> availablePrintServices) { this.availablePrintServices = availablePrintServices; }

	public Version getVersion() { return version; }
	/**
	 * The field is assigned first, then the version id is copied to the step; a null version is
	 * stored and then throws at getVersionId.
	 */
	public void setVersion(Version version) { this.version = version; step.setOverrideVersion(version.getVersionId()); }

	public ClassColumn getClassColumn() { return classColumn; }
	/**
	 * Column choices stay only in this object; nothing here forwards them to the step.
	 */
	public void setClassColumn(ClassColumn classColumn) { this.classColumn = classColumn; }

	public ViewColumn getViewColumn() { return viewColumn; }
	public void setViewColumn(ViewColumn viewColumn) { this.viewColumn = viewColumn; }

	public Year getYear() { return year; }
	/**
	 * As with setVersion, the field changes before the step does, and the step receives
	 * year.getYear() instead of the Year object.
	 */
	public void setYear(Year year) { this.year = year; step.setOverrideYear(year.getYear()); }

	public boolean isOverrideDisposition() { return overrideDisposition; }
	public void setOverrideDisposition(boolean overrideDisposition) { this.overrideDisposition = overrideDisposition; }

	public boolean isStoreResults() { return storeResults; }
	public void setStoreResults(boolean storeResults) { this.storeResults = storeResults; }

	public boolean isDistributeResults() { return distributeResults; }
	public void setDistributeResults(boolean distributeResults) { this.distributeResults = distributeResults; }

	public boolean isPrintResults() { return printResults; }
	public void setPrintResults(boolean printResults) { this.printResults = printResults; }

	public String getPrintService() { return printService; }
	public void setPrintService(String printService) { this.printService = printService; }

	public boolean isOverwritePreviousResults() { return overwritePreviousResults; }
	/**
	 * Keeps the local flag and the step's replace-previous-output setting equal, as long as both
	 * are written only through this setter.
	 */
	public void setOverwritePreviousResults(boolean overwritePreviousResults) { this.overwritePreviousResults = overwritePreviousResults; step.setReplacePreviousOutput(overwritePreviousResults); }

	public User getTargetUser() { return targetUser; }
	/**
	 * The step receives only the user's name, taken from getUserName.
	 */
	public void setTargetUser(User targetUser) { this.targetUser = targetUser; step.setOutputUser(targetUser.getUserName()); }


	// getters setters
	public Year getCurrentYear()
	{
		return currentYear;
	}

	public void setCurrentYear(Year currentYear)
	{
		this.currentYear = currentYear;
	}

	public ClassColumn getCurrentClassColumn()
	{
		return currentClassColumn;
	}

	public void setCurrentClassColumn(ClassColumn currentClassColumn)
	{
		this.currentClassColumn = currentClassColumn;
	}

	public ViewColumn getCurrentViewColumn()
	{
		return currentViewColumn;
	}

	public void setCurrentViewColumn(ViewColumn currentViewColumn)
	{
		this.currentViewColumn = currentViewColumn;
	}

	public User getCurrentUser()
	{
		return currentUser;
	}

	public void setCurrentUser(User currentUser)
	{
		this.currentUser = currentUser;
	}

	@Override
	public String toString()
	{
		return "XXX";
	}

	public boolean isChanged()
	{
		return changed;
	}

	public void setChanged(boolean changed)
	{
		this.changed = changed;
	}

	@Override
	public JobScheduleStep getJobScheduleStep()
	{
		return step;
	}

	@Override
	public void setJobScheduleStep(JobScheduleStep step)
	{
		// Values already written to the old step are not copied over; only later setter calls
		// reach the new one.
		this.step = step;
	}

	@Override
	public void initializeLists()
	{
		// Each list is replaced with a new empty one, and any list obtained earlier from a getter
		// keeps its old contents and is no longer held here.
		versions = new Vector<Version>();
		years = new Vector<Year>();
		classColumns = new Vector<ClassColumn>();
		viewColumns = new Vector<ViewColumn>();
		users = new Vector<User>();
		availablePrintServices = new ArrayList<String>();
	}
}
