/*
 * Declares the type and id lookups that identify a displayable object.
 */
package com.zalvorio.ClientServer.Interfaces;

public interface BasicDisplay 
{
	public boolean equals(Object bd);
	public String	getObjectType();
	public String	getObjectId();
}
