/*
 * Groups the import and export screens as subcomponents of the model admin module's Interfaces
 * section. initialize registers imports first, then exports, on top of the base setup. Saving adds
 * nothing here, and editing end needs no action.
 */
package com.zalvorio.Client.Modules.ModelAdmin.InterfacesComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.InterfacesComponent.Exports.ExportsSubComponent;
import com.zalvorio.Client.Modules.ModelAdmin.InterfacesComponent.Imports.ImportsSubComponent;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminModule;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponentBase;
import com.zalvorio.Client.UIComponents.UIConstants;

import java.awt.LayoutManager;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class InterfacesComponent extends ModelComponentBase {
	private ModelAdminDataModel dm;

	public InterfacesComponent(Application application, ModelAdminModule modelAdminModule, ModelAdminDataModel dm, LayoutManager layout) {
		super(application, modelAdminModule, layout);
		this.dm = dm;
	}
	public void initialize() {
		// The base initialize runs first, so the subcomponents are added to a component that is
		// already set up.
		super.initialize();
		
		// Add subcomponents
		addSubComponent(new ImportsSubComponent(getApplication(), getModelAdminModule(), dm));
		addSubComponent(new ExportsSubComponent(getApplication(), getModelAdminModule(), dm));
		
	}

	public void menuSelected(ActionEvent evt, int actionSort) {
	}
	public void enter() {
		super.enter();		
	}
	/**
	 * Always reports success, because this component keeps no state of its own to persist.
	 */
	public boolean save() {
		// Nothing more
		return true;
	}
	public void exit() {
		super.exit();
	}
	public void endEditing() {
		// This is terminating - do nothing for now
		
	}
	public String getDisplayName() {
		return getApplication().getLocalName("Interfaces");
	}
	public String getId() {
		// A fixed identifier, kept apart from the localized display name.
		return "Interfaces";
	}
	public ImageIcon getImageIcon() {
		return getApplication().getImage(UIConstants.INTERFACES);
	}
}
