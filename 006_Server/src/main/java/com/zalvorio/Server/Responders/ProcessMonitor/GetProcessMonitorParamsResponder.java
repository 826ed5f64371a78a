/*
 * Reads the current parameters from the application's process monitor and returns them in a
 * GetProcessMonitorParamsResponse. Only the request's type is checked, and the parameters come
 * solely from the process monitor.
 */
package com.zalvorio.Server.Responders.ProcessMonitor;

import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessMonitorParams;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.ProcessMonitor.GetProcessMonitorParamsRequest;
import com.zalvorio.ClientServer.RequestResponse.ProcessMonitor.GetProcessMonitorParamsResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class GetProcessMonitorParamsResponder implements Responder {
	@Override
	public Response processRequest(Request request, Application application, DBConnection connection,
			Locale locale, Session session) throws Exception {
		if(!(request instanceof GetProcessMonitorParamsRequest)){
			return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
		}
		GetProcessMonitorParamsRequest req = (GetProcessMonitorParamsRequest)request;
		// The params object is passed to the response exactly as the monitor returns it. Any
		// request other than GetProcessMonitorParamsRequest has already been turned away with
		// S-0011.
		ProcessMonitorParams params = application.getProcessMonitor().getProcessMonitorParams();
		return new GetProcessMonitorParamsResponse(params);
	}

}
