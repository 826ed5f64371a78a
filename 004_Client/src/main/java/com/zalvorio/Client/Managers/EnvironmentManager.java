package com.zalvorio.Client.Managers;

import com.zalvorio.Client.Application;

import java.awt.GraphicsEnvironment;

/**
 * Checks the environment the client is started in.
 */
public class EnvironmentManager {

	private Application application;

	public EnvironmentManager(Application application) {
		this.application = application;
	}

	/**
	 * The client is a Swing application: it needs a display to run on.
	 * 
	 * @return true if the client can run here
	 */
	public boolean isEnvironmentSuitable() {
		if (GraphicsEnvironment.isHeadless()) {
			System.out.println(application.getLocalName("No display available - the client needs a graphical environment"));
			return false;
		}
		return true;
	}

}
