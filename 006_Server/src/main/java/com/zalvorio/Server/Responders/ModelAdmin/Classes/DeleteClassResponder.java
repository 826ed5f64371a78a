/*
 * Deletes a class definition. After the request-type check, it refuses if another session holds
 * the class lock and reports success when the class is already gone. It requires the user's
 * security on that class to reach 7 in context 1, then deletes the class and afterwards its object
 * security record.
 */
package com.zalvorio.Server.Responders.ModelAdmin.Classes;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Classes.DeleteClassRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Classes.DeleteClassResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class DeleteClassResponder implements Responder
{
	public Response processRequest( Request request, Application application, DBConnection connection, 
								Locale locale, Session session ) throws Exception
	{
		if( !(request instanceof DeleteClassRequest) )
			return new GeneralErrorResponse( "S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server" );
		DeleteClassRequest req = (DeleteClassRequest)request;
	
		ClassOutline co = req.getClassOutline();
		
		// The lock test runs before the existence test, so a locked class is refused even if it no
		// longer exists.
		if( application.getLockManager().isObjectLockedByAnotherSession( co, session ) )
			return new GeneralErrorResponse( "S-0012", "ERR-S-0012", co.getClassId(), null, "Server" );
		
		CoreDatasource ds = application.getCoreDataSource();

		boolean exists = ds.isClassExisting( application, connection, co );
		// Example: deleting a class twice returns DeleteClassResponse both times; the second call
		// never reaches the security check.
		if( !exists )
			return new DeleteClassResponse();
		
		// deleting a class needs security level 7 in context 1
		ObjectSecurity os = ds.getObjectSecurityForUser( application, connection, session.getUser(), co );
		if( os.getContextSecLevel( 1 ) < 7 )
			return new GeneralErrorResponse( "S-0016", "ERR-S-0016", co.getClassId(), new Exception( os.toString() ), "Server" );
		
		// If deleteClass throws, the exception leaves processRequest and deleteObjectSecurity is
		// not called.
		ds.deleteClass( application, connection, co, true );
		ds.deleteObjectSecurity( application, connection, co );
		
		return new DeleteClassResponse();
	}
}
