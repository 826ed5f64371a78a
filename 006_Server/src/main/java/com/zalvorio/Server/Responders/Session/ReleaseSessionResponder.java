package com.zalvorio.Server.Responders.Session;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.Session.ReleaseSessionResponse;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

/**
 * Releases the caller's own session. No type check is made because the request content is never
 * read.
 */
public class ReleaseSessionResponder implements Responder {

	/**
	 Called by a request batch to process a request.
	
	 @param request the request
	 @param application the Application
	 @param db the database connection
	 @param locale the calling Locale
	 @param session the logged in session
	 @return the Response
	*/
	@Override
	public Response processRequest(Request request, Application application, DBConnection db, Locale locale,
		Session session) throws Exception {
		application.getSessionManager().releaseSession(session);
		// The session number is read after the release from the same object, so the client learns
		// which session ended.
		return new ReleaseSessionResponse(session.getSessionNo());
	}

}
