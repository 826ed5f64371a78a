/*
 * Persistence hook for add-in routines whose three methods all have empty bodies, so static and
 * run-time parameters are neither loaded nor stored, and the routine object is left as it was
 * passed in.
 */
package com.zalvorio.AddIns.Test.Server;

import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;

public class TestAddInRoutinePersistence implements com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInRoutinePersistence {
    
    
    //does nothing
    public void retrieveStaticParams(com.zalvorio.Server.Application app, com.zalvorio.Server.Database.DBConnection dbc, com.zalvorio.ClientServer.Data.Session.User user, AddInRoutine addInRoutine) {
    }

    //does nothing
    public void saveStaticParams(com.zalvorio.Server.Application app, com.zalvorio.Server.Database.DBConnection dbc, com.zalvorio.ClientServer.Data.Session.User user, AddInRoutine addInRoutine) {
    }

    /**
     * The run id is accepted but not used.
     */
    public void saveRunTimeParams(com.zalvorio.Server.Application app, com.zalvorio.Server.Database.DBConnection dbc, com.zalvorio.ClientServer.Data.Session.User user, AddInRoutine addInRoutine, int runId) {
        
    }

    
    
}
