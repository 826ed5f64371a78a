/*
 * Clears entries from the application's process monitor, with the scope set by the request's
 * delete type: one record id, the current user's records, another user's records, or all of them.
 * Once the switch finishes it answers with GeneralOKResponse(0), whatever was cleared.
 */
package com.zalvorio.Server.Responders.ProcessMonitor;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralOKResponse;
import com.zalvorio.ClientServer.RequestResponse.ProcessMonitor.DeleteProcessMonitorRecordsRequest;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Managers.ProcessMonitor;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class DeleteProcessMonitorRecordsResponder implements Responder {
	@Override
	public Response processRequest(Request request, Application application, DBConnection connection,
			Locale locale, Session session) throws Exception {
		if(!(request instanceof DeleteProcessMonitorRecordsRequest)){
			return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
		}
		DeleteProcessMonitorRecordsRequest req = (DeleteProcessMonitorRecordsRequest)request;
		User user = session.getUser();
		ProcessMonitor pm = application.getProcessMonitor();

		// Types 0 and 1 share one branch and both clear by record id. Type 2 uses the session's
		// user, 3 the user named in the request, and 4 the no-argument clear. Any other value
		// clears nothing but still returns the OK response.
		switch(req.getDeleteType()){
		case 0:
		case 1:
			pm.clearProcessMonitor(req.getRecordId());
			break;
		case 2:
			pm.clearProcessMonitor(user);
			break;
		case 3:
			pm.clearProcessMonitor(req.getOtherUser());
			break;
		case 4:
			pm.clearProcessMonitor();
			break;
		}
		return new GeneralOKResponse(0);
	}

}
