/*
 * Cancels an import for a client: processRequest checks that the request is a CancelImportRequest,
 * then hands the import it carries to the core data source's cancelImport together with the
 * application, connection, session and locale. It answers with a CancelImportResponse built
 * without arguments.
 */
package com.zalvorio.Server.Responders.ModelAdmin.Interfaces;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Interfaces.CancelImportRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Interfaces.CancelImportResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class CancelImportResponder implements Responder
{

	// Constructor
	public CancelImportResponder()
	{
	}

	public Response processRequest(Request request, Application application, DBConnection connection, Locale locale, Session session) throws Exception
	{
		if (!(request instanceof CancelImportRequest))
		{
			// Any other request type gets an error response naming its runtime class, rather than
			// failing on the cast below.
			return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
		}
		CancelImportRequest req = (CancelImportRequest) request;
		application.getCoreDataSource().cancelImport(application, connection, session, locale, req.getImport());
		// Reached only after cancelImport returns; an exception from it leaves processRequest with
		// no response built.
		return new CancelImportResponse();

	}
}
