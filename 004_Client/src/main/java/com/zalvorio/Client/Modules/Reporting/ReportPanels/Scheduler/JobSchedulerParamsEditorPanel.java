/*
 * Edits a ReportScheduleOverrides object inside a dialog cell editor. setData builds a fresh wired
 * data model and JobSchedulerParamsPanel around it, updateData flushes the model's queued edits,
 * and getData hands the object back only when it has been marked changed.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.Scheduler;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Table.Editors.DialogCellEditorPanel;
import com.zalvorio.ClientServer.Data.Reporting.Views.ReportScheduleOverrides;

import java.awt.BorderLayout;

public class JobSchedulerParamsEditorPanel extends DialogCellEditorPanel {
	private JobSchedulerParamsWiredDataModel dataModel;
	private JobSchedulerParamsPanel panel;
	
	public JobSchedulerParamsEditorPanel(Application app) {
		super(app);
		setLayout(new BorderLayout());
	}

	@Override
	public void updateData() {
		if (dataModel != null)
			dataModel.flushDelayedUpdates();
	}

	@Override
	public String toString() {
		return getApplication().getLocalName("Yes");
	}

	@Override
	public String getToolTip() {
		return getApplication().getLocalName("Override report disposition");
	}

	@Override
	public Object getData() {
		if (dataModel == null)
			return null;
		// only return changed data
		if (dataModel.getData().isChanged())
			return dataModel.getData();
		else
			return null;
	}

	@Override
	public void setData(Object data) {
		this.removeAll();
		if (data != null && data instanceof ReportScheduleOverrides) {
			ReportScheduleOverrides overrides = (ReportScheduleOverrides)data;
			dataModel = new JobSchedulerParamsWiredDataModel(overrides);
			panel = new JobSchedulerParamsPanel(getApplication(), dataModel, overrides);
			add(panel, BorderLayout.CENTER);
			// Delay is switched on before the model's values are pushed into the components, so
			// any update raised meanwhile is queued instead of applied. Component states are set
			// last because they read the loaded check boxes.
			dataModel.setDelayUpdates(true);
			dataModel.updateWiredComponents();
			panel.setComponentStates();
		}
		else
			return;
	}
}
