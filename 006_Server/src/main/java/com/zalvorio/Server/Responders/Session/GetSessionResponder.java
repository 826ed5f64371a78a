/*
 * Opens a session for a logging-in client. The credentials come from the enclosing request batch,
 * and the ticket, SSO, clone, key-index and OS fields come from the request itself. Everything is
 * handed to the session manager's createSession. On success, the reply carries the session number,
 * timeout, matched user, session and server-wide settings; otherwise the error held by the
 * createSession result is returned.
 */
package com.zalvorio.Server.Responders.Session;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.Session.GetSessionRequest;
import com.zalvorio.ClientServer.RequestResponse.Session.GetSessionResponse;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Managers.SessionManager;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class GetSessionResponder implements Responder {

	/**
	 Called by a request batch to process a request.
	
	 @param request the request
	 @param application the Application
	 @param connection the database connection
	 @param locale the calling Locale
	 @param s the logged in session
	 @return the Response
	*/
	@Override
	public Response processRequest(Request request, Application application, DBConnection connection, Locale locale,
		Session s) throws Exception {

		if (!(request instanceof GetSessionRequest)) {
			return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
		}
		GetSessionRequest req = (GetSessionRequest) request;

		SessionManager.CreateSession cs = application.getSessionManager().createSession(application, connection, request.getRequestBatch().getUserName(), request.getRequestBatch().getPassword(), req.getServiceTicket(), req.isUseServiceTicket(), req.getSSOService(), req.isCloned(), req.getSecretKeyIndex(), req.getOsName());
		if (cs != null && cs.sessionCreated) {
			// Locate the user
			User user = new User(request.getRequestBatch().getUserName(), request.getRequestBatch().getPassword());
			// indexOf matches this probe against the application's user list by User equality;
			// when nothing matches (-1), the probe built from the batch credentials is sent back
			// instead.
			int i = application.getUserList().indexOf(user);
			if (i >= 0) {
				user = application.getUserList().elementAt(i);
			}

			GetSessionResponse response = new GetSessionResponse(cs.sessionNo, cs.timeOut, null, user, cs.session);
			// Compression level and password policy come from application-wide settings, not from
			// the session.
			response.setNetworkCompressionLevel(application.getParameters().getNetworkCompressionLevel());
			response.setPasswordPolicy(application.getPasswordPolicy());
			response.setSSOPassword(cs.session.getSSOPassword());

			return response;
		}
		// Reached when no session was created, so the error the session manager recorded goes back
		// to the client.
		return (cs.getError());
	}

}
