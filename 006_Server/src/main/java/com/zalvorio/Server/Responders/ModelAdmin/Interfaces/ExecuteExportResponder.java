/*
 * Runs an export for a client: processRequest checks that the request is an ExecuteExportRequest,
 * then passes the export it carries to the core data source's executeExportOnLine along with the
 * application, connection, session and locale. It answers with an ExecuteExportResponse built
 * without arguments.
 */
package com.zalvorio.Server.Responders.ModelAdmin.Interfaces;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Interfaces.ExecuteExportRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Interfaces.ExecuteExportResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class ExecuteExportResponder implements Responder
{

	// Constructor
	public ExecuteExportResponder()
	{
	}

	public Response processRequest(Request request, Application application, DBConnection connection, Locale locale, Session session) throws Exception
	{
		if (!(request instanceof ExecuteExportRequest))
		{
			// Any other request type gets an error response naming its runtime class, rather than
			// failing on the cast below.
			return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
		}
		ExecuteExportRequest req = (ExecuteExportRequest) request;
		application.getCoreDataSource().executeExportOnLine(application, connection, session, locale, req.getExport());

		// Built only once executeExportOnLine has returned, so any exception it throws reaches the
		// caller instead of this response.
		return new ExecuteExportResponse();
	}
}
