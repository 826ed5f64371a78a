/*
 * Returns the current year of the user named in the request, fetched from the core data source and
 * wrapped unchanged in a response. A request of the wrong class produces a general error instead.
 */
package com.zalvorio.Server.Responders.ModelAdmin.Tasks;

import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Tasks.GetUserCurrentYearRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Tasks.GetUserCurrentYearResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class GetUserCurrentYearResponder implements Responder {

	public Response processRequest(Request request, Application application, DBConnection connection, Locale locale, Session session)
			throws Exception {

		// test the request
		if (!(request instanceof GetUserCurrentYearRequest)) {
			return new GeneralErrorResponse("S-0011", "ERR-S-0011",
					request.getClass().toString(), null, "Server");
		}
		
		GetUserCurrentYearRequest req = (GetUserCurrentYearRequest) request;
		// As with periods, the user is taken from the request rather than from the session, and
		// the year goes back without a null check, so whatever the data source returns is sent.
		Year year = application.getCoreDataSource().getUserCurrentYear(application,connection, req.getUser());
		return new GetUserCurrentYearResponse(year);
	}

}
