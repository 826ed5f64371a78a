/*
 * Creates or updates a class view. It sets an administrator flag from the user's major role and
 * rejects the request if another session locks the view's class. It then requires a context-3
 * level that depends on whether the view already exists, and validates the view through its own
 * edit method. Only then does it hand the view to the datasource with the flag.
 */
package com.zalvorio.Server.Responders.ModelAdmin.ClassViews;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.ClassViews.UpdateViewRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.ClassViews.UpdateViewResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class UpdateViewResponder implements Responder
{
	public Response processRequest( Request request, Application application, DBConnection connection, 
								Locale locale, Session session ) throws Exception
	{
		if( !(request instanceof UpdateViewRequest) )
			return new GeneralErrorResponse( "S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server" );
		UpdateViewRequest req = (UpdateViewRequest)request;
	
		View view = req.getView();
		ClassOutline co = view.getClassOutline();
		// major roles 0 and 1 count as security administrators
		boolean isSecAdministrator = false;
		// Example: a major role of 1 sets the flag and 2 leaves it false; the flag only changes
		// what updateView is told, not the checks below.
		if( session.getUser().getMajorRole() <= 1 )
			isSecAdministrator = true;
		
		if( application.getLockManager().isObjectLockedByAnotherSession( co, session ) )
			return new GeneralErrorResponse( "S-0012", "ERR-S-0012", co.getClassId(), null, "Server" );

		CoreDatasource ds = application.getCoreDataSource();

		// new views need level 5 in context 3, existing ones level 4
		boolean exists = ds.isViewExisting( application, connection, view );
		// Security is read for the owning class outline, not for the view.
		ObjectSecurity os = ds.getObjectSecurityForUser( application, connection, session.getUser(), co );
		// Example: a context-3 level of 4 may change an existing view but not create a new one,
		// which needs 5.
		if( !exists && os.getContextSecLevel( 3 ) < 5 )
			return new GeneralErrorResponse( "S-0016", "ERR-S-0016", co.getClassId(), new Exception( os.toString() ), "Server" );
		if( exists &&
		    os.getContextSecLevel( 3 ) < 4 )
			return new GeneralErrorResponse( "S-0016", "ERR-S-0016", co.getClassId(), new Exception( os.toString() ), "Server" );
			
		StringBuffer editErrors = new StringBuffer();
		// When edit returns false, the messages it wrote into editErrors become the error text and
		// nothing is stored.
		if( !view.edit( editErrors ) )
			return new GeneralErrorResponse( "S-0017", "ERR-S-0017", editErrors.toString(), null, "Server" );
			
		ds.updateView( application, connection, session.getUser(), view, isSecAdministrator );
		
		return new UpdateViewResponse();
	}
}
