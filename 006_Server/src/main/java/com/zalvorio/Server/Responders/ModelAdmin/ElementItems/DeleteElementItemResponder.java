/*
 * Handles a request to delete one element item. It rejects other request types and refuses when
 * another session holds a lock on the owning element. When the item is not stored it returns
 * success quietly; otherwise it works out the user's effective security on the item and only then
 * asks the core datasource to delete it.
 */
package com.zalvorio.Server.Responders.ModelAdmin.ElementItems;

import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.ElementItems.DeleteElementItemRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.ElementItems.DeleteElementItemResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Responders.Responder;

import java.util.ArrayList;
import java.util.Locale;

/**
 * DeleteElementItemResponder This responder deletes the element item provided in
 * the DeleteElementItemRequest. It ensures that the user has enough privileges
 * to do so.
 */
public class DeleteElementItemResponder implements Responder {

    public DeleteElementItemResponder() {
    }

    @Override
    public Response processRequest(Request request, Application application, DBConnection connection,
            Locale locale, Session session) throws Exception {

        // Any other request type yields error S-0011 naming the received class, before any cast is
        // attempted.
        if (!(request instanceof DeleteElementItemRequest)) {
            return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
        }

        // Get the request information
        DeleteElementItemRequest req = (DeleteElementItemRequest) request;

        ElementItem elementItem = req.getElementItem();
        Element element = elementItem.getElement();

        // The lock is checked on the owning element, not on the item, and before the existence
        // check, so a locked element gives S-0012 even when the item is already gone.
        if (application.getLockManager().isObjectLockedByAnotherSession(element, session)) {
            return new GeneralErrorResponse("S-0012", "ERR-S-0012", element.getElementId(), null, "Server");
        }

        CoreDatasource ds = application.getCoreDataSource();
        boolean exists = ds.isElementItemExisting(application, connection, elementItem);

        // Element item does not exist. Just return.
        if (exists == false) {
            // A missing item returns the normal empty response without any security check, so
            // repeating a delete gets the same success reply.
            return new DeleteElementItemResponse();
        }

        User user = session.getUser();
        // Effective item security is built from three inputs: the user's security on the owning
        // element, the item rules attached to the user, and those attached to the user's roles;
        // getElementItemSecurityForUser combines them into one ObjectSecurity.
        ObjectSecurity elementObjectSecurity = application.getCoreDataSource().getObjectSecurityForUser(application,
                connection, user, element);
        ArrayList<ObjectSecurity> us = application.getCoreDataSource().getUserElementItemSecurity(application,
                connection, user, elementItem);
        ArrayList<ObjectSecurity> rs = application.getCoreDataSource().getUserRoleElementItemSecurity(application,
                connection, user, elementItem);
        ObjectSecurity os = application.getCoreDataSource().getElementItemSecurityForUser(application, connection, user,
                elementItem, elementObjectSecurity, us, rs);

        // Deletion needs a level of at least 7 in context 3. A level of 4 there passes the update
        // check in UpdateElementItemResponder but fails here with S-0016, whose attached exception
        // carries the security object's text.
        if (os.getContextSecLevel(3) < 7) {
            return new GeneralErrorResponse("S-0016", "ERR-S-0016", elementItem.getElement().getElementId() + " " + elementItem.toString(), new Exception(
                    os.toString()), "Server");
        }

        // Delete the element item
        ds.deleteElementItem(application, connection, elementItem, user);

        return new DeleteElementItemResponse();
    }
}
