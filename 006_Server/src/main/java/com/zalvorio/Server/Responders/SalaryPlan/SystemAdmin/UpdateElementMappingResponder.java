/*
 * Stores the element mapping sent by the client through the salary plan data source and
 * acknowledges it with an empty response once the store returns. The request type is checked
 * first. An exception from the store propagates instead of producing a response.
 */
package com.zalvorio.Server.Responders.SalaryPlan.SystemAdmin;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.SystemAdmin.UpdateElementMappingRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.SystemAdmin.UpdateElementMappingResponse;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class UpdateElementMappingResponder implements Responder {
  @Override
  public Response processRequest(
      Request pRequest,
      Application pApplication,
      DBConnection pConnection,
      Locale pLocale,
      Session pSession)
      throws Exception {
    // A request of the wrong type is answered with an error carrying its class name.
    if (!(pRequest instanceof UpdateElementMappingRequest)) {
      return new GeneralErrorResponse(
          "S-0011", "ERR-S-0011", pRequest.getClass().toString(), null, "Server");
    }
    UpdateElementMappingRequest req = (UpdateElementMappingRequest) pRequest;

    // Only the mapping, the application and the connection are passed; the session user is not
    // part of this call.
    pApplication
        .getSalaryPlanDataSource()
        .updateElementMapping(pApplication, pConnection, req.getElementMapping());
    return new UpdateElementMappingResponse();
  }
}
