/*
 * Handles a request to copy version data by passing the VersionClassYearCopy from the request,
 * with the session and locale, to the datasource's copyVersionData. The same copy object is then
 * returned in the response, so whatever the datasource writes into it travels back to the client.
 */
package com.zalvorio.Server.Responders.ModelAdmin.Versions;

import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYearCopy;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Versions.CopyVersionDataRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Versions.CopyVersionDataResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class CopyVersionDataResponder implements Responder
{
    //*** Constructors ***
    public CopyVersionDataResponder( )
    {
    } //CopyVersionDataResponder

    //*** Responder Methods ***
    @Override
    public Response processRequest ( Request request, Application application, DBConnection connection,
                                     Locale locale, Session session )
            throws Exception
    {
        // Any other request type gets error S-0011 with its class name rather than a failed cast.
        if ( (!(request instanceof CopyVersionDataRequest)) )
        {
            return (new GeneralErrorResponse(
                    "S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server") );
        }
        CopyVersionDataRequest req = (CopyVersionDataRequest) request;

        //get the vcyCopy structure from the request
        VersionClassYearCopy vcyCopy = req.getVcyCopy();
        //return data in target after copy
        vcyCopy.setDataInTargetAfterCopy(true);

        CoreDatasource ds = application.getCoreDataSource();

        // The flag set above sits on the same object handed to this call and returned below, so it
        // must be set before the copy runs. Errors here propagate as exceptions, not as an error
        // response.
        ds.copyVersionData(application, connection, session, locale, vcyCopy);

        //return
        return (new CopyVersionDataResponse(vcyCopy) );
    } //end of processRequest

} //end of CopyVersionDataResponder
