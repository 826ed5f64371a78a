/*
 * Replaces the process monitor's parameters with those sent in an
 * UpdateProcessMonitorParamsRequest and answers with an empty UpdateProcessMonitorParamsResponse.
 * Other request types get the S-0011 general error.
 */
package com.zalvorio.Server.Responders.ProcessMonitor;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.ProcessMonitor.UpdateProcessMonitorParamsRequest;
import com.zalvorio.ClientServer.RequestResponse.ProcessMonitor.UpdateProcessMonitorParamsResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class UpdateProcessMonitorParamsResponder implements Responder {
	@Override
	public Response processRequest(Request request, Application application, DBConnection connection,
			Locale locale, Session session) throws Exception {
		if(!(request instanceof UpdateProcessMonitorParamsRequest)){
			return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
		}
		UpdateProcessMonitorParamsRequest req = (UpdateProcessMonitorParamsRequest)request;
		// The params object from the request goes straight to the monitor with no check here. The
		// connection, locale and session play no part in this update.
		application.getProcessMonitor().updateProcessMonitorParams(req.getParams());
		return new UpdateProcessMonitorParamsResponse();
	}

}
