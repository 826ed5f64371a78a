/*
 * Serves the salary plan operations. getOperationList builds the menu of built-in operations plus
 * salary plan operation add-ins. The other two methods take the SPOperation carried in
 * SPOperationParameters, ask AddInManagerServer for its SPOperationServer and delegate to it.
 * getOperationInitData hands back the server's setup parameters. runOperation wraps the server's
 * run in process monitoring: it registers the monitorable with the session manager for the run and
 * closes the process record with the outcome. Each call makes its own AddInManagerServer, so
 * nothing is kept between calls.
 */
package com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanOperations;

import com.zalvorio.ClientServer.Data.ProcessMonitor.GenericProcessMonitor;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.ImportMessage;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperation;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationParameters;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationStatus;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationStd;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.ClientServer.Interfaces.Monitorable;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Managers.AddInManager.AddInManagerServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressWarnings({"unchecked", "rawtypes"})
public class SalaryPlanOperationMethods {

    // Built-ins keep their fixed order. Each operation gets a label, a client UI class name, a
    // server class name and an int, plus flags such as reloading employee position-steps or
    // resetting the report list.
    public List<SPOperation> getOperationList(Application application,
            DBConnection dbConn, Session session) throws Exception {

        List<SPOperation> operationList = new ArrayList<SPOperation>();
        SPOperationStd operation = null;

        operation = new SPOperationStd(
                "Model compensation",
                "com.zalvorio.Client.Modules.Salary.SalaryPlan.OperationComponent.ModelCompensationUI",
                ModelCompensationServer.class.getName(), 2);
        operation.setReloadEmployeePositionSteps(true);
        operationList.add(operation);

        operation = new SPOperationStd(
                "Adjust Position / Step maximums",
                "com.zalvorio.Client.Modules.Salary.SalaryPlan.OperationComponent.MaxAdjustUI",
                MaxAdjustServer.class.getName(), 2);
        operation.setReloadEmployeePositionSteps(true);
        operationList.add(operation);

        operation = new SPOperationStd(
                "Move Employees between position-steps",
                "com.zalvorio.Client.Modules.Salary.SalaryPlan.OperationComponent.MovePositionStepUI",
                MovePositionStepServer.class.getName(), 3);
        operation.setReloadEmployeePositionSteps(true);
        operationList.add(operation);

        operation = new SPOperationStd(
                "Copy data to another Version / Year",
                "com.zalvorio.Client.Modules.Salary.SalaryPlan.OperationComponent.CopyYearVersionDataUI",
                CopyYearVersionDataServer.class.getName(), 0);
        // Copying sets neither the reload flag nor the report list reset, unlike the operations
        // around it.
        operationList.add(operation);

        operation = new SPOperationStd(
                "Delete data / model from this Version / Year",
                "com.zalvorio.Client.Modules.Salary.SalaryPlan.OperationComponent.DeleteYearVersionDataUI",
                DeleteYearVersionDataServer.class.getName(), 0);
        operation.setReloadEmployeePositionSteps(true);
        // Delete and Import are the only built-ins that also reset the report list.
        operation.setResetReportList(true);
        operationList.add(operation);

        operation = new SPOperationStd("Import data",
                "com.zalvorio.Client.Modules.Salary.SalaryPlan.OperationComponent.ImportUI",
                ImportServer.class.getName(), 0);
        operation.setReloadEmployeePositionSteps(true);
        operation.setResetReportList(true);
        operationList.add(operation);

        operation = new SPOperationStd(
                "Export data",
                "com.zalvorio.Client.Modules.Salary.SalaryPlan.OperationComponent.ExportUI",
                ExportServer.class.getName(), 0);
        operationList.add(operation);

        List<SPOperation> aioperationList = new ArrayList<SPOperation>();
        // The manager turns each AddIn record into an SPOperation, or null when it cannot.
        AddInManagerServer manager = new AddInManagerServer(application);
        for (AddIn addin : AddInManagerServer.getAddinList(application, dbConn, session)) {
            // only salary plan operation add-ins
            if (addin.getType() != AddIn.ADDIN_TYPE_SAL_PLAN_OP) {
                continue;
            }
            SPOperation aioperation = manager.createAddInSPOperation(addin);
            if (aioperation == null) {
                continue;
            }
            // indexOf matches through the add-in's equals, so an add-in equal to a built-in
            // replaces it in place. For example, one equal to "Export data" at index 6 stays at
            // index 6.
            int i = operationList.indexOf(aioperation);
            if (i >= 0) {
                operationList.remove(i);
                operationList.add(i, aioperation);
            } else {
                aioperationList.add(aioperation);
            }
        }

        // Only add-ins that replaced nothing are sorted, by their natural order, and appended
        // after all the built-ins.
        Collections.sort(aioperationList);
        operationList.addAll(aioperationList);

        return operationList;
    }

    public SPOperationParameters getOperationInitData(Application application,
            DBConnection dbConn, Session session, Locale locale, SPOperationParameters params) throws Exception {

        SPOperation operation = params.getOperation();
        AddInManagerServer manager = new AddInManagerServer(application);
        SPOperationServer server = manager.createSPOperationServer(operation);
        // With no server for the operation, the caller's params come back unchanged.
        if (server == null) {
            return params;
        }
        return server.getSetupParams(application, dbConn, session, locale, params);

    }

    public SPOperationStatus runOperation(Application application,
            DBConnection dbConn, Session session, Locale locale,
            SPOperationParameters params) throws Exception {

        SPOperation operation = params.getOperation();
        AddInManagerServer manager = new AddInManagerServer(application);
        SPOperationServer server = manager.createSPOperationServer(operation);
        // With no server, the result is a failed status, and no process record is made or monitor
        // registered.
        if (server == null) {
            return new SPOperationStatus(false);
        }

        // Three cases. A caller monitor with a record reuses that record. A caller monitor without
        // one gets a new record. With no monitor, a generic one is made and stored back into
        // params, so the server and the next steps see it.
        Monitorable monitor = params.getMonitorable();
        ProcessRecord processRecord = null;
        if (monitor != null) {
            if (monitor.getProcessRecord() == null) {
                processRecord = application.getProcessMonitor().createProcessRecord(
                        session, monitor);
            } else {
                processRecord = monitor.getProcessRecord();
            }
        } else {
            monitor = new GenericProcessMonitor("Operation", operation.toString());
            params.setMonitorable(monitor);
            processRecord = application.getProcessMonitor().createProcessRecord(
                    session, monitor);
        }

        application.getSessionManager().addRunningMonitorable(session, monitor);
        // Cancellation is switched off for the whole run.
        params.getMonitorable().getProcessRecord().setCanCancel(false);

        SPOperationStatus status = null;
        try {
            status = server.runOperation(application, dbConn, session, locale,
                    params);
        } catch (Exception ex) {
            // A failure discards the server's uncommitted work and turns autocommit back on for
            // later users of dbConn. The exception becomes a failed status and a log entry instead
            // of being rethrown.
            dbConn.rollback();
            dbConn.setAutoCommit(true);
            status = new SPOperationStatus(false);
            if (status.getMessages() != null) {
                status.getMessages().add(new ImportMessage("Failed", "See log for details"));
            }
            application.log(ex);
        }

        // Runs after both success and a caught failure. The record is closed at 100% with status
        // code 2 on success or 3 otherwise, and a matching message.
        application.getSessionManager().removeRunningMonitorable(session, monitor);
        processRecord.setPercentComplete(100);
        processRecord.setStatus(status.isSuccess() ? 2 : 3);
        processRecord.setMessage(status.isSuccess() ? "Successful" : "Failed");
        processRecord.setEndDate(new Date());

        // Pushes the finished record to the process monitor.
        application.getProcessMonitor().updateProcessRecord(processRecord, true);
        return status;
    }
}
