/*
 * Runs the step progression operation on the server by calling one of two stored procedures with
 * the selected year, version and user id. When the parameters are not limited to all departments,
 * it first replaces the user's registered departments with a delete statement followed by a
 * batched insert. Progress messages are written to the process record of the monitorable carried
 * in the parameters.
 */
package com.zalvorio.AddIns.Sturgeon.StepProgression;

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

    public SPOperationStatus runOperation(Application application, DBConnection connection, Session session,
            Locale locale, SPOperationParameters params) throws Exception {
        // Any other parameter type gets a failed status before anything touches the database or
        // the process record.
        if (!(params instanceof StepProgressionParameters))
            return new SPOperationStatus(false);

        StepProgressionParameters spparams = (StepProgressionParameters) params;

        User user = session.getUser();
        int operationType = spparams.getOperationType();
        String year = params.getYear().getYear().getYear();
        String version = params.getVersion().getVersion().getVersionId();
        Translator translator = new Translator(application, locale);

        ProcessRecord processRecord = spparams.getMonitorable().getProcessRecord();
        processRecord.setStatus(1);

        if (!spparams.isAll()) {
            processRecord.setMessage(translator.getLocalName("Registering departments...")); //$NON-NLS-1$
            processRecord.setPercentComplete(30);
            
            DBStatement stmt;
            // Clearing the user's earlier department rows first keeps the insert from adding to a
            // previous selection. Each department then becomes one batched row holding the user id
            // and the item.
            stmt = connection.createStatement(0, "SP_COPY_DEPARTMENTS_DELETE");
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

        processRecord.setMessage(translator.getLocalName("Executing...")); //$NON-NLS-1$
        processRecord.setPercentComplete(30);

        // The operation type chooses the procedure. Any value other than the two known codes
        // returns a failed status, and by then the departments have already been registered.
        switch (operationType) {
        case StepProgressionParameters.GENERATE_STEPS:
            executeProc("sturgeon_inc_steps_sp", connection, year, version, user, spparams.isAll());
            break;

        case StepProgressionParameters.DELETE_STEPS:
            executeProc("sturgeon_del_steps_sp", connection, year, version, user, spparams.isAll());
            break;
        default:
            return new SPOperationStatus(false);
        }

        return new SPOperationStatus(true);
    }

    /**
     * Returns the given parameters unchanged, so no setup step alters them.
     */
    public SPOperationParameters getSetupParams(Application application, DBConnection connection, Session session,
            Locale locale, SPOperationParameters operationParameters) throws Exception {
        return operationParameters;
    }

    private void executeProc(String procName, DBConnection connection, String year, String version, User user,
            boolean all) throws Exception {
        // A null or blank procedure name skips the call without an error.
        if (procName == null || procName.trim().length() == 0)
            return;

        // Each procedure receives three parameters in this order: year, version and user id.
        DBExecutableObject eo = new DBExecutableObject(0, "", 1, 1, 3, false, 0, 1, procName, "");

        DBStatement stmt = connection.createStatement(eo);
        stmt.addParameter(year);
        stmt.addParameter(version);
        stmt.addParameter(user.getId());
        stmt.execute();

    }

}
