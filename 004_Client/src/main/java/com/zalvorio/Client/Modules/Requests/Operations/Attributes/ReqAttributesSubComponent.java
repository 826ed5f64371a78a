/*
 * Reuses the capital attributes sub component for plan requests, relabelling the first column of
 * the inherited projects table as Request ID once the base initialize has built it.
 */
package com.zalvorio.Client.Modules.Requests.Operations.Attributes;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.CapitalPlanDataModel;
import com.zalvorio.Client.Modules.Capital.CapitalPlanModule;
import com.zalvorio.Client.Modules.Capital.Operations.Attributes.AttributesSubComponent;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;

public class ReqAttributesSubComponent
	extends AttributesSubComponent
{
	//CONSTRUCTORS
	public ReqAttributesSubComponent(Application application, CapitalPlanModule module, CapitalPlanDataModel dm)
	{
		super(application, module, dm);
	}

	//METHODS
	//initialize panel
	public void initialize()
	{
		// Runs first so the attributes panel and its table exist before the header is changed.
		super.initialize();
		BaseTable requestsTable  = getAttributesPanel().getProjectsTableModel().getBaseTable();
		requestsTable.getColumnModel().getColumn(0).setHeaderValue(getApplication().getLocalName("Request ID"));
	}
}
