/*
 * Holds the ordered list of popup descriptors that WaterlooRequestGenUI walks, in list order, to
 * build one labelled input row per descriptor; addDescriptor appends to the same list that
 * getDescriptors exposes.
 */
package com.zalvorio.AddIns.Waterloo.RequestPopup;

import com.zalvorio.AddIns.Common.PlanRequestPopupDescriptor;
import com.zalvorio.ClientServer.Data.Requests.RequestAdmin.RequestUISetupParams;

import java.util.ArrayList;
import java.util.List;

public class WaterlooRequestGenUISetupParams implements RequestUISetupParams
{

	private static long serialVersionUID=50000L;
	private List<PlanRequestPopupDescriptor> descriptors= new ArrayList<PlanRequestPopupDescriptor>();


	public List<PlanRequestPopupDescriptor> getDescriptors()
	{
		// Returns the live list rather than a copy, so edits by callers change this object's
		// descriptors.
		return descriptors;
	}

	public void addDescriptor(PlanRequestPopupDescriptor d)
	{
		this.getDescriptors().add(d);
	}

}
