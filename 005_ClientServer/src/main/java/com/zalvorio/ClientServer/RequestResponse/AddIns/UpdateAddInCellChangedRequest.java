package com.zalvorio.ClientServer.RequestResponse.AddIns;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Carries one edited cell of a view to the add-in named in the request, with the cell's old and
 * new state and the rest of its row, so the server can answer with follow-on cell updates.
 */
public class UpdateAddInCellChangedRequest  implements Request, Serializable
{
    private static final long serialVersionUID = 50000L;
    private RequestBatch batch;

    private AddIn addIn;
    private View view;
    private Version version;
    private ClassOutline classOutline;
    private Year year;
    private int row;
    private int col;
    private Cell before;
    private Cell after;
    /**
     * The list is stored as passed, not copied, so later changes by the caller show up until the
     * request is serialized.
     */
    private ArrayList<Cell> rowCells;

    public UpdateAddInCellChangedRequest(AddIn addIn, View view, Version version, ClassOutline classOutline, Year year,
    		int row, int col, Cell before, Cell after, ArrayList<Cell> rowCells) 
    {
    	this.addIn = addIn;
    	this.view = view;
    	this.version = version;
    	this.classOutline = classOutline;
    	this.year = year;
    	this.row = row;
    	this.col = col;
    	this.before = before;
    	this.after = after;
    	this.rowCells = rowCells;
        
    }
    
    /** Returns the name of the responder class associated with this request.
     */
    public String getResponderClass() {
        // The server finds the responder by this class name, so renaming or moving that responder
        // class breaks the request without any compile error.
        return ("com.zalvorio.Server.Responders." + 
        		"AddIns.UpdateAddInCellChangedResponder");   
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
    	// The same role level of 3 is used by every request in these files.
    	return 3;
    }
    
    /** Returns an integer array with the application area rights requirements for this Request.
     */   
    public int[] getApplicationAreas()
    {
		// A new array is built on every call, so a caller can change the returned array without
		// affecting later calls.
		int[] result = new int[3];
		result[0] = 4;
		result[1] = 7;
		result[2] = 10;
		return result;
    }
    
    
    /** Returns an XML string that contains the object's information. */
    public String toXML() {
        // XML is not supported here; the object is sent only through Java serialization.
        return "";
    }
    
    /** Creates a java object from the given instance of the XML string. */
    public boolean fromXML(String xml) {
        // This always returns false, so this request cannot be rebuilt from XML.
        return false;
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

	public int getRow() {
		return row;
	}

	public int getCol() {
		return col;
	}

	public Cell getBefore() {
		return before;
	}

	public Cell getAfter() {
		return after;
	}

	public ArrayList<Cell> getRowCells() {
		return rowCells;
	}

	public AddIn getAddIn() {
		return addIn;
	}

	public View getView() {
		return view;
	}

	@Override
	public boolean requireValidUser() {
        return true;
	}

}
