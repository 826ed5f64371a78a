/*
 * Builds a salary plan charges report that sets each selected department's current splits beside
 * those of a comparison year and version, with a summary sheet over all departments. The
 * comparison year is taken from the parameter, or from the year before when the model knows it.
 * When no comparison year applies, only current-year splits are used. For each department the same
 * load parameter drives both the current and the comparison loads, and calculators filter the
 * splits charged to that department. Sheet models come from the overridable createReportModel
 * hook, and progress goes to the process record.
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
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanDecimals;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.EmployeePositionAdminMethods;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports.ReportModels.ChargesByGroupReportModel;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.SPAbstractReport;
import com.zalvorio.Server.Managers.Translator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class EmployeeschargedtoDepartmentbyGroup extends SPAbstractReport {
   
    public EmployeeschargedtoDepartmentbyGroup(int id) {
		super(id);
	}
    
    public SPReportScheme getReportScheme() {
    	return new SPReportScheme("Employees charged to Department by Group", 1, 3, true, true, false);
    }

	public List<SimpleSpreadsheetModel> getReport(Application app, DBConnection db,
			Session session, Locale locale, GetReportParameter reportParameter)
			throws Exception {
        return employeesChargedToDepartmentByGroupReport(app, db, session.getUser(), locale, reportParameter);
    }

    /**
     * Produce one sheet of charges per selected department, compared with the previous year, and a summary sheet
     * @throws Exception
     */
    protected List<SimpleSpreadsheetModel> employeesChargedToDepartmentByGroupReport(Application app, DBConnection db, User user,
            Locale locale, GetReportParameter reportParameter) throws Exception {

    	List<SimpleSpreadsheetModel> models = new ArrayList<SimpleSpreadsheetModel>();
    	List depts = reportParameter.getSelections();
    	// With no selections an empty list is returned before the process record is touched, so no
    	// summary sheet is made.
    	if (depts==null || depts.isEmpty())
    		return models;
 
        @SuppressWarnings("unchecked")
		List<SalaryPlanElementItem> departments = (List<SalaryPlanElementItem>)depts;

        // Current and comparison splits are collected across departments in separate lists so the
        // summary sheet can pair the two combined lists.
        List<EmployeePosStepPayPeriodSplit> allDeptSplits = new ArrayList<EmployeePosStepPayPeriodSplit>();
        List<EmployeePosStepPayPeriodSplit> preYearAllDeptSplits = new ArrayList<EmployeePosStepPayPeriodSplit>();
        
        ModelDataSet modelDataSet = app.getSalaryPlanDataSource().getModelDataSet(app, db, user, reportParameter.getYear(), reportParameter.getVersion(), null);
        
        // The comparison year comes from compYear when given; otherwise a year one below the
        // report year is built, so report year N yields N-1.
        SalaryPlanYear preYear = reportParameter.getCompYear();
        if (preYear == null)
        	preYear = new SalaryPlanYear(new Year(String.valueOf(reportParameter.getYear().getYear().getYearInt()-1)));       	
    	// A built year is swapped for the matching instance from the model's years. If the model
    	// lacks that year it becomes null, which turns off the whole comparison.
    	int i = modelDataSet.getYears().indexOf(preYear);
    	if (i >= 0)
    		preYear = modelDataSet.getYears().get(i);
    	else
    		preYear = null;
    	
    	// A given compYear overrides the lookup result, even when the model's year list does not
    	// contain it.
    	if (reportParameter.getCompYear() != null)
    		preYear = reportParameter.getCompYear();

        SalaryPlanVersion preVersion = reportParameter.getCompVersion();
        // Without a compVersion, the comparison uses the report's own version.
        if (preVersion == null)
        	preVersion = reportParameter.getVersion();   
                        
        ModelDataSet preModelDataSet = null;
        // The comparison data set is loaded only when a comparison year exists. Otherwise it stays
        // null and the previous-year branch below is skipped for every department.
        if (preYear != null)
        	preModelDataSet = app.getSalaryPlanDataSource().getModelDataSet(app, db, user, preYear, preVersion, null);

        Translator translator = new Translator(app, locale);
        
        ProcessRecord process = reportParameter.getMonitorable().getProcessRecord();
		process.setStatus(ProcessRecord.STATUS_STARTED);
        int count = 0;
        int total = departments.size();
        for (SalaryPlanElementItem department : departments) {
			process.setMessage(translator.getLocalName("Creating report for ") + department);
			// Progress is read before count is incremented, so 3 departments report 0, 33 and 66
			// percent, and the summary reports 100.
			process.setPercentComplete((int) ((double) (count++)/ total * 100.0));	
		   
	        LoadEmployeePositionParameter p
	            = new LoadEmployeePositionParameter(11);
	        p.setSelection(department.getElementItem().getItem());
	        p.setDepartment(modelDataSet.getElementMapping().getDepartment());
	
	        List<Employee> employees = app.getSalaryPlanDataSource().loadEmployees(app, db, modelDataSet.getSelectedYear(), modelDataSet.getSelectedVersion(), p);
	        modelDataSet.postLoadEmployees(employees);
	        // The parameter is switched to type 13 for positions and left that way, which is why
	        // the comparison branch sets it back to 11 before loading employees.
	        p.setLoadType(13);
	        List<Position> positions =  app.getSalaryPlanDataSource().loadPositions(app, db, modelDataSet.getSelectedYear(), modelDataSet.getSelectedVersion(), p);
	        modelDataSet.postLoadPositions(positions);
	        
	        // load the employee positions
	        EmployeePositionAdminMethods.loadEmployeePositionSteps(
	                                   app,
	                                   db,
	                                   modelDataSet.getSelectedYear(),
	                                   modelDataSet.getSelectedVersion(),
	                                   employees,
	                                   positions, 
	        						   p);
	        modelDataSet.postLoadEmployeePositionStepsForEmpPos(employees, positions);
	        
	        // Unlike the plain department report, splits are kept as they are: no facade, no
	        // summarizing, and each calculator stays on its employee.
	        List<EmployeePosStepPayPeriodSplit> deptSplits = new ArrayList<EmployeePosStepPayPeriodSplit>();
	        for (Employee emp : employees) {
	            emp.setCalculator(new SPCompensationCalculator(emp, modelDataSet.getSelectedYear().getYear().getYear(), modelDataSet.getOrganization().getYearEnd(),
	       		     			modelDataSet.getElementMapping().getDepartment()));
	            emp.getCalculator().calculate();
	            emp.getCalculator().calculateSplits();
				for (EmployeePosStepPayPeriodSplit split : emp.getCalculator().getDetailSplitsVector()) {
			     	// Keeps splits for this department whose benefit plus compensation, rounded to
			     	// 4 places, is not zero; 50.0 plus -50.0 rounds to 0.0 and is left out.
			     	if (CommonUtilities.round(split.getSplit().getBenefitAmt() + split.getSplit().getCompAmt(), 4) != 0.0  && split.getSplit().getDepartment().equals(department))
			     			deptSplits.add(split);
				}		        
	        }
	        
	        Collections.sort(deptSplits);
	        
	        // The per-department lists are concatenated here, so the combined list is only sorted
	        // within each department's block.
	        allDeptSplits.addAll(deptSplits);
	        	        
	        // Stays empty when there is no comparison year, so the sheet is built with no
	        // previous-year rows.
	        List<EmployeePosStepPayPeriodSplit> preYearDeptSplits = new ArrayList<EmployeePosStepPayPeriodSplit>();
	        
	        if (preYear != null) {                
		        p.setLoadType(11);
		        // The same department selection is applied to the comparison year's employees,
		        // positions and steps, each post-loaded into preModelDataSet rather than the
		        // current data set.
		        employees = app.getSalaryPlanDataSource().loadEmployees(app, db, preModelDataSet.getSelectedYear(), preModelDataSet.getSelectedVersion(), p);
		        preModelDataSet.postLoadEmployees(employees);
		        
		        p.setLoadType(13);
		        positions =  app.getSalaryPlanDataSource().loadPositions(app, db, preModelDataSet.getSelectedYear(), preModelDataSet.getSelectedVersion(), p);
		        preModelDataSet.postLoadPositions(positions);
		        
		        // load the employee positions
		        EmployeePositionAdminMethods.loadEmployeePositionSteps(
		                                   app,
		                                   db,
		                                   preModelDataSet.getSelectedYear(),
		                                   preModelDataSet.getSelectedVersion(),
		                                   employees,
		                                   positions, 
		        						   p);
		        
		        preModelDataSet.postLoadEmployeePositionStepsForEmpPos(employees, positions);
		        for (Employee emp : employees) {
		            // Comparison calculators use the comparison data set's year, year end and
		            // department mapping. Their splits are matched against the same department
		            // item as the current year's splits.
		            emp.setCalculator(new SPCompensationCalculator(emp, preModelDataSet.getSelectedYear().getYear().getYear(), preModelDataSet.getOrganization().getYearEnd(),
		       		     	preModelDataSet.getElementMapping().getDepartment()));
		            emp.getCalculator().calculate();
		            emp.getCalculator().calculateSplits();
		            
					for (EmployeePosStepPayPeriodSplit split : emp.getCalculator().getDetailSplitsVector()) {
				     	if (CommonUtilities.round(split.getSplit().getBenefitAmt() + split.getSplit().getCompAmt(), 4) != 0.0  && split.getSplit().getDepartment().equals(department))
				     		preYearDeptSplits.add(split);
					}		        
		        }
	        
		        Collections.sort(preYearDeptSplits);
		        preYearAllDeptSplits.addAll(preYearDeptSplits);
	        }
	        
	        // Goes through createReportModel so a subclass can change the sheet model while
	        // keeping the loading and filtering here. preVersion and preYear are passed even when
	        // preYear is null.
	        SimpleSpreadsheetModel spreadsheetModel = createReportModel(translator, modelDataSet.getOrganization().getCurrency(), preYearDeptSplits, deptSplits, department, reportParameter.getDecimals(), modelDataSet.getSelectedVersion(), preVersion, modelDataSet.getSelectedYear(), preYear);
					    	        
	        models.add(new SimpleSpreadsheetModel(spreadsheetModel));          
        }
        
        // add Summary Sheet
        process.setMessage(translator.getLocalName("Creating Summary ... "));
        process.setPercentComplete((int) ((double) count/ total * 100.0));

        // Both combined lists are sorted again because they were only sorted within each
        // department block.
        Collections.sort(allDeptSplits);
	    Collections.sort(preYearAllDeptSplits);

        // A made-up item under the department mapping, named by the translated word "Summary",
        // labels the summary sheet. Its string array has an empty first entry.
        ElementItem summaryElementItem = new ElementItem(modelDataSet.getElementMapping().getDepartment(), translator.getLocalName("Summary")) {
			public String[] toStringArray() {
				String[] sa = new String[2];
				sa[0] = "";
				sa[1] = getItem();
				return sa;
			}
        }; 
        SalaryPlanElementItem department = new SalaryPlanElementItem(summaryElementItem); 
        
        // The summary sheet uses the same hook as the department sheets. Unlike the plain
        // department report's summary, no columns are hidden here.
        SimpleSpreadsheetModel spreadsheetModel = createReportModel(translator, modelDataSet.getOrganization().getCurrency(), preYearAllDeptSplits, allDeptSplits, department, reportParameter.getDecimals(), modelDataSet.getSelectedVersion(), preVersion, modelDataSet.getSelectedYear(), preYear);
        models.add(new SimpleSpreadsheetModel(spreadsheetModel));
        
		// Success is recorded only after every sheet is built; an exception from any load leaves
		// the status at started.
		process.setStatus(ProcessRecord.STATUS_COMPLETED_SUCCESS);
	    return models;    	
    }
    
    protected SimpleSpreadsheetModel createReportModel(MessageTranslator translator, String currency, List<EmployeePosStepPayPeriodSplit> preYearDeptSplits, List<EmployeePosStepPayPeriodSplit> deptSplits, SalaryPlanElementItem dept, SalaryPlanDecimals decimals, SalaryPlanVersion version, SalaryPlanVersion preVersion, SalaryPlanYear year, SalaryPlanYear preYear) {
    	// Default sheet model: ChargesByGroupReportModel, with every argument passed straight
    	// through.
    	return new ChargesByGroupReportModel(translator, currency, preYearDeptSplits, deptSplits, dept, decimals, version, preVersion, year, preYear);
    }

}
