/*
 * Runs a step progression request on the database side. When the request is limited to certain
 * departments, it first replaces the user's registered department rows. It then calls one of two
 * stored procedures, chosen by the operation type, and passes the year, version, user id and all
 * flag. Progress messages go to the request's process record while this runs.
 */
package com.zalvorio.AddIns.GrandPrarie.StepProgression;

import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationParameters;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationStatus;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBExecutableObject;
import com.zalvorio.Server.Database.DBStatement;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanOperations.SPOperationServer;
import com.zalvorio.Server.Managers.Translator;

import java.util.Locale;

public class StepProgressionServer implements SPOperationServer {
  // ====== Public methods to implement SPOperationServer interface ======
  public SPOperationStatus runOperation(Application application, DBConnection connection, Session session, Locale locale,
      SPOperationParameters params) throws Exception {
    // check
    if (!(params instanceof StepProgressionParameters))
      return new SPOperationStatus(false);
    // Any other parameter type returns a failed status before anything is written.
    StepProgressionParameters spparams = (StepProgressionParameters) params;

    // get parameters
    User user = session.getUser();
    int operationType = spparams.getOperationType();
    // The year and version reach the procedure as identifier strings.
    String year = params.getYear().getYear().getYear();
    String version = params.getVersion().getVersion().getVersionId();

    // progress monitoring
    Translator translator = new Translator(application, locale);
    ProcessRecord processRecord = spparams.getMonitorable().getProcessRecord();
    processRecord.setStatus(1);

    // save departments
    if (!spparams.isAll()) {
      processRecord.setMessage(translator.getLocalName("Registering departments..."));
      processRecord.setPercentComplete(30);
      // delete
      DBStatement stmt = connection.createStatement(0, "SP_COPY_DEPARTMENTS_DELETE");
      stmt.addParameter(user.getId());
      stmt.execute();
      // insert
      stmt = connection.createStatement(0, "SP_COPY_DEPARTMENTS_INSERT");
      // The insert statement is reused for every department, adding the user id and then the item
      // for each batch row.
      for (SalaryPlanElementItem deptItem : spparams.getDepartments()) {
        stmt.addParameter(user.getId());
        stmt.addParameter(deptItem.getElementItem().getItem());
        stmt.addBatch();
      }
      stmt.executeBatch();
    }

    // execute operations
    processRecord.setMessage(translator.getLocalName("Executing..."));
    processRecord.setPercentComplete(30);
    // The operation type is the option index from the UI. Any value other than 0 or 1 returns a
    // failed status, and by then the department rows above have already been written.
    switch (operationType) {
      case StepProgressionParameters.GENERATE_STEPS:
        executeProc("gp_inc_steps_sp", connection, year, version, user, spparams.isAll());
        break;
      case StepProgressionParameters.DELETE_STEPS:
        executeProc("gp_del_steps_sp", connection, year, version, user, spparams.isAll());
        break;
      default:
        return new SPOperationStatus(false);
    }

    return new SPOperationStatus(true);
  }

  /**
   * No server-side setup is needed, so the client's parameters come back unchanged.
   */
  public SPOperationParameters getSetupParams(Application application, DBConnection connection, Session session,
      Locale locale, SPOperationParameters operationParameters) throws Exception {
    return operationParameters;
  }

  // ====== Private methods ======

  /**
   * Executes procedure.
   */
  private void executeProc(String procName, DBConnection connection, String year, String version, User user, boolean all) throws Exception {
    // check
    if ((procName == null) || (procName.trim().length() == 0))
      return;
    // create
    DBExecutableObject eo = new DBExecutableObject(0, "", 1, 1, 4, false, 0,
        1, procName, "");
    DBStatement stmt = connection.createStatement(eo);
    // Parameters are bound by position, so this order of year, version, user id and all flag must
    // match the procedure's signature.
    stmt.addParameter(year);
    stmt.addParameter(version);
    stmt.addParameter(user.getId());
    stmt.addParameter(all);
    // execute
    stmt.execute();
  }

}
