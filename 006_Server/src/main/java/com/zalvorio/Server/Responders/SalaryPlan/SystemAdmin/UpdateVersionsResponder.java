/*
 * Passes the versions in the request and the session's user to the salary plan data source for
 * updating. It then replies with an empty response, whose arrival means the update call returned.
 * Failures in the data source are not caught and propagate to the caller.
 */
package com.zalvorio.Server.Responders.SalaryPlan.SystemAdmin;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.SystemAdmin.UpdateVersionsRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.SystemAdmin.UpdateVersionsResponse;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class UpdateVersionsResponder implements Responder {
  @Override
  public Response processRequest(
      Request pRequest,
      Application pApplication,
      DBConnection pConnection,
      Locale pLocale,
      Session pSession)
      throws Exception {
    // A request of the wrong class gets an error response carrying its class name, so the cast
    // below is reached only for the expected type.
    if (!(pRequest instanceof UpdateVersionsRequest)) {
      return new GeneralErrorResponse(
          "S-0011", "ERR-S-0011", pRequest.getClass().toString(), null, "Server");
    }
    UpdateVersionsRequest req = (UpdateVersionsRequest) pRequest;

    pApplication
        .getSalaryPlanDataSource()
        .updateVersions(pApplication, pConnection, pSession.getUser(), req.getVersions());
    return new UpdateVersionsResponse();
  }
}
