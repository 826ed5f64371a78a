/*
 * Creates or updates a single element item after a fixed series of gates: request type, lock on
 * the owning element, privilege, then the item's own edit validation. Existence is read once and
 * decides which privilege rule applies, though the full security set is computed in both cases.
 * The first failing gate returns a GeneralErrorResponse; only when all pass is updateElementItem
 * called, with a flag derived from the user's major role.
 */
package com.zalvorio.Server.Responders.ModelAdmin.ElementItems;

import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.ElementItems.UpdateElementItemRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.ElementItems.UpdateElementItemResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Responders.Responder;

import java.util.ArrayList;
import java.util.Locale;

/**
 * UpdateElementItemResponder The responder to update/create elementItems
 */
public class UpdateElementItemResponder implements Responder {

    /**
     * Constructor
     */
    public UpdateElementItemResponder() {
    }

    @Override
    public Response processRequest(Request request, Application application,
            DBConnection connection, Locale locale, Session session) throws Exception {

        if (!(request instanceof UpdateElementItemRequest)) {
            return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
        }

        UpdateElementItemRequest req = (UpdateElementItemRequest) request;
        ElementItem elementItem = req.getElementItem();
        Element element = elementItem.getElement();

        // A lock held by another session on the owning element blocks both creation and update of
        // its items with S-0012.
        if (application.getLockManager().isObjectLockedByAnotherSession(element, session)) {
            return new GeneralErrorResponse("S-0012", "ERR-S-0012", element.getElementId(), null, "Server");
        }

        CoreDatasource ds = application.getCoreDataSource();

        boolean exists = ds.isElementItemExisting(application, connection, elementItem);

        // Create the context variables that we will need to determine if the user has the right privileges
        User user = session.getUser();
        // Element-level security is kept in its own variable because the create rule reads it
        // directly. The update rule reads the combined item security built from it and from the
        // user and role item lists.
        ObjectSecurity elementObjectSecurity = application.getCoreDataSource().getObjectSecurityForUser(application,
                connection, user, element);
        ArrayList<ObjectSecurity> us = application.getCoreDataSource().getUserElementItemSecurity(application,
                connection, user, elementItem);
        ArrayList<ObjectSecurity> rs = application.getCoreDataSource().getUserRoleElementItemSecurity(application,
                connection, user, elementItem);
        ObjectSecurity os = application.getCoreDataSource().getElementItemSecurityForUser(application, connection, user,
                elementItem, elementObjectSecurity, us, rs);

        // If the element item does not exist, create it (only if user has create access)
        if ((exists == false) && (elementObjectSecurity.getContextSecLevel(2) < 6)) {
            // A new item needs a level of at least 6 in context 2 of the element security, and the
            // error attaches that element security's text.
            return new GeneralErrorResponse("S-0016", "ERR-S-0016", elementItem.getElement().getElementId() + " " + elementItem.toString(), new Exception(
                    elementObjectSecurity.toString()), "Server");
        }

        // If item already exists, the user needs update privilege
        if (exists == true && os.getContextSecLevel(3) < 4) {
            // An existing item instead needs at least 4 in context 3 of the combined item
            // security. A user at 6 in element context 2 but 3 in item context 3 may add new items
            // yet gets S-0016 when changing an existing one.
            return new GeneralErrorResponse("S-0016", "ERR-S-0016", elementItem.getElement().getElementId() + " " + elementItem.toString(), new Exception(
                    os.toString()), "Server");
        }

        // Now verify the element item itself
        StringBuffer editErrors = new StringBuffer();

        // Validation runs only after the privilege checks, so a user without rights gets S-0016
        // even for an invalid item. edit writes its messages into editErrors, which become the
        // S-0017 detail.
        if (elementItem.edit(editErrors) == false) {
            return new GeneralErrorResponse("S-0017", "ERR-S-0017", editErrors.toString(), null, "Server");
        }

        // Update the element item
        boolean isSecAdministrator = false;

        // A major role of 1 or lower sets the flag and 2 or above leaves it false; the datasource
        // receives it alongside the user.
        if (session.getUser().getMajorRole() <= 1) {
            isSecAdministrator = true;
        }
        ds.updateElementItem(application, connection, elementItem, user, isSecAdministrator);

        return new UpdateElementItemResponse();
    }
}
