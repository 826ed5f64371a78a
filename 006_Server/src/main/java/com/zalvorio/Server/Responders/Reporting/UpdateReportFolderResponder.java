/*
 * Updates the folder of the report sent in the request. If the report exists, the core data
 * source's updateReportFolder is called with the session's user; otherwise nothing is changed.
 * Both paths return an empty UpdateReportFolderResponse, so the client cannot tell a missing
 * report from a completed update.
 */
package com.zalvorio.Server.Responders.Reporting;

import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Reporting.UpdateReportFolderRequest;
import com.zalvorio.ClientServer.RequestResponse.Reporting.UpdateReportFolderResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

/**
 * Processes UpdateReportFolderRequests.
 *
 */
public class UpdateReportFolderResponder implements Responder
{

	public UpdateReportFolderResponder()
	{
	}

	public Response processRequest(Request request, Application application, DBConnection connection, Locale locale, Session session)
		throws Exception
	{
		// Any other request type gets a GeneralErrorResponse naming its class, so the cast below
		// cannot throw.
		if ( !(request instanceof UpdateReportFolderRequest) )
			return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");

		UpdateReportFolderRequest req = (UpdateReportFolderRequest)request;

		Report report = req.getReport();

		CoreDatasource ds = application.getCoreDataSource();

		boolean exists = ds.isReportExisting(application, connection, report);

		// A missing report is answered as success, as DeleteReportResponder does, so updating a
		// report that was already removed is not treated as an error.
		if ( !exists )
			return new UpdateReportFolderResponse();

		// update report folder
		ds.updateReportFolder(application, connection, session.getUser(), report);

		return new UpdateReportFolderResponse();
	}

}
