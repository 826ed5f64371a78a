/*
 * Builds one spreadsheet per selected department that lists the department's employees with their
 * position links and computed splits. getReport forwards the session user to
 * employeePositionsLinksAndSplitsReport. That method loads one model data set, then per department
 * loads employees, positions and position steps, each followed by its post-load hook. It
 * calculates every employee before building a LinksByEmployeeDepartmentReportModel. A single
 * LoadEmployeePositionParameter is reused for all three loads and its load type is changed between
 * them, so the order of the loads and the setLoadType calls matters.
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
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.SPCompensationCalculator;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.EmployeePositionAdminMethods;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports.ReportModels.LinksByEmployeeDepartmentReportModel;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.SPAbstractReport;
import com.zalvorio.Server.Managers.Translator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EmployeePositionLinksandSplitsbyEmployeeDepartment extends SPAbstractReport {


	public EmployeePositionLinksandSplitsbyEmployeeDepartment(int seqNo) {
		super(seqNo);

	}

	@Override
	public SPReportScheme getReportScheme() {
		// Uses the three-argument scheme constructor, where the employee reports pass three extra
		// boolean flags.
		return new SPReportScheme("Employee-Position Links and Splits by Employee Department", 1, 3);
	}


	@Override
	public List<SimpleSpreadsheetModel> getReport(Application application, DBConnection connection, Session session, Locale locale, GetReportParameter reportParameter) throws Exception {
		// Only the user is taken from the session; the other arguments pass through unchanged.
		return employeePositionsLinksAndSplitsReport(application, connection, session.getUser(), locale, reportParameter);
	}


	/**
	 * get employee position links and splits by department report
	 * @param application
	 * @param user
	 * @param reportParameter	- get report parameter
	 * @return list of spreadsheet model
	 * @throws Exception
	 */
	protected List<SimpleSpreadsheetModel> employeePositionsLinksAndSplitsReport(Application application, DBConnection connection, User user
			, Locale locale, GetReportParameter reportParameter) throws Exception
	{
		List<SimpleSpreadsheetModel> models = new ArrayList<>();
		List selections = reportParameter.getSelections();
		// Null or empty selections return an empty list without loading anything or touching the
		// process record.
		if (selections!= null && !selections.isEmpty())
		{
			// Here the selections are department element items, not employees. They are processed
			// in the order given, with no sorting.
			List<SalaryPlanElementItem> departments = (List<SalaryPlanElementItem>)selections;

			ModelDataSet modelDataSet = application.getSalaryPlanDataSource().getModelDataSet(application, connection,  user,  reportParameter.getYear(),
					reportParameter.getVersion(), null);

			Translator translator = new Translator(application, locale);
			ProcessRecord processRecord = reportParameter.getMonitorable().getProcessRecord();
			processRecord.setStatus(ProcessRecord.STATUS_STARTED);
			int processValue = 1;
			int totalValue = departments.size();
			for(SalaryPlanElementItem department : departments)
			{

				processRecord.setMessage(translator.getLocalName("Creating report for ") + department);
				// The percentage is computed from the department count, so with 2 departments it
				// reports 50 and then 100. Each value is set when that department starts.
				processRecord.setPercentComplete((int) (((double)processValue++/totalValue)*100.0));
				LoadEmployeePositionParameter parameter = new LoadEmployeePositionParameter(1);
				// The department's element item is the selection, paired with the data set's
				// department mapping for the employee load.
				parameter.setSelection(department.getElementItem().getItem());
				parameter.setDepartment(modelDataSet.getElementMapping().getDepartment());
				List<Employee> employees = application.getSalaryPlanDataSource().loadEmployees(application, connection
						 ,modelDataSet.getSelectedYear(), modelDataSet.getSelectedVersion(), parameter);
				// This employee list is the one that later receives steps, gets calculated, and is
				// listed in the report.
				modelDataSet.postLoadEmployees(employees);
				// The load type switches to 4 for the positions load while the same department
				// selection is kept. It is set to 1 again before the steps load.
				parameter.setLoadType(4);
				List<Position> positions = application.getSalaryPlanDataSource().loadPositions(application, connection
						 ,modelDataSet.getSelectedYear(), modelDataSet.getSelectedVersion(), parameter);
				modelDataSet.postLoadPositions(positions);
				parameter.setLoadType(1);
				EmployeePositionAdminMethods.loadEmployeePositionSteps( application,  connection
						 ,modelDataSet.getSelectedYear(), modelDataSet.getSelectedVersion(), employees, positions, parameter);
				modelDataSet.postLoadEmployeePositionStepsForEmpPos(employees, positions);

			// now calculate the employees
				for(Employee employee : employees)
				{
					// Each employee gets a new calculator built from the data set's year, the
					// organization's year-end and the department mapping. calculate runs before
					// calculateSplits, and both run before the report model reads the employees.
					employee.setCalculator(new SPCompensationCalculator(employee,  modelDataSet.getSelectedYear().getYear().getYear(), modelDataSet.getOrganization().getYearEnd(), modelDataSet.getElementMapping().getDepartment()));
					employee.getCalculator().calculate();
					employee.getCalculator().calculateSplits();
				}
				// Currency comes from the organization. The selected department item itself is
				// passed as the report's subject.
				LinksByEmployeeDepartmentReportModel reportModel = new LinksByEmployeeDepartmentReportModel(translator, modelDataSet.getOrganization().getCurrency(), employees,  department
				, reportParameter.getDecimals());
				models.add(new SimpleSpreadsheetModel(reportModel));

			}
			// This is reached only if every department completes. An exception propagates and
			// leaves the record in the started state.
			processRecord.setStatus(ProcessRecord.STATUS_COMPLETED_SUCCESS);
		}
	return models;
	}

}
