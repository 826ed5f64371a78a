/*
 * Hosts the rollover panel as a capital-plan sub-component with the id "Rollover", building it in
 * the constructor with its own wired data model. enter and exit are forwarded to the panel, whose
 * enabled state depends on this sub-component's lock. There is nothing to save, so save always
 * reports success.
 */
package com.zalvorio.Client.Modules.Capital.Administration.Rollover;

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

public class RolloverSubComponent  extends CapitalPlanSubComponentBase
{
	protected RolloverPanel rolloverPanel;


	public RolloverSubComponent(Application theApplication, CapitalPlanModule theModule, CapitalPlanDataModel theDataModel) 
	{
		super(theApplication, theModule, theDataModel);
		initialize();
	}


	@Override
	public Lockable getLockable()
	{
		// A new lock object is built on each call, keyed by the fixed id "Rollover".
		return new CapitalPlanComponentLock(getId());
	}
	
	
	public void enter()
	{
		// The base enter runs before the panel refreshes; exit reverses the order, closing the
		// panel before the base.
		super.enter();
		rolloverPanel.enter();
	}

	
	public void exit()
	{
		rolloverPanel.exit();
		super.exit();
	}

	
	public void endEditing() 
    {
    	//Not used
    }

	
	@Override
	public boolean save() 
	{
		//Nothing to save
		return true;
	}

	
	public void initialize() 
	{
		// Passing this lets the panel check isComponentLockedByMe when it is entered.
		rolloverPanel = new RolloverPanel( getApplication(), new AdministrationWiredDataModel(getApplication(), getDataModel()), getModule(), this);
		add(rolloverPanel, BorderLayout.CENTER);
	}

	
	@Override
	public ImageIcon getImageIcon() 
	{
		return getApplication().getImage(UIConstants.ROLLOVER);
	}

	
	@Override
	public String getId() 
	{
		return "Rollover";
	}


	@Override
	public String getDisplayName() 
	{
		return getApplication().getLocalName("Rollover");
	}

	@Override
	public void menuSelected(ActionEvent e, int actionId) 
	{
		//Not used
	}

}
