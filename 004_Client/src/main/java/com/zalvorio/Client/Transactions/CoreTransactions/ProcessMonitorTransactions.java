/*
 * Runs process monitor operations against the server through request batches that the session
 * manager builds with DB_NO_CONNECTION and that are sent through the caller's pipe. Most
 * operations send one request, pass the reply to the error manager and read the first response,
 * returning an empty vector or new params when it is not the expected type.
 * deleteProcessMonitorRecords puts one request per permitted record into a single batch, filtering
 * records by the current user and that user's major role, and skips the send when nothing remains.
 * getProcessRecord checks errors through the two-argument processErrors and returns null on
 * failure.
 */
package com.zalvorio.Client.Transactions.CoreTransactions;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Transactions.ClientToServerPipe;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessMonitorParams;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.Monitorable;
import com.zalvorio.ClientServer.RequestResponse.ProcessMonitor.DeleteProcessMonitorRecordsRequest;
import com.zalvorio.ClientServer.RequestResponse.ProcessMonitor.GetMonitoredProcessRecordRequest;
import com.zalvorio.ClientServer.RequestResponse.ProcessMonitor.GetMonitoredProcessRecordResponse;
import com.zalvorio.ClientServer.RequestResponse.ProcessMonitor.GetProcessMonitorParamsRequest;
import com.zalvorio.ClientServer.RequestResponse.ProcessMonitor.GetProcessMonitorParamsResponse;
import com.zalvorio.ClientServer.RequestResponse.ProcessMonitor.GetProcessMonitorRecordsRequest;
import com.zalvorio.ClientServer.RequestResponse.ProcessMonitor.GetProcessMonitorRecordsResponse;
import com.zalvorio.ClientServer.RequestResponse.ProcessMonitor.UpdateProcessMonitorParamsRequest;
import com.zalvorio.ClientServer.RequestResponse.ProcessMonitor.UpdateProcessMonitorRecordRequest;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.ResponseBatch;

import java.util.Vector;

public class ProcessMonitorTransactions {

	private Application application;

	public ProcessMonitorTransactions(Application application) {
		this.application = application;
	}

	/**
	 * The allUsers flag is passed to the server unchanged; the result is a raw Vector, and it is
	 * empty when the first response is not a records response.
	 */
	public Vector getProcessMonitorRecords(ClientToServerPipe pipe, 
			boolean allUsers) {

		RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
				new GetProcessMonitorRecordsRequest(allUsers),
				RequestBatch.DB_NO_CONNECTION);
		reqBatch.setRequestDescription("Get Process Records for User");

		ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
		application.getErrorManager().processErrors(respBatch);

		Response response = respBatch.getFirstResponse();
		if (response instanceof GetProcessMonitorRecordsResponse) {
			return ((GetProcessMonitorRecordsResponse) response).getRecords();
		}

		return new Vector();
	}

	/**
	 * Sends a single record update and returns nothing; errors surface only through the error
	 * manager.
	 */
	public void updateProcessMonitorRecord(ClientToServerPipe pipe, 
			ProcessRecord clientRecord) {

		RequestBatch reqBatch = application.getSessionManager().createRequestBatch( 
				new UpdateProcessMonitorRecordRequest(clientRecord),
				RequestBatch.DB_NO_CONNECTION);
		reqBatch.setRequestDescription("Update Process Record for User");

		ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
		application.getErrorManager().processErrors(respBatch);
	}

	/**
	 * Sends at most one batch holding one delete per permitted record. Example: three records, one
	 * owned by the current user, with major role 2 gives one request of type 0; with major role 0
	 * it gives three, the own record as type 0 and the two others as type 1.
	 */
	public void deleteProcessMonitorRecords(ClientToServerPipe pipe, 
			Vector<ProcessRecord> deletes) {

		// The batch starts with no requests; the loop below adds them one by one.
		RequestBatch reqBatch = application.getSessionManager().createRequestBatch( 
				RequestBatch.DB_NO_CONNECTION);
		reqBatch.setRequestDescription("Delete Process Records for User");

		// Ownership is decided with User.equals against this user, and the role is read once for
		// the whole loop.
		User currentUser = application.getSessionManager().getUser();
		int userMajorRole = currentUser.getMajorRole();

		for (ProcessRecord record : deletes) {

			// own records can always be deleted,
			// other users' records only with major role 0
			if (!record.getSession().getUser().equals(currentUser) && 
					userMajorRole != 0) {
				continue;
			}

			// type 1 marks a record owned by another user
			int type = 0;
			if (!record.getSession().getUser().equals(currentUser)) {
				type = 1;
			}

			// The request carries the record's owner, which can differ from the current user when
			// type is 1.
			Request req = new DeleteProcessMonitorRecordsRequest(
					type, 
					record.getUniqueId(), 
					record.getSession().getUser()
			);
			reqBatch.addRequest(req);
		}

		// With an empty deletes vector or all records filtered out, there is no server round trip
		// and no error handling.
		if (reqBatch.getNoRequests() == 0) {
			return;
		}

		ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
		application.getErrorManager().processErrors(respBatch);
	}

	/**
	 * Sends the params to the server and returns nothing; errors go only to the error manager.
	 */
	public void updateProcessMonitorParams(ClientToServerPipe pipe, 
			ProcessMonitorParams params) {

		RequestBatch reqBatch = application.getSessionManager().createRequestBatch( 
				new UpdateProcessMonitorParamsRequest(params),
				RequestBatch.DB_NO_CONNECTION);
		reqBatch.setRequestDescription("Update Process Monitor Params");

		ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
		application.getErrorManager().processErrors(respBatch);
	}

	/**
	 * Returns the server's params, or a newly built ProcessMonitorParams when the first response
	 * is of another type.
	 */
	public ProcessMonitorParams getProcessMonitorParams(ClientToServerPipe pipe) {
		RequestBatch reqBatch = application.getSessionManager().createRequestBatch( 
				new GetProcessMonitorParamsRequest(),
				RequestBatch.DB_NO_CONNECTION);
		reqBatch.setRequestDescription("Get Process Monitor Params");

		ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
		application.getErrorManager().processErrors(respBatch);

		Response response = respBatch.getFirstResponse();
		if (response instanceof GetProcessMonitorParamsResponse) {
			return ((GetProcessMonitorParamsResponse) response).getParams();
		}

		return new ProcessMonitorParams();
	}
	
	/**
	 * The remove flag is passed to the server unchanged. Null is returned both on error and when
	 * no matching response comes back, so callers cannot tell these two cases apart from the
	 * result.
	 */
	public ProcessRecord getProcessRecord(ClientToServerPipe pipe, 
			Monitorable monitorable, boolean remove) {
		RequestBatch requestBatch = application.getSessionManager().createRequestBatch(
				new GetMonitoredProcessRecordRequest(monitorable, remove),
				RequestBatch.DB_NO_CONNECTION);
		requestBatch.setRequestDescription("Get Report Process Record");

		ResponseBatch responseBatch = pipe.sendRequestBatch(requestBatch);
		// A true result from processErrors is taken to mean that errors occurred.
		if (application.getErrorManager().processErrors(responseBatch, false)) {
			// error
			return null;
		}
		
		if (responseBatch.getFirstResponse() != null &&
				responseBatch.getFirstResponse() instanceof GetMonitoredProcessRecordResponse) {

			GetMonitoredProcessRecordResponse resp = (GetMonitoredProcessRecordResponse) responseBatch.getFirstResponse();
			return resp.getProcessRecord();
		}

		return null;
	}
}
