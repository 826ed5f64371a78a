/*
 * Copies a role. The source and destination roles from the request, plus the session's user, go to
 * the core data source, and an empty response confirms that the call returned. The request type is
 * checked first.
 */
package com.zalvorio.Server.Responders.SecurityAdmin;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.SecurityAdmin.DuplicateRoleRequest;
import com.zalvorio.ClientServer.RequestResponse.SecurityAdmin.DuplicateRoleResponse;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class DuplicateRoleResponder implements Responder {
  @Override
  public Response processRequest(
      Request pRequest,
      Application pApplication,
      DBConnection pConnection,
      Locale pLocale,
      Session pSession)
      throws Exception {
    if (!(pRequest instanceof DuplicateRoleRequest)) {
      return new GeneralErrorResponse(
          "S-0011", "ERR-S-0011", pRequest.getClass().toString(), null, "Server");
    }
    DuplicateRoleRequest req = (DuplicateRoleRequest) pRequest;

    // The core data source receives the source role, then the destination role, then the session
    // user as the last argument.
    pApplication
        .getCoreDataSource()
        .duplicateRole(
            pApplication, pConnection, req.getSourceRole(), req.getDestRole(), pSession.getUser());
    return new DuplicateRoleResponse();
  }
}
