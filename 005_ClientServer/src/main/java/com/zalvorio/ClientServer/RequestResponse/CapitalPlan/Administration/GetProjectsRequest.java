package com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration;

import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

/**
 * Requests the projects held under one element.
 */
public class GetProjectsRequest  implements Request, Serializable
{
    private static final long serialVersionUID = 50000L;
    private RequestBatch batch;
    private Element element;
    
    public GetProjectsRequest(Element element)
    {
        this.element = element;  
    }
    
    /** Returns the name of the responder class associated with this request.
     */
    public String getResponderClass()
    {
        // The responder is looked up by this name at run time.
        return ("com.zalvorio.Server.Responders." + 
        		"CapitalPlan.Administration.GetProjectsResponder");   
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
        // This needs only area 7, with role level 3.
        int[] result = new int[1];
        result[0] = 7;
        return result;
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

	public Element getElement() 
	{
		return element;
	}

	@Override
	public boolean requireValidUser() {
        return true;
	}
	
}
