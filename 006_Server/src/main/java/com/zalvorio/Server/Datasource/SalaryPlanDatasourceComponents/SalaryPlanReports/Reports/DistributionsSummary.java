/*
 * Builds a single report of pay-period distributions for the model's department, labelled with the
 * organization name. getReport passes the session's user to distributionsSummaryReport. That
 * method loads the model data set for the requested year and version, then loads the department's
 * employees, positions and position steps. It runs a compensation calculator for each employee and
 * pools every employee's detail splits into one sorted list. That list and the organization feed
 * one DistributionReportModel, and progress goes to the process record carried by the report
 * parameter in three fixed stages.
 */
package com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports;

import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Data.General.SimpleReport.SimpleSpreadsheetModel;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Employee;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.LoadEmployeePositionParameter;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Position;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelDataSet;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.EmployeePosStepPayPeriodSplit;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Report.GetReportParameter;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Report.SPReportScheme;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.SPCompensationCalculator;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.EmployeePositionAdminMethods;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports.ReportModels.DistributionReportModel;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports.ReportModels.YearEndCurrency;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.SPAbstractReport;
import com.zalvorio.Server.Managers.Translator;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class DistributionsSummary extends SPAbstractReport {

public DistributionsSummary(int seqNo){
    super(seqNo);
}

public SPReportScheme getReportScheme() {
  return new SPReportScheme("Distributions Summary",
                            -1,
                            0,
                            false,
                            true,
                            true
    );
}

/**
 * getReport
 *
 * @param app Application
 * @param conn DBConnection
 * @param session Session
 * @param locale Locale
 * @param reportParameter GetReportParameter
 * @return list of spreadsheet models
 */
public List<SimpleSpreadsheetModel> getReport(Application app, DBConnection conn, Session session, Locale locale, GetReportParameter reportParameter) throws Exception{
  return distributionsSummaryReport(app, conn, session.getUser(), locale, reportParameter);
}


/**
 * Returns a list holding exactly one model. Loading must come before calculation: the
 * position-step load takes the employee and position lists loaded just before it, and each
 * calculator is built from an employee whose steps have already been loaded and post-processed.
 */
protected List<SimpleSpreadsheetModel>  distributionsSummaryReport(Application app, DBConnection conn, User user, Locale locale, GetReportParameter reportParameter) throws Exception{
  List<SimpleSpreadsheetModel> reportModels = new ArrayList<SimpleSpreadsheetModel>();

  //Translator to handle the translation of the report
  Translator translator = new Translator(app,locale);

  ProcessRecord processRecord = reportParameter.getMonitorable().getProcessRecord();
  processRecord.setStatus(ProcessRecord.STATUS_STARTED);
  // processValue starts at 1 against a total of 3, so the three updates report 100*1/3 = 33,
  // 100*2/3 = 66 (the int cast truncates 66.67) and 100*3/3 = 100 percent. The last update is set
  // before the report model is built, and the status becomes completed only at the end.
  int processValue = 1;
  int totalValue = 3;
  processRecord.setMessage(translator.getLocalName("Loading data..."));
  processRecord.setPercentComplete(
    (int) (100 * ((double) (processValue++) / totalValue))
    );

  ModelDataSet modelDataSet = app.getSalaryPlanDataSource().getModelDataSet(app,
                                                                            conn,
                                                                            user,
                                                                            reportParameter.getYear(),
                                                                            reportParameter.getVersion(),
                                                                            null
                                                                            );

  // The year, the organization's year end and its currency are bundled once for the report model.
  // The same year and year end are also given to every employee's calculator below.
  YearEndCurrency yearCurrency = new YearEndCurrency(modelDataSet.getSelectedYear().getYear().getYear(),
                                                     modelDataSet.getOrganization().getYearEnd(),
                                                     modelDataSet.getOrganization().getCurrency());

  List<EmployeePosStepPayPeriodSplit> allDeptSplits = new ArrayList<EmployeePosStepPayPeriodSplit>();
  //List of employees in the selected department
  LoadEmployeePositionParameter loadParameter = new LoadEmployeePositionParameter(0);
  loadParameter.setDepartment(modelDataSet.getElementMapping().getDepartment());
  List<Employee> employees = app.getSalaryPlanDataSource().loadEmployees(app, conn, modelDataSet.getSelectedYear(), modelDataSet.getSelectedVersion(), loadParameter);
  // Each loaded list is handed back to the model data set straight after its load, before the next
  // load runs.
  modelDataSet.postLoadEmployees(employees);
  //List of Positions in the Selected Department
  List<Position> positions = app.getSalaryPlanDataSource().loadPositions(app, conn, modelDataSet.getSelectedYear(), modelDataSet.getSelectedVersion(), loadParameter);
  modelDataSet.postLoadPositions(positions);

  //load the position steps of each employee position
  EmployeePositionAdminMethods.loadEmployeePositionSteps(app, conn, modelDataSet.getSelectedYear(), modelDataSet.getSelectedVersion(), employees, positions, loadParameter);
  modelDataSet.postLoadEmployeePositionStepsForEmpPos(employees,positions);

  processRecord.setMessage(translator.getLocalName("Calculating distributions..."));
  processRecord.setPercentComplete(
    (int) (100 * ((double) (processValue++) / totalValue))
    );
  // Each employee gets a new calculator built from the model year, the year end and the
  // department. The code calls calculate, then calculateSplits, and only then reads the detail
  // splits to append them to the pool. With no employees the pool stays empty and the report is
  // still built.
  for(Employee employee: employees){
    //calculate splits
    employee.setCalculator(new SPCompensationCalculator(
                                  employee,
                                  modelDataSet.getSelectedYear().getYear().getYear(),
                                  modelDataSet.getOrganization().getYearEnd(),
                                  modelDataSet.getElementMapping().getDepartment()));
    employee.getCalculator().calculate();
    //now split this out to the months
    employee.getCalculator().calculateSplits();

    allDeptSplits.addAll(employee.getCalculator().getDetailSplitsVector());
  }
  // Collections.sort uses the natural ordering of EmployeePosStepPayPeriodSplit, which the
  // elements must implement as Comparable.
  Collections.sort(allDeptSplits); //get the splits in a reasonable order

  //build the report for the organization
  processRecord.setMessage(translator.getLocalName("Creating report..."));
  processRecord.setPercentComplete(
    (int) (100 * ((double) (processValue++) / totalValue))
    );
  // The organization goes in the place where the group reports pass a Group, with 1 as the fifth
  // argument. The decimals and month-column settings come straight from the request.
  DistributionReportModel groupReport = new DistributionReportModel(translator, yearCurrency, allDeptSplits, modelDataSet.getOrganization(), 1, reportParameter.getDecimals(), reportParameter.isHideMonthPeriodColumns());
  FontAndColor fc = new FontAndColor(DistributionReportModel.HEADER2_FONT,
                                     Color.white, Color.blue);
  // Clearing comes first so that the organization name, in HEADER2_FONT with white and blue, is
  // the only printing header on sheets 0, 1 and 2. The bound of 2 is fixed here, not read from the
  // model.
  for (int sheetIndex=0; sheetIndex <= 2; sheetIndex++){
    groupReport.getSheetHeadersForPrinting(sheetIndex).clear(); //remove the default headers
    groupReport.addSheetHeaderForPrinting(sheetIndex, modelDataSet.getOrganization().getOrgName(), fc); //generate one new header
  }

  reportModels.add(new SimpleSpreadsheetModel(groupReport));

  // This is reached only if every step above returns normally; an exception propagates to the
  // caller without setting this status.
  processRecord.setStatus(ProcessRecord.STATUS_COMPLETED_SUCCESS);
  return reportModels;
}

}//class
