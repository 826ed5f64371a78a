/*
 * Import hook that imports nothing: it waits about ten seconds in one-second steps, publishes
 * progress after each step, and returns true. The preImport flag is not consulted.
 */
package com.zalvorio.AddIns.Test.Server;

import com.zalvorio.ClientServer.Data.ModelAdmin.Interfaces.Import;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;

import java.util.Locale;

public class TestImportAddInServer implements com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInImportServer {
    
    
    public boolean processForImport(com.zalvorio.Server.Application app, com.zalvorio.Server.Database.DBConnection dbc, com.zalvorio.ClientServer.Data.Session.Session session, Import imp, int runId, StringBuffer sb, boolean preImport, Locale locale, ProcessRecord processRecord) {

        //loop
        for (int j=0;j<10;j++){
            
            //test
            app.sleep(1000);
            // Goes 5, 10, ... 50 percent; with j=9, (j+1)*5 gives 50.
            processRecord.setPercentComplete((j+1)*5);
            // A failed progress update is printed and the loop continues.
            try {app.getProcessMonitor().updateProcessRecord(processRecord, true);} catch (Exception ex){ex.printStackTrace();}
        
        }
        
        return true;
    }

    
    
}
