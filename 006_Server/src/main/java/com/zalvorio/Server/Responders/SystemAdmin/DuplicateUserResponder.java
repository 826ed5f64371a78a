/*
 * Creates a new user as a copy of an existing one. The new user is saved through the application
 * first. Only when that save reports success does the core data source copy the source user's
 * security onto the new user. The response carries true or false for the outcome.
 */
package com.zalvorio.Server.Responders.SystemAdmin;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.DuplicateUserRequest;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.DuplicateUserResponse;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;

import java.util.Locale;

/**
 * This responder can be used as a clone of an existing user. 
 */
public class DuplicateUserResponder implements com.zalvorio.Server.Responders.Responder
{
    @Override
    public Response processRequest(Request request, Application app, DBConnection dbConn, Locale clientLocale, Session sess) throws Exception
    {
        if (!(request instanceof DuplicateUserRequest))
            return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");

        DuplicateUserRequest req = (DuplicateUserRequest) request;

        // A false result stops here with DuplicateUserResponse(false), so no security is copied
        // for a user that was not saved.
        if(!app.updateUser(dbConn, req.getNewUser()))
            return new DuplicateUserResponse(false);        

        // Exceptions from the copy propagate, and the new user stays saved in that case.
        app.getCoreDataSource().duplicateUserSecurity(app, dbConn, req.getSourceUser(), req.getNewUser());
        
        return new DuplicateUserResponse(true);
    }
}
