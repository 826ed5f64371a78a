/*
 * Retrieves the role element item set for the session's user from the core data source and returns
 * it in a response. Apart from the type check, no field of the request is read.
 */
package com.zalvorio.Server.Responders.SecurityAdmin;

import com.zalvorio.ClientServer.Data.SecurityAdmin.RoleElementItemSet;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.SecurityAdmin.GetRoleElementItemSetRequest;
import com.zalvorio.ClientServer.RequestResponse.SecurityAdmin.GetRoleElementItemSetResponse;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class GetRoleElementItemSetResponder implements Responder {
  @Override
  public Response processRequest(
      Request pRequest,
      Application pApplication,
      DBConnection pConnection,
      Locale pLocale,
      Session pSession)
      throws Exception {
    // A request of another class is answered with an error response holding its class name, which
    // keeps the cast on the next line from throwing.
    if (!(pRequest instanceof GetRoleElementItemSetRequest)) {
      return new GeneralErrorResponse(
          "S-0011", "ERR-S-0011", pRequest.getClass().toString(), null, "Server");
    }
    GetRoleElementItemSetRequest req = (GetRoleElementItemSetRequest) pRequest;

    // The user argument is taken from the session, not from the request.
    RoleElementItemSet roleElementItemSet =
        pApplication
            .getCoreDataSource()
            .getRoleElementItemSet(pApplication, pConnection, pSession.getUser());
    return new GetRoleElementItemSetResponse(roleElementItemSet);
  }
}
