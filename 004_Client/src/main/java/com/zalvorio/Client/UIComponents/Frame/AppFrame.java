package com.zalvorio.Client.UIComponents.Frame;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Toolbar.TrackableBorderLayout;
import com.zalvorio.Client.UIComponents.UIConstants;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * The frame of the stand-alone application: the modules' panel in the centre, the module's tool
 * bar on one side (placed by the menu manager) and the message bar at the foot.
 */
public class AppFrame extends JFrame {

	private Application application;
	private TrackableBorderLayout trackableBorderLayout = new TrackableBorderLayout();
	private JPanel appPanel = new JPanel();
	private AppFrameMessageBar statusBar;
	private String moduleName = "";
	private String userName = "";
	private String serviceName = "";

	public AppFrame(Application application) {
		this.application = application;
		statusBar = new AppFrameMessageBar(application);
		getContentPane().setLayout(trackableBorderLayout);
		getContentPane().add(appPanel, BorderLayout.CENTER);
		getContentPane().add(statusBar, BorderLayout.SOUTH);
		setIconImage(application.getImage(UIConstants.APP_LOGO_SMALL).getImage());
		updateTitle();
		// Closing asks the application, which may be cancelled for unsaved data
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				AppFrame.this.application.exitSystem();
			}
			public void windowActivated(WindowEvent e) {
				AppFrame.this.application.setInFront();
			}
		});
		setSize(1024, 768);
		setLocationRelativeTo(null);
	}

	public JPanel getAppPanel() {
		return appPanel;
	}

	public AppFrameMessageBar getStatusBar() {
		return statusBar;
	}

	public TrackableBorderLayout getTrackableBorderLayout() {
		return trackableBorderLayout;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
		updateTitle();
	}

	public void setUserName(String userName) {
		this.userName = userName;
		updateTitle();
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
		updateTitle();
	}

	private void updateTitle() {
		StringBuilder title = new StringBuilder(application.getConstantsManager().getAppName());
		if (moduleName != null && moduleName.length() > 0) title.append(" - ").append(moduleName);
		if (userName != null && userName.length() > 0) title.append(" - ").append(userName);
		if (serviceName != null && serviceName.length() > 0) title.append(" @ ").append(serviceName);
		setTitle(title.toString());
	}

}
