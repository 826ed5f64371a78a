package com.zalvorio.ClientServer.RequestResponse.AddIns;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

/**
 * Tells the client, after an add-in save, how to reload the view, coded as an int.
 */
public class UpdateAddInOnSaveResponse implements Response, Serializable 
{
    private static final long serialVersionUID = 50000L;
    /**
     * The int code is passed through unchanged; its values are set by the responder.
     */
    private int viewReloadAction;
    
    public UpdateAddInOnSaveResponse(int viewReloadAction)
	{
		this.viewReloadAction = viewReloadAction;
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
    public String getIdentifier() {
        return "UpdateAddInOnSaveResponse";
    }
    
    /** Returns an XML string that contains the object's information. */
    public String toXML() {
        return "";
    }
    
    /** Creates a java object from the given instance of the XML string. */
    public boolean fromXML(String xml) {
        return false;
    }

	public int getViewReloadAction() {
		return viewReloadAction;
	}

}
