/*
 * Builds a salary plan export for one year and version and writes it to the export table through a
 * stored procedure. runOperation loads each ranged department's employees, positions and position
 * steps, runs the compensation calculator per employee, and keeps either the raw detail splits or
 * per-employee summaries. Before the rows are written, each split's FTE and hours are kept only on
 * the preferred pay category of its employee position step and zeroed on the rest. Progress and a
 * small parameter report go to the shared ProcessRecord throughout. The protected hooks let
 * subclasses change department selection, load types, split cleanup and the preferred category
 * names.
 */
package com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanOperations;

import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Employee;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.LoadEmployeePositionParameter;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Position;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.PayCategory;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelDataSet;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.EmployeePosStepPayPeriodSplit;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.ExportParameters;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationParameters;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationStatus;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.SPCompensationCalculator;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.SummaryForExport;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.TargetEPSPayCategory;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBStatement;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.ProcessMonitor.ProcessMonitorUtilities;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.EmployeePositionAdminMethods;
import com.zalvorio.Server.Managers.Translator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * Stateless apart from the static batch size, so one instance can serve repeated runs; all working
 * data lives in locals of runOperation.
 */
public class ExportServer implements SPOperationServer {
  /**
   * Batches are flushed when the pending count exceeds this value, so each full batch holds 10001
   * rows.
   */
  private static int BATCH_SIZE = 10000;

  @Override
  public SPOperationStatus runOperation(Application application, DBConnection connection,
                                        Session session, Locale locale, SPOperationParameters params) throws Exception {
    // Any other parameter type is refused with a failed status before the process record or
    // database is touched.
    if (!(params instanceof ExportParameters)) {
      return new SPOperationStatus(false);
    }
    ExportParameters opParameter = (ExportParameters)params;
    User user = session.getUser();
    Translator translator = new Translator(application, locale);
    //Set up the monitor
    ProcessRecord processRecord = opParameter.getMonitorable().getProcessRecord();
    processRecord.setStatus(ProcessRecord.STATUS_STARTED);
    ProcessMonitorUtilities.updateProcessRecord(application, processRecord,
                                                translator.getLocalName("Reading data..."), false);
    // Load operation parameters & data
    boolean exportSummary = opParameter.isSummary();
    // The model data set carries the selected year, version, organization and element mapping that
    // every later load and calculation reads.
    ModelDataSet modelDataSet = application.getSalaryPlanDataSource().getModelDataSet(application, connection,
        user, opParameter.getYear(), opParameter.getVersion(), null);
    // Create parameters and output records
    List<String[]> recs = new ArrayList<String[]>();
    // These four label/value rows become the report shown with the process record; the column
    // widths set below are the report's two column widths.
    recs.add(new String[] {translator.getLocalName("Type"), translator.getLocalName("Export data")});
    recs.add(new String[] {translator.getLocalName("Year"), opParameter.getYear().getYear().getYear()});
    recs.add(new String[] {translator.getLocalName("Version"), opParameter.getVersion().getVersion().getVersionId()});
    recs.add(new String[] {translator.getLocalName("Summarized"), 
         opParameter.isSummary() ? translator.getLocalName("Yes"):translator.getLocalName("No")});
    for (String[] rec : recs) {
      processRecord.getReport().addRecord(rec);
    }
    processRecord.setIsReport(true);
    processRecord.getReport().addColWidths(new int[] {120, 300});
    //Walk the departments and create export records
    List<EmployeePosStepPayPeriodSplit> deptSplits = new ArrayList<EmployeePosStepPayPeriodSplit>();
    // Department progress spans 0 to 70 percent; with 4 departments the values set are 0, 17, 35
    // and 52, because the counter is read before it is incremented and the cast truncates.
    List<SalaryPlanElementItem> rangedDepartments = getDepartmentsToExport(modelDataSet, user);
    int processValue = 0;
    int totalValue = rangedDepartments.size();
    // Filled only in summary mode, while deptSplits is filled only in detail mode, so one of the
    // two stays empty for the whole run.
    Vector<SummaryForExport> summarized = new Vector<SummaryForExport>();
    for (SalaryPlanElementItem department : rangedDepartments) {               
      processRecord.setMessage(translator.getLocalName("Creating export for ")+department + "...");
      // Percent Complete
      processRecord.setPercentComplete((int)(((double)processValue++/totalValue)*70.d));
      // Load employees for this department
      LoadEmployeePositionParameter parameter = new LoadEmployeePositionParameter(getEmployeesLoadParameter());
      parameter.setSelection(department.getElementItem().getItem());
      parameter.setDepartment(modelDataSet.getElementMapping().getDepartment());
      List<Employee> employees = 
        application.getSalaryPlanDataSource().loadEmployees(application, connection,
                                                            modelDataSet.getSelectedYear(), modelDataSet.getSelectedVersion(), 
                                                            parameter);
      // postLoadEmployees runs even for an empty list, before the department is skipped.
      modelDataSet.postLoadEmployees(employees);
      if (employees.size() <= 0)
        //Next department if no employees
        continue;
      // Load the associated pos & pos steps
      parameter.setLoadType(getPositionsLoadParameter());
      List<Position> positions = 
        application.getSalaryPlanDataSource().loadPositions(application, connection,
                                                            modelDataSet.getSelectedYear(), modelDataSet.getSelectedVersion(), 
                                                            parameter);
      modelDataSet.postLoadPositions(positions);
      // Load associated emp pos steps
      parameter.setLoadType(getEmployeePositionStepsLoadParameter());
      // Step loading needs both the employees and positions of this department, so it runs after
      // both loads and their post-load calls.
      EmployeePositionAdminMethods.loadEmployeePositionSteps(application, connection,
                                                             modelDataSet.getSelectedYear(), modelDataSet.getSelectedVersion(), 
                                                             employees, positions,
                                                             parameter);
      modelDataSet.postLoadEmployeePositionStepsForEmpPos(employees, positions);
      // Walk employees and calculate salary plan
      for (Employee employee : employees) {
        // A fresh calculator per employee; calculate runs before calculateSplits, and the detail
        // splits are read only after both.
        employee.setCalculator(new SPCompensationCalculator(employee, 
                                                            modelDataSet.getSelectedYear().getYear().getYear(),
                                                            modelDataSet.getOrganization().getYearEnd(), 
                                                            modelDataSet.getElementMapping().getDepartment()));
        employee.getCalculator().calculate();
        employee.getCalculator().calculateSplits();
        // First pass: totals FTE and compensation per employee position step and pay category
        // across all qualifying splits, so the second pass can pick one preferred category per
        // step from complete totals.
        List<TargetEPSPayCategory> epsCategories = new ArrayList<TargetEPSPayCategory>();
        for (EmployeePosStepPayPeriodSplit split : employee.getCalculator().getDetailSplitsVector()) {
          if (split.getPayCategory().getType() == 1)
            continue; //Skip pay category type 1
          if (split.getSplit().getFTEAllocated() == 0)
            continue; //Ignore split with 0 fte
          accumulatePayCategories(epsCategories, split);
        }
        // cleanSplits returns its input unchanged here, so both passes see the same split list
        // unless a subclass overrides it.
        List<EmployeePosStepPayPeriodSplit> empsplits =  cleanSplits(department, employee.getCalculator().getDetailSplitsVector());
        // make sure we don't have dups of H & S categories & Add FTE's and Hrs for statistical
        for (EmployeePosStepPayPeriodSplit split : empsplits) {
          
          // The H or S prefix is applied before the skip checks below, so skipped splits are
          // prefixed too and still exported.
          if (split.getEmployeePosStep().getPositionStep().getPosition().getHrlyOrSalary().equals("Hourly"))
            split.getSplit().setSplitType("H " + split.getSplit().getSplitType()); 
          else
            split.getSplit().setSplitType("S " + split.getSplit().getSplitType());
          
          // Same filters as the first pass, so only splits that fed the totals have their FTE and
          // hours adjusted.
          if (split.getPayCategory().getType() == 1)
            continue; //Skip pay category type 1
          if (split.getSplit().getFTEAllocated() == 0)
            continue; //Ignore split with 0 fte
          removeDuplicateFTEAndHrs(epsCategories, split);
        }
        epsCategories.clear();
        epsCategories = null;

        if (exportSummary) {
          List<SummaryForExport> out = getSummaryForExport(empsplits);
          summarized.addAll(out);
        } else {
          deptSplits.addAll(empsplits); 
        }
        employee = null;
      }
    }
    // Only detail mode can end here; a summary run with no data still deletes the old rows and
    // runs the export.
    if (deptSplits.size() <= 0 && !exportSummary) {
      ProcessMonitorUtilities.updateProcessRecord(application, processRecord,
                                        translator.getLocalName("Nothing to export!"), true);
      processRecord.setPercentComplete(100);
      processRecord.setStatus(ProcessRecord.STATUS_COMPLETED_WARNING);
      return new SPOperationStatus(true);
    }
    ProcessMonitorUtilities.updateProcessRecord(application, processRecord,
                                                translator.getLocalName("Reading data completed"), true);
    //In a transation mode, be sure to turn off auto commit
    connection.setAutoCommit(false);
    // Cleanup records from export table
    ProcessMonitorUtilities.updateProcessRecord(application, processRecord,
                                                translator.getLocalName("Deleting previous data")+"...", false);
    // The delete is keyed by year and version and committed on its own before any inserts.
    DBStatement stmt = connection.createStatement(0,"SP_EXPORT_DELETE");
    stmt.addParameter(opParameter.getYear().getYear().getYear());
    stmt.addParameter(opParameter.getVersion().getVersion().getVersionId());
    stmt.execute();
    ProcessMonitorUtilities.updateProcessRecord(application, processRecord,
                                                translator.getLocalName("Deleting previous data completed"), true);
    connection.commit();
    processRecord.setPercentComplete(80);
    // Create export records
    if (exportSummary) {
      ProcessMonitorUtilities.updateProcessRecord(application, processRecord,
                                                  translator.getLocalName("Summarizing..."),
                                                  false);
      // The per-employee summaries gathered across every department are passed through
      // getSummaryForExportSumm, and its result is what gets inserted.
      List<SummaryForExport> summV = EmployeePosStepPayPeriodSplit.getSummaryForExportSumm(summarized);
      
      ProcessMonitorUtilities.updateProcessRecord(application, processRecord,
                                                  translator.getLocalName("Summarizing completed"),
                                                  true);
      ProcessMonitorUtilities.updateProcessRecord(application, processRecord,
                                                  translator.getLocalName("Creating output records..."),
                                                  false);

      int nrecs=0;
      stmt = connection.createStatement(0,"SP_EXPORT_INSERT");
      // The fixed parameters below number 11, so a statement with 12 parameters also receives
      // hours; any other count sends no hours.
      int noCols = stmt.getExObject().getNoParameters();
      for (SummaryForExport summary : summV) {
        // Rows with zero amount, FTE and hours add nothing and are not written.
        if (summary.getAmount() == 0 && summary.getFte() == 0 && summary.getHrs() == 0)
          continue;
        stmt.addParameter(opParameter.getYear().getYear().getYear());
        stmt.addParameter(opParameter.getVersion().getVersion().getVersionId());
        stmt.addParameter(summary.getEmployee());
        stmt.addParameter(summary.getPosition());
        // A step of "XXX" is replaced by the summary's other info in the step column.
        stmt.addParameter(summary.getStep().equals("XXX")?summary.getOtherInfo():summary.getStep());
        stmt.addParameter(summary.getBudgetPeriod());
        stmt.addParameter(summary.getAccount());
        stmt.addParameter(summary.getDepartment());
        stmt.addParameter(summary.getAmount());
        stmt.addParameter(summary.getSplitType());
        stmt.addParameter(summary.getFte());
        if (noCols == 12)
          stmt.addParameter(summary.getHrs());
        nrecs++;
        stmt.addBatch();
        // After a flush the statement is created again and the counter reset, so the next batch
        // starts empty.
        if (nrecs > BATCH_SIZE) {
          stmt.executeBatch();
          connection.commit();
          nrecs = 0;
          stmt = connection.createStatement(0,"SP_EXPORT_INSERT");
        }
      }
      // Writes the final partial batch; skipped when the row count landed exactly on a flush.
      if (nrecs > 0) {
        stmt.executeBatch();
        connection.commit();
      }
      ProcessMonitorUtilities.updateProcessRecord(application, processRecord,
                                                  translator.getLocalName("Creating output records completed"),
                                                  true);
    } else {
        ProcessMonitorUtilities.updateProcessRecord(application, processRecord,
                                                    translator.getLocalName("Creating output records..."),
                                                    false);
        stmt = connection.createStatement(0,"SP_EXPORT_INSERT");
        int noCols = stmt.getExObject().getNoParameters();
        int nrecs=0;
        for (EmployeePosStepPayPeriodSplit split : deptSplits) {
          // Amount here is benefit plus compensation; a split is skipped only when that sum, FTE
          // and hours are all zero.
          if (split.getSplit().getBenefitAmt() + split.getSplit().getCompAmt() == 0 &&
                split.getSplit().getFTEAllocated() == 0 && split.getSplit().getHrsAllocated() == 0)
            continue;
          stmt.addParameter(opParameter.getYear().getYear().getYear());
          stmt.addParameter(opParameter.getVersion().getVersion().getVersionId());
          SummaryForExport detail = getDetailForExport(split);
          stmt.addParameter(detail.getEmployee());
          stmt.addParameter(detail.getPosition());
          stmt.addParameter(detail.getStep());
          stmt.addParameter(detail.getBudgetPeriod());
          stmt.addParameter(detail.getAccount());
          stmt.addParameter(detail.getDepartment());
          stmt.addParameter(detail.getAmount());
          stmt.addParameter(detail.getSplitType());
          // FTE is written only when both the employee and the position include FTE; otherwise 0.0
          // is sent so the column stays in place.
          if (split.getEmployeePosStep().getEmployee().isIncludeFTE() && 
              split.getEmployeePosStep().getPositionStep().getPosition().isIncludeFTE())
            stmt.addParameter(detail.getFte());
          else // Don't report for non-included
            stmt.addParameter(0.0);
          if (noCols == 12)
            stmt.addParameter(detail.getHrs());
          nrecs++;
          stmt.addBatch();
          if (nrecs > BATCH_SIZE) {
            stmt.executeBatch();
            connection.commit();
            nrecs = 0;
            stmt = connection.createStatement(0,"SP_EXPORT_INSERT");
          }        
        }
        if (nrecs > 0) {
          stmt.executeBatch();
          connection.commit();
        }
        ProcessMonitorUtilities.updateProcessRecord(application, processRecord,
                                                    translator.getLocalName("Creating output records completed"),
                                                    true);
      }
      processRecord.setPercentComplete(90);
    //Invoke the DB routine
      ProcessMonitorUtilities.updateProcessRecord(application, processRecord,
                                                  translator.getLocalName("Running export..."),
                                                  false);
    // The process record is monitored while the stored export runs and stopped afterwards, whether
    // or not it succeeded.
    int monitorId =
      application.getProcessMonitor().startMonitoringProcessRecord(processRecord, 2L);
      // runExport catches its own exceptions, so a database failure here yields false instead of
      // aborting the operation.
      boolean success = runExport(application, connection, session, locale, opParameter);
      //turn auto commit back on
      connection.setAutoCommit(true);
      application.getProcessMonitor().stopMonitoringProcessRecord(monitorId);

      ProcessMonitorUtilities.updateProcessRecord(application, processRecord,
                                                  translator.getLocalName("Running export completed"),
                                                  true);

    deptSplits = null;
    System.gc();
    processRecord.setPercentComplete(100);
    // Status 2 is set when the export succeeded and 3 when it failed, with the matching message.
    processRecord.setStatus(success ? 2 : 3);
    processRecord.setMessage(translator.getLocalName(success ? "Successful" : "Failed"));
    processRecord.setIsReport(true);
    processRecord.setEndDate(new Date());
    application.getProcessMonitor().updateProcessRecord(processRecord, true);
    return new SPOperationStatus(success);
  }
  
  /**
   * Runs the SP_EXPORT routine for the year and version and commits; any exception rolls back, is
   * logged and makes the result false. The second commit runs in both cases and its failure is
   * only logged, so it never changes the returned result.
   */
  protected boolean runExport(Application application, DBConnection connection, Session session,
                              Locale locale, ExportParameters opParameter) {
    boolean success = false;
    try {
      DBStatement stmt = connection.createStatement(0, "SP_EXPORT");
      stmt.addParameter(opParameter.getYear().getYear().getYear());
      stmt.addParameter(opParameter.getVersion().getVersion().getVersionId());
      stmt.execute();
      connection.commit();
      success = true;
    } catch (Exception ex) {
      connection.rollback();
      success = false;
      application.log(ex);
    }
    try {
      connection.commit();
    } catch (Exception ex) {
      application.log(ex);
    }
    return success;
  }
    

  /**
   * Hook for subclasses; by default exports every ranged department of the model and ignores the
   * user.
   */
  protected List<SalaryPlanElementItem> getDepartmentsToExport(ModelDataSet modelDataSet, User user) {
    return modelDataSet.getRangedDepartments(false);
  }
  
  /**
   * Load type used for the employee load of each department; subclasses may return another value.
   */
  protected int getEmployeesLoadParameter() {
    return 1;
  }
  
  /**
   * Load type switched onto the shared parameter before the position load.
   */
  protected int getPositionsLoadParameter() {
    return 4;
  }

  /**
   * Load type switched onto the shared parameter before the position step load.
   */
  protected int getEmployeePositionStepsLoadParameter() {
    return 1;
  }
  /**
   * Hook to filter or rewrite a department's splits before the second pass; the default returns
   * the same list.
   */
  protected List<EmployeePosStepPayPeriodSplit> cleanSplits(SalaryPlanElementItem dept, 
                                         List<EmployeePosStepPayPeriodSplit> splits) {
    return splits;
  }
  /**
   * Adds a split's FTE and compensation to the matching entry or appends a new one. indexOf relies
   * on TargetEPSPayCategory.equals, so its equality decides which splits share an entry; for
   * example, two matching splits with FTE 0.5 and 0.25 yield one entry with 0.75.
   */
  protected void accumulatePayCategories(List<TargetEPSPayCategory> target, EmployeePosStepPayPeriodSplit split) {
    TargetEPSPayCategory epc = new TargetEPSPayCategory(split.getEmployeePosStep(), split.getPayCategory());
    epc.setAccumulatedFTE(split.getSplit().getFTEAllocated());
    epc.setAccumulatedComp(split.getSplit().getCompAmt());
    int i = target.indexOf(epc);
    if (i < 0)
      target.add(epc);
    else {
      epc = target.get(i);
      epc.setAccumulatedFTE(epc.getAccumulatedFTE() + split.getSplit().getFTEAllocated());
      epc.setAccumulatedComp(epc.getAccumulatedComp() + split.getSplit().getCompAmt());
    }
  }

  /**
   * Per-employee summary hook used in summary mode; the default delegates to the static builder.
   */
  protected List<SummaryForExport> getSummaryForExport(List<EmployeePosStepPayPeriodSplit> deptSplits) {
    return EmployeePosStepPayPeriodSplit.getSummaryForExport(deptSplits);
  }

  /**
   * Builds a single-split summary and then sets employee, position and step to their identifiers,
   * so detail rows carry IDs in those columns.
   */
  protected SummaryForExport getDetailForExport(EmployeePosStepPayPeriodSplit split) {
    List<EmployeePosStepPayPeriodSplit> splits = new ArrayList<EmployeePosStepPayPeriodSplit>();
    splits.add(split);
    SummaryForExport summary = 
      EmployeePosStepPayPeriodSplit.getSummaryForExport(splits).firstElement();
    summary.setEmployee(split.getEmployeePosStep().getEmployee().getEmployeeId());
    summary.setPosition(split.getEmployeePosStep().getPositionStep().getPosition().getPositionId());
    summary.setStep(split.getEmployeePosStep().getPositionStep().getStepId());
    return summary;
  }

  /**
   * Among the entries for the split's employee position step, an entry whose category is in the
   * preferred list and has nonzero compensation wins at once. Otherwise the winner is the last
   * entry to beat the current best on absolute compensation or absolute FTE; e.g. A (100, 0.5)
   * then B (50, 1.0) picks B on FTE. False when no entry is ever chosen.
   */
  protected boolean isPreferredPayCategory(List<TargetEPSPayCategory> target, EmployeePosStepPayPeriodSplit split) {
    PayCategory preferred = null;
    double accComp = 0;
    double accFTE = 0;
    for (TargetEPSPayCategory epc : target) {
      if (!epc.getEps().equals(split.getEmployeePosStep()))
        continue;
      // The name check uses the category identifier, so a subclass's list must match identifiers
      // exactly.
      if (getPreferedPayCategories().contains(epc.getPayCategory().getIdentifier()) &&
            epc.getAccumulatedComp() != 0) {
        preferred = epc.getPayCategory();
        return preferred.equals(split.getPayCategory());
      }
      else if( Math.abs(epc.getAccumulatedComp()) > Math.abs(accComp) || 
               Math.abs(epc.getAccumulatedFTE()) > Math.abs(accFTE)) {
        preferred = epc.getPayCategory(); 
        accComp = epc.getAccumulatedComp();
        accFTE = epc.getAccumulatedFTE();
      }
    }
    // Reached when no entry for this step has nonzero compensation or FTE, since the running best
    // starts at zero.
    if (preferred == null)
      return false;
    return preferred.equals(split.getPayCategory());
  }

//Preferred pay category identifiers, can be overridden
  protected List<String> getPreferedPayCategories() {
    // A new list is built on every call, and isPreferredPayCategory calls this once per matching
    // entry.
    List<String> preferredCats = new ArrayList<String>();
    preferredCats.add("Regular Wage");         
    preferredCats.add("Regular Salary");       
    preferredCats.add("Regular Pay");          
    preferredCats.add("Emp.Regular Pay");      
    preferredCats.add("Base Wage");            
    preferredCats.add("Base Salary");          
    preferredCats.add("Base Pay");             
    preferredCats.add("Regular Pay Part Time"); 
    preferredCats.add("Part Time/Temp Pay");    
    preferredCats.add("Salary \u2013 Wage Acct");    
    preferredCats.add("Salary \u2013 Regular");      
    preferredCats.add("Full Time Salaries");    
    preferredCats.add("Full Time Wages");       
    preferredCats.add("Part Time Salaries");    
    preferredCats.add("Part Time Wages");       
    preferredCats.add("PT Salaries");           
    preferredCats.add("Regular -FT");           
    preferredCats.add("Regular -PT");           
    preferredCats.add("Salary");                
    return preferredCats;
  }
  /**
   * Keeps FTE and hours on one pay category per employee position step so they are not counted
   * several times; all other splits of that step get both set to 0.0.
   */
  protected void removeDuplicateFTEAndHrs(List<TargetEPSPayCategory> epsCategories, EmployeePosStepPayPeriodSplit split) {
    if (!isPreferredPayCategory(epsCategories, split)) {
      split.getSplit().setFTEAllocated(0.0);
      split.getSplit().setHrsAllocated(0.0);
    }
    else {
      // Get Hours for pay category
      double hrs = split.getSplit().getHrsAllocated();
      // Hours are derived only when none were allocated and the step has full-year FTE; for
      // example FTE 0.5 with a standard hours override of 2080 gives 1040.
      if (hrs == 0.0 && split.getEmployeePosStep().getFTEFullYear()!= 0.0)
        hrs = split.getSplit().getFTEAllocated() * 
                split.getEmployeePosStep().getPositionStep().getPosition().getStdHrsOverride();
      split.getSplit().setHrsAllocated(hrs);
    }
    
  }

  @Override
  public SPOperationParameters getSetupParams(Application application, DBConnection connection,
                                              Session session, Locale locale,
                                              SPOperationParameters operationParameters) throws Exception {

      // Returns new export parameters carrying over the operation, year and version from the
      // incoming parameters, with the fourth argument set to false.
      return new ExportParameters(operationParameters.getOperation(),
                                  operationParameters.getYear(),
                                  operationParameters.getVersion(), 
                                  false);
  }

}
