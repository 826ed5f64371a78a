/*
 * Model admin component for the Operations area that holds five sub components: workflow,
 * allocations, reforecasts, calculations and add-in routines. initialize creates them, passing
 * each the application, the module and the same data model. endEditing is forwarded to each
 * registered sub component, while enter, exit and canExit defer to the base class. save reports
 * success without doing any work itself.
 */
package com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminModule;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponentBase;
import com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.AddInRoutines.AddInRoutinesSubComponent;
import com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.Allocations.AllocationsSubComponent;
import com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.Calculations.CalculationsSubComponent;
import com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.Reforecasts.ReforecastsSubComponent;
import com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.Workflow.WorkflowSubComponent;
import com.zalvorio.Client.UIComponents.UIConstants;

import java.awt.LayoutManager;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class OperationsComponent extends ModelComponentBase {
	
	/**
	 * Kept only so initialize can hand the same data model instance to every sub component.
	 */
	private ModelAdminDataModel dm;

	// ------------------------------------------------------------------------
	public OperationsComponent(
		Application a,
		ModelAdminModule m,
		ModelAdminDataModel dm,
		LayoutManager lm) {

		super(a, m, lm);

		this.dm = dm;
	}
	// ------------------------------------------------------------------------
	public void initialize() {

		// Base initialization runs before any sub component is added.
		super.initialize();

		// Instantiate the sub components
		addSubComponent(new WorkflowSubComponent(getApplication(), getModelAdminModule(), dm));
		// All of these receive the same application, module and dm instances as the workflow sub
		// component above.
		addSubComponent(new AllocationsSubComponent(getApplication(), getModelAdminModule(), dm));
		addSubComponent(new ReforecastsSubComponent(getApplication(), getModelAdminModule(), dm));
		addSubComponent(new CalculationsSubComponent(getApplication(), getModelAdminModule(), dm));
		addSubComponent(new AddInRoutinesSubComponent(getApplication(), getModelAdminModule(), dm));
	}
	// ------------------------------------------------------------------------
	public void enter() {

		super.enter();
	}
    // ------------------------------------------------------------------------
    public void endEditing() {
		// Asks each registered sub component, by index, to end editing; the count is re-read on
		// every pass.
		for (int i = 0; i < getSubComponentCount(); i++)
			getSubComponent(i).endEditing();
	}
	// ------------------------------------------------------------------------
	public void exit() {

		super.exit();
	}
	// ------------------------------------------------------------------------
	public boolean canExit() {

		return super.canExit();
	}
	// ------------------------------------------------------------------------
	public String getDisplayName() {

		// Display name is localized, unlike the fixed id below.
		return getApplication().getLocalName("Operations");
	}
	// ------------------------------------------------------------------------
	public String getId() {

		// A fixed, unlocalized id, so it stays the same whatever the display language.
		return ("Operations");
	}
	// ------------------------------------------------------------------------
	public ImageIcon getImageIcon() {

		// Icon comes from the application's shared image set.
		return getApplication().getImage(UIConstants.OPERATIONS);
	}
	// ------------------------------------------------------------------------
	public void menuSelected(ActionEvent e, int cmd) {
	}
	// ------------------------------------------------------------------------
	public boolean save() {

		// Always reports success; nothing is saved at this level.
		return true;
	}
}
