/*
 * Request-module subtype of ChartTemplatePanel that adds no behaviour, passing application,
 * wiring, module and owning sub-component unchanged to the parent so ReqChartTemplateSubComponent
 * can create its own panel type.
 */
package com.zalvorio.Client.Modules.Requests.Administration.Chart;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.Modules.Capital.Administration.Chart.ChartTemplatePanel;
import com.zalvorio.Client.Modules.Capital.CapitalPlanSubComponentBase;
import com.zalvorio.Client.Modules.Module;

public class ReqChartTemplatePanel extends ChartTemplatePanel
{
	public ReqChartTemplatePanel(Application application, AdministrationWiredDataModel wiring, Module module, CapitalPlanSubComponentBase subComponent)
	{
		super(application, wiring, module, subComponent);
	}
}
