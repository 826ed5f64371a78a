package com.zalvorio.ClientServer.RequestResponse.Operating;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;
import java.util.Vector;

/**
 * Asks for the data of one cell, identified by version, class outline, year and element items.
 * Each of these, when non-null, is serialized with the request.
 */
public class GetCellDataRequest implements Request, Serializable
{
	// The request batch this request is part of
	private RequestBatch batch;

	// The version the cell relates to
	private Version version;

	// The class outline the cell relates to
	private ClassOutline classOutline;

	// The year the cell relates to
	private Year year;

	// The element items the cell relates to
	private Vector<ElementItem> elementItems;

	/**
	 * Create a get cell data request
	 */
	public GetCellDataRequest(Version version, ClassOutline classOutline, Year year, Vector<ElementItem> elementItems)
	{
		// All four values are stored by reference, not copied. Changing the element items vector
		// after construction therefore changes this request.
		this.version = version;
		this.classOutline = classOutline;
		this.year = year;
		this.elementItems = elementItems;
	}

	/**
	 * Identify the responder that should be used for this request
	 */
	public String getResponderClass()
	{
		// The responder is named only by a string. Renaming or moving it requires the same change
		// here.
		return "com.zalvorio.Server.Responders." + "Operating.GetCellDataResponder";
	}

	/**
	 * Get the request batch this request is part of
	 */
	public RequestBatch getRequestBatch()
	{
		return batch;
	}

	/**
	 * Set the request batch this request is part of
	 */
	public void setRequestBatch(RequestBatch batch)
	{
		this.batch = batch;
	}

	/**
	 * This request requires a valid session
	 */
	public boolean requireValidSession()
	{
		return true;
	}

	/**
	 * The major role required for this request
	 */
	public int getMajorRoleRequirement()
	{
		return 3;
	}

	/**
	 * The application areas this request is available in
	 */
	public int[] getApplicationAreas()
	{
		return new int[]
		{ 4, 7, 10 };
	}

	/**
	 * Get an xml representation of the request
	 */
	public String toXML()
	{
		return "";
	}

	/**
	 * Process an xml representation of the request
	 */
	public boolean fromXML(String xml)
	{
		return false;
	}

	/**
	 * Get the version the cell relates to
	 */
	public Version getVersion()
	{
		return version;
	}

	/**
	 * Get the class outline the cell relates to
	 */
	public ClassOutline getClassOutline()
	{
		return classOutline;
	}

	/**
	 * Get the year the cell relates to
	 */
	public Year getYear()
	{
		return year;
	}

	/**
	 * Get the element items the cell relates to
	 */
	public Vector<ElementItem> getElementItems()
	{
		// This returns the stored vector itself, not a copy.
		return elementItems;
	}

	/**
	 * This request is for a valid user
	 */
	public boolean requireValidUser()
	{
		return true;
	}
}
