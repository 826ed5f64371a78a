/*
 * Shows the capital-plan chart sub-component with a RequestChartPanel in place of the parent's
 * panel, taking capital-plan module and data model types rather than the request types the other
 * sub-components here use.
 */
package com.zalvorio.Client.Modules.Requests.Administration.Chart;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.Modules.Capital.Administration.Chart.ChartSubComponent;
import com.zalvorio.Client.Modules.Capital.CapitalPlanDataModel;
import com.zalvorio.Client.Modules.Capital.CapitalPlanModule;

public class ReqChartSubComponent extends ChartSubComponent
{
	public ReqChartSubComponent(Application application, CapitalPlanModule module, CapitalPlanDataModel dataModel)
	{
		super(application, module, dataModel);
	}

	public void initialize()
	{
		// super.initialize is not called, so this replaces the parent's panel setup; the inherited
		// chartPanel field gets a new AdministrationWiredDataModel built over this data model.
		chartPanel = new RequestChartPanel(getApplication(), new AdministrationWiredDataModel(getApplication(), getDataModel()), getModule());
		add(chartPanel, java.awt.BorderLayout.CENTER);
	}
}
