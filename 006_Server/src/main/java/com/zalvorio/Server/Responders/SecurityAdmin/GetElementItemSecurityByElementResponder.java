/*
 * Fetches the security entries for the items of one element. The element and the for-user flag
 * from the request go to the core data source, which returns a vector of object-security entries
 * that is placed in the response as is. The session's user is not passed to this lookup.
 */
package com.zalvorio.Server.Responders.SecurityAdmin;

import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.SecurityAdmin.GetElementItemSecurityByElementRequest;
import com.zalvorio.ClientServer.RequestResponse.SecurityAdmin.GetElementItemSecurityByElementResponse;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;
import java.util.Vector;

public class GetElementItemSecurityByElementResponder implements Responder {
  @Override
  public Response processRequest(
      Request pRequest,
      Application pApplication,
      DBConnection pConnection,
      Locale pLocale,
      Session pSession)
      throws Exception {
    // A request of a mismatched type is answered with an error response carrying its class name
    // instead of reaching the cast.
    if (!(pRequest instanceof GetElementItemSecurityByElementRequest)) {
      return new GeneralErrorResponse(
          "S-0011", "ERR-S-0011", pRequest.getClass().toString(), null, "Server");
    }
    GetElementItemSecurityByElementRequest req = (GetElementItemSecurityByElementRequest) pRequest;

    Vector<ObjectSecurity> elementItemSecurities =
        pApplication
            .getCoreDataSource()
            .getElementItemSecurityByElement(
                pApplication, pConnection, req.getElement(), req.isForUser());
    return new GetElementItemSecurityByElementResponse(elementItemSecurities);
  }
}
