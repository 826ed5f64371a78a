package com.zalvorio.ClientServer.Data.Requests.RequestAdmin;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectInfo;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;

/**
 * <code>PlanRequest</code> is the class that is a request to create a capital plan.
 */
public class PlanRequest extends CapitalProject
{
	
	public PlanRequest(ElementItem item)
	{
		super(item);
	}

	/**
	 * Get the info object associated with this request, creating a <code>PlanRequestInfo</code> if none is set.
	 */
	@Override
	public CapitalProjectInfo getCapitalProjectInfo()
	{
		// Creates the info lazily on first access, so callers never get null from this getter.
		if(super.getCapitalProjectInfo() == null)
			setCapitalProjectInfo(new PlanRequestInfo());
		return super.getCapitalProjectInfo();
	}
	
}
