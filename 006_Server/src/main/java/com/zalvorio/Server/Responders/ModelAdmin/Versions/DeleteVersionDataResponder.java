/*
 * Handles a request to delete version data by passing the VersionClassYearDelete from the request,
 * with the session and locale, to the datasource's deleteVersionData. The same object is echoed
 * back in the DeleteVersionDataResponse. The request type check is the only check made in this
 * class.
 */
package com.zalvorio.Server.Responders.ModelAdmin.Versions;

import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYearDelete;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Versions.DeleteVersionDataRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Versions.DeleteVersionDataResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class DeleteVersionDataResponder implements Responder
{
    //*** Constructors ***
    public DeleteVersionDataResponder( )
    {
    } //DeleteVersionDataResponder

    //*** Responder Methods ***
    @Override
    public Response processRequest ( Request request, Application application, DBConnection connection,
                                     Locale locale, Session session )
            throws Exception
    {
        // A request of another type returns error S-0011 naming its class, which keeps the cast
        // below from throwing.
        if ( (!(request instanceof DeleteVersionDataRequest)) )
        {
            return (new GeneralErrorResponse(
                    "S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server") );
        }
        DeleteVersionDataRequest req = (DeleteVersionDataRequest) request;

        //get the vcy to delete from the request
        VersionClassYearDelete vcyDelete = req.getVcyDelete();

        CoreDatasource ds = application.getCoreDataSource();

        // A failure here propagates as an exception, so the response below is built only after the
        // delete call returns normally.
        ds.deleteVersionData(application, connection, session, locale, vcyDelete);

        //return
        return (new DeleteVersionDataResponse(vcyDelete) );
    } //end of processRequest

} //end of DeleteVersionDataResponder
