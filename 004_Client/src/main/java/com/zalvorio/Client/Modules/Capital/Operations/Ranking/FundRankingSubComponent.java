package com.zalvorio.Client.Modules.Capital.Operations.Ranking;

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
 * Tab for ranking projects by funding source. All work is done by FundRankingPanel.
 */
public class FundRankingSubComponent extends CapitalPlanSubComponentBase
{
	protected FundRankingPanel rankingPanel;
	
	public FundRankingSubComponent(Application application, CapitalPlanModule module, CapitalPlanDataModel dataModel)
	{
		super(application, module, dataModel);
	    initialize();
	}

	/**
	 * Return the lock object for this sub component type
	 */
	public Lockable getLockable()
	{
		// The lock is keyed by getId, so changing that id also changes which lock this tab takes.
		return new CapitalPlanComponentLock(getId());
	}

	/**
	 * Enters the sub component an makes the necessary updates
	 */
	public void enter()
	{
		super.enter();
		// The base class enters first, then the panel reloads its data and rebuilds its layout.
		rankingPanel.enter();
	}

	/**
	 * Exits the sub component performing necessary cleanup
	 */
	public void exit()
	{
		// The panel exits before the base class, the reverse of the order in enter.
		rankingPanel.exit();
		super.exit();
	}

	/**
	 * Save the sub-component data and reset the changed flags.
	 */
	public boolean save()
	{
		// nothing to save here
		return true;
	}

	/**
	 * Initialize the sub component
	 */
	public void initialize()
	{
		// create the panel
		rankingPanel = new FundRankingPanel(getApplication(), new AdministrationWiredDataModel(getApplication(), getDataModel()), this);
		// The panel gets its own wired data model built over this module's data model.
		add(rankingPanel, BorderLayout.CENTER);
	}

	/**
	 * Returns the sub component image
	 */
	public ImageIcon getImageIcon()
	{
		return getApplication().getImage(UIConstants.FUNDS);
	}

	/**
	 * Return the sub menu id.
	 */
	public String getId()
	{
		// This id is a fixed key and is not localized, since it also identifies the lock; the tab
		// text comes from getDisplayName.
		return "Fund Ranking";
	}

	/**
	 * Return the sub component name used to display in tabs
	 */
	public String getDisplayName()
	{
		return getApplication().getLocalName("Ranking by Funding Source");
	}
	
	public void menuSelected(ActionEvent e, int actionId)
	{
	}
	
	public void endEditing()
	{
	}
}
