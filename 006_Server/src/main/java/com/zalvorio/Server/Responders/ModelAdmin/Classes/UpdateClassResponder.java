/*
 * Creates or updates a class definition. The administrator flag comes from the user's major role.
 * After the lock check, a new class is judged by the user's context-0 level on a blank
 * ClassOutline, and an existing class by its own context-1 level. Only after ClassOutline.edit
 * accepts the data does the datasource store it with the user and the flag.
 */
package com.zalvorio.Server.Responders.ModelAdmin.Classes;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Classes.UpdateClassRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Classes.UpdateClassResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class UpdateClassResponder implements Responder
{
	public Response processRequest( Request request, Application application, DBConnection connection, 
								Locale locale, Session session ) throws Exception
	{
		if( !(request instanceof UpdateClassRequest) )
			return new GeneralErrorResponse( "S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server" );
		UpdateClassRequest req = (UpdateClassRequest)request;
	
		ClassOutline co = req.getClassOutline();
		// major roles 0 and 1 count as security administrators
		boolean isSecAdministrator = false;
		// Example: a major role of 0 or 1 sets the flag; 2 or higher leaves it false.
		if( session.getUser().getMajorRole() <= 1 )
			isSecAdministrator = true;
		
		if( application.getLockManager().isObjectLockedByAnotherSession( co, session ) )
			return new GeneralErrorResponse( "S-0012", "ERR-S-0012", co.getClassId(), null, "Server" );

		CoreDatasource ds = application.getCoreDataSource();

		// new classes are checked against the security of an empty class outline in context 0
		boolean exists = ds.isClassExisting( application, connection, co );
		// Both security objects are fetched on every call past the lock check, though each branch
		// below tests only one of them.
		ObjectSecurity us = ds.getObjectSecurityForUser( application, connection, session.getUser(), new ClassOutline( "" ) );
		ObjectSecurity os = ds.getObjectSecurityForUser( application, connection, session.getUser(), co );
		// Example: a user whose blank-outline level in context 0 is 5 cannot create a class, which
		// needs 6, yet may still edit an existing class whose context-1 level for them is 4 or
		// more.
		if( !exists && us.getContextSecLevel( 0 ) < 6 )
			return new GeneralErrorResponse( "S-0016", "ERR-S-0016", co.getClassId(), new Exception( os.toString() ), "Server" );
		if( exists 													&&
		    os.getContextSecLevel( 1 ) < 4 )
			return new GeneralErrorResponse( "S-0016", "ERR-S-0016", co.getClassId(), new Exception( os.toString() ), "Server" );
			
		StringBuffer editErrors = new StringBuffer();
		// When edit returns false, its collected messages are sent back and updateClass is never
		// called.
		if( !co.edit( editErrors ) )
			return new GeneralErrorResponse( "S-0017", "ERR-S-0017", editErrors.toString(), null, "Server" );
			
		ds.updateClass( application, connection, co, session.getUser(), isSecAdministrator );
		
		return new UpdateClassResponse();
	}
}
