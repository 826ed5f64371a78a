/*
 * Declares accessors for an error's number, key, additional info, exception and source.
 */
package com.zalvorio.ClientServer.Interfaces;

public interface ErrorResponse
{
	public String		getErrorNumber();
	public String 		getErrorKey();
	public String 		getErrorAdditionalInfo();
	public Exception 	getErrorException();
	public String 		getErrorSource();
}
