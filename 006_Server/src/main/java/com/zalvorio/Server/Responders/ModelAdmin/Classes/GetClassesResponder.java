/*
 * Loads the full ClassSet visible to the session's user. When the client asks for locks, it locks
 * for this session each class in the set whose context-1 security level is at least 4. The set is
 * returned whether or not locks were requested.
 */
package com.zalvorio.Server.Responders.ModelAdmin.Classes;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassSet;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Interfaces.Lockable;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Classes.GetClassesRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Classes.GetClassesResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;
import java.util.Vector;

public class GetClassesResponder implements Responder
{
	public Response processRequest( Request request, Application application, DBConnection connection, 
								Locale locale, Session session ) throws Exception
	{
		if( !(request instanceof GetClassesRequest) )
			return new GeneralErrorResponse( "S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server" );
		GetClassesRequest req = (GetClassesRequest)request;
	
		ClassSet classSet = application.getCoreDataSource().getClasses( application, connection, session.getUser() );
		
		if( req.isRequestLocks() )
		{
			// lock only classes the user may edit (level 4 or more in context 1)
			Vector<Lockable> lockables = new Vector<Lockable>();
			// Security is read from each outline's own getSecurityAccess, so no datasource query
			// is made per class; a class at level 3 is returned but not locked.
			for( ClassOutline co : classSet.getClasses() )
			{
				ObjectSecurity os = co.getSecurityAccess();
				if( os.getContextSecLevel( 1 ) >= 4 )
					lockables.addElement( co );
			}
				
			// The qualifying classes go to the lock manager in one call, even when the vector is
			// empty.
			application.getLockManager().createObjectLocks( lockables, session, false );
		}
		
		return new GetClassesResponse( classSet );
	}

}
