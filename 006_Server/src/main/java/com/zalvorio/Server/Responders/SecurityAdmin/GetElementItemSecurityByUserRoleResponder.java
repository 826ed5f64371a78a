/*
 * Looks up item security for one element as seen by a user or role. The request's security entity
 * and element go to the core data source, which returns a vector of object-security entries that
 * is handed back in the response. The session's user is not passed to this lookup.
 */
package com.zalvorio.Server.Responders.SecurityAdmin;

import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.SecurityAdmin.GetElementItemSecurityByUserRoleRequest;
import com.zalvorio.ClientServer.RequestResponse.SecurityAdmin.GetElementItemSecurityByUserRoleResponse;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;
import java.util.Vector;

public class GetElementItemSecurityByUserRoleResponder implements Responder {
  @Override
  public Response processRequest(
      Request pRequest,
      Application pApplication,
      DBConnection pConnection,
      Locale pLocale,
      Session pSession)
      throws Exception {
    // Any other request type gets an error response with its class name, so the cast below runs
    // only on the expected type.
    if (!(pRequest instanceof GetElementItemSecurityByUserRoleRequest)) {
      return new GeneralErrorResponse(
          "S-0011", "ERR-S-0011", pRequest.getClass().toString(), null, "Server");
    }
    GetElementItemSecurityByUserRoleRequest req = (GetElementItemSecurityByUserRoleRequest) pRequest;

    // The argument order here is the security entity first, then the element.
    Vector<ObjectSecurity> elementItemSecurities =
        pApplication
            .getCoreDataSource()
            .getElementItemSecurityByUserOrRole(
                pApplication, pConnection, req.getSecurityEntity(), req.getElement());
    return new GetElementItemSecurityByUserRoleResponse(elementItemSecurities);
  }
}
