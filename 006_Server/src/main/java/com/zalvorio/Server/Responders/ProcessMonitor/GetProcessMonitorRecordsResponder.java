/*
 * Lists process monitor records either for all users or only for the session's user, depending on
 * the request's flag, and returns them in a GetProcessMonitorRecordsResponse. A null result from
 * the monitor becomes an empty vector, so the response never holds null.
 */
package com.zalvorio.Server.Responders.ProcessMonitor;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.ProcessMonitor.GetProcessMonitorRecordsRequest;
import com.zalvorio.ClientServer.RequestResponse.ProcessMonitor.GetProcessMonitorRecordsResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;
import java.util.Vector;

public class GetProcessMonitorRecordsResponder implements Responder {
	@Override
	public Response processRequest(Request request, Application application, DBConnection connection, Locale locale, Session session)
		throws Exception{
		if(!(request instanceof GetProcessMonitorRecordsRequest)){
			return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
		}
		GetProcessMonitorRecordsRequest req = (GetProcessMonitorRecordsRequest)request;
		Vector records = null;
		// When isForAllUsers is true the no-argument getProcessRecords is used. Otherwise the
		// monitor is asked only for records belonging to the session's user.
		if(req.isForAllUsers()){
			records = application.getProcessMonitor().getProcessRecords();
		}else{
			records = application.getProcessMonitor().getProcessRecords(session.getUser());
		}
		// Turning null into an empty Vector lets the client read the list without a null check,
		// whichever branch produced the records.
		if(records == null){
			records = new Vector();
		}

		return new GetProcessMonitorRecordsResponse(records);
	}

}
