/*
 * Applies a client's batch of import deletions and updates. processRequest checks the request type
 * and derives an administrator flag from the session user's major role. It then passes the user,
 * both lists from the request and that flag to the core data source's updateImports in one call,
 * and answers with an UpdateImportsResponse.
 */
package com.zalvorio.Server.Responders.ModelAdmin.Interfaces;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Interfaces.UpdateImportsRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Interfaces.UpdateImportsResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

/**
 * This class updates imports.
 * 
 */

public class UpdateImportsResponder implements Responder
{

	/**
	 * The responder keeps no fields, so nothing carries over from one request to the next.
	 */
	public UpdateImportsResponder()
	{
	}

	public Response processRequest(Request request, Application application, DBConnection connection, Locale locale, Session session) throws Exception
	{
		if (!(request instanceof UpdateImportsRequest))
		{
			// Any other request type gets an error response naming its runtime class, rather than
			// failing on the cast below.
			return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
		}
		// get security administrator boolean value from session
		boolean isSecAdministrator = false;
		// Any major role of 1 or lower sets the flag: role 0 passes true, while role 2 passes
		// false.
		if (session.getUser().getMajorRole() <= 1)
		{
			isSecAdministrator = true;
		}
		UpdateImportsRequest req = (UpdateImportsRequest) request;
		// Deletes and updates travel in a single call, so their relative order is left to
		// updateImports; an exception from it escapes before any response is built.
		application.getCoreDataSource().updateImports(application, connection, session.getUser(), req.getImportDeletes(), req.getImportUpdates(), isSecAdministrator);

		return new UpdateImportsResponse();
	}
}
