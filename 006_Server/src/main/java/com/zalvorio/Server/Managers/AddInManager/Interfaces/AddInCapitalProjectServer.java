/*
 * Declares the server-side add-in hook for capital projects. One method takes and returns a
 * CapitalProjectUISetupParams, and the other builds an ElementItem from CapitalProjectGenParams.
 */
package com.zalvorio.Server.Managers.AddInManager.Interfaces;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectGenParams;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectUISetupParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;

public interface AddInCapitalProjectServer {

    /**
     * Both methods declare throws Exception, so callers must catch or pass on any failure an
     * implementation raises.
     */
    public CapitalProjectUISetupParams getProjectSetupParameters(Application application, DBConnection dbConnection, 
        Session session, CapitalProjectUISetupParams capitalProjectUISetupParams) throws Exception;

    public ElementItem getProjectElementItem(Application application, DBConnection dbConnection,
        Session session, CapitalProjectGenParams capitalProjectGenParams) throws Exception;
    
}
