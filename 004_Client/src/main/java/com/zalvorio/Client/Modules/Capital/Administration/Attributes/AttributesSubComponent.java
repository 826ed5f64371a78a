/*
 * Hosts the attributes panel as a capital-plan sub-component. The constructor builds the panel
 * through initialize with its own AdministrationWiredDataModel. enter and exit forward to the
 * panel, with the base class entered first and exited last. endEditing commits any open table edit
 * through the panel, save always reports success, and menu selections are ignored.
 */
package com.zalvorio.Client.Modules.Capital.Administration.Attributes;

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

	private AttributesPanel attributesPanel;

	public AttributesSubComponent(Application application,
			CapitalPlanModule module, CapitalPlanDataModel dataModel)
	{
		super(application, module, dataModel);
		initialize();
	}

	public void enter()
	{
		super.enter();
		attributesPanel.enter();
	}

	public void exit()
	{
		attributesPanel.exit();
		super.exit();
	}

	public boolean save()
	{
		return true;
	}

	public void endEditing()
	{
		// Forwarded so that callers ending editing on the sub-component also commit an open
		// attribute cell.
		attributesPanel.endEditing();
	}

	public void menuSelected(ActionEvent evt, int id)
	{
	}

	public void initialize()
	{
		attributesPanel = new AttributesPanel(getApplication(),
				new AdministrationWiredDataModel(getApplication(),
						getDataModel()), getModule());
		add(attributesPanel, BorderLayout.CENTER);
	}

	public ImageIcon getImageIcon()
	{
		return getApplication().getImage(UIConstants.ATTRIBUTES);
	}

	public String getId()
	{
		return "Attributes";
	}

	public String getDisplayName()
	{
		return getApplication().getLocalName("Attributes");
	}
}
