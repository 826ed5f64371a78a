/*
 * Runs a step progression request on the server. runOperation checks the parameter type,
 * optionally records the chosen departments against the user's id, then calls one stored procedure
 * picked by the operation type, passing year, version and user id. Progress text and percentage
 * are written to the process record that the monitor reads.
 */
package com.zalvorio.AddIns.NPC.StepProgression;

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

public class StepProgressionServer implements SPOperationServer
{
  public SPOperationStatus runOperation(Application application, DBConnection connection, Session session, Locale locale, SPOperationParameters params) throws Exception
  {
    // A parameter object of any other type yields a failed status before the database is touched.
    if (!(params instanceof StepProgressionParameters))
      return new SPOperationStatus(false);
    StepProgressionParameters spparams = (StepProgressionParameters)params;

    User user = session.getUser();
    int operationType = spparams.getOperationType();

    String year = params.getYear().getYear().getYear();
    String version = params.getVersion().getVersion().getVersionId();

    Translator translator = new Translator(application, locale);
    ProcessRecord processRecord = spparams.getMonitorable().getProcessRecord();
    processRecord.setStatus(1);
    // Department registration happens only for a partial run: the user's earlier rows are deleted
    // first so old rows do not mix with this selection, then one row per department is
    // batch-inserted.
    if (!spparams.isAll()) {
      processRecord.setMessage(translator.getLocalName("Registering departments..."));
      processRecord.setPercentComplete(30);

      DBStatement stmt = connection.createStatement(0, "SP_COPY_DEPARTMENTS_DELETE");
      stmt.addParameter(user.getId());
      stmt.execute();

      stmt = connection.createStatement(0, "SP_COPY_DEPARTMENTS_INSERT");
      for (SalaryPlanElementItem deptItem : spparams.getDepartments()) {
        stmt.addParameter(user.getId());
        stmt.addParameter(deptItem.getElementItem().getItem());
        stmt.addBatch();
      }
      stmt.executeBatch();
    }

    processRecord.setMessage(translator.getLocalName("Executing..."));
    processRecord.setPercentComplete(30);

    // Type 0 calls the generate procedure and 1 the delete procedure; any other value returns a
    // failed status without calling either.
    switch (operationType) {
    case 0:
      executeProc("npc_inc_steps_sp", connection, year, version, user, spparams.isAll());
      break;
    case 1:
      executeProc("npc_del_steps_sp", connection, year, version, user, spparams.isAll());
      break;
    default:
      return new SPOperationStatus(false);
    }
    return new SPOperationStatus(true);
  }

  /**
   * No setup step is needed, so the parameters come back unchanged.
   */
  public SPOperationParameters getSetupParams(Application application, DBConnection connection, Session session, Locale locale, SPOperationParameters operationParameters) throws Exception
  {
    return operationParameters;
  }

  /**
   * A null or blank name is skipped silently; otherwise the procedure receives year, version and
   * user id in that order.
   */
  private void executeProc(String procName, DBConnection connection, String year, String version, User user, boolean all) throws Exception {
    if ((procName == null) || (procName.trim().length() == 0)) {
      return;
    }

    DBExecutableObject eo = new DBExecutableObject(0, "", 1, 1, 3, false, 0, 1, procName, "");
    DBStatement stmt = connection.createStatement(eo);
    stmt.addParameter(year);
    stmt.addParameter(version);
    stmt.addParameter(user.getId());
    stmt.execute();
  }
}
