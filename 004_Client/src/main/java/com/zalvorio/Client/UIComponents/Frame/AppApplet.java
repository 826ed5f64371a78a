package com.zalvorio.Client.UIComponents.Frame;

import com.zalvorio.Client.UIComponents.Toolbar.TrackableBorderLayout;

import javax.swing.JApplet;

/**
 * The container of the application when it runs in a browser: menus and tool bars go into its
 * content pane, whose layout tracks the tool bar.
 */
public class AppApplet extends JApplet {

	private TrackableBorderLayout trackableBorderLayout = new TrackableBorderLayout();

	public AppApplet() {
		getContentPane().setLayout(trackableBorderLayout);
	}

	public TrackableBorderLayout getTrackableBorderLayout() {
		return trackableBorderLayout;
	}

}
