package com.zalvorio.ClientServer.RequestResponse.AddIns;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;
import java.util.List;

/**
 * Asks the add-in to act on a save of the given cell keys in a view, for one version, class
 * outline and year.
 */
public class UpdateAddInOnSaveRequest  implements Request, Serializable
{
    private static final long serialVersionUID = 50000L;
    private RequestBatch batch;
    
    private AddIn addIn;
    private View view;
    private Version version;
    private ClassOutline classOutline;
    private Year year;
    /**
     * This list is kept as passed, not copied.
     */
    private List<CellKey> keys;

    public UpdateAddInOnSaveRequest(AddIn addIn, View view, Version version, ClassOutline classOutline, Year year,
    		List<CellKey> keys) 
    {
    	this.addIn = addIn;
    	this.view = view;
    	this.version = version;
    	this.classOutline = classOutline;
    	this.year = year;
    	this.keys = keys;
        
    }
    
    /** Returns the name of the responder class associated with this request.
     */
    public String getResponderClass() {
        // The responder is resolved from this string at run time, so it must match the server
        // class name exactly.
        return ("com.zalvorio.Server.Responders." + 
        		"AddIns.UpdateAddInOnSaveResponder");   
    }
    
    /** Returns the requests batch wrapping this particular request. The request
     * batch may be null.
     */
    public RequestBatch getRequestBatch() {
        return batch;
    }
    
    /** Sets the request batch in which this request is wrapped (optional).
     */
    public void setRequestBatch(RequestBatch batch) {
        this.batch = batch;
    }
    
    /** Indicates whether or not this request requires a valid user session to 
     * proceed.
     */
    public boolean requireValidSession() {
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
		// These are the same three areas as the cell-changed request, so both add-in calls are
		// checked alike.
		int[] result = new int[3];
		result[0] = 4;
		result[1] = 7;
		result[2] = 10;
		return result;
    }
    
    
    /** Returns an XML string that contains the object's information. */
    public String toXML() {
        // Only Java serialization carries this request; toXML gives an empty string.
        return "";
    }
    
    /** Creates a java object from the given instance of the XML string. */
    public boolean fromXML(String xml) {
        return false;
    }

	public AddIn getAddIn() {
		return addIn;
	}

	public View getView() {
		return view;
	}

	public Version getVersion() {
		return version;
	}

	public ClassOutline getClassOutline() {
		return classOutline;
	}

	public Year getYear() {
		return year;
	}

	@Override
	public boolean requireValidUser() {
        return true;
	}

	public List<CellKey> getKeys() {
		return keys;
	}

}
