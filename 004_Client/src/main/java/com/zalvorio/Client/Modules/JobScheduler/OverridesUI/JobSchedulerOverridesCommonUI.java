/*
 * Supplies the editor used for a schedule's additional parameters: each call to
 * UIForAdditionalParams builds a new JobSchedulerParamsEditorPanel bound to the given application.
 */
package com.zalvorio.Client.Modules.JobScheduler.OverridesUI;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.JobScheduler.ScheduleableUI;
import com.zalvorio.Client.UIComponents.Table.Editors.DialogCellEditorPanel;

public class JobSchedulerOverridesCommonUI implements ScheduleableUI
{
    public JobSchedulerOverridesCommonUI()
    {
    }

    public DialogCellEditorPanel UIForAdditionalParams(Application application)
    {
        return new JobSchedulerParamsEditorPanel(application);
    }
}
