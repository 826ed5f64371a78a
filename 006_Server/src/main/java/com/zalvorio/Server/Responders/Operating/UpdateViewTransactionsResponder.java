/*
 * Hands the whole vector of view transactions from an UpdateViewTransactionsRequest to
 * updateOperatingTransactions in one call, with the database connection and the session's user. It
 * then returns an empty UpdateViewTransactionsResponse, and wrong request types get the S-0011
 * general error.
 */
package com.zalvorio.Server.Responders.Operating;

import com.zalvorio.ClientServer.Data.Operating.Views.ViewTransaction;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Operating.UpdateViewTransactionsRequest;
import com.zalvorio.ClientServer.RequestResponse.Operating.UpdateViewTransactionsResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;
import java.util.Vector;

public class UpdateViewTransactionsResponder implements Responder{

	@Override
	public Response processRequest(Request request, Application application,
			DBConnection connection, Locale locale, Session session) throws Exception {
		if(!(request instanceof UpdateViewTransactionsRequest)){
			return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
		}
		UpdateViewTransactionsRequest req = (UpdateViewTransactionsRequest)request;

		Vector<ViewTransaction> transactions = req.getTransactions();
		// The cell transaction responder loops over its items, but this batch goes in a single
		// call. Any per-item handling and ordering is therefore left to the data source, and the
		// vector is passed on without a null or empty check.
		application.getCoreDataSource().updateOperatingTransactions(application, connection, transactions, session.getUser());
		return new UpdateViewTransactionsResponse();
	}
}
