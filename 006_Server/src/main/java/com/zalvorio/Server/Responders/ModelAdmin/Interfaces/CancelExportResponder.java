/*
 * Cancels an export for a client: processRequest checks that the request is a CancelExportRequest,
 * then hands the export it carries to the core data source's cancelExport together with the
 * application, connection, session and locale. It answers with a CancelExportResponse built
 * without arguments.
 */
package com.zalvorio.Server.Responders.ModelAdmin.Interfaces;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Interfaces.CancelExportRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Interfaces.CancelExportResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class CancelExportResponder implements Responder
{

	// Constructor
	public CancelExportResponder()
	{
	}

	public Response processRequest(Request request, Application application, DBConnection connection, Locale locale, Session session) throws Exception
	{
		if (!(request instanceof CancelExportRequest))
		{
			// Any other request type gets an error response naming its runtime class, rather than
			// failing on the cast below.
			return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
		}
		CancelExportRequest req = (CancelExportRequest) request;
		application.getCoreDataSource().cancelExport(application, connection, session, locale, req.getExport());
		// Reached only after cancelExport returns; an exception from it leaves processRequest with
		// no response built.
		return new CancelExportResponse();

	}
}
