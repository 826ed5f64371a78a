package com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration;

import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

/**
 * Returns the element item built or found for the request.
 */
public class GetProjectElementItemResponse implements Response, Serializable 
{
    private static final long serialVersionUID = 50000L;
    private ElementItem elementItem;
		
	public GetProjectElementItemResponse(ElementItem elementItem)
	{
		this.elementItem = elementItem;
	}

    /** Returns the string description of the object. */
    public String toString() {
        return "";
    }
    
    /** Returns true if the response indicates an error.
     */
    public boolean isError() {
        // This always returns false, so a missing item may show up only as a null item.
        return false;
    }
    
    /** Returns the identifier of this response.
     */
    public String getIdentifier() 
    {
        return "GetProjectElementItemResponse";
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

	public ElementItem getElementItem() {
		return elementItem;
	}


}
