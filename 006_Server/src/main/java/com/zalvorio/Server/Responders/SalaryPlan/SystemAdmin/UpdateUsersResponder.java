/*
 * Hands the user list from the request, together with the session's user, to the salary plan data
 * source for updating. It then returns an empty response that only signals completion. If the
 * update throws, the exception leaves this method and no response is created.
 */
package com.zalvorio.Server.Responders.SalaryPlan.SystemAdmin;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.SystemAdmin.UpdateUsersRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.SystemAdmin.UpdateUsersResponse;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class UpdateUsersResponder implements Responder {
  @Override
  public Response processRequest(
      Request pRequest,
      Application pApplication,
      DBConnection pConnection,
      Locale pLocale,
      Session pSession)
      throws Exception {
    // Type guard: other request classes receive an error response with their class name instead of
    // a ClassCastException.
    if (!(pRequest instanceof UpdateUsersRequest)) {
      return new GeneralErrorResponse(
          "S-0011", "ERR-S-0011", pRequest.getClass().toString(), null, "Server");
    }
    UpdateUsersRequest req = (UpdateUsersRequest) pRequest;

    pApplication
        .getSalaryPlanDataSource()
        .updateUsers(pApplication, pConnection, pSession.getUser(), req.getUsers());
    return new UpdateUsersResponse();
  }
}
