/*
 * Moves a list of cell data between the client and the database, in the direction the request
 * names, and tracks the run with a new ProcessRecord. The core data source does the transfer. The
 * response always holds the success flag and the process record, and it holds the cell data list
 * only when the transfer was not to the database.
 */
package com.zalvorio.Server.Responders.Operating;

import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Operating.TransferDataRequest;
import com.zalvorio.ClientServer.RequestResponse.Operating.TransferDataResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class TransferDataResponder implements Responder{

	@Override
	public Response processRequest(Request request, Application application,
			DBConnection connection, Locale locale, Session session) throws Exception {
		if(!(request instanceof TransferDataRequest)){
			return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
		}
		TransferDataRequest req = (TransferDataRequest)request;
		// A new record with id 0 and the current session is handed to transferData, and the same
		// record goes back in the response to report the run.
		ProcessRecord processRecord = new ProcessRecord(0, session, null);
		boolean success = application.getCoreDataSource().transferData(application, connection, session, locale,
				req.getCellDataList(), req.isToDataBase(), processRecord, false);
		TransferDataResponse response = null;
		// A transfer to the database returns no cell list. In the other direction, the list object
		// from the request goes back to the client as transferData left it.
		if(req.isToDataBase()){
			response = new TransferDataResponse(success, processRecord, null);
		}else{
			response = new TransferDataResponse(success, processRecord, req.getCellDataList());
		}
		return response;
	}

}
