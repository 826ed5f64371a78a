/*
 * The requests list panel, built on the projects panel. Two factory overrides swap in a request
 * table model and a request action manager, and getDataModel is narrowed to RequestDataModel so
 * callers get the request type directly.
 */
package com.zalvorio.Client.Modules.Requests.Administration.Requests;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.Modules.Capital.Administration.Projects.ProjectsActionManager;
import com.zalvorio.Client.Modules.Capital.Administration.Projects.ProjectsPanel;
import com.zalvorio.Client.Modules.Capital.Administration.Projects.ProjectsTableModel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.Modules.Requests.RequestDataModel;

public class RequestsPanel extends ProjectsPanel {

	public RequestsPanel(Application application,
			AdministrationWiredDataModel wiring, Module module) {
		super(application, wiring, module);
	}

	@Override
	protected ProjectsTableModel createProjectsTableModel() {
		// Passes 40000 as the table model's id and this panel as its parent.
		return new RequestsTableModel(getApplication(), getWiring().getDataModel(),
				getModule(), this, 40000, getWiring());
	}

	@Override
	protected ProjectsActionManager createProjectsActionManager() {
		// projectsTableModel must already be set when this is called, or null is passed; the cast
		// holds because createProjectsTableModel returns a RequestsTableModel.
		return new RequestsActionManager(getApplication(),
				(RequestsTableModel)projectsTableModel, getDataModel());
	}

	@Override
	public RequestDataModel getDataModel() {
		// Throws ClassCastException if the wiring's data model is not a RequestDataModel.
		return (RequestDataModel)super.getDataModel();
	}

}
