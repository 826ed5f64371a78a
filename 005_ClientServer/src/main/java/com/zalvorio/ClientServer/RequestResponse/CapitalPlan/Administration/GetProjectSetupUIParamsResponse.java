package com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectUISetupParams;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

/**
 * Returns the setup parameters filled in by the add-in, which the client can use to build the
 * setup screen.
 */
public class GetProjectSetupUIParamsResponse implements Response, Serializable 
{
    private static final long serialVersionUID = 50000L;
    private CapitalProjectUISetupParams params;
		
	public GetProjectSetupUIParamsResponse(CapitalProjectUISetupParams params)
	{
		this.params = params;
	}

    /** Returns the string description of the object. */
    public String toString() {
        return "";
    }
    
    /** Returns true if the response indicates an error.
     */
    public boolean isError() {
        // This always returns false.
        return false;
    }
    
    /** Returns the identifier of this response.
     */
    public String getIdentifier() 
    {
        return "GetProjectSetupUIParamsResponse";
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

	public CapitalProjectUISetupParams getParams() {
		return params;
	}


}
