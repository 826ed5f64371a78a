/*
 * Plugs the request-specific rollover panel into the inherited rollover sub component. Initialize
 * builds a ReqRolloverPanel over a request admin wiring of the data model and places it in the
 * centre. Locking goes through a plan request lock keyed by this component's id.
 */
package com.zalvorio.Client.Modules.Requests.Administration.Rollover;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.Rollover.RolloverSubComponent;
import com.zalvorio.Client.Modules.Requests.Administration.RequestAdminWiredDataModel;
import com.zalvorio.Client.Modules.Requests.RequestDataModel;
import com.zalvorio.Client.Modules.Requests.RequestModule;
import com.zalvorio.ClientServer.Data.Locking.PlanRequestComponentLock;
import com.zalvorio.ClientServer.Interfaces.Lockable;

import java.awt.BorderLayout;

public class ReqRolloverSubComponent
	extends RolloverSubComponent
{
	//CONSTRUCTORS
	public ReqRolloverSubComponent(Application application, RequestModule module, RequestDataModel dm)
	{
		super(application, module, dm);
	}

	//METHODS
	//get lockable object for this component
	public Lockable getLockable()
	{
		return new PlanRequestComponentLock(getId());
	}

	//initialize panel
	public void initialize()
	{
		// The cast requires the data model held by this component to be a RequestDataModel.
		rolloverPanel = new ReqRolloverPanel(getApplication(), new RequestAdminWiredDataModel(getApplication(), (RequestDataModel)getDataModel()), getModule(), this);
		add(rolloverPanel, BorderLayout.CENTER);
	}	

}
