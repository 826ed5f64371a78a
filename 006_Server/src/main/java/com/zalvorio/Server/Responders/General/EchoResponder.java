/*
 * Answers an echo request with an echo response built from the request's own string form, without
 * touching the database, locale or session.
 */
package com.zalvorio.Server.Responders.General;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.EchoRequest;
import com.zalvorio.ClientServer.RequestResponse.General.EchoResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class EchoResponder implements Responder
{
    public Response processRequest(Request request,
                                   Application app,
                                   DBConnection db,
                                   Locale locale,
                                   Session session) throws Exception
    {

        // There is no instanceof check here, so a request of another class fails this cast with a
        // ClassCastException rather than getting a general error response.
        EchoRequest er = (EchoRequest) request;
        EchoResponse response = new EchoResponse(er.toString());
        return response;
    }
}
