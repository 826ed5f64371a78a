package com.zalvorio.ClientServer.RequestResponse.CapitalPlan.Administration;

import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

/**
 * Copies the data of one element item onto another within an element, limited by the version, year
 * and class settings.
 */
public class DuplicateProjectRequest implements Request, Serializable 
{
    /**
     * All of these classes use the same serialVersionUID, so a change to any field needs a new
     * value to avoid mixed-build deserialization.
     */
    private static final long serialVersionUID = 50000L;
	//properties passed with request
	private RequestBatch batch;
	private Element element;
	private ElementItem sourceItem;
	private ElementItem targetItem;
	private boolean allVersions;
	private boolean allYears;
	private boolean allClasses;
	private Version version;
	private Year year;
	
	public DuplicateProjectRequest(Element element, ElementItem sourceItem, ElementItem targetItem)
	{
		this.element = element;
		this.sourceItem = sourceItem;
		this.targetItem = targetItem;
		
		//set default values
		this.allVersions = true;
		// By default all versions and all years are copied but not all classes, so the version and
		// year fields only matter once the matching flag is cleared.
		this.allYears = true;
		this.allClasses = false;
		// The placeholder values stand in for no specific version or year and are never null by
		// default.
		this.version = Version.placeHolderVersion;
		this.year = Year.placeHolderYear;
	}
	
    /** Returns the name of the responder class associated with this request.
     */
    public String getResponderClass()
    {
		return ("com.zalvorio.Server.Responders." + 
				"CapitalPlan.Administration.DuplicateProjectResponder");
    }
    
    /** Returns the requests batch wrapping this particular request.  "Request Batch"
     * may be null.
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

	/** Indicates whether or not this request requires a valid user session to proceed.
	 * */
    public boolean requireValidSession()
    {
    	return true;
    }
    
    /** Returns the major role rights requirement for this Request.	*/
    public int getMajorRoleRequirement()
    {
    	return 3;
    }

    /** Returns an integer array with the application area rights requirements for this Request.
     */   
    public int[] getApplicationAreas()
    {
        // Only area 7 is checked here, unlike the add-in requests that also check areas 4 and 10.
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

	public ElementItem getSourceItem() 
	{
		return sourceItem;
	}

	public ElementItem getTargetItem() 
	{
		return targetItem;
	}

	public boolean isAllVersions() 
	{
		return allVersions;
	}

	public void setAllVersions(boolean allVersions) 
	{
		this.allVersions = allVersions;
	}

	public boolean isAllYears() 
	{
		return allYears;
	}

	public void setAllYears(boolean allYears) 
	{
		this.allYears = allYears;
	}

	public boolean isAllClasses() 
	{
		return allClasses;
	}

	public void setAllClasses(boolean allClasses) 
	{
		this.allClasses = allClasses;
	}

	public Version getVersion() 
	{
		return version;
	}

	/**
	 * This only matters when allVersions is false.
	 */
	public void setVersion(Version version) 
	{
		this.version = version;
	}

	public Year getYear() 
	{
		return year;
	}

	/**
	 * This only matters when allYears is false.
	 */
	public void setYear(Year year) 
	{
		this.year = year;
	}
	
	@Override
	public boolean requireValidUser() {
		return true;
	}
}
