/*
 * Collects the server's responses for one batch in arrival order, along with a sticky
 * containsErrors flag and a message. addResponse is what raises the flag, while getErrors and
 * getResponsesByType scan the list again instead of relying on it.
 */
package com.zalvorio.ClientServer.RequestResponse;

import com.zalvorio.ClientServer.Interfaces.ErrorResponse;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

/**
 * Represents a batch of Responses sent from the server to the client.  
 *
 */
public class ResponseBatch implements Serializable, XMLConvert
{
	private static final long serialVersionUID = 50000L;
	
	private ArrayList<Response> responses = new ArrayList<Response>();
	private boolean containsErrors;
	private String message = "";
	private boolean seal;

	public ResponseBatch(boolean seal)
	{
		containsErrors = false;
		this.seal = seal;
	}

	/**
	 * containsErrors starts false from the field default and becomes true only if isError is true.
	 */
	public ResponseBatch(Response r, boolean isError, boolean seal) 
	{
		addResponse(r, isError);
		this.seal = seal;
	}
	
	/**
	 * The flag only ever moves to true here, and once set only setErrorIndicator can clear it.
	 */
	public void addResponse(Response r, boolean isError) 
	{
		getResponses().add(r);
		
		if (isError)
			containsErrors = true;
	}

	public boolean containsErrors() 
	{
		return containsErrors;
	}
	
	public void setErrorIndicator(boolean ind)
	{
		containsErrors = ind;
	}

	/**
	 * Builds a new Vector from each response whose isError is true and which implements
	 * ErrorResponse, regardless of the containsErrors flag.
	 */
	public Vector<ErrorResponse> getErrors()
	{
		Vector<ErrorResponse> errors = new Vector<ErrorResponse>();
		
		for (Iterator i = getResponses().iterator(); i.hasNext();)
		{
			Response resp = (Response) i.next();
			
			if (resp.isError() && resp instanceof ErrorResponse)
				errors.addElement((ErrorResponse) resp);
		}

		return errors;
	}
	
	/**
	 * Matches by equals on each response's identifier, so a null identifier throws. For
	 * identifiers A, B, A and the argument A, two responses are returned.
	 */
	@SuppressWarnings("rawtypes")
	public Vector<Response> getResponsesByType(String respIdentifier)
	{
		Vector responsesOfType = new Vector<Response>();
		
		for (Iterator i = getResponses().iterator(); i.hasNext();)
		{
			Response resp = (Response) i.next();
			
			if (resp.getIdentifier().equals(respIdentifier))
				responsesOfType.addElement(resp);
		}

		return responsesOfType;
	}
	
	public Response getFirstResponse()
	{
		    // Returns null for an empty batch instead of throwing.
		    if(getResponses().size() <= 0)
		        return null;
			return getResponses().get(0);
	}
	
	public int getNoResponses()
	{
		return getResponses().size();
	}
	
	public String toXML()
	{
		return "";
	}
	
	public boolean fromXML(String xml)
	{
		return false;
	}
		
	public String getMessage() 
	{
		return message;
	}

	public void setMessage(String message) 
	{
		this.message = message;
	}
		
	public boolean seal()
	{
		return seal;
	}
	
	/**
	 * Returns the live list, so adding to it directly skips the error flag update.
	 */
	public ArrayList<Response> getResponses() 
	{
		return responses;
	}

}
