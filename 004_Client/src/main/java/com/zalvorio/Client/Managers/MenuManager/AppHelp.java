/*
 * Opens the help page located next to the connected service's address.
 */
package com.zalvorio.Client.Managers.MenuManager;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.File.FileManager;

public class AppHelp {
	public AppHelp(Application application) {
		String filePath = application.getSessionManager().getConnectedService().getConnectString();
		// Keeps everything up to and including the last slash, so a/b/svc becomes
		// a/b/doc/help/index.html. With no slash the index is -1, so only the relative path
		// remains.
		filePath = filePath.substring(0, filePath.lastIndexOf("/") + 1) + "doc/help/index.html";
		try {
			FileManager fileManager = new FileManager(application);
			fileManager.launchFile(filePath, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
