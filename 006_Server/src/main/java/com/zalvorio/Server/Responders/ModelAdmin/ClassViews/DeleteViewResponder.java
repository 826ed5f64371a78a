/*
 * Handles a request to delete a class view. It rejects the wrong request type and refuses when
 * another session holds the lock on the view's class. A view that no longer exists counts as
 * already deleted. Otherwise it checks the user's object security on that class, then removes the
 * view and its object security record. Each refusal comes back as a GeneralErrorResponse, and
 * success as an empty DeleteViewResponse.
 */
package com.zalvorio.Server.Responders.ModelAdmin.ClassViews;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.ClassViews.DeleteViewRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.ClassViews.DeleteViewResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class DeleteViewResponder implements Responder
{
	public Response processRequest( Request request, Application application, DBConnection connection, 
								Locale locale, Session session ) throws Exception
	{
		// Guarding the cast turns a misrouted request into an error response instead of a
		// ClassCastException.
		if( !(request instanceof DeleteViewRequest) )
			return new GeneralErrorResponse( "S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server" );
		DeleteViewRequest req = (DeleteViewRequest)request;
	
		View view = req.getView();
		
		// The lock is checked on the owning ClassOutline, not on the view itself.
		if( application.getLockManager().isObjectLockedByAnotherSession( view.getClassOutline(), session ) )
			return new GeneralErrorResponse( "S-0012", "ERR-S-0012", view.getClassOutline().getClassId(), null, "Server" );
		
		CoreDatasource ds = application.getCoreDataSource();

		boolean exists = ds.isViewExisting( application, connection, view );
		// A missing view returns success before any security check, so a repeated delete also
		// succeeds.
		if( !exists )
			return new DeleteViewResponse();
		
		// deleting a view needs security level 7 in context 3
		ObjectSecurity os = ds.getObjectSecurityForUser( application, connection, session.getUser(), view.getClassOutline() );
		if( os.getContextSecLevel( 3 ) < 7 )
			return new GeneralErrorResponse( "S-0016", "ERR-S-0016", view.getClassOutline().getClassId(), new Exception( os.toString() ), "Server" );
		
		// The view is removed before its object security; if deleteView throws, the exception
		// propagates and the security entry is left in place.
		ds.deleteView( application, connection, view, true );
		ds.deleteObjectSecurity( application, connection, view );
		
		return new DeleteViewResponse();
	}

}
