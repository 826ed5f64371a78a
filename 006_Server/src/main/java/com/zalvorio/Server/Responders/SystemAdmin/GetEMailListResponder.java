/*
 * Scans the application's user list and keeps only users with a non-blank e-mail address. For each
 * one it copies the name, long name and e-mail into a new User object, then returns them in a
 * GetEMailListResponse.
 */
package com.zalvorio.Server.Responders.SystemAdmin;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.GetEMailListRequest;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.GetEMailListResponse;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;

import java.util.Locale;
import java.util.Vector;

/**
 * This responder will return a list of users who have provided an email address.
 */
public class GetEMailListResponder implements com.zalvorio.Server.Responders.Responder
{
    @Override
    public Response processRequest(Request request, Application app, DBConnection dbConn, Locale clientLocale, Session sess) throws Exception
    {
        if (!(request instanceof GetEMailListRequest))
            return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");

        GetEMailListRequest req = (GetEMailListRequest) request;
        Vector<User> users = app.getUserList();
        Vector usersWithEmail = new Vector();
        
        for (User user: users)
        {
            // Null addresses and addresses that are empty after trimming are skipped. So "  "
            // counts as no address, while " x " is kept as given, untrimmed.
            if ((user.getUserEMail() != null) && (user.getUserEMail().trim().length() != 0))
            {
                // Only the user name, an empty second constructor argument, the long name and the
                // e-mail are set here; the User objects from the application's list are never put
                // in the response.
                User email = new User(user.getUserName(), "");
                email.setUserLongName(user.getUserLongName());
                email.setUserEMail(user.getUserEMail());
                usersWithEmail.addElement(email);
            }
        }

        GetEMailListResponse resp = new GetEMailListResponse();
        resp.setUsers(usersWithEmail);

        return resp;
    }
}
