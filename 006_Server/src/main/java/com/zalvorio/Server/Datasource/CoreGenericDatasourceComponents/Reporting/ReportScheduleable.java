/*
 * Connects reports to the job scheduler. It lists the reports a user may schedule, stores, loads
 * and deletes the per-step report override parameters, and runs a scheduled report step.
 * retrieveAdditionalParameters builds a ReportScheduleOverrides from the report definition and the
 * designer elements (versions, years, columns, users, print services), picks defaults from the
 * step's own override fields, then hands it to the core data source's
 * getSchedReportAdditionalParams. execute repeats the permission checks of getAvailableItems,
 * loads the full overrides, attaches them to the current step and passes extraction to the core
 * data source. Every database access goes through CoreDatasource using the caller's DBConnection.
 */
package com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Reporting;

import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleItems;
import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleStep;
import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleStepParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportDefinition;
import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.Data.Reporting.ReportDesignerElements;
import com.zalvorio.ClientServer.Data.Reporting.Views.ReportScheduleOverrides;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.JobScheduler.JobScheduleProgress;
import com.zalvorio.Server.JobScheduler.Scheduleable;
import com.zalvorio.Server.Managers.Translator;

import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.print.PrintService;

public class ReportScheduleable implements Scheduleable {

	/**
	 * Always true, so the isAdditionalParams guards in the other methods never return early.
	 */
	public boolean isAdditionalParams() {
		return true;
	}

	public void storeAdditionalParameters(Application application, DBConnection connection, JobScheduleStep jsStep, JobScheduleStepParams params) throws Exception {
		if(isAdditionalParams() == false || params == null)
			return;
		CoreDatasource ds = application.getCoreDataSource();
		// Only ReportScheduleOverrides are stored; any other JobScheduleStepParams subtype is
		// ignored without error.
		if(params instanceof ReportScheduleOverrides) {
			ReportScheduleOverrides overrides = (ReportScheduleOverrides)params;
			ds.updateSchedReportAdditionalParams(application, connection, jsStep, overrides); 
		}
	}

	/**
	 * With nolists true, the selection lists and defaults below are skipped, and only the
	 * overrides built from the step and report reach getSchedReportAdditionalParams.
	 */
	public JobScheduleStepParams retrieveAdditionalParameters(Application application, DBConnection connection, JobScheduleStep jsStep, Session session, boolean nolists) throws Exception {
		if(isAdditionalParams() == false)
			return null;
		Report report = new Report(jsStep.getObjectId());
		CoreDatasource ds = application.getCoreDataSource();
		// Fills the report's definition in place; every reportDefinition access below depends on
		// this call.
		ds.getReportDefinition(application, connection, session, report);
		ReportDefinition reportDefinition = report.getReportDefinition();
		ReportScheduleOverrides overrides = new ReportScheduleOverrides(jsStep, report);
		if(!nolists) {
			ReportDesignerElements rde = ds.getReportDesignerElements(application, connection, session);
			List<Version> versions = new ArrayList<Version>();
			for(Version version : rde.getVersions())
				versions.add(new Version(version.getVersionId()));
			overrides.setVersions(versions);
			overrides.setYears(new ArrayList<Year>(rde.getYears()));
			// The years are copied into a new list first, so this extra blank entry is added to
			// the copy and not to the designer elements' list.
			overrides.getYears().add(new Year(""));
			// Type 0 fills the class-column list and type 1 the view-column list, each with a
			// placeholder appended; any other value leaves both lists unset.
			switch(reportDefinition.getReportControl().getColumnSourceType()) {
			case 0 : // columns from class outline
				overrides.setClassColumns(reportDefinition.getReportControl().getColumnSourceClassOutline().getClassColumnsCloned());
				overrides.getClassColumns().add(ClassColumn.placeHolderClassColumn);
				break;
			case 1 : // columns from view
				overrides.setViewColumns(reportDefinition.getReportControl().getColumnSourceView().getViewDefinition().getViewColumnsCloned());
				overrides.getViewColumns().add(ViewColumn.placeHolderViewColumn);
				break;
			}
			overrides.setUsers(rde.getAllUsers());
			
			PrinterJob.getPrinterJob();
			// Print service names are added in lookup order; the first one becomes the default
			// print service further down.
			PrintService[] services = PrinterJob.lookupPrintServices();
			if(services != null && services.length > 0) {
				for(int i = 0; i < services.length; i++) {
					String service = services[i].getName();
					overrides.getAvailablePrintServices().add(service);
				}
			}
			// The current year is chosen from the years list, which includes the appended blank
			// entry.
			overrides.setCurrentYear(Year.getCurrentYear(new Vector<Year>(overrides.getYears())));
			ClassColumn currentColumn = reportDefinition.getReportControl().getDriverClassOutline().getCurrentPeriod();
			overrides.setCurrentClassColumn(currentColumn);
			// For view-sourced columns there is no break, so the last type-0 view column whose
			// class column equals the driver outline's current period wins; if none matches, the
			// current view column stays unset.
			if(reportDefinition.getReportControl().getColumnSourceType() == 1) {
				for(ViewColumn viewColumn : reportDefinition.getReportControl().getColumnSourceView().getViewDefinition().getViewColumns())
					if(viewColumn.getColumnType() == 0 && viewColumn.getClassColumn().equals(currentColumn))
						overrides.setCurrentViewColumn(viewColumn);
			}
			overrides.setCurrentUser(session.getUser());
			// Store and distribute are always opposite, both driven by the page-printing
			// distribute-automatically flag.
			overrides.setStoreResults(!reportDefinition.getReportPage().getReportPagePrinting().isDistributeAutomatically());
			overrides.setDistributeResults(reportDefinition.getReportPage().getReportPagePrinting().isDistributeAutomatically());
			overrides.setPrintResults(reportDefinition.getReportPage().getReportPagePrinting().isPrintAutomatically());
			
			
			
			
			// Falls back to the first listed version when the step's override version is absent;
			// for example, an override missing from a list of two versions selects the first. With
			// an empty list the version is left unset.
			Version version = new Version(jsStep.getOverrideVersion());
			if(overrides.getVersions().contains(version))
				overrides.setVersion(version);
			else if(overrides.getVersions().size() > 0)
				overrides.setVersion(overrides.getVersions().get(0));
			// Unlike the version, an unknown year falls back to the current year rather than the
			// first list entry.
			Year year = new Year(jsStep.getOverrideYear());
			if(overrides.getYears().contains(year))
				overrides.setYear(year);
			else
				overrides.setYear(overrides.getCurrentYear());
			User user = new User(jsStep.getOutputUser(), "");
			// The target user is looked up without a password; if it is not among the listed
			// users, the session user becomes the target.
			user = application.getUserNoPassword(user);
			if(overrides.getUsers().contains(user))
				overrides.setTargetUser(user);
			else
				overrides.setTargetUser(session.getUser());
			overrides.setOverwritePreviousResults(jsStep.replacePreviousOutput());
			if(overrides.getAvailablePrintServices().size() > 0)
				overrides.setPrintService(overrides.getAvailablePrintServices().get(0));
		}
		// Runs whether or not nolists is set.
		ds.getSchedReportAdditionalParams(application, connection, jsStep, overrides);
		return overrides;
	}

	public void removeAdditionalParameters(Application application, DBConnection connection, JobScheduleStep jsStep) throws Exception {
		if(isAdditionalParams() == false)
			return;
		CoreDatasource ds = application.getCoreDataSource();
		ds.deleteSchedReportAdditionalParams(application, connection, jsStep);
	}

	public JobScheduleItems getAvailableItems(Application application, DBConnection connection, String typeName, User user, boolean additionalParams) throws Exception {
		JobScheduleItems items = new JobScheduleItems(typeName, true);
		// Returns an empty item list if the user's major role is above 3 or the user lacks app
		// area 5. Otherwise it returns each report, sorted, whose context-2 security level is at
		// least 3, as the pair [reportId, ""].
		User auser = application.getUserWithPassword(user);
		if(auser.getMajorRole() > 3) // insufficient security to add reports to job schedule
			return items;
		if(auser.hasAppArea(5) == false) // no access to the required application area
			return items;
		CoreDatasource ds = application.getCoreDataSource();
		// A Session with id -1 is built only to fetch the report list as this user.
		Session session = new Session(-1, user);
		Vector<Report> reports = ds.getReports(application, connection, session).getReports();
		Collections.sort(reports);
		for(Report report : reports) {
			if(report.getSecurityAccess().getContextSecLevel(2) < 3) // insufficient security on report
				continue;
			String[] item = new String[2];
			item[0] = report.getReportId();
			item[1] = "";
			items.addItem(item);
		}
		return items;
	}

	public boolean execute(JobScheduleProgress progress) throws Exception {
		Application application = progress.getApplication();
		CoreDatasource ds = application.getCoreDataSource();
		DBConnection connection = progress.getConnection();
		User user = progress.getUser();
		Session session = progress.getSession();
		ProcessRecord processRecord = progress.getStepProcessRecord();
		Report report = new Report(progress.getCurrentStep().getObjectId());
		// The locale comes from the application parameters, not the default server locale used
		// elsewhere in reporting.
		Locale locale = application.getParameters().getLocale();
		MessageTranslator translator = new Translator(application, locale);
		User auser = application.getUserWithPassword(user);
		// Each failed check records a message on the step's process record and returns false
		// instead of throwing.
		if(auser.getMajorRole() > 3) { // insufficient security to add reports to job schedule
			processRecord.setMessage(translator.getLocalName("User does not have major role or application access necessary to execute this report"));
			return false;
		}
		if(auser.hasAppArea(5) == false) { // no access to the required application area
			processRecord.setMessage(translator.getLocalName("User does not have major role or application access necessary to execute this report"));
			return false;
		}
		// Report security is read for the session's user, while the role and app-area checks above
		// use the progress user.
		ObjectSecurity os = ds.getObjectSecurityForUser(application, connection, session.getUser(), report);
		report.setSecurityAccess(os);
		if(report.getSecurityAccess().getContextSecLevel(2) < 3) { // insufficient security on report
			processRecord.setMessage(translator.getLocalName("User does not have security to execute this report"));
			return false;
		}
		// Passing nolists as false loads the full lists and defaults. The overrides are attached
		// to the step and marked loaded before extraction runs.
		ReportScheduleOverrides overrides = (ReportScheduleOverrides)retrieveAdditionalParameters(application, connection, progress.getCurrentStep(), session, false);
		progress.getCurrentStep().setAdditionalParams(overrides);
		progress.getCurrentStep().setAdditonalParamsLoaded(true);
		ds.extractReportDataScheduler(application, connection, session, locale, processRecord, report, overrides);
		// True is returned once extraction returns; exceptions from it propagate to the caller
		// through the throws clause.
		return true;
	}
}
