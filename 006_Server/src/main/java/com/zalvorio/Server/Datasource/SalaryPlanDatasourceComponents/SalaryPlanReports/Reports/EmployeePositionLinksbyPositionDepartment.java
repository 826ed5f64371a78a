/*
 * Builds one spreadsheet model per selected department, listing the links between employees and
 * positions in that department. getReport passes the session user to
 * employeesWithinPositionDepartmentReport. That method loads the year and version model data set
 * once. Then, for each department, it loads employees, positions and their position steps,
 * collects the steps from the employees, sorts them with SortByPositionStepEmployee and wraps them
 * in a LinksByPositionDepartmentReportModel. Progress and status go to the process record taken
 * from the report parameter's monitorable as the loop runs.
 */
package com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports;

import com.zalvorio.ClientServer.Data.General.SimpleReport.SimpleSpreadsheetModel;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Employee;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.EmployeePositionStep;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.LoadEmployeePositionParameter;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Position;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelDataSet;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Report.GetReportParameter;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Report.SPReportScheme;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.EmployeePositionAdminMethods;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports.ReportModels.LinksByPositionDepartmentReportModel;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.SPAbstractReport;
import com.zalvorio.Server.Managers.Translator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class EmployeePositionLinksbyPositionDepartment extends SPAbstractReport{
    public EmployeePositionLinksbyPositionDepartment(int seqNo) {
        super(seqNo);
    }

    @Override
    public SPReportScheme getReportScheme() {
        return new SPReportScheme("Employee-Position Links by Position Department",
                4,
                1);
    }

    @Override
    public List<SimpleSpreadsheetModel> getReport(Application application, DBConnection dbConn, Session session,
                                                  Locale locale, GetReportParameter reportParameter)
            throws Exception {
        // Only the user is taken from the session; the locale and report parameter pass straight
        // through.
        return employeesWithinPositionDepartmentReport(application, dbConn, session.getUser(), locale, reportParameter);
    }

    /**
     * Allows reporting on all link records for employees and positions within the selected department(s).
     */
    protected List<SimpleSpreadsheetModel> employeesWithinPositionDepartmentReport(
                                                                         Application application,
                                                                         DBConnection dbConn,
                                                                         User user, Locale locale,
                                                                         GetReportParameter reportParameter)
            throws Exception {

        List<SimpleSpreadsheetModel> models = new ArrayList<>();
        List selections = reportParameter.getSelections();

        // A null or empty selection returns an empty list before the model data set is loaded or
        // the process record is touched, so no status is reported in that case.
        if (selections == null || selections.isEmpty()) {
            return models;
        }
        // The raw selection list is assigned unchecked, so each element is cast to
        // SalaryPlanElementItem by the loop below and any other element type fails there with
        // ClassCastException.
        List<SalaryPlanElementItem> departments = selections;


        // Loaded once and shared by every department iteration; its selected year and version,
        // element mapping and organization drive all later loads, and its post-load methods
        // receive every department's data.
        ModelDataSet modelDataSet =
                application.getSalaryPlanDataSource().getModelDataSet(application, dbConn, user,
                        reportParameter.getYear(), reportParameter.getVersion(), null);
        Translator translator = new Translator(application, locale);

        ProcessRecord processRecord = reportParameter.getMonitorable().getProcessRecord();
        processRecord.setStatus(ProcessRecord.STATUS_STARTED);
        // Starts at 1 and is post-incremented, so the percent reflects the department being
        // started: with 4 departments the reports are 25, 50, 75 and 100, and with 3 the int cast
        // truncates them to 33, 66 and 100.
        int processValue = 1;
        int totalValue = departments.size();
        for (SalaryPlanElementItem department : departments) {
            processRecord.setMessage(translator.getLocalName("Creating report for ") + department);
            processRecord.setPercentComplete((int) (((double) processValue++ / (double) totalValue) * 100.0));

            // The same parameter limits the employee, position and step loads to this department:
            // its selection is the department's item and its department is the department
            // dimension from the element mapping.
            LoadEmployeePositionParameter parameter =
                    new LoadEmployeePositionParameter(12);
            parameter.setSelection(department.getElementItem().getItem());
            parameter.setDepartment(modelDataSet.getElementMapping().getDepartment());

            List<Employee> employees =
                    application.getSalaryPlanDataSource().loadEmployees(application, dbConn,
                            modelDataSet.getSelectedYear(),
                            modelDataSet.getSelectedVersion(), parameter);
            modelDataSet.postLoadEmployees(employees);

            List<Position> positions =
                    application.getSalaryPlanDataSource().loadPositions(application, dbConn,
                            modelDataSet.getSelectedYear(),
                            modelDataSet.getSelectedVersion(), parameter);
            modelDataSet.postLoadPositions(positions);

            // Must follow both loads because it receives both lists; the post-load call after it
            // then lets the model data set process the steps for these employees and positions.
            EmployeePositionAdminMethods.loadEmployeePositionSteps(application, dbConn,
                    modelDataSet.getSelectedYear(),
                    modelDataSet.getSelectedVersion(), employees, positions, parameter);
            modelDataSet.postLoadEmployeePositionStepsForEmpPos(employees, positions);

            // Each employee's steps are concatenated into one list, so an employee without steps
            // contributes no rows.
            List<EmployeePositionStep> empPosSteps = new ArrayList<>();
            for (Employee employee : employees) {
                empPosSteps.addAll(employee.getEmployeePositionSteps());
            }

            // Orders by position, then position step, then employee, so rows for one position stay
            // together.
            Collections.sort(empPosSteps, new SortByPositionStepEmployee());

            LinksByPositionDepartmentReportModel reportModel = new LinksByPositionDepartmentReportModel(translator,
                    modelDataSet.getOrganization().getCurrency(), empPosSteps, department,
                    reportParameter.getDecimals());

            // One model is added per department, in the order of the selections.
            models.add(new SimpleSpreadsheetModel(reportModel));
        }
        // Reached only after every department has finished; an exception from any load propagates
        // to the caller before this line.
        processRecord.setStatus(ProcessRecord.STATUS_COMPLETED_SUCCESS);
        return models;
    }


    /**
     * Raw Comparator ordering EmployeePositionStep values by their position, then position step,
     * then employee, each through its own compareTo, returning the first non-zero result.
     */
    public static class SortByPositionStepEmployee implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            // When either argument is not an EmployeePositionStep the result is -1 whatever the
            // argument order.
            if (o1 instanceof EmployeePositionStep && o2 instanceof EmployeePositionStep) {
                EmployeePositionStep p1 = (EmployeePositionStep) o1;
                EmployeePositionStep p2 = (EmployeePositionStep) o2;
                int ret = p1.getPositionStep().getPosition().compareTo(p2.getPositionStep().getPosition());
                if (ret != 0) {
                    return ret;
                }
                ret = p1.getPositionStep().compareTo(p2.getPositionStep());
                if (ret != 0) {
                    return ret;
                }
                return p1.getEmployee().compareTo(p2.getEmployee());
            } else {
                return -1;
            }
        }

        /**
         * Takes two arguments, so it overloads rather than overrides Object.equals; it returns
         * true exactly when compare returns 0.
         */
        public boolean equals(Object o1, Object o2) {
            if (compare(o1, o2) == 0) {
                return true;
            } else {
                return false;
            }
        }
    }

}
