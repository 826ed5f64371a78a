/*
 * Answers a request for the full list of years by passing it to the core data source and wrapping
 * the returned vector in a response. A request of any other class yields a general error naming
 * that class.
 */
package com.zalvorio.Server.Responders.ModelAdmin.Tasks;

import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Tasks.GetSystemAllYearsRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Tasks.GetSystemAllYearsResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;
import java.util.Vector;

public class GetSystemAllYearsResponder implements Responder {

	public Response processRequest(Request request, Application application, DBConnection connection, Locale locale, Session session)
			throws Exception {

		// test the request
		if (!(request instanceof GetSystemAllYearsRequest)) {
			return new GeneralErrorResponse("S-0011", "ERR-S-0011",
					request.getClass().toString(), null, "Server");
		}

		// The year list comes entirely from the core data source, and neither the session nor the
		// locale plays any part in building it.
		Vector<Year> years = application.getCoreDataSource().getAllYears(application, connection, null, false, true);
		return new GetSystemAllYearsResponse(years);
	}

}
