/*
 * Builds one spreadsheet per selected employee that compares the employee's plan data in the
 * requested year and version against a comparison year and version. getReport passes the session
 * user into getEmployeeSummaryPYReport. That method loads two model data sets once. For each
 * employee it then loads positions and position steps in both years, runs each data set's
 * post-load hooks, and hands the current and comparison employees to EmployeeSummaryPYReportModel.
 * Progress goes to the ProcessRecord of the parameter's monitorable, which is marked started
 * before the loop and completed only after the last employee is built.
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
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.EmployeePositionAdminMethods;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports.ReportModels.EmployeeSummaryPYReportModel;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.SPAbstractReport;
import com.zalvorio.Server.Managers.Translator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class EmployeeCYPYSummarybyEmployee extends SPAbstractReport {


	public EmployeeCYPYSummarybyEmployee(int seqNo) {
		super(seqNo);

	}


	@Override
	public SPReportScheme getReportScheme() {
		return new SPReportScheme("Employee CY/PY Summary by Employee"
				, 0
				, 3
				, true
				, true
				, false
				);
	}


	@Override
	public List<SimpleSpreadsheetModel> getReport(Application application, DBConnection connection, Session session, Locale locale, GetReportParameter reportParameter) throws Exception {
		// Only the user is taken from the session; every other argument passes through unchanged.
		return getEmployeeSummaryPYReport(application, connection, session.getUser(), locale, reportParameter);
	}


	/**
	 * get employee summary comparison to previous year report
	 * @param application	- application
	 * @param user	- user
	 * @param reportParameter	- get report parameter
	 * @return list of simple spreadsheet model
	 * @throws Exception
	 */
	protected List<SimpleSpreadsheetModel> getEmployeeSummaryPYReport(Application application, DBConnection connection, User user, Locale locale,  GetReportParameter reportParameter) throws Exception {
		Translator translator = new Translator(application, locale);
		List<SimpleSpreadsheetModel> models = new ArrayList<>();
		// The selections list is raw and is cast to employees below. Null or empty selections skip
		// all loading and return an empty list, and the process record is never touched.
		List selections = reportParameter.getSelections();

		if (selections!= null && !selections.isEmpty())
		{
			List<Employee> employees = (List<Employee>)selections;
			// The cast does not copy the list, so this sorts the caller's selections in place and
			// the spreadsheets come out in Employee's natural order.
			Collections.sort(employees);
			// The comparison year defaults to the report year offset by -1, so report year N
			// compares with year N-1, unless the parameter names a comparison year explicitly.
			SalaryPlanYear compYear = new SalaryPlanYear(reportParameter.getYear().getYear().getOffsetYear(-1));
			if (reportParameter.getCompYear() != null )
				compYear = reportParameter.getCompYear();
			// The comparison version falls back to the report version, so leaving it unset
			// compares the same version across the two years.
			SalaryPlanVersion compVersion = reportParameter.getCompVersion() == null ? reportParameter.getVersion() : reportParameter.getCompVersion();
			// Both data sets are loaded once and reused for every employee, and their post-load
			// hooks are fed each employee's data in turn inside the loop.
			ModelDataSet modelDataSet = application.getSalaryPlanDataSource().getModelDataSet(application, connection, user,  reportParameter.getYear(),
					reportParameter.getVersion(), null);
			ModelDataSet pymodelDataSet = application.getSalaryPlanDataSource().getModelDataSet(application, connection, user,  compYear,
					compVersion, null);

			ProcessRecord processRecord = reportParameter.getMonitorable().getProcessRecord();
			processRecord.setStatus(ProcessRecord.STATUS_STARTED);
			int processValue = 1;
			int totalValue = employees.size();
			for(Employee employee : employees)
			{

				processRecord.setMessage(translator.getLocalName("Creating report for ") + employee);
				// processValue starts at 1 and increments after use, so with 4 employees the
				// values reported are 25, 50, 75 and 100. The value 100 appears when the last
				// employee starts, not when it finishes. The double cast keeps the integer
				// division from truncating to 0.
				processRecord.setPercentComplete((int) (((double)processValue++/totalValue)*100.0));
				// One parameter selects this employee's id and carries the current data set's
				// department mapping. It is reused for every load below in both years.
				LoadEmployeePositionParameter parameter = new LoadEmployeePositionParameter(2);
				parameter.setSelection(employee.getEmployeeId());
				parameter.setDepartment(modelDataSet.getElementMapping().getDepartment());
				List<Employee> pyemployees = application.getSalaryPlanDataSource().loadEmployees(application, connection
						 ,pymodelDataSet.getSelectedYear(), pymodelDataSet.getSelectedVersion(), parameter);
				Employee pyemployee = null;
				// The first match is used as the comparison-year employee. If the employee has no
				// record there, a stripped clone set to the comparison year and version is used
				// instead, with its employee-level benefits cleared, so the report model always
				// gets a non-null comparison employee.
				if (pyemployees.size() > 0)
					pyemployee = pyemployees.get(0);
				else
				{
					pyemployee = employee.cloneStrippedForReport(pymodelDataSet.getSelectedYear(), pymodelDataSet.getSelectedVersion());
					pyemployee.getEmployeeLevelBenefits().clear();
				}

				// Each year's positions go through its own data set's postLoadPositions before
				// steps are loaded against them.
				List<Position> positions = application.getSalaryPlanDataSource().loadPositions(application, connection
						 ,modelDataSet.getSelectedYear(), modelDataSet.getSelectedVersion(), parameter);
				modelDataSet.postLoadPositions(positions);
				List<Position> pypositions = application.getSalaryPlanDataSource().loadPositions(application, connection
						 ,pymodelDataSet.getSelectedYear(), pymodelDataSet.getSelectedVersion(), parameter);
				pymodelDataSet.postLoadPositions(pypositions);
				// Step loading takes lists, so the single employee is wrapped in a one-element
				// list. The same list and positions then go to the post-load hook.
				List<Employee> iemployees = new ArrayList<>();
				iemployees.add(employee);
				EmployeePositionAdminMethods.loadEmployeePositionSteps( application,  connection
						 ,modelDataSet.getSelectedYear(), modelDataSet.getSelectedVersion(), iemployees, positions, parameter);
				modelDataSet.postLoadEmployeePositionStepsForEmpPos(iemployees, positions);

				List<Employee> pyiemployees = new ArrayList<>();
				pyiemployees.add(pyemployee);
				EmployeePositionAdminMethods.loadEmployeePositionSteps( application,  connection
						 ,pymodelDataSet.getSelectedYear(), pymodelDataSet.getSelectedVersion(), pyiemployees, pypositions, parameter);
				pymodelDataSet.postLoadEmployeePositionStepsForEmpPos(pyiemployees, pypositions);

				// Year numbers and version ids come from each data set's selection. Year-end,
				// currency and department mapping come only from the current-year data set.
				EmployeeSummaryPYReportModel reportModel = new EmployeeSummaryPYReportModel(translator, employee, pyemployee,
						modelDataSet.getSelectedYear().getYear().getYear(), pymodelDataSet.getSelectedYear().getYear().getYear(),
						modelDataSet.getSelectedVersion().getVersion().getVersionId(),pymodelDataSet.getSelectedVersion().getVersion().getVersionId(),
						modelDataSet.getOrganization().getYearEnd(), modelDataSet.getOrganization().getCurrency(), modelDataSet.getElementMapping().getDepartment(), reportParameter.getDecimals());
				models.add(new SimpleSpreadsheetModel(reportModel));

			}
			// This is reached only if no load throws. An exception propagates to the caller and
			// leaves the record in the started state.
			processRecord.setStatus(ProcessRecord.STATUS_COMPLETED_SUCCESS);
		}
		return models;
	}






}
