/*
 * Takes a lock on the single object named in the request for the calling session, using the lock
 * manager's createObjectLock. It returns that object in the response. Other request types produce
 * the general error response with code S-0011 and the request's class name.
 */
package com.zalvorio.Server.Responders.Locking;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Interfaces.Lockable;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Locking.GetLockRequest;
import com.zalvorio.ClientServer.RequestResponse.Locking.GetLockResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class GetLockResponder implements Responder {
  @Override
  public Response processRequest(Request request,
                                 Application application,
                                 DBConnection connection,
                                 Locale clientLocale,
                                 Session session) throws Exception {

    Response response;

    if (request instanceof GetLockRequest) {
      GetLockRequest req = (GetLockRequest) request;
      Lockable lockable = req.getLockable();
      // If locking throws, the exception propagates out of processRequest, which is declared to
      // throw Exception, and no GetLockResponse is built. On return the response simply echoes the
      // lockable.
      application.getLockManager().createObjectLock(lockable, session, false);
      response = new GetLockResponse(lockable);
    }
    else {
      response = new GeneralErrorResponse("S-0011", "ERR-S-0011",
          request.getClass().toString(), null, "Server");
    }

    return response;
  }
}
