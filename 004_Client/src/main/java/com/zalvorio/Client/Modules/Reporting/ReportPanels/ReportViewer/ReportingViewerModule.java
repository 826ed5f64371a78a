/*
 * Builds a reporting module variant whose component is a ReportingViewerComponent. During
 * initialization it removes the launcher toolbar and every responder for menu items 29 and 300. It
 * identifies itself as "Report Viewer" with app id 5, and save always reports success. The
 * component is entered after the module base and exited before it.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportViewer;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Reporting.ReportingComponent;
import com.zalvorio.Client.Modules.Reporting.ReportingModule;

import java.awt.BorderLayout;

@SuppressWarnings("serial")
public class ReportingViewerModule extends ReportingModule {
	// Module Constructor
	public ReportingViewerModule(Application application) {
		super(application);
	}

	@Override
	public boolean initialize() {
		super.initialize();
		this.removeLauncherToolbar();
		this.getMenuManager().removeMenuItemResponderAll(29);
		this.getMenuManager().removeMenuItemResponderAll(300);
		return true;
	}

	@Override
	protected ReportingComponent createReportingComponent() {
		ReportingComponent reportingComponent;
		reportingComponent = new ReportingViewerComponent(application, this, dataModel, new BorderLayout());
		return reportingComponent;
	}

	@Override
	public void enter() {
		// Read before enterBase runs, so it reflects whether the module was already initialized on
		// arrival.
		boolean init = isInitialized();
		enterBase();
		if(init) {
			reportingComponent.enter();
		}
		reportingComponent.enterModule();
		reportingComponent.enter();
	}

	@Override
	public void exit() {
		reportingComponent.exit();
		// The message shows while exitModule runs and is cleared only after exitBase finishes.
		getApplication().setMessageBarMessage("Closing reports...");
		reportingComponent.exitModule();
		exitBase();
		getApplication().setMessageBarReset();
	}
	@Override
	public boolean save() {
		return true;
	}

	@Override
	public void endEditing() {
		reportingComponent.endEditing();
	}

	@Override
	public String getId() {
		return "Report Viewer";
	}

	@Override
	public String getDisplayName() {
		return application.getLocalName("Report Viewer");
	}

	@Override
	public int getAppId() {
		return 5;
	}
}
