/*
 * Delivers the messenger messages for the user of the calling session, together with the
 * messenger's current parameters, in one response. Which messages come back depends on the
 * session's user, not on anything in the request. Any other request type is answered with the
 * general error response S-0011.
 */
package com.zalvorio.Server.Responders.Messenger;

import com.zalvorio.ClientServer.Data.Messenger.Message;
import com.zalvorio.ClientServer.Data.Messenger.MessengerParams;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Messenger.GetMessengerMessagesRequest;
import com.zalvorio.ClientServer.RequestResponse.Messenger.GetMessengerMessagesResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;
import java.util.Vector;

public class GetMessengerMessagesResponder implements Responder {
  @Override
  public Response processRequest(Request request,
                                 Application application,
                                 DBConnection connection,
                                 Locale clientLocale,
                                 Session session) throws Exception {
    Response response;

    if (request instanceof GetMessengerMessagesRequest) {
      // The cast only confirms the request type; no field of the request is read.
      GetMessengerMessagesRequest req = (GetMessengerMessagesRequest) request;

      // The recipient is taken from the session rather than from the request.
      User forUser = session.getUser();
      Vector<Message> messages = application.getMessenger().retrieveMessages(forUser);
      // The parameters go out with every fetch, so the client receives them alongside the messages
      // without a separate parameters request.
      MessengerParams params = application.getMessenger().getParams();
      response = new GetMessengerMessagesResponse(messages, params);
    }
    else {
      response = new GeneralErrorResponse("S-0011", "ERR-S-0011",
          request.getClass().toString(), null, "Server");
    }

    return response;
  }
}
