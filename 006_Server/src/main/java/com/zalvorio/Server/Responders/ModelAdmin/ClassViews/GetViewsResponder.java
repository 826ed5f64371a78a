/*
 * Answers a request for the views of one class. After checking the request type, it asks the core
 * datasource for the views of the given ClassOutline as seen by the session's user, then replies
 * with that same outline object.
 */
package com.zalvorio.Server.Responders.ModelAdmin.ClassViews;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.ClassViews.GetViewsRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.ClassViews.GetViewsResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class GetViewsResponder implements Responder
{
	public Response processRequest( Request request, Application application, DBConnection connection, 
								Locale locale, Session session ) throws Exception
	{
		if( !(request instanceof GetViewsRequest) )
			return new GeneralErrorResponse( "S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server" );
		GetViewsRequest req = (GetViewsRequest)request;
	
		ClassOutline co = req.getClassOutline();
		// Nothing is read back from getViews; the response carries the outline that was passed in.
		// This responder itself does no lock or security check.
		application.getCoreDataSource().getViews( application, connection,session.getUser(), co, false, null );
		
		return new GetViewsResponse( co );
	}
}
