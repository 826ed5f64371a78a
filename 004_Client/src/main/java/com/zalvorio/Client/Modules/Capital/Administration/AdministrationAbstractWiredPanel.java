package com.zalvorio.Client.Modules.Capital.Administration;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.CapitalPlanDataModel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.Wiring.AbstractWiredPanel;

import java.awt.Color;

import javax.swing.BorderFactory;

/**
 * Administration panel bound to an AdministrationWiredDataModel; subclasses build their content in
 * setupPanel.
 */
public abstract class AdministrationAbstractWiredPanel extends AbstractWiredPanel {
	private Module module;

	public AdministrationAbstractWiredPanel(Application application, AdministrationWiredDataModel wiring, Module module) {
		super(application, wiring);
		this.module = module;
		setBorder(BorderFactory.createLineBorder(Color.gray));
		// setupPanel runs inside this constructor, after module is set but before subclass fields
		// are initialized.
		setupPanel();
	}

	public Module getModule() {
		return module;
	}

	public AdministrationWiredDataModel getWiring() {
		// The cast holds because the constructor only accepts an AdministrationWiredDataModel.
		return (AdministrationWiredDataModel) super.getWiring();
	}

	public CapitalPlanDataModel getDataModel() {
		return getWiring().getDataModel();
	}

	public abstract void enter();

	public abstract void exit();
}
