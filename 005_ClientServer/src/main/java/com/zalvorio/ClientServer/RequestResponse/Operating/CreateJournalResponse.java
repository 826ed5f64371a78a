package com.zalvorio.ClientServer.RequestResponse.Operating;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

/**
 * 
 * <p>Description: The create journal response</p>
 *
 */
public class CreateJournalResponse implements Response, Serializable
{
	/**
	 * The serial version UID for object serialization
	 */
	private static final long serialVersionUID = 50000L;

	// Flag to indicate whether the create was successful
	private boolean success;

	// A message associated with the response
	private String message;

	// The new session used to lock the journal
	private Session lockSession;

	// The id of the journal that was created
	private String journalId;
	
	/**
	 * Create a create journal response
	 */
	public CreateJournalResponse(String journalId, boolean success, String message, Session lockSession)
	{
		// Success and message go through public setters and can be changed later. The lock session
		// and journal id are fixed once the response is built.
		setSuccessful(success);
		setMessage(message);
		this.lockSession = lockSession;
		this.journalId = journalId;
	}

	/**
	 * Get a string representation of this response
	 */
	public String toString()
	{
		return "";
	}

	/**
	 * Check whether this response is an error
	 */
	public boolean isError()
	{
		// Always false, even when the create failed. Callers must check isSuccessful to learn the
		// outcome.
		return false;
	}

	/**
	 * Get an identifier of this response
	 */
	public String getIdentifier()
	{
		return "CreateJournalResponse";
	}

	/**
	 * Get the xml representation of this response
	 */
	public String toXML()
	{
		return "";
	}

	/**
	 * Process the xml representation of this response
	 */
	public boolean fromXML(String xml)
	{
		return false;
	}

	/**
	 * Check whether the journal has been successfully created
	 */
	public boolean isSuccessful()
	{
		return success;
	}

	/**
	 * Set whether the journal has been successfully created
	 */
	public void setSuccessful(boolean success)
	{
		this.success = success;
	}

	/**
	 * Get a message associated with the response
	 */
	public String getMessage()
	{
		return message;
	}

	/**
	 * Set a message associated with the response
	 */
	public void setMessage(String message)
	{
		this.message = message;
	}

	/**
	 * Get the session used to lock the journal created
	 */
	public Session getLockSession()
	{
		// Kept by reference. A non-null session is serialized along with this response.
		return lockSession;
	}

	/**
	 * Get the ID of the journal that was created
	 */
	public String getJournalId() {
		return journalId;
	}
}
