/*
 * Writes the department list from the request to the salary plan data source for the session's
 * user, then returns an empty update response. The response is built only after the update call
 * returns, so a client that receives it knows the call finished without throwing. Any exception
 * skips the response and propagates to the caller.
 */
package com.zalvorio.Server.Responders.SalaryPlan.SystemAdmin;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.SystemAdmin.UpdateDepartmentAccessRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.SystemAdmin.UpdateDepartmentAccessResponse;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class UpdateDepartmentAccessResponder implements Responder {
  @Override
  public Response processRequest(
      Request pRequest,
      Application pApplication,
      DBConnection pConnection,
      Locale pLocale,
      Session pSession)
      throws Exception {
    // A request of the wrong type gets an error response with its class name instead of a failing
    // cast.
    if (!(pRequest instanceof UpdateDepartmentAccessRequest)) {
      return new GeneralErrorResponse(
          "S-0011", "ERR-S-0011", pRequest.getClass().toString(), null, "Server");
    }
    UpdateDepartmentAccessRequest req = (UpdateDepartmentAccessRequest) pRequest;

    pApplication
        .getSalaryPlanDataSource()
        .updateDepartmentAccess(
            pApplication, pConnection, pSession.getUser(), req.getDepartments());
    return new UpdateDepartmentAccessResponse();
  }
}
