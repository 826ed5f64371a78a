package com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

/**
 * Returns the rollover's messages as one string, which may be null if the responder passes null.
 */
public class ExecuteRolloverResponse implements Response, Serializable 
{
    private static final long serialVersionUID = 50000L;
    private String messages;
		
	public ExecuteRolloverResponse(String messages)
	{
		this.messages = messages;
	}

    /** Returns the string description of the object. */
    public String toString() {
        return "";
    }
    
    /** Returns true if the response indicates an error.
     */
    public boolean isError() {
        // This always returns false, so any problem can show up only in the message text.
        return false;
    }
    
    /** Returns the identifier of this response.
     */
    public String getIdentifier() 
    {
        return "ExecuteRolloverResponse";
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

	public String getMessages() {
		return messages;
	}


}
