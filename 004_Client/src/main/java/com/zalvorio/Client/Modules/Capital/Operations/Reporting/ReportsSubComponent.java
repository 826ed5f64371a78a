/*
 * Hosts a free-form report component inside the capital plan module and forwards the module's
 * lifecycle to it. The constructor builds the report component through initialize right after the
 * base class is set up. enter refreshes the workflow final status for the current version and year
 * before the report component enters. exit lets the report component leave before the base class
 * exits. save always returns true, and menu selections and endEditing do nothing.
 */
package com.zalvorio.Client.Modules.Capital.Operations.Reporting;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.CapitalPlanDataModel;
import com.zalvorio.Client.Modules.Capital.CapitalPlanModule;
import com.zalvorio.Client.Modules.Capital.CapitalPlanSubComponentBase;
import com.zalvorio.Client.UIComponents.FreeFormReports.FreeFormReportComponent;
import com.zalvorio.Client.UIComponents.FreeFormReports.FreeFormReportDataModel;
import com.zalvorio.Client.UIComponents.UIConstants;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 * Sub-component that presents a FreeFormReport in the module
 * 
 */
public class ReportsSubComponent extends CapitalPlanSubComponentBase {

	/***************************************************************************
	 * MEMBERS
	 **************************************************************************/

	private FreeFormReportComponent reportComponent;

	/***************************************************************************
	 * CONSTRUCTOR
	 **************************************************************************/

	public ReportsSubComponent(Application application,
			CapitalPlanModule module, CapitalPlanDataModel dataModel) {
		super(application, module, dataModel);
		// initialize must run here so that reportComponent exists before enter or exit is called.
		initialize();
	}

	/***************************************************************************
	 * ENTER / EXIT
	 **************************************************************************/

	public void enter() {
		super.enter();

		// refresh workflow final status
		getDataModel().updateWorkflowFinalStatus(
				getDataModel().getCurrentVersion(),
				getDataModel().getCurrentYear());

		// fire enter as well
		reportComponent.enter();

	} // end method enter

	public void exit() {

		// fire exit
		reportComponent.exit();

		// Runs after the report component's exit, the reverse of enter, where the base class runs
		// first.
		super.exit();

	} // end method exit

	/***************************************************************************
	 * INTERFACE METHODS
	 **************************************************************************/

	public boolean save() {
		return true;
	}

	/***************************************************************************
	 * INIT
	 **************************************************************************/

	public void initialize() {
		// get data model
		FreeFormReportDataModel dataModel = getDataModel();

		// create reports panel
		reportComponent = new FreeFormReportComponent(getApplication(),
				dataModel, getModule());
		// The report component gets the same capital plan data model this sub-component was built
		// with.
		add(reportComponent);
	}

	public void endEditing() {
	}

	/***************************************************************************
	 * PROPERTIES
	 **************************************************************************/

	public ImageIcon getImageIcon() {
		return getApplication().getImage(UIConstants.REPORT_SMALL);
	}

	/**
	 * A fixed, non-localised id, unlike the display name below, which passes through getLocalName.
	 */
	public String getId() {
		return "Reports";
	}

	public String getDisplayName() {
		return getApplication().getLocalName("Reports");
	}

	/****************************************************************************
	 * MENU HANDLING
	 ***************************************************************************/

	public void menuSelected(ActionEvent e, int actionId) {
	}

} // end class ReportsSubComponent
