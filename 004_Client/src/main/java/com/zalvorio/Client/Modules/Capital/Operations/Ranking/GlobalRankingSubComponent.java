/*
 * Hosts the global ranking panel as a capital plan sub component, giving it its own
 * AdministrationWiredDataModel over the shared data model. The panel is entered after the base
 * enter and exited before the base exit. Locking uses a new CapitalPlanComponentLock built from
 * getId. save returns true and does no work, and endEditing and menuSelected are empty.
 */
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

public class GlobalRankingSubComponent extends CapitalPlanSubComponentBase	{

	private GlobalRankingPanel rankingPanel;

	public GlobalRankingSubComponent(Application application, CapitalPlanModule capitalPlanModule, CapitalPlanDataModel dataModel)
	{
		super(application, capitalPlanModule, dataModel);
		
		// Builds the panel during construction, so rankingPanel exists before enter or exit can be
		// called.
		initialize();
	}
	
	@Override
	public Lockable getLockable()
	{
		// Each call builds a new lock keyed by getId, so locks for this component are identified
		// by that string.
		return new CapitalPlanComponentLock(getId());
	}
	
    @Override
	public void enter() 
	{
		super.enter();
		
		// The base enter runs first, then the panel reloads versions and projects and rebuilds its
		// table.
		rankingPanel.enter();
	}

	@Override
	public boolean save()
	{
		// Returns true without saving anything itself.
		return true;
	}
	
	public void exit() 
	{
		// The panel is exited before the base exit, the reverse of the order in enter.
		rankingPanel.exit();
		
		super.exit();
	}   
	
	@Override
	public void initialize() 
	{
		rankingPanel = new GlobalRankingPanel(
							getApplication(), 
							new AdministrationWiredDataModel(getApplication(), getDataModel()),
							this);

		add(rankingPanel, BorderLayout.CENTER);
	}

	@Override
	public void endEditing() 
	{		
	}


	@Override
	public void menuSelected(ActionEvent e, int actionId) 
	{
	}

	@Override
	public ImageIcon getImageIcon() 
	{   	
		return getApplication().getImage(UIConstants.TREE_TOP_NODE);
	}

	@Override
	public String getId() 
	{
		// This string also keys the component lock, so changing it changes which lock is taken.
		return "Corporate ranking";
	}

	@Override
	public String getDisplayName() 
	{
		return getApplication().getLocalName("Ranking (global)");
	}
	public GlobalRankingPanel getRankingPanel() {
		return rankingPanel;
	}
}
