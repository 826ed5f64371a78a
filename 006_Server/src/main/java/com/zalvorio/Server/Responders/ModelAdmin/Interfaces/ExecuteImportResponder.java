/*
 * Runs an import for a client: processRequest checks that the request is an ExecuteImportRequest,
 * then passes the import it carries to the core data source's executeImportOnLine along with the
 * application, connection, session and locale. It answers with an ExecuteImportResponse built
 * without arguments.
 */
package com.zalvorio.Server.Responders.ModelAdmin.Interfaces;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Interfaces.ExecuteImportRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Interfaces.ExecuteImportResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class ExecuteImportResponder implements Responder
{

	// Constructor
	public ExecuteImportResponder()
	{
	}

	public Response processRequest(Request request, Application application, DBConnection connection, Locale locale, Session session) throws Exception
	{
		if (!(request instanceof ExecuteImportRequest))
		{
			// Any other request type gets an error response naming its runtime class, rather than
			// failing on the cast below.
			return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
		}
		ExecuteImportRequest req = (ExecuteImportRequest) request;
		application.getCoreDataSource().executeImportOnLine(application, connection, session, locale, req.getImport());

		// Built only once executeImportOnLine has returned, so any exception it throws reaches the
		// caller instead of this response.
		return new ExecuteImportResponse();
	}
}
