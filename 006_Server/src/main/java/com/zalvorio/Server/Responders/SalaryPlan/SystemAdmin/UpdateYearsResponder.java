/*
 * Updates the years sent by the client through the salary plan data source for the session's user.
 * It acknowledges with an empty response that is built only after that call returns.
 */
package com.zalvorio.Server.Responders.SalaryPlan.SystemAdmin;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.SystemAdmin.UpdateYearsRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.SystemAdmin.UpdateYearsResponse;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class UpdateYearsResponder implements Responder {
  @Override
  public Response processRequest(
      Request pRequest,
      Application pApplication,
      DBConnection pConnection,
      Locale pLocale,
      Session pSession)
      throws Exception {
    // Other request types get an error response naming their class. A null request instead throws
    // NullPointerException here, because instanceof is false for null and getClass is then called
    // on it.
    if (!(pRequest instanceof UpdateYearsRequest)) {
      return new GeneralErrorResponse(
          "S-0011", "ERR-S-0011", pRequest.getClass().toString(), null, "Server");
    }
    UpdateYearsRequest req = (UpdateYearsRequest) pRequest;

    pApplication
        .getSalaryPlanDataSource()
        .updateYears(pApplication, pConnection, pSession.getUser(), req.getYears());
    return new UpdateYearsResponse();
  }
}
