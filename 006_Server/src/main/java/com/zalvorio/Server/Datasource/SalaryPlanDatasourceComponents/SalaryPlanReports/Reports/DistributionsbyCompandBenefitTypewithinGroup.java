/*
 * Builds one distribution sheet for each selected group, followed by a summary sheet over all of
 * them. getReport passes the session's user to distributionsByPayCategoryWithinGroupReport, which
 * loads the model data set once. For each group it loads that group's employees, positions and
 * position steps within the model's department and runs a compensation calculator for each
 * employee. Each employee's splits are collected twice: into a fresh per-group list for that
 * group's sheet, and into a running list shared by all iterations for the summary. Every sheet
 * uses 6 as DistributionReportModel's fifth argument, and progress advances one step per group in
 * the process record.
 */
package com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports;

import com.zalvorio.ClientServer.Data.General.SimpleReport.SimpleSpreadsheetModel;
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
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.EmployeePositionAdminMethods;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports.ReportModels.DistributionReportModel;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports.ReportModels.YearEndCurrency;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.SPAbstractReport;
import com.zalvorio.Server.Managers.Translator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class DistributionsbyCompandBenefitTypewithinGroup  extends SPAbstractReport {
public DistributionsbyCompandBenefitTypewithinGroup(int seqNo){
   super(seqNo);
}

public SPReportScheme getReportScheme() {
  return new SPReportScheme("Distributions by Comp. and Benefit Type within Group",
                            2,
                            1,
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
 * @return list of spreadsheet models, one per group plus a summary
 */
public List<SimpleSpreadsheetModel> getReport(Application app, DBConnection conn, Session session, Locale locale, GetReportParameter reportParameter) throws Exception{
  return distributionsByPayCategoryWithinGroupReport(app, conn, session.getUser(), locale, reportParameter);
}


protected List<SimpleSpreadsheetModel>  distributionsByPayCategoryWithinGroupReport(Application app, DBConnection conn, User user, Locale locale, GetReportParameter reportParameter) throws Exception{
  List<SimpleSpreadsheetModel> reportModels = new ArrayList<SimpleSpreadsheetModel>();

  List<Group> selectedGroups = reportParameter.getSelections();
  // A null or empty selection returns an empty list before anything is loaded, so the process
  // record is neither started nor completed. This early return also keeps totalValue below from
  // being zero in the percentage division.
  if (selectedGroups==null || selectedGroups.isEmpty()){
    return reportModels;
  }

  ModelDataSet modelDataSet = app.getSalaryPlanDataSource().getModelDataSet(app,
                                                                            conn,
                                                                            user,
                                                                            reportParameter.getYear(),
                                                                            reportParameter.getVersion(),
                                                                            null
                                                                            );
  // Built once and shared by every group sheet and the summary.
  YearEndCurrency yearCurrency = new YearEndCurrency(modelDataSet.getSelectedYear().getYear().getYear(),
                                                     modelDataSet.getOrganization().getYearEnd(),
                                                     modelDataSet.getOrganization().getCurrency());
  //Translator to handle the translation of the report
  Translator translator = new Translator(app,locale);

  // Declared outside the group loop and never cleared, so after the loop it holds the splits of
  // every selected group. It feeds only the summary sheet.
  List<EmployeePosStepPayPeriodSplit> allDeptSplits = new ArrayList<EmployeePosStepPayPeriodSplit>();

  ProcessRecord processRecord = reportParameter.getMonitorable().getProcessRecord();
  processRecord.setStatus(ProcessRecord.STATUS_STARTED);
  // processValue starts at 0 and is incremented after each use. With 4 groups the per-group
  // updates read 0, 25, 50 and 75 percent, and the summary update, which does not increment, reads
  // 4/4 = 100.
  int processValue = 0;
  int totalValue = selectedGroups.size();
  for(Group group: selectedGroups) {
    // String concatenation puts the group's toString text into the message.
    processRecord.setMessage(translator.getLocalName("Creating report for ") +
                             group);
    processRecord.setPercentComplete(
        (int) (100 * ( (double) (processValue++) / totalValue)));

    List<EmployeePosStepPayPeriodSplit> groupSplits = new ArrayList<
        EmployeePosStepPayPeriodSplit> ();
        // A new parameter is built for each group with argument 9, carrying the group id as
        // selection plus the model's department. This one object drives the employee, position and
        // position-step loads for that group.
        LoadEmployeePositionParameter loadParameter = new
            LoadEmployeePositionParameter(9);
        loadParameter.setSelection(group.getGroupId());
        loadParameter.setDepartment(modelDataSet.getElementMapping().
                                    getDepartment());
        List<Employee> employees = app.getSalaryPlanDataSource().loadEmployees(
            app, conn, modelDataSet.getSelectedYear(),
            modelDataSet.getSelectedVersion(), loadParameter);
        modelDataSet.postLoadEmployees(employees);

        //List of Positions in the Selected Group
        List<Position> positions = app.getSalaryPlanDataSource().loadPositions(
            app, conn, modelDataSet.getSelectedYear(),
            modelDataSet.getSelectedVersion(), loadParameter);
        modelDataSet.postLoadPositions(positions);

        //load the position steps of each employee position
        EmployeePositionAdminMethods.loadEmployeePositionSteps(
            app, conn, modelDataSet.getSelectedYear(),
            modelDataSet.getSelectedVersion(), employees, positions,
            loadParameter);
        modelDataSet.postLoadEmployeePositionStepsForEmpPos(employees,
            positions);

        // The calls run in order: calculate, then calculateSplits, then the detail splits are
        // read. Each split added here goes into both the group list and the shared list.
        for (Employee employee : employees) {
          //calculate splits
          employee.setCalculator(new SPCompensationCalculator(
              employee,
              modelDataSet.getSelectedYear().getYear().getYear(),
              modelDataSet.getOrganization().getYearEnd(),
              modelDataSet.getElementMapping().getDepartment()));
          employee.getCalculator().calculate();
          //now split this out to the months
          employee.getCalculator().calculateSplits();

          groupSplits.addAll(employee.getCalculator().getDetailSplitsVector());
          allDeptSplits.addAll(employee.getCalculator().getDetailSplitsVector());
        }
        // Only the per-group list is sorted. allDeptSplits keeps its load order, group after
        // group, when the summary is built.
        Collections.sort(groupSplits); //get the splits in a reasonable order

        //build the report for the group
        DistributionReportModel groupReport = new DistributionReportModel(
            translator, yearCurrency,
            groupSplits, group, 6,
            reportParameter.getDecimals(),
            reportParameter.isHideMonthPeriodColumns());

        //one report per group
        reportModels.add(new SimpleSpreadsheetModel(groupReport));
      }

      //append the summary
      processRecord.setMessage(translator.getLocalName("Creating Summary..."));
      // processValue is used without incrementing; after the loop it equals totalValue, so this
      // reports 100 percent.
      processRecord.setPercentComplete(
          (int) (100 * ( (double) (processValue) / totalValue)));

          // This Group's fourth constructor argument is the translated word Summary. It goes to
          // the report model in the place where each group sheet passes its selected group, and
          // this model is added last, after all group sheets.
          Group group = new Group(null, null, "",
                                  translator.getLocalName("Summary"), null, 0.0);
          //build the summary report over all groups
          DistributionReportModel groupReport = new DistributionReportModel(
              translator, yearCurrency,
              allDeptSplits, group, 6,
              reportParameter.getDecimals(),
              reportParameter.isHideMonthPeriodColumns());
          reportModels.add(new SimpleSpreadsheetModel(groupReport));

          // Set only when every group sheet and the summary were built without an exception.
          processRecord.setStatus(ProcessRecord.STATUS_COMPLETED_SUCCESS);
          return reportModels;
        }


    }//class
