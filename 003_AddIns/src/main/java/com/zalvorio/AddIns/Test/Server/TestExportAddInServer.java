/*
 * Export hook that exports nothing: it waits about ten seconds in one-second steps, publishes
 * progress after each step, and returns true.
 */
package com.zalvorio.AddIns.Test.Server;

import com.zalvorio.ClientServer.Data.ModelAdmin.Interfaces.Export;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;

import java.util.Locale;

public class TestExportAddInServer implements com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInExportServer {
    
    
    public boolean processForExport(com.zalvorio.Server.Application app, com.zalvorio.Server.Database.DBConnection dbc, com.zalvorio.ClientServer.Data.Session.User user, Export export, int runId, StringBuffer sb, Locale locale, ProcessRecord processRecord) {

        //loop
        for (int j=0;j<10;j++){
            
            //test
            app.sleep(1000);
            // Goes from 5 to 50 percent over the ten passes; for example, j=3 gives 20.
            processRecord.setPercentComplete((j+1)*5);
            // A failed progress update is printed and ignored.
            try {app.getProcessMonitor().updateProcessRecord(processRecord, true);} catch (Exception ex){ex.printStackTrace();}
        
        }
        
        return true;
    }

    
    
}
