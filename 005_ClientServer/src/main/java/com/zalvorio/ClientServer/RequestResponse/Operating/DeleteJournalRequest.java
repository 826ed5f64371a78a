package com.zalvorio.ClientServer.RequestResponse.Operating;

import com.zalvorio.ClientServer.Data.Operating.Journals.Journal;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

/**
 * 
 * <p>Description: The delete journal request</p>
 *
 */
public class DeleteJournalRequest implements Request, Serializable
{
	/**
	 * The serial version UID for object serialization
	 */
	private static final long serialVersionUID = 50000L;

	/**
	 * The request batch this request is part of
	 */
	private RequestBatch batch;

	// The journal to delete
	private Journal journal;

	/**
	 * Create a delete journal request
	 */
	public DeleteJournalRequest(Journal journal)
	{
		// The journal is kept by reference. When the request is serialized, a non-null journal
		// must be serializable.
		this.journal = journal;
	}

	/**
	 * Identify the responder that should be used for this request
	 */
	public String getResponderClass()
	{
		// The responder is named only by a string, so renaming that class needs a matching change
		// here.
		return "com.zalvorio.Server.Responders." + "Operating.DeleteJournalResponder";
	}

	/**
	 * Get the request batch this request is part of
	 */
	public RequestBatch getRequestBatch()
	{
		return batch;
	}

	/**
	 * Set the request batch this request is part of
	 */
	public void setRequestBatch(RequestBatch batch)
	{
		this.batch = batch;
	}

	/**
	 * This request requires a valid session
	 */
	public boolean requireValidSession()
	{
		return true;
	}

	/**
	 * The major role required for this request
	 */
	public int getMajorRoleRequirement()
	{
		return 3;
	}

	/**
	 * The application areas this request is available in
	 */
	public int[] getApplicationAreas()
	{
		// A new array per call, limited to areas 4, 7 and 10.
		return new int[]
		{ 4, 7, 10 };
	}

	/**
	 * Get an xml representation of the request
	 */
	public String toXML()
	{
		return "";
	}

	/**
	 * Process an xml representation of the request
	 */
	public boolean fromXML(String xml)
	{
		return false;
	}

	/**
	 * Get the journal to delete
	 */
	public Journal getJournal()
	{
		return journal;
	}

	/**
	 * This request is for a valid user
	 */
	public boolean requireValidUser()
	{
		return true;
	}
}
