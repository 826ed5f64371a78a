/*
 * Builds a single summary spreadsheet of compensation, benefits, FTE and hours per
 * employee-position across the selected departments. For each department it loads employees,
 * positions and position steps, then runs an SPCompensationCalculator per employee to get
 * pay-period splits. summariseEmployeeChargesForSplitDept folds the splits charged to that
 * department into a shared list of EmployeeChargesSummary entries. After the last department, that
 * list is sorted and wrapped in one ChargesSummaryReportModel under a synthetic Summary department
 * item, with progress written to the process record from the report parameter.
 */
package com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports;

import com.zalvorio.ClientServer.Data.General.SimpleReport.SimpleSpreadsheetModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Employee;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.LoadEmployeePositionParameter;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Position;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelDataSet;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.EmployeeChargesSummary;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.EmployeePosStepPayPeriodSplit;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.EmployeePosition;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Report.GetReportParameter;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Report.SPReportScheme;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.SPCompensationCalculator;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Utilities.Pair;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.EmployeePositionAdminMethods;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports.ReportModels.ChargesSummaryReportModel;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.SPAbstractReport;
import com.zalvorio.Server.Managers.Translator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

public class EmployeesFTEandHoursSummary extends SPAbstractReport{

    public EmployeesFTEandHoursSummary(int seqNo) {
        super(seqNo);
    }

    @Override
    public SPReportScheme getReportScheme() {
        return new SPReportScheme("Employees, FTE's and Hours Summary",
                1,
                3);
    }

    @Override
    public List<SimpleSpreadsheetModel> getReport(Application application, DBConnection dbConn, Session session,
                                                  Locale locale, GetReportParameter reportParameter)
            throws Exception {
        return employeesChargedSummaryReport(application, dbConn, session.getUser(), locale, reportParameter);
    }

    /**
     * Allows reporting on an employees FTE and Hours Summary by adding all allocations for
     * employee within the selected department(s).
     */
    protected List<SimpleSpreadsheetModel> employeesChargedSummaryReport(
                                                                         Application application,
                                                                         DBConnection dbConn,
                                                                         User user, Locale locale,
                                                                         GetReportParameter reportParameter)
            throws Exception {

        List<SimpleSpreadsheetModel> models = new ArrayList<>();

        List selections = reportParameter.getSelections();

        // Null or empty selections return an empty list with no model and no status update.
        if (selections == null || selections.isEmpty()) {
            return models;
        }
        List<SalaryPlanElementItem> departments = (List<SalaryPlanElementItem>) selections;
        ModelDataSet modelDataSet =
                application.getSalaryPlanDataSource().getModelDataSet(application, dbConn, user,
                        reportParameter.getYear(), reportParameter.getVersion(), null);
        Translator translator = new Translator(application, locale);

        // Shared across all departments; each department's summaries are appended here, and only
        // this list reaches the report.
        List<EmployeeChargesSummary> allDeptSplits = new ArrayList<>();

        ProcessRecord processRecord = reportParameter.getMonitorable().getProcessRecord();
        processRecord.setStatus(ProcessRecord.STATUS_STARTED);
        // Starts at 0 and is post-incremented, so each department reports the share already
        // finished: with 4 departments the loop reports 0, 25, 50 and 75, and the summary step
        // then reports 100.
        int processValue = 0;
        int totalValue = departments.size();
        for (SalaryPlanElementItem department : departments) {
            processRecord.setMessage(translator.getLocalName("Calculating amounts for ") + department);
            processRecord.setPercentComplete((int) (((double) processValue++ / (double) totalValue) * 100.0));

            // One parameter object serves all loads for the department; its selection is the
            // department's item and its department is the department dimension.
            LoadEmployeePositionParameter parameter =
                    new LoadEmployeePositionParameter(11);
            parameter.setSelection(department.getElementItem().getItem());
            parameter.setDepartment(modelDataSet.getElementMapping().getDepartment());

            List<Employee> employees =
                    application.getSalaryPlanDataSource().loadEmployees(application, dbConn,
                            modelDataSet.getSelectedYear(),
                            modelDataSet.getSelectedVersion(), parameter);
            modelDataSet.postLoadEmployees(employees);

            // Employees are posted to the model data set before this check; a department with no
            // employees skips position and step loading and adds no summaries.
            if (employees.isEmpty()) {
                continue;
            }

            // The load type is changed on the same parameter before positions are loaded, and this
            // changed parameter is also the one passed to the step load.
            parameter.setLoadType(13);
            List<Position> positions =
                    application.getSalaryPlanDataSource().loadPositions(application, dbConn,
                            modelDataSet.getSelectedYear(),
                            modelDataSet.getSelectedVersion(), parameter);
            modelDataSet.postLoadPositions(positions);

            EmployeePositionAdminMethods.loadEmployeePositionSteps(application, dbConn,
                    modelDataSet.getSelectedYear(),
                    modelDataSet.getSelectedVersion(), employees, positions, parameter);
            modelDataSet.postLoadEmployeePositionStepsForEmpPos(employees, positions);

            List<EmployeePosStepPayPeriodSplit> deptSplits = new ArrayList<>();

            // Each employee gets a new calculator built from the selected year's number, the
            // organization's year end and the department dimension. calculate and calculateSplits
            // run in that order before the detail splits are read and pooled.
            for (Employee employee : employees) {
                employee.setCalculator(new SPCompensationCalculator(employee,
                        modelDataSet.getSelectedYear().getYear().getYear(),
                        modelDataSet.getOrganization().getYearEnd(),
                        modelDataSet.getElementMapping().getDepartment()));
                employee.getCalculator().calculate();
                employee.getCalculator().calculateSplits();
                deptSplits.addAll(employee.getCalculator().getDetailSplitsVector());
            }
            // Sorted by the split type's natural ordering before summarising, so new summaries are
            // appended in that order.
            Collections.sort(deptSplits);

            summariseEmployeeChargesForSplitDept(deptSplits, department, allDeptSplits);
        }
        // Sorted by EmployeeChargesSummary's natural ordering, merging entries from all
        // departments into one sequence.
        Collections.sort(allDeptSplits);

        processRecord.setMessage(translator.getLocalName("Creating Summary..."));
        // processValue now equals the department count, so this reports 100 percent.
        processRecord.setPercentComplete((int) (((double) processValue / (double) totalValue) * 100.0));
        // A synthetic department item labelled with the translated "Summary". Its toStringArray
        // gives an empty first cell and the item as the second cell, standing in for the
        // department the report model expects.
        ElementItem summaryItem = new ElementItem(modelDataSet.getElementMapping().getDepartment(),
                translator.getLocalName("Summary")) {
            @Override
            public String[] toStringArray() {
                String[] sa = new String[2];
                sa[0] = "";
                sa[1] = this.getItem();
                return sa;
            }
        };

        SalaryPlanElementItem department = new SalaryPlanElementItem(summaryItem);

        ChargesSummaryReportModel reportModel = new ChargesSummaryReportModel(translator,
                modelDataSet.getOrganization().getCurrency(), allDeptSplits, department,
                reportParameter.getDecimals());
        // The column settings are applied to the report model before it is wrapped in the
        // spreadsheet model.
        reportModel.setValidColumns(0, 10);
        reportModel.addHiddenColumn(0, 3);
        models.add(new SimpleSpreadsheetModel(reportModel));
        processRecord.setStatus(ProcessRecord.STATUS_COMPLETED_SUCCESS);
        return models;
    }

    /**
     * Adds to summaryList one EmployeeChargesSummary per employee-position found among the
     * deptSplits charged to dept, and accumulates amounts into entries already present. FTE and
     * hours come from fteAndHrsByEmpPos over all of deptSplits and are set only when an entry is
     * first created, so they are not summed per split.
     */
    protected void summariseEmployeeChargesForSplitDept(List<EmployeePosStepPayPeriodSplit> deptSplits,
                                                        SalaryPlanElementItem dept,
                                                        List<EmployeeChargesSummary> summaryList) {

        TreeMap<EmployeePosition, Pair<Double, Double>> afh =
                EmployeePosStepPayPeriodSplit.fteAndHrsByEmpPos(deptSplits);

        for (EmployeePosStepPayPeriodSplit split : deptSplits) {
            // Splits whose benefit plus compensation rounds to zero at four decimals are skipped;
            // for example 0.00001 + 0.00002 = 0.00003 rounds to 0 and is ignored.
            if (CommonUtilities.round((split.getSplit().getBenefitAmt() + split.getSplit().getCompAmt()), 4) == 0) {
                continue;
            }

            // Only splits charged to the department being summarised count; other splits in the
            // list are passed over.
            if (dept.equals(split.getSplit().getDepartment())) {
                boolean compType = true;
                // Pay category type 1 is counted as benefits; every other type is counted as
                // compensation.
                if (split.getPayCategory().getType() == 1) {
                    compType = false;
                }
                // Fresh employee and position copies carry only their identity and the fields set
                // below, and together they form the key for the summary lookup.
                Employee employee = new Employee(split.getEmployeePosStep().getEmployee().getYear(),
                        split.getEmployeePosStep().getEmployee().getVersion(),
                        split.getEmployeePosStep().getEmployee().getEmployeeId());
                employee.setFirstName(split.getEmployeePosStep().getEmployee().getFirstName());
                employee.setLastName(split.getEmployeePosStep().getEmployee().getLastName());
                employee.setHomeDept(split.getEmployeePosStep().getEmployee().getHomeDept());
                employee.setIncludeFTE(split.getEmployeePosStep().getEmployee().isIncludeFTE());

                Position position = new Position(split.getEmployeePosStep().getPositionStep().getPosition().getYear(),
                        split.getEmployeePosStep().getPositionStep().getPosition().getVersion(),
                        split.getEmployeePosStep().getPositionStep().getPosition().getPositionId());

                position.setPositionDescription(
                        split.getEmployeePosStep().getPositionStep().getPosition().getPositionDescription());
                position.setIncludeFTE(
                        split.getEmployeePosStep().getPositionStep().getPosition().isIncludeFTE());

                EmployeePosition ep = new EmployeePosition(employee, position);

                EmployeeChargesSummary ecs = new EmployeeChargesSummary();
                ecs.setEmployeePosition(ep);
                // indexOf matches through EmployeeChargesSummary.equals, so an existing entry is
                // reused and amounts add up across splits; each call scans the list linearly.
                int i = summaryList.indexOf(ecs);
                if (i >= 0) {
                    ecs = summaryList.get(i);
                } else {
                    summaryList.add(ecs);
                    // The TreeMap finds FTE and hours through EmployeePosition ordering, so this
                    // fresh copy must compare equal to the key built from the splits.
                    double fte = afh.get(ep).getFirstEntry();
                    double hrs = afh.get(ep).getSecondEntry();
                    ecs.setFTEAllocated(fte);
                    ecs.setHrsAllocated(hrs);
                }

                // Only one amount is added per split, chosen by pay category: a type 1 split adds
                // its benefit amount and ignores its compensation amount, and other types do the
                // reverse.
                if (compType) {
                    ecs.increaseComp(split.getSplit().getCompAmt());
                } else {
                    ecs.increaseBenefits(split.getSplit().getBenefitAmt());
                }
                // The total is recomputed from both running sums after every split; for example,
                // compensation 1000 plus benefits 200 gives 1200.
                ecs.setTotal(ecs.getComp() + ecs.getBenefits());
            }
        }
    }

}
