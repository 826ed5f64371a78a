/*
 * Declares how add-in routines keep their parameters: static parameters can be retrieved or saved,
 * and run-time parameters are saved together with a row count.
 */
package com.zalvorio.Server.Managers.AddInManager.Interfaces;

import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;

public interface AddInRoutinePersistence {

    /**
     * These three constants are numbered 0 to 2 in the same order as the three methods below;
     * nothing in this interface reads them.
     */
    public static final int RETRIEVE = 0;
    public static final int SAVE_STATIC = 1;
    public static final int SAVE_RUN_TIME = 2;

    public void retrieveStaticParams(Application application, DBConnection dbConnection, 
                User user, AddInRoutine routineDef);
    
    public void saveStaticParams(Application application, DBConnection dbConnection, 
                User user, AddInRoutine routineDef);

    public void saveRunTimeParams(Application application, DBConnection dbConnection, 
                User user, AddInRoutine routineDef, int numParamRows);

}
