/*
 * Deletes a user in two steps: first the user's job schedules through the job scheduler manager,
 * then the user record through the application. If the first step fails, an error response is
 * returned before the user itself is touched.
 */
package com.zalvorio.Server.Responders.SystemAdmin;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.DeleteUserRequest;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.DeleteUserResponse;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;

import java.util.Locale;

/**
 * We have been asked to delete a user from the application.
 */
public class DeleteUserResponder implements com.zalvorio.Server.Responders.Responder
{
    @Override
    public Response processRequest(Request request, Application app, DBConnection dbConn, Locale clientLocale, Session session) throws Exception
    {
        if (!(request instanceof DeleteUserRequest))
            return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");

        DeleteUserRequest req = (DeleteUserRequest) request;
        User user = req.getUser();

        // Clean up job schedules for said user
        try
        {
            // Any exception here becomes an error response whose detail text is "Job Schedules" on
            // one line followed by the user's string form, with the exception attached.
            app.getJobSchedulerManager().deleteJobSchedulesForUser(dbConn, user);
        }
        catch (Exception ex)
        {
            return new GeneralErrorResponse("S-0015", "ERR-S-0015", "Job Schedules\n" + user.toString(), ex, "Server");
        }
        // Failures from deleteUser are not wrapped and propagate to the caller, after the job
        // schedules are already gone.
        app.deleteUser(dbConn, user);
        return new DeleteUserResponse();
    }
}
