/*
 * Looks up a given user's current periods. After confirming the request type, it casts the
 * request, reads the user the request names and returns the data source's vector inside a
 * response. Any other request class produces a general error carrying that class name.
 */
package com.zalvorio.Server.Responders.ModelAdmin.Tasks;

import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.UserPeriod;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Tasks.GetUserCurrentPeriodsRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Tasks.GetUserCurrentPeriodsResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;
import java.util.Vector;

public class GetUserCurrentPeriodsResponder implements Responder {

	public Response processRequest(Request request, Application application, DBConnection connection, Locale locale, Session session)
			throws Exception {

		// test the request
		if (!(request instanceof GetUserCurrentPeriodsRequest)) {
			return new GeneralErrorResponse("S-0011", "ERR-S-0011",
					request.getClass().toString(), null, "Server");
		}

		GetUserCurrentPeriodsRequest req = (GetUserCurrentPeriodsRequest) request;
		// The user comes from the request, not from the session, so one session can ask about
		// another user's periods.
		Vector<UserPeriod> userPeriods = application.getCoreDataSource().getUserCurrentPeriods(application, connection, req.getUser());
		return new GetUserCurrentPeriodsResponse(userPeriods);
	}

}
