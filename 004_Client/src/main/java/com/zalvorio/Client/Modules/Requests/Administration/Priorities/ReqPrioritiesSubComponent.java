/*
 * Places the request priorities panel inside the capital priorities sub-component and wires it to
 * this component's data model.
 */
package com.zalvorio.Client.Modules.Requests.Administration.Priorities;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.Modules.Capital.Administration.Priorities.PrioritiesSubComponent;
import com.zalvorio.Client.Modules.Capital.CapitalPlanDataModel;
import com.zalvorio.Client.Modules.Capital.CapitalPlanModule;

import java.awt.BorderLayout;

public class ReqPrioritiesSubComponent extends PrioritiesSubComponent {

	public ReqPrioritiesSubComponent(Application application,
			CapitalPlanModule module, CapitalPlanDataModel dataModel) {
		super(application, module, dataModel);
	}

	@Override
	public void initialize() {

		// A new wiring object is built over getDataModel() and the panel is stored in the
		// inherited prioritiesPanel field, so base class code works on this panel.
		prioritiesPanel = new ReqPrioritiesPanel(getApplication(),
				new AdministrationWiredDataModel(getApplication(), getDataModel()),
				getModule());

		add(prioritiesPanel, BorderLayout.CENTER);

	}
}
