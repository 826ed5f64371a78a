/*
 * Declares the add-in hooks for plan requests, in the same shape as the capital-project pair. One
 * takes and returns a RequestUISetupParams, and the other returns an ElementItem for a
 * RequestGenParams.
 */
package com.zalvorio.Server.Managers.AddInManager.Interfaces;

import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.Requests.RequestAdmin.RequestGenParams;
import com.zalvorio.ClientServer.Data.Requests.RequestAdmin.RequestUISetupParams;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;

public interface AddInPlanRequestServer {
    
    /**
     * Both methods declare throws Exception, so callers must catch or propagate implementation
     * failures.
     */
    public RequestUISetupParams getRequestSetupParameters(Application application, DBConnection dbConnection, 
        Session session, RequestUISetupParams requestUISetupParameters) throws Exception;

    public ElementItem getRequestElementItem(Application application, DBConnection dbConnection,
        Session session, RequestGenParams genParams) throws Exception;
}
