/*
 * Applies a status update from the client to the matching record held by the application's process
 * monitor, then asks the monitor to store that record. The client's record serves only to find the
 * monitored one and to supply the status, and the monitor's own instance is the one updated.
 */
package com.zalvorio.Server.Responders.ProcessMonitor;

import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.ProcessMonitor.UpdateProcessMonitorRecordRequest;
import com.zalvorio.ClientServer.RequestResponse.ProcessMonitor.UpdateProcessMonitorRecordResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class UpdateProcessMonitorRecordResponder implements Responder {
	@Override
	public Response processRequest(Request request, Application application, DBConnection connection,
			Locale locale, Session session) throws Exception {
		if(!(request instanceof UpdateProcessMonitorRecordRequest)){
			return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
		}
		UpdateProcessMonitorRecordRequest req = (UpdateProcessMonitorRecordRequest)request;
		ProcessRecord uRecord = req.getRecord();
		// getProcessRecord looks up the monitor's own record from the one the client sent, and
		// null means no match was found.
		ProcessRecord mProcessRecord = application.getProcessMonitor().getProcessRecord(uRecord);

		if(mProcessRecord != null){
			mProcessRecord.updateMessage(uRecord.getStatus());
		}
		// updateProcessRecord is called even when no match was found, in which case it receives
		// null. The false flag is passed unchanged.
		application.getProcessMonitor().updateProcessRecord(mProcessRecord, false);

		return new UpdateProcessMonitorRecordResponse();
	}

}
