package com.zalvorio.AddIns.Ajax;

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
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanDecimals;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.EmployeePositionAdminMethods;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports.EmployeeschargedtoDepartment;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInSPReport;
import com.zalvorio.Server.Managers.Translator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Employees Charged to Department (by Position).
 * 
 * Expect to use this code as a add-in to the product
 * 
 * This is different from the main report in that it provides two sheets
 * A summary report that totals all employees by department and a breakdown report org the employees by department
 */
public class AjaxEmployeesChargedToDepartmentByPos extends EmployeeschargedtoDepartment implements AddInSPReport {
	
	/**
	 * Constructor for default add-in
	 */
	public AjaxEmployeesChargedToDepartmentByPos() {
		this(100);
	}
	
	/**
	 * Constructor
	 * @param seqNo AddIn sequence by which it is called
	 */
	public AjaxEmployeesChargedToDepartmentByPos(int seqNo) {
		super(seqNo);
	}

	
	/**
     * Returns the ReportScheme which provides report meta data without any report data
     */
    public SPReportScheme getReportScheme() {
    	// Builds metadata only; no data is loaded here.
    	SPReportScheme reportScheme = new SPReportScheme(getTitle(), 1, 3);
        return reportScheme;
    }
    
	/**
	 * Returns a report depending upon the passed report parameters
	 * @throws Exception if any of the salary plan information could not be loaded
	 */
	public List<SimpleSpreadsheetModel> getReport(Application application, DBConnection connection, Session session, Locale locale, GetReportParameter reportParameter) throws Exception {
		// User comes from the session; the three flags are always false for this add-in.
		return employeesChargedToDepartmentReport(application,connection,session.getUser(),locale,reportParameter,false,false,false);
	}

	/**
	 * Returns report information
	 * @throws Exception 
	 */
	protected List<SimpleSpreadsheetModel> employeesChargedToDepartmentReport(Application application, DBConnection connection, User user, Locale locale, GetReportParameter reportParameter, boolean extraInfo, boolean suppressBreakout, boolean byPosition) throws Exception {

		List<SimpleSpreadsheetModel> models = new ArrayList<SimpleSpreadsheetModel>();

		List selections = reportParameter.getSelections();
		// A null or empty selection gives an empty list, with no summary sheet and no progress
		// status changes.
		if (selections == null) return models;
		if (selections.isEmpty()) return models;
		// Unchecked assignment; every selection must be a SalaryPlanElementItem or the loop below
		// fails with ClassCastException.
		List<SalaryPlanElementItem> departments = selections;
		
		ModelDataSet modelDataSet = application.getSalaryPlanDataSource().getModelDataSet(application,connection,user,reportParameter.getYear(),reportParameter.getVersion(),null);
		
		Translator translator = new Translator(application, locale);
		
		//loop over all of the various departments and create a summary model of each
		List<EmployeePosStepPayPeriodSplitFacade> allDeptSplits = new ArrayList<EmployeePosStepPayPeriodSplitFacade>();
		
		ProcessRecord processRecord = reportParameter.getMonitorable().getProcessRecord();
		
		// Status 1 is set before the loop and status 2 only at the end, so an exception leaves the
		// record at 1.
		processRecord.setStatus(1);
		
		int processValue = 0;
		int totalValue = departments.size();
		
		new ObjectSharer();
		
		for (SalaryPlanElementItem department : departments) {
			
			processRecord.setMessage(translator.getLocalName("Creating report for ") + department);
			
			// Post-increment reports progress before the department is processed, e.g. with 4
			// departments it shows 0, 25, 50, 75.
			processRecord.setPercentComplete((int)(((double)processValue++/(double)totalValue) * 100));
			
			LoadEmployeePositionParameter parameter = new LoadEmployeePositionParameter(1);
	        parameter.setSelection(department.getElementItem().getItem());
	        parameter.setDepartment(modelDataSet.getElementMapping().getDepartment());
			
			List<Employee> employees = application.getSalaryPlanDataSource().loadEmployees(application,connection,modelDataSet.getSelectedYear(),modelDataSet.getSelectedVersion(),parameter);

	        // Post-load runs before positions and steps are loaded, which rely on the employees
	        // being registered in the data set.
	        modelDataSet.postLoadEmployees(employees);

			List<EmployeePosStepPayPeriodSplitFacade> deptSplits = new ArrayList<EmployeePosStepPayPeriodSplitFacade>();
			
			if (!employees.isEmpty()) {
				//load the positions of these employees
				parameter.setLoadType(4);
		    	List<Position> positions = application.getSalaryPlanDataSource().loadPositions(application,connection,modelDataSet.getSelectedYear(),modelDataSet.getSelectedVersion(),parameter);
		        modelDataSet.postLoadPositions(positions);

	        	parameter.setLoadType(1);
				EmployeePositionAdminMethods.loadEmployeePositionSteps(application,connection,modelDataSet.getSelectedYear(),modelDataSet.getSelectedVersion(),employees,positions,parameter);
		        modelDataSet.postLoadEmployeePositionStepsForEmpPos(employees,positions);

				//loop over the employees and collect the split facades for the results
				for (Employee employee : employees) {
					
					//employees whose home department is 1154 are left out
					if (employee.getHomeDept().getElementItem().getElementItem().equals("1154")) {
						// Such employees contribute nothing to either the department sheet or the
						// summary.
						continue;
					}
					//calculate the compensation and its splits
					employee.setCalculator(new SPCompensationCalculator(employee,modelDataSet.getSelectedYear().getYear().getYear(),modelDataSet.getOrganization().getYearEnd(),modelDataSet.getElementMapping().getDepartment()));
					employee.getCalculator().calculate();
					employee.getCalculator().calculateSplits();
					
					//loop over the splits and add matches to the list
					for (EmployeePosStepPayPeriodSplit split : employee.getCalculator().getDetailSplitsVector() ) {
						// Splits whose combined amount rounds to zero at 4 decimals are dropped,
						// e.g. 0.00004 is skipped but 0.0001 is kept.
						if (CommonUtilities.round(split.getSplit().getBenefitAmt() + split.getSplit().getCompAmt(), 4) != 0)
							deptSplits.add(EmployeePosStepPayPeriodSplitFacade.createInstance(split,department));
					}
					
   					// The calculator is released once its splits have been copied into facades.
   					employee.setCalculator(null);
   					
   					 
				}
				// Summarizing runs before the splits are added to allDeptSplits, so the summary
				// sheet receives already merged entries.
				deptSplits = EmployeePosStepPayPeriodSplitFacade.summarizeEPSPC(deptSplits);
				Collections.sort(deptSplits);
				
				allDeptSplits.addAll(deptSplits);
			} 
			// A sheet is built even when the department has no employees, giving only headers and
			// a zero total.
			SimpleSpreadsheetModel reportModel = getModel(translator, modelDataSet.getOrganization().getCurrency(),deptSplits,department,reportParameter.getDecimals());
			models.add(new SimpleSpreadsheetModel(reportModel));
		  
		  
		}
		
		processRecord.setMessage(translator.getLocalName("Creating Summary ... "));
		// processValue now equals totalValue, so this shows 100 while the summary is built.
		processRecord.setPercentComplete((int)(((double)processValue/(double)totalValue) * 100));
	  	  
		ElementItem summaryItem = new ElementItem(modelDataSet.getElementMapping().getDepartment(),translator.getLocalName("Summary")) {
	  		/**
			 * Returns an empty first segment followed by the item
			 */
			public String[] toStringArray() {
				// The first segment is empty so the summary sheet has no department code in its
				// page segments.
				String[] sa = new String[2];
				sa[0] = "";
				sa[1] = getItem();
				return sa;
			}
	  	};
	  	SalaryPlanElementItem department = new SalaryPlanElementItem(summaryItem);
	  	
	  	SimpleSpreadsheetModel reportModel = getModel(translator, modelDataSet.getOrganization().getCurrency(),allDeptSplits,department,reportParameter.getDecimals());
	  	// Hides columns 0 to 3 on the summary sheet, leaving only the amount columns and their
	  	// totals visible.
	  	reportModel.addHiddenColumn(0,3);
	  	models.add(new SimpleSpreadsheetModel(reportModel));
	  	
		
		// Status 2 marks completion only after every department sheet and the summary have been
		// added.
		processRecord.setStatus(2);
		
		return models;
	}
	
	/**
	 * Returns the model object for the report
	 * @throws Exception 
	 */
	protected SimpleSpreadsheetModel getModel(MessageTranslator translator, String currency, 
			List<EmployeePosStepPayPeriodSplitFacade> deptSplits, SalaryPlanElementItem dept, SalaryPlanDecimals decimals) throws Exception {
		return new AjaxEmployeesChargedToDepartmentByPosModel(translator, currency, deptSplits, dept, decimals);
	}
	
	/**
	 * Used by getReportScheme; subclasses override it to name their variant.
	 */
	protected String getTitle() {
		return "Compensation & Benefits by Business Unit (by Position)";
	}

}
