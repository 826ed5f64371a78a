/*
 * Declares the add-in hook for exports. An implementation gets the export definition, an integer
 * id, a locale and a process record, and returns a boolean to report the outcome.
 */
package com.zalvorio.Server.Managers.AddInManager.Interfaces;

import com.zalvorio.ClientServer.Data.ModelAdmin.Interfaces.Export;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;

import java.util.Locale;

public interface AddInExportServer {
    /**
     * The StringBuffer is mutable, so text the implementation appends is visible to the caller
     * afterwards.
     */
    public boolean processForExport(Application application, DBConnection dbConnection,
                           User user, Export export, int id,
                           StringBuffer messageBuffer,
                           Locale locale, ProcessRecord pr);
}
