/*
 * Server side of the police salary plan actions. runOperation maps the operation type in
 * SPPoliceParameters to one stored procedure and runs it through executeProc for the selected
 * year, version and user. The returned status is false for parameters of another type or an
 * unknown operation type, and true once the procedure returns. Database errors propagate as
 * exceptions instead of a status.
 */
package com.zalvorio.AddIns.ROW.SalaryPlanPolice;

import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationParameters;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationStatus;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBExecutableObject;
import com.zalvorio.Server.Database.DBStatement;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanOperations.SPOperationServer;

import java.util.Locale;

public class SPPoliceServer implements SPOperationServer {
    
    public SPOperationStatus runOperation(Application application, DBConnection dbc, Session session, Locale locale, SPOperationParameters params) throws Exception {
        
        // Parameters of any other type are rejected with a failed status before any database work.
        if (!(params instanceof SPPoliceParameters)) {
            return new SPOperationStatus(false);
        }
        
        User user = session.getUser();
        int operationType = ((SPPoliceParameters)params).getOperationType();
        String yearId = params.getYear().getYear().getYear();
        String versionId = params.getVersion().getVersion().getVersionId();         
                   
        // Each known type runs exactly one procedure; for example MOVE_CIVILIAN_STEPS (3) runs
        // row_sp_police_move_civil_st_sp.
        switch (operationType) {
            case SPPoliceParameters.DELETE_EMP_POS:
                executeProc("row_sp_police_del_emp_pos_sp", dbc, user, yearId, versionId);
                break;
            case SPPoliceParameters.MOVE_STEPS_GRADES:
                executeProc("row_sp_police_move_gr_st_sp", dbc, user, yearId, versionId);
                break;
            case SPPoliceParameters.MOVE_CONST_IN_TRAIN:
                executeProc("row_sp_police_move_const_sp", dbc, user, yearId, versionId);
                break;
            case SPPoliceParameters.MOVE_CIVILIAN_STEPS:
                executeProc("row_sp_police_move_civil_st_sp", dbc, user, yearId, versionId);
                break;  
            case SPPoliceParameters.UPDATE_SERVICE_PAY:
                executeProc("row_sp_police_update_spay_sp", dbc, user, yearId, versionId);
                break;                
            default:
                return new SPOperationStatus(false);
        }
        
        return new SPOperationStatus(true);
    }
    
    private void executeProc(String procName, DBConnection dbc, User user,  String yearId,      
            String versionId) throws Exception {  
        // A null or blank procedure name does nothing, and runOperation still reports success.
        if (procName == null || procName.trim().length() == 0) {
            return;
        } 
        
        DBExecutableObject eo = new DBExecutableObject(0, "", 1, 1, 3, false, 0, 1, procName, "");
        DBStatement stmt = dbc.createStatement(eo);
        // Parameters are added in the order year, version, user id, and every procedure receives
        // them in that order.
        stmt.addParameter(yearId);
        stmt.addParameter(versionId);
        stmt.addParameter(user.getId());
        stmt.execute();
    }
    
    /**
     * There is no setup step; the parameters come back unchanged.
     */
    public SPOperationParameters getSetupParams(Application application, DBConnection dbc, Session session, Locale locale, SPOperationParameters params) throws Exception {
        return params;
    }
    
}
