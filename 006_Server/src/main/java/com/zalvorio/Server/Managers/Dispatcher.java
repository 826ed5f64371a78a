package com.zalvorio.Server.Managers;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.ResponseBatch;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Managers.MemoryManager.MemoryLowException;
import com.zalvorio.Server.Managers.MemoryManager.ThreadMemoryWatchDog;
import com.zalvorio.Server.Responders.Responder;

import java.util.Iterator;
import java.util.Locale;

public class Dispatcher {
	
	/**
	 * Validates application state, version, user and session, then runs each request through its
	 * responder and returns one response batch; null input gives null.
	 */
	public static ResponseBatch dispatch(RequestBatch requestBatch, Application application, ThreadMemoryWatchDog mm) throws Exception
	{
		if (requestBatch == null) return null; 
		Locale locale = requestBatch.getLocale();		
		
        // Rejections of session keep-alive pings are not logged
		boolean logErrors = true;
		if (requestBatch.getRequestDescription().equals("Keep Session Alive")) logErrors = false;
		
		if (!application.isApplicationInitialized())
		{
			GeneralErrorResponse error = new GeneralErrorResponse("S-0001", "ERR-S-0001", "Application not initialized - refer to server log", null, "Server");
			if (logErrors) application.log(requestBatch.getRequestDescription() + " Request rejected because application not initialized");
			ResponseBatch rb = new ResponseBatch(error,true,requestBatch.seal());
			return rb;			
		}
		if (!requestBatch.getVersion().equals(application.getVersion()))
		{
			GeneralErrorResponse error = new GeneralErrorResponse("S-0002", "ERR-S-0002", requestBatch.getVersion() + " "+ application.getVersion(), null, "Server");
			if (logErrors) application.log(requestBatch.getRequestDescription() + " Request rejected because version out of sync");
			ResponseBatch rb = new ResponseBatch(error,true,requestBatch.seal());
			return rb;			
		}		
		
		DBConnection connection = null;
		// The batch's connection behavior decides whether a connection is opened and whether it
		// auto-commits.
		if (requestBatch.getDbConnectionBehavior() != RequestBatch.DB_NO_CONNECTION) 
		{
		   try {
			   connection = application.createConnection();
	 		   if (requestBatch.getDbConnectionBehavior() == RequestBatch.DB_AUTO_COMMIT)
				   connection.setAutoCommit(true);
		       else
	   			   connection.setAutoCommit(false);
		       
		   }
		   catch (Exception ex)
		   {
			   GeneralErrorResponse error = new GeneralErrorResponse("S-0008", "ERR-S-0008", "", ex, "Server");
			   application.log(requestBatch.getRequestDescription() + " Request rejected because DB connection not created");
			   application.log(ex);			   
			   ResponseBatch rb = new ResponseBatch(error,true,requestBatch.seal());
			   return rb;			   
		   }
		}

		// Empty area list so this first validation checks credentials only, not application areas.
		int[] areas = new int[1]; areas[0] = 0;
		
		boolean isUserValid = true;
		boolean isUserExists = true;
		User user = new User(requestBatch.getUserName(),requestBatch.getPassword());				
		try {
		// Always check the user against the data source, in addition to the session information
		User sysUser = application.getCoreDataSource().getUser(application,connection,user);
		if (sysUser == null)
		{
			isUserValid = false;
			isUserExists = false;
		}
		else
		{
			// This checks the passed in user and password against the stored user and the session
			Session xsession = application.getSessionManager().getSession(new Session(requestBatch.getSessionNo(),sysUser));
			if (!sysUser.validate(user, xsession, areas, true))
			{
				isUserValid = false;
			}
			user = sysUser;
		}
		
		Session session = new Session(requestBatch.getSessionNo(),user);
		boolean isSessionValid = application.getSessionManager().validateSession(session,areas);
		
		if (isSessionValid)
		{
			// use the session held by the session manager
			session = application.getSessionManager().getSession(session);
		}
		
		requestBatch.setSession(session);
		
		ResponseBatch respBatch = new ResponseBatch(requestBatch.seal());
		
		// Usage count is incremented before processing and decremented after the loop, even when
		// an exception escapes it.
		application.getSessionManager().updateUsageCount(session, SessionManager.INCREMENT_USAGE); // increment count for the session
		try {
		
        // Main loop of requests to process 
		Iterator reqIterator = requestBatch.getRequests().iterator();
		while(reqIterator.hasNext())
		{
			Request request =(Request)reqIterator.next();
			
			try {
				
				// A nonexistent user is rejected for every request, even those not requiring a
				// valid user.
				if ((isUserValid || !request.requireValidUser()) && (isUserExists))
				{
		
					// check session
					if (isSessionValid || !request.requireValidSession())
					{
						// check major role
						if (request.getMajorRoleRequirement() < user.getMajorRole())
						{
						   respBatch.addResponse(new GeneralErrorResponse("S-0009", "ERR-S-0009", requestBatch.getRequestDescription(), null, "Server"),true);
						   if (logErrors) application.log(requestBatch.getRequestDescription() + " Request rejected because user does not have required major role " + user.getUserName());
						}
						else
						{
			
							// check application areas
							boolean appOK = user.validate(user,session, request.getApplicationAreas(),false);
							if (appOK)
							{
								if (connection != null) connection.setSessionInfo(session);
								String responderClass = request.getResponderClass();					
								// Responder is loaded by name without initialization and must be a
								// Responder subclass.
								Responder responder = Class.forName(responderClass, false, Dispatcher.class.getClassLoader()).asSubclass(Responder.class).newInstance();					
								Response response =  responder.processRequest(request, application, connection, locale, session);					
								respBatch.addResponse(response,response.isError());
								// With per-request commit, each successful request is committed
								// before the next runs.
								if ((connection != null) && (requestBatch.getDbConnectionBehavior() == RequestBatch.DB_COMMIT_AFTER_EACH_REQUEST))
								{
									connection.commit();								
								}
							}
							else
							{
								respBatch.addResponse(new GeneralErrorResponse("S-0010", "ERR-S-0010", requestBatch.getRequestDescription(), null, "Server"),true);
								if (logErrors) application.log(requestBatch.getRequestDescription() + " Request rejected because user does not have required app areas or user is not active " + user.getUserName());
							}
			
						}
					}
					else
					{
						respBatch.addResponse(new GeneralErrorResponse("S-0003", "ERR-S-0003", "", null, "Server"),true);
						if (logErrors) application.log(requestBatch.getRequestDescription() + " Request rejected because session not valid " + user.getUserName());
					}
				}
				else
				{
					   respBatch.addResponse(new GeneralErrorResponse("S-0004", "ERR-S-0004", "User could not be authenticated", null, "Server"),true);
					   if (logErrors) application.log(requestBatch.getRequestDescription() + " Request rejected because user not authenticated " + user.getUserName());
				}
			}
			catch (Exception ex)
			{
				// A failure rolls back and records an error for this request; later requests still
				// run unless the watchdog interrupted the thread.
				cleanupFailure(application,connection,request,requestBatch,respBatch,ex,mm);
				if (mm.isThreadInterrupted()) break;
			}
			
		}

		// update session 
		} finally {
		application.getSessionManager().updateUsageCount(session, SessionManager.DECREMENT_USAGE); // decrement count for the session
		}


		if (connection != null)
		{
			// All-requests commit happens only after the loop, so earlier failures' rollbacks
			// cover everything uncommitted.
			if (requestBatch.getDbConnectionBehavior() == RequestBatch.DB_COMMIT_AFTER_ALL_REQUESTS)
			{
				connection.commit();
			}
		}

		// add any server message which are in the application somewhere to the response
		respBatch.setMessage(application.getDispatchMessage());
		// The dispatch message is cleared after copying so it is delivered once.
		application.setDispatchMessage(null);

		return respBatch;
		} finally {
			if (connection != null) connection.close();
		}
										
	}
	
	
	/**
	 * Rolls back non-auto-commit work, logs the failure and adds an S-0007 error response.
	 */
	private static void cleanupFailure(Application application, DBConnection connection, 
			                           Request request, RequestBatch requestBatch, ResponseBatch respBatch, Throwable ex, 
			                           ThreadMemoryWatchDog mm)
	{
		// rollback any changes made so far - of course only for updates which have not been
		// committed and will be only if the AutoCommit is off
		if (connection != null)
		{
		   if (requestBatch.getDbConnectionBehavior() != RequestBatch.DB_AUTO_COMMIT)
			   connection.rollback();
		}
		
		String message = "ERR-S-0007";

		// see if it was because the watchdog processor killed the thread due to lack of memory
		if (mm.isThreadInterrupted())
		{
			// report a memory exception with the original stack trace instead of the original exception
			Exception mex = new MemoryLowException();
			// The memory exception keeps the original stack trace so the failure point stays
			// visible.
			mex.setStackTrace(ex.getStackTrace());
			ex = mex;
			message = requestBatch.getRequestDescription() + " " + "Request interrupted because of lack of memory on server. " +
				      "Please try again and if unsuccessful contact your System Administrator";
		}
		
		// log error on Server
		application.log(requestBatch.getRequestDescription() + " Request failed");
		application.log(ex);

		// for the client we just send the stack trace and message but send back a "basic" exception
		// in order to limit what is sent to the client
		Exception exx = new Exception(ex.getMessage()); 
		exx.setStackTrace(ex.getStackTrace());
		
		respBatch.addResponse(new GeneralErrorResponse("S-0007", message, request.getResponderClass().toString(), exx, "Server"),true);
	}

	
}
