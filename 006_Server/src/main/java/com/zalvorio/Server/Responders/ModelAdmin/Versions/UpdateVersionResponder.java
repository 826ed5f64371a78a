package com.zalvorio.Server.Responders.ModelAdmin.Versions;

import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Versions.UpdateVersionRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Versions.UpdateVersionResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

/**
 * Creates or updates a version. The order is lock, then permission, then edit validation, then
 * write, and any failure returns before the datasource changes.
 */
public class UpdateVersionResponder implements Responder
{
    //*** Constructors ***
    public UpdateVersionResponder( )
    {
    } //UpdateVersionResponder

    //*** Responder Methods ***
    @Override
    public Response processRequest ( Request request, Application application, DBConnection connection,
                                     Locale locale, Session session )
            throws Exception
    {
        if ( (!(request instanceof UpdateVersionRequest)) )
        {
            return (new GeneralErrorResponse(
                    "S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server") );
        }
        UpdateVersionRequest req = (UpdateVersionRequest) request;

        //get the version from the request
        Version version = req.getVersion();

        //version administration security on/off
        boolean isSecAdministrator = false;
        // Major role 0 or 1 counts as security administrator. The flag only goes to updateVersion
        // and plays no part in the checks below.
        if ( session.getUser().getMajorRole() <= 1 )
        {
            isSecAdministrator = true;
        }

        //check if object is locked by other session
        boolean objectLockedByOtherSession = application.getLockManager().isObjectLockedByAnotherSession ( version, session );
        // The lock is checked for new versions as well as existing ones.
        if ( objectLockedByOtherSession )
        {
            return (new GeneralErrorResponse(
                    "S-0012", "ERR-S-0012", version.getVersionId(), null, "Server") );
        }

        CoreDatasource ds = application.getCoreDataSource();

        //check if version is existing or a new version
        boolean exists = ds.isVersionExisting(application, connection, version);

        //security check (a new version requires security level 6 on context 0,
        //an existing version requires security level 4 on the item context)
        ObjectSecurity us = ds.getObjectSecurityForUser
                ( application, connection, session.getUser(), new Version("") );
        // us holds the rights on a blank version and decides creation (context 0). os holds the
        // rights on this version and decides updates (context 1). os is attached to the error in
        // both branches.
        ObjectSecurity os = ds.getObjectSecurityForUser ( application, connection, session.getUser(), version );
        // A new version needs level 6 or more on context 0; a user at level 5 is refused.
        if ( !exists &&
                us.getContextSecLevel(0) < 6 )
        {
            return (new GeneralErrorResponse(
                    "S-0016", "ERR-S-0016", version.getVersionId(), new Exception (os.toString() ), "Server") );
        }
        // An existing version needs level 4 or more on context 1, the same level at which
        // GetVersionsResponder locks it.
        if ( exists &&
                os.getContextSecLevel(1) < 4 )
        {
            return (new GeneralErrorResponse(
                    "S-0016", "ERR-S-0016", version.getVersionId(), new Exception(os.toString()), "Server") );
        }

        //edit the version from the request (business logic check)
        StringBuffer editErrors = new StringBuffer();
        // edit both validates and fills editErrors. Its collected text becomes the S-0017 detail.
        if ( (version.edit ( editErrors )) == false )
        {
            return (new GeneralErrorResponse(
                    "S-0017", "ERR-S-0017", editErrors.toString(), null, "Server") );
        }

        //write the version to the datasource
        ds.updateVersion (application, connection, version, session.getUser(), isSecAdministrator);

        //return
        return (new UpdateVersionResponse() );
    } //end of processRequest

} //end of UpdateVersionResponder
