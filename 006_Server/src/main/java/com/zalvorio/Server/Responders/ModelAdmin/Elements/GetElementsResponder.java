/*
 * Returns every element the core datasource yields for the session user. When the request asks for
 * locks, it also locks, in one batch call, those elements the user may lock. Elements below the
 * required level are still returned, only without a lock.
 */
package com.zalvorio.Server.Responders.ModelAdmin.Elements;

import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.ElementSet;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Interfaces.Lockable;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Elements.GetElementsRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Elements.GetElementsResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;
import java.util.Vector;

/**
 * GetElementsResponder The handler for GetElements requests.
 */
public class GetElementsResponder implements Responder {

    public GetElementsResponder() {
    }

    @Override
    public Response processRequest(Request request, Application application,
            DBConnection connection, Locale locale, Session session) throws Exception {

        if (!(request instanceof GetElementsRequest)) {
            return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
        }

        GetElementsRequest req = (GetElementsRequest) request;

        ElementSet elementSet = application.getCoreDataSource().getElements(application, connection,
                session.getUser());

        if (req.isRequestLocks()) {

            Vector<Lockable> lockables = new Vector<Lockable>();

            // Each element's own security access decides: a level of 4 or more in context 1
            // qualifies. For example, levels 7, 4 and 3 lock the first two elements and leave the
            // third unlocked.
            for (Element e : elementSet.getElements()) {
                ObjectSecurity os = e.getSecurityAccess();

                if (os.getContextSecLevel(1) >= 4) {
                    lockables.addElement(e);
                }
            }

            // All qualifying elements are locked through a single createObjectLocks call; when
            // none qualify, it receives an empty vector.
            application.getLockManager().createObjectLocks(lockables, session, false);
        }

        return new GetElementsResponse(elementSet);
    }
}
