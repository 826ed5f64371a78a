/*
 * Declares the contract for a capital-project add-in. It builds a Swing setup panel from setup
 * parameters, a project element, a mapping and the hosting dialog. Further methods return setup
 * parameters, generation parameters and a project element item.
 */
package com.zalvorio.Client.Managers.AddInManager.Interfaces;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectGenParams;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectUISetupParams;
import com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin.Mapping;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;

import javax.swing.JPanel;

public interface AddInCapitalProjectUI {
	public JPanel getProjectSetupPanel(Application application, CapitalProjectUISetupParams inParams, Element projectElement, Mapping capitalPlanMapping, StdDialog stdDialog);
	/**
	 * Returns the same CapitalProjectGenParams type that getProjectElementItem takes, so a caller
	 * can pass one result straight into the other.
	 */
	public CapitalProjectGenParams getProjectGenerateParams();
	public CapitalProjectUISetupParams getProjectSetupParameters(Application application, CapitalProjectUISetupParams inParams);
	public ElementItem getProjectElementItem(Application application, CapitalProjectGenParams params);
}
