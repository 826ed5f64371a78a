package com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

/**
 * Returns the project found by the server.
 */
public class GetProjectInfoResponse  implements Response, Serializable 
{
    private static final long serialVersionUID = 50000L;
    private CapitalProject capitalProject;

	public GetProjectInfoResponse(CapitalProject capitalProject)
	{
		this.capitalProject = capitalProject;
	}
	
    /** Returns the string description of the object. */
    public String toString() {
        return "";
    }
    
    /** Returns true if the response indicates an error.
     */
    public boolean isError() {
        // This always returns false; any failure must be signalled some other way.
        return false;
    }
    
    /** Returns the identifier of this response.
     */
    public String getIdentifier() {
        return "GetProjectInfoResponse";
    }
    
    /** Returns an XML string that contains the object's information. */
    public String toXML() {
        return "";
    }
    
    /** Creates a java object from the given instance of the XML string. */
    public boolean fromXML(String xml) {
        return false;
    }

	public CapitalProject getCapitalProject() {
		return capitalProject;
	}
}
