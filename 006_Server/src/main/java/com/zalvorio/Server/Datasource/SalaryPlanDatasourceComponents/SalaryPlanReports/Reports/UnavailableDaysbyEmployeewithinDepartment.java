/*
 * Builds one unavailable-days spreadsheet for each selected department, followed by a summary
 * sheet covering the employees of all of them. The salary-plan model is loaded once for the
 * requested year and version. Each department's employees are loaded, post-processed by that
 * model, shown on their own sheet, and added to a combined list that the summary sheet receives.
 * No positions, steps or compensation calculations are loaded for this report. Progress goes to
 * the request's process record.
 */
package com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports;

import com.zalvorio.ClientServer.Data.General.SimpleReport.SimpleSpreadsheetModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Employee;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.LoadEmployeePositionParameter;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelDataSet;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Report.GetReportParameter;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Report.SPReportScheme;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports.ReportModels.UnavailableReportModel;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.SPAbstractReport;
import com.zalvorio.Server.Managers.Translator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The report type; getReport forwards to a protected builder so subclasses can reuse it.
 */
public class UnavailableDaysbyEmployeewithinDepartment extends SPAbstractReport {
    public UnavailableDaysbyEmployeewithinDepartment(int seqNo) {
        super(seqNo);
    }

    /**
     * The title is a literal and is not run through the Translator.
     */
    public SPReportScheme getReportScheme() {
        return new SPReportScheme("Unavailable Days by Employee within Department",
                1, 3,
                false, false, false);
    }

    /**
     * Forwards the session's user and the request to the builder.
     */
    @SuppressWarnings("unchecked")
    public List<SimpleSpreadsheetModel> getReport(Application application,
                                                  DBConnection connection,
                                                  Session session,
                                                  Locale locale,
                                                  GetReportParameter parameter) throws Exception {
        return unavailableByEmployeeWithinDepartmentReport(application, connection, session.getUser(), locale,
                parameter);
    }

    /**
     * Returns one model per selected department, in selection order, then one summary model. Any
     * exception propagates out, so the caller receives no partial list.
     */
    protected List<SimpleSpreadsheetModel> unavailableByEmployeeWithinDepartmentReport(Application application,
                                                                                       DBConnection connection,
                                                                                       User user,
                                                                                       Locale locale,
                                                                                       GetReportParameter reportParameter) throws Exception {
        List<SimpleSpreadsheetModel> models = new ArrayList<SimpleSpreadsheetModel>();
        List selections = reportParameter.getSelections();
        // Null or empty selections give an empty list, and the monitor is never started.
        if ((selections == null) || selections.isEmpty()) {
            return models;
        }
        // The raw selection list must hold only SalaryPlanElementItem values, or the loop throws a
        // ClassCastException.
        List<SalaryPlanElementItem> departments = selections;
        ModelDataSet modelDataSet = application.getSalaryPlanDataSource().getModelDataSet(application, connection,
                user, reportParameter.getYear(), reportParameter.getVersion(), null);
        Translator translator = new Translator(application, locale);
        // Collects every department's employees for the summary sheet. No duplicate removal is
        // done, so an employee loaded for two selected departments is listed twice.
        List<Employee> allEmployees = new ArrayList<Employee>();
        ProcessRecord processRecord = reportParameter.getMonitorable().getProcessRecord();
        processRecord.setStatus(ProcessRecord.STATUS_STARTED);
        int processValue = 0;
        int totalValue = departments.size();

        for (SalaryPlanElementItem department : departments) {
            processRecord.setMessage(translator.getLocalName("Creating report for ") + department);
            // The counter is read before it is incremented, so four departments report 0, 25, 50
            // and 75 percent as each one starts.
            processRecord.setPercentComplete((int) ((double) processValue++ / totalValue * 100.0));
            // A fresh parameter per department selects that department's item against the
            // department element of the model's mapping.
            LoadEmployeePositionParameter parameter = new LoadEmployeePositionParameter(1);
            parameter.setSelection(department.getElementItem().getItem());
            parameter.setDepartment(modelDataSet.getElementMapping().getDepartment());
            List<Employee> employees = application.getSalaryPlanDataSource().loadEmployees(application, connection,
                    modelDataSet.getSelectedYear(), modelDataSet.getSelectedVersion(), parameter);
            // Post-processing must run before the employees are shared with both the department
            // sheet and the combined list.
            modelDataSet.postLoadEmployees(employees);
            allEmployees.addAll(employees);

            // A department with no employees still gets a sheet, built from an empty list.
            UnavailableReportModel reportModel = new UnavailableReportModel(translator, employees, department);

            models.add(new SimpleSpreadsheetModel(reportModel));
        }
        processRecord.setMessage(translator.getLocalName("Creating Summary..."));
        // The counter now equals the department count, so the summary step reports 100 percent.
        processRecord.setPercentComplete((int) ((double) processValue / totalValue * 100.0));
        // This pseudo-department labels the summary sheet with the localized "Summary" text; its
        // string array leaves the first cell empty and puts the item text second.
        ElementItem summaryItem =new ElementItem(modelDataSet.getElementMapping().getDepartment(),
                translator.getLocalName("Summary")) {
                    public String[] toStringArray() {
                        return new String[]{"", getItem()};
                    }

                };

        SalaryPlanElementItem department = new SalaryPlanElementItem(summaryItem);
        // The summary model reuses the same model class, fed with every department's employees in
        // load order.
        UnavailableReportModel reportModel = new UnavailableReportModel(translator, allEmployees, department);
        models.add(new SimpleSpreadsheetModel(reportModel));
        // Only a run with no exception reaches this status.
        processRecord.setStatus(ProcessRecord.STATUS_COMPLETED_SUCCESS);
        return models;
    }
}
