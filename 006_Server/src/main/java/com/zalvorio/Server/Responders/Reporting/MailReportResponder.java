/*
 * Emails a report. The sender address comes from the application's stored record of the session's
 * user, while the recipients, suffixes and message text come from the request. The boolean
 * returned by the data source's emailReport is passed back as is in a MailReportResponse.
 */
package com.zalvorio.Server.Responders.Reporting;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Reporting.MailReportRequest;
import com.zalvorio.ClientServer.RequestResponse.Reporting.MailReportResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

/**
 * Processes MailReportRequests.
 *
 */
public class MailReportResponder implements Responder
{

	public MailReportResponder()
	{
	}

	public Response processRequest(Request request, Application application, DBConnection connection, Locale locale, Session session)
		throws Exception
	{
		// A wrong request type returns a GeneralErrorResponse with its class name before any user
		// lookup happens.
		if ( !(request instanceof MailReportRequest) )
			return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");

		User user = application.getUserNoPassword(session.getUser());

		MailReportRequest req = (MailReportRequest)request;

		// No database connection is passed to emailReport, unlike the other data source calls in
		// this package.
		boolean ok = application.getCoreDataSource().emailReport(application, locale, req.getReport(), user.getUserEMail(), req.getToEMails(), req.getSuffixes(), req.getMessage());

		return new MailReportResponse(ok);
	}

}
