/*
 * Saves the organization carried by the request through the salary plan data source, passing the
 * session's user with it, and replies with an empty update response once the save returns. An
 * exception during the save propagates through the throws clause, and no response is built.
 */
package com.zalvorio.Server.Responders.SalaryPlan.SystemAdmin;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.SystemAdmin.UpdateOrganizationRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.SystemAdmin.UpdateOrganizationResponse;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class UpdateOrganizationResponder implements Responder {
  @Override
  public Response processRequest(
      Request pRequest,
      Application pApplication,
      DBConnection pConnection,
      Locale pLocale,
      Session pSession)
      throws Exception {
    // Any other request type is answered with an error response naming its class, which keeps the
    // following cast from throwing.
    if (!(pRequest instanceof UpdateOrganizationRequest)) {
      return new GeneralErrorResponse(
          "S-0011", "ERR-S-0011", pRequest.getClass().toString(), null, "Server");
    }
    UpdateOrganizationRequest req = (UpdateOrganizationRequest) pRequest;

    pApplication
        .getSalaryPlanDataSource()
        .updateOrganization(
            pApplication, pConnection, pSession.getUser(), req.getOrganization());
    return new UpdateOrganizationResponse();
  }
}
