/*
 * Fills in relationship information for element items, choosing one of three paths by how many
 * items the request lists: none, one or several. Only the one-item and several-item paths call the
 * core datasource, and both pass the session user along.
 */
package com.zalvorio.Server.Responders.ModelAdmin.ElementItems;

import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.ElementItems.GetElementItemRelationshipInfoRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.ElementItems.GetElementItemRelationshipInfoResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;
import java.util.Vector;

/**
 * GetElementItemRelationshipInfoResponder The handler for
 * GetElementItemRelationshipInfo requests.
 */
public class GetElementItemRelationshipInfoResponder implements Responder {

    /**
     * Constructor
     */
    public GetElementItemRelationshipInfoResponder() {
    }

    @Override
    public Response processRequest(Request request, Application application,
            DBConnection connection, Locale locale, Session session) throws Exception {

        if (!(request instanceof GetElementItemRelationshipInfoRequest)) {
            return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
        }

        GetElementItemRelationshipInfoRequest req = (GetElementItemRelationshipInfoRequest) request;
        
        // With an empty list nothing is looked up; the request's single item is sent back as
        // received.
        if (req.getElementItems().isEmpty()) {
            return new GetElementItemRelationshipInfoResponse(req.getElementItem());
        }
        else if (req.getElementItems().size() == 1) {
            // With exactly one listed item the lookup uses getElementItem(), not the list entry.
            // The response carries the item returned by the datasource rather than the one sent.
            ElementItem ei = req.getElementItem();
            
            ei = application.getCoreDataSource().getElementItemRelationshipInfo(application, connection, ei, session.getUser());
            return new GetElementItemRelationshipInfoResponse(ei);
        }
        else {
            // The list is copied into a new Vector, which the bulk lookup receives together with
            // the request's element. The lookup's return value is not used, so the response is
            // built from this same vector.
            Vector<ElementItem> elementItems = new Vector<ElementItem>(req.getElementItems());

            application.getCoreDataSource().getElementItemRelationshipInfo(application, connection, req.getElement(), elementItems, session.getUser());
            return new GetElementItemRelationshipInfoResponse(elementItems);
        }
    }
}
