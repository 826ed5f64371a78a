/*
 * Sidebar sub component that hosts a single AttributesPanel and wraps the shared capital plan data
 * model in its own AdministrationWiredDataModel. enter runs the base behaviour and then the
 * panel's, while exit runs the panel first (it saves a dirty model) and then the base, so the two
 * calls mirror each other. save reports success without doing any work, because saving happens in
 * the panel's exit. Ending edits is passed straight through to the panel.
 */
package com.zalvorio.Client.Modules.Capital.Operations.Attributes;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.Modules.Capital.CapitalPlanDataModel;
import com.zalvorio.Client.Modules.Capital.CapitalPlanModule;
import com.zalvorio.Client.Modules.Capital.CapitalPlanSubComponentBase;
import com.zalvorio.Client.UIComponents.UIConstants;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class AttributesSubComponent extends CapitalPlanSubComponentBase
{

	private AttributesPanel	attributesPanel;

	public AttributesSubComponent( Application application, CapitalPlanModule capitalPlanModule, CapitalPlanDataModel dm )
	{
		super( application, capitalPlanModule, dm );

		// initialize runs inside the constructor, so the panel exists before enter, exit or
		// endEditing can reach it.
		initialize();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zalvorio.Client.Modules.Capital.CapitalPlanSubComponentBase#enter()
	 */
	@Override
	public void enter()
	{
		super.enter();
		attributesPanel.enter();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zalvorio.Client.Modules.Capital.CapitalPlanSubComponentBase#exit()
	 */
	@Override
	public void exit()
	{
		attributesPanel.exit();
		super.exit();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zalvorio.Client.Modules.Capital.CapitalPlanSubComponentBase#save()
	 */
	@Override
	public boolean save()
	{
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zalvorio.Client.Modules.Capital.CapitalPlanSubComponentBase#initialize()
	 */
	@Override
	public void initialize()
	{
		// The panel gets a new wiring object built around this component's data model and is
		// placed in the centre region.
		attributesPanel = new AttributesPanel( getApplication(), new AdministrationWiredDataModel( getApplication(), getDataModel() ), getModule() );
		add( attributesPanel, BorderLayout.CENTER );
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zalvorio.Client.UIComponents.SideBar.ComponentBase#getImageIcon()
	 */
	@Override
	public ImageIcon getImageIcon()
	{
		return getApplication().getImage( UIConstants.ATTRIBUTES );
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zalvorio.Client.UIComponents.SideBar.ComponentBase#getId()
	 */
	@Override
	public String getId()
	{
		// The id is a fixed, unlocalized key, while the display name goes through getLocalName.
		return "Attributes";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zalvorio.Client.UIComponents.SideBar.ComponentBase#getDisplayName()
	 */
	@Override
	public String getDisplayName()
	{
		return getApplication().getLocalName( "Attributes" );
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zalvorio.Client.UIComponents.SideBar.ComponentBase#endEditing()
	 */
	@Override
	public void endEditing()
	{
		this.attributesPanel.endEditing();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zalvorio.Client.UIComponents.SideBar.ComponentBase#menuSelected(java.awt.event.ActionEvent, int)
	 */
	@Override
	public void menuSelected( ActionEvent e, int menuType )
	{

	}

	/**
	 * @return the attributesPanel
	 */
	public AttributesPanel getAttributesPanel()
	{
		return attributesPanel;
	}

}
