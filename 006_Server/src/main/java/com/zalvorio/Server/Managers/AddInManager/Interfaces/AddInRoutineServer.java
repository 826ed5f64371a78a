/*
 * Extends AddInRoutinePersistence with processRoutine, so one implementation both stores a
 * routine's parameters and runs it. Running returns a boolean and receives a StringBuffer for
 * messages and a process record.
 */
package com.zalvorio.Server.Managers.AddInManager.Interfaces;

import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;

import java.util.Locale;

public interface AddInRoutineServer extends AddInRoutinePersistence {
    public boolean processRoutine(Application application, DBConnection dbConnection,
                           Session session, AddInRoutine routineDef,  int id,
                           StringBuffer messageBuffer,
                           Locale locale, ProcessRecord pr);
}
