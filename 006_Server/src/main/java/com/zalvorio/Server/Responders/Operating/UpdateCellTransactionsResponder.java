/*
 * Saves the description of each cell transaction in the request through the core data source, with
 * one call per transaction in list order. It then answers with an empty
 * UpdateCellTransactionsResponse.
 */
package com.zalvorio.Server.Responders.Operating;

import com.zalvorio.ClientServer.Data.Operating.Views.CellTransaction;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Operating.UpdateCellTransactionsRequest;
import com.zalvorio.ClientServer.RequestResponse.Operating.UpdateCellTransactionsResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class UpdateCellTransactionsResponder implements Responder{
	@Override
	public Response processRequest(Request request, Application application,
			DBConnection connection, Locale locale, Session session) throws Exception {
		if(!(request instanceof UpdateCellTransactionsRequest)){
			return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
		}
		UpdateCellTransactionsRequest req = (UpdateCellTransactionsRequest)request;
		// Each transaction is a separate call. If one throws, the exception leaves processRequest
		// and later transactions are not updated, while earlier ones have already been handed
		// over. An empty list returns the response with no updates made.
		for(CellTransaction txn : req.getTransactions()){
			application.getCoreDataSource().updateCellTransactionDescription(application, connection, session, txn);
		}

		return new UpdateCellTransactionsResponse();
	}
}
