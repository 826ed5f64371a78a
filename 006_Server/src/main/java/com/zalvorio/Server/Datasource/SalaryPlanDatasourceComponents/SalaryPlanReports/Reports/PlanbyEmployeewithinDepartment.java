/*
 * Builds one distribution spreadsheet for each department the caller selects, plus a final summary
 * sheet that covers all of those departments together. The salary-plan model for the requested
 * year and version is loaded once and shared across the departments. For each department, the code
 * loads its employees, then their positions and employee-position steps, and runs a compensation
 * calculator per employee to collect detail splits. These splits feed both that department's sheet
 * and a running list that feeds the summary sheet. Progress and status are reported through the
 * request's process record as the work goes on.
 */
package com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports;

import com.zalvorio.ClientServer.Data.General.SimpleReport.SimpleSpreadsheetModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Employee;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.LoadEmployeePositionParameter;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Position;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelDataSet;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Report.GetReportParameter;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Report.SPReportScheme;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.SPCompensationCalculator;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.EmployeePositionAdminMethods;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports.ReportModels.DistributionReportModel;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports.ReportModels.YearEndCurrency;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.SPAbstractReport;
import com.zalvorio.Server.Managers.Translator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class PlanbyEmployeewithinDepartment extends SPAbstractReport {
    public PlanbyEmployeewithinDepartment(int seqNo) {
        super(seqNo);
    }

    public SPReportScheme getReportScheme() {
        return new SPReportScheme("Plan by Employee within Department",
                1, 3,
                false, true, true);
    }

    /**
     * Passes the session's user into the shared builder, with a fixed type of 2; that type reaches
     * every distribution model, the summary one included.
     */
    @SuppressWarnings("unchecked")
    public List<SimpleSpreadsheetModel> getReport(Application application,
                                                  DBConnection connection,
                                                  Session session,
                                                  Locale locale,
                                                  GetReportParameter parameter) throws Exception {
        return getDistributionsReportWithinDepartment(application, connection, session.getUser(), locale,
                parameter, 2);
    }

    /**
     * Returns one model per selected department, in selection order, followed by exactly one
     * summary model. Any failure while loading or calculating propagates out of this method, so
     * the caller receives no partial list.
     */
    protected List<SimpleSpreadsheetModel> getDistributionsReportWithinDepartment(Application application,
                                                                                  DBConnection connection,
                                                                                  User user,
                                                                                  Locale locale,
                                                                                  GetReportParameter reportParameter,
                                                                                  int type) throws Exception {
        List<SimpleSpreadsheetModel> models = new ArrayList<SimpleSpreadsheetModel>();
        List selections = reportParameter.getSelections();
        // With no selections, the method returns an empty list before touching the process record,
        // so the monitor is never marked as started or completed.
        if ((selections == null) || selections.isEmpty()) {
            return models;
        }
        // The raw selection list is taken to hold only SalaryPlanElementItem values; any other
        // element type fails with a ClassCastException when the loop reaches it.
        List<SalaryPlanElementItem> departments = selections;
        // The year, version, organization and element mapping used for every department all come
        // from this single model data set.
        ModelDataSet modelDataSet = application.getSalaryPlanDataSource().getModelDataSet(application, connection,
                user, reportParameter.getYear(), reportParameter.getVersion(), null);
        YearEndCurrency yearEndCurrency = new YearEndCurrency(modelDataSet.getSelectedYear().getYear().getYear(),
                modelDataSet.getOrganization().getYearEnd(), modelDataSet.getOrganization().getCurrency());
        Translator translator = new Translator(application, locale);
        // Gathers the splits of every employee in every department, in load order, to feed the
        // summary sheet.
        List allDeptSplits = new ArrayList();
        ProcessRecord processRecord = reportParameter.getMonitorable().getProcessRecord();
        processRecord.setStatus(ProcessRecord.STATUS_STARTED);
        int processValue = 0;
        int totalValue = departments.size();
        for (SalaryPlanElementItem department : departments) {
            processRecord.setMessage(translator.getLocalName("Creating report for ") + department);
            // The counter is read before it is incremented, so three departments report 0, 33 and
            // 66 percent as each one starts (for example, 2 / 3 * 100 = 66.67, truncated to 66).
            processRecord.setPercentComplete((int) ((double) processValue++ / totalValue * 100.0));
            List deptSplits = new ArrayList();
            // A fresh parameter per department selects that department's item against the
            // department element of the model's mapping.
            LoadEmployeePositionParameter parameter = new LoadEmployeePositionParameter(1);
            parameter.setSelection(department.getElementItem().getItem());
            parameter.setDepartment(modelDataSet.getElementMapping().getDepartment());
            List<Employee> employees = application.getSalaryPlanDataSource().loadEmployees(application, connection,
                    modelDataSet.getSelectedYear(), modelDataSet.getSelectedVersion(), parameter);
            modelDataSet.postLoadEmployees(employees);
            // Positions, steps and calculation run only for departments that have employees; an
            // empty department still gets a sheet, built from an empty split list.
            if (employees.size() > 0) {
                // The same parameter object is reused, so its load type is switched for the
                // position load and then set back before the steps load.
                parameter.setLoadType(4);
                List<Position> positions = application.getSalaryPlanDataSource().loadPositions(application,
                        connection, modelDataSet.getSelectedYear(), modelDataSet.getSelectedVersion(), parameter);
                modelDataSet.postLoadPositions(positions);
                parameter.setLoadType(1);
                EmployeePositionAdminMethods.loadEmployeePositionSteps(application, connection, modelDataSet.getSelectedYear(),
                        modelDataSet.getSelectedVersion(), employees, positions, parameter);
                // Attaches the loaded steps to these employees and positions before any calculator
                // is built from them.
                modelDataSet.postLoadEmployeePositionStepsForEmpPos(employees, positions);
                for (Employee employee : employees) {
                    // Each employee gets a new calculator tied to the selected year number, the
                    // organization's year end and the department element, replacing any calculator
                    // it had before.
                    employee.setCalculator(new SPCompensationCalculator(employee, modelDataSet.getSelectedYear().
                            getYear().getYear(),
                            modelDataSet.getOrganization().getYearEnd(),
                            modelDataSet.getElementMapping().getDepartment()));
                    // The calculation runs first and the split calculation second, and only after
                    // both does the code read the detail splits.
                    employee.getCalculator().calculate();
                    employee.getCalculator().calculateSplits();
                    deptSplits.addAll(employee.getCalculator().getDetailSplitsVector());
                    // The same splits go into both lists, so every split counted in a department
                    // sheet is counted again in the summary.
                    allDeptSplits.addAll(employee.getCalculator().getDetailSplitsVector());
                }
            }
            // Collections.sort needs the splits to be mutually comparable. Only the department
            // list is sorted here; the combined list keeps department-then-employee order.
            Collections.sort(deptSplits);
            DistributionReportModel reportModel = new DistributionReportModel(translator, yearEndCurrency,
                    deptSplits, department, type, reportParameter.getDecimals(),
                    reportParameter.isHideMonthPeriodColumns());
            models.add(new SimpleSpreadsheetModel(reportModel));
        }
        processRecord.setMessage(translator.getLocalName("Creating Summary..."));
        // After the loop the counter equals the department count, so the summary step reports 100
        // percent (3 / 3 * 100).
        processRecord.setPercentComplete((int) ((double) processValue / totalValue * 100.0));
        // This pseudo-department labels the summary sheet: it uses the model's department element
        // and the localized "Summary" text, and its string array leaves the first cell empty and
        // puts the item text in the second.
        ElementItem summaryItem =new ElementItem(modelDataSet.getElementMapping().getDepartment(),
                translator.getLocalName("Summary")) {
                    public String[] toStringArray() {
                        return new String[]{"", getItem()};
                    }

                };

        SalaryPlanElementItem department = new SalaryPlanElementItem(summaryItem);
        // The summary model gets the same type, year-end, currency, decimals and column-hiding
        // settings as the department sheets, but is built from the combined split list.
        DistributionReportModel reportModel = new DistributionReportModel(translator, yearEndCurrency,
                allDeptSplits, department, type, reportParameter.getDecimals(),
                reportParameter.isHideMonthPeriodColumns());
        models.add(new SimpleSpreadsheetModel(reportModel));
        // This is reached only when no exception occurred, so a failure leaves the record in its
        // started state.
        processRecord.setStatus(ProcessRecord.STATUS_COMPLETED_SUCCESS);
        return models;
    }
}
