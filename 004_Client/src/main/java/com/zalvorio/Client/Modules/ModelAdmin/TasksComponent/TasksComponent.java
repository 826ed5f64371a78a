/*
 * A model admin component labelled Tasks whose only content is a current year period subcomponent,
 * created in initialize with the application, module and shared data model. Its enter and exit
 * only defer to the base class. save returns true, endEditing does nothing and no menu actions are
 * handled.
 */
package com.zalvorio.Client.Modules.ModelAdmin.TasksComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminModule;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponentBase;
import com.zalvorio.Client.Modules.ModelAdmin.TasksComponent.CurrentYearPeriod.CurrentYearPeriodSubComponent;
import com.zalvorio.Client.UIComponents.UIConstants;

import java.awt.LayoutManager;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class TasksComponent extends ModelComponentBase {

	/**
	 * Kept only so initialize can hand it to the subcomponent.
	 */
	private ModelAdminDataModel dm = null;

	//---------------------------------------------------------------------------------
	public TasksComponent(Application app, ModelAdminModule module, ModelAdminDataModel dm, LayoutManager lm) {

		super(app, module, lm);
		this.dm = dm;
	}

	// --------------------------------------------------------------
	public void initialize() {
		// Base initialization runs before the subcomponent is added.
		super.initialize();

		// module subcomponents
		addSubComponent(new CurrentYearPeriodSubComponent(this.getApplication(), this.getModelAdminModule(), this.dm));
	}

	// ----------------------------------------------------------------------
	public void enter() {
		super.enter();
	}

	//---------------------------------------------------------------------------------
	public boolean save() {
		return true;
	}

	//---------------------------------------------------------------------------------
	public void endEditing() {

	}

	//--------------------------------------------------
	public void exit() {

		super.exit();
	}

	//---------------------------------------------------------------------------------
	public String getDisplayName() {
		return this.getApplication().getLocalName("Tasks");
	}

	//---------------------------------------------------------------------------------
	public String getId() {
		return "Tasks";
	}

	//---------------------------------------------------------------------------------
	public ImageIcon getImageIcon() {
		return getApplication().getImage(UIConstants.TASKS);
	}

	// ----------------------------------------------------------------------------------------
	public void menuSelected(ActionEvent e, int actionId) {

		// No action ids are handled, so any menu action reaching this component has no effect.
		switch (actionId) {

		}
	}

}
