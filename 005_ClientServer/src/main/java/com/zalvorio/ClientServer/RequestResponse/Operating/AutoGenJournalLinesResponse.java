package com.zalvorio.ClientServer.RequestResponse.Operating;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

/**
 * 
 * <p>Description: The auto generation journal lines response object</p>
 *
 */
public class AutoGenJournalLinesResponse implements Response, Serializable
{
	/**
	 * The serial version UID for object serialization
	 */
	private static final long serialVersionUID = 50000L;

	// Flag to indicate whether any lines were generated
	private boolean linesGenerated;

	// Messages relating to the lines generation
	private String messages;

	/**
	 * Create an auto generation journal lines response
	 */
	public AutoGenJournalLinesResponse(String messages, boolean linesGenerated)
	{
		// Both values are stored exactly as given, including a null messages string. They cannot
		// be changed afterwards because there are no setters.
		this.linesGenerated = linesGenerated;
		this.messages = messages;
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
		// Always false. Whether anything happened is told by isLinesGenerated and the messages
		// instead.
		return false;
	}

	/**
	 * Get an identifier of this response
	 */
	public String getIdentifier()
	{
		return "AutoGenJournalLinesResponse";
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
	 * Get the flag indicating whether any lines were generated
	 */
	public boolean isLinesGenerated()
	{
		return linesGenerated;
	}

	/**
	 * Get the messages relating to the lines generation
	 */
	public String getMessages()
	{
		return messages;
	}
}
