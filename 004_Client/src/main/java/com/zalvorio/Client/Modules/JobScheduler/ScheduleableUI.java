/*
 * Lets a schedulable item supply the dialog panel that edits its additional parameters.
 */
package com.zalvorio.Client.Modules.JobScheduler;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Table.Editors.DialogCellEditorPanel;

public interface ScheduleableUI {
    public DialogCellEditorPanel UIForAdditionalParams(Application application);
}
