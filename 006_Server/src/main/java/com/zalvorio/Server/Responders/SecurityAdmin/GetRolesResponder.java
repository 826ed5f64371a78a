/*
 * Lists roles by calling the core data source with just the application and connection, and
 * returns the resulting vector in a roles response.
 */
package com.zalvorio.Server.Responders.SecurityAdmin;

import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.SecurityAdmin.GetRolesRequest;
import com.zalvorio.ClientServer.RequestResponse.SecurityAdmin.GetRolesResponse;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;
import java.util.Vector;

public class GetRolesResponder implements Responder {
  @Override
  public Response processRequest(
      Request pRequest,
      Application pApplication,
      DBConnection pConnection,
      Locale pLocale,
      Session pSession)
      throws Exception {
    // The type check turns a mismatched request into an error response with its class name instead
    // of a cast failure. Exceptions from the role lookup are not caught and leave through the
    // throws clause.
    if (!(pRequest instanceof GetRolesRequest)) {
      return new GeneralErrorResponse(
          "S-0011", "ERR-S-0011", pRequest.getClass().toString(), null, "Server");
    }
    GetRolesRequest req = (GetRolesRequest) pRequest;

    // No user or request data is passed, so the call's arguments are the same for every caller.
    Vector<Role> roles = pApplication.getCoreDataSource().getRoles(pApplication, pConnection);
    return new GetRolesResponse(roles);
  }
}
