/*
 * Builds compensation and benefit charge distribution sheets for the selected departments in one
 * plan year and version. For each department it loads employees, positions and steps and runs each
 * employee's compensation calculator. It keeps the nonzero pay-period splits charged to that
 * department and passes them, sorted, to a DistributionReportModel sheet. The same splits are
 * pooled in selection order for a final summary sheet over all departments, with one
 * YearEndCurrency shared by every sheet and progress posted to the request's process record.
 */
package com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports;

import com.zalvorio.ClientServer.Data.General.SimpleReport.SimpleSpreadsheetModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Employee;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.LoadEmployeePositionParameter;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Position;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelDataSet;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.EmployeePosStepPayPeriodSplit;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Report.GetReportParameter;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Report.SPReportScheme;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.SPCompensationCalculator;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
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

/**
 * Compensation and benefit charges by account within department
 */
public class ChargesbyAccountwithinDepartment extends SPAbstractReport {
    public ChargesbyAccountwithinDepartment(int seqNo) {
        super(seqNo);
    }

    @Override
    public SPReportScheme getReportScheme() {
        return new SPReportScheme("Charges by Account within Department",
                1,
                3,
                false, true, true);
    }

    @Override
    public List<SimpleSpreadsheetModel> getReport(Application application, DBConnection dbConnection, Session session, Locale clientLocale, GetReportParameter rp) throws Exception {
        // Only the session's user is passed on; every other input travels in rp.
        return getChargesByAccountWithinDepartment(application, dbConnection, session.getUser(), clientLocale, rp);
    }

    /**
     * Builds one charges-by-account report per selected department, followed by a summary over all
     * selected departments.
     *
     * @return list of SimpleSpreadsheetModels
     */
    protected List<SimpleSpreadsheetModel> getChargesByAccountWithinDepartment(Application application, DBConnection connection, User user,
                                                                               Locale clientLocale, GetReportParameter gp) throws Exception {
        List<SimpleSpreadsheetModel> simpleSpreadsheetModels = new ArrayList<SimpleSpreadsheetModel>();
        List selections = gp.getSelections();
        // An absent or empty selection returns an empty list before the process record is touched
        // or any model is loaded.
        if (selections == null || selections.isEmpty())
            return simpleSpreadsheetModels;

        // Unchecked assignment: every selection must be a SalaryPlanElementItem, or the loop fails
        // with a ClassCastException at that element.
        List<SalaryPlanElementItem> departments = selections;

        ModelDataSet modelDataSet = application.getSalaryPlanDataSource().getModelDataSet(application,
                connection, user, gp.getYear(), gp.getVersion(), null);
        // Built once from the report year, the organization's year end and its currency, then
        // shared by every department sheet and the summary.
        YearEndCurrency yearEndCurrency = new YearEndCurrency(modelDataSet.getSelectedYear().getYear().getYear(),
                modelDataSet.getOrganization().getYearEnd(), modelDataSet.getOrganization().getCurrency());

        Translator translator = new Translator(application, clientLocale);

        // Raw list holding each department's sorted splits one block after another, in selection
        // order, for the summary sheet.
        List allDeptSplits = new ArrayList();
        ProcessRecord processRecord = gp.getMonitorable().getProcessRecord();
        processRecord.setStatus(ProcessRecord.STATUS_STARTED);
        // Starts at 0 and is post-incremented, so with 4 departments the loop reports 0, 25, 50
        // and 75 percent and the summary step reports 100.
        int processValue = 0;
        int totalValue = departments.size();
        for (SalaryPlanElementItem department : departments) {
            processRecord.setMessage(translator.getLocalName("Creating report for ") + department);
            processRecord.setPercentComplete((int) ((processValue++ / (double) totalValue) * 100));

            // One parameter object serves all loads for this department: the selection carries the
            // department's item and the load type starts at 11 for employees.
            LoadEmployeePositionParameter lpp = new LoadEmployeePositionParameter(11);
            lpp.setSelection(department.getElementItem().getItem());
            lpp.setDepartment(modelDataSet.getElementMapping().getDepartment());

            List<Employee> employees = application.getSalaryPlanDataSource().loadEmployees(application, connection,
                    modelDataSet.getSelectedYear(), modelDataSet.getSelectedVersion(), lpp);
            modelDataSet.postLoadEmployees(employees);

            // Switched to 13 before the position load; a fresh parameter is made for the next
            // department, so the 11 above is never overwritten by this change.
            lpp.setLoadType(13);
            List<Position> positions = application.getSalaryPlanDataSource().loadPositions(application, connection,
                    modelDataSet.getSelectedYear(), modelDataSet.getSelectedVersion(), lpp);
            modelDataSet.postLoadPositions(positions);

            // Steps are loaded only after both lists exist, then registered on the model through
            // the matching postLoad call.
            EmployeePositionAdminMethods.loadEmployeePositionSteps(application, connection,
                    modelDataSet.getSelectedYear(), modelDataSet.getSelectedVersion(), employees, positions, lpp);
            modelDataSet.postLoadEmployeePositionStepsForEmpPos(employees, positions);

            List<EmployeePosStepPayPeriodSplit> deptSplits = new ArrayList<>();
            for (Employee employee : employees) {
                // The calculator takes the report year, year end and department element; calculate
                // runs before calculateSplits, and only then are the detail splits read.
                employee.setCalculator(new SPCompensationCalculator(employee,
                        modelDataSet.getSelectedYear().getYear().getYear(), modelDataSet.getOrganization().getYearEnd(),
                        modelDataSet.getElementMapping().getDepartment()));
                employee.getCalculator().calculate();
                employee.getCalculator().calculateSplits();
                for (EmployeePosStepPayPeriodSplit empPosSplit : employee.getCalculator().getDetailSplitsVector()) {
                    double value = empPosSplit.getSplit().getBenefitAmt() + empPosSplit.getSplit().getCompAmt();
                    // A split is kept only if benefit plus compensation is nonzero at four
                    // decimals and it is charged to this department. For example, a combined
                    // 0.00004 rounds to 0.0 and is dropped, as is a split charged elsewhere.
                    if (CommonUtilities.round(value, 4) != 0.0 && empPosSplit.getSplit().getDepartment().equals(department))
                        deptSplits.add(empPosSplit);
                }
            }

            Collections.sort(deptSplits);
            allDeptSplits.addAll(deptSplits);

            // The value 5 and the hide-month-columns flag go straight to the model, and the
            // summary sheet below passes the same values.
            DistributionReportModel deptMonthlyDetailReportModel = new DistributionReportModel(
                    translator, yearEndCurrency, deptSplits, department, 5,
                    gp.getDecimals(), gp.isHideMonthPeriodColumns());
            simpleSpreadsheetModels.add(new SimpleSpreadsheetModel((deptMonthlyDetailReportModel)));
        }
        processRecord.setMessage(translator.getLocalName("Creating Summary ... "));
        processRecord.setPercentComplete((int) ((processValue / (double) totalValue) * 100));

        // summary over all selected departments
        ElementItem summaryItem = new ElementItem(modelDataSet.getElementMapping().getDepartment(),
                translator.getLocalName("Summary")) {
            // Returns a blank first cell and the translated "Summary" text as the second, in place
            // of the item's usual string array.
            public String[] toStringArray() {
                String[] sa = new String[2];
                sa[0] = "";
                sa[1] = getItem();
                return sa;
            }
        };
        // Wrapped so the summary goes through the same department parameter as the per-department
        // sheets.
        SalaryPlanElementItem department = new SalaryPlanElementItem(summaryItem);
        DistributionReportModel deptMonthlyDetailReportModel = new DistributionReportModel(translator, yearEndCurrency,
                allDeptSplits, department, 5, gp.getDecimals(), gp.isHideMonthPeriodColumns());
        simpleSpreadsheetModels.add(new SimpleSpreadsheetModel((deptMonthlyDetailReportModel)));
        // Completion is recorded only on this normal return path.
        processRecord.setStatus(ProcessRecord.STATUS_COMPLETED_SUCCESS);
        return simpleSpreadsheetModels;
    }
}
