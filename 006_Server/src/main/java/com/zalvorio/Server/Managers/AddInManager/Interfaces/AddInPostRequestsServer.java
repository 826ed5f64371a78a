/*
 * Declares one add-in hook that runs with a user, Version, ClassOutline and Year and returns a
 * boolean. Unlike the export and import hooks it takes no message buffer, so no text comes back
 * through its arguments.
 */
package com.zalvorio.Server.Managers.AddInManager.Interfaces;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;

public interface AddInPostRequestsServer {
    public boolean processPostRequests(Application application, DBConnection dbConnection,
                                    User user, Version version,
                                    ClassOutline classOutline, Year year);
}
