package com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

/**
 * Carries no data; getting it back only means the request finished.
 */
public class DuplicateProjectResponse implements Response, Serializable 
{
    private static final long serialVersionUID = 50000L;
	public DuplicateProjectResponse()
	{
	}	
	
    /** Returns the string description of the object. */
    public String toString()
    {
        return "";
    }
    
    /** Returns true if the response indicates an error.
     */
    public boolean isError()
    {
        // This always returns false.
        return false;
    }
    
    /** Returns the identifier of this response.
     */
    public String getIdentifier()
    {
        return "DuplicateProjectResponse";
    }
    
    /** Returns an XML string that contains the object's information. */
    public String toXML()
    {
        return "";
    }
    
    /** Creates a java object from the given instance of the XML string. */
    public boolean fromXML(String xml)
    {
        return false;
    }
}
