package com.zalvorio.Client.Modules.Capital.Administration.Priorities;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.Modules.Capital.CapitalPlanDataModel;
import com.zalvorio.Client.Modules.Capital.CapitalPlanModule;
import com.zalvorio.Client.Modules.Capital.CapitalPlanSubComponentBase;
import com.zalvorio.Client.UIComponents.UIConstants;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 * Hosts the priorities panel of a project and passes enter, exit and end-editing through to it.
 */
public class PrioritiesSubComponent extends CapitalPlanSubComponentBase
{
	protected PrioritiesPanel prioritiesPanel;

	public PrioritiesSubComponent(Application application, CapitalPlanModule module, CapitalPlanDataModel dataModel)
	{
		super(application, module, dataModel);
		initialize();
	}

	public void enter()
	{
		super.enter();
		prioritiesPanel.enter();
	}

	public void exit()
	{
		prioritiesPanel.exit();
		super.exit();
	}

	/**
	 * Edits go to the wired model as each cell changes: nothing is held here
	 */
	public boolean save()
	{
		return true;
	}

	public void endEditing()
	{
		prioritiesPanel.endEditing();
	}

	public void menuSelected(ActionEvent e, int actionId)
	{
	}

	public void initialize()
	{
		prioritiesPanel = new PrioritiesPanel(getApplication(), new AdministrationWiredDataModel(getApplication(), getDataModel()), getModule());
		add(prioritiesPanel, BorderLayout.CENTER);
	}

	public ImageIcon getImageIcon()
	{
		return getApplication().getImage(UIConstants.PRIORITIES);
	}

	public String getId()
	{
		return "Priorities";
	}

	public String getDisplayName()
	{
		return getApplication().getLocalName("Priorities");
	}
}
