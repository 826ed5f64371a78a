package com.zalvorio.ClientServer.Data.Requests;

import com.zalvorio.ClientServer.Data.CapitalPlan.ModelDataSet;
import com.zalvorio.ClientServer.Data.Requests.SystemAdmin.RequestMapping;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;

import java.util.Vector;

/**
 * This class primarily gives access to the {@link RequestMapping} that is held by the <code>ModelDataSet</code>. It is a subclass of 
 * <code>ModelDataSet</code>, so if more is needed, look there.
 */
public class RequestModelDataSet extends ModelDataSet
{
	private static final long	serialVersionUID	= 50000L;

	/**
	 * Constructor
	 */
	public RequestModelDataSet()
	{
		// The superclass mapping starts out null, so a RequestMapping is installed here;
		// getMapping relies on this cast.
		setMapping(new RequestMapping());	// 	mapping==null, requires this
	}
	
	/**
	 * Instantiate a new, empty data set. (Overrides, giving access to the subclass member variable.)
	 */
	@Override
	public ModelDataSet createModelDataSet() 
	{
		// Overridden so copies are created as RequestModelDataSet and carry a RequestMapping.
		return (new RequestModelDataSet());
	}

	/**
	 * Get the RequestMapping.
	 */
	@Override
	public RequestMapping getMapping()
	{
		// Safe cast only while every mapping set on this data set is a RequestMapping.
		return (RequestMapping)super.getMapping();
	}
	
	/**
	 * Get the AddIns that have UI operating impact types.
	 * 
	 */
	@Override
	public Vector<AddIn> getAddInsUI()
	{
		Vector<AddIn> filteredAddIns = new Vector<AddIn>();
		for (AddIn ai : getAddIns())
		{
			// Keeps only add-ins of type 15; an empty add-in list gives an empty result.
			if (ai.getType() == 15)
				filteredAddIns.add(ai);
		}
		return filteredAddIns;
	}

	/**
	 * Get the AddIns that have server operating impact types.
	 * 
	 */
	@Override
	public Vector<AddIn> getAddInsServer()
	{
		Vector<AddIn> filteredAddIns = new Vector<AddIn>();
		for (AddIn ai : getAddIns())
		{
			// Keeps only add-ins of type 14.
			if (ai.getType() == 14)
				filteredAddIns.add(ai);
		}
		return filteredAddIns;
	}
	
	/**
	 * Get the AddIns that can be used for creating a plan from the request.
	 * 
	 */
	
	public Vector<AddIn> getAddInsForPosting()
	{
		Vector<AddIn> filteredAddIns = new Vector<AddIn>();
		for (AddIn ai : getAddIns())
		{
			// Keeps only add-ins of type 16.
			if (ai.getType() == 16)
				filteredAddIns.add(ai);
		}
		return filteredAddIns;
	}
}
