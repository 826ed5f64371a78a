/*
 * Releases locks according to the release type in the request: all locks, the session's locks of
 * one object type or of one object item, every lock of the session, or a listed set of objects.
 * Types 4 and 5 release the listed objects one by one and report through a GeneralOKResponse
 * whether all succeeded. Type 0 and the forced release of type 5 depend on the user's major role.
 * An unknown type releases nothing and still returns OK with 0.
 */
package com.zalvorio.Server.Responders.Locking;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Interfaces.Lockable;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralOKResponse;
import com.zalvorio.ClientServer.RequestResponse.Locking.ReleaseLocksRequest;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;
import java.util.Vector;

public class ReleaseLocksResponder implements Responder {
  @Override
  public Response processRequest(Request request,
                                 Application application,
                                 DBConnection connection,
                                 Locale clientLocale,
                                 Session session) throws Exception {
    Response response;

    if (request instanceof ReleaseLocksRequest) {
      // Result code: 0 while every attempted release has succeeded, set to 1 at the first failure
      // and never reset. For example, three objects releasing true, false, true give 1.
      int ret = 0;

      int majorRole = session.getUser().getMajorRole();
      ReleaseLocksRequest req = (ReleaseLocksRequest) request;
      // Copying into a fresh Vector turns a null list from the request into an empty one, so types
      // 4 and 5 then loop zero times and return 0.
      Vector<Lockable> lockables = new Vector<Lockable>();
      if (req.getLockables() != null) {
        lockables.addAll(req.getLockables());
      }
      int releaseType = req.getReleaseType();
      // Release types: 0 all, 1 by object type, 2 by object item, 3 session, 4 selected, 5 selected forced
      switch (releaseType) {
        case 0:
          // Role 0 is the system administrator
          if (majorRole == 0) {
            application.getLockManager().releaseLocks();
          }
          else {
            // Returning here skips the OK response, so a refused release-all reports this error
            // instead of a result code.
            return new GeneralErrorResponse("S-0009", "ERR-S-0009",
                "Unlock all objects needs System Administrator role", null, "Server");
          }
          break;
        case 1:
          application.getLockManager().releaseLocks(session, req.getObjectType());
          break;
        case 2:
          application.getLockManager().releaseLocks(session, req.getObjectType(), req.getObjectId(), req.getObjectContext(), req.getObjectItem());
          break;
        case 3:
          application.getLockManager().releaseLocks(session);
          break;
        case 4:
        case 5:
          for (Lockable lockable: lockables) {
            // Only role 0 sending type 5 calls releaseLock without the session. Every other case,
            // including a non-zero role sending type 5, falls back to the session-bound release.
            if (majorRole == 0 && releaseType == 5) {
              boolean rl = application.getLockManager().releaseLock(lockable);
              if (ret == 0) {
                if (!rl) {
                  ret = 1;
                }
              }
            }
            else {
              boolean rl = application.getLockManager().releaseLock(lockable, session);
              if (ret == 0) {
                if (!rl) {
                  ret = 1;
                }
              }
            }
          }
          break;
      }
      // For types 0 to 3, ret stays 0 because the results of those lock-manager calls are not read
      // here.
      response = new GeneralOKResponse(ret);
    }
    else {
      response = new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
    }

    return response;
  }
}
