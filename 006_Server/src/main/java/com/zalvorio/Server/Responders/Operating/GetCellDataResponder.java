/*
 * Fetches cell data for a version, class outline, year and set of element items, all taken from
 * the request. The result is wrapped in a response without further work.
 */
package com.zalvorio.Server.Responders.Operating;

import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Operating.GetCellDataRequest;
import com.zalvorio.ClientServer.RequestResponse.Operating.GetCellDataResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class GetCellDataResponder implements Responder {

	@Override
	public Response processRequest(Request request, Application application, DBConnection dbConnection, Locale locale, Session session) throws Exception {
		// A wrongly typed request is turned into a general error rather than a cast failure.
		if (!(request instanceof GetCellDataRequest)) {
			return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
		}
		GetCellDataRequest req = (GetCellDataRequest)request;
		// The five trailing booleans are all fixed at false, so the client cannot switch them on.
		// Their effect is decided inside getCellData.
		CellData cellData = application.getCoreDataSource().getCellData(application, dbConnection, session, req.getVersion(), req.getClassOutline(), req.getYear(), req.getElementItems(),
				false, false, false, false, false);
		return new GetCellDataResponse(cellData);
	}

}
