/*
 * Builds a single spreadsheet that totals compensation plus benefit amounts per pay category for
 * the selected year and the four years after it, all under the requested version. For each year it
 * loads or reuses that year's model data set, loads all employees, positions and steps, runs a
 * compensation calculator per employee, and adds every detail split into a pay-category by year
 * map. After the last year, the map, the selected year, the version id and the currency from the
 * last loaded data set go into one summary report model.
 */
package com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports;

import com.zalvorio.ClientServer.Data.General.SimpleReport.SimpleSpreadsheetModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Employee;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.LoadEmployeePositionParameter;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Position;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.PayCategory;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelDataSet;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.EmployeePosStepPayPeriodSplit;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Report.GetReportParameter;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Report.SPReportScheme;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.SPCompensationCalculator;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.EmployeePositionAdminMethods;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports.ReportModels.Charges5YearSummaryReportModel;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.SPAbstractReport;
import com.zalvorio.Server.Managers.Translator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

public class FiveYearCompensationandBenefitsSummary extends SPAbstractReport {

    public FiveYearCompensationandBenefitsSummary(int seqNo) {
        super(seqNo);
    }

    @Override
    public SPReportScheme getReportScheme() {
        return new SPReportScheme("5-Year Compensation and Benefits Summary", -1, 0, false, true, false);
    }

    @Override
    public List<SimpleSpreadsheetModel> getReport(Application application, DBConnection connection, Session session, Locale locale, GetReportParameter parameter) throws Exception{
        return compBenefits5YearSummary(application, connection, session.getUser(), locale, parameter);
    }
    
    /**
     * Always returns exactly one model, covering five years.
     */
    protected List<SimpleSpreadsheetModel> compBenefits5YearSummary(Application application, DBConnection connection, User user, Locale locale, GetReportParameter reportParameter) throws Exception{
        List<SimpleSpreadsheetModel> models = new ArrayList<>(); 
        ModelDataSet modelDataSet = application.getSalaryPlanDataSource().getModelDataSet(application, connection, user, reportParameter.getYear(), reportParameter.getVersion(), null);
        TreeMap<PayCategory, TreeMap<SalaryPlanYear, Double>> data = new TreeMap<>();
        List<SalaryPlanYear> years = new ArrayList<>();
        // The year list is the report year followed by the next four. For example, 2024 yields
        // 2024 through 2028.
        SalaryPlanYear year = reportParameter.getYear();
        years.add(year);
        for(int y = 1;y <= 4;y++){
            year = new SalaryPlanYear(new Year(String.valueOf(reportParameter.getYear().getYear().getYearInt() + y)));
            int i = modelDataSet.getYears().indexOf(year);
            if(i >= 0){
                // A known year is replaced with the data set's own instance. An unknown year keeps
                // the newly built object and is still processed.
                year = modelDataSet.getYears().get(i);
            }
            years.add(year);
        }
        Translator translator = new Translator(application, locale);
        ProcessRecord processRecord = reportParameter.getMonitorable().getProcessRecord();
        processRecord.setStatus(ProcessRecord.STATUS_STARTED);
        // The counter starts at 1 and is incremented after each year, so five years report 20, 40,
        // 60, 80 and then 100 percent.
        int processValue = 1, totalValue = years.size();
        for(SalaryPlanYear spYear:years){
            processRecord.setMessage(translator.getLocalName("Loading data for ") + spYear.getYear().getYear());
            // The report year reuses the data set loaded before the loop, and every other year
            // reloads it. This leaves modelDataSet holding the last year's data once the loop
            // ends.
            if(spYear.equals(reportParameter.getYear())==false){
                modelDataSet = application.getSalaryPlanDataSource().getModelDataSet(application, connection, user, spYear, reportParameter.getVersion(), null);
            }
            // No selection is set on the parameter, only the department mapping, so the loads are
            // not narrowed to a group.
            LoadEmployeePositionParameter parameter = new LoadEmployeePositionParameter(0);
            parameter.setDepartment(modelDataSet.getElementMapping().getDepartment());
            List<Employee> employees = application.getSalaryPlanDataSource().loadEmployees(application, connection, spYear, modelDataSet.getSelectedVersion(), parameter);
            modelDataSet.postLoadEmployees(employees);
            List<Position> positions = application.getSalaryPlanDataSource().loadPositions(application, connection, spYear, modelDataSet.getSelectedVersion(), parameter);                                                
            modelDataSet.postLoadPositions(positions);
            EmployeePositionAdminMethods.loadEmployeePositionSteps(application, connection, spYear, modelDataSet.getSelectedVersion(), employees, positions, parameter);
            modelDataSet.postLoadEmployeePositionStepsForEmpPos(employees, positions);
            processRecord.setMessage(translator.getLocalName("Calculating data for ") + spYear.getYear().getYear());
            // The split list is rebuilt for each year, so each year's totals come only from that
            // year's employees.
            List<EmployeePosStepPayPeriodSplit> allDeptSplits = new ArrayList<>();
            for(Employee employee:employees){
                employee.setCalculator(new SPCompensationCalculator(employee, modelDataSet.getSelectedYear().getYear().getYear(), modelDataSet.getOrganization().getYearEnd(),  modelDataSet.getElementMapping().getDepartment()));
                employee.getCalculator().calculate();
                employee.getCalculator().calculateSplits();
                allDeptSplits.addAll(employee.getCalculator().getDetailSplitsVector());
            }
            Collections.sort(allDeptSplits);
            // Both maps are TreeMaps built without a comparator, so PayCategory and SalaryPlanYear
            // keys must be comparable to one another.
            for(EmployeePosStepPayPeriodSplit split:allDeptSplits){
                PayCategory payCategory = split.getPayCategory();
                TreeMap<SalaryPlanYear, Double> yamts = data.get(payCategory);                
                if(yamts == null){
                    yamts = new TreeMap<>();
                    data.put(payCategory, yamts);
                }
                // A missing entry starts at zero. For example, two splits in one category and year
                // with benefit 100 plus comp 900, and benefit 50 plus comp 450, accumulate to
                // 1500.
                Double d = yamts.get(spYear);
                double amt = 0.00;
                if(d != null){
                    amt = d.doubleValue();
                }
                amt += (split.getSplit().getBenefitAmt()+split.getSplit().getCompAmt());
                yamts.put(spYear, amt);
            }
            processRecord.setPercentComplete((int)((double)processValue++/(double)totalValue * 100.0));
        }
        String sversion = reportParameter.getVersion().getVersion().getVersionId();
        // The currency comes from the last data set loaded, which is the final year's, while the
        // title year and version come from the request.
        Charges5YearSummaryReportModel reportModel = new Charges5YearSummaryReportModel(translator, modelDataSet.getOrganization().getCurrency(), reportParameter.getYear().getYear(), sversion, data, reportParameter.getDecimals());                   
        models.add(new SimpleSpreadsheetModel(reportModel));
        // Completion is set only after the model is added. An exception thrown earlier leaves the
        // record in its started state.
        processRecord.setStatus(ProcessRecord.STATUS_COMPLETED_SUCCESS);
        return models;
    }    
}
