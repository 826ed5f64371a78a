/*
 * Builds client-side request batches for system administration data (executable objects, app
 * modules, users, locale strings, add-ins, free-form reports and system updates), sends them
 * through the supplied ClientToServerPipe, and passes each response batch to the application's
 * error manager before reading the first response. Every method follows the same sequence: ask the
 * session manager for a RequestBatch with a commit mode, set a description, send it, then check
 * for errors. The read methods send one request in an auto-commit or no-connection batch and
 * return null, false or an empty list on error. The write methods use
 * DB_COMMIT_AFTER_ALL_REQUESTS, queue deletes before updates where both are given, and return
 * false on error. The only field is the Application reference; the user and add-in updates also
 * change per-object updated flags, and a user update may refresh the session's stored password.
 */
package com.zalvorio.Client.Transactions.CoreTransactions;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Transactions.ClientToServerPipe;
import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.ClientServer.Data.Locale.LocaleString;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.ClientServer.Data.SystemAdmin.AppModule;
import com.zalvorio.ClientServer.Data.SystemAdmin.ExecutableObject;
import com.zalvorio.ClientServer.Data.SystemAdmin.SystemUpdate;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;
import com.zalvorio.ClientServer.RequestResponse.ResponseBatch;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.DeleteAddInRequest;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.DeleteExecutableObjectRequest;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.DeleteLocaleStringRequest;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.DeleteUserRequest;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.DuplicateUserRequest;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.DuplicateUserResponse;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.GetAddInsRequest;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.GetAddInsResponse;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.GetAllLocaleInfoRequest;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.GetAllLocaleInfoResponse;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.GetAvailableAppModulesRequest;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.GetAvailableAppModulesResponse;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.GetEMailListRequest;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.GetEMailListResponse;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.GetExecutableObjectsRequest;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.GetExecutableObjectsResponse;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.GetFreeFormReportsRequest;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.GetFreeFormReportsResponse;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.GetUpdatesRequest;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.GetUpdatesResponse;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.GetUsersRequest;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.GetUsersResponse;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.UpdateAddInRequest;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.UpdateAvailableAppModulesRequest;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.UpdateExecutableObjectRequest;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.UpdateFreeFormReportsRequest;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.UpdateLocaleStringRequest;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.UpdateUserRequest;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.UpdateUserResponse;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/**
 * Stateless apart from the Application, so one instance can serve many calls with different pipes.
 */
public class SystemAdminTransactions {
	
	/**
	 * Supplies the session manager that creates batches and the error manager that checks
	 * responses; updateUsers and updateOwnPassword use their own application parameter instead of
	 * this field.
	 */
	private Application application;
	
	public SystemAdminTransactions(Application application) {
		this.application = application;
	}
	
	/**
	 * Returns the whole response rather than an extracted list, so callers read its fields
	 * themselves; returns null when errors are reported.
	 */
	public GetExecutableObjectsResponse getExecutableObjects(ClientToServerPipe pipe) {
		// Create transaction
        GetExecutableObjectsRequest req;
        req = new GetExecutableObjectsRequest();
        // A single-request batch in DB_AUTO_COMMIT mode, the pattern the other read methods copy.
        RequestBatch reqBatch = this.application.getSessionManager().createRequestBatch(req, RequestBatch.DB_AUTO_COMMIT);
        reqBatch.setRequestDescription("Get Executable Objects");
        
        // Send transaction
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
        // A true result from processErrors is treated as failure; the error manager sees the batch
        // before anything is read from it.
        if (this.application.getErrorManager().processErrors(respBatch)) {
            return null;
        }
        
        // The cast assumes the first response has this type; any other type would throw
        // ClassCastException.
        return (GetExecutableObjectsResponse)respBatch.getFirstResponse();
	}

	/**
	 * Both vectors are raw, so every element must be an ExecutableObject or the cast throws. If
	 * nothing is deleted and nothing has changed, an empty batch is still sent.
	 */
	public boolean updateExecutableObjects(ClientToServerPipe pipe, Vector exObjectsDeletes, Vector exObjectsUpdates) {
		// Form request batch from user output
        RequestBatch reqBatch = this.application.getSessionManager().createRequestBatch(RequestBatch.DB_COMMIT_AFTER_ALL_REQUESTS);
        reqBatch.setRequestDescription("Update Executable Objects");
        Enumeration e;

        // Delete all deleted ex objects
        e = exObjectsDeletes.elements();
        while (e.hasMoreElements()) {
        	ExecutableObject eo = (ExecutableObject)e.nextElement();
            DeleteExecutableObjectRequest req = new DeleteExecutableObjectRequest(eo);
            reqBatch.addRequest(req);
        }
        
        // Add all updated or new ex objects 
        e = exObjectsUpdates.elements();
        while (e.hasMoreElements()) {
        	ExecutableObject eo = (ExecutableObject)e.nextElement();
            // Unlike users and add-ins, the changed flag is not reset here after queuing or after
            // a successful send.
            if (!eo.isChanged()) continue; // Don't update unchanged objects

            UpdateExecutableObjectRequest req = new UpdateExecutableObjectRequest(eo);
            reqBatch.addRequest(req);
        }

        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
        if (this.application.getErrorManager().processErrors(respBatch)) {
            return false; // Don't save any updates to the model
        }

    	return true;
	}
	
	/**
	 * Unwraps the response and returns only its module vector, or null on error.
	 */
	public Vector<AppModule> getAvailableAppModules(ClientToServerPipe pipe) {
		// Create transaction
        GetAvailableAppModulesRequest req = new GetAvailableAppModulesRequest();
        RequestBatch reqBatch = this.application.getSessionManager().createRequestBatch(req, RequestBatch.DB_AUTO_COMMIT);
        reqBatch.setRequestDescription("Get Available App Modules");
        
        // Send transaction
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
        if (this.application.getErrorManager().processErrors(respBatch)) {
            return null;
        }
        
        return ((GetAvailableAppModulesResponse)respBatch.getFirstResponse()).getAppModules();
	}

	/**
	 * Every module in the vector is sent, with no change filter and no delete requests.
	 */
	public boolean updateAvailableAppModules(ClientToServerPipe pipe, Vector appModules) {
		// Form request batch from user output
        RequestBatch reqBatch = this.application.getSessionManager().createRequestBatch(RequestBatch.DB_COMMIT_AFTER_ALL_REQUESTS);
        reqBatch.setRequestDescription("Update Available App Modules");
        Enumeration e;

        e = appModules.elements();
        while (e.hasMoreElements()) {
        	AppModule am = (AppModule)e.nextElement();
            UpdateAvailableAppModulesRequest req = new UpdateAvailableAppModulesRequest(am);
            reqBatch.addRequest(req);
        }               

        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
        if (this.application.getErrorManager().processErrors(respBatch)) {
            return false; // Don't save any updates to the model 
        }
        
    	return true;
	}
	
	/**
	 * The lock and includePasswords flags are passed straight into the request; this batch uses
	 * DB_NO_CONNECTION rather than the auto-commit mode of most reads.
	 */
	public GetUsersResponse getUsers(ClientToServerPipe pipe, boolean lock, boolean includePasswords) {
		// Create transaction
        GetUsersRequest req = new GetUsersRequest(lock, includePasswords);
        RequestBatch reqBatch = this.application.getSessionManager().createRequestBatch(req, RequestBatch.DB_NO_CONNECTION);
        reqBatch.setRequestDescription("Get Users");
        
        // Send transaction
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
        if (this.application.getErrorManager().processErrors(respBatch)) {
            return null;
        }
        
        return (GetUsersResponse)respBatch.getFirstResponse();
	}
	
	/**
	 * Returns the response's getUsers() vector as a raw Vector, or null on error.
	 */
	public Vector getEMailList(ClientToServerPipe pipe) {
		// Create transaction
		GetEMailListRequest req = new GetEMailListRequest();
        RequestBatch reqBatch = this.application.getSessionManager().createRequestBatch(req, RequestBatch.DB_NO_CONNECTION);
        reqBatch.setRequestDescription("Get E-Mail List");
        
        // Send transaction
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
        if (this.application.getErrorManager().processErrors(respBatch)) {
            return null;
        }
        
        return ((GetEMailListResponse)respBatch.getFirstResponse()).getUsers();
	}
	
	/**
	 * Example: users A (updated), B (not updated) and C (updated) produce update requests for A
	 * and C only, and their flags are cleared. If the send fails, A and C are flagged again and B
	 * is left as it was.
	 */
	public boolean updateUsers(ClientToServerPipe pipe, Application application, Vector userDeletes, Vector users) {
		RequestBatch reqBatch = application.getSessionManager().createRequestBatch(RequestBatch.DB_COMMIT_AFTER_ALL_REQUESTS);
        reqBatch.setRequestDescription("Update Users");
        
        // Form request batch from user output
        Enumeration e;
        
        // Delete all deleted users
        User sessionUser = null;
        // Delete requests are queued before update requests, so the batch carries them in that
        // order.
        e = userDeletes.elements();
        while (e.hasMoreElements()) {
            User user = (User)e.nextElement();
            DeleteUserRequest req = new DeleteUserRequest(user);
            reqBatch.addRequest(req);
        }
        
        // Add all updated or new users 
        Vector<User> updatedUsers = new Vector<User>();
        e = users.elements();
        while (e.hasMoreElements()) {
            User user = (User)e.nextElement();
            // The updated flag is cleared as each request is queued, before the batch is sent, and
            // set again if the send fails.
            if (!user.isUpdated()) continue; // Don't update unchanged users

            UpdateUserRequest req = new UpdateUserRequest(user);
            user.setIsUpdated(false);
            updatedUsers.add(user);
            reqBatch.addRequest(req);
            // Compared with equals against the session manager's user; if several entries match,
            // the last one queued is the one kept.
            if (user.equals(application.getSessionManager().getUser())) sessionUser = user;
        }
        
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
        if (application.getErrorManager().processErrors(respBatch)) {
            // Restores the flags so the same users are resent on the next attempt.
            for (User user : updatedUsers) user.setIsUpdated(true);
            return false; // Don't save any updates to the model 
        }
        
        // Reset current user password if changed
        if (sessionUser != null) {
        	// The password is copied whenever the session user was in the batch, whether or not it
        	// differs, so the session object matches what was just saved.
        	User user = application.getSessionManager().getUser();
            user.setPassword(sessionUser.getPassword());
            
            // Reset password in session manager if changed
        	application.getSessionManager().setConnectedPassword(sessionUser.getPassword());
        }
        
    	return true;
	}

	/**
	 * Sends a new User built only from the current user name and the new password. It returns true
	 * only when no errors are reported, the first response is an UpdateUserResponse and
	 * isUpdatedOK is true; only then is application.changePassword called.
	 */
	public boolean updateOwnPassword(ClientToServerPipe pipe, Application application, String newPassword) {
		User user = application.getSessionManager().getUser();
		User nUser = new User(user.getUserName(), newPassword);

		RequestBatch reqBatch = application.getSessionManager().createRequestBatch(RequestBatch.DB_COMMIT_AFTER_ALL_REQUESTS);
        reqBatch.setRequestDescription("Update Own Password");
        
        UpdateUserRequest req = new UpdateUserRequest(nUser, true);
        reqBatch.addRequest(req);
        
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
        // On error it returns before the response is inspected, so the application's password
        // stays unchanged.
        if (application.getErrorManager().processErrors(respBatch)) return false; // Don't save any updates to the model 
        
        // The instanceof check also rejects a null first response, which falls through to false.
        if (respBatch.getFirstResponse() instanceof UpdateUserResponse) {
        	UpdateUserResponse resp = (UpdateUserResponse)respBatch.getFirstResponse();
        	if (!resp.isUpdatedOK()) return false;
            application.changePassword(newPassword);
        	return true;
        }
        
        return false;
	}

	/**
	 * Returns the whole locale response, or null on error.
	 */
	public GetAllLocaleInfoResponse getAllLocaleStrings(ClientToServerPipe pipe) {
		// Create transaction
        GetAllLocaleInfoRequest req = new GetAllLocaleInfoRequest();
        RequestBatch reqBatch = this.application.getSessionManager().createRequestBatch(req, RequestBatch.DB_AUTO_COMMIT);
        reqBatch.setRequestDescription("Get All Locale Strings");
        
        // Send transaction
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
        if (this.application.getErrorManager().processErrors(respBatch)) {
            return null;
        }
        
        return (GetAllLocaleInfoResponse)respBatch.getFirstResponse();
	}
		
	/**
	 * Unlike executable objects and users, every string in updates is sent, with no change filter;
	 * deletes go into the batch first.
	 */
	public boolean updateLocaleStrings(ClientToServerPipe pipe, Vector deletes, Vector updates) {
		Enumeration e;
		
		// Form request batch from user strings
		RequestBatch reqBatch = this.application.getSessionManager().createRequestBatch(RequestBatch.DB_COMMIT_AFTER_ALL_REQUESTS);
        reqBatch.setRequestDescription("Update Locale Strings");

		// Delete all deleted strings
        e = deletes.elements();
        while (e.hasMoreElements()) {
        	LocaleString ls = (LocaleString)e.nextElement();
            DeleteLocaleStringRequest req = new DeleteLocaleStringRequest(ls);
            reqBatch.addRequest(req);
        }

	    // Add all updated or new strings
        e = updates.elements();
        while (e.hasMoreElements()) {
        	LocaleString ls = (LocaleString)e.nextElement();

            UpdateLocaleStringRequest req = new UpdateLocaleStringRequest(ls);
            reqBatch.addRequest(req);
        }

        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
        if (this.application.getErrorManager().processErrors(respBatch)) {
            return false; // Don't save any updates to the model 
        }
        
    	return true;
	}

	/**
	 * Returns the whole add-in response, or null on error.
	 */
	public GetAddInsResponse getAddIns(ClientToServerPipe pipe) {
		// Create transaction
        GetAddInsRequest req = new GetAddInsRequest();
        RequestBatch reqBatch = this.application.getSessionManager().createRequestBatch(req, RequestBatch.DB_AUTO_COMMIT);
        reqBatch.setRequestDescription("Get AddIns");
        
        // Send transaction
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
        if (this.application.getErrorManager().processErrors(respBatch)) {
            return null;
        }
        
        return (GetAddInsResponse)respBatch.getFirstResponse();
	}
	
	/**
	 * Works like updateUsers: unchanged add-ins are skipped, and the updated flag is cleared
	 * before sending and set again if the batch fails.
	 */
	public boolean updateAddIns(ClientToServerPipe pipe, Vector<AddIn>addInDeletes, Vector<AddIn>addIns) {
		// Form request batch from user output
        RequestBatch reqBatch = this.application.getSessionManager().createRequestBatch(RequestBatch.DB_COMMIT_AFTER_ALL_REQUESTS);
        reqBatch.setRequestDescription("Update AddIns");
        
        // Delete all deleted add ins
        for (AddIn addIn: addInDeletes) {
            DeleteAddInRequest req = new DeleteAddInRequest(addIn);
            reqBatch.addRequest(req);
        }
        
        // Add all updated or new add ins 
        Vector<AddIn> updatedAddIns = new Vector<AddIn>();
        for (AddIn addIn: addIns) {
            if (!addIn.isUpdated()) continue; // Don't update unchanged add ins

            UpdateAddInRequest req = new UpdateAddInRequest(addIn);
            addIn.setIsUpdated(false);
            updatedAddIns.add(addIn);
            reqBatch.addRequest(req);
        }               

        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
        if (this.application.getErrorManager().processErrors(respBatch)) {
            // Only add-ins whose flag was cleared in this call are flagged again.
            for (AddIn addIn: updatedAddIns) addIn.setIsUpdated(true);
            return false; // Don't save any updates to the model 
        }
        
    	return true;
	}
	
	//Free Form Report Transactions
	public GetFreeFormReportsResponse getFreeFormReports(ClientToServerPipe pipe, boolean requestLock) {
		// Create transaction
        GetFreeFormReportsRequest req = new GetFreeFormReportsRequest(requestLock);
        RequestBatch reqBatch = this.application.getSessionManager().createRequestBatch(req, RequestBatch.DB_AUTO_COMMIT);
        reqBatch.setRequestDescription("Get Reports");
        
        // Send transaction
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
        if (this.application.getErrorManager().processErrors(respBatch)) {
            return null;
        }
        
        return (GetFreeFormReportsResponse)respBatch.getFirstResponse();
	}
	
	/**
	 * Both lists travel in one UpdateFreeFormReportsRequest instead of one request per item.
	 */
	public boolean updateFreeFormReports(ClientToServerPipe pipe, List<FreeFormReport> reportDeletes, List<FreeFormReport> reports) {
		// Create transaction
        UpdateFreeFormReportsRequest req = new UpdateFreeFormReportsRequest(reportDeletes, reports);
        RequestBatch reqBatch = this.application.getSessionManager().createRequestBatch(req, RequestBatch.DB_COMMIT_AFTER_ALL_REQUESTS);
        reqBatch.setRequestDescription("Update Reports");
        
        // Send transaction
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
        if (this.application.getErrorManager().processErrors(respBatch)) {
            return false;
        }
        // Change flags are cleared only after a successful save, so a failed one is sent again.
        for (FreeFormReport report: reports) {
        	// Both flags are cleared on every report in the list, including reports that were not
        	// changed; deleted reports are not touched.
        	report.setChanged(false);
        	report.setSequenceChanged(false);
        }
        
        return true;
	}
	
	/**
	 * Sent in DB_AUTO_COMMIT mode; returns the response's isDone value, or false when errors are
	 * reported.
	 */
	public boolean duplicateUser(ClientToServerPipe pipe, User existingUser, User newUser) {
		// Create transaction
        DuplicateUserRequest req = new DuplicateUserRequest(existingUser, newUser);
        
        RequestBatch reqBatch = this.application.getSessionManager().createRequestBatch(req, RequestBatch.DB_AUTO_COMMIT);
        reqBatch.setRequestDescription("Duplicate User");

        // Send transaction
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
        if (this.application.getErrorManager().processErrors(respBatch)) {
            return false;
        }
        
        return ((DuplicateUserResponse)respBatch.getFirstResponse()).isDone();
	}

	/**
	 * Never returns null: errors and unexpected responses both produce a new empty ArrayList.
	 */
	public List<SystemUpdate> getSystemUpdates(ClientToServerPipe pipe) {
		// Create transaction
        GetUpdatesRequest req = new GetUpdatesRequest();
        RequestBatch reqBatch = this.application.getSessionManager().createRequestBatch(req, RequestBatch.DB_AUTO_COMMIT);
        reqBatch.setRequestDescription("Get System Updates");
        
        // Send transaction
        ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
        if (this.application.getErrorManager().processErrors(respBatch)) {
            return new ArrayList<SystemUpdate>();
        }
        
        // The instanceof check also covers a null first response.
        if (respBatch.getFirstResponse() instanceof GetUpdatesResponse) {
        	return ((GetUpdatesResponse)respBatch.getFirstResponse()).getUpdates();
        }
        
        return new ArrayList<SystemUpdate>();
		
	}
}
