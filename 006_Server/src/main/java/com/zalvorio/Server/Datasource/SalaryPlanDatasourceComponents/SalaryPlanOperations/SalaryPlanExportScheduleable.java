/*
 * Lets Salary Plan export (summary or detail) and import run as job-scheduler steps.
 * getAvailableItems offers three items, the object ids of a summary and a detail SPExport plus
 * "Import", but only to a salary-plan user who passes the role check and has application area 6.
 * execute sends each step to export or iimport by its object id. Both repeat the user check at run
 * time and take the default version and current year from retrieveAdditionalParameters. They then
 * look up the matching operation and run it through the salary plan datasource, with
 * process-record initialization before and completion after. Nothing is stored per step, so each
 * run uses the version flagged default and the year flagged current when it runs.
 */
package com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanOperations;

import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleItems;
import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleStep;
import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleStepParams;
import com.zalvorio.ClientServer.Data.JobScheduler.JobSchedulerOverridesCommon;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.ProcessMonitor.GenericProcessMonitor;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.ExportParameters;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.ImportParameters;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPExport;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperation;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationStd;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanUser;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.ProcessMonitor.ProcessMonitorUtilities;
import com.zalvorio.Server.Datasource.SalaryPlanDatasource;
import com.zalvorio.Server.JobScheduler.JobScheduleProgress;
import com.zalvorio.Server.JobScheduler.Scheduleable;
import com.zalvorio.Server.Managers.Translator;

import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class SalaryPlanExportScheduleable implements Scheduleable {

	@Override
	public boolean isAdditionalParams() {
		// Returning true makes the guard in retrieveAdditionalParameters always pass.
		return true;
	}

	@Override
	public void storeAdditionalParameters(Application application, DBConnection connection, JobScheduleStep jsStep, JobScheduleStepParams params) throws Exception {
		// Don't do anything, there should be no parameters
		return;
	}

	@Override
	public JobScheduleStepParams retrieveAdditionalParameters(Application application, DBConnection connection, JobScheduleStep jsStep, Session session, boolean nolists) throws Exception {
		if (!isAdditionalParams()) {
			return null;
		}
		SalaryPlanDatasource ds = application.getSalaryPlanDataSource();
		User user = session.getUser();
		
		new SPExport(jsStep.getObjectId().indexOf("Summary") > 0);
		Vector<SalaryPlanVersion> spVersions = ds.getVersions(application, connection, user);
		Vector<Version> versions = new Vector<Version>();
		// These blank objects stay in place when no version is flagged default or no year is
		// flagged current. If several are flagged, the last one in list order wins.
		Version currentVersion = new Version(""); 
		for (SalaryPlanVersion spVersion : spVersions) {
			versions.add(spVersion.getVersion());
			if (spVersion.isDefault()) {
				currentVersion = spVersion.getVersion();
			}
		}
		Vector<SalaryPlanYear> spYears = ds.getAllYears(application, connection);
		Vector<Year> years = new Vector<Year>();
		Year currentYear = new Year("");
		for (SalaryPlanYear spYear : spYears) {
			years.add(spYear.getYear());
			if (spYear.isCurrent()) {
				currentYear = spYear.getYear();
			}
		}
		// This is a non-class process, so we cannot use classes as params
		VersionClassYear versionClassYear = new VersionClassYear(currentVersion, new ClassOutline(""), currentYear);
		// The overrides carry the step, the default version/current year pair, and the full lists
		// of versions and years. Run-time class choice is turned off because the class is blank.
		JobSchedulerOverridesCommon overrides = new JobSchedulerOverridesCommon(jsStep, versionClassYear);
		overrides.setAllowRunTimeClass(false);
		overrides.setVersions(versions);
		overrides.setYears(years);
		
		return overrides;
	}

	@Override
	public void removeAdditionalParameters(Application application, DBConnection connection, JobScheduleStep jsStep) throws Exception {
		// Don't do anything
		return;
	};

	@Override
	public JobScheduleItems getAvailableItems(Application application, DBConnection connection, String typeName, User user, boolean additionalParams) throws Exception {
		JobScheduleItems items = new JobScheduleItems ("Salary Plan", true);
		// Check the user
		Vector<SalaryPlanUser> allUsers = application.getSalaryPlanDataSource().getUsers(application, connection);
		// Vector.indexOf calls equals on the passed User against each SalaryPlanUser, so whether a
		// match is found depends on that equals method.
		int index = allUsers.indexOf(user);
		if (index < 0) {
			return items;
		}
		SalaryPlanUser auser = allUsers.get(index);
		// A user is refused only when both values are non-zero. For example, plan user type 0 with
		// major role 3 passes, while type 2 with role 3 is refused.
		if (auser.getPlanUserType() != 0 && auser.getMajorRole() != 0) {
			return items;
		}
		// Even a user who passes the role check needs application area 6; otherwise the item list
		// stays empty.
		if (!auser.hasAppArea(6)) {
			return items;
		}

		// Three one-element items are added in order: the summary export id, the detail export id,
		// then the literal "Import".
		SPExport spExport = new SPExport(true);
		String [] symmaryItem = new String[1];
		symmaryItem[0] = spExport.getObjectId();
		items.addItem(symmaryItem);
		spExport = new SPExport(false);
		String [] detailItem = new String[1];
		detailItem[0] = spExport.getObjectId();
		items.addItem(detailItem);
		items.addItem(new String[] {"Import"});

		return items;
	}

	@Override
	public boolean execute(JobScheduleProgress progress) throws Exception {
		// Any object id containing "Export" anywhere goes to export; every other id, including
		// "Import", goes to iimport.
		if (progress.getCurrentStep().getObjectId().indexOf("Export") >= 0) {
			return export(progress);
		} else {
			return iimport(progress);
		}
	}
	
	public boolean export(JobScheduleProgress progress) throws Exception {
		Application application = progress.getApplication();
		application.getCoreDataSource();
		DBConnection connection = progress.getConnection();
		User user = progress.getUser();
		Session session = progress.getSession();
		
		ProcessRecord processRecord = progress.getStepProcessRecord();
		// The export is a summary when "Summary" appears anywhere in the step's object id;
		// otherwise it is a detail export.
		SPExport spExport = new SPExport(progress.getCurrentStep().getObjectId().indexOf("Summary") >= 0);
		// The SPExport both chooses summary or detail and serves as the monitorable below. Through
		// it, the operation reports into this step's process record.
		spExport.setProcessRecord(processRecord);
		Locale locale = application.getParameters().getLocale();
		Translator translator = new Translator(application, locale);
		
		Vector<SalaryPlanUser> allUsers = application.getSalaryPlanDataSource().getUsers(application, connection);
		int index = allUsers.indexOf(user);
		// This is the same check as in getAvailableItems, applied again when the step runs rather
		// than only when it is offered.
		boolean canExport = true;
		if (index < 0) {
			canExport = false;
		} else {
			SalaryPlanUser auser = allUsers.get(index);
			if (auser.getPlanUserType() != 0 && auser.getMajorRole() != 0) {
				canExport = false;
			}
			if (!auser.hasAppArea(6)) {
				canExport = false;
			}
		}
		if (!canExport) {
			// On this path the record gets only a message. It is neither initialized nor
			// completed, and the step reports failure.
			processRecord.setMessage(translator.getLocalName("User does not have major role or application access necessary to do the export"));
			return false;
		}
		// The version and year are the defaults computed there, because this class stores no
		// per-step choices.
		JobSchedulerOverridesCommon overrides = (JobSchedulerOverridesCommon)retrieveAdditionalParameters(application, connection, progress.getCurrentStep(), session, true);
		SalaryPlanVersion version = new SalaryPlanVersion(overrides.getVersionClassYear().getVersion());
		SalaryPlanYear year = new SalaryPlanYear(overrides.getVersionClassYear().getYear());
		List<SPOperation> operations = application.getSalaryPlanDataSource().getOperationList(application, connection, session);
		// This probe is matched by equality against the datasource's list. If no match is found,
		// the probe itself, with id -1, is passed to the operation.
		SPOperation o = new SPOperationStd("Export data", "", "", -1);
		int i = operations.indexOf(o);
		if (i >= 0 ) {
			o = operations.get(i);
		}

		ExportParameters parameters = new ExportParameters(o, year, version, spExport.isSummary());
		parameters.setMonitorable(spExport);
		// The record is initialized, made non-cancellable, run, then completed as "Successful" or
		// "Failed" from isSuccess. An exception from runOperation skips completion.
		ProcessMonitorUtilities.initializeProcessRecord(application, processRecord, translator, "Salary plan export started...");
		// Make sure non-cancellable
		processRecord.setCanCancel(false);
		boolean success = application.getSalaryPlanDataSource().runOperation(application, connection, session, locale, parameters).isSuccess();
		ProcessMonitorUtilities.completeProcessRecord(application, session, processRecord, translator, success ? "Successful" : "Failed");
		return success;
	}
	
	/**
	 * Mirrors export, but wraps the step's process record in a GenericProcessMonitor, because no
	 * export object exists here to act as the monitorable.
	 */
	private boolean iimport(JobScheduleProgress progress) throws Exception {
		Application application = progress.getApplication();
		application.getCoreDataSource();
		DBConnection connection = progress.getConnection();
		User user = progress.getUser();
		Session session = progress.getSession();
		
		ProcessRecord processRecord = progress.getStepProcessRecord();
		Locale locale = application.getParameters().getLocale();
		Translator translator = new Translator(application, locale);
		
		Vector<SalaryPlanUser> allUsers = application.getSalaryPlanDataSource().getUsers(application, connection);
		int index = allUsers.indexOf(user);
		boolean canImport = true;
		if (index < 0) {
			canImport = false;
		} else {
			SalaryPlanUser auser = allUsers.get(index);
			if (auser.getPlanUserType() != 0 && auser.getMajorRole() != 0) {
				canImport = false;
			}
			if (!auser.hasAppArea(6)) {
				canImport = false;
			}
		}
		if (!canImport) {
			processRecord.setMessage(translator.getLocalName("User does not have major role or application access necessary to do the import"));
			return false;
		}
		JobSchedulerOverridesCommon overrides = (JobSchedulerOverridesCommon)retrieveAdditionalParameters(application, connection, progress.getCurrentStep(), session, true);
		SalaryPlanVersion version = new SalaryPlanVersion(overrides.getVersionClassYear().getVersion());
		SalaryPlanYear year = new SalaryPlanYear(overrides.getVersionClassYear().getYear());
		List<SPOperation> operations = application.getSalaryPlanDataSource().getOperationList(application, connection, session);
		// This works the same way as the export probe: the listed "Import data" operation is used
		// when equality finds one, and the probe is used otherwise.
		SPOperation o = new SPOperationStd("Import data", "", "", -1);
		int i = operations.indexOf(o);
		if (i >= 0 ) {
			o = operations.get(i);
		}

		ImportParameters parameters = new ImportParameters(o, year, version);
		// The import always takes the non-Excel path when scheduled.
		parameters.setImportFromExcel(false);
		parameters.setMonitorable(new GenericProcessMonitor("Salary Plan", "Import"));
		parameters.getMonitorable().setProcessRecord(processRecord);
		ProcessMonitorUtilities.initializeProcessRecord(application, processRecord, translator, "Salary plan import started...");
		// Make sure non-cancellable
		processRecord.setCanCancel(false);
		boolean success = application.getSalaryPlanDataSource().runOperation(application, connection, session, locale, parameters).isSuccess();
		ProcessMonitorUtilities.completeProcessRecord(application, session, processRecord, translator, success ? "Successful" : "Failed");
		return success;
	}

}
