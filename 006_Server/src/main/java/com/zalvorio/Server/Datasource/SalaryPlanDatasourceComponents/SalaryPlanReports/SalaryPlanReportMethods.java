/*
 * Serves the salary plan report catalogue and report runs. getReports builds the built-in reports
 * with sequence numbers 0 to 26 and merges in salary plan report add-ins. It then sorts the whole
 * list by sequence number, then by scheme. Both public methods call it on every request, so
 * add-ins are read again each time. getReportList pairs the report schemes with the employees the
 * user may see. getReport finds a report by name and runs it with the effective decimal settings,
 * under optional process monitoring. It returns at least one page.
 */
package com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports;

import com.zalvorio.ClientServer.Data.General.SimpleReport.SimpleSpreadsheetModel;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Employee;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.LoadEmployeePositionParameter;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelDataSet;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Report.GetReportParameter;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Report.SPReportScheme;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Report.SPReportSchemeSet;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanDecimals;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.ClientServer.Interfaces.Monitorable;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.ProcessMonitor.ProcessMonitorUtilities;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports.CYPYCompensationandBenefitsSummaryofchargestoDepartment;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports.ChargesbyAccountwithinDepartment;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports.DistributionsSummary;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports.DistributionsbyAccountwithinDepartment;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports.DistributionsbyCompandBenefitTypewithinDepartment;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports.DistributionsbyCompandBenefitTypewithinGroup;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports.DistributionsbyDepartment;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports.DistributionsbyDepartmentwithinGroup;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports.EmployeeCYPYSummarybyEmployee;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports.EmployeeDetailsbyDepartment;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports.EmployeeDetailsbyEmployee;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports.EmployeePositionLinksandSplitsbyEmployeeDepartment;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports.EmployeePositionLinksbyPositionDepartment;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports.EmployeesFTEandHoursSummary;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports.EmployeesFTEandHourschargedtoDepartment;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports.EmployeesFTEandHourschargedtoDepartmentwithSplitType;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports.EmployeeschargedtoDepartment;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports.EmployeeschargedtoDepartmentbyGroup;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports.EmployeeschargedtoDepartmentbyGroupExtended;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports.EmployeeschargedtoDepartmentbyPosition;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports.EmployeeschargedtoGroupbyDepartment;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports.FiveYearCompensationandBenefitsSummary;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports.PlanbyEmployeewithinDepartment;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports.PositionDetailsbyDepartment;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports.ReportModels.FilledUnfilledPositionswithinDepartment;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports.UnavailableDaysbyEmployeewithinDepartment;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports.UnfilledPositionswithinDepartment;
import com.zalvorio.Server.Managers.AddInManager.AddInManagerServer;
import com.zalvorio.Server.Managers.Translator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class SalaryPlanReportMethods {

    /**
     * Builds a new list on each call, so changes to the add-in list show up on the next request.
     */
    private static List<SPReport> getReports(Application application,
            DBConnection dbConn, Session session) throws Exception {

        List<SPReport> reports = new ArrayList<SPReport>();

        // The constructor argument is the seqNo used by the final sort. Numbers that clash among
        // reports fall back to scheme order.
        reports.add(new EmployeeDetailsbyEmployee(0));
        reports.add(new EmployeeCYPYSummarybyEmployee(1));
        reports.add(new EmployeeDetailsbyDepartment(2));
        reports.add(new PlanbyEmployeewithinDepartment(3));
        reports.add(new UnavailableDaysbyEmployeewithinDepartment(4));
        reports.add(new FilledUnfilledPositionswithinDepartment(5));
        reports.add(new UnfilledPositionswithinDepartment(6));
        reports.add(new DistributionsbyDepartment(7));
        reports.add(new DistributionsbyAccountwithinDepartment(8));
        reports.add(new ChargesbyAccountwithinDepartment(9));
        reports.add(new DistributionsbyCompandBenefitTypewithinDepartment(10));
        reports.add(new DistributionsbyCompandBenefitTypewithinGroup(11));
        reports.add(new DistributionsbyDepartmentwithinGroup(12));
        reports.add(new DistributionsSummary(13));
        reports.add(new PositionDetailsbyDepartment(14));
        reports.add(new CYPYCompensationandBenefitsSummaryofchargestoDepartment(15));
        reports.add(new EmployeeschargedtoDepartment(16));
        reports.add(new EmployeeschargedtoDepartmentbyPosition(17));
        reports.add(new EmployeeschargedtoDepartmentbyGroup(18));
        reports.add(new EmployeeschargedtoDepartmentbyGroupExtended(19));
        reports.add(new EmployeeschargedtoGroupbyDepartment(20));
        reports.add(new EmployeesFTEandHourschargedtoDepartmentwithSplitType(21));
        reports.add(new EmployeesFTEandHourschargedtoDepartment(22));
        reports.add(new EmployeesFTEandHoursSummary(23));
        reports.add(new EmployeePositionLinksandSplitsbyEmployeeDepartment(24));
        reports.add(new EmployeePositionLinksbyPositionDepartment(25));
        reports.add(new FiveYearCompensationandBenefitsSummary(26));

        AddInManagerServer manager = new AddInManagerServer(application);
        // Only add-ins of the salary plan report type are used; others and ones the manager cannot
        // build are skipped.
        for (AddIn addin : AddInManagerServer.getAddinList(application, dbConn, session)) {
            // only salary plan report add-ins
            if (addin.getType() != AddIn.ADDIN_TYPE_SAL_PLAN_REPORT) {
                continue;
            }
            SPReport aireport = manager.createAddInSPReport(addin);
            if (aireport == null) {
                continue;
            }
            // indexOf calls the add-in's equals. For an add-in extending SPAbstractReport, equal
            // means same scheme, so an add-in matching a built-in's scheme replaces it instead of
            // appearing twice.
            int i = reports.indexOf(aireport);
            if (i >= 0) {
                reports.remove(i);
                reports.add(i, aireport);
            } else {
                // New add-ins can be appended anywhere, because the sort below decides the final
                // position.
                reports.add(aireport);
            }
        }

        // Example: an add-in with seqNo 5 lands next to FilledUnfilledPositionswithinDepartment,
        // with scheme comparison deciding which comes first. A replacing add-in also moves to
        // wherever its own seqNo puts it.
        Collections.sort(reports, new SPAbstractReport.ReportSeqComp());

        return reports;
    }

    /**
     * Returns every report scheme in sorted order together with the employees this session's user
     * may see for the given year and version.
     */
    public static SPReportSchemeSet getReportList(Application application,
            DBConnection dbConn, Session session, SalaryPlanYear year,
            SalaryPlanVersion version) throws Exception {

        List<SPReportScheme> reportList = new ArrayList<>();
        for (SPReport report : getReports(application, dbConn, session)) {
            reportList.add(report.getReportScheme());
        }

        User user = session.getUser();
        // Loads the model data set for this user, year and version; its element mapping supplies
        // the department to load employees for.
        ModelDataSet modelDataSet = application.getSalaryPlanDataSource().getModelDataSet(application, dbConn, user, year, version, null);

        // Employee loading is limited to the model's department.
        LoadEmployeePositionParameter params = new LoadEmployeePositionParameter(0);
        params.setDepartment(modelDataSet.getElementMapping().getDepartment());

        List<Employee> employees = application.getSalaryPlanDataSource().loadEmployees(
                application, dbConn, year, version, params);
        // postLoadEmployees receives the full loaded employees before they are reduced for the
        // report list.
        modelDataSet.postLoadEmployees(employees);

        // only keep basic employee level data for the report list

        List<Employee> clonedEmployees = new ArrayList<>();
        // The access filter below works on the clones, not on the loaded employees.
        for (Employee employee : employees) {
            clonedEmployees.add(employee.cloneStrippedForReport());
        }
        // getEmployeesWithAccess filters the clones for this user with level argument 2 before
        // they go out with the schemes.
        return new SPReportSchemeSet(reportList, modelDataSet.getEmployeesWithAccess(clonedEmployees, 2, user));
    }

    /**
     * Runs the report whose scheme name equals grParams' report name and returns its pages, or a
     * single placeholder page when nothing was produced. Exceptions from the report propagate to
     * the caller.
     */
    public static List<SimpleSpreadsheetModel> getReport(Application application,
            DBConnection dbConn, Session session, Locale locale,
            GetReportParameter grParams) throws Exception {

        String reportName = grParams.getReportName();
        List<SimpleSpreadsheetModel> reportModels = null;
        session.getUser();
        // run monitoring
        Monitorable monitor = grParams.getMonitorable();
        if (monitor != null) {
            application.getProcessMonitor().createProcessRecord(session, monitor);
            application.getSessionManager().addRunningMonitorable(session, monitor);
        } else {
            grParams.setMonitorable(new Report(reportName));
            grParams.getMonitorable().setProcessRecord(new ProcessRecord(0, null, null));
        }

        // Starts from the stored decimal settings for this session and locale.
        SalaryPlanDecimals decimals = application.getSalaryPlanDataSource().getSalaryPlanDecimals(application, dbConn, session, locale);
        // A caller's run-time setting overrides only the financial report decimals. For example,
        // stored 2 and run-time 0 gives 0 for financial figures, while the other settings stay as
        // stored.
        if (grParams.getDecimals() != null && grParams.getDecimals().isRunTimeSet()) {
            decimals.setReportFinancial(grParams.getDecimals().getReportFinancial());
        }
        grParams.setDecimals(decimals);
        // Takes the first report whose name matches exactly (case-sensitive). With no match,
        // reportModels stays null.
        for (SPReport report : getReports(application, dbConn, session)) {
            if (report.getReportScheme().getReportName().equals(reportName)) {
                reportModels = report.getReport(application, dbConn, session, locale, grParams);
                break;
            }
        }

        // A request to the JVM to collect garbage; it may do nothing.
        System.gc();

        // process record completed
        if (monitor != null) {
            Translator lx = new Translator(application, locale);
            ProcessRecord processRecord = grParams.getMonitorable().getProcessRecord();

            ProcessMonitorUtilities.completeProcessRecord(application, session, processRecord, lx, "Successful");
        }

        // A missing report and an empty result both yield one page reading "<No report pages>", so
        // callers never get null or an empty list.
        if (reportModels == null || reportModels.isEmpty()) {
            reportModels = new ArrayList<>();
            SimpleSpreadsheetModel ssm = new SimpleSpreadsheetModel();
            ssm.setPageMultiSegmentStrings(new String[]{"<No report pages>"});
            reportModels.add(ssm);
        }

        return reportModels;
    }
}
