/*
 * Loads an element with its items for the session user, passing on the request's notes,
 * security-bypass and security-context options, and optionally locks that element for the session.
 * The lock is taken only when the loaded element's security allows it; otherwise the element is
 * returned unlocked without an error.
 */
package com.zalvorio.Server.Responders.ModelAdmin.ElementItems;

import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.ElementItems.GetElementItemsRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.ElementItems.GetElementItemsResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

/**
 * GetElementItemsResponder The handler for GetElementItems requests.
 */
public class GetElementItemsResponder implements Responder {

    /**
     * Constructor
     */
    public GetElementItemsResponder() {
    }

    @Override
    public Response processRequest(Request request, Application application,
            DBConnection connection, Locale locale, Session session) throws Exception {

        if (!(request instanceof GetElementItemsRequest)) {
            return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
        }

        GetElementItemsRequest req = (GetElementItemsRequest) request;
        Element element = req.getElement();

        element = application.getCoreDataSource().getElementItems(application, connection,
                element, session.getUser(), req.includeNotes(),
                req.disregardSecurity(), req.getSecurityContext());

        if (req.isRequestLock()) {
            // The lock is placed on a fresh Element holding only the id. The session that ends up
            // holding it is then copied onto the returned element with setLock.
            Element lockElement = new Element(element.getElementId());

            ObjectSecurity os = element.getSecurityAccess();
            // A level of 4 or more in context 3 is needed; at 3 the lock step is skipped silently
            // and the response is still sent.
            if (os.getContextSecLevel(3) >= 4) {
                application.getLockManager().createObjectLock(lockElement, session, false);
                element.setLock(lockElement.getLockedBySession());
            }
        }

        return new GetElementItemsResponse(element);
    }
}
