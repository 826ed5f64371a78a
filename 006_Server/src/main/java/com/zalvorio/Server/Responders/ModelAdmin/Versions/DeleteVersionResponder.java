/*
 * Handles a request to delete a version by running checks in order: the request type, a lock held
 * by another session, whether the version exists, and security level 7 on the item context. Only
 * then does it delete the version and afterwards its security settings. Each failed check returns
 * a GeneralErrorResponse with its own code. Datasource errors propagate, so if deleteVersion
 * throws, the security settings are left in place.
 */
package com.zalvorio.Server.Responders.ModelAdmin.Versions;

import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Versions.DeleteVersionRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Versions.DeleteVersionResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class DeleteVersionResponder implements Responder
{
    //*** Constructors ***
    public DeleteVersionResponder( )
    {
    } //DeleteVersionResponder

    //*** Responder Methods ***
    @Override
    public Response processRequest ( Request request, Application application, DBConnection connection,
                                     Locale locale, Session session )
            throws Exception
    {
        // Any other request type yields error S-0011 with its class name instead of a failed cast.
        if ( (!(request instanceof DeleteVersionRequest)) )
        {
            return (new GeneralErrorResponse(
                    "S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server") );
        }
        DeleteVersionRequest req = (DeleteVersionRequest) request;

        //get the version to delete from the request
        Version version = req.getVersion();

        //check if object is locked by other session
        boolean objectLockedByOtherSession = application.getLockManager().isObjectLockedByAnotherSession (version, session);
        // The lock is checked before any datasource access, so a version locked by another session
        // is refused without a database read.
        if (objectLockedByOtherSession)
        {
            return (new GeneralErrorResponse(
                    "S-0012", "ERR-S-0012", version.getVersionId(), null, "Server") );
        }

        CoreDatasource ds = application.getCoreDataSource();

        //check if version is existing
        boolean exists = ds.isVersionExisting(application, connection, version);
        if (!exists)
        {
            // A version that no longer exists returns the normal DeleteVersionResponse, so
            // deleting the same version twice also succeeds.
            return (new DeleteVersionResponse() );
        }

        //security check (current user requires security level 7 on the item context
        //of the version to delete)
        ObjectSecurity os = ds.getObjectSecurityForUser ( application, connection, session.getUser(), version );
        // Context 1 must reach 7: a user at level 6 gets 6 < 7 and receives S-0016 with the
        // security object's text, while level 7 or more proceeds.
        if (os.getContextSecLevel(1) < 7)
        {
            return (new GeneralErrorResponse(
                    "S-0016", "ERR-S-0016", version.getVersionId(), new Exception(os.toString()), "Server") );
        }

        //delete version
        ds.deleteVersion(application, connection, version, true);

        //delete securitySettings for version
        ds.deleteObjectSecurity (application, connection, version);

        //return
        return (new DeleteVersionResponse() );
    } //end of processRequest

} //end of DeleteVersionResponder
