/*
 * Extracts report data for interactive and scheduled runs, then optionally stores and distributes
 * it, and also lists, deletes, reloads, redistributes and emails stored reports. Both public
 * extract entry points prepare a Report and a ProcessRecord and then hand off to the private
 * extractReportData, which runs a fixed sequence of ReportExtract stages. Between stages it checks
 * for cancellation and advances the process record's percent complete, from 2 or more at entry up
 * to 100 on completion. The stored-report methods work on rows keyed by extract type, report id,
 * target user name and run-time date, which are read by getStoredReportList and passed back by
 * deleteStoredReports.
 */
package com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Reporting;

import com.zalvorio.ClientServer.Data.General.TreeNodeElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Operating.Views.RateTable;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportDefinition;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportLevel;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportPageSelection;
import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.Data.Reporting.Views.ReportData;
import com.zalvorio.ClientServer.Data.Reporting.Views.ReportPageData;
import com.zalvorio.ClientServer.Data.Reporting.Views.ReportScheduleOverrides;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Utilities.Pair;
import com.zalvorio.ClientServer.Utilities.TreeMapSet;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBResults;
import com.zalvorio.Server.Database.DBRow;
import com.zalvorio.Server.Database.DBStatement;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Managers.Translator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;

/**
 * Only static methods; all shared state travels through the Report, its ReportPageSelection and
 * the ProcessRecord passed between them.
 */
public class ReportingMethodsExtract 
{
	/**
	 * Interactive entry point: registers a stripped clone of the report as a running monitorable
	 * for the session, so progress and cancellation are tracked against that clone while the full
	 * report is extracted.
	 */
	public static ReportData extractReportDataOnLine(Application application,  DBConnection dbconn, Session session, Locale locale, Report report) throws Exception
	{
		Translator translator = new Translator(application, locale);

		Report monitoredReport = report.cloneStripped();
		ProcessRecord processRecord = ReportExtract.createProcessRecord(application, session, monitoredReport, translator);
		application.getSessionManager().addRunningMonitorable(session, monitoredReport);
		// The run starts at 2 percent; the shared extraction then raises it to 5 after reading the
		// definition.
		processRecord.setPercentComplete(2);

		return extractReportData(application, dbconn, session, locale, report, processRecord);		
	}

	/**
	 * Scheduler entry point: the caller supplies the ProcessRecord, and the report definition is
	 * reloaded and its run-time selections rebuilt from defaults plus the schedule overrides
	 * before the shared extraction runs.
	 */
	public static ReportData extractReportDataScheduler(Application application,  DBConnection dbconn, Session session, Locale locale, ProcessRecord processRecord, Report report, ReportScheduleOverrides overrides) throws Exception
	{
		Translator translator = new Translator(application, locale);
		CoreDatasource ds = application.getCoreDataSource();

		// Initialized rather than created, since the scheduler already owns the record.
		ReportExtract.initializeProcessRecord(application, processRecord, translator);		

		//Now re-retrieve the base report definition (to get classViews, etc.). Then pull over any selected page information
		//before extracting the data as normal except for process monitor additions 
		ds.getReportDefinition(application, dbconn, session, report);

		// Read after getReportDefinition because that call repopulates the report's definition in
		// place.
		ReportDefinition reportDefinition = report.getReportDefinition();
		ReportPageSelection reportPageSelection = report.getReportDefinition().getReportPage().getReportPageSelection();

		//Set the year / column defaults...
		ClassOutline co = reportDefinition.getReportControl().getDriverClassOutline();
		// Defaults come from the driver class outline; a null current year leaves the page
		// selection's year untouched.
		Year currentYear = co.getCurrentYear();
		if (currentYear != null)
			reportPageSelection.setRunTimeYear(currentYear);
		
		// For view-sourced columns, only a view column of column type 0 whose class column equals
		// the current period is selected; if several match, the last one wins.
		ClassColumn currentColumn = co.getCurrentPeriod();
		//column source type 0 = class columns, 1 = view columns
		if (reportDefinition.getReportControl().getColumnSourceType() == 0)
			reportPageSelection.setRunTimeClassColumn(currentColumn);
		else if (reportDefinition.getReportControl().getColumnSourceType() == 1)
			for (ViewColumn viewColumn : reportDefinition.getReportControl().getColumnSourceView().getViewDefinition().getViewColumns())
				if (viewColumn.getColumnType() == 0 && viewColumn.getClassColumn().equals(currentColumn))
					reportPageSelection.setRunTimeViewColumn(viewColumn);
		

		// View selection items are loaded for the session user before static selections are copied
		// into the run-time selections.
		ds.getViewSelectionItems(application, dbconn, reportPageSelection, session.getUser());
		reportPageSelection.setRunTimeFromStaticSelections();
		reportPageSelection.setAutoPrint(reportDefinition.getReportPage().getReportPagePrinting().isPrintAutomatically());
		// Auto-print and auto-distribute follow the page's printing settings, while auto-store is
		// forced on unless the disposition override below turns it off.
		reportPageSelection.setAutoStore(true); //Scheduler reports /always/ store the record
		reportPageSelection.setAutoDistribute(reportDefinition.getReportPage().getReportPagePrinting().isDistributeAutomatically());

		reportPageSelection.setTargetUser(session.getUser());
		// Extract type 1 marks a scheduled run; extractReportData checks this value to store
		// results for the selection's target user instead of the session user.
		report.setExtractType(1);
		
		report.setDataSource(0);

		//Now override as appropriate (selected) all the run-time selections that are configurable..
		if (reportDefinition.isRunTimeVersion())
			reportPageSelection.setRunTimeVersion(overrides.getVersion());
		
		// The year override applies only when the definition allows a run-time year and the
		// override differs from a Year built with an empty name; otherwise the current-year
		// default set above stays.
		if (reportDefinition.isRunTimeYear() && !overrides.getYear().equals(new Year("")))
			reportPageSelection.setRunTimeYear(overrides.getYear());
		
		// Within run-time columns, each override is applied only when it is not its placeholder,
		// so a schedule can override the view column, the class column, both or neither.
		if (reportDefinition.isRunTimeColumns())
		{
			if (!overrides.getViewColumn().equals(ViewColumn.placeHolderViewColumn))
				reportPageSelection.setRunTimeViewColumn(overrides.getViewColumn());
			
			if (!overrides.getClassColumn().equals(ClassColumn.placeHolderClassColumn))
				reportPageSelection.setRunTimeClassColumn(overrides.getClassColumn());
		}

		// A disposition override replaces every output setting at once. Distribution needs both
		// flags, so distributable=false with distribute=true gives no distribution, and
		// store=false here cancels the forced store above.
		if (overrides.isOverrideDisposition())
		{
			reportPageSelection.setAutoPrint(overrides.isPrintResults());
			reportPageSelection.setAutoDistribute(overrides.isDistributableResults() && overrides.isDistributeResults());
			reportPageSelection.setAutoStore(overrides.isStoreResults());
			reportPageSelection.setTargetUser(overrides.getTargetUser());
			reportPageSelection.setOverwritePrevStoredData(overrides.isOverwritePreviousResults());
		}

		
		// Reached with the report fully prepared; the run-time version override, unlike year and
		// columns, is taken without a placeholder check.
		return extractReportData(application, dbconn, session, locale, report, processRecord);
	}
	
	//Locking considerations: Multiple user and scheduler extracts / rextracts all go through this...
	private static ReportData extractReportData(Application application,  DBConnection dbconn, Session session, Locale locale, Report report, ProcessRecord processRecord) throws Exception
	{
		Translator translator = new Translator(application, locale);

		// Auto-commit is switched on for the whole extraction, so each statement issued by the
		// stages below commits on its own.
		dbconn.setAutoCommit(true);
		// This empty-page result is what every cancellation check before row building returns.
		ReportData reportData = new ReportData(report.cloneStripped(), new ArrayList<ReportPageData>());
		if (ReportExtract.checkForCancel(application, session, processRecord, translator))
			return reportData;


		ReportExtract.updateProcessRecord(application, processRecord, translator.getLocalName("Retrieving report definition"), false);
		// The returned page selection drives the later store and distribute decisions as well as
		// page expansion.
		ReportPageSelection reportPageSelection = ReportExtract.getReportDefinition(application, dbconn, session, report);

		ReportExtract.updateProcessRecord(application, processRecord, translator.getLocalName("Retrieving report definition completed"), true);
		processRecord.setPercentComplete(5);

		if (ReportExtract.checkForCancel(application, session, processRecord, translator))
			return reportData;

		// Posted before entering the lock so the user sees why a run may stall while another
		// extract on the same Session object holds it.
		ReportExtract.updateProcessRecord(application, processRecord, translator.getLocalName("Waiting for concurrent reports to complete..."), false);

		// Every extract sharing this Session instance, interactive or scheduled, runs the
		// remaining stages one at a time.
		synchronized (session)
		{
			ReportExtract.updateProcessRecord(application, processRecord, translator.getLocalName("Exploding trees and related elements / rates"), false);
			// The exploded trees, related elements, rate tables and elements computed here are
			// reused by page expansion, the key map, view reorganization and row building, so
			// these must finish first.
			TreeMapSet<Pair<Tree, Element>> trees = ReportExtract.explodeTrees(application, dbconn, session, report.getReportDefinition()); 
			if (ReportExtract.checkForCancel(application, session, processRecord, translator))
				return reportData;

			TreeMapSet<Pair<Element, Element>>relatedElements = ReportExtract.explodeRelatedElements(application, dbconn, session, report.getReportDefinition());
			if (ReportExtract.checkForCancel(application, session, processRecord, translator))
				return reportData;

			TreeMapSet<RateTable> rateTables = ReportExtract.explodeRateTables(application, dbconn, session, report.getReportDefinition());
			if (ReportExtract.checkForCancel(application, session, processRecord, translator))
				return reportData;

			TreeMapSet<Element> elements = ReportExtract.explodeElements(application, dbconn, session, report.getReportDefinition());
			TreeMapSet<Element> columnElements = ReportExtract.explodeColumnElements(application, dbconn, session, report.getReportDefinition());
			ReportExtract.updateProcessRecord(application, processRecord, translator.getLocalName("Exploding trees and related elements / rates complete"), true);
			processRecord.setPercentComplete(15);

			if (ReportExtract.checkForCancel(application, session, processRecord, translator))
				return reportData;

			ReportExtract.updateProcessRecord(application, processRecord, translator.getLocalName("Expanding page elements"), false);
			ArrayList<ReportPageData> pages = ReportExtract.getPageElementItems(application, dbconn, session, reportPageSelection, trees, relatedElements, elements); 
			ReportExtract.updateProcessRecord(application, processRecord, translator.getLocalName("Expanding page elements completed"), true);
			processRecord.setPercentComplete(20);

			if (ReportExtract.checkForCancel(application, session, processRecord, translator))
				return reportData;
			
			ReportExtract.updateProcessRecord(application, processRecord, translator.getLocalName("Extracting source data"), false);
			ReportExtract.getPageData(application, dbconn, session, report.getReportDefinition(), pages); 
			ReportExtract.updateProcessRecord(application, processRecord, translator.getLocalName("Extracting source data completed"), true);
			processRecord.setPercentComplete(35);

			if (ReportExtract.checkForCancel(application, session, processRecord, translator))
				return reportData;

			ReportExtract.updateProcessRecord(application, processRecord, translator.getLocalName("Building level / key map"), false);
			// Maps each cell key to its tree node item per report level, built from the page data
			// just extracted.
			TreeMap<CellKey, TreeMap<ReportLevel,TreeNodeElementItem>> keyMap = ReportExtract.getKeyLevelMap(report.getReportDefinition(), pages, trees, relatedElements);
			ReportExtract.updateProcessRecord(application, processRecord, translator.getLocalName("Building level / key map completed"), true);
			processRecord.setPercentComplete(40);

			if (ReportExtract.checkForCancel(application, session, processRecord, translator))
				return reportData;

			ReportExtract.updateProcessRecord(application, processRecord, translator.getLocalName("Applying level limits to key map"), false);
			// Level limits trim the key map against the pages; there is no cancel check between
			// this step and the view-data step.
			ReportExtract.applyLevelLimits(keyMap, pages); 
			ReportExtract.updateProcessRecord(application, processRecord, translator.getLocalName("Applying level limits to key map completed"), true);

			//view-sourced columns need their data reorganized
			if (report.getReportDefinition().getReportControl().getColumnSourceType() == 1)
			{
				if (ReportExtract.checkForCancel(application, session, processRecord, translator))
					return reportData;

				ReportExtract.updateProcessRecord(application, processRecord, translator.getLocalName("Building view data"), false);

				ClassColumn currentPeriod = report.getReportDefinition().getReportControl().getEffectiveClassOutline().getCurrentPeriod();
				ReportExtract.reorganizeViewData(application, locale, report.getReportDefinition(), pages, trees, relatedElements, rateTables, currentPeriod);

				ReportExtract.updateProcessRecord(application, processRecord, translator.getLocalName("Building view data completed"), true);
			}

			processRecord.setPercentComplete(50);

			if (ReportExtract.checkForCancel(application, session, processRecord, translator))
				return reportData;

			ReportExtract.updateProcessRecord(application, processRecord, translator.getLocalName("Building page rows"), false);
			// Row building spans 45 percent split per page with integer division: 4 pages give 11
			// each, ending at 94 rather than 95, and 100 pages give 0 each; an empty list yields
			// 45 but no page adds it.
			int pd = (pages.isEmpty() ? 45 : (45 / pages.size()));
			PageRowBuilder rowBuilder = new PageRowBuilder(translator, report.getReportDefinition(), rateTables, trees, relatedElements, columnElements, keyMap);

			// Pages are built sequentially when multi-core is disabled, limited to one thread, or
			// there are no pages; this path checks for cancellation after every page.
			if (!application.getParameters().isUtilizeMultiCore() || application.getParameters().getMaxMultiCoreThreads() <= 1 || pages.isEmpty())
			{
				for (ReportPageData page : pages)
				{
					rowBuilder.buildPageRows(page); 
					if (ReportExtract.checkForCancel(application, session, processRecord, translator))
						return reportData;

					processRecord.setPercentComplete(processRecord.getPercentComplete() + pd);
				}
			}
			else
			{
				// The latch starts at one count per page and the semaphore caps concurrent
				// builders at the configured maximum; await returns only once the latch count
				// reaches zero.
				CountDownLatch latch = new CountDownLatch(pages.size());
				Semaphore sem = new Semaphore(application.getParameters().getMaxMultiCoreThreads());
				for (ReportPageData page : pages)
					rowBuilder.buildPageRows(page, latch, sem);

				latch.await();
				// A failure recorded by any parallel builder is rethrown here, after all pages
				// have been waited for, and cancellation is checked only once for the whole batch.
				if (rowBuilder.getBuildException() != null)
					throw rowBuilder.getBuildException();
				if (ReportExtract.checkForCancel(application, session, processRecord, translator))
					return reportData;

				// Adds the same total as the sequential path, pd for each page, in one step.
				processRecord.setPercentComplete(processRecord.getPercentComplete() + (pd * pages.size()));
			}

			ReportExtract.updateProcessRecord(application, processRecord, translator.getLocalName("Building page rows complete"), true);
			// From here on the result carries the built pages, but a cancel during store or
			// distribution still returns an empty-page result.
			reportData = new ReportData(report.cloneStripped(), pages);

			if (reportPageSelection.isAutoStore())
			{
				if (ReportExtract.checkForCancel(application, session, processRecord, translator))
					return new ReportData(report.cloneStripped(), new ArrayList<ReportPageData>());

				ReportExtract.updateProcessRecord(application, processRecord, translator.getLocalName("Storing data"), false);

				// Interactive extracts store for the session user; scheduled ones (extract type 1)
				// store for the selection's target user.
				User targetUser = session.getUser();
				//scheduled extracts store for the selected target user
				if (report.getExtractType() == 1)
					targetUser = reportPageSelection.getTargetUser();

				ReportExtract.storeReportData(application, dbconn, session, report, reportData, targetUser, reportPageSelection.isOverwritePrevStoredData());
				ReportExtract.updateProcessRecord(application, processRecord, translator.getLocalName("Storing data complete"), true);
			}

			// Distribution requires both the auto-distribute flag and a valid distribution on the
			// definition, and it always runs as the session user.
			if (reportPageSelection.isAutoDistribute() && report.getReportDefinition().getReportDistribution().isValidDistribution())
			{
				if (ReportExtract.checkForCancel(application, session, processRecord, translator))
					return new ReportData(report.cloneStripped(), new ArrayList<ReportPageData>());

				ReportExtract.updateProcessRecord(application, processRecord, translator.getLocalName("Distributing report"), false);
				List<String> messages = new ReportDistribute().distributeReport(application, report, reportData, session.getUser());
				ReportExtract.updateProcessRecord(application, processRecord, translator.getLocalName("Distributing report complete"), true);

				// Each message returned by distribution is appended to the process record as a
				// completed step.
				for (String message : messages)
					ReportExtract.updateProcessRecord(application, processRecord, message, true);
			}

			processRecord.setPercentComplete(100);
			ReportExtract.completeProcessRecord(application, session, processRecord, translator);
			return reportData;
		}
	}

	//now extract data-flavored methods...
	public static List<Report> getStoredReportList(Application application,  DBConnection dbconn, Session session) throws Exception
	{
		// Rows are read by position: 0 extract type, 1 report id, 2 target user name, 3 run-time
		// timestamp.
		ArrayList<Report> reports = new ArrayList<Report>();
        DBStatement stmt = dbconn.createStatement(0, "REPORT_SCHED_GETALL");
        DBResults results = stmt.execute();

		while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows()) 
		{
			DBRow row = results.getResultSet(0).getNextRow();
			Report report = new Report(row.getField(1).getSData());

			report.setExtractType(row.getField(0).getIData());
			User targetUser = new User(row.getField(2).getSData(), "");
			// The target user is resolved through the application by name, with an empty password
			// supplied to the lookup.
			targetUser = application.getUserNoPassword(targetUser);

			report.getReportDefinition().getReportPage().getReportPageSelection().setTargetUser(targetUser);
			report.getReportDefinition().getReportPage().getReportPageSelection().setRunTimeDate(row.getField(3).getTsData());

			//users above the top role only see their own stored reports
			if (session.getUser().getMajorRole() > 0 && !(targetUser.equals(session.getUser())))
				continue;

			reports.add(report);
		}
		return reports;
	}

	/**
	 * Issues one delete per report, keyed by the same four values that getStoredReportList reads,
	 * so reports from that list can be passed back unchanged.
	 */
	public static void deleteStoredReports(Application application,  DBConnection dbconn, Session session, List<Report> reports ) throws Exception
	{
		for (Report report : reports)
		{
	        DBStatement stmt = dbconn.createStatement(0, "REPORT_SCHED_DELETE");
			stmt.addParameter(report.getExtractType());
			stmt.addParameter(report.getReportId());
			stmt.addParameter(report.getReportDefinition().getReportPage().getReportPageSelection().getTargetUser().getUserName());
			stmt.addParameter(report.getReportDefinition().getReportPage().getReportPageSelection().getRunTimeDate());

	        stmt.execute();
		}
	}

	/**
	 * Reports for which getStoredReport returns null are dropped; the list keeps the passed-in
	 * Report objects in their original order.
	 */
	public static List<Report> getStoredReports(Application application,  DBConnection dbconn, Session session, List<Report> reports ) throws Exception
	{
		ArrayList<Report> lreports = new ArrayList<Report>();
		for (Report report : reports)
		{
			Report lreport = ReportExtract.getStoredReport(application, dbconn, session, report);
			if (lreport == null)
				continue;
			
			lreports.add(report);
		}
		return lreports;
	}

	public static void distributeStoredReports(Application application,  DBConnection dbconn, Session session, List<Report> reports ) throws Exception
	{
		// Only reports that getStoredReports keeps are distributed, each with its own report data
		// and the session user as sender.
		List<Report> lreports = getStoredReports(application, dbconn, session, reports);

		for (Report report : lreports)
			new ReportDistribute().distributeReport(application, report, report.getReportData(), session.getUser());
	}

	/**
	 * Delegates to ReportDistribute.sendMail and returns its boolean result unchanged; the
	 * suffixes and message are passed through as given.
	 */
	public static boolean emailReport(Application application, Locale locale, Report report, String fromEMail, String toEMails, List<String> suffixes, String message) throws Exception
	{
		return new ReportDistribute().sendMail(application, locale, report, fromEMail, toEMails, suffixes, message);
	}
}
