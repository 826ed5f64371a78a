/*
 * Shows the User Options dialog with a Preferences tab and, outside report-viewer mode,
 * year/period and password tabs. Every tab is saved only when the dialog ends with the OK status.
 */
package com.zalvorio.Client.Managers.UserOptions;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.UIConstants;

import javax.swing.ImageIcon;

public class UserOptions {
	private Application application;
	private ImageIcon colorComboIcon;

	private PreferencesPanel preferencesPanel;
	private UserYearPeriodPanel userYearPeriodPanel;
	private UserPasswordPanel userPasswordPanel;

	public UserOptions(Application application) {
		this.application = application;
		colorComboIcon = application.getImage(UIConstants.COLOR_FILL);
	}

	public void showUI() {
		StdDialog dlg = new StdDialog(application.getAppFrame(), application, application.getLocalName("User Options"), true);
		try {
			// The wait cursor covers panel construction. It is restored before the status check
			// and again in the catch, so a failure does not leave it set.
			application.setCursorWait();

			dlg.setupWindow();
			preferencesPanel = new PreferencesPanel(application, dlg);
			dlg.getTabbedPane().add(preferencesPanel, application.getLocalName("Preferences"));
			// In report-viewer mode the other two panels are not built here, so the save step
			// repeats this test.
			if (!application.isReportViewerMode()) {
				userYearPeriodPanel = new UserYearPeriodPanel(application, dlg);
				userPasswordPanel = new UserPasswordPanel(application, dlg);
				dlg.getTabbedPane().add(userYearPeriodPanel, application.getLocalName("Current Year / Period"));
				dlg.getTabbedPane().add(userPasswordPanel, application.getLocalName("Change Password"));
			}

			// OK starts disabled, and a panel enables it when it records a change, as
			// PreferencesPanel does through setChanged.
			dlg.getOkButton().setEnabled(false);
			dlg.pack();
			dlg.centerDialog();
			dlg.setVisible(true);

			application.setCursorDefault();
			// Any status other than ST_OK, such as cancel, returns without saving.
			if (dlg.getStatus().getCode() != StdDialog.ST_OK) return;

			preferencesPanel.save();
			if (!application.isReportViewerMode()) {
				userYearPeriodPanel.save();
				userPasswordPanel.save();
			}
			application.repaintAppPanelNow();
		} catch (Exception ex) {
			ex.printStackTrace();
			application.setCursorDefault();
		}
	}
}
