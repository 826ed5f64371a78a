package com.zalvorio.ClientServer.RequestResponse;

import com.zalvorio.ClientServer.Interfaces.XMLConvert;

/**
 * 
 * Allows for an object to be returned from a request.
 *
 */
public interface Response extends XMLConvert
{
	/**
	 * Declared so that every response gives a readable form of itself.
	 */
	public String toString();

	/**
	 * Use by async calls to see if the response was successful.  It is 
	 * recommended that anything that returns an error response does
	 * this in the initialise() method of the Response.
	 */
	public boolean isError();
	
	/**
	 * If multiple responses are sent back from the server for one batch, this
	 * will enable the client to know which responses it holds, when batches 
	 * are sent asynchronously.
	 * @return the identifier of this response
	 */
	public String getIdentifier();
}
