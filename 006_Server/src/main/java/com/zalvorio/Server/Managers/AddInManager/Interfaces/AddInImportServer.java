/*
 * Declares the add-in hook for imports. It differs from the export hook by taking a Session rather
 * than a User and a commitOnly flag, and it still returns a boolean with a message buffer.
 */
package com.zalvorio.Server.Managers.AddInManager.Interfaces;

import com.zalvorio.ClientServer.Data.ModelAdmin.Interfaces.Import;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;

import java.util.Locale;

public interface AddInImportServer {
   public boolean processForImport(Application application, DBConnection dbConnection, 
                           Session session, Import importExport,  int id, StringBuffer messages, 
                           boolean commitOnly, Locale locale, ProcessRecord pr);
}
