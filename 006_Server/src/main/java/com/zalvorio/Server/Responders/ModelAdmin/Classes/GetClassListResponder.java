/*
 * Returns a list of class outlines for the session's user. It checks the request type, passes the
 * request's security context number and include flags straight to the core datasource, and wraps
 * the resulting Vector in a GetClassListResponse.
 */
package com.zalvorio.Server.Responders.ModelAdmin.Classes;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Classes.GetClassListRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Classes.GetClassListResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;
import java.util.Vector;

public class GetClassListResponder implements Responder
{
	public Response processRequest( Request request, Application application, DBConnection connection, 
										Locale locale, Session session ) throws Exception
	{
		if( !(request instanceof GetClassListRequest) )
			return new GeneralErrorResponse( "S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server" );
		GetClassListRequest req = (GetClassListRequest)request;
		
		// Neither value is checked here; their meaning and valid range are whatever getClassList
		// accepts.
		boolean[] includes = req.getIncludes();
		int securityContext = req.getSecurityContext();
		
		// The user comes from the session, not the request, so the list is always computed for the
		// caller.
		Vector<ClassOutline> classOutlines = application.getCoreDataSource().getClassList( application, connection, session.getUser(), securityContext, includes );

		return new GetClassListResponse( classOutlines );
	}
}
