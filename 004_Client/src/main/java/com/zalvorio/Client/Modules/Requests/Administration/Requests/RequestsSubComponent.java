/*
 * A sub-component that hosts the requests list panel, registered under the fixed id "Requests"
 * with a small request icon and a localized display name.
 */
package com.zalvorio.Client.Modules.Requests.Administration.Requests;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.Modules.Capital.Administration.Projects.ProjectsSubComponent;
import com.zalvorio.Client.Modules.Requests.RequestDataModel;
import com.zalvorio.Client.Modules.Requests.RequestModule;
import com.zalvorio.Client.UIComponents.UIConstants;

import java.awt.BorderLayout;

import javax.swing.ImageIcon;

public class RequestsSubComponent extends ProjectsSubComponent {

	public RequestsSubComponent(Application application,
			RequestModule module, RequestDataModel dataModel) {
		super(application, module, dataModel);
	}

	@Override
	public void initialize() {
		// Each call builds a new wiring object and panel, stores the panel in the inherited
		// projectsPanel field and adds it in the centre region.
		projectsPanel = new RequestsPanel(getApplication(),
				new AdministrationWiredDataModel(getApplication(),
						getDataModel()), getModule());
		add(projectsPanel, BorderLayout.CENTER);
	}

	public ImageIcon getImageIcon() {
		return getApplication().getImage(UIConstants.REQUEST_SMALL);
	}

	public String getId() {
		// The id stays a plain string, so it does not change with the language, unlike
		// getDisplayName.
		return "Requests";
	}

	public String getDisplayName() {
		return getApplication().getLocalName("Requests");
	}

}
