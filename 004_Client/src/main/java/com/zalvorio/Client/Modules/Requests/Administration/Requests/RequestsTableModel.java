/*
 * A table model for the request rows. It relabels the first column heading, wraps each newly
 * created row item in a PlanRequest, and returns the selected row as a PlanRequest.
 */
package com.zalvorio.Client.Modules.Requests.Administration.Requests;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.Projects.ProjectsTableModel;
import com.zalvorio.Client.Modules.Capital.CapitalPlanDataModel;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ElementItems.ElementItemsTableModelParent;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.Requests.RequestAdmin.PlanRequest;

public class RequestsTableModel extends ProjectsTableModel {

	public RequestsTableModel(Application application,
			CapitalPlanDataModel capPlanDataModel, Module module,
			ElementItemsTableModelParent elementItemsTableModelParent, int id,
			WiredDataModel wiring) {
		super(application, capPlanDataModel, module,
				elementItemsTableModelParent, id, wiring);
	}

	@Override
	public String getColumnName(int columnIndex) {
		if (columnIndex == 0) {
			// Only column 0 is relabelled; the embedded newline is part of the text passed for
			// localization.
			return getApplication().getLocalName("Request\nID");
		}
		return super.getColumnName(columnIndex);
	}

	public ElementItem createElementItem(int row) {
		// The base class creates the item for the row, then the PlanRequest copy constructor wraps
		// it, so the caller receives the wrapper rather than the base item.
		ElementItem item = super.createElementItem(row);
		return new PlanRequest(item);
	}

	public PlanRequest getSelectedProject() {
		// Callers get null rather than an exception when the selected row has no item or its item
		// is not a PlanRequest.
		ElementItem item = getElementItem(getBaseTable().getSelectedRow());
		if (item != null && item instanceof PlanRequest) {
			return (PlanRequest) item;
		}
		return null;
	}
}
