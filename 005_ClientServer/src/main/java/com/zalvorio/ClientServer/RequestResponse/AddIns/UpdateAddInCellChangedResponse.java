package com.zalvorio.ClientServer.RequestResponse.AddIns;

import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Returns the cells that the add-in changed in response to one cell edit.
 */
public class UpdateAddInCellChangedResponse  implements Response, Serializable 
{
    private static final long serialVersionUID = 50000L;
    private ArrayList<Cell> updates;
		
	public UpdateAddInCellChangedResponse(ArrayList<Cell> updates)
	{
		this.updates = updates;
	}

    /** Returns the string description of the object. */
    public String toString() {
        return "";
    }
    
    /** Returns true if the response indicates an error.
     */
    public boolean isError() {
        // This never reports an error, so failures have to reach the client some other way than
        // through this object.
        return false;
    }
    
    /** Returns the identifier of this response.
     */
    public String getIdentifier() {
        return "UpdateAddInCellChangedResponse";
    }
    
    /** Returns an XML string that contains the object's information. */
    public String toXML() {
        return "";
    }
    
    /** Creates a java object from the given instance of the XML string. */
    public boolean fromXML(String xml) {
        return false;
    }

	public ArrayList<Cell> getUpdates() {
		return updates;
	}


}
