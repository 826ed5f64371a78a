/*
 * Routes a note update to one of three core data source methods according to the request's note
 * type. Each method gets the matching note object and the session's user. An empty
 * UpdateNoteResponse is returned whenever no exception is thrown.
 */
package com.zalvorio.Server.Responders.Operating;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Operating.UpdateNoteRequest;
import com.zalvorio.ClientServer.RequestResponse.Operating.UpdateNoteResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class UpdateNoteResponder implements Responder{

	@Override
	public Response processRequest(Request request, Application application,
			DBConnection connection, Locale locale, Session session)
			throws Exception {
		if(!(request instanceof UpdateNoteRequest)){
			return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
		}
		UpdateNoteRequest req = (UpdateNoteRequest)request;
		CoreDatasource ds = application.getCoreDataSource();
		// Type 0 updates an element item note, 1 a tree node note and 2 a cell key note. Any other
		// value matches no case, so nothing is saved, yet the same empty response is still
		// returned.
		switch(req.getNoteType()){
		case 0:
			ds.updateElementItemNote(application, connection, req.getElementItemNote(), session.getUser());
			break;
		case 1:
			ds.updateTreeNodeNote(application, connection, req.getTreeNodeNote(), session.getUser());
			break;
		case 2:
			ds.updateKeyNote(application, connection, req.getCellKeyNote(), session.getUser());
			break;
		}
		return new UpdateNoteResponse();
	}

}
