/*
 * Carries the descriptors built by BaseServer.getSetupParameters to the popup. It implements both
 * the project and request setup interfaces, so one object serves both. BaseServer returns an
 * incoming instance of this type unchanged.
 */
package com.zalvorio.AddIns.Common.CapitalRequestPopup;

import com.zalvorio.AddIns.Common.CapitalPopupDescriptor;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectUISetupParams;
import com.zalvorio.ClientServer.Data.Requests.RequestAdmin.RequestUISetupParams;

import java.util.ArrayList;
import java.util.List;

public class BaseUISetupParams implements CapitalProjectUISetupParams,RequestUISetupParams
{

	private static long serialVersionUID = 50000L;
	
	//add descriptors to it and then print them onto the popup
	private List<CapitalPopupDescriptor> descriptors=new ArrayList<CapitalPopupDescriptor>();
	
	public List<CapitalPopupDescriptor> getDescriptors()
	{
		return descriptors;
	}
	/**
	 * Appends to the end, so descriptors keep the order in which they were added.
	 */
	public void addDescriptor(CapitalPopupDescriptor d)
	{
		getDescriptors().add(d);
	}
}
