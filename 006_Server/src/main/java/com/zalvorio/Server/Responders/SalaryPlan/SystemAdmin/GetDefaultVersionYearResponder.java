/*
 * Answers a request for the default version-year entry. After confirming the request type, it asks
 * the salary plan data source for the session user's entry, using the shared application and
 * database connection, and wraps the result in a response. Nothing from the request itself is
 * read.
 */
package com.zalvorio.Server.Responders.SalaryPlan.SystemAdmin;

import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.VersionYearEntry;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.SystemAdmin.GetDefaultVersionYearRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.SystemAdmin.GetDefaultVersionYearResponse;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class GetDefaultVersionYearResponder implements Responder {
  @Override
  public Response processRequest(
      Request pRequest,
      Application pApplication,
      DBConnection pConnection,
      Locale pLocale,
      Session pSession)
      throws Exception {
    // A request of any other type gets an error response naming its class instead of reaching the
    // cast below, which would throw ClassCastException.
    if (!(pRequest instanceof GetDefaultVersionYearRequest)) {
      return new GeneralErrorResponse(
          "S-0011", "ERR-S-0011", pRequest.getClass().toString(), null, "Server");
    }
    GetDefaultVersionYearRequest req = (GetDefaultVersionYearRequest) pRequest;

    VersionYearEntry versionYear =
        pApplication
            .getSalaryPlanDataSource()
            .getDefaultVersionYear(pApplication, pConnection, pSession.getUser());
    return new GetDefaultVersionYearResponse(versionYear);
  }
}
