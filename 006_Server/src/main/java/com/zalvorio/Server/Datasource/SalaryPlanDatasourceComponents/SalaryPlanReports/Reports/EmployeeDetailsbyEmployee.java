/*
 * Builds one detail spreadsheet per selected employee for the requested year and version.
 * getReport forwards the session user to getEmployeeDetailReport. That method loads a single model
 * data set, then for each employee loads the employee's positions and position steps, runs the
 * data set's post-load hooks, and wraps an EmployeeDetailReportModel in a SimpleSpreadsheetModel.
 * Progress goes to the monitorable's ProcessRecord, which is started before the loop and marked
 * successful after it.
 */
package com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports;

import com.zalvorio.ClientServer.Data.General.SimpleReport.SimpleSpreadsheetModel;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Employee;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.LoadEmployeePositionParameter;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Position;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelDataSet;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Report.GetReportParameter;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Report.SPReportScheme;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.EmployeePositionAdminMethods;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports.ReportModels.EmployeeDetailReportModel;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.SPAbstractReport;
import com.zalvorio.Server.Managers.Translator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class EmployeeDetailsbyEmployee extends SPAbstractReport {


	public EmployeeDetailsbyEmployee(int seqNo) {
		super(seqNo);

	}


	@Override
	public SPReportScheme getReportScheme() {
		return new SPReportScheme("Employee Details by Employee"
				, 0
				, 3
				, false
				, true
				, true
				);
	}


	@Override
	public List<SimpleSpreadsheetModel> getReport(Application application, DBConnection connection, Session session, Locale locale, GetReportParameter reportParameter) throws Exception {
		// Only the user is taken from the session; the other arguments pass through as given.
		return getEmployeeDetailReport(application, connection, session.getUser(), locale, reportParameter);
	}


	/**
	 * get employee detail report
	 * @param application	- application
	 * @param user	- user
	 * @param reportParameter	- get report parameter
	 * @return list of simple spreadsheet model
	 * @throws Exception
	 */
	protected List<SimpleSpreadsheetModel> getEmployeeDetailReport(Application application, DBConnection connection, User user, Locale locale,  GetReportParameter reportParameter) throws Exception {
		List<SimpleSpreadsheetModel> models = new ArrayList<>();
		List selections = reportParameter.getSelections();
		// Null or empty selections return an empty list without loading the data set or touching
		// the process record.
		if (selections!= null && !selections.isEmpty())
		{
			List<Employee> employees = (List<Employee>)selections;
			// The cast does not copy the list, so sorting reorders the caller's selections in
			// place into Employee's natural order.
			Collections.sort(employees);

			// Loaded once and shared by all employees; each iteration feeds its positions and
			// steps to this same data set's post-load hooks.
			ModelDataSet modelDataSet = application.getSalaryPlanDataSource().getModelDataSet(application, connection, user,  reportParameter.getYear(),
					reportParameter.getVersion(), null);

			Translator translator = new Translator(application, locale);
			ProcessRecord processRecord = reportParameter.getMonitorable().getProcessRecord();
			processRecord.setStatus(ProcessRecord.STATUS_STARTED);
			int processValue = 1;
			int totalValue = employees.size();
			for(Employee employee : employees)
			{

				processRecord.setMessage(translator.getLocalName("Creating report for ") + employee);
				// processValue starts at 1 and increments after use, so with 4 employees the
				// values reported are 25, 50, 75 and 100. The value 100 is set as the last
				// employee starts.
				processRecord.setPercentComplete((int) (((double)processValue++/totalValue)*100.0));
				// A fresh parameter per employee selects that employee's id with the data set's
				// department mapping and is used for both the position and the step loads.
				LoadEmployeePositionParameter parameter = new LoadEmployeePositionParameter(2);
				parameter.setSelection(employee.getEmployeeId());
				parameter.setDepartment(modelDataSet.getElementMapping().getDepartment());
				List<Position> positions = application.getSalaryPlanDataSource().loadPositions(application, connection
						 ,modelDataSet.getSelectedYear(), modelDataSet.getSelectedVersion(), parameter);
				modelDataSet.postLoadPositions(positions);
				// Step loading and the post-load hook take lists, so the current employee is
				// wrapped alone in a one-element list.
				List<Employee> iemployees = new ArrayList<>();
				iemployees.add(employee);
				EmployeePositionAdminMethods.loadEmployeePositionSteps( application,  connection
						 ,modelDataSet.getSelectedYear(), modelDataSet.getSelectedVersion(), iemployees, positions, parameter);
				modelDataSet.postLoadEmployeePositionStepsForEmpPos(iemployees, positions);

				// Unlike the comparison summary, this model also receives the hide-month-period
				// flag and decimals from the report parameter. Year, year-end, currency and
				// department mapping come from the data set.
				EmployeeDetailReportModel reportModel = new EmployeeDetailReportModel(translator, employee,
						modelDataSet.getSelectedYear().getYear().getYear(), modelDataSet.getOrganization().getYearEnd(), modelDataSet.getOrganization().getCurrency(), modelDataSet.getElementMapping().getDepartment(), reportParameter.getDecimals(), reportParameter.isHideMonthPeriodColumns());
				models.add(new SimpleSpreadsheetModel(reportModel));

			}
			// This is reached only if every employee completes. An exception propagates and leaves
			// the record in the started state.
			processRecord.setStatus(ProcessRecord.STATUS_COMPLETED_SUCCESS);
		}
		return models;
	}






}
