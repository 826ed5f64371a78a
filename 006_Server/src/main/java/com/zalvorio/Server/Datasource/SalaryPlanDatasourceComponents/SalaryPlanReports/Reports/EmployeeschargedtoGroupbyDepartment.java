/*
 * Produces one spreadsheet per selected group plus a final summary sheet, each comparing
 * department charges for the chosen year and version against a comparison year. For each group it
 * loads that group's employees, positions and position steps, runs a compensation calculator per
 * employee and collects the sorted detail splits. When a comparison year can be resolved, it does
 * the same against that year's data set. Every per-group split list is also pooled so the summary
 * sheet can be built from all groups at once. Progress is reported through the request's process
 * record as each group is handled.
 */
package com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports;

import com.zalvorio.ClientServer.Data.General.SimpleReport.SimpleSpreadsheetModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Employee;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.LoadEmployeePositionParameter;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Position;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.Group;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelDataSet;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.EmployeePosStepPayPeriodSplit;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Report.GetReportParameter;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Report.SPReportScheme;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.SPCompensationCalculator;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.EmployeePositionAdminMethods;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports.ReportModels.ChargesByDepartmentGroupReportModel;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.SPAbstractReport;
import com.zalvorio.Server.Managers.Translator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class EmployeeschargedtoGroupbyDepartment extends SPAbstractReport {

    public EmployeeschargedtoGroupbyDepartment(int seqNo) {
        super(seqNo);
    }

    @Override
    public SPReportScheme getReportScheme() {
        return new SPReportScheme("Employees charged to Group by Department", 2, 3, true, true, false);
    }

    @Override
    public List<SimpleSpreadsheetModel> getReport(Application application, DBConnection connection, Session session, Locale locale, GetReportParameter parameter) throws Exception{
        return employeesChargedToGroupByDeparmentReport(application, connection, session.getUser(), locale, parameter);
    }
    
    /**
     * Returns an empty list, and never touches the process record, when there are no selections.
     * Otherwise it returns one model per group followed by the summary model, in selection order.
     */
    protected List<SimpleSpreadsheetModel> employeesChargedToGroupByDeparmentReport(Application application, DBConnection connection, User user, Locale locale, GetReportParameter reportParameter) throws Exception{
        List<SimpleSpreadsheetModel> models = new ArrayList<>();
        List selections = reportParameter.getSelections();
        if(selections != null && selections.isEmpty() == false){
            // The raw selection list is used as a list of groups, so every element must be a
            // Group. The for-each loop's cast would throw on anything else.
            List<Group> groups = selections;
            List<EmployeePosStepPayPeriodSplit> allDeptSplits = new ArrayList<>();
            List<EmployeePosStepPayPeriodSplit> preYearAllDeptSplits = new ArrayList<>();
            ModelDataSet modelDataSet = application.getSalaryPlanDataSource().getModelDataSet(application, connection, user, reportParameter.getYear(), reportParameter.getVersion(), null);
            Translator translator = new Translator(application, locale);
            // Without an explicit comparison year, the default is the year before the report year.
            // For example, report year 2024 gives a candidate of 2023.
            SalaryPlanYear preYear = reportParameter.getCompYear();
            if(preYear == null){
                preYear = new SalaryPlanYear(new Year(String.valueOf(reportParameter.getYear().getYear().getYearInt() - 1)));
            }
            {
                // Swaps the candidate for the matching instance held by the data set, or drops it
                // to null when the data set has no such year. A null year means no comparison data
                // is loaded at all.
                int i = modelDataSet.getYears().indexOf(preYear);
                if(i >= 0){
                    preYear = modelDataSet.getYears().get(i);
                }else{
                    preYear = null;
                }
            }

            // An explicit comparison year always wins, even when the data set's year list does not
            // contain it, so the lookup above only decides the outcome when no comparison year was
            // given.
            if(reportParameter.getCompYear() != null){
                preYear = reportParameter.getCompYear();
            }
            // With no comparison version given, the prior-year figures come from the same version
            // as the current year.
            SalaryPlanVersion preVersion = reportParameter.getCompVersion();
            if(preVersion == null){
                preVersion = reportParameter.getVersion();
            }
            ModelDataSet preModelDataSet = null;
            // preModelDataSet is non-null exactly when preYear is non-null. The prior-year branch
            // inside the loop relies on this when it checks preYear.
            if(preYear != null){
                preModelDataSet = application.getSalaryPlanDataSource().getModelDataSet(application, connection, user, preYear, preVersion, null);
            }
            ProcessRecord processRecord = reportParameter.getMonitorable().getProcessRecord();
            processRecord.setStatus(ProcessRecord.STATUS_STARTED);
            int processValue = 0, totalValue = groups.size();
            for(Group group:groups){
                processRecord.setMessage(translator.getLocalName("Creating report for ") + group);
                // Progress is taken before the increment, so with four groups the sheets start at
                // 0, 25, 50 and 75 percent. The summary step then reports 4/4 = 100.
                processRecord.setPercentComplete((int)((double)processValue++/(double)totalValue * 100.0));
                List<EmployeePosStepPayPeriodSplit> deptSplits = new ArrayList<>();
                // One parameter object, carrying the group id as its selection and the mapped
                // department, filters the employee load, the position load and the step load for
                // both years.
                LoadEmployeePositionParameter parameter = new LoadEmployeePositionParameter(9);
                parameter.setSelection(group.getGroupId());
                parameter.setDepartment(modelDataSet.getElementMapping().getDepartment());
                List<Employee> employees = application.getSalaryPlanDataSource().loadEmployees(application, connection, modelDataSet.getSelectedYear(), modelDataSet.getSelectedVersion(), parameter);
                // Each load is followed by its data set's post-load step. Steps are loaded last
                // because that call needs the employee and position lists already in hand.
                modelDataSet.postLoadEmployees(employees);
                List<Position> positions = application.getSalaryPlanDataSource().loadPositions(application, connection, modelDataSet.getSelectedYear(), modelDataSet.getSelectedVersion(), parameter);
                modelDataSet.postLoadPositions(positions);
                EmployeePositionAdminMethods.loadEmployeePositionSteps(application, connection, modelDataSet.getSelectedYear(), modelDataSet.getSelectedVersion(), employees, positions, parameter);
                modelDataSet.postLoadEmployeePositionStepsForEmpPos(employees, positions);
                for(Employee employee:employees){
                    // Each employee gets a calculator bound to the selected year, the
                    // organization's year end and the department mapping. calculate runs before
                    // calculateSplits, and the detail splits are then read from it.
                    employee.setCalculator(new SPCompensationCalculator(employee, modelDataSet.getSelectedYear().getYear().getYear(), modelDataSet.getOrganization().getYearEnd(),  modelDataSet.getElementMapping().getDepartment()));
                    employee.getCalculator().calculate();
                    employee.getCalculator().calculateSplits();
                    deptSplits.addAll(employee.getCalculator().getDetailSplitsVector());
                }
                Collections.sort(deptSplits);
                // The sorted group list is also appended to the pool used for the summary sheet.
                allDeptSplits.addAll(deptSplits);

                List<EmployeePosStepPayPeriodSplit> preYearDeptSplits = new ArrayList<>();
                // With no comparison year, preYearDeptSplits stays empty, and the group's model is
                // built with an empty prior-year list.
                if(preYear != null){
                    employees = application.getSalaryPlanDataSource().loadEmployees(application, connection, preModelDataSet.getSelectedYear(), preModelDataSet.getSelectedVersion(), parameter);
                    preModelDataSet.postLoadEmployees(employees);
                    positions = application.getSalaryPlanDataSource().loadPositions(application, connection, preModelDataSet.getSelectedYear(), preModelDataSet.getSelectedVersion(), parameter);
                    preModelDataSet.postLoadPositions(positions);
                    EmployeePositionAdminMethods.loadEmployeePositionSteps(application, connection, preModelDataSet.getSelectedYear(), preModelDataSet.getSelectedVersion(), employees, positions, parameter);
                    preModelDataSet.postLoadEmployeePositionStepsForEmpPos(employees, positions);
                    for(Employee employee:employees){
                        employee.setCalculator(new SPCompensationCalculator(employee, preModelDataSet.getSelectedYear().getYear().getYear(), preModelDataSet.getOrganization().getYearEnd(),  preModelDataSet.getElementMapping().getDepartment()));
                        employee.getCalculator().calculate();
                        employee.getCalculator().calculateSplits();
                        preYearDeptSplits.addAll(employee.getCalculator().getDetailSplitsVector());
                    }
                    Collections.sort(preYearDeptSplits);
                    preYearAllDeptSplits.addAll(preYearDeptSplits);
                }

                // Prior-year splits come before current splits in the constructor. The comparison
                // version and year may differ from those of the current data set.
                ChargesByDepartmentGroupReportModel reportModel = new ChargesByDepartmentGroupReportModel(translator, modelDataSet.getOrganization().getCurrency(), preYearDeptSplits, deptSplits, group, reportParameter.getDecimals(), modelDataSet.getSelectedVersion(), preVersion, modelDataSet.getSelectedYear(), preYear);
                models.add(new SimpleSpreadsheetModel(reportModel));
            }
            processRecord.setMessage(translator.getLocalName("Creating Summary ... "));
            // processValue now equals the group count, so the summary step reports 100 percent.
            processRecord.setPercentComplete((int)((double)processValue/(double)totalValue * 100.0));
            // The pools are concatenations of per-group sorted lists, which are not sorted as a
            // whole until this re-sort.
            Collections.sort(allDeptSplits);
            Collections.sort(preYearAllDeptSplits);
            // A placeholder group whose only meaningful field is the localized "Summary" name
            // labels the combined sheet.
            Group group = new Group(null, null, "", translator.getLocalName("Summary"), null, 0.00);
            ChargesByDepartmentGroupReportModel reportModel = new ChargesByDepartmentGroupReportModel(translator, modelDataSet.getOrganization().getCurrency(), preYearAllDeptSplits, allDeptSplits, group, reportParameter.getDecimals(), modelDataSet.getSelectedVersion(), preVersion, modelDataSet.getSelectedYear(), preYear);
            models.add(new SimpleSpreadsheetModel(reportModel));
            processRecord.setStatus(ProcessRecord.STATUS_COMPLETED_SUCCESS);
        }
        
        return models;
    }    
}
