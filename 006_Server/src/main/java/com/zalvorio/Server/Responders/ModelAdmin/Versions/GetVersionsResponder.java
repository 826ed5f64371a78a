/*
 * Loads the versions visible to the session user and returns them in a GetVersionsResponse. When
 * the request asks for locks, it locks in one batch each version whose item-context level is at
 * least 4, skipping versions without a security object. It then takes the version set's navigator
 * lock for this session, which guards the folder structure that UpdateVersionFoldersResponder
 * checks before writing.
 */
package com.zalvorio.Server.Responders.ModelAdmin.Versions;

import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionSet;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Interfaces.Lockable;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Versions.GetVersionsRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Versions.GetVersionsResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;
import java.util.Vector;

public class GetVersionsResponder implements Responder
{
    //*** Constructors ***
    public GetVersionsResponder( )
    {
    } //GetVersionsResponder

    //*** Responder Methods ***
    @Override
    public Response processRequest ( Request request, Application application, DBConnection connection,
                                     Locale locale, Session session )
            throws Exception
    {
        // Any other request type yields error S-0011 with its class name.
        if ( (!(request instanceof GetVersionsRequest)) )
        {
            return (new GeneralErrorResponse(
                    "S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server") );
        }
        GetVersionsRequest req = (GetVersionsRequest) request;

        //get the versionSet from the datasource
        VersionSet versionSet = application.getCoreDataSource().getVersions(application, connection, session.getUser());

        //if locks requested, lock every version with item security level 4 or higher
        if ( req.isRequestLocks() )
        {
            Vector<Lockable> lockables = new Vector<Lockable>();
            for ( Version version : versionSet.getVersions() )
            {
                ObjectSecurity os = version.getSecurityAccess();
                // Versions without a security object are skipped and stay unlocked instead of
                // causing a NullPointerException on the level check.
                if ( os != null )
                {
                    // With a threshold of 4, a version at level 4 or higher is locked and one at
                    // level 3 is only returned.
                    if ( os.getContextSecLevel(1) >= 4 )
                    {
                        lockables.addElement (version);
                    }
                }
            }
            // The navigator lock is taken only when locks are requested, after the version locks;
            // a plain read leaves the folder structure open to other sessions.
            application.getLockManager().createObjectLocks ( lockables, session, false );
            //create a lock for the version navigator to prevent folder structure changes
            application.getLockManager().createObjectLock(versionSet.getVersionsNavigatorLock(), session, false);
        }

        //return
        return ( new GetVersionsResponse ( versionSet ) );
    } //end of processRequest

} //end of GetVersionsResponder
