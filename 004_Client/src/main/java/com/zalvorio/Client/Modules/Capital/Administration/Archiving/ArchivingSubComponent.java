/*
 * Hosts the archiving panel as a capital-plan sub-component. The constructor calls initialize,
 * which builds the panel around a new AdministrationWiredDataModel over the shared data model and
 * passes this sub-component so the panel can check the lock. enter runs the base class first and
 * then the panel, and exit runs them in the reverse order. save always reports success and menu
 * selections are ignored.
 */
package com.zalvorio.Client.Modules.Capital.Administration.Archiving;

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

public class ArchivingSubComponent extends CapitalPlanSubComponentBase
{

	private ArchivingPanel archivingPanel;

	public ArchivingSubComponent(Application application,
			CapitalPlanModule module, CapitalPlanDataModel dataModel)
	{
		super(application, module, dataModel);
		initialize();
	}

	public Lockable getLockable()
	{
		// Each call builds a new lock keyed by the id "Archiving" from getId.
		return new CapitalPlanComponentLock(getId());
	}

	public void enter()
	{
		super.enter();
		archivingPanel.enter();
	}

	public void exit()
	{
		archivingPanel.exit();
		super.exit();
	}

	public boolean save()
	{
		// There is nothing to save, because changes are not buffered here.
		return true;
	}

	public void endEditing()
	{
	}

	public void menuSelected(ActionEvent evt, int id)
	{
	}

	public void initialize()
	{
		// Each sub-component gets its own wiring object rather than sharing one with other panels.
		archivingPanel = new ArchivingPanel(getApplication(),
				new AdministrationWiredDataModel(getApplication(),
						getDataModel()), getModule(), this);
		add(archivingPanel, BorderLayout.CENTER);
	}

	public ImageIcon getImageIcon()
	{
		return getApplication().getImage(UIConstants.ARCHIVING);
	}

	public String getId()
	{
		return "Archiving";
	}

	public String getDisplayName()
	{
		return getApplication().getLocalName("Archiving");
	}
}
