/*
 * Reuses the capital-plan archiving sub-component in the request module, changing only its lock:
 * getLockable builds a new PlanRequestComponentLock from this component's id on every call.
 */
package com.zalvorio.Client.Modules.Requests.Administration.Archiving;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.Archiving.ArchivingSubComponent;
import com.zalvorio.Client.Modules.Requests.RequestDataModel;
import com.zalvorio.Client.Modules.Requests.RequestModule;
import com.zalvorio.ClientServer.Data.Locking.PlanRequestComponentLock;
import com.zalvorio.ClientServer.Interfaces.Lockable;

public class ReqArchivingSubComponent extends ArchivingSubComponent
{
	public ReqArchivingSubComponent(Application application, RequestModule module, RequestDataModel dataModel)
	{
		super(application, module, dataModel);
	}

	public Lockable getLockable() { return new PlanRequestComponentLock(getId()); }
}
