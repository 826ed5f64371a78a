/*
 * Returns one element item with its security loaded. The item from the request and the for-user
 * flag go to the core data source, and the element item it returns is placed in the response.
 * Exceptions from the lookup are not caught and propagate through the throws clause.
 */
package com.zalvorio.Server.Responders.SecurityAdmin;

import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.SecurityAdmin.GetElementItemSecurityRequest;
import com.zalvorio.ClientServer.RequestResponse.SecurityAdmin.GetElementItemSecurityResponse;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class GetElementItemSecurityResponder implements Responder {
  @Override
  public Response processRequest(
      Request pRequest,
      Application pApplication,
      DBConnection pConnection,
      Locale pLocale,
      Session pSession)
      throws Exception {
    // A request of another type receives an error response naming its class instead of a
    // ClassCastException from the cast.
    if (!(pRequest instanceof GetElementItemSecurityRequest)) {
      return new GeneralErrorResponse(
          "S-0011", "ERR-S-0011", pRequest.getClass().toString(), null, "Server");
    }
    GetElementItemSecurityRequest req = (GetElementItemSecurityRequest) pRequest;

    ElementItem elementItem =
        pApplication
            .getCoreDataSource()
            .getElementItemSecurity(
                pApplication, pConnection, req.getElementItem(), req.isForUser());
    return new GetElementItemSecurityResponse(elementItem);
  }
}
