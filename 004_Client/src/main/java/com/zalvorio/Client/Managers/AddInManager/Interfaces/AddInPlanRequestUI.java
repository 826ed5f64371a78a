/*
 * Declares the plan-request add-in contract. It builds a Swing setup panel from request setup
 * parameters, a request element, a mapping and the hosting dialog, and returns setup parameters,
 * generation parameters and a request element item.
 */
package com.zalvorio.Client.Managers.AddInManager.Interfaces;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin.Mapping;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.Requests.RequestAdmin.RequestGenParams;
import com.zalvorio.ClientServer.Data.Requests.RequestAdmin.RequestUISetupParams;

import javax.swing.JPanel;

public interface AddInPlanRequestUI {
	public JPanel getRequestSetupPanel(Application application, RequestUISetupParams inParams, Element requestElementIn, Mapping planRequestMapping, StdDialog stdDialog);
	/**
	 * Its RequestGenParams result is the type that getRequestElementItem accepts.
	 */
	public RequestGenParams getRequestGenerateParams();
	public RequestUISetupParams getRequestSetupParameters(Application application, RequestUISetupParams inParams);
	public ElementItem getRequestElementItem(Application application, RequestGenParams params);
}
