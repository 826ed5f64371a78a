/*
 * Reuses the capital priorities template sub-component for requests and changes only the lock it
 * reports.
 */
package com.zalvorio.Client.Modules.Requests.Administration.Priorities;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.Priorities.PrioritiesTemplateSubComponent;
import com.zalvorio.Client.Modules.Requests.RequestDataModel;
import com.zalvorio.Client.Modules.Requests.RequestModule;
import com.zalvorio.ClientServer.Data.Locking.PlanRequestComponentLock;
import com.zalvorio.ClientServer.Interfaces.Lockable;

public class ReqPrioritiesTemplateSubComponent extends
		PrioritiesTemplateSubComponent {

	public ReqPrioritiesTemplateSubComponent(Application application,
			RequestModule module, RequestDataModel dataModel) {
		super(application, module, dataModel);
	}

	@Override
	public Lockable getLockable() {
		// Builds a new lock object on every call, keyed by this component's id.
		return new PlanRequestComponentLock(getId());
	}

}
