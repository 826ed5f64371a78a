/*
 * Updates either a whole user record or only a password, depending on a flag in the request. It
 * reports back whether the update happened, together with the user name.
 */
package com.zalvorio.Server.Responders.SystemAdmin;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.UpdateUserRequest;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.UpdateUserResponse;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class UpdateUserResponder implements Responder {

    public UpdateUserResponder() {
    }

    public Response processRequest(Request request, Application application, DBConnection dbConnection, Locale locale,
            Session session) throws Exception {
        if (!(request instanceof UpdateUserRequest))
            return new GeneralErrorResponse(
                    "S-0011", 
                    "ERR-S-0011",
                    request.getClass().toString(),
                    null,
                    "Server");
        UpdateUserRequest req = (UpdateUserRequest)request;
        User user = req.getUser();
        boolean userUpdated = false;
        // The general update applies to whatever user the request carries, while the own-password
        // path is restricted to the session's own user.
        if (!req.isUpdateOwnPassword()) {
            userUpdated = application.updateUser(dbConnection, user);
        } else {
            // If the request's user does not equal the session user, nothing is written and
            // userUpdated stays false, so the client gets a response with false rather than an
            // error.
            if (user.equals(session.getUser())) {
                userUpdated = application.updateUserPassword(dbConnection, user);
            }
        }
        UpdateUserResponse response = new UpdateUserResponse(userUpdated, user.getUserName());

        return response;
    }
}
