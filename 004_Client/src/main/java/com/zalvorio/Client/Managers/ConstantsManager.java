package com.zalvorio.Client.Managers;

import com.zalvorio.Client.Application;
import com.zalvorio.ClientServer.Utilities.SoftwareVersionInfo;

/**
 * Application wide constants: the product name and the software version, which the server
 * checks against its own on every request batch.
 */
public class ConstantsManager {

	private Application application;

	public ConstantsManager(Application application) {
		this.application = application;
	}

	public String getAppName() {
		return SoftwareVersionInfo.getAppName();
	}

	public String getVersion() {
		return SoftwareVersionInfo.getVersion();
	}

}
