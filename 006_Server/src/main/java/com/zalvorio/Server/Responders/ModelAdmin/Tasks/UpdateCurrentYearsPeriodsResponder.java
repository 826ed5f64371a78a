/*
 * Applies a batch of current-year and current-period settings sent in one request. Through the
 * core data source on the shared connection, it writes each year, then passes one current year to
 * excludeYear. It then updates class-column current periods, user current years and user current
 * periods, in that order. No lock or security check happens here, and the reply carries no data.
 */
package com.zalvorio.Server.Responders.ModelAdmin.Tasks;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.UserPeriod;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.UserYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Tasks.UpdateCurrentYearsPeriodsRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Tasks.UpdateCurrentYearsPeriodsResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class UpdateCurrentYearsPeriodsResponder implements Responder {

	public Response processRequest(Request request, Application application, DBConnection connection, Locale locale, Session session)
			throws Exception {

		// test the request
		if (!(request instanceof UpdateCurrentYearsPeriodsRequest)) {
			return new GeneralErrorResponse("S-0011", "ERR-S-0011",
					request.getClass().toString(), null, "Server");
		}

		UpdateCurrentYearsPeriodsRequest req = (UpdateCurrentYearsPeriodsRequest) request;

		// Remembers the year flagged current, and if several are flagged the last one in the list
		// wins: years A (current), B, C (current) leave C here.
		Year excludeYear = null;
		for (Year year : req.getYears()) {
			if (year.isCurrent()) {
				excludeYear = year;
			}
			application.getCoreDataSource().updateYear(application, connection, year);
		}
		// excludeYear runs only after every year has been updated, and is skipped entirely when no
		// year in the request is flagged current.
		if (excludeYear != null) {
			application.getCoreDataSource().excludeYear(application, connection, excludeYear);
		}

		for (ClassColumn classCol : req.getClassColumns()) {
			application.getCoreDataSource().updateClassColumnCurrentPeriod(application, connection, classCol);
		}

		for (UserYear userYear : req.getUserCurrentYears()) {
			application.getCoreDataSource().updateUserCurrentYear(application, connection, userYear);
		}

		for (UserPeriod userPeriod : req.getUserCurrentPeriods()) {
			application.getCoreDataSource().updateUserCurrentPeriod(application, connection, userPeriod);
		}

		return new UpdateCurrentYearsPeriodsResponse();
	}

}
