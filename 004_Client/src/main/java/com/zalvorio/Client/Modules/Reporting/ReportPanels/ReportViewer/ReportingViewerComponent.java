/*
 * Provides a reporting component for viewing only: the folders panel is removed after the base
 * initialization. On entering, it registers for menu item 258, focuses the report manager and
 * registers itself with a new OSXManager as a file handler. After current events are processed, it
 * repaints and opens the application's auto-open files. Exiting and closing a report are always
 * allowed, and abandon closes all reports and resets the cursor and message bar.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportViewer;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.LookAndFeel.OSXManager;
import com.zalvorio.Client.Modules.Reporting.ReportingComponent;
import com.zalvorio.Client.Modules.Reporting.ReportingDataModel;
import com.zalvorio.Client.Modules.Reporting.ReportingModule;
import com.zalvorio.ClientServer.Data.Reporting.Report;

import java.awt.LayoutManager;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

@SuppressWarnings("serial")
public class ReportingViewerComponent extends ReportingComponent {


	public ReportingViewerComponent(Application application, ReportingModule module, ReportingDataModel dataModel, LayoutManager lm) {
		super(application, module, dataModel, lm);
	}

	@Override
	public void initialize() {
		super.initialize();
		this.reportNavigator.removeFoldersPanel();
	}

	@Override
	public void enter() {
		// Registered here and removed in exit, so menu item 258 reaches this component only while
		// it is entered.
		getModule().getMenuManager().addMenuItemResponder(258, this, true);
		if (reportManager != null) reportManager.requestFocusInWindow();
		enterBase();
		// Deferred to the event queue, so the repaint and the auto-open files run after entering
		// has completed.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				getApplication().repaintAppPanelNow();
				openReportFiles(getApplication().getAutoOpenFiles());
			}
		});
		new OSXManager(getApplication()).registerFileHandler(this);
	}

	public void openReportFile(String path) {
		File file = new File(path);
		if (!file.exists()) return;
		if (!file.canRead()) return;
		// The name must contain one of the two extensions; report.fww passes, while notes.txt
		// returns silently, as missing or unreadable files do.
		if ((!file.getName().contains(".fww")) && (!file.getName().contains(".fwo"))) return;
		List<File> files = new ArrayList<File>();
		// Wrapped in a one-element list because openReportFiles takes a list.
		files.add(file);
		openReportFiles(files);
	}

	@Override
	public boolean canExit() {
		return true;
	}

	@Override
	public void exit() {
		getModule().getMenuManager().removeMenuItemResponder(258);
		exitBase();
	}

	@Override
	public void abandon() {
		this.getReportNavigator().closeAllReports(true);
		this.getApplication().setCursorDefault();
		this.getApplication().setMessageBarReset();
	}

	@Override
	public boolean canClose(Report report) {
		return true;
	}

	@Override
	public void endEditing() {
		if (reportManager != null) reportManager.endEditing();
	}

	@Override
	public void enterModule() {
		this.menuSplitter.expand();
	}

	private void loadReports() {
	}


}
