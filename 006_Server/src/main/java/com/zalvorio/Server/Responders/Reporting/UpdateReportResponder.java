package com.zalvorio.Server.Responders.Reporting;

import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Reporting.UpdateReportRequest;
import com.zalvorio.ClientServer.RequestResponse.Reporting.UpdateReportResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

/**
 * Processes UpdateReportRequests.
 *
 */
public class UpdateReportResponder implements Responder
{

	public UpdateReportResponder()
	{
	}

	/**
	 * Writes the whole report definition. Checks in order: request type, lock held by another
	 * session, then security (a new report needs level 6 in context 0 on the report type, an
	 * existing one level 4 in context 1 on the report itself).
	 */
	public Response processRequest(Request request, Application application, DBConnection connection, Locale locale, Session session)
		throws Exception
	{
		if ( !(request instanceof UpdateReportRequest) )
			return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");

		UpdateReportRequest req = (UpdateReportRequest)request;

		Report report = req.getReport();

		/***** test if another session locked this report *****/
		if ( application.getLockManager().isObjectLockedByAnotherSession(report, session) )
			return new GeneralErrorResponse("S-0012", "ERR-S-0012", report.getReportId(), null, "Server");

		CoreDatasource ds = application.getCoreDataSource();

		boolean exists = ds.isReportExisting(application, connection, report);

		/***** check security - the same levels the report list grants for
				   creating (context 0 of the type) and designing (context 1) *****/
		ObjectSecurity us = ds.getObjectSecurityForUser(application, connection, session.getUser(), new Report(""));
		ObjectSecurity os = ds.getObjectSecurityForUser(application, connection, session.getUser(), report);
		if ( !exists && us.getContextSecLevel(0) < 6 )
			return new GeneralErrorResponse("S-0016", "ERR-S-0016", report.getReportId(), new Exception(us.toString()), "Server");
		if ( exists && os.getContextSecLevel(1) < 4 )
			return new GeneralErrorResponse("S-0016", "ERR-S-0016", report.getReportId(), new Exception(os.toString()), "Server");

		// only users with a major role of 1 or lower may change the report's security lists
		boolean isSecAdministrator = session.getUser().getMajorRole() <= 1;

		// update report (and its security when the user administers security)
		ds.updateReport(application, connection, session.getUser(), report, isSecAdministrator);

		return new UpdateReportResponse();
	}

}
