/*
 * Fetches the import set for the session's user from the core data source and returns it to the
 * client. When the request asks for locks, it first scans the set and gathers into a Vector each
 * import whose ObjectSecurity reports getContextSecLevel(1) of at least 4. That whole list then
 * goes to the lock manager in a single createObjectLocks call before the response is built.
 * Filtering affects only which imports are locked, never which are returned.
 */
package com.zalvorio.Server.Responders.ModelAdmin.Interfaces;

import com.zalvorio.ClientServer.Data.ModelAdmin.Interfaces.Import;
import com.zalvorio.ClientServer.Data.ModelAdmin.Interfaces.ImportSet;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Interfaces.Lockable;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Interfaces.GetImportsRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Interfaces.GetImportsResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;
import java.util.Vector;

public class GetImportsResponder implements Responder
{
	public Response processRequest(Request request, Application application, DBConnection connection, Locale locale, Session session) throws Exception
	{
		if (!(request instanceof GetImportsRequest))
		{
			// Any other request type gets an error response naming its runtime class, rather than
			// failing on the cast below.
			return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
		}
		GetImportsRequest req = (GetImportsRequest) request;
		ImportSet importSet = application.getCoreDataSource().getImports(application, connection, session.getUser());
		if (req.isRequestLocks())
		{
			// Candidates are collected first so all locks are requested in one call; if none
			// qualify, an empty vector is still passed.
			Vector<Lockable> lockables = new Vector<Lockable>();
			for (Import imp : importSet.getImports())
			{
				ObjectSecurity os = imp.getSecurityAccess();
				// An import without a security object is never locked but still appears in the
				// response.
				if (os != null)
				{
					// lock only imports the user may edit
					if (os.getContextSecLevel(1) >= 4)
						lockables.addElement((Lockable) imp);
				}
			}
			// Runs before the response exists, so a failure here propagates out of processRequest
			// and the client receives no import set.
			application.getLockManager().createObjectLocks(lockables, session, false);
		}
		// The full set is returned; for example, imports with levels 4 and 2 plus one with null
		// security yield one lock and three returned imports.
		return new GetImportsResponse(importSet);
	}
}
