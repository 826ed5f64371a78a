/*
 * Creates or updates one element after checking, in order, the request type, any lock held by
 * another session, the user's privilege, and the element's own edit validation. Existence decides
 * whether the creation rule or the update rule applies, and each failure returns a
 * GeneralErrorResponse. When all checks pass, updateElement receives the element, the session user
 * and a flag set for major roles of 1 or below.
 */
package com.zalvorio.Server.Responders.ModelAdmin.Elements;

import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Elements.UpdateElementRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Elements.UpdateElementResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

/**
 * UpdateElementResponder The responder to update/create elements
 */
public class UpdateElementResponder implements Responder {

    /**
     * Constructor
     */
    public UpdateElementResponder() {
    }

    @Override
    public Response processRequest(Request request, Application application,
            DBConnection connection, Locale locale, Session session) throws Exception {

        if (!(request instanceof UpdateElementRequest)) {
            return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
        }

        UpdateElementRequest req = (UpdateElementRequest) request;
        Element element = req.getElement();
        boolean isSecAdministrator = false;
        
        // The flag is computed before the lock check but is only used by the final updateElement
        // call. A major role of 0 or 1 sets it; 2 or above does not.
        if (session.getUser().getMajorRole() <= 1) {
            isSecAdministrator  = true;
        }

        if (application.getLockManager().isObjectLockedByAnotherSession(element, session)) {
            return new GeneralErrorResponse("S-0012", "ERR-S-0012", element.getElementId(), null, "Server");
        }

        CoreDatasource ds = application.getCoreDataSource();
        boolean exists = ds.isElementExisting(application, connection, element);
        
        // Create the context variables that we will need to determine if the user has the right privileges
        ObjectSecurity us = ds.getObjectSecurityForUser(application, connection, session.getUser(), new Element(""));
        // Two security objects are read. The one for an Element built with an empty id is used
        // only by the creation rule; the one for the requested element is used by the update rule.
        ObjectSecurity os = ds.getObjectSecurityForUser(application, connection, session.getUser(), element);

        // If the element does not exist, create it (only if user has create access)
        if ((exists == false) && (us.getContextSecLevel(0) < 6)) {
            // Creation needs a level of at least 6 in context 0 of the first object, while update
            // needs at least 4 in context 1 of the second. The exception attached here carries the
            // text of the requested element's security object.
            return new GeneralErrorResponse("S-0016", "ERR-S-0016", element.getElementId(), new Exception(
                    os.toString()), "Server");
        }

        // If the element already exists, the user needs update privilege
        if (exists == true && os.getContextSecLevel(1) < 4) {
            return new GeneralErrorResponse("S-0016", "ERR-S-0016", element.getElementId(), new Exception(
                    os.toString()), "Server");
        }

        // Now verify the element itself
        StringBuffer editErrors = new StringBuffer();

        // Validation runs last, so an unprivileged request gets S-0016 even when the element is
        // also invalid. edit fills editErrors, which becomes the S-0017 detail.
        if (element.edit(editErrors) == false) {
            return new GeneralErrorResponse("S-0017", "ERR-S-0017", editErrors.toString(), null, "Server");
        }

        // Update the element 
        ds.updateElement(application, connection, element, session.getUser(), isSecAdministrator);

        return new UpdateElementResponse();
    }
}
