/*
 * Builds the current-year versus comparison-year compensation and benefits charge report for a
 * list of departments. For each selected department it loads employees, positions and their steps
 * for the report year. It then runs a compensation calculator per employee and keeps the nonzero
 * pay-period splits charged to that department. When the comparison year exists in the model, it
 * repeats the same load and calculation against the comparison model. Each department's two split
 * lists feed one ChargesSummaryPYReportModel sheet, and both lists also build up across
 * departments so a final summary sheet covers all selections, with progress posted to the
 * request's process record.
 */
package com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports;

import com.zalvorio.ClientServer.Data.General.SimpleReport.SimpleSpreadsheetModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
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
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.EmployeePositionAdminMethods;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports.ReportModels.ChargesSummaryPYReportModel;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.SPAbstractReport;
import com.zalvorio.Server.Managers.Translator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Report whose sequence number goes to SPAbstractReport and whose getReport hands off to
 * compBenefitsChargedToDepartmentReport.
 */
public class CYPYCompensationandBenefitsSummaryofchargestoDepartment extends SPAbstractReport {
    public CYPYCompensationandBenefitsSummaryofchargestoDepartment(int seqNo) {
        super(seqNo);
    }

    @Override
    public SPReportScheme getReportScheme() {
        return new SPReportScheme("CY/PY Compensation and Benefits Summary of charges to Department",
                1,
                3, true, true, false);
    }

    @Override
    public List<SimpleSpreadsheetModel> getReport(Application application, DBConnection dbConnection, Session session, Locale clientLocale, GetReportParameter rp) throws Exception {
        // Only the user is taken from the session; every other input travels in rp.
        return compBenefitsChargedToDepartmentReport(application, dbConnection, session.getUser(), clientLocale, rp);
    }

    /**
     * Builds one compensation and benefits summary per selected department, comparing the report year
     * with the comparison year, followed by a summary over all selected departments.
     *
     * @return list of SimpleSpreadsheetModels
     */
    protected List<SimpleSpreadsheetModel> compBenefitsChargedToDepartmentReport(Application application, DBConnection connection,
                                                                                 User user, Locale clientLocale, GetReportParameter gp) throws Exception {

        List<SimpleSpreadsheetModel> simpleSpreadsheetModels = new ArrayList<SimpleSpreadsheetModel>();
        // An absent or empty selection returns an empty list at once, before the process record is
        // touched or any model is loaded.
        List selections = gp.getSelections();
        if (selections == null || selections.isEmpty())
            return simpleSpreadsheetModels;

        // Unchecked assignment: every selection must be a SalaryPlanElementItem, or the department
        // loop fails with a ClassCastException when it reaches that element.
        List<SalaryPlanElementItem> departments = selections;

        // get the employee data: all and prior year
        List<EmployeePosStepPayPeriodSplit> empPosSplits = new ArrayList<>(); // all departments
        // Unlike the per-department lists built inside the loop, these two lists are only read for
        // the final summary sheet.
        List<EmployeePosStepPayPeriodSplit> preYearEmpPosSplits = new ArrayList<>(); // all departments

        // Model for the report year and version; its element mapping, organization year end and
        // currency are used for every department and for the summary.
        ModelDataSet modelDataSet = application.getSalaryPlanDataSource().getModelDataSet(application,
                connection, user, gp.getYear(), gp.getVersion(), null);
        // comparison year defaults to the prior year; it is null when the model does not contain it
        SalaryPlanYear preYear = new SalaryPlanYear(new Year(String.valueOf(gp.getYear().getYear().getYearInt() - 1)));
        if (gp.getCompYear() != null)
            preYear = gp.getCompYear();
        // The lookup relies on SalaryPlanYear equality, and a match is swapped for the model's own
        // instance. For example, report year 2024 with no comparison year looks for "2023"; if the
        // model lacks it, the comparison side is dropped.
        int i = modelDataSet.getYears().indexOf(preYear);
        if (i >= 0)
            preYear = modelDataSet.getYears().get(i);
        else
            preYear = null;

        ModelDataSet preModelDataSet = null;
        // The comparison version falls back to the report version, so spversion is always set even
        // when there is no comparison year.
        SalaryPlanVersion compVersion = gp.getCompVersion() == null ? gp.getVersion() : gp.getCompVersion();
        // Without a comparison year preModelDataSet stays null; the prior-year block in the loop
        // is guarded by the same preYear check.
        if (preYear != null)
            preModelDataSet = application.getSalaryPlanDataSource().getModelDataSet(application, connection, user, preYear, compVersion, null);

        String syear = gp.getYear().getYear().getYear();
        // With no comparison year the label handed to the report model is a single space.
        String spyear = preYear == null ? " " : preYear.getYear().getYear();
        String sversion = gp.getVersion().getVersion().getVersionId();
        String spversion = compVersion.getVersion().getVersionId();

        Translator translator = new Translator(application, clientLocale);

        ProcessRecord processRecord = gp.getMonitorable().getProcessRecord();
        processRecord.setStatus(ProcessRecord.STATUS_STARTED);
        // processValue starts at 1 and is post-incremented, so with 4 departments the loop reports
        // 25, 50, 75 and 100 percent.
        int processValue = 1;
        int totalValue = departments.size();
        for (SalaryPlanElementItem department : departments) {
            processRecord.setMessage(translator.getLocalName("Creating report for ") + department);
            processRecord.setPercentComplete((int) ((processValue++ / (double) totalValue) * 100));

            // One parameter object serves every load for this department: the selection carries
            // the department's item, and the load type is switched between the employee loads (11)
            // and the position loads (13).
            LoadEmployeePositionParameter lpp = new LoadEmployeePositionParameter(11);
            lpp.setSelection(department.getElementItem().getItem());
            lpp.setDepartment(modelDataSet.getElementMapping().getDepartment());

            List<Employee> employees = application.getSalaryPlanDataSource().loadEmployees(application, connection,
                    modelDataSet.getSelectedYear(), modelDataSet.getSelectedVersion(), lpp);
            // Each load is followed by its matching postLoad call on the same model, and steps are
            // loaded only once both the employee and the position lists exist.
            modelDataSet.postLoadEmployees(employees);

            lpp.setLoadType(13);
            List<Position> positions = application.getSalaryPlanDataSource().loadPositions(application, connection,
                    modelDataSet.getSelectedYear(), modelDataSet.getSelectedVersion(), lpp);
            modelDataSet.postLoadPositions(positions);

            EmployeePositionAdminMethods.loadEmployeePositionSteps(application, connection,
                    modelDataSet.getSelectedYear(), modelDataSet.getSelectedVersion(), employees, positions, lpp);
            modelDataSet.postLoadEmployeePositionStepsForEmpPos(employees, positions);

            List<EmployeePosStepPayPeriodSplit> deptSplits = new ArrayList<>();
            for (Employee employee : employees) {
                // The calculator takes the report year, the organization's year end and the
                // department element; calculate runs before calculateSplits, and only then are the
                // detail splits read.
                employee.setCalculator(new SPCompensationCalculator(employee,
                        modelDataSet.getSelectedYear().getYear().getYear(), modelDataSet.getOrganization().getYearEnd(),
                        modelDataSet.getElementMapping().getDepartment()));
                employee.getCalculator().calculate();
                employee.getCalculator().calculateSplits();
                for (EmployeePosStepPayPeriodSplit empPosSplit : employee.getCalculator().getDetailSplitsVector()) {
                    double value = empPosSplit.getSplit().getBenefitAmt() + empPosSplit.getSplit().getCompAmt();
                    // A split is kept only if benefit plus compensation is nonzero at four
                    // decimals and it is charged to this department, so an employee loaded here
                    // can still have splits charged elsewhere dropped. For example, a combined
                    // 0.00004 rounds to 0.0 and is skipped.
                    if (CommonUtilities.round(value, 4) != 0.0 && empPosSplit.getSplit().getDepartment().equals(department))
                        deptSplits.add(empPosSplit);
                }
            }
            // Sorting uses the splits' natural ordering, and the sorted block is then appended to
            // the all-department list.
            Collections.sort(deptSplits);
            empPosSplits.addAll(deptSplits);

            List<EmployeePosStepPayPeriodSplit> preYearDeptSplits = new ArrayList<>();
            if (preYear != null) {
                // The load type has to go back to 11 because the current-year position load left
                // it at 13; selection and department stay as set above.
                lpp.setLoadType(11);
                employees = application.getSalaryPlanDataSource().loadEmployees(application, connection,
                        preModelDataSet.getSelectedYear(), preModelDataSet.getSelectedVersion(), lpp);
                preModelDataSet.postLoadEmployees(employees);

                lpp.setLoadType(13);
                positions = application.getSalaryPlanDataSource().loadPositions(application, connection,
                        preModelDataSet.getSelectedYear(), preModelDataSet.getSelectedVersion(), lpp);
                preModelDataSet.postLoadPositions(positions);

                EmployeePositionAdminMethods.loadEmployeePositionSteps(application, connection,
                        preModelDataSet.getSelectedYear(), preModelDataSet.getSelectedVersion(), employees, positions, lpp);
                preModelDataSet.postLoadEmployeePositionStepsForEmpPos(employees, positions);

                // Same calculation as for the report year, but using the year, year end and
                // department mapping of preModelDataSet.
                for (Employee employee : employees) {
                    employee.setCalculator(new SPCompensationCalculator(employee, preModelDataSet.getSelectedYear().getYear().getYear(),
                            preModelDataSet.getOrganization().getYearEnd(), preModelDataSet.getElementMapping().getDepartment()));
                    employee.getCalculator().calculate();
                    employee.getCalculator().calculateSplits();
                    for (EmployeePosStepPayPeriodSplit empPosSplit : employee.getCalculator().getDetailSplitsVector()) {
                        double value = empPosSplit.getSplit().getBenefitAmt() + empPosSplit.getSplit().getCompAmt();
                        if (CommonUtilities.round(value, 4) != 0.0 && empPosSplit.getSplit().getDepartment().equals(department))
                            preYearDeptSplits.add(empPosSplit);
                    }
                }
                Collections.sort(preYearDeptSplits);
                preYearEmpPosSplits.addAll(preYearDeptSplits);
            }

            // Comparison-year splits come before current-year splits in the constructor; without a
            // comparison year the first list is empty.
            ChargesSummaryPYReportModel deptMonthlyDetailReportModel = new ChargesSummaryPYReportModel(
                    translator, modelDataSet.getOrganization().getCurrency(),
                    syear, spyear,
                    sversion, spversion,
                    preYearDeptSplits, deptSplits, department, gp.getDecimals());
            simpleSpreadsheetModels.add(new SimpleSpreadsheetModel((deptMonthlyDetailReportModel)));
        }
        processRecord.setMessage(translator.getLocalName("Creating Summary ... "));
        processRecord.setPercentComplete((int) ((processValue / (double) totalValue) * 100));

        // Each department's block was sorted on its own, so the concatenated lists are sorted
        // again to give one ordering across all departments.
        Collections.sort(empPosSplits);
        Collections.sort(preYearEmpPosSplits);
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
        ChargesSummaryPYReportModel deptMonthlyDetailReportModel = new ChargesSummaryPYReportModel(
                translator, modelDataSet.getOrganization().getCurrency(),
                syear, spyear,
                sversion, spversion,
                preYearEmpPosSplits, empPosSplits, department, gp.getDecimals());
        simpleSpreadsheetModels.add(new SimpleSpreadsheetModel((deptMonthlyDetailReportModel)));
        // Completion is recorded only on this normal return path.
        processRecord.setStatus(ProcessRecord.STATUS_COMPLETED_SUCCESS);
        return simpleSpreadsheetModels;
    }
}
