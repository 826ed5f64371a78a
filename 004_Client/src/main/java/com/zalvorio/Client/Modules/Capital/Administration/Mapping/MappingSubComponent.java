package com.zalvorio.Client.Modules.Capital.Administration.Mapping;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.Modules.Capital.CapitalPlanDataModel;
import com.zalvorio.Client.Modules.Capital.CapitalPlanModule;
import com.zalvorio.Client.Modules.Capital.CapitalPlanSubComponentBase;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.Locking.CapitalPlanComponentLock;
import com.zalvorio.ClientServer.Interfaces.Lockable;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 * Hosts the capital plan's mapping panel; the panel edits through the wired data model, so there
 * is nothing to save here.
 */
public class MappingSubComponent extends CapitalPlanSubComponentBase
{
	protected MappingPanel mappingPanel;

	public MappingSubComponent(Application application, CapitalPlanModule module, CapitalPlanDataModel dataModel)
	{
		super(application, module, dataModel);
		initialize();
	}

	/**
	 * Also the key of the lock
	 */
	public Lockable getLockable()
	{
		return new CapitalPlanComponentLock(getId());
	}

	public void enter()
	{
		super.enter();
		mappingPanel.enter();
	}

	public void exit()
	{
		mappingPanel.exit();
		super.exit();
	}

	public boolean save()
	{
		return true;
	}

	public void endEditing()
	{
	}

	public void menuSelected(ActionEvent e, int actionId)
	{
	}

	public void initialize()
	{
		mappingPanel = new MappingPanel(getApplication(), new AdministrationWiredDataModel(getApplication(), getDataModel()), this);
		add(mappingPanel, BorderLayout.CENTER);
	}

	public ImageIcon getImageIcon()
	{
		return getApplication().getImage(UIConstants.MAPPING);
	}

	public String getId()
	{
		return "Mapping";
	}

	public String getDisplayName()
	{
		return getApplication().getLocalName("Mapping");
	}
}
