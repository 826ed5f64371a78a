/*
 * Builds a salary plan charges report with one sheet per selected department and a final summary
 * sheet. Each department's employees, positions and position steps are loaded into one model data
 * set. A compensation calculator is run for each employee. The splits charged to that department
 * are kept, wrapped in facades, summarized and sorted. Those splits drive the department sheet and
 * also build up the list behind the summary sheet. Progress and final status are written to the
 * process record taken from the report parameter.
 */
package com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports;

import com.zalvorio.ClientServer.Data.General.ObjectSharer;
import com.zalvorio.ClientServer.Data.General.SimpleReport.SimpleSpreadsheetModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Employee;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.LoadEmployeePositionParameter;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Position;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelDataSet;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.EmployeePosStepPayPeriodSplit;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.EmployeePosStepPayPeriodSplitFacade;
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
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports.ReportModels.ChargesByPositionReportModel;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports.ReportModels.ChargesReportModel;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports.ReportModels.ChargesReportWithExtraInfoModel;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.SPAbstractReport;
import com.zalvorio.Server.Managers.Translator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class EmployeeschargedtoDepartment extends SPAbstractReport {
    public EmployeeschargedtoDepartment(int id) {
		super(id);
	}
    
    public SPReportScheme getReportScheme() {
    	return new SPReportScheme("Employees charged to Department", 1, 3);
    }

	public List<SimpleSpreadsheetModel> getReport(Application app, DBConnection db,
			Session session, Locale locale, GetReportParameter reportParameter)
			throws Exception {
		// Plain variant: both extraInfo and suppressBreakout are false, so each sheet is a
		// ChargesReportModel with its valid columns left as the model sets them.
		return employeesChargedToDepartmentReport(app, db, session.getUser(), locale, reportParameter, false, false);
	}

    protected List<SimpleSpreadsheetModel> employeesChargedToDepartmentReport(Application app, DBConnection db, User user,
            Locale locale, GetReportParameter reportParameter, boolean extraInfo, boolean suppressBreakout) throws Exception {
    	// byPosition defaults to false, so callers of this overload get either ChargesReportModel
    	// or ChargesReportWithExtraInfoModel and never ChargesByPositionReportModel.
    	return employeesChargedToDepartmentReport(app, db, user, locale, reportParameter, extraInfo, suppressBreakout, false);
    }
    
    protected List<SimpleSpreadsheetModel> employeesChargedToDepartmentReport(Application app, DBConnection db, User user,
            Locale locale, GetReportParameter reportParameter, boolean extraInfo, boolean suppressBreakout, boolean byPosition) throws Exception {
    	List<SimpleSpreadsheetModel> models = new ArrayList<SimpleSpreadsheetModel>();
    	List depts = reportParameter.getSelections();
    	// With no selections the method returns an empty list at once. The process record is not
    	// marked started and no summary sheet is produced.
    	if (depts==null || depts.isEmpty())
    		return models;
 
        @SuppressWarnings("unchecked")
		List<SalaryPlanElementItem> departments = (List<SalaryPlanElementItem>)depts;

        // One model data set for the chosen year and version serves every department; its
        // post-load methods are fed each department's employees and positions in turn.
        ModelDataSet modelDataSet = app.getSalaryPlanDataSource().getModelDataSet(app, db, user, reportParameter.getYear(), reportParameter.getVersion(), null);

        Translator translator = new Translator(app, locale);
        
        // Gathers every department's summarized splits so the summary sheet can be built from them
        // after the loop.
        List<EmployeePosStepPayPeriodSplitFacade> allDeptSplits = new ArrayList<EmployeePosStepPayPeriodSplitFacade>();
  
        ProcessRecord process = reportParameter.getMonitorable().getProcessRecord();
		process.setStatus(ProcessRecord.STATUS_STARTED);
        int count = 0;
        int total = departments.size();
        ObjectSharer os = new ObjectSharer();
        for (SalaryPlanElementItem department : departments) {
			process.setMessage(translator.getLocalName("Creating report for ") + department);
			// Progress is taken before count is incremented, so with 4 departments the sheets
			// report 0, 25, 50 and 75 percent, and the summary step reports 100.
			process.setPercentComplete((int) ((double) (count++)/ total * 100.0));	
		   
	        LoadEmployeePositionParameter p
	            = new LoadEmployeePositionParameter(11);
	        // The same parameter object serves all three loads. With type 11 and the department
	        // item as selection it loads employees; set to 13, it loads positions, and the step
	        // load receives it still at 13.
	        p.setSelection(department.getElementItem().getItem());
	        p.setDepartment(modelDataSet.getElementMapping().getDepartment());
	
	        List<Employee> employees = app.getSalaryPlanDataSource().loadEmployees(app, db, modelDataSet.getSelectedYear(), modelDataSet.getSelectedVersion(), p);
	        modelDataSet.postLoadEmployees(employees);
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
	        // Steps are post-loaded for these employees and positions before any calculator is
	        // built from them below.
	        modelDataSet.postLoadEmployeePositionStepsForEmpPos(employees, positions);
	        
	        List<EmployeePosStepPayPeriodSplitFacade> deptSplits = new ArrayList<EmployeePosStepPayPeriodSplitFacade>();
	        for (Employee emp : employees) {
	            // A fresh calculator per employee uses the selected year, the organization's year
	            // end and the department mapping. calculate runs before calculateSplits, whose
	            // detail splits are read next.
	            emp.setCalculator(new SPCompensationCalculator(emp, modelDataSet.getSelectedYear().getYear().getYear(), modelDataSet.getOrganization().getYearEnd(),
           		     			modelDataSet.getElementMapping().getDepartment()));
	            emp.getCalculator().calculate();
	            emp.getCalculator().calculateSplits();
				for (EmployeePosStepPayPeriodSplit split : emp.getCalculator().getDetailSplitsVector()) {
			     	// Keeps only splits charged to this department whose benefit plus
			     	// compensation, rounded to 4 places, is not zero. For example, 120.5 plus
			     	// -120.5 gives 0.0 and is dropped.
			     	if (CommonUtilities.round(split.getSplit().getBenefitAmt() + split.getSplit().getCompAmt(), 4) != 0.0  && split.getSplit().getDepartment().equals(department))
			     			deptSplits.add(EmployeePosStepPayPeriodSplitFacade.createInstance(split, department));
				}	
				// The calculator is cleared once its splits for this department have been wrapped
				// in facades.
				emp.setCalculator(null);
	        }
	        
	        // Summarizing happens before sorting and before the rows join allDeptSplits, so the
	        // summary sheet works from each department's already summarized rows.
	        deptSplits = EmployeePosStepPayPeriodSplitFacade.summarizeEPSPC(deptSplits);
	        
	        Collections.sort(deptSplits);
	        
	        allDeptSplits.addAll(deptSplits);
			
	        SimpleSpreadsheetModel spreadsheetModel = null;
	        // With extraInfo set, byPosition is ignored. suppressBreakout limits the valid columns
	        // to 0..10 for the extra-info model and to 0..8 for the other two models.
	        if (extraInfo) {
	        	spreadsheetModel  = new ChargesReportWithExtraInfoModel(translator, modelDataSet.getOrganization().getCurrency(), deptSplits, department, reportParameter.getDecimals());
		        if (suppressBreakout)
		        	spreadsheetModel.setValidColumns(0, 10);
	        }
	        else {
	        	if (byPosition)
	        		spreadsheetModel = new ChargesByPositionReportModel(translator, modelDataSet.getOrganization().getCurrency(), deptSplits, department, reportParameter.getDecimals());
	        	else
	        		spreadsheetModel = new ChargesReportModel(translator, modelDataSet.getOrganization().getCurrency(), deptSplits, department, reportParameter.getDecimals());
		        if (suppressBreakout)
		        	spreadsheetModel.setValidColumns(0, 8);
	        }
	    	        
	        // Each department sheet is wrapped in a new SimpleSpreadsheetModel and added in the
	        // order the departments were selected.
	        models.add(new SimpleSpreadsheetModel(spreadsheetModel));
        }
        
        // add Summary Sheet
        process.setMessage(translator.getLocalName("Creating Summary ... "));
        process.setPercentComplete((int) ((double) count/ total * 100.0));

        // A made-up department item named by the translated word "Summary" labels the summary
        // sheet. Its string array holds an empty first entry and that name as the second.
        ElementItem summaryElementItem = new ElementItem(modelDataSet.getElementMapping().getDepartment(), translator.getLocalName("Summary")) {
			public String[] toStringArray() {
				String[] sa = new String[2];
				sa[0] = "";
				sa[1] = getItem();
				return sa;
			}
        }; 
        SalaryPlanElementItem department = new SalaryPlanElementItem(summaryElementItem); 
   
        SimpleSpreadsheetModel spreadsheetModel = null;
        if (extraInfo) {
        	spreadsheetModel = new ChargesReportWithExtraInfoModel(translator, modelDataSet.getOrganization().getCurrency(), allDeptSplits, department, reportParameter.getDecimals());
	        if (suppressBreakout)
	        	spreadsheetModel.setValidColumns(0, 10);   
        }
        else {
	        if (byPosition)
	        	spreadsheetModel = new ChargesByPositionReportModel(translator, modelDataSet.getOrganization().getCurrency(), allDeptSplits, department, reportParameter.getDecimals());
	        else
	        	spreadsheetModel = new ChargesReportModel(translator, modelDataSet.getOrganization().getCurrency(), allDeptSplits, department, reportParameter.getDecimals());
	        if (suppressBreakout)
	        	spreadsheetModel.setValidColumns(0, 8);     
        }
		
        // Only the summary sheet gets addHiddenColumn(0, 3); the department sheets built in the
        // loop never receive it.
        spreadsheetModel.addHiddenColumn(0, 3);
        models.add(new SimpleSpreadsheetModel(spreadsheetModel));
        
		// Success is set only after the summary sheet is added. An exception from any load or
		// calculation propagates to the caller and leaves the status at started.
		process.setStatus(ProcessRecord.STATUS_COMPLETED_SUCCESS);
	    return models;

    	
    }
 
	

}
