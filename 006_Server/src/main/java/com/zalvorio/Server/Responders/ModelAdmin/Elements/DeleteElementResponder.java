package com.zalvorio.Server.Responders.ModelAdmin.Elements;

import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Elements.DeleteElementRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Elements.DeleteElementResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

/**
 * DeleteElementResponder This responder deletes the element provided in
 * the DeleteElementRequest. It ensures that the user has enough privileges
 * to do so.
 */
public class DeleteElementResponder implements Responder {

    public DeleteElementResponder() {
    }

    /**
     * Returns success for a missing element as well, and rejects the delete when it is locked
     * elsewhere or the user's context 1 level is below 7.
     */
    @Override
    public Response processRequest(Request request, Application application, DBConnection connection,
            Locale locale, Session session) throws Exception {

        if (!(request instanceof DeleteElementRequest)) {
            return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
        }

        // Get the request information
        DeleteElementRequest req = (DeleteElementRequest) request;

        Element element = req.getElement();

        if (application.getLockManager().isObjectLockedByAnotherSession(element, session)) {
            return new GeneralErrorResponse("S-0012", "ERR-S-0012", element.getElementId(), null, "Server");
        }

        CoreDatasource ds = application.getCoreDataSource();

        boolean exists = ds.isElementExisting(application, connection, element);

        // If element does not exist, just return
        if (exists == false) {
            return new DeleteElementResponse();
        }

        // Create the context variables that we will need to determine if the user has the right privileges
        ObjectSecurity os = ds.getObjectSecurityForUser(application, connection, session.getUser(), element);

        // Context 1 holds the element level; deleting needs 7, updating only 4.
        if (os.getContextSecLevel(1) < 7) {
            return new GeneralErrorResponse("S-0016", "ERR-S-0016", element.getElementId(), new Exception(
                    os.toString()), "Server");
        }

        // Delete the element 
        ds.deleteElement(application, connection, element, true);

        // Delete the element object security
        ds.deleteObjectSecurity(application, connection, element);

        return new DeleteElementResponse();
    }
}
