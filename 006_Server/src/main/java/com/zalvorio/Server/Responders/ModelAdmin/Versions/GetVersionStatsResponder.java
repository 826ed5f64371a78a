/*
 * Handles a request for version statistics by passing the version from the request and the session
 * user to the datasource's getVersionStats. It then returns that same version object in a
 * GetVersionStatsResponse, so whatever the datasource sets on it reaches the client.
 */
package com.zalvorio.Server.Responders.ModelAdmin.Versions;

import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Versions.GetVersionStatsRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Versions.GetVersionStatsResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class GetVersionStatsResponder implements Responder
{
    //*** Constructors ***
    public GetVersionStatsResponder( )
    {
    } //GetVersionStatsResponder

    //*** Responder Methods ***
    @Override
    public Response processRequest ( Request request, Application application, DBConnection connection,
                                     Locale locale, Session session )
            throws Exception
    {
        // A request of another type returns error S-0011 naming its class rather than failing at
        // the cast.
        if ( (!(request instanceof GetVersionStatsRequest)) )
        {
            return (new GeneralErrorResponse(
                    "S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server") );
        }
        GetVersionStatsRequest req = (GetVersionStatsRequest) request;

        //get the version from the request
        Version version = req.getVersion();

        CoreDatasource ds = application.getCoreDataSource();

        // The call's return value, if any, is not used; the response below carries the version
        // object passed in here, so this call must run before the response is built.
        ds.getVersionStats ( application, connection, session.getUser(), version );

        //return
        return (new GetVersionStatsResponse(version) );
    } //end of processRequest

} //end of GetVersionStatsResponder
