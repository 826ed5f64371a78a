/*
 * Updates the messenger's parameters from the request, passing the caller's session to the
 * messenger's setParams. It replies with an empty set-parameters response. A request of any other
 * type is answered with the general error response S-0011 and its class name.
 */
package com.zalvorio.Server.Responders.Messenger;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Messenger.SetMessengerParamsRequest;
import com.zalvorio.ClientServer.RequestResponse.Messenger.SetMessengerParamsResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class SetMessengerParamsResponder implements Responder {
  @Override
  public Response processRequest(Request request,
                                 Application application,
                                 DBConnection connection,
                                 Locale clientLocale,
                                 Session session) throws Exception {
    Response response;

    if (request instanceof SetMessengerParamsRequest) {
      SetMessengerParamsRequest req = (SetMessengerParamsRequest) request;

      // The session is handed to setParams with the new parameters; this responder makes no role
      // check of its own before the call.
      application.getMessenger().setParams(req.getParams(), session);

      // The response is empty: success means only that setParams returned, while a thrown
      // exception propagates out instead.
      response = new SetMessengerParamsResponse();
    }
    else {
      response = new GeneralErrorResponse("S-0011", "ERR-S-0011",
          request.getClass().toString(), null, "Server");
    }

    return response;
  }
}
