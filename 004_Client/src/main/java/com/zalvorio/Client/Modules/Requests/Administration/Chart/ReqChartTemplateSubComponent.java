/*
 * Chart template administration for requests, built on the capital-plan chart template
 * sub-component. It changes two things: getLockable returns a PlanRequestComponentLock keyed by
 * this id, and initialize puts a ReqChartTemplatePanel in the centre.
 */
package com.zalvorio.Client.Modules.Requests.Administration.Chart;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.Modules.Capital.Administration.Chart.ChartTemplateSubComponent;
import com.zalvorio.Client.Modules.Requests.RequestDataModel;
import com.zalvorio.Client.Modules.Requests.RequestModule;
import com.zalvorio.ClientServer.Data.Locking.PlanRequestComponentLock;
import com.zalvorio.ClientServer.Interfaces.Lockable;

public class ReqChartTemplateSubComponent extends ChartTemplateSubComponent
{
	public ReqChartTemplateSubComponent(Application application, RequestModule module, RequestDataModel dataModel)
	{
		super(application, module, dataModel);
	}

	public Lockable getLockable() { return new PlanRequestComponentLock(getId()); }

	public void initialize()
	{
		// super.initialize is skipped, so the panel built here is the only content added; passing
		// this lets the panel reach its owning sub-component.
		chartTemplatePanel = new ReqChartTemplatePanel(getApplication(), new AdministrationWiredDataModel(getApplication(), getDataModel()), getModule(), this);
		add(chartTemplatePanel, java.awt.BorderLayout.CENTER);
	}
}
