package com.zalvorio.ClientServer.Data.Requests.SystemAdmin;

import com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin.Mapping;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.ClientServer.Utilities.Pair;

import java.util.List;

/**
 * Mapping for Request Management.
 */
public class RequestMapping extends Mapping
{
	private static final long	serialVersionUID		= 50000L;

	private AddIn				addInForPosting			= new AddIn("");					
	
	/**
	 * Construct.
	 */
	public RequestMapping()
	{
	}

	/**
	 * Get the AddIn for Posting.
	 */
	public AddIn getAddInForPosting(List<AddIn> possibleAddIns)
	{
		// A blank add-in id counts as unset and is replaced by the first candidate; with an empty
		// list the blank add-in is returned. The choice is stored, so later calls keep it even if
		// the list changes.
		if (addInForPosting.getAddInId().trim().length() <= 0 && possibleAddIns.size() > 0)	// set default
			addInForPosting = possibleAddIns.get(0);
		return addInForPosting;
	}

	/**
	 * Set the AddIn for Posting.
	 */
	public void setAddInForPosting(AddIn ai)
	{
		addInForPosting = ai;
	}

	/**
	 * Gets the versions designated as Request.
	 */
	public List<Pair<Version, Boolean>> getRequestVersions()
	{
		return super.getCapitalVersions();
	}

	/**
	 * Not used by this mapping. Override to simply return the placeholder version of the class outline.
	 */
	@Override
	public ClassOutline getOperatingImpactClass(List<ClassOutline> classOutlines)
	{
		// Always returns the placeholder and ignores the given outlines.
		return ClassOutline.placeHolderClassOutline;
	}
}
