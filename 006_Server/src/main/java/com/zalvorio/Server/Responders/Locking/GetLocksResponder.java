/*
 * Lists every lock the lock manager holds. It copies the values of the manager's lock map into a
 * Vector that is sent back to the client. The request carries no filter, so the result is not
 * limited to the caller's session; other request types get the general error response.
 */
package com.zalvorio.Server.Responders.Locking;

import com.zalvorio.ClientServer.Data.Locking.Lock;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Locking.GetLocksRequest;
import com.zalvorio.ClientServer.RequestResponse.Locking.GetLocksResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;
import java.util.Vector;

public class GetLocksResponder implements Responder {
  @Override
  public Response processRequest(Request request,
                                 Application application,
                                 DBConnection db,
                                 Locale clientLocale,
                                 Session session) throws Exception {

    Response response;

    if (request instanceof GetLocksRequest) {
      // The Vector constructor copies the map's current values, so locks added or removed after
      // this line do not change what is sent.
      Vector<Lock> locks = new Vector<Lock>(application.getLockManager().getLocks().values());
      response = new GetLocksResponse(locks);
    }
    else {
      response = new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
    }

    return response;
  }
}
