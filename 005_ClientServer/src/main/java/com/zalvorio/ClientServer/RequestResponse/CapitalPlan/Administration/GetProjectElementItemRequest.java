package com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectGenParams;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

/**
 * Asks the add-in to produce or find a project element item from the given generation parameters.
 */
public class GetProjectElementItemRequest  implements Request, Serializable
{
    private static final long serialVersionUID = 50000L;
    private RequestBatch batch;
    private CapitalProjectGenParams params;
    private AddIn addIn;
    
    public GetProjectElementItemRequest(AddIn addIn, CapitalProjectGenParams params)
    {
    	this.params = params;
    	this.addIn = addIn;
    }
    
    /** Returns the name of the responder class associated with this request.
     */
    public String getResponderClass()
    {
        // The responder is looked up by this name at run time; renaming that class needs this
        // string changed too.
        return ("com.zalvorio.Server.Responders." + 
        		"CapitalPlan.Administration.GetProjectElementItemResponder");   
    }
    
    /** Returns the requests batch wrapping this particular request. The request
     * batch may be null.
     */
    public RequestBatch getRequestBatch()
    {
        return batch;
    }
    
    /** Sets the request batch in which this request is wrapped (optional).
     */
    public void setRequestBatch(RequestBatch batch)
    {
        this.batch = batch;
    }
    
    /** Indicates whether or not this request requires a valid user session to 
     * proceed.
     */
    public boolean requireValidSession()
    {
        return true;
    }
    
    /** Returns the major role rights requirement for this Request.
     */
    public int getMajorRoleRequirement()
    {
        return 3;
    }

    /** Returns an integer array with the application area rights requirements for this Request.
     */   
    public int[] getApplicationAreas()
    {
        // This needs only area 7, the same as the other capital-plan administration requests.
        int[] result = new int[1];
        result[0] = 7;
        return result;
    }
    
    
    /** Returns an XML string that contains the object's information. */
    public String toXML()
    {
        // This request is sent only through Java serialization.
        return "";
    }
    
    /** Creates a java object from the given instance of the XML string. */
    public boolean fromXML(String xml)
    {
        return false;
    }

	public CapitalProjectGenParams getParams() {
		return params;
	}

	public AddIn getAddIn() 
	{
		return addIn;
	}
	@Override
	public boolean requireValidUser() {
        return true;
	}
	
}
