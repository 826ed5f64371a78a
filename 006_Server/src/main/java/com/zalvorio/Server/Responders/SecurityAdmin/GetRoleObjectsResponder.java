/*
 * Returns the role object set from the core data source. The data source is called with only the
 * application and connection, so neither the request's contents nor the session's user affect the
 * arguments.
 */
package com.zalvorio.Server.Responders.SecurityAdmin;

import com.zalvorio.ClientServer.Data.SecurityAdmin.RoleObjectSet;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.SecurityAdmin.GetRoleObjectsRequest;
import com.zalvorio.ClientServer.RequestResponse.SecurityAdmin.GetRoleObjectsResponse;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class GetRoleObjectsResponder implements Responder {
  @Override
  public Response processRequest(
      Request pRequest,
      Application pApplication,
      DBConnection pConnection,
      Locale pLocale,
      Session pSession)
      throws Exception {
    // Any other request type gets an error response naming its class. A null request throws
    // NullPointerException here, because instanceof is false for null and getClass is then called
    // on it.
    if (!(pRequest instanceof GetRoleObjectsRequest)) {
      return new GeneralErrorResponse(
          "S-0011", "ERR-S-0011", pRequest.getClass().toString(), null, "Server");
    }
    GetRoleObjectsRequest req = (GetRoleObjectsRequest) pRequest;

    RoleObjectSet roleObjectSet =
        pApplication.getCoreDataSource().getRoleObjectSet(pApplication, pConnection);
    return new GetRoleObjectsResponse(roleObjectSet);
  }
}
