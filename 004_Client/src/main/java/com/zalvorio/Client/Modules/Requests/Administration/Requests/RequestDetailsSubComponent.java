/*
 * A sub-component that shows a request details panel, registered under a fixed id with a small
 * report icon and a localized display name.
 */
package com.zalvorio.Client.Modules.Requests.Administration.Requests;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.Modules.Capital.Administration.Projects.ProjectDetailsSubComponent;
import com.zalvorio.Client.Modules.Requests.RequestDataModel;
import com.zalvorio.Client.Modules.Requests.RequestModule;
import com.zalvorio.Client.UIComponents.UIConstants;

import java.awt.BorderLayout;

import javax.swing.ImageIcon;

public class RequestDetailsSubComponent extends ProjectDetailsSubComponent {

	public RequestDetailsSubComponent(Application application,
			RequestModule module, RequestDataModel dataModel) {
		super(application, module, dataModel);
	}

	@Override
	public void initialize() {
		// The panel gets a fresh wiring object over this component's data model and is stored in
		// the inherited projectDetailsPanel field.
		projectDetailsPanel = new RequestDetailsPanel(getApplication(),
				new AdministrationWiredDataModel(getApplication(),
						getDataModel()), getModule());
		add(projectDetailsPanel, BorderLayout.CENTER);
	}

	public ImageIcon getImageIcon() {
		return getApplication().getImage(UIConstants.REPORT_SMALL);
	}

	public String getId() {
		// The id stays a fixed, unlocalized string, while getDisplayName passes the same text
		// through getLocalName, so the id does not change with the language.
		return "Request Report";
	}

	public String getDisplayName() {
		return getApplication().getLocalName("Request Report");
	}
}
