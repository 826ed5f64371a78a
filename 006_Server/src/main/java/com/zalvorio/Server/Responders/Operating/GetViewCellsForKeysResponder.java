/*
 * Asks the data source to resolve cells for the keys held in the client's CellData, then returns
 * that same CellData reference.
 */
package com.zalvorio.Server.Responders.Operating;

import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Operating.GetViewCellsForKeysRequest;
import com.zalvorio.ClientServer.RequestResponse.Operating.GetViewCellsForKeysResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class GetViewCellsForKeysResponder implements Responder {

	@Override
	public Response processRequest(Request request, Application application, DBConnection dbConnection, Locale locale, Session session) throws Exception {
		// The type check guards the cast below and returns an error response on mismatch.
		if (!(request instanceof GetViewCellsForKeysRequest)) {
			return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
		}
		GetViewCellsForKeysRequest req = (GetViewCellsForKeysRequest)request;
		CellData cellData = req.getCellData();
		// No result is kept. The response depends on getCellsForKeys writing into cellData, with
		// the request's isGenMissingSegments flag forwarded unchanged.
		application.getCoreDataSource().getCellsForKeys(application, dbConnection, session, cellData, req.isGenMissingSegments());
		return new GetViewCellsForKeysResponse(cellData);
	}

}
