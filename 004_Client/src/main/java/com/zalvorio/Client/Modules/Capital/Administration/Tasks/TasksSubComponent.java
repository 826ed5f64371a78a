/*
 * Hosts a single TasksPanel as the "Tasks" sub-component of the capital plan module, giving it a
 * fresh AdministrationWiredDataModel over the module's data model. enter forwards to the panel
 * after the base class runs, and exit forwards before it, so the panel ends edits before the base
 * leaves. save reports success without doing any work.
 */
package com.zalvorio.Client.Modules.Capital.Administration.Tasks;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.CapitalPlanDataModel;
import com.zalvorio.Client.Modules.Capital.CapitalPlanModule;
import com.zalvorio.Client.Modules.Capital.CapitalPlanSubComponentBase;
import com.zalvorio.Client.UIComponents.UIConstants;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class TasksSubComponent extends CapitalPlanSubComponentBase
{
	private TasksPanel tasksPanel;
	
	public TasksSubComponent(Application application, CapitalPlanModule module, CapitalPlanDataModel dataModel)
	{
		super(application, module, dataModel);
		// Building the panel here ensures tasksPanel exists before enter or exit can forward to
		// it.
		initialize();
	}
	
	@Override
	public void enter()
	{
		super.enter();
		tasksPanel.enter();
	}
	
	@Override
	public void exit()
	{
		tasksPanel.exit();
		super.exit();
	}
	
	public boolean save()
	{
		return true;
	}
	
	public void endEditing()
	{
	}
	
	public void menuSelected(ActionEvent e, int menuId)
	{
	}
	
	public void initialize()
	{
		tasksPanel = new TasksPanel(getApplication(), new com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel(getApplication(), getDataModel()), getModule());
		add(tasksPanel, BorderLayout.CENTER);
	}
	
	public ImageIcon getImageIcon()
	{
		return getApplication().getImage(UIConstants.TASKS_SMALL);
	}
	
	public String getId()
	{
		return "Tasks";
	}
	
	@Override
	public String getDisplayName()
	{
		// The display name is the localized form of the id "Tasks".
		return getApplication().getLocalName(getId());
	}
}
