/*
 * Gives the job scheduler the extra-parameters editor for reports, a new
 * JobSchedulerParamsEditorPanel on each call.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.Scheduler;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.JobScheduler.ScheduleableUI;
import com.zalvorio.Client.UIComponents.Table.Editors.DialogCellEditorPanel;

public class JobSchedulerReportsUI implements ScheduleableUI {

	@Override
	public DialogCellEditorPanel UIForAdditionalParams(Application app) {
		return new JobSchedulerParamsEditorPanel(app);
	}

}
