/*
 * Runs messenger operations against the server, each as a batch holding one request, built by the
 * session manager with DB_NO_CONNECTION and sent through the pipe the caller passes in. Each of
 * the five operations labels its batch, sends it and waits for the reply, then reads only the
 * first response, falling back to an empty or default value when that response is not the expected
 * type. All operations except getMessages hand the reply to the error manager; getMessages returns
 * null on errors instead. getMessages also writes server settings into the MessengerParams object
 * the caller passes in.
 */
package com.zalvorio.Client.Transactions.CoreTransactions;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Transactions.ClientToServerPipe;
import com.zalvorio.ClientServer.Data.Messenger.Message;
import com.zalvorio.ClientServer.Data.Messenger.MessengerParams;
import com.zalvorio.ClientServer.Data.Messenger.MessengerUser;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.RequestResponse.Messenger.GetMessengerMessagesRequest;
import com.zalvorio.ClientServer.RequestResponse.Messenger.GetMessengerMessagesResponse;
import com.zalvorio.ClientServer.RequestResponse.Messenger.GetMessengerParamsRequest;
import com.zalvorio.ClientServer.RequestResponse.Messenger.GetMessengerParamsResponse;
import com.zalvorio.ClientServer.RequestResponse.Messenger.GetMessengerUsersRequest;
import com.zalvorio.ClientServer.RequestResponse.Messenger.GetMessengerUsersResponse;
import com.zalvorio.ClientServer.RequestResponse.Messenger.SendMessengerMessageRequest;
import com.zalvorio.ClientServer.RequestResponse.Messenger.SetMessengerParamsRequest;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.ResponseBatch;

import java.util.Collections;
import java.util.Vector;

public class MessengerTransactions {

	/**
	 * Set once by the constructor; it supplies the session manager that builds batches and the
	 * error manager that handles replies.
	 */
	private Application application;

	public MessengerTransactions(Application application) {
		this.application = application;
	}

	/**
	 * Returns the users sorted with MessengerUser's Comparable ordering, or an empty vector when
	 * the first response is missing or of another type.
	 */
	public Vector<MessengerUser> getUsers(ClientToServerPipe pipe) {
		RequestBatch reqBatch = application.getSessionManager().createRequestBatch(
				new GetMessengerUsersRequest(),
				RequestBatch.DB_NO_CONNECTION);
		reqBatch.setRequestDescription("Get Messenger Users");

		ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
		// Errors are handled here but do not stop the method, which then falls through to the
		// empty vector when no users response came back.
		application.getErrorManager().processErrors(respBatch);

		Response response = respBatch.getFirstResponse();
		if (response instanceof GetMessengerUsersResponse) {
			Vector<MessengerUser> v = ((GetMessengerUsersResponse) response).getUsers();
			// sort users by their natural order
			Collections.sort(v);

			return v;
		}

		return new Vector<MessengerUser>();
	}

	/**
	 * Returns null when the reply contains errors and an empty vector when the first response is
	 * of another type, so callers must check for null separately from empty; on success the
	 * caller's params object is also updated.
	 */
	public Vector<Message> getMessages(ClientToServerPipe pipe, MessengerParams params) {
		// The request is built for the user of the current session, so a session must already
		// exist.
		User currentUser = application.getSessionManager().getSession().getUser();

		RequestBatch reqBatch = application.getSessionManager().createRequestBatch( 
				new GetMessengerMessagesRequest(currentUser), 
				RequestBatch.DB_NO_CONNECTION);
		reqBatch.setRequestDescription("Get Messenger Messages");

		ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
		Response response = respBatch.getFirstResponse();
		// These errors are not passed to the error manager; the caller learns of them only through
		// the null result.
		if (respBatch.containsErrors()) {
			return null;
		}

		if (response instanceof GetMessengerMessagesResponse) {
			GetMessengerMessagesResponse mresponse = ((GetMessengerMessagesResponse) response);

			// copy system messenger params back into the caller's params
			MessengerParams inParams = mresponse.getParams();
			// Only the enabled flag and the poll interval are copied, and params must not be null
			// here or this call throws a NullPointerException.
			params.setEnabled(inParams.isEnabled());
			params.setPollIntervalInSeconds(inParams.getPollIntervalInSeconds());
			
			return mresponse.getMessages();
		}

		return new Vector<Message>();
	}

	/**
	 * Sends one message and returns nothing, so any failure is visible only through the error
	 * manager.
	 */
	public void sendMessage(ClientToServerPipe pipe, Message message) {
		RequestBatch reqBatch = application.getSessionManager().createRequestBatch( 
				new SendMessengerMessageRequest(message),
				RequestBatch.DB_NO_CONNECTION);
		reqBatch.setRequestDescription("Send Messenger Message");

		ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
		application.getErrorManager().processErrors(respBatch);
	}

	/**
	 * Sends the given params to the server; nothing is read back from the reply.
	 */
	public void updateMessengerParams(ClientToServerPipe pipe, MessengerParams params) {

		RequestBatch reqBatch = application.getSessionManager().createRequestBatch( 
				new SetMessengerParamsRequest( params ),
				RequestBatch.DB_NO_CONNECTION);
		reqBatch.setRequestDescription("Update Messenger Params");

		ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
		application.getErrorManager().processErrors(respBatch);
	}

	/**
	 * Returns the server's params, or a new MessengerParams(true, 3) when the first response is
	 * missing or of another type, so callers never receive null.
	 */
	public MessengerParams getMessengerParams(ClientToServerPipe pipe) {

		RequestBatch reqBatch = application.getSessionManager().createRequestBatch( 
				new GetMessengerParamsRequest(),
				RequestBatch.DB_NO_CONNECTION);
		reqBatch.setRequestDescription("Get Messenger Params");

		ResponseBatch respBatch = pipe.sendRequestBatch(reqBatch);
		application.getErrorManager().processErrors(respBatch);

		Response response = respBatch.getFirstResponse();
		if (response instanceof GetMessengerParamsResponse) {
			return ((GetMessengerParamsResponse) response).getParams();
		}

		return new MessengerParams(true, 3);
	}
}
