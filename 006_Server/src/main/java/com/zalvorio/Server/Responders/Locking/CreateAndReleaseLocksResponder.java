/*
 * Handles a combined lock request in one round trip. It first releases every lock the request
 * lists for release, then creates the locks it lists for creation, both for the calling session
 * through the application's lock manager. Any other request type gets the general error response
 * S-0011 naming the request's class.
 */
package com.zalvorio.Server.Responders.Locking;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Interfaces.Lockable;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Locking.CreateAndReleaseLocksRequest;
import com.zalvorio.ClientServer.RequestResponse.Locking.CreateAndReleaseLocksResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.List;
import java.util.Locale;

public class CreateAndReleaseLocksResponder implements Responder {
  @Override
  public Response processRequest(Request request,
                                 Application application,
                                 DBConnection connection,
                                 Locale clientLocale,
                                 Session session) throws Exception {

    Response response;

    if (request instanceof CreateAndReleaseLocksRequest) {
      CreateAndReleaseLocksRequest req = (CreateAndReleaseLocksRequest) request;
      List<Lockable> lockables = req.getLocksToRelease();
      // Release locks
      if (lockables != null) {
        // Each release is done on its own and its result is ignored, so a lock that cannot be
        // released stops neither the remaining releases nor the creation step.
        for (Lockable lockable: lockables) {
          application.getLockManager().releaseLock(lockable, session);
        }
      }
      // Create locks
      lockables = req.getLocksToCreate();
      if (lockables != null) {
        application.getLockManager().createObjectLocks(lockables, session, false);
      }
      // The response echoes the create list, which is null when the request asked for nothing to
      // be created.
      response = new CreateAndReleaseLocksResponse(lockables);
    }
    else {
      response = new GeneralErrorResponse("S-0011", "ERR-S-0011",
          request.getClass().toString(), null, "Server");
    }

    return response;
  }
}
