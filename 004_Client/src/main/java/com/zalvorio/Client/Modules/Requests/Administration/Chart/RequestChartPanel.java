/*
 * Project chart panel for requests whose only change is the finance label text;
 * ReqChartSubComponent places it in its centre.
 */
package com.zalvorio.Client.Modules.Requests.Administration.Chart;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.Modules.Capital.Administration.Chart.ProjectChartPanel;
import com.zalvorio.Client.Modules.Module;

public class RequestChartPanel extends ProjectChartPanel
{
	public RequestChartPanel(Application application, AdministrationWiredDataModel wiring, Module module)
	{
		super(application, wiring, module);
	}

	/**
	 * Returns a fixed string that is not passed through getLocalName.
	 */
	public String getFinanceString() { return "Revenues"; }
}
