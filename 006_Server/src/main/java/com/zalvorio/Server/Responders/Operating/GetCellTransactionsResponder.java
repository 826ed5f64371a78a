/*
 * Returns the transactions recorded against the one cell named in the request.
 */
package com.zalvorio.Server.Responders.Operating;

import com.zalvorio.ClientServer.Data.Operating.Views.CellTransaction;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Operating.GetCellTransactionsRequest;
import com.zalvorio.ClientServer.RequestResponse.Operating.GetCellTransactionsResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;
import java.util.Vector;

public class GetCellTransactionsResponder implements Responder {

	@Override
	public Response processRequest(Request request, Application application, DBConnection dbConnection, Locale locale, Session session) throws Exception {
		// A request of another type gets the shared error code response instead of reaching the
		// cast.
		if (!(request instanceof GetCellTransactionsRequest)) {
			return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
		}
		GetCellTransactionsRequest req = (GetCellTransactionsRequest)request;
		// Only the application, the connection and the cell are passed, with no user or session.
		// The returned Vector goes to the response as is, with no filtering or sorting here.
		Vector<CellTransaction> transactions = application.getCoreDataSource().getCellTransactions(application, dbConnection, req.getCell());
		return new GetCellTransactionsResponse(transactions);
	}

}
