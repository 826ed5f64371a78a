/*
 * Base for request administration panels that narrows the inherited wiring to
 * RequestAdminWiredDataModel, so getDataModel yields a RequestDataModel. Subclasses must supply
 * enter and exit.
 */
package com.zalvorio.Client.Modules.Requests.Administration;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationAbstractWiredPanel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.Modules.Requests.RequestDataModel;

public abstract class RequestAdminAbstractWiredPanel extends AdministrationAbstractWiredPanel
{
	public RequestAdminAbstractWiredPanel(Application application, RequestAdminWiredDataModel wiring, Module module)
	{
		super(application, wiring, module);
	}

	public RequestAdminWiredDataModel getWiring()
	{
		// The constructor only accepts a RequestAdminWiredDataModel, which is the type this cast
		// expects back.
		return (RequestAdminWiredDataModel)super.getWiring();
	}

	public RequestDataModel getDataModel()
	{
		return getWiring().getDataModel();
	}

	public abstract void enter();
	public abstract void exit();
}
