/*
 * Hosts the overrides editor inside a dialog table cell. setData builds a
 * JobSchedulerParamsWiredDataModel and a JobSchedulerParamsPanel around a
 * JobSchedulerOverridesCommon. Edits are buffered by the model while delayed updates are on, and
 * updateData flushes them. getData returns the overrides only once they have been marked changed.
 */
package com.zalvorio.Client.Modules.JobScheduler.OverridesUI;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Table.Editors.DialogCellEditorPanel;
import com.zalvorio.ClientServer.Data.JobScheduler.JobSchedulerOverridesCommon;

import java.awt.BorderLayout;

public class JobSchedulerParamsEditorPanel extends DialogCellEditorPanel
{
    private JobSchedulerParamsWiredDataModel dataModel;
    private JobSchedulerParamsPanel panel;

    public JobSchedulerParamsEditorPanel(Application application)
    {
        super(application);
        setLayout(new BorderLayout());
    }

    public void updateData()
    {
        if (dataModel != null)
        {
            dataModel.flushDelayedUpdates();
        }
    }

    public String toString()
    {
        // The cell text for this editor is the localized "Yes", whatever data it holds.
        return getApplication().getLocalName("Yes");
    }

    public String getToolTip()
    {
        return getApplication().getLocalName("Override scheduled object defaults");
    }

    public Object getData()
    {
        if (dataModel == null)
        {
            return null;
        }

        // Returns null when nothing was applied, so the caller can tell an untouched override from
        // an edited one; the data model sets the changed flag only when it applies an update.
        if (dataModel.getData().isChanged())
        {
            return dataModel.getData();
        }
        else
        {
            return null;
        }
    }

    public void setData(Object data)
    {
        removeAll();
        if ((data == null) || (!(data instanceof JobSchedulerOverridesCommon)))
        {
            return;
        }

        // Build a type specific data model and panel for the overrides
        JobSchedulerOverridesCommon overrides = (JobSchedulerOverridesCommon) data;
        dataModel = new JobSchedulerParamsWiredDataModel(overrides);
        panel = new JobSchedulerParamsPanel(getApplication(), dataModel, overrides);
        add(panel, BorderLayout.CENTER);

        // Do not perform any data processing onscreen, have it buffered by the dataModel until flush
        dataModel.setDelayUpdates(true);
        dataModel.updateWiredComponents();
        panel.setComponentStates();
    }
}
