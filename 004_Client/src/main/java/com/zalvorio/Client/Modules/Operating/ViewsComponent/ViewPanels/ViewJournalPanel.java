package com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewPanels;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Operating.OperatingDataModel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewsComponent;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Abstract base class for journal view panels, holding the state shared
 * between its implementations.
 */
public abstract class ViewJournalPanel extends JPanel
{
	/**
	 * The four collaborators are fixed at construction and exposed only through getters.
	 */
	private Application application;
	private Version version;
	private ViewsComponent viewsComponent;
	private OperatingDataModel dm;

	public ViewJournalPanel(Application application, Version version, ViewsComponent viewsComponent,OperatingDataModel dm)		
	{
		// BorderLayout is set here so subclasses can place their content by region.
		super(new BorderLayout());
		
		this.application = application;
		this.version = version;
		this.viewsComponent = viewsComponent;
		this.dm = dm;
	}

	public abstract void close();

	public abstract void enter();

	public abstract void exit();
	
	public abstract void endEditing(); 
	
	public abstract boolean requestFocusInWindow();

	/**
	 * Reload data for the latest selections.
	 */
	public abstract void reloadData();

	/**
	 * The user has changed the contents of the selection lists.
	 */
	public abstract void updateForChangesToSelectionLists();

	public Application getApplication() { return application; }
	
	public Version getVersion() { return version; }

	public ViewsComponent getViewsComponent() {	return viewsComponent; }

	public OperatingDataModel getDataModel()	{ return dm; }
}
