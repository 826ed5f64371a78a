/*
 * Adapts the project details panel for requests: the layout stays the same, but the sections table
 * gets a preferred height of 100 and the funding label reads "Revenues".
 */
package com.zalvorio.Client.Modules.Requests.Administration.Requests;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.Modules.Capital.Administration.Projects.ProjectDetailsPanel;
import com.zalvorio.Client.Modules.Module;

public class RequestDetailsPanel extends ProjectDetailsPanel {

	public RequestDetailsPanel(Application application,
			AdministrationWiredDataModel wiring, Module module) {
		super(application, wiring, module);
	}

	@Override
	protected void setupPanel() {
		// The height is set after the base setup so that nothing the setup does can replace it.
		super.setupPanel();
		getSectionsTableModel().getBaseTable().setPreferredHeight(100);
	}

	@Override
	protected String getFundingLabelString() {
		return getApplication().getLocalName("Revenues");
	}
}
