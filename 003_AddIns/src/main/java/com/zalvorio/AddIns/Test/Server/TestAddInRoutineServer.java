/*
 * Server side of a test add-in routine. Running it only reports progress over about nine seconds.
 * Loading its static params fills in fixed test values, and saving them echoes those values as a
 * dispatch message. Run-time params are not saved.
 */
package com.zalvorio.AddIns.Test.Server;

import com.zalvorio.AddIns.Test.ClientServer.TestAddInRoutineStaticParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;

import java.util.Locale;

public class TestAddInRoutineServer implements com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInRoutineServer {
    
    
    public boolean processRoutine(com.zalvorio.Server.Application app, com.zalvorio.Server.Database.DBConnection dbc, com.zalvorio.ClientServer.Data.Session.Session session, AddInRoutine addInRoutine, int runId, StringBuffer progressMsg, Locale locale, ProcessRecord pr) {
        
        // Nine passes, with j from 1 to 9, one second apart.
        for (int j=1;j<10;j++){
            
            //test
            app.sleep(1000);
            // Reports 10, 20, ... 90 percent; the record is not set to 100 here.
            pr.setPercentComplete(j*10);
            // A failure to publish progress is printed and the loop carries on.
            try {app.getProcessMonitor().updateProcessRecord(pr, true);} catch (Exception ex){ex.printStackTrace();}
        
        }

        // True is returned whatever happened during the updates.
        return true;
    }

    //sets test params
    public void retrieveStaticParams(com.zalvorio.Server.Application app, com.zalvorio.Server.Database.DBConnection dbc, com.zalvorio.ClientServer.Data.Session.User user, AddInRoutine addInRoutine) {

        //test
        TestAddInRoutineStaticParams p=new TestAddInRoutineStaticParams();
        // These fixed test values replace any static params the routine already held.
        p.setString("JORDAN");
        p.setSelected(true);
        
        //set
        addInRoutine.setStaticParams(p);
        
    }

    //reports the params back as a dispatch message
    public void saveStaticParams(com.zalvorio.Server.Application app, com.zalvorio.Server.Database.DBConnection dbc, com.zalvorio.ClientServer.Data.Session.User user, AddInRoutine addInRoutine) {
        
        //test
        app.appendDispatchMessage(((Object)addInRoutine.getStaticParams()).toString());
        
    }

    //does nothing
    public void saveRunTimeParams(com.zalvorio.Server.Application app, com.zalvorio.Server.Database.DBConnection dbc, com.zalvorio.ClientServer.Data.Session.User user, AddInRoutine addInRoutine, int runId) {
    }

    
    
}
