/*
 * Deletes a report for a session after three checks, in this order: the report must not be locked
 * by another session, it must exist, and the user's object security must allow deletion. A missing
 * report counts as already deleted and gets a normal DeleteReportResponse, so repeated deletes
 * succeed. The report and its object security are removed through the core data source in two
 * separate calls.
 */
package com.zalvorio.Server.Responders.Reporting;

import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Reporting.DeleteReportRequest;
import com.zalvorio.ClientServer.RequestResponse.Reporting.DeleteReportResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

/**
 * Processes DeleteReportRequests.
 *
 */
public class DeleteReportResponder implements Responder
{

	public DeleteReportResponder()
	{
	}

	public Response processRequest(Request request, Application application, DBConnection connection, Locale locale, Session session)
		throws Exception
	{
		if ( !(request instanceof DeleteReportRequest) )
			return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");

		DeleteReportRequest req = (DeleteReportRequest)request;

		Report report = req.getReport();

		/***** test if another session locked this report *****/
		if ( application.getLockManager().isObjectLockedByAnotherSession(report, session) )
			return new GeneralErrorResponse("S-0012", "ERR-S-0012", report.getReportId(), null, "Server");

		CoreDatasource ds = application.getCoreDataSource();

		// A report that no longer exists returns success here, before any ObjectSecurity is
		// fetched for it.
		boolean exists = ds.isReportExisting(application, connection, report);

		if ( !exists )
			return new DeleteReportResponse();

		/***** check security - to delete a report, the user's security
				   level in context 1 must be at least 7 *****/
		ObjectSecurity os = ds.getObjectSecurityForUser(application, connection, session.getUser(), report);
		// When the check fails, the error's attached exception carries the ObjectSecurity's text,
		// and nothing is deleted.
		if ( os.getContextSecLevel(1) < 7 )
			return new GeneralErrorResponse("S-0016", "ERR-S-0016", report.getReportId(), new Exception(os.toString()), "Server");

		// delete report and its security
		ds.deleteReport(application, connection, report, true);
		// Security is removed only after the report itself; if deleteReport throws, this call
		// never runs and the security entry stays.
		ds.deleteObjectSecurity(application, connection, report);

		return new DeleteReportResponse();
	}

}
